package cn.ixtanix.model;

import java.util.List;

/**
 * 附近场馆结果
 */
public class NearVenueNewResult {
	/**
	 * 场馆列表
	 */
	public List<NearNewVenue> venue;
}
