/*
 * A Gallery subclass that adds nothing of its own. Its three constructors pass straight to
 * Gallery's, so it can be created in code or inflated from XML and behaves as a plain Gallery.
 */
package cn.ixtanix.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of show pictures on the gallery screen.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
