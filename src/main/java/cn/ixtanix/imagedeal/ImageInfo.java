package cn.ixtanix.imagedeal;

import android.widget.ImageView;

/**
 * 交给ImageDownLoaderAsync的图片任务
 */
public class ImageInfo {
	/**
	 * 目标控件，其tag为图片地址
	 */
	public ImageView imageView;
	/**
	 * 内存缓存
	 */
	public CheckImage checkImage;
	/**
	 * 是否圆角显示
	 */
	public boolean isRound;
	/**
	 * 是否读写缓存
	 */
	public boolean isReadCache;
}
