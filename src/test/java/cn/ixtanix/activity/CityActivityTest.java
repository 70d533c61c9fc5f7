/*
 * Tests the city picker on a non-touch device. MainActivity opens it from the city button or the
 * menu key, and the picker marks the stored city. OK saves the chosen city's id, name, latitude
 * and longitude through ShareperfenceUtil, while back, menu and the side arrows close it without
 * saving. picker() builds the screen and waits until its list shows four rows. press() sends each
 * key as a down and up pair followed by a 100 ms pause, so the effects of one key settle before
 * the next. Returning to main after a save must show the new city and reload its home content.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class CityActivityTest extends AppTest {

	@Test
	public void cityOrMenuOpensPickerOkStoresCityAndHomeReloads() {
		// With touch mode off, requestFocus and D-pad keys move focus as they would with a remote.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// the home row's arrival takes the focus back to main_btn: wait for it first
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.fl_content)).getChildCount() == 9);
		assertTrue(main.findViewById(R.id.tv_city).requestFocus());
		press(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(CityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the picker from the city button leaves rl_tip visible; the menu key below hides
		// it.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tip).getVisibility());
		press(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, main.findViewById(R.id.rl_tip).getVisibility());
		// getNextStartedActivity consumed the button's intent above, so this intent is the one the
		// menu key started.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), i.getComponent().getClassName());

		// Main is paused and stopped first so that restart() later follows the path of coming back
		// from the picker.
		c.pause().stop();
		CityActivity city = picker(i);
		// no stored city ("0", all cities): the first row; DOWN moves to the second, OK takes it
		press(city, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		Context app = RuntimeEnvironment.getApplication();
		// 872 / 上海 is the second row's city. Latitude and longitude are stored as strings, so they
		// are parsed and compared within 1e-4.
		assertEquals("872", ShareperfenceUtil.getCityId(app));
		assertEquals("上海", ShareperfenceUtil.getCityName(app));
		assertEquals(31.2304, Double.parseDouble(ShareperfenceUtil.getCityLat(app)), 1e-4);
		assertEquals(121.4737, Double.parseDouble(ShareperfenceUtil.getCityLng(app)), 1e-4);

		// Main must pick up the stored city on return: the new name in tv_city and that city's
		// home content.
		c.restart().start().resume();
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		// Shanghai's best seller
		waitFor(() -> main.findViewById(R.id.iv_hot).getTag().toString().contains("/60010_n.jpg"));
	}

	@Test
	public void pickerMarksStoredCityAndClosesWithoutSavingOnBackOrSides() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Context app = RuntimeEnvironment.getApplication();
		// With 893 stored, the third row (position 2) starts selected.
		ShareperfenceUtil.setCityId(app, "893");
		CityActivity city = picker(new Intent());
		ListView lv = (ListView) city.findViewById(R.id.lv_city);
		assertEquals(2, lv.getSelectedItemPosition());
		press(city, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(city.findViewById(R.id.iv_down).isEnabled());
		assertFalse(city.findViewById(R.id.iv_up).isEnabled());
		press(city, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(city.findViewById(R.id.iv_up).isEnabled());
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT }) {
			// Each key gets a fresh picker whose selection is first moved down a row, which shows
			// that a moved selection is still not saved on that key.
			city = picker(new Intent());
			press(city, KeyEvent.KEYCODE_DPAD_DOWN, key);
			assertTrue(city.isFinishing());
			assertEquals("893", ShareperfenceUtil.getCityId(app));
			// Both id and name stay as they were before the picker opened.
			assertEquals("全国", ShareperfenceUtil.getCityName(app));
		}
	}

	@Test
	public void okWithNoCityTellsTheUserAndATapSavesTheTappedCity() {
		// In touch mode a row is chosen by tapping; with id 999 no row starts selected.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Context app = RuntimeEnvironment.getApplication();
		ShareperfenceUtil.setCityId(app, "999"); // matches no city
		CityActivity city = picker(new Intent());
		// ENTER with nothing selected only toasts and leaves the picker open.
		press(city, KeyEvent.KEYCODE_ENTER);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());
		ListView lv = (ListView) city.findViewById(R.id.lv_city);
		// A tap on position 1 saves that row's city (872) at once.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("872", ShareperfenceUtil.getCityId(app));
	}

	static CityActivity picker(Intent i) {
		CityActivity city = Robolectric.buildActivity(CityActivity.class, i).setup().get();
		ListView lv = (ListView) city.findViewById(R.id.lv_city);
		// Four laid-out rows mean the city data has arrived, so callers can address rows by
		// position afterwards.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 4);
		return city;
	}

	static void press(Activity a, int... keys) {
		for (int k : keys) {
			// Both halves of the key press are sent because a screen may act on either the down or
			// the up event.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
			// The pause lets work posted by this key run before the next key is sent.
			pass(100);
		}
	}
}
