/*
 * Tests LoginActivity. login() fills the name and password fields and clicks the login button; the
 * tests then check the tips, the toast and what ShareperfenceUtil holds. A good login finishes
 * with RESULT_OK and stores a login key that the server accepts for the account page. A blank
 * field shows only its own tip. A wrong password brings a toast and stores no key.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class LoginActivityTest extends AppTest {

	@Test
	public void loginStoresTheServersLoginKey() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(a, "tvtest", "123456");
		waitFor(a::isFinishing);
		assertEquals("登陆成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String key = ShareperfenceUtil.getLoginKey(a);
		// The stored key is proved by using it against the server, not just by being non-empty.
		assertTrue(DamaiConnection.getData("http://mapi.ticketapp.example/NMy.aspx", Map.of("loginkey", key)).contains("电视用户"));
	}

	@Test
	public void emptyFieldsShowTheirTipAndWrongPasswordIsRefused() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A name of only spaces counts as empty.
		login(a, "   ", "123456");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_name_tip).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_pwd_tip).getVisibility());
		login(a, "tvtest", " ");
		assertEquals(View.GONE, a.findViewById(R.id.tv_name_tip).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pwd_tip).getVisibility());
		login(a, "tvtest", "654321");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With both fields filled neither tip stays up; the wrong password only brings the toast.
		assertEquals(View.GONE, a.findViewById(R.id.tv_pwd_tip).getVisibility());
		assertFalse(a.isFinishing());
		// An empty string means no key was stored.
		assertEquals("", ShareperfenceUtil.getLoginKey(a));
	}

	/** Types the account and password and presses login. */
	static void login(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
	}
}
