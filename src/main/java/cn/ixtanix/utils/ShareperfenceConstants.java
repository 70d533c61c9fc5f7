package cn.ixtanix.utils;

/**
 * SharedPreferences 相关常量
 */
public interface ShareperfenceConstants {
}
