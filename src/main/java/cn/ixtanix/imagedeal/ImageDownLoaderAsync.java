/*
 * Loads an ImageView's bitmap off the UI thread and shows it on the UI thread. doInBackground
 * takes the url from the view's tag. When isReadCache is set, it first tries ImageCacheManager's
 * disk copy; otherwise it downloads and decodes the image, caching the result the same way.
 * onPostExecute fades the bitmap in only if the tag still holds that url.
 */
package cn.ixtanix.imagedeal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * @category 图片异步加载类
 * 
 */
public class ImageDownLoaderAsync extends AsyncTask<ImageInfo, Void, Bitmap> {

	private ImageView imgView = null;
	private Context context = null;
	private String urlString = null;
	private boolean isRound = false;
	/**
	 * When set, receives the finished bitmap instead of the view.
	 */
	private CheckImage.DownloadBitmap loadComplete;

	/**
	 * 
	 * @category 加载图片构造函数
	 * @param context
	 */
	public ImageDownLoaderAsync(Context context) {
		this.context = context;
	}
	
	public ImageDownLoaderAsync(Context context,CheckImage.DownloadBitmap loadComplete) {
		this.context = context;
		this.loadComplete = loadComplete;
	}

	@Override
	protected Bitmap doInBackground(ImageInfo... img) {
		imgView = img[0].imageView;
		// The tag must be non-null. It is read here so onPostExecute can tell whether the view was
		// reused for another url in the meantime.
		urlString = imgView.getTag().toString();
		isRound = img[0].isRound;
		InputStream is = null;
		Bitmap bm = null;
		ByteArrayOutputStream outstream = null;
		UtilsLog.i("bitmap", "isReadChache:"+img[0].isReadCache);
		if (img[0].isReadCache) {
			UtilsLog.i("bitmap", "assume read image from sd");
			bm = ImageCacheManager.getBmp(urlString, context);
			if (bm != null)
			{
				UtilsLog.i("bitmap", "from sd");
				// A disk hit is also added to checkImage under the url.
				img[0].checkImage.add(urlString, bm);
			}
		}

		if (bm == null) {
			UtilsLog.i("bitmap", "from net");
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				// Waits at most 6 * 1000 = 6000 ms for each read.
				con.setReadTimeout(6 * 1000);
				is = con.getInputStream();
				if (is != null) {
					outstream = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int len = -1;
					while ((len = is.read(buff)) != -1) {
						outstream.write(buff, 0, len);
					}
					outstream.toByteArray();
					// Returns null for bytes that are not a decodable image, which skips the
					// caching below.
					bm = BitmapFactory.decodeByteArray(outstream.toByteArray(),
							0, outstream.toByteArray().length);
				}
				if (bm != null && img[0].isReadCache) {
					img[0].checkImage.add(urlString, bm);
					ImageCacheManager.saveBmp(urlString, bm, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(outstream != null){
						outstream.close();
					}
					if(is != null){
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return bm;
	}

	/**
	 * A null result, or a view whose tag now names another url, is left untouched. Rounding happens
	 * here, after caching, so the caches hold the unrounded bitmap.
	 */
	@Override
	protected void onPostExecute(Bitmap bm) {
		try {
			// String.valueOf turns a null tag into "null", so a cleared tag counts as a mismatch
			// instead of throwing.
			if (bm != null && urlString.equals(String.valueOf(imgView.getTag()))) {
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.gradually);
				imgView.setAnimation(animation);// 给组件播放动画效果
				imgView.startAnimation(animation);

				if (isRound) {
					bm = ToolsForImage.getRoundedCornerBitmap(bm);
				}
				// The fade animation still plays on the view when the callback takes the bitmap.
				if(loadComplete != null){
					loadComplete.onLoadComplete(bm);
				}else{
					imgView.setImageBitmap(bm);
				}
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						imgView.clearAnimation();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
