/*
 * Opens the city list twice, with city 852 as the current city. MENU closes it with
 * RESULT_CANCELED and stores nothing. Two DPAD_DOWN presses and then OK close it with RESULT_OK
 * and store the highlighted city's id and name in the "city" preferences. key uses
 * dispatchKeyEvent, so events reach the focused view as a remote's would.
 */
package cn.ixtanix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.controller.CityController;
import cn.ixtanix.tv.test.R;

public class CityActivityTest extends AppTest {

	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void menuLeavesCityAsItWasOkStoresTheHighlightedCity() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Context app = RuntimeEnvironment.getApplication();
		// The city list is loaded first, so the screen has rows to move through.
		CityController.getCityList(app);
		SharedPreferences city = app.getSharedPreferences("city", Context.MODE_PRIVATE);
		Intent in = new Intent(app, CityActivity.class).putExtra("currentCityId", 852);

		CityActivity a = Robolectric.buildActivity(CityActivity.class, in).setup().get();
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// The test checks contains rather than a value, which shows that MENU writes nothing at
		// all.
		assertFalse(city.contains("currentCityId"));

		a = Robolectric.buildActivity(CityActivity.class, in).setup().get();
		ListView lv = a.findViewById(R.id.lv_city);
		lv.requestFocus();
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// After two steps down the highlighted row is city 893, and its name is stored next to its
		// id.
		assertEquals(893, city.getInt("currentCityId", 0));
		assertEquals("广州", city.getString("currentCityName", null));
	}
}
