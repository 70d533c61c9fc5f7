package cn.ixtanix.model;

/**
 * 艺人信息
 */
public class ArtistDetailObj {
}
