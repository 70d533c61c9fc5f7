/*
 * Pairs one artist's details with the list of that artist's projects.
 */
package cn.ixtanix.model;

import java.util.List;

/**
 * 艺人信息+艺人项目最新接口 2.0 返回数据类
 * 
 * 
 */
public class ArtistDetailObjNew {

	public List<HotArtistProject> projList;
	public ArtistDetailObj artist;

}
