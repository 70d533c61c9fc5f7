/*
 * Checks the account tab in both login states. The logged-in test calls the login endpoint
 * directly and stores the returned key in the preferences before the main screen starts, so the
 * tab finds it when it first shows. Pressing OK on the status tile then logs out without starting
 * any screen. accountTab and opened build on the main screen test's helpers.
 */
package cn.ixtanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.ixtanix.AppTest;
import cn.ixtanix.activity.LoginActivity;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.MyCollectActivity;
import cn.ixtanix.activity.OrderListActivity;
import cn.ixtanix.model.LoginResult;
import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class MyAccountFragmentTest extends AppTest {

	static MainActivity accountTab() {
		MainActivity main = MainFragmentTest.home();
		// The tab is opened by moving focus onto its button, as a remote would, not by a click.
		assertTrue(main.myaccount_btn.requestFocus());
		pass(100);
		return main;
	}

	static String opened(MainActivity main, int tile) {
		return MainFragmentTest.ok(main, main.findViewById(tile)).getComponent().getClassName();
	}

	@Test
	public void loggedInShowsNameAndOkLogsOut() {
		Context app = RuntimeEnvironment.getApplication();
		Map<String, String> p = new HashMap<String, String>();
		p.put("account", "tvtest");
		p.put("pwd", "123456");
		// The key comes from the connection class rather than the login screen, so this test
		// depends only on the server and the preferences.
		String body = DamaiConnection.getData("http://mapi.ticketapp.example/user/Login.aspx", p);
		ShareperfenceUtil.setLoginKey(app, new Gson().fromJson(body, LoginResult.class).loginkey);
		MainActivity main = accountTab();
		TextView name = (TextView) main.findViewById(R.id.tv_login_name), status = (TextView) main.findViewById(R.id.tv_login_status);
		waitFor(() -> name.getVisibility() == View.VISIBLE);
		assertEquals("电视用户", name.getText().toString());
		assertEquals("退出登录", status.getText().toString());

		// While logged in, OK on the status tile starts nothing; it clears the stored key and
		// resets both labels, as the next lines check.
		assertEquals(null, MainFragmentTest.ok(main, main.findViewById(R.id.rl_login_status)));
		assertEquals("", ShareperfenceUtil.getLoginKey(app));
		assertEquals(View.GONE, name.getVisibility());
		assertEquals("未登录", status.getText().toString());
		// Once logged out, the same tile opens the login screen.
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.rl_login_status));
	}

	@Test
	public void loggedOutShowsStateAndOpensLoginOrdersCollections() {
		MainActivity main = accountTab();
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_login_status)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.tv_login_name).getVisibility());
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.rl_login_status));
		assertEquals(OrderListActivity.class.getName(), opened(main, R.id.rl_order));
		assertEquals(MyCollectActivity.class.getName(), opened(main, R.id.rl_collect));
	}
}
