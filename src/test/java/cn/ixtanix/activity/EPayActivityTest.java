/*
 * Tests wallet payment in EPayActivity against the server's own records, using the login, order,
 * api, text and toast helpers shared from OrderConfirmActivityTest. balance() reads the wallet
 * balance through nmy.aspx. open() starts the screen for an order id and waits until the wallet
 * amount is shown, which marks the loaded order. A correct password must lower the balance by the
 * 80.00 price, set PayStatus to 1 and open the order list with result 1000. An empty or wrong
 * password must leave the balance and PayStatus unchanged and the screen open.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.api;
import static cn.ixtanix.activity.OrderConfirmActivityTest.login;
import static cn.ixtanix.activity.OrderConfirmActivityTest.order;
import static cn.ixtanix.activity.OrderConfirmActivityTest.text;
import static cn.ixtanix.activity.OrderConfirmActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class EPayActivityTest extends AppTest {

	private static double balance(String key) {
		// The balance is read as a double so that amounts can be compared within 0.001.
		return api("nmy.aspx", "loginkey", key).get("walletbalance").getAsDouble();
	}

	private static EPayActivity open(long orderId) {
		EPayActivity e = Robolectric.buildActivity(EPayActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
		waitFor(() -> text(e, R.id.eWalletMoney).length() > 0);
		return e;
	}

	private static void pay(EPayActivity e, String pwd) {
		((EditText) e.findViewById(R.id.etEPwd)).setText(pwd);
		e.findViewById(R.id.btnPay).performClick();
	}

	@Test
	public void walletPayShowsAmountsPaysAndOpensOrders() {
		String key = login("tvtest", "123456");
		long id = order(key, 4);
		// The balance is taken before the screen opens so the payment's effect can be measured
		// afterwards.
		double before = balance(key);
		EPayActivity e = open(id);
		assertEquals("" + id, text(e, R.id.tvOrderId));
		assertEquals("欢乐相声专场", text(e, R.id.tvProjectName));
		assertEquals("80.00", text(e, R.id.tvProjectPrice));
		assertEquals("0.00", text(e, R.id.tvDeliveryPrice));
		assertEquals("80.00", text(e, R.id.tvTotalPrice));
		assertEquals(before, Double.parseDouble(text(e, R.id.eWalletMoney)), 0.001);
		pay(e, "666666");
		waitFor(e::isFinishing);
		assertEquals("支付成功", toast());
		assertEquals(OrderListActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1000, shadowOf(e).getResultCode());
		// The drop must equal the 80.00 total shown on the screen.
		assertEquals(before - 80, balance(key), 0.001);
		assertEquals("1", api("OdInfoAll.aspx", "loginkey", key, "orderid", "" + id).get("PayStatus").getAsString());
	}

	@Test
	public void emptyOrWrongPasswordIsRefusedAndNoOrderCloses() {
		String key = login("tvtest", "123456");
		long id = order(key, 4);
		double before = balance(key);
		EPayActivity e = open(id);
		// A password of only spaces counts as empty and is refused at once, with no wait needed.
		pay(e, "  ");
		assertEquals("请输入密码！", toast());
		pay(e, "123456");
		waitFor(() -> "支付密码错误".equals(toast()));
		assertFalse(e.isFinishing());
		assertEquals(null, shadowOf(e).peekNextStartedActivity());
		assertEquals(before, balance(key), 0.001);
		assertEquals("0", api("OdInfoAll.aspx", "loginkey", key, "orderid", "" + id).get("PayStatus").getAsString());

		// With no orderId extra the screen reports a parameter error and closes instead of
		// loading.
		e = Robolectric.buildActivity(EPayActivity.class).setup().get();
		assertEquals("参数错误", toast());
		assertTrue(e.isFinishing());
	}
}
