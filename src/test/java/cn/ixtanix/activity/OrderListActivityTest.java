/*
 * Robolectric tests of the order list. Orders are created and paid on the server through the
 * helpers in OrderConfirmActivityTest. The screen is then opened and its ListView rows are
 * checked, along with D-pad navigation, page-by-page loading and the path taken when the login is
 * lost. open waits until the adapter is set and at least one row is laid out, so opening the list
 * for an account without orders would time out.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.api;
import static cn.ixtanix.activity.OrderConfirmActivityTest.login;
import static cn.ixtanix.activity.OrderConfirmActivityTest.newUser;
import static cn.ixtanix.activity.OrderConfirmActivityTest.order;
import static cn.ixtanix.activity.OrderConfirmActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class OrderListActivityTest extends AppTest {

	private static ListView open() {
		ListView lv = (ListView) Robolectric.buildActivity(OrderListActivity.class).setup().get().findViewById(R.id.lv_list);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		return lv;
	}

	private static TextView row(ListView lv, int i, int id) {
		return (TextView) lv.getChildAt(i).findViewById(id);
	}

	@Test
	public void ordersShowStatusColoursAndOkOpensDetail() {
		String key = login("tvtest", "123456");
		// The first order is paid through the server so that the two orders have different
		// statuses and colours; the second is left unpaid.
		long paid = order(key, 4);
		api("DamaipayOrder1.aspx", "loginkey", key, "orderid", "" + paid, "eWalletPass", "666666");
		long unpaid = order(key, 4);
		// Leaving touch mode lets the ListView take focus and react to D-pad keys.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ListView lv = open();
		Activity a = (Activity) lv.getContext();
		// Orders are newest first, so the unpaid order, created last, is row 0.
		assertEquals("订单编号：" + unpaid, row(lv, 0, R.id.tv_order_code).getText().toString());
		assertEquals("未付款", row(lv, 0, R.id.tv_order_status).getText().toString());
		assertEquals(0xff64be0e, row(lv, 0, R.id.tv_order_status).getCurrentTextColor());
		assertEquals("订单编号：" + paid, row(lv, 1, R.id.tv_order_code).getText().toString());
		assertEquals(0xffc1049e, row(lv, 1, R.id.tv_order_status).getCurrentTextColor());
		assertEquals("欢乐相声专场", row(lv, 1, R.id.tv_project_name).getText().toString());
		assertEquals("订单金额：80.0元", row(lv, 1, R.id.tv_total_money).getText().toString());
		assertTrue(row(lv, 1, R.id.tv_order_time).getText().toString().matches("下单时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(lv.requestFocus());
		// DOWN moves the selection from row 0 to row 1, and CENTER then opens that row, the paid
		// order.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrderDetailActivity.class.getName(), r.intent.getComponent().getClassName());
		// The detail screen receives the order id as a String, which OrderDetailActivity reads
		// back the same way.
		assertEquals("" + paid, r.intent.getStringExtra("orderId"));
	}

	@Test
	public void pagesOf20AndTheNextPageLoadsAtTheEnd() {
		String key = newUser();
		for (int i = 0; i < 23; i++)
			order(key, 3);
		ListView lv = open();
		assertEquals(20, lv.getAdapter().getCount());
		lv.setSelection(19);
		waitFor(() -> lv.getAdapter().getCount() == 23);
		lv.setSelection(22);
		pass(500);
		assertEquals(23, lv.getAdapter().getCount());
	}

	@Test
	public void lostLoginShowsServerErrorAndAsksToLogIn() {
		// An invalid key makes the server refuse the list. The screen shows the re-login message
		// and starts LoginActivity for result, and a cancelled return closes the list.
		ShareperfenceUtil.setLoginKey(RuntimeEnvironment.getApplication(), "lost");
		Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals("请重新登录", toast());
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}
}
