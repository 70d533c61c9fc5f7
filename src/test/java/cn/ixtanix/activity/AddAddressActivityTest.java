/*
 * Drives AddAddressActivity against the stub server. It covers the cascade in which picking a
 * province or city reloads the levels below, saving an address and reading it back, refusal when a
 * city has no districts, and the order of the empty-field tips before a save with a replaced login
 * key. The helpers newUser, pick, text, toast and api come from OrderConfirmActivityTest.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.OrderConfirmActivityTest.api;
import static cn.ixtanix.activity.OrderConfirmActivityTest.newUser;
import static cn.ixtanix.activity.OrderConfirmActivityTest.pick;
import static cn.ixtanix.activity.OrderConfirmActivityTest.text;
import static cn.ixtanix.activity.OrderConfirmActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import stubs.server.Server;

public class AddAddressActivityTest extends AppTest {

	/**
	 * setup takes the activity to resumed. The wait ends once the default district has arrived,
	 * and then province and city must both read 北京市.
	 */
	private static AddAddressActivity open() {
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tv_area).equals("东城区"));
		assertEquals("北京市", text(a, R.id.tv_province));
		assertEquals("北京市", text(a, R.id.tv_city));
		return a;
	}

	/**
	 * Sets the text directly, without focus or key events.
	 */
	private static void fill(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void cascadeProvinceCityDistrictAndSave() {
		String key = newUser();
		AddAddressActivity a = open();
		// A new province replaces both city and district, and a new city replaces the district;
		// the waits on tv_area check each reload.
		a.findViewById(R.id.rl_province).performClick();
		pick("广东省");
		waitFor(() -> text(a, R.id.tv_area).equals("天河区"));
		assertEquals("广州市", text(a, R.id.tv_city));
		a.findViewById(R.id.rl_city).performClick();
		pick("深圳市");
		waitFor(() -> text(a, R.id.tv_area).equals("南山区"));
		a.findViewById(R.id.rl_area).performClick();
		pick("福田区");
		fill(a, R.id.et_username, "赵六");
		fill(a, R.id.et_phone, "13700000000");
		fill(a, R.id.et_address, "深南大道1号");
		// Saving finishes the activity with RESULT_OK and a success toast.
		a.findViewById(R.id.btn_add).performClick();
		waitFor(a::isFinishing);
		assertEquals("添加成功!", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Reads the stored addresses back from the server by login key and joins the fields of the
		// first entry for one comparison.
		JsonObject ad = api("peraddr.aspx", "loginkey", key).getAsJsonArray("ad").get(0).getAsJsonObject();
		assertEquals("赵六 13700000000 广东省深圳市福田区深南大道1号", ad.get("UserName").getAsString() + " " + ad.get("Phone").getAsString()
				+ " " + ad.get("Province").getAsString() + ad.get("City").getAsString() + ad.get("Region").getAsString() + ad.get("Address").getAsString());
	}

	@Test
	public void cityWithoutDistrictsLeavesNoneToSave() {
		newUser();
		AddAddressActivity a = open();
		// Registers the body {"a":[]}, an empty area list, as the reply for /peraddradd.aspx, so
		// the districts loaded after the city pick come back empty and tv_area is left blank.
		Server.once.put("/peraddradd.aspx", "{\"a\":[]}");
		a.findViewById(R.id.rl_city).performClick();
		pick("北京市");
		waitFor(() -> text(a, R.id.tv_area).isEmpty());
		fill(a, R.id.et_username, "赵六");
		fill(a, R.id.et_phone, "13700000000");
		fill(a, R.id.et_address, "长安街1号");
		// With no district the save is refused: the tip appears and the activity stays open.
		a.findViewById(R.id.btn_add).performClick();
		waitFor(() -> "请选择所在地区".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyFieldsGetTipsAndLostLoginOpensLogin() {
		newUser();
		AddAddressActivity a = open();
		// Tips come in field order (name, phone, then address) and are read straight after each
		// click with no wait, so they appear at click time.
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("请添加收货人姓名!", toast());
		fill(a, R.id.et_username, "赵六");
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("请填写收货人电话!", toast());
		fill(a, R.id.et_phone, "13700000000");
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("请填写收货人地址!", toast());
		assertFalse(a.isFinishing());
		fill(a, R.id.et_address, "深南大道1号");
		// Replacing the stored key with "lost" makes the otherwise complete save end in a started
		// LoginActivity while this screen stays open.
		ShareperfenceUtil.setLoginKey(RuntimeEnvironment.getApplication(), "lost");
		a.findViewById(R.id.btn_add).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}
}
