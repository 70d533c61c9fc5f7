/*
 * Toggles the collect state of two shows through their detail screens, then reads the collections
 * screen. This checks each local row both by the label of its own show and by what the list holds.
 * Each detail call builds a fresh screen, so the label it returns does not come from an earlier
 * screen's views.
 */
package cn.ixtanix.db;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ixtanix.AppTest;
import cn.ixtanix.activity.MyCollectActivity;
import cn.ixtanix.activity.ProjectDetailActivity;
import cn.ixtanix.tv.test.R;

/** The local DB through the screens that keep collections in it. */
public class DBTest extends AppTest {

	/** Opens the show, waits for its collect state, optionally taps collect; returns the state shown after. */
	private static String detail(long id, boolean tap) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("projectId", id);
		ProjectDetailActivity a = Robolectric.buildActivity(ProjectDetailActivity.class, in).setup().get();
		TextView collect = a.findViewById(R.id.tv_collect);
		TextView name = a.findViewById(R.id.tv_project_name);
		waitFor(() -> name.getText().length() > 0);
		if (tap) {
			collect.performClick();
		}
		return collect.getText().toString();
	}

	private static String tile(MyCollectActivity c, int column) {
		ViewGroup col = c.findViewById(column);
		// Returns null for an empty column; otherwise it returns the title of the column's first
		// tile only.
		return col.getChildCount() == 0 ? null : ((TextView) col.getChildAt(0).findViewById(R.id.tv_project)).getText().toString();
	}

	@Test
	public void collectionIsFoundAndDeletedByItsShowOnly() {
		assertEquals("已收藏", detail(60002, true));
		// another show's row does not mark this one
		assertEquals("收藏", detail(60003, false));
		assertEquals("已收藏", detail(60003, true));
		// uncollecting one show leaves the other
		assertEquals("收藏", detail(60002, true));
		assertEquals("已收藏", detail(60003, false));
		MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// After the toggles above only one show is still collected, so the first column holds its
		// tile and the second column is empty.
		assertEquals("话剧《雷雨》", tile(c, R.id.layout01));
		assertEquals(null, tile(c, R.id.layout02));
	}
}
