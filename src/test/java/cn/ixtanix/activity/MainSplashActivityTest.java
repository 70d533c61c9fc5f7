/*
 * Tests the splash screen's route to MainActivity. It shows a tip on first run, then waits through
 * a fade and a location timeout. Main opens exactly once, either when the timeout runs out or when
 * a location answer arrives, even a null one. A network fix is turned into the nearest known city,
 * whose id, name and latitude are stored. delShortcut broadcasts an intent whose shortcut intent
 * names the launcher activity.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class MainSplashActivityTest extends AppTest {

	@Test
	public void firstRunShowsTipAndOpensMainAfterFadeAndLocationTimeout() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_tip).getVisibility());
		// Nothing has started after 2 s; main has opened by 8 s.
		pass(2000);
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		pass(6000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void locationFixStoresTheNearestCityWithoutItsShiSuffix() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		// The short pass lets the screen get going before the fix is simulated.
		pass(100);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) splash.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The fix at 31.2, 121.5 resolves to city 872, stored as 上海 without the 市 suffix.
		waitFor(() -> "872".equals(ShareperfenceUtil.getCityId(splash)));
		assertEquals("上海", ShareperfenceUtil.getCityName(splash));
		assertEquals("31.2304", ShareperfenceUtil.getCityLat(splash));
		pass(3000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nullLocationBeforeTheTimeoutOpensMainOnce() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		pass(4000);
		// A null answer at 4 s opens main early. The later timeout must not open it again, which
		// the null from the second getNextStartedActivity proves.
		splash.onLocationChanged((AMapLocation) null);
		pass(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void delShortcutNamesTheLauncherActivity() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		splash.delShortcut(splash);
		Intent sent = shadowOf(splash.getApplication()).getBroadcastIntents().get(0);
		assertEquals(splash.getPackageManager().getLaunchIntentForPackage(splash.getPackageName()).getComponent(),
				((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
	}
}
