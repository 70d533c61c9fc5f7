package cn.ixtanix.net;

/**
 * 网络访问接口
 */
public interface DamaiDataAccessApi {
}
