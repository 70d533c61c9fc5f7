/*
 * Logs in, opens an order confirmation and pays with the WAP option, using the helpers of the
 * order confirmation test. It then checks that the pay screen shows the URL the server put into
 * the intent, and the result code that screen reports when it closes.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.login;
import static cn.ixtanix.activity.OrderConfirmActivityTest.open;
import static cn.ixtanix.activity.OrderConfirmActivityTest.pay;
import static cn.ixtanix.activity.OrderConfirmActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class WapPayActivityTest extends AppTest {

	@Test
	public void wapPayShowsThePayPageTheServerGave() {
		login("tvtest", "123456");
		OrderConfirmActivity a = open(6000501, 1);
		IntentForResult r = pay(a, "手机WAP");
		assertEquals(WapPayActivity.class.getName(), r.intent.getComponent().getClassName());
		String url = r.intent.getStringExtra("wappay_url");
		// The URL is also the assertion message, so a failed prefix check prints what was
		// received.
		assertTrue(url, url.startsWith("http://mapi.ticketapp.example/wappay.aspx?orderid="));
		WapPayActivity w = Robolectric.buildActivity(WapPayActivity.class, r.intent).setup().get();
		assertEquals("手机支付", text(w, R.id.tv_title_title));
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.wv_pay)).getLastLoadedUrl());
		w.finish();
		// Closing the pay screen by itself yields result code 1000 rather than RESULT_OK.
		assertEquals(1000, shadowOf(w).getResultCode());
	}
}
