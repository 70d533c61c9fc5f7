/*
 * Robolectric tests of the show list. It places items round-robin into four column layouts inside
 * a ScrollView and pages further when D-pad DOWN is pressed at the bottom. list sets pagesize
 * before setup, because onCreate already sends the first page request. shown counts items across
 * the four columns. downUntil keeps scrolling and pressing DOWN until a count is reached or six
 * tries are used up, waiting after each press until isRequesting is false. The hot list (type 1)
 * loads once, while the new list (type 2) pages until mCount items are loaded.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.function.IntSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import stubs.server.Server;

public class ProjectListActivityTest extends AppTest {

	static ProjectListActivity list(Intent i, int pagesize) {
		// Leaving touch mode lets the items take focus from the D-pad.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		i.setClass(RuntimeEnvironment.getApplication(), ProjectListActivity.class);
		ActivityController<ProjectListActivity> c = Robolectric.buildActivity(ProjectListActivity.class, i);
		// set before onCreate sends the first request; 4 makes the stand-in's 12 shows three pages
		c.get().pagesize = pagesize;
		return c.setup().get();
	}

	static int shown(ProjectListActivity a) {
		int n = 0;
		for (int id : new int[] { R.id.layout01, R.id.layout02, R.id.layout03, R.id.layout04 })
			n += ((ViewGroup) a.findViewById(id)).getChildCount();
		return n;
	}

	static String name(ProjectListActivity a, int column, int row) {
		View v = ((ViewGroup) a.findViewById(column)).getChildAt(row);
		return ((TextView) v.findViewById(R.id.tv_project)).getText().toString();
	}

	/** Scrolls to the end and presses DOWN (the bottom is checked 500 ms later) until count reaches n. */
	static void downUntil(ProjectListActivity a, IntSupplier count, int n) {
		ScrollView ls = (ScrollView) a.findViewById(R.id.ls_content);
		// The cap of six tries makes a count that is never reached end the loop instead of
		// hanging; passing a count that always returns 0 therefore presses six times and checks
		// that nothing more loads.
		for (int k = 0; k < 6 && count.getAsInt() < n; k++) {
			// Scrolling to the full height of the content child puts the view at its bottom, which
			// is where DOWN starts the next page.
			ls.scrollTo(0, ls.getChildAt(0).getHeight());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			pass(600);
			// until the page is in (its items past the tenth come 50 ms later)
			waitFor(() -> {
				pass(100);
				// isRequesting false means no page request is outstanding, so the page has either
				// been added or has failed.
				return !a.isRequesting;
			});
		}
	}

	@Test
	public void hotListFillsFourColumnsOnceAndOkOpensShow() {
		Intent i = new Intent().putExtra("type", 1).putExtra("title", "热门演出");
		// With pagesize 20, the server's 12 hot shows come in a single page, three per column.
		ProjectListActivity a = list(i, 20);
		assertEquals("热门演出", ((TextView) a.findViewById(R.id.tv_title_title)).getText().toString());
		// items past the tenth are added 50 ms apart: the clock runs meanwhile
		waitFor(() -> {
			pass(100);
			return shown(a) == 12;
		});
		for (int id : new int[] { R.id.layout01, R.id.layout02, R.id.layout03, R.id.layout04 })
			assertEquals(3, ((ViewGroup) a.findViewById(id)).getChildCount());
		// best sellers first, round the columns
		assertEquals("星光之夜巡回演唱会·北京站", name(a, R.id.layout01, 0));
		assertEquals("城市摇滚音乐节", name(a, R.id.layout02, 0));
		pass(400);
		// After 400 ms the first item of the first column holds focus, so CENTER opens that show.
		assertTrue(((ViewGroup) a.findViewById(R.id.layout01)).getChildAt(0).findViewById(R.id.ll_focus).isFocused());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(60001L, show.getLongExtra("projectId", 0));

		downUntil(a, () -> 0, 1);
		assertEquals(12, shown(a));
		// The hot list keeps its items out of list_data, and pressing DOWN at the bottom loads
		// nothing more.
		assertEquals(0, a.list_data.size());
	}

	@Test
	public void newListPagesOnReachingBottomUntilAllLoaded() {
		// type 2 with pagesize 4: mCount reports the total of 12, and each DOWN at the bottom
		// loads the next 4 until all 12 are shown.
		ProjectListActivity a = list(new Intent().putExtra("type", 2), 4);
		waitFor(() -> shown(a) == 4);
		assertEquals(12, a.mCount);
		downUntil(a, () -> shown(a), 12);
		downUntil(a, () -> 0, 1);
		assertEquals(12, a.list_data.size());
		assertEquals(12, shown(a));
		// newest first, each page once: 60012 .. 60001
		for (int k = 0; k < 12; k++)
			assertEquals(60012 - k, a.list_data.get(k).i);
		assertEquals("亲子魔术秀", name(a, R.id.layout01, 0));
		// Round-robin placement puts items 0, 4 and 8 in the first column, so its second row shows
		// item 4.
		assertEquals(a.list_data.get(4).n, name(a, R.id.layout01, 1));
		// With no "title" extra, the title falls back to "列表".
		assertEquals("列表", ((TextView) a.findViewById(R.id.tv_title_title)).getText().toString());
	}

	@Test
	public void failedOrListlessPageKeepsTheListAndPagingGoesOn() {
		ProjectListActivity a = list(new Intent().putExtra("type", 2), 4);
		waitFor(() -> shown(a) == 4);
		// An empty reply fails the next page without clearing what is shown, and the following
		// press requests that page again.
		Server.once.put("/projlst.aspx", "");
		downUntil(a, () -> shown(a), 8); // a failed page, then the next press loads it
		assertEquals(8, shown(a));
		// A reply with no list behaves the same: the shown items and the scroll view stay, and
		// paging carries on to 12.
		Server.once.put("/projlst.aspx", "{}");
		downUntil(a, () -> shown(a), 12);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ls_content).getVisibility());
		assertEquals(12, shown(a));
	}

	@Test
	public void categoryWithoutShowsInCityShowsEmptyPage() {
		// The city id is stored before the screen opens, so the first request asks for that city's
		// shows in category 2. None come back, so the empty page is shown and the scroll view is
		// hidden.
		ShareperfenceUtil.setCityId(RuntimeEnvironment.getApplication(), "906");
		ProjectListActivity a = list(new Intent().putExtra("categoryId", "2").putExtra("title", "音乐会"), 20);
		waitFor(() -> a.findViewById(R.id.tv_null_page).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.ls_content).getVisibility());
		assertEquals(0, shown(a));
	}
}
