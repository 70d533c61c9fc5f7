/*
 * Tests the nearby venue screen. It shows the venues that have shows in the stored city as markers
 * on an AMap MapView and as rows in a list, most shows first, and uses Beijing when no city is
 * stored. Picking a row centres the map on that venue and opens a dialog listing its shows, each
 * of which opens ProjectDetailActivity. The screen listens for network location updates only while
 * it is started. The menu key switches between map mode, where arrows pan the map, and menu mode,
 * where the side views take focus.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

public class NearVenueActivityTest extends AppTest {

	private NearVenueActivity open() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		NearVenueActivity a = Robolectric.buildActivity(NearVenueActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_nearVenue);
		// The pause comes before waiting for the list adapter to be set.
		pass(400);
		waitFor(() -> lv.getAdapter() != null);
		return a;
	}

	private static int markers(MapView map) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			// Only ItemizedOverlay instances are counted as markers; other overlays on the map are
			// ignored.
			n += o instanceof ItemizedOverlay ? 1 : 0;
		}
		return n;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void venuesOfDefaultCityOnMapAndListAndVenueShowsInDialog() {
		NearVenueActivity a = open();
		MapView map = a.findViewById(R.id.mapview);
		ListView lv = a.findViewById(R.id.lv_nearVenue);
		// no stored city: Beijing's three venues with shows, most shows first
		assertEquals(3, markers(map));
		assertEquals(3, lv.getAdapter().getCount());
		// The row is built straight from the adapter, so no layout pass is needed to read it.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("国家大剧院", ((TextView) row).getText().toString());

		lv.performItemClick(row, 0, 0);
		GeoPoint c = map.getMapCenter();
		// E6 coordinates are degrees times a million: 39903500 is 39.9035, checked within 1.
		assertEquals(39903500, c.getLatitudeE6(), 1);
		assertEquals(116389700, c.getLongitudeE6(), 1);
		pass(300);
		// Both the dialog and its fl_d_content view must exist before the shows are read.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fl_d_content) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("场馆：国家大剧院", text(d.getWindow().getDecorView(), R.id.tv_title));
		ViewGroup shows = d.findViewById(R.id.fl_d_content);
		assertEquals(3, shows.getChildCount());
		assertEquals("新年交响音乐会", ((TextView) shows.getChildAt(0)).getText().toString());
		// The third show in the dialog opens project 60003.
		shows.getChildAt(2).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(60003L, next.getLongExtra("projectId", 0));
	}

	@Test
	public void storedCityCentresMapAndGivesItsVenues() {
		Context app = RuntimeEnvironment.getApplication();
		ShareperfenceUtil.setCityId(app, "872");
		// Latitude and longitude are stored next to the id; the map centre checked below matches
		// them.
		ShareperfenceUtil.setCityLat(app, "31.2304");
		ShareperfenceUtil.setCityLng(app, "121.4737");
		NearVenueActivity a = open();
		MapView map = a.findViewById(R.id.mapview);
		ListView lv = a.findViewById(R.id.lv_nearVenue);
		// 31230400 is 31.2304 in E6, checked within 10.
		assertEquals(31230400, map.getMapCenter().getLatitudeE6(), 10);
		assertEquals(2, markers(map));
		assertEquals("上海大剧院", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
	}

	@Test
	public void locationStopsWithTheScreenAndStartsAgainOnReturn() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ActivityController<NearVenueActivity> c = Robolectric.buildActivity(NearVenueActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_nearVenue);
		pass(400);
		waitFor(() -> lv.getAdapter() != null);
		ShadowLocationManager lm = shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE));
		// Exactly one listener while resumed; coming back must not leave a second one.
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		c.pause().stop();
		assertEquals(0, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		c.restart().start().resume();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		// Stopping and then destroying must also leave no listener registered.
		c.pause().stop().destroy();
		assertEquals(0, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void menuKeySwitchesBetweenPanningMapAndMovingFocus() {
		NearVenueActivity a = open();
		MapView map = a.findViewById(R.id.mapview);
		View venue = a.findViewById(R.id.tv_venue);
		View list = a.findViewById(R.id.rl_list);
		// map mode: arrows pan the map, the side views take no focus
		int lng = map.getMapCenter().getLongitudeE6();
		// onKeyDown is called directly to test the screen's own key handling; true means it
		// consumed the right arrow.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
		// Panning right raises the centre's longitude.
		assertTrue(map.getMapCenter().getLongitudeE6() > lng);
		assertFalse(venue.isFocusable());
		// menu mode: the venue button takes the focus and shows / hides the list, arrows leave the map
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("菜单模式", ShadowToast.getTextOfLatestToast());
		assertTrue(venue.isFocused());
		GeoPoint before = map.getMapCenter();
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// In menu mode an arrow leaves the map centre where it was.
		assertEquals(before, map.getMapCenter());
		// Each click on the venue button flips the list between hidden and shown.
		venue.performClick();
		assertEquals(View.GONE, list.getVisibility());
		venue.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("地图模式", ShadowToast.getTextOfLatestToast());
		assertFalse(venue.isFocusable());
		// back closes the screen
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
