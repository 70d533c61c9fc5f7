/*
 * Loads an image off the UI thread from the URL stored as the target view's tag, decodes it, and
 * shows it on the UI thread. A decoded bitmap is kept in the passed CheckImage and written to the
 * app's private files, named by the DamaiConnection.getMD5 key of the URL, so getbmp can read it
 * back later. Before each write, clbmp prunes the files directory to its 60 most recently modified
 * entries once it holds more than 100. doInBackground stores the view in imgView and onPostExecute
 * reads it, so each instance serves one view.
 */
package cn.ixtanix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.ixtanix.net.DamaiConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageDownLoader extends
		AsyncTask<ImageInfo, Void, Bitmap> {

	private ImageView imgView = null;
	private Context context = null;
	private String urlString = null;

	public ImageDownLoader(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(ImageInfo... img) {

		Bitmap bm = null;
		imgView = img[0].imageView;
		// The URL must be the view's tag; the ImageInfo fields give only the view and the cache.
		urlString = imgView.getTag().toString();

		InputStream is = null;
		ByteArrayOutputStream outstream = null;

		try {
			URL url = new URL(urlString);
			URLConnection con = url.openConnection();
			con.setReadTimeout(6 * 1000);

			byte[] buffer;
			is = con.getInputStream();
			if (is != null) {

				outstream = new ByteArrayOutputStream();

				buffer = new byte[1024];
				int len = 0;

				// The whole body is copied into memory in 1024-byte chunks before decoding.
				while ((len = is.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				outstream.toByteArray();

				bm = BitmapFactory.decodeByteArray(outstream.toByteArray(),
						0, outstream.toByteArray().length);
			}
			// Only a decoded bitmap is cached and saved; any failure returns null.
			if (bm != null) {
				img[0].checkImage.add(urlString, bm);
				saveBmp(urlString, bm, context);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (outstream != null)
					outstream.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}

		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// A null result leaves the view's current image unchanged.
		if (bm != null)
			imgView.setImageBitmap(bm);
	}

	/**
	 * Reads the file saveBmp wrote under the same DamaiConnection.getMD5 key of the URL; null when no such
	 * file exists.
	 */
	public static Bitmap getbmp(String Photo, Context context) {
		Bitmap bm = null;
		String key = DamaiConnection.getMD5(Photo);
		String filename = context.getFilesDir() + File.separator + key;
		File pf = new File(filename);
		if (pf.exists())
			bm = BitmapFactory.decodeFile(filename);

		return bm;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any file with the same key, after
	 * pruning the directory.
	 */
	private void saveBmp(String Photo, Bitmap bm, Context c) {
		if (bm == null)
			return;

		String key = DamaiConnection.getMD5(Photo);

		FileOutputStream fos = null;
		try {
			clbmp(c);
			fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			System.out.println("saveBmp error");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return;
	}

	public void clbmp(Context context) {// 清理图片
		File path = new File(context.getFilesDir() + File.separator);

		File[] files = path.listFiles();

		// Example: 101 files are sorted oldest first and 101 - 60 = 41 are deleted, leaving the 60
		// newest; at exactly 100 nothing is removed.
		if (files.length > 100) {
			List<File> filelist = new ArrayList<File>();

			for (File file : files) {
				filelist.add(file);
			}
			Comparator<File> comparator = new Mycomparator();
			Collections.sort(filelist, comparator);
			int delsum = filelist.size() - 60;

			for (int i = 0; i < delsum; i++) {
				filelist.get(i).delete();
			}

		}
	}

	/**
	 * Orders files by lastModified ascending, so the oldest come first; equal times compare as 0.
	 */
	public class Mycomparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			long modified1 = object1.lastModified();
			long modified2 = object2.lastModified();
			return (modified1 > modified2) ? 1 : ((modified1 < modified2) ? -1 : 0);
		}

	}

}
