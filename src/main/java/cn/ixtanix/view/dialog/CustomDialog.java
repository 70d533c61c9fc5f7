/*
 * Builder only passes the context to AlertDialog.Builder, so the dialog is built with the
 * inherited setters and shows as a standard alert.
 */
package cn.ixtanix.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Prompt dialog of the gallery screen: a title, a message and up to two buttons.
 */
public class CustomDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
