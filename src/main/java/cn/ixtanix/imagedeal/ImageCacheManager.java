/*
 * Stores and loads bitmaps as JPEG files named by DamaiConnection.getMD5 of a key, in two places:
 * the directory from getSDPath and the app's private files directory. clearBitmaps trims the
 * private store before each save, and the whole store can be measured or emptied. The SD store is
 * emptied before each save. Failures are printed or swallowed, and the loaders return null when no
 * file is found.
 */
package cn.ixtanix.imagedeal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.ixtanix.net.DamaiConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageCacheManager {
	public static final String CACHE = "damai/cache";
	/**
	 * Orders files by lastModified, ascending, so the oldest come first.
	 */
	private static class Mycomparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			return Long.compare(object1.lastModified(), object2.lastModified());
		}

	}

	public static String getSDPath(Context c) {
		File sdDir = null;
		String defaultPath;
		// Uses external storage when it is mounted and the app cache directory otherwise. Either
		// way, the CACHE subdirectory is created if absent and its path is returned.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			defaultPath = sdDir.getAbsolutePath();
		} else {
			defaultPath = c.getCacheDir().getAbsolutePath();
		}
		File file = new File(defaultPath + File.separator + CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	protected static Bitmap getBmpFromSD(String key,Context c) throws OutOfMemoryError {
		Bitmap bitmap = null;
		try {
			String fileName = DamaiConnection.getMD5(key);
			String fileAddress = getSDPath(c) + File.separator + fileName;
			File f = new File(fileAddress);
			if (f.exists()) {
				bitmap = BitmapFactory.decodeFile(fileAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	protected static Bitmap getBmp(String key,Context c)throws OutOfMemoryError {
		Bitmap bitmap = null;
		try {
			String fileName = DamaiConnection.getMD5(key);
			// Reads from the private files directory, the same place saveBmp writes with
			// openFileOutput.
			String fileAddress = c.getFilesDir() + File.separator + fileName;
			File f = new File(fileAddress);
			if (f.exists()) {
				bitmap = BitmapFactory.decodeFile(fileAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	protected static void saveBmpToSD(String key, Bitmap bm, Context c) {
		if (bm != null) {
			String fileName = DamaiConnection.getMD5(key);
			FileOutputStream fosdata = null;
			try {
				File f = new File(getSDPath(c));
				// Each entry listed in the SD cache directory is deleted before the new file is
				// written, so earlier SD-cached images do not survive a save.
				if (f.exists() && f.isDirectory()) {
					File[] fs = f.listFiles();
					for (File temp : fs) {
						temp.delete();
					}
				}

				fosdata = new FileOutputStream(getSDPath(c) + File.separator
						+ fileName);
				if (fosdata != null) {
					// JPEG at quality 100; any transparency in the bitmap is not kept.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fosdata);
					fosdata.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fosdata != null)
					try {
						fosdata.close();
					} catch (Exception e) {
					}
			}
		}
	}

	protected static void saveBmp(String key, Bitmap bm, Context c) {
		if (bm != null) {
			String fileName = DamaiConnection.getMD5(key);
			FileOutputStream fos = null;
			try {
				// Trimming runs before writing. With exactly 400 files nothing is trimmed and the
				// save makes 401; the next save trims to 200 and then writes the 201st.
				clearBitmaps(c);
				fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 计算本地bitmap缓存大小 单位MB
	 */
	public static int getBitmapCacheSize(Context c) {
		// Sums the byte lengths of every file in the private files directory and converts with
		// integer division, so 3,500,000 bytes reports 3.
		int sum = 0;
		try {
			File dir = new File(c.getFilesDir() + File.separator);
			File[] files = dir.listFiles();
			for (File file : files) {
				sum += file.length();
			}
		}catch (Exception e) {
			return sum;
		}
		return sum / 1024 / 1024;

	}

	/**
	 * 缓存图片数量超过400时，按修改时间删除最旧的，只保留200张
	 */
	private static void clearBitmaps(final Context context){
		try {
			File dir = new File(context.getFilesDir()+ File.separator);
			File[] files = dir.listFiles();
			// Every file in the directory counts, not only images. With 450 files, count is 250:
			// the 250 oldest by lastModified are deleted and 200 remain.
			if(files.length>400){
				ArrayList<File> ls = new ArrayList<File>();
				for (File file : files) {
					ls.add(file);
				}
				Comparator<File> comparator = new Mycomparator();
				Collections.sort(ls, comparator);
				int count = ls.size()-200;
				for(int i=0;i<count;i++){
					File file = ls.get(i);
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 清除全部图片缓存
	 */
	public static boolean clearAllCache(final Context context) {
		boolean result = false;
		try {
			File dir = new File(context.getFilesDir() + File.separator);
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				file.delete();
			}
			// true means no exception was thrown, not that each delete succeeded, since the delete
			// results are ignored.
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
