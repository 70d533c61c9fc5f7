/*
 * Robolectric tests of the ticket choice screen, which is reached by pressing buy on a show's
 * detail screen. Each dialog of sessions, prices or counts lists its entries as TextViews. choose
 * reads all entries as a comma-joined string before clicking one, so a test can check both the
 * offer and the result. When logged in, the screen starts nothing at first; when logged out, it
 * first starts LoginActivity for result and closes if the login is abandoned. Next passes the
 * chosen price id and ticket count to OrderConfirmActivity.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.ProjectDetailActivityTest.openDetail;
import static cn.ixtanix.activity.ProjectDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import stubs.server.Server;

public class ProductSelectActivityTest extends AppTest {

	@Test
	public void choosesSessionPriceOnSaleAndCountUpToTheLimit() {
		ProjectDetailActivity detail = openDetail(60001);
		// Any non-empty stored key counts as logged in at this point, because the screen starts no
		// request that checks it.
		ShareperfenceUtil.setLoginKey(detail, "key");
		ProductSelectActivity a = buy(detail);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("2027-03-06 19:30", text(a, R.id.btn_select_changci));
		assertEquals("380元", text(a, R.id.btn_select_price));
		// the 1280 price has status 1 and is left out
		assertEquals("380元,680元", choose(a, R.id.btn_select_price, 1));
		assertEquals("680元", text(a, R.id.btn_select_price));
		// The count dialog offers 1 to 6, and the last entry, index 5, chooses 6.
		assertEquals("1,2,3,4,5,6", choose(a, R.id.btn_select_ticket_num, 5));
		assertEquals("6", text(a, R.id.btn_select_ticket_num));
		// another session: its own prices on sale, the count back to 1
		assertEquals("2027-03-06 19:30,2027-03-07 19:30", choose(a, R.id.btn_select_changci, 1));
		assertEquals("680元", text(a, R.id.btn_select_price));
		assertEquals("1", text(a, R.id.btn_select_ticket_num));
		assertEquals("680元,1280元", choose(a, R.id.btn_select_price, 1));
		choose(a, R.id.btn_select_ticket_num, 3);
		a.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6000113L, next.getLongExtra("priceId", 0));
		// Index 3 of the count list is the fourth entry, so 4 tickets; the price id is that of the
		// second session's second price.
		assertEquals(4, next.getIntExtra("ticketSum", 0));
	}

	@Test
	public void loggedOutLogsInFirstAndLeavingLoginCloses() {
		ProjectDetailActivity detail = openDetail(60002);
		ProductSelectActivity a = buy(detail);
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is built from the exact intent the choice screen sent, so its result
		// code is the one the real flow would deliver.
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		back.onBackPressed();
		shadowOf(a).receiveResult(login.intent, shadowOf(back).getResultCode(), null);
		assertTrue(a.isFinishing());

		ProductSelectActivity b = buy(detail);
		login = shadowOf(b).getNextStartedActivityForResult();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		// LoginActivityTest.login fills in the form; the login screen finishes once the server
		// accepts it, and its result code is then passed back.
		LoginActivityTest.login(l, "tvtest", "123456");
		waitFor(l::isFinishing);
		shadowOf(b).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		assertFalse(b.isFinishing());
	}

	@Test
	public void projectWithoutSessionsListsNone() {
		// The project reply is fetched unchanged and its "f" member removed; that member is what
		// the session dialog is built from, as the empty dialog below shows.
		JsonObject p = OrderConfirmActivityTest.api("nProj.aspx", "id", "60002");
		p.remove("f");
		Server.once.put("/nproj.aspx", p.toString());
		ProjectDetailActivity detail = openDetail(60002);
		ShareperfenceUtil.setLoginKey(detail, "key");
		ProductSelectActivity a = buy(detail);
		a.findViewById(R.id.btn_select_changci).performClick();
		assertEquals(0, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_d_content)).getChildCount());
	}

	/** Presses buy on the detail screen and opens the screen it starts. */
	private static ProductSelectActivity buy(ProjectDetailActivity detail) {
		detail.findViewById(R.id.btn_buy).performClick();
		return Robolectric.buildActivity(ProductSelectActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Presses the button, returns the dialog's entries and presses entry which. */
	private static String choose(ProductSelectActivity a, int button, int which) {
		a.findViewById(button).performClick();
		// Entries are read from the latest dialog, so the click on button must open it
		// synchronously.
		ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.fl_d_content);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < items.getChildCount(); i++) {
			s.append(i > 0 ? "," : "").append(((TextView) items.getChildAt(i)).getText());
		}
		// which must be below the entry count, or getChildAt returns null and the click throws.
		items.getChildAt(which).performClick();
		return s.toString();
	}
}
