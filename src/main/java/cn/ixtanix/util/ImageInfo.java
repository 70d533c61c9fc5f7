/*
 * Bundles the view to fill with the in-memory cache that receives each decoded bitmap.
 */
package cn.ixtanix.util;

import android.widget.ImageView;

public class ImageInfo {

	public ImageView imageView;
	public CheckImage checkImage;

}
