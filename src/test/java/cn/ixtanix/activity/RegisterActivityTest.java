/*
 * Drives the registration screen through its three fields and its submit button. One test goes
 * from the login screen to registration and back, then checks that the new account can log in. The
 * other checks which tip shows for the first empty field, and that an existing account is refused.
 * The register helper fills all three fields before it clicks, so each call replaces what the
 * previous call typed.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class RegisterActivityTest extends AppTest {

	@Test
	public void registeredAccountCanLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		// The registration screen is built from the intent that the register button started, so it
		// is launched as the login screen launches it.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// System.nanoTime makes the account differ on every run, so the server never finds it
		// already taken.
		String account = "tv" + System.nanoTime() + "@ticketapp.example";
		register(r, account, "新用户", "pw2027");
		// The result arrives after the click, so the toast and result code are read only once the
		// screen is finishing.
		waitFor(r::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		LoginActivityTest.login(login, account, "pw2027");
		waitFor(login::isFinishing);
		assertFalse(ShareperfenceUtil.getLoginKey(login).isEmpty());
	}

	@Test
	public void firstEmptyFieldShowsItsTipAndTakenAccountIsRefused() {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A single space counts as empty: only the account tip shows, and the later fields' tips
		// stay hidden although they are empty too.
		register(r, " ", "", "");
		assertTips(r, View.VISIBLE, View.GONE, View.GONE);
		register(r, "tvtest", " ", "");
		assertTips(r, View.GONE, View.VISIBLE, View.GONE);
		register(r, "tvtest", "电视用户", "");
		assertTips(r, View.GONE, View.GONE, View.VISIBLE);
		register(r, "tvtest", "电视用户", "123");
		// The account "tvtest" already exists, so it is refused: every tip stays hidden and the
		// screen stays open.
		waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTips(r, View.GONE, View.GONE, View.GONE);
		assertFalse(r.isFinishing());
	}

	private static void register(RegisterActivity r, String account, String nick, String pwd) {
		((EditText) r.findViewById(R.id.et_mail_or_phone)).setText(account);
		((EditText) r.findViewById(R.id.et_mark_name)).setText(nick);
		((EditText) r.findViewById(R.id.et_pwd)).setText(pwd);
		r.findViewById(R.id.btn_submit).performClick();
	}

	private static void assertTips(RegisterActivity r, int name, int nick, int pwd) {
		assertEquals(name, r.findViewById(R.id.tv_name_tip).getVisibility());
		assertEquals(nick, r.findViewById(R.id.tv_mark_tip).getVisibility());
		assertEquals(pwd, r.findViewById(R.id.tv_pwd_tip).getVisibility());
	}
}
