/*
 * Keeps an in-memory map from image address to Bitmap and fills ImageViews from it, falling back
 * to ImageDownLoader on a miss. doTask reads the address from the view's tag, so the tag must be
 * set before the call. A miss first tries ImageDownLoader.getbmp directly, then starts an
 * ImageDownLoader task that carries this instance and the view.
 */
package cn.ixtanix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CheckImage {
	
	public HashMap<String, Bitmap> hm=null;
	private Context context=null;
	
	public CheckImage(Context c)
	{
		context=c;
		hm=new HashMap<String,Bitmap>();
	}
	
	/**
	 * Recycles every held bitmap, then empties the map; any exception, such as a null value, ends
	 * the loop silently and can leave the map uncleared.
	 */
	public void recycleBitmap()
	{
		try {
			if (hm==null)  return;
			Iterator<Map.Entry<String, Bitmap>> iterator = hm.entrySet().iterator();
			while (iterator.hasNext()) {
			    Map.Entry<String, Bitmap> entry = iterator.next();
			    Bitmap bm=entry.getValue();
			    bm.recycle();
			}
			hm.clear();
		}
		catch (Exception e) {
		}
	}

	/**
	 * The first bitmap stored for an address wins; later ones for the same address are ignored.
	 */
	public void add(String url, Bitmap bm) {
		if (!hm.containsKey(url)) {
			hm.put(url, bm);
		}
	}
	
	public void doTask(ImageView imgView)
	{
		//内存管理，防止oom
		 if (hm!=null && hm.size()>150)
		{
			hm.clear();
		}
		 
		 String url=imgView.getTag().toString();
		if (hm.containsKey(url)) {
			Bitmap bm = hm.get(url);
			// A stored null leaves the view unchanged and starts no download.
			if (bm != null) {
				imgView.setImageBitmap(bm);
			}
		} else {
			Bitmap bt = ImageDownLoader.getbmp(url, context);
			if (bt != null) {
				imgView.setImageBitmap(bt);
			} else {
				ImageInfo ii = new ImageInfo();
				ii.checkImage=this;
				ii.imageView=imgView;
				new ImageDownLoader(context).execute(ii);
			}
		}
	}
}
