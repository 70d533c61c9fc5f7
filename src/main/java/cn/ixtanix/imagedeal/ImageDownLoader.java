/*
 * Fetches a bitmap for a URL, first from the private file cache through ImageCacheManager.getBmp
 * and otherwise over the network, saving any newly decoded bitmap with saveBmp. Returns null when
 * the fetch or the decode fails.
 */
package cn.ixtanix.imagedeal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageDownLoader {
	
	/**
	 * Static, so network fetches from every caller run one at a time; the cache check in DownLoad
	 * runs before lock() and is not serialized.
	 */
	private static Lock lock = new ReentrantLock();
	
	public static Bitmap DownLoad(String address,Context c) {
		Bitmap bt = ImageCacheManager.getBmp(address,c);
		if(bt != null){
			return bt;
		}
		lock.lock();
		URL url = null;
		ByteArrayOutputStream outstream = null;
		InputStream is = null;
		try {
			url = new URL(address);
			URLConnection con = url.openConnection();
			// Only the read timeout is set, at 6000 ms.
			con.setReadTimeout(6000);
			con.setDoInput(true);
			con.setDoOutput(false);
			is = con.getInputStream();
			if (is != null) {
				outstream = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				outstream.toByteArray();
				// Bytes are collected in memory in 1024-byte reads and decoded in one go; a body
				// that is not an image decodes to null and is not saved.
				bt = BitmapFactory.decodeByteArray(outstream.toByteArray(), 0,
						outstream.toByteArray().length);
				if (bt != null) {
					ImageCacheManager.saveBmp(address, bt, c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Unlocking in finally keeps the lock from staying held when reading or decoding
			// throws, including OutOfMemoryError, which the catch does not handle.
			lock.unlock();
			try {
				if (outstream != null) {
					outstream.close();
				}
				if(is != null){
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return bt;
	}


}
