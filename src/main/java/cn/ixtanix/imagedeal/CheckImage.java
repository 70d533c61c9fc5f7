/*
 * Keeps decoded bitmaps in memory keyed by URL and serves them to ImageViews, falling back to an
 * ImageDownLoaderAsync task when a URL has no usable bitmap. Every doTask variant clears the whole
 * map once it holds more than 120 entries and passes this instance inside ImageInfo so the
 * background task can reach it. All but doTaskWithNoCache read the URL from the view's tag. The
 * methods that touch the map are synchronized on the instance.
 */
package cn.ixtanix.imagedeal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ixtanix.utils.UtilsLog;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class CheckImage {
	/**
	 * Weak keys let the garbage collector drop an entry once its URL string is no longer
	 * referenced elsewhere, so a prior add does not guarantee a later hit.
	 */
	public WeakHashMap<String, Bitmap> hm = null;
	public Context context = null;
	
	public CheckImage(Context c){
		context = c;
		hm = new WeakHashMap<String, Bitmap>();
		
	}
	
	/**
	 * Recycles each live bitmap and removes its entry. Any exception is swallowed, so the map may
	 * be left partly emptied.
	 */
	public synchronized void recycleBitmap(){
		 try{
			 if(hm != null){
				 Iterator<Map.Entry<String, Bitmap>> it = hm.entrySet().iterator();
				 Map.Entry<String, Bitmap> item = null;
				 while (it.hasNext()) {
					 item = it.next();
					 Bitmap bm = item.getValue();
					if (bm!=null && !bm.isRecycled()) {
						bm.recycle();
						System.gc();
					}
					it.remove();
				}
				hm.clear();
			 }
		}catch (Exception e) {
		}
	}
	
	public synchronized void add(String url,Bitmap bitmap){
		// The first bitmap stored for a URL wins; later ones for the same URL are ignored.
		if(!hm.containsKey(url)){
			hm.put(url, bitmap);
		}
	}
	
	/**
	 * OutOfMemoryError is an Error, so the catch below does not stop it and it reaches the caller.
	 */
	public synchronized void doTask(ImageView imageView, boolean isRound) throws OutOfMemoryError {
		try{
			if(hm != null && hm.size()>120){
				hm.clear();
			}
			// A view without a tag makes this throw NullPointerException, which the catch prints,
			// leaving the view unchanged.
			String url = imageView.getTag().toString();
			Bitmap bitmap = null;
			if(hm.containsKey(url)){
				bitmap = hm.get(url);
				// A null or recycled entry counts as a miss and falls through to a download.
				if(bitmap != null && !bitmap.isRecycled()){
					UtilsLog.i("bitmap", "from ram");
					// Rounding is applied to the cached bitmap on every hit, not stored back in
					// the map.
					if(isRound)
						bitmap = ToolsForImage.getRoundedCornerBitmap(bitmap);
					imageView.setImageBitmap(bitmap);
					return;
				}
			}
			ImageInfo info = new ImageInfo();
			info.checkImage = this;
			info.imageView = imageView;
			info.isRound = isRound;
			info.isReadCache = true;
			new ImageDownLoaderAsync(context).execute(info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void doTask(ImageView imageView) throws OutOfMemoryError {
		doTask(imageView, false);
	}

    public interface DownloadBitmap {
        void onLoadComplete(Bitmap bitmap);
    }

    public synchronized void doTask(ImageView imageView, DownloadBitmap loadComplete, boolean isRound) throws OutOfMemoryError {
        try {
            if (hm != null && hm.size() > 120) {
                hm.clear();
            }
            String url = imageView.getTag().toString();
            Bitmap bitmap;
            if (hm.containsKey(url)) {
                bitmap = hm.get(url);
                if (bitmap != null && !bitmap.isRecycled()) {
                    UtilsLog.i("bitmap", "from ram");
                    if (isRound)
                        bitmap = ToolsForImage.getRoundedCornerBitmap(bitmap);
                    // With a callback, the bitmap goes only to the callback and the view is not
                    // set here.
                    if (loadComplete != null) {
                        loadComplete.onLoadComplete(bitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                    return;
                }
            }
            ImageInfo info = new ImageInfo();
            info.checkImage = this;
            info.imageView = imageView;
            info.isRound = isRound;
            info.isReadCache = true;
            new ImageDownLoaderAsync(context, loadComplete).execute(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doTask(ImageView imageView, DownloadBitmap loadComplete) throws OutOfMemoryError {
        doTask(imageView, loadComplete, false);
    }
	
	/**
	 * Skips the map lookup and marks the task not to read its cache; isRound is left at
	 * ImageInfo's default.
	 */
	public synchronized void doTaskWithNoCache(ImageView imageView) throws OutOfMemoryError {
		try{
			if(hm != null && hm.size()>120){
				hm.clear();
			}
			ImageInfo info = new ImageInfo();
			info.checkImage = this;
			info.imageView = imageView;
			info.isReadCache = false;
			new ImageDownLoaderAsync(context).execute(info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
