package cn.ixtanix.model;

/**
 * 热门艺人列表的Model
 * 
 * 
 */
public class HotArtist {
	/**
	 * 艺人ID
	 */
	public long ArtistID;
	/**
	 * 名称
	 */
	public String Name;
	/**
	 * 相关演出的数量
	 */
	public int projSum;
	/**
	 * Pic，艺人照片链接
	 */
	public String pic;
}
