/*
 * Tests the collection screen. It starts on the empty page. Two shows are then collected by
 * clicking tv_collect on their detail screens, opened through openDetail from
 * ProjectDetailActivityTest. Pausing and resuming then brings them into this screen. The collected
 * shows land one per column in layout01 and layout02, the first tile holds focus, and OK opens
 * that show's detail with its project id.
 */
package cn.ixtanix.activity;

import static cn.ixtanix.activity.ProjectDetailActivityTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class MyCollectActivityTest extends AppTest {

	@Test
	public void showsCollectedShowsAndOkOpensOne() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ActivityController<MyCollectActivity> c = Robolectric.buildActivity(MyCollectActivity.class).setup();
		MyCollectActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.null_page).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ls_content).getVisibility());
		openDetail(60002).findViewById(R.id.tv_collect).performClick();
		openDetail(60005).findViewById(R.id.tv_collect).performClick();
		// The collecting happened on other screens; this pause and resume is what brings the
		// collected shows into this one.
		c.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.null_page).getVisibility());
		assertEquals("新年交响音乐会", name(a, R.id.layout01));
		assertEquals("欢乐相声专场", name(a, R.id.layout02));
		// Focus is checked only after this pause.
		pass(300);
		View first = ((ViewGroup) a.findViewById(R.id.layout01)).getChildAt(0).findViewById(R.id.ll_focus);
		assertEquals(first, a.getWindow().getDecorView().findFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(60002L, show.getLongExtra("projectId", 0));
	}

	/** The name on the only tile of a column. */
	private static String name(MyCollectActivity a, int column) {
		ViewGroup col = a.findViewById(column);
		// Each column must hold exactly one tile, since two shows were collected into two columns.
		assertEquals(1, col.getChildCount());
		return ((TextView) col.getChildAt(0).findViewById(R.id.tv_project)).getText().toString();
	}
}
