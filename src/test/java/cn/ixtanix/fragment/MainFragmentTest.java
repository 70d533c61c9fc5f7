/*
 * Starts the main screen in non-touch mode, as on a TV, and waits for the home row. It then checks
 * the images of the three list tiles, the best-seller tiles, and which screen OK opens on each
 * tile. The account, search and type tab tests reuse home and ok, opening their tabs from the
 * screen that home returns.
 */
package cn.ixtanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.activity.HotArtistListActivity;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.ProjectDetailActivity;
import cn.ixtanix.activity.ProjectListActivity;
import cn.ixtanix.tv.test.R;

public class MainFragmentTest extends AppTest {

	/**
	 * Starts the main screen as the TV does and waits for the home row (its arrival takes the
	 * focus back to main_btn, so other tabs are opened only after it).
	 */
	static MainActivity home() {
		// In touch mode requestFocus fails on views that are not focusable in touch mode, so the
		// focus-based key presses would not act as on a remote.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FrameLayout row = (FrameLayout) main.findViewById(R.id.fl_content);
		// four tiles + the five best sellers of all cities
		waitFor(() -> row.getChildCount() == 9);
		return main;
	}

	@Test
	public void homeTabShowsFirstResultsAndRowAndOkOpensListsOrShow() {
		MainActivity main = home();
		assertTrue(main.main_btn.isFocused());
		FrameLayout row = (FrameLayout) main.findViewById(R.id.fl_content);
		ImageView hot = (ImageView) main.findViewById(R.id.iv_hot);
		waitFor(() -> main.findViewById(R.id.iv_new).getTag() != null && main.findViewById(R.id.iv_xunyan).getTag() != null
				&& hot.getDrawable() != null);
		// The image tags hold the loaded image URLs, so a file name in each shows which show or
		// artist fed each tile.
		assertTrue(hot.getTag().toString().contains("/60001_n.jpg"));
		assertTrue(main.findViewById(R.id.iv_new).getTag().toString().contains("/60012_n.jpg"));
		assertTrue(main.findViewById(R.id.iv_xunyan).getTag().toString().contains("/artist/501.jpg"));
		assertEquals(View.GONE, main.findViewById(R.id.rl_around).getVisibility());
		// the second best seller; focus brings a tile to the front, so it is kept before moving
		View second = row.getChildAt(5);
		assertEquals("城市摇滚音乐节", ((TextView) second.findViewById(R.id.tv_project_name)).getText().toString());

		Intent i = ok(main, main.findViewById(R.id.rl_hot));
		assertEquals(ProjectListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", 0));
		assertEquals(2, ok(main, main.findViewById(R.id.rl_new)).getIntExtra("type", 0));
		assertEquals(HotArtistListActivity.class.getName(), ok(main, main.findViewById(R.id.rl_xunyan)).getComponent().getClassName());
		i = ok(main, second.findViewById(R.id.rl_item));
		assertEquals(ProjectDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail intent carries that best seller's id as a long extra.
		assertEquals(60010L, i.getLongExtra("projectId", 0));
	}

	/** Focuses the view, presses OK, returns what it started. */
	static Intent ok(Activity a, View v) {
		assertTrue(v.requestFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// This is null when the key started nothing; the account test relies on that for the
		// logout tile.
		return shadowOf(a).getNextStartedActivity();
	}
}
