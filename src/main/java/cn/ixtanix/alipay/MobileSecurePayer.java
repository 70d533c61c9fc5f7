/*
 * Runs msp.pay(info) on a new thread so the calling thread is not held up while it runs, logs the
 * answer, and hands it to the given handler, where the answer can be checked with ResultChecker.
 */
package cn.ixtanix.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePayApp;

/**
 * Hands the order's pay info to the secure-pay component on a worker thread and sends its
 * answer string to the handler as obj of a message with the given what.
 */
public class MobileSecurePayer {

	public void pay(final SecurePayApp msp, final String info, final Handler handler, final int what,
			Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String result = msp.pay(info);
				BaseHelper.log("MobileSecurePayer", "pay result: " + result);
				// obtainMessage ties the message to the handler, so it is handled on that
				// handler's looper, not on this worker thread.
				Message msg = handler.obtainMessage(what, result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
