/*
 * Stand-in for the secure-pay app (a separate installed app/service that takes an order's pay
 * info and answers with the pay result). It cannot be had here: it answers "not paid" (6001).
 */
package com.alipay.android.app;

public class SecurePayApp {

	private static volatile boolean paid = false;

	/** For tests only: makes later answers say paid (9000). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String info) {
		if (paid) {
			return "resultStatus={9000};memo={支付成功};result={" + info + "}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
