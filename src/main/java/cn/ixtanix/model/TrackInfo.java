package cn.ixtanix.model;

/**
 * 物流信息
 */
public class TrackInfo {
}
