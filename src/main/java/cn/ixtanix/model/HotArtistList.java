/*
 * Wraps a list of HotArtist entries in the field artist.
 */
package cn.ixtanix.model;

import java.util.List;

public class HotArtistList {
	public List<HotArtist> artist;
}
