/*
 * Supplies one poster image view per Project to a Gallery. Each view's image address is built from
 * the project id and wrapped in the resizing endpoint, with the width and height taken from
 * dimension resources. The address is then passed to the activity's shared ImageLoader with its
 * display options. The context must be a DamaiTVActivity, because the constructor casts it and
 * reads that activity's loader and options.
 */
package cn.ixtanix.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.ixtanix.model.Project;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.util.CheckImage;
import cn.ixtanix.util.Common;
import cn.ixtanix.view.DamaiTVActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<Project> {


	private Activity mContext;
	private int layoutItemId;
	private LayoutInflater li;
	private CheckImage checkImage;
    DamaiTVActivity activity;
    ImageLoader image;
    DisplayImageOptions options;


	/**
	 * Both casts run here, so a context that is not a DamaiTVActivity fails at construction rather
	 * than at bind time.
	 */
	public ImageAdapter(Context context, int textViewResourceId,
			List<Project> objects) {
		super(context, textViewResourceId, objects);
		mContext = (Activity) context;
		layoutItemId = textViewResourceId;
		li = mContext.getLayoutInflater();
		checkImage = new CheckImage(context);
        activity =(DamaiTVActivity)context;
        image = activity.imageLoader;
        options = activity.options;

	}
	/**
	 * Reuses convertView when given, so every bind must reset tag, scale type, layout params and
	 * image for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Project project = getItem(position);
			if (convertView == null) {
				convertView = li.inflate(layoutItemId, null);
			}

			ImageView projectImg = (ImageView) convertView.findViewById(R.id.projectImg);

			// Integer division groups images by hundreds: project 12345 gives folder 123 and file
			// 12345_n.jpg.
			String url = "http://pimg.ticketapp.example/perform/project/"
					+ project.id / 100 + "/" + project.id + "_n.jpg";

			int width = mContext.getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
			int hight = mContext.getResources().getDimensionPixelSize(R.dimen.gallery_image_hight);

			url = getCustomWidthAndHeightImageAddress(url, width,hight);
			projectImg.setTag(url);
			projectImg.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every bound view, recycled or new, gets wrap-content Gallery layout params.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            image.displayImage(url,projectImg,options);
		} catch (Exception e) {
			// Any binding failure is rethrown unchecked with its cause attached, instead of
			// returning a blank view.
			throw new RuntimeException("ImageAdapter getview()", e);
		}
		return convertView;
	}
	
	/**
	 * Example: address U, width 200, height 300 gives IMAGE_CUSTOM + "?url=U&w=200&h=300"; U is
	 * appended as is.
	 */
	public  String getCustomWidthAndHeightImageAddress(
			String imageUrl, int width, int height) {
		return Common.IMAGE_CUSTOM+"?"
				+ "url="+imageUrl
				+ "&w="+width
				+ "&h="+height;
	}

	
	//get the scale of the view
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
