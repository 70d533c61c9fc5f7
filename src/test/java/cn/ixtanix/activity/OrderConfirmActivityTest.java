/*
 * Robolectric tests of the order confirmation screen, run against a local server reached through
 * DamaiConnection. The static helpers api, login, newUser and order set up accounts and orders by
 * calling the server directly, and the other order tests reuse them. open, pick, pay, deliver and
 * submit drive the screen's own views. The screen reads the login key that login stores through
 * ShareperfenceUtil, so a test must log in before opening the screen unless it is testing the
 * logged-out path. Server.once sets the reply for a request, keyed by the lower-cased request path
 * (for example "/order/buynow.aspx" for "Order/BuyNow.aspx"), and the tests set it again before
 * each request they want to change.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import stubs.server.Server;

public class OrderConfirmActivityTest extends AppTest {

	/** Posts the pairs to the API stand-in, returns its JSON answer. */
	static JsonObject api(String path, String... kv) {
		// The arguments alternate key, value, key, value; an odd count throws on kv[i + 1], and a
		// repeated key keeps its last value.
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		// Throws if the reply is not a JSON object, so a test calling this fails at once on a
		// broken server reply.
		return JsonParser.parseString(DamaiConnection.getData("http://mapi.ticketapp.example/" + path, m)).getAsJsonObject();
	}

	/** Logs in through the server and stores the key as the login screen does. */
	static String login(String account, String pwd) {
		// A failed login gives no "loginkey" member, and getAsString then throws, stopping the
		// test before any screen is opened.
		String key = api("user/login.aspx", "account", account, "pwd", pwd).get("loginkey").getAsString();
		ShareperfenceUtil.setLoginKey(RuntimeEnvironment.getApplication(), key);
		return key;
	}

	/** A fresh account (no address, no orders), logged in. */
	static String newUser() {
		// nanoTime makes each account name unique, so every call starts from an account with no
		// saved data.
		String a = "t4u" + System.nanoTime();
		api("reg.aspx", "account", a, "pwd", "pw", "nick", "n4");
		return login(a, "pw");
	}

	/** Creates an order of one 80元 ticket of 欢乐相声专场, picked up at the venue. */
	static long order(String key, int payId) {
		// The order is created straight on the server; payId is passed through unchanged, and
		// callers choose it (the detail test uses 3, the list tests 3 and 4).
		return api("NOdCfmByBuyNow.aspx", "loginkey", key, "priceId", "6000501", "prosum", "1", "DelivMethodId", "4", "payid", "" + payId,
				"username", "李四", "phone", "13900000000").get("orderid").getAsLong();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the screen as the ticket choice does and waits for the confirmation. */
	static OrderConfirmActivity open(long priceId, int sum) {
		Intent i = new Intent().putExtra("priceId", priceId).putExtra("ticketSum", sum);
		// setup() runs the screen through create, start and resume, but the confirmation arrives
		// asynchronously, so a non-empty delivery label is taken as the sign that the data is in.
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
		waitFor(() -> text(a, R.id.tv_delivery_type).length() > 0);
		return a;
	}

	/** Clicks the entry reading s in the latest list dialog. */
	static void pick(String s) {
		// Each entry of a list dialog is a TextView that is a direct child of fl_d_content, and
		// the cast relies on this.
		ViewGroup l = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_d_content);
		for (int i = 0; i < l.getChildCount(); i++)
			if (((TextView) l.getChildAt(i)).getText().toString().equals(s)) {
				l.getChildAt(i).performClick();
				return;
			}
		// This is reached only when no child's text equals s exactly.
		fail("no entry " + s);
	}

	/** Picks the pay method, submits, returns the pay screen started. */
	static IntentForResult pay(OrderConfirmActivity a, String method) {
		a.findViewById(R.id.rl_pay_type).performClick();
		pick(method);
		// The label must change at once, so choosing the pay method sends no request.
		assertEquals(method, text(a, R.id.tv_pay_type));
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting sends the order asynchronously, so this waits until a screen has been started
		// for result.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals("下单成功", toast());
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The pay screen is started with request code 2000, and the screen's result handling keys
		// on the reply to that start.
		assertEquals(2000, r.requestCode);
		return r;
	}

	private static void deliver(OrderConfirmActivity a, String name) {
		a.findViewById(R.id.rl_delivery_type).performClick();
		pick(name);
		// Waiting on the label makes sure the screen has switched panels before the caller reads
		// or edits their fields.
		waitFor(() -> text(a, R.id.tv_delivery_type).equals(name));
	}

	private static void submit(OrderConfirmActivity a, String tip) {
		a.findViewById(R.id.btn_submit).performClick();
		// The toast is read right after the click with no wait, so these refusals must come from
		// checks made before any request is sent.
		assertEquals(tip, toast());
	}

	@Test
	public void confirmShowsOrderAndPriceLinesAndWalletPayOpensEPay() {
		String key = login("tvtest", "123456");
		// Three tickets at 80元 give 240元 of tickets; express delivery adds 10元 freight, so the
		// total is 250元, and the server later stores the amount as "250.00".
		OrderConfirmActivity a = open(6000501, 3);
		assertEquals("欢乐相声专场", text(a, R.id.tv_project_name));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_seat)).getChildCount());
		assertEquals("快递", text(a, R.id.tv_delivery_type));
		assertEquals("快递送票上门，运费10元", text(a, R.id.tv_tip));
		assertEquals("240元", text(a, R.id.tv_ticket_money));
		assertEquals("10元", text(a, R.id.tv_delivery_money));
		assertEquals("250元", text(a, R.id.tv_total_money));
		assertEquals("张三", text(a, R.id.tv_username));
		assertEquals("北京市北京市海淀区中关村大街1号", text(a, R.id.tv_address));
		// Cash on delivery is preselected when express is the delivery method.
		assertEquals("货到付款", text(a, R.id.tv_pay_type));
		IntentForResult r = pay(a, "E支付");
		assertEquals(EPayActivity.class.getName(), r.intent.getComponent().getClassName());
		// The pay screen gets the new order's id as a long extra "orderId"; a default of 0 would
		// mean none was passed.
		JsonObject o = api("OdInfoAll.aspx", "loginkey", key, "orderid", "" + r.intent.getLongExtra("orderId", 0));
		assertEquals("250.00", o.get("PayAmount").getAsString());
		assertEquals("E支付", o.get("Payment").getAsString());
		assertEquals("北京市北京市海淀区中关村大街1号", o.get("FullAdd").getAsString());
		// any return from the pay screen closes this one
		shadowOf(a).receiveResult(r.intent, 1000, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cashOnDeliveryShowsNoticeThenOrderList() {
		login("tvtest", "123456");
		OrderConfirmActivity a = open(6000501, 1);
		assertEquals("货到付款", text(a, R.id.tv_pay_type));
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择“货到付款”的订单，以工作人员电话最终确认为准", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(OrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1000, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void deliveryPanelsShowPriceWithoutFreightAndRefuseEmptyFields() {
		login("tvtest", "123456");
		OrderConfirmActivity a = open(6000501, 3);
		deliver(a, "到店自取");
		assertEquals(View.GONE, a.findViewById(R.id.ll_ticket_kuaidi_money).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ticket_ziqu_money).getVisibility());
		assertEquals("240元", text(a, R.id.tv_money));
		assertEquals("请于演出前凭订单号到售票处自取", text(a, R.id.tv_tip));
		// cash on delivery is only offered with 快递
		assertEquals("手机WAP", text(a, R.id.tv_pay_type));
		EditText name = (EditText) a.findViewById(R.id.et_username_ziqu), phone = (EditText) a.findViewById(R.id.et_phone_ziqu);
		assertEquals("张三", name.getText().toString());
		name.setText("");
		submit(a, "请填写姓名！");
		name.setText("王五");
		phone.setText("");
		submit(a, "请填写电话号码！");
		deliver(a, "身份证取票");
		// The ID-card panel keeps ll_card hidden but prefills the phone, so the first missing
		// field is the ID number.
		assertEquals(View.GONE, a.findViewById(R.id.ll_card).getVisibility());
		assertEquals("13800138000", text(a, R.id.et_phone_id));
		submit(a, "请填写身份证号码！");
		deliver(a, "电子票");
		((EditText) a.findViewById(R.id.et_phone_dianzipiao)).setText("");
		submit(a, "请填写电话号码！");
		// None of the refusals above started another screen, which shows they were all stopped
		// before sending.
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void withoutAddressServerRefusesUntilOneIsAddedAndPicked() {
		String key = newUser();
		OrderConfirmActivity a = open(6000501, 1);
		assertEquals("请添加地址", text(a, R.id.tv_username));
		assertEquals(View.GONE, a.findViewById(R.id.tv_address).getVisibility());
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "请选择收货地址".equals(toast()));
		a.findViewById(R.id.rl_kuaidi).performClick();
		Dialog d = addressDialog();
		// The address list dialog opens empty for a new account.
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.fl_d_content)).getChildCount());
		d.findViewById(R.id.tv_tip).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
		// what the add-address screen saves, then its return reloads the list
		api("PerAddrAddsave.aspx", "loginkey", key, "addrPkid", "0", "r", "20101", "username", "钱七", "Phone", "13600000000", "fulladdr", "人民大道1号");
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		ViewGroup l = (ViewGroup) addressDialog().findViewById(R.id.fl_d_content);
		assertEquals(1, l.getChildCount());
		l.getChildAt(0).performClick();
		assertEquals("钱七", text(a, R.id.tv_username));
		// The address line joins the region names for the saved region code with the street that
		// was saved.
		assertEquals("上海市上海市黄浦区人民大道1号", text(a, R.id.tv_address));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_address).getVisibility());
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("下单成功", toast());
	}

	@Test
	public void loginOnTheWayReloadsTheConfirmationAndTheAddressList() {
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("priceId", 6000501L).putExtra("ticketSum", 1)).setup().get();
		IntentForResult l = shadowOf(a).getNextStartedActivityForResult();
		login("tvtest", "123456");
		shadowOf(a).receiveResult(l.intent, Activity.RESULT_OK, null);
		waitFor(() -> text(a, R.id.tv_delivery_type).equals("快递"));
		// the login is lost before the address list is asked for
		ShareperfenceUtil.setLoginKey(a, "lost");
		a.findViewById(R.id.rl_kuaidi).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		l = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), l.intent.getComponent().getClassName());
		login("tvtest", "123456");
		shadowOf(a).receiveResult(l.intent, Activity.RESULT_OK, null);
		assertEquals(1, ((ViewGroup) addressDialog().findViewById(R.id.fl_d_content)).getChildCount());
	}

	@Test
	public void failedOrIncompleteRepliesShowAnErrorAndKeepTheScreen() {
		String key = login("tvtest", "123456");
		Server.once.put("/order/buynow.aspx", "");
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("priceId", 6000501L).putExtra("ticketSum", 1)).setup().get();
		waitFor(() -> "网络链接错误，请稍后重试".equals(toast()));
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("网络链接错误，请稍后重试", toast());
		// no amount message: the price lines stay; a failed order shows the network error
		JsonObject r = api("Order/BuyNow.aspx", "loginkey", key, "priceid", "6000501", "sum", "1");
		// The reply is fetched unchanged from the server and then edited, so every other member
		// stays valid.
		r.remove("message");
		Server.once.put("/order/buynow.aspx", r.toString());
		OrderConfirmActivity b = open(6000501, 1);
		Server.once.put("/nodcfmbybuynow.aspx", "");
		ShadowToast.reset();
		b.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "网络链接错误，请稍后重试".equals(toast()));
		// no delivery method: the server refuses the order
		r.add("deliveryMethod", new JsonArray());
		Server.once.put("/order/buynow.aspx", r.toString());
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("priceId", 6000501L).putExtra("ticketSum", 1)).setup().get();
		waitFor(() -> text(c, R.id.tv_project_name).length() > 0);
		c.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "请选择配送方式".equals(toast()));
		assertFalse(a.isFinishing() || b.isFinishing() || c.isFinishing());
	}

	@Test
	public void deliveryIdsOnTheElectronicPanelCheckItsFields() {
		String key = login("tvtest", "123456");
		JsonObject r = api("Order/BuyNow.aspx", "loginkey", key, "priceid", "6000501", "sum", "1");
		r.getAsJsonArray("deliveryMethod").get(0).getAsJsonObject().addProperty("delivMethodId", 5);
		Server.once.put("/order/buynow.aspx", r.toString());
		OrderConfirmActivity a = open(6000501, 1);
		assertEquals("13800138000", text(a, R.id.et_phone_dianzipiao));
		((EditText) a.findViewById(R.id.et_username_dianzipiao)).setText("");
		submit(a, "请填写姓名！");
	}

	private static Dialog addressDialog() {
		// The latest dialog must both be showing and contain fl_d_content, so an earlier dialog
		// that is still the latest, or one without the list, does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.fl_d_content) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void missingLoginOrPriceOrServerRefusalClosesScreen() {
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("priceId", 6000501L).putExtra("ticketSum", 1)).setup().get();
		assertEquals("请登录后操作", toast());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		a = Robolectric.buildActivity(OrderConfirmActivity.class, new Intent().putExtra("ticketSum", 1)).setup().get();
		assertEquals("参数错误!", toast());
		assertTrue(a.isFinishing());

		login("tvtest", "123456");
		OrderConfirmActivity b = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("priceId", 6000103L).putExtra("ticketSum", 1)).setup().get();
		// The server refusal arrives asynchronously, so the test waits for finishing first and
		// checks the toast afterwards.
		waitFor(b::isFinishing);
		assertEquals("该票价已售完", toast());
	}
}
