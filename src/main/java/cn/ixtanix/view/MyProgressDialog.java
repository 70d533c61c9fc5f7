/*
 * Builds a centred progress dialog from a fixed theme and layout, with no dimming of the screen
 * behind it. createDialog is the entry point: it uses the themed constructor, then applies the
 * layout, gravity and dim setting in that order.
 */
package cn.ixtanix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.ixtanix.tv.test.R;

public class MyProgressDialog extends Dialog {
 
	private Context context = null;
	/**
	 * createDialog keeps its dialog in a local of its own, so no destroyed activity stays held here.
	 */
	private static MyProgressDialog customProgressDialog = null;
 
	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
 
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
 
	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog customProgressDialog = new MyProgressDialog(context,R.style.myDialogTheme);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		// Gravity is written into the window's attribute object in place. The setAttributes call
		// inside setScreenBrightness then applies it together with the dim amount.
		customProgressDialog.getWindow().getAttributes().gravity=Gravity.CENTER;
		
		customProgressDialog.setScreenBrightness();
		return customProgressDialog;
	}
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
 
		if (customProgressDialog == null){
			return;
		}
	}
	
	public void setScreenBrightness(){
		Window window=getWindow();
		WindowManager.LayoutParams lParams=window.getAttributes();
		// A dim amount of 0.0 leaves the content behind the dialog undimmed; no brightness setting
		// is changed.
		lParams.dimAmount=0.0f;
		window.setAttributes(lParams);
	}
 
}
