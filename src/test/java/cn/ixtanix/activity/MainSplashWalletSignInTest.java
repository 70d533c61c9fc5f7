/*
 * Tests the splash when it is started with alipay_user_id and auth_code extras. A known code is
 * exchanged for a login key, an Alipay phone number and a 32-character access token, all stored
 * through ShareperfenceUtil. The push token is then registered with that key. To observe that
 * request, the first test installs a ProxySelector that records every URI it is asked about and
 * always answers with no proxy, and it restores the old selector afterwards. An unknown code
 * stores nothing, and this is checked only once the private mLoginResult field is set.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixtanix.AppTest;
import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.utils.ShareperfenceUtil;

/** The splash started by the wallet app with alipay_user_id and auth_code. */
public class MainSplashWalletSignInTest extends AppTest {

	@Test
	public void authCodeBecomesStoredLoginKeyAndPushTokenIsRegistered() {
		List<URI> asked = new CopyOnWriteArrayList<>(); // every URL the app's connections open
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				// NO_PROXY keeps every connection direct, so recording the URI does not change
				// where it goes.
				return List.of(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			MainSplashActivity a = splash("TVAUTH2027");
			waitFor(() -> !ShareperfenceUtil.getLoginKey(a).isEmpty());
			String key = ShareperfenceUtil.getLoginKey(a);
			assertEquals("13800138000", ShareperfenceUtil.getAlipayPhone(a));
			assertEquals(32, ShareperfenceUtil.getAlipayAccesstoken(a).length());
			// Requiring & on both sides matches the whole loginkey parameter, not a prefix of some
			// longer value.
			waitFor(() -> asked.stream().anyMatch(u -> u.getPath().equals("/message/settoken.aspx")
					&& u.getQuery().contains("&loginkey=" + key + "&")));
			assertTrue(DamaiConnection.getData("http://mapi.ticketapp.example/NMy.aspx", Map.of("loginkey", key)).contains("电视用户"));
		} finally {
			ProxySelector.setDefault(old);
		}
	}

	@Test
	public void unknownAuthCodeStoresNothing() throws Exception {
		MainSplashActivity a = splash("NOSUCHCODE");
		// mLoginResult is read by reflection only to know that the answer has arrived before
		// checking that nothing was stored.
		Field answer = MainSplashActivity.class.getDeclaredField("mLoginResult");
		answer.setAccessible(true);
		waitFor(() -> get(answer, a) != null);
		assertEquals("", ShareperfenceUtil.getLoginKey(a));
		assertEquals("", ShareperfenceUtil.getAlipayAccesstoken(a));
	}

	private static MainSplashActivity splash(String authCode) {
		Intent it = new Intent(Intent.ACTION_MAIN).putExtra("alipay_user_id", "2088000000000001").putExtra("auth_code", authCode);
		MainSplashActivity a = Robolectric.buildActivity(MainSplashActivity.class, it).setup().get();
		assertNotNull(a);
		return a;
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			// Reflection failures become assertion errors so the lambda given to waitFor need not
			// declare checked exceptions.
			throw new AssertionError(e);
		}
	}
}
