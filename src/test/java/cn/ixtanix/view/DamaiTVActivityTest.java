/*
 * Tests the gallery screen that lists the shows of the chosen category for the current city. The
 * screen has a side menu of categories, a show dialog opened by OK and a city list opened by MENU.
 * Replies come from a test server whose Server.once map replaces one path's reply for a single
 * request; in these tests an empty reply brings up the network notice. The tests cover category
 * changes, the file cache of show lists, notices when categories or shows fail, highlighting in a
 * scrolled menu, and the dialog's fallback description.
 */
package cn.ixtanix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Set;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixtanix.AppTest;
import cn.ixtanix.controller.CityController;
import cn.ixtanix.model.Project;
import cn.ixtanix.tv.test.R;
import stubs.server.Server;

public class DamaiTVActivityTest extends AppTest {

	private static void key(Activity a, int code) {
		// onKeyDown and onKeyUp are called directly, so the activity's own key handling runs
		// whichever view holds focus.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the gallery shows the named show as the only one of the chosen category. */
	private static void shows(DamaiTVActivity a, String name) {
		// projectName holds the name followed by a space and more text such as the price, so the
		// space stops a name that is only a prefix of another from matching.
		waitFor(() -> text(a, R.id.projectName).startsWith(name + " ") && text(a, R.id.totalPage).equals("1"));
	}

	@Test
	public void galleryOfCategoryOpensShowDialogAndMenuChangesCity() throws Exception {
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		ListView menu = tv.findViewById(R.id.listview);
		shows(tv, "星光之夜巡回演唱会·北京站");
		assertEquals("北京", ((Button) tv.findViewById(R.id.spinnerSwitchCity)).getText().toString());
		// The first city has five menu rows; after switching to the second city the menu has four.
		assertEquals(5, menu.getAdapter().getCount());
		assertTrue(text(tv, R.id.projectName).contains("价格 : 380-1280"));

		// OK: the chosen show in the dialog, with its QR code and description
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent open = shadowOf(tv).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), open.getComponent().getClassName());
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
		assertEquals("2027.03.06-2027.03.07", text(d, R.id.tvTime));
		assertEquals("北京工人体育馆", text(d, R.id.tvVenue));
		assertEquals("380  680  1280", text(d, R.id.tvPrice).trim());
		// The QR bitmap's pixels are read back and decoded with ZXing, so the check is on the
		// encoded link, not on the image.
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals("http://m.ticketing.example/#60001_source-10188", link);
		// The description arrives after the dialog's other fields, hence the wait; it joins the
		// show text and the notice with line breaks.
		waitFor(() -> text(d, R.id.tvDescription).equals("人气歌手林晓星全新巡回演唱会北京站。\n购票须知\n演出时长约150分钟，1.2米以下儿童谢绝入场。"));
		d.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(d.isFinishing());

