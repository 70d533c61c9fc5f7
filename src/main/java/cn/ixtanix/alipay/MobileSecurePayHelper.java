/*
 * Supplies the SecurePayApp used for payment. getMsp makes a new instance on every call, and
 * detectMobile_sp reports whether getMsp returned one.
 */
package cn.ixtanix.alipay;

import android.content.Context;

import com.alipay.android.app.SecurePayApp;

/**
 * Finds the secure-pay component that pays an order.
 */
public class MobileSecurePayHelper {

	Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/** Whether the secure-pay component is there. */
	public boolean detectMobile_sp() {
		return getMsp(mContext) != null;
	}

	public SecurePayApp getMsp(Context context) {
		return new SecurePayApp();
	}
}
