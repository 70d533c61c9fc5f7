/*
 * Checks that the order detail screen shows a freshly created order. A new account gets one
 * single-ticket pickup order through OrderConfirmActivityTest.order, and the screen is opened with
 * its id as a String extra. The test waits until the order code appears, because the data loads
 * asynchronously.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.newUser;
import static cn.ixtanix.activity.OrderConfirmActivityTest.order;
import static cn.ixtanix.activity.OrderConfirmActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class OrderDetailActivityTest extends AppTest {

	@Test
	public void detailShowsTheOrder() {
		// The id is passed as a String because the screen reads "orderId" as a String, the same
		// way the order list passes it.
		long id = order(newUser(), 3);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", "" + id)).setup().get();
		waitFor(() -> text(d, R.id.tv_order_code).length() > 0);
		assertEquals("订单详情", text(d, R.id.tv_title_title));
		assertEquals("订单编号：" + id, text(d, R.id.tv_order_code));
		assertEquals("订单金额：80.0元", text(d, R.id.tv_total_money));
		assertEquals("支付状态：未支付", text(d, R.id.tv_pay_status));
		assertEquals("配送方式：到店自取", text(d, R.id.tv_delivery));
		assertEquals("收货人：李四  13900000000", text(d, R.id.tv_receiver));
		LinearLayout l = (LinearLayout) d.findViewById(R.id.ll_projects);
		assertEquals(1, l.getChildCount());
		// The project row joins the name, the time and venue line, and the price × count line with
		// newlines.
		assertEquals("欢乐相声专场\n演出时间：2027-01-20 19:30  场馆：首都体育馆\n票价：80.0元 × 1张", ((TextView) l.getChildAt(0)).getText().toString());
	}
}