		// MENU: the old city list, the current city checked; choosing Shanghai stores it and reloads
		waitFor(() -> CityController.cityList != null);
		key(tv, KeyEvent.KEYCODE_MENU);
		Intent pick = shadowOf(tv).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
		ListView lv = city.findViewById(R.id.lv_city);
		// Row 0, the current city, has a check mark and row 1 has none.
		assertNotNull(((CheckedTextView) lv.getChildAt(0)).getCheckMarkDrawable());
		assertEquals(null, ((CheckedTextView) lv.getChildAt(1)).getCheckMarkDrawable());
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		assertEquals(872, RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE)
				.getInt("currentCityId", 0));
		// The city screen's result is handed back to the gallery by hand, which makes it reload
		// for the stored city 872.
		shadowOf(tv).receiveResult(pick, Activity.RESULT_OK, null);
		shows(tv, "城市摇滚音乐节");
		assertEquals("上海", ((Button) tv.findViewById(R.id.spinnerSwitchCity)).getText().toString());
		assertEquals(4, menu.getAdapter().getCount());
	}

	@Test
	public void menuKeysChooseTheCategoryWhoseShowsTheGalleryLoads() {
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		ListView menu = tv.findViewById(R.id.listview);
		shows(tv, "星光之夜巡回演唱会·北京站");
		key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		shows(tv, "新年交响音乐会");
		TextView row0 = menu.getChildAt(0).findViewById(R.id.menu_item_name), row1 = menu.getChildAt(1).findViewById(R.id.menu_item_name);
		assertEquals(Color.WHITE, row1.getCurrentTextColor());
		assertFalse(row0.getCurrentTextColor() == Color.WHITE);
		key(tv, KeyEvent.KEYCODE_DPAD_UP);
		shows(tv, "星光之夜巡回演唱会·北京站");
		assertEquals(Color.WHITE, row0.getCurrentTextColor());
	}

	@Test
	public void categoryShownAgainWithinTheHourComesWholeFromCacheAndADayLaterFromServer() {
		// The first show-list request, for the opening category, gets this one-show reply, which
		// later requests must not reach the server for.
		Server.once.put("/projlst.aspx", "{\"t\":1,\n\"l\":[{\"i\":60001,\"n\":\"缓存的演出\",\"t\":\"2027.03.06\",\"d\":\"\","
				+ "\"v\":\"1,北京工人体育馆\",\"p\":\"380\"}]}");
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		shows(tv, "缓存的演出");
		key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		shows(tv, "新年交响音乐会");
		key(tv, KeyEvent.KEYCODE_DPAD_UP);
		// Coming back within the hour shows the replaced show again, so the list came from the
		// cache and not from a second request.
		shows(tv, "缓存的演出");
		for (File f : tv.getFilesDir().listFiles()) // a day and half an hour old
			f.setLastModified(System.currentTimeMillis() - (24 * 60 + 30) * 60 * 1000L);
		key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		shows(tv, "新年交响音乐会");
		key(tv, KeyEvent.KEYCODE_DPAD_UP);
		shows(tv, "星光之夜巡回演唱会·北京站");
	}

	@Test
	public void cityWithoutCategoriesShowsNetworkNoticeWhoseOkCloses() {
		// City 999 gets no categories, so the first load fails and the notice appears before any
		// gallery content.
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit()
				.putInt("currentCityId", 999).putString("currentCityName", "旧城").commit();
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络链接失败，请检查网络设置...", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(tv::isFinishing);
	}

	/** Waits for the network notice (the screen's other dialogs are progress dialogs). */
	private static AlertDialog notice() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().equals("网络链接失败，请检查网络设置..."));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void failedShowsOfAChosenCategoryGiveTheNoticeWhoseOkEndsThePolling() throws Exception {
		// Threads alive before the screen starts are recorded, so that only threads the screen
		// started are counted later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		shows(tv, "星光之夜巡回演唱会·北京站");
		Server.once.put("/projlst.aspx", "");
		key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		AlertDialog d = notice();
		// The failed load leaves the current page at "0".
		assertEquals("0", text(tv, R.id.currentPage));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(tv::isFinishing);
		int polls = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The activity's inner classes are named with its class name plus "$", which picks out
			// its polling threads; each must stop within 2000 ms of OK.
			if (!before.contains(t) && t.getClass().getName().startsWith(DamaiTVActivity.class.getName() + "$")) {
				polls++;
				t.join(2000);
				assertFalse(t.isAlive());
			}
		}
		// At least one polling thread must have been found, or the loop above would pass without
		// checking anything.
		assertTrue(polls > 0);
	}

	@Test
	public void failedCategoriesOfANewCityGiveTheNotice() {
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		shows(tv, "星光之夜巡回演唱会·北京站");
		waitFor(() -> CityController.cityList != null);
		key(tv, KeyEvent.KEYCODE_MENU);
		// The test writes the city preferences itself instead of going through the city screen,
		// then makes the new city's category request fail.
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit()
				.putInt("currentCityId", 872).putString("currentCityName", "上海").commit();
		Server.once.put("/projcat.aspx", "");
		shadowOf(tv).receiveResult(shadowOf(tv).getNextStartedActivity(), Activity.RESULT_OK, null);
		notice();
	}

	@Test
	@Config(qualifiers = "w1280dp-h200dp-land-television-mdpi")
	public void menuScrolledDownHighlightsTheChosenRow() {
		DamaiTVActivity tv = Robolectric.buildActivity(DamaiTVActivity.class).setup().get();
		ListView menu = tv.findViewById(R.id.listview);
		shows(tv, "星光之夜巡回演唱会·北京站");
		// With row 1 scrolled to the top, the second category becomes child 0 after DPAD_DOWN, so
		// highlighting must follow the adapter position, not the child index.
		menu.setSelectionFromTop(1, 0);
		pass(100);
		assertEquals(1, menu.getFirstVisiblePosition());
		key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		shows(tv, "新年交响音乐会");
		View row = menu.getChildAt(0);
		assertEquals("音乐会", ((TextView) row.findViewById(R.id.menu_item_name)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.menu_item_name)).getCurrentTextColor());
	}

	@Test
	public void showDialogKeepsItsListDescriptionWhenTheFullOneFails() {
		Project p = new Project();
		p.id = 60001;
		p.name = "星光之夜巡回演唱会·北京站";
		p.d = ".林晓星演唱会，1.2米以下儿童谢绝入场。";
		// The dialog reads its show from the static project field of the gallery activity, so it
		// is built without an intent.
		DamaiTVActivity.project = p;
		Server.once.put("/projdesc.aspx", "");
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class).setup().get();
		long end = System.currentTimeMillis() + 1000;
		// The entry disappears once the description request has used it, and the extra second
		// gives the failed reply time to be handled.
		waitFor(() -> !Server.once.containsKey("/projdesc.aspx") && System.currentTimeMillis() > end);
		// The list description is shown without its leading dot and stays in place after the full
		// description fails.
		assertEquals("林晓星演唱会，1.2米以下儿童谢绝入场。", text(d, R.id.tvDescription));
	}
}
