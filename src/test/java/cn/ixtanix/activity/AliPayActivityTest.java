/*
 * Drives the Alipay payment screen under Robolectric, with the pay answer fixed beforehand by
 * SecurePayApp.setPaidForTest, and checks that both the paid and unpaid outcomes end on the order
 * list with result code 1000. pay() builds the screen with an alipay_param extra. endsInOrderList
 * then waits for the screen to finish and reads the next started activity and the result code. The
 * paid flag is static state shared by every test, so the paid test sets it back to false whatever
 * happens.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.android.app.SecurePayApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixtanix.AppTest;

public class AliPayActivityTest extends AppTest {

	private static AliPayActivity pay() {
		// The extra holds quoted key=value pairs joined by &: order number, subject and total fee.
		Intent i = new Intent().putExtra("alipay_param", "out_trade_no=\"10000001\"&subject=\"欢乐相声专场\"&total_fee=\"80.00\"");
		return Robolectric.buildActivity(AliPayActivity.class, i).setup().get();
	}

	/** The screen ends in the order list with result 1000. */
	private static void endsInOrderList(AliPayActivity a) {
		waitFor(a::isFinishing);
		assertEquals(OrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1000, shadowOf(a).getResultCode());
	}

	@Test
	public void unpaidAnswerShowsFailureThenOrderList() {
		SecurePayApp.setPaidForTest(false);
		AliPayActivity a = pay();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败！", shadowOf(d).getMessage().toString());
		// the failure stays up until it is read
		assertFalse(a.isFinishing());
		// Only the dialog's positive button lets the screen go on to finish and open the order
		// list.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		endsInOrderList(a);
	}

	@Test
	public void paidAnswerToastsSuccessAndNoParamCloses() {
		SecurePayApp.setPaidForTest(true);
		try {
			endsInOrderList(pay());
		} finally {
			// This runs even when an assertion fails, so later tests still get the unpaid answer.
			SecurePayApp.setPaidForTest(false);
		}
		assertEquals("支付成功", toast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Built with no alipay_param extra at all: the screen must finish at once and start
		// nothing.
		AliPayActivity a = Robolectric.buildActivity(AliPayActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
	}
}
