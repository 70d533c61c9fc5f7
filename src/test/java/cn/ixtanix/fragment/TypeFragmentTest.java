/*
 * Opens the category tab and checks its nine tiles and its key handling. OK on each tile starts
 * the project list with that category's id and title. UP from the top row returns focus to the tab
 * button. BACK first goes home, then asks for a second press, then finishes. press sends key down
 * and key up and then calls pass(100), so the focus and tab changes land before the next
 * assertion.
 */
package cn.ixtanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.ProjectListActivity;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

public class TypeFragmentTest extends AppTest {

	static MainActivity typeTab() {
		MainActivity main = MainFragmentTest.home();
		assertTrue(main.type_btn.requestFocus());
		pass(100);
		assertTrue(main.findViewById(R.id.rl_concert) != null);
		return main;
	}

	@Test
	public void eachOfNineCategoriesOpensItsList() {
		MainActivity main = typeTab();
		int[] tiles = { R.id.rl_concert, R.id.rl_music, R.id.rl_huaju, R.id.rl_dance, R.id.rl_quyi, R.id.rl_sport,
				R.id.rl_xiuxian, R.id.rl_zhoubian, R.id.rl_child };
		// The ids are strings, and the children's category is "100" rather than "9", so an id
		// cannot be derived from the tile's index.
		String[] ids = { "1", "2", "3", "4", "5", "6", "7", "8", "100" };
		String[] titles = { "演唱会", "音乐会", "话剧歌剧", "舞蹈芭蕾", "曲艺杂坛", "体育比赛", "度假休闲", "明星周边", "儿童亲子" };
		for (int k = 0; k < tiles.length; k++) {
			Intent i = MainFragmentTest.ok(main, main.findViewById(tiles[k]));
			assertEquals(ProjectListActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(ids[k], i.getStringExtra("categoryId"));
			assertEquals(titles[k], i.getStringExtra("title"));
		}
	}

	@Test
	public void upFromTopRowFocusesTabAndBackGoesHomeThenExitsOnSecondPress() {
		ShareperfenceUtil.setFirstLocation(RuntimeEnvironment.getApplication());
		MainActivity main = typeTab();
		assertTrue(main.findViewById(R.id.rl_sport).requestFocus());
		// UP from rl_sport does not reach the tab button, while UP from rl_music does, so only
		// some tiles sit in the row below the tabs.
		press(main, KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(main.type_btn.isFocused());
		assertTrue(main.findViewById(R.id.rl_music).requestFocus());
		press(main, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(main.type_btn.isFocused());

		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.main_btn.isFocused());
		assertTrue(main.findViewById(R.id.rl_hot) != null);
		assertFalse(main.isFinishing());
		// On the home tab the first BACK only shows a toast; the second BACK finishes the screen.
		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(main.isFinishing());
		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	static void press(MainActivity a, int key) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		pass(100);
	}
}
