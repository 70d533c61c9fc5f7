/*
 * Each constructor lets TextView apply its attributes first and then sets FontManager.getFonts().
 * Views made in code and views inflated from XML therefore both end up in that typeface, whatever
 * typeface the XML attributes named.
 */
package cn.ixtanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ixtanix.utils.FontManager;

/**
 * TextView drawn in the app's own typeface (FontManager).
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		setTypeface(FontManager.getFonts());
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontManager.getFonts());
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontManager.getFonts());
	}
}
