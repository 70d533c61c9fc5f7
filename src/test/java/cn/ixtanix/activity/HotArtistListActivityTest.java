/*
 * Walks on a non-touch device from the hot artist list to one artist's detail screen and then to
 * one of that artist's shows. The list spreads its artists over four column layouts, and D-pad
 * keys move focus between rows. The detail screen's background is drawn from the artist picture.
 * So the test first puts a known half-black, half-white bitmap into the app's checkImage cache,
 * under the address the detail screen will ask for. It then checks that the background shown is a
 * blur of that bitmap.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.ixtanix.AppTest;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;

public class HotArtistListActivityTest extends AppTest {

	/**
	 * A static field keeps the weakly held cache key reachable for as long as the detail screen
	 * loads.
	 */
	static String picKey;

	@Test
	public void artistListOpensArtistShowsOverBlurredPicture() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		HotArtistListActivity list = Robolectric.buildActivity(HotArtistListActivity.class).setup().get();
		ViewGroup col1 = list.findViewById(R.id.layout01);
		waitFor(() -> col1.getChildCount() > 0);
		// five artists dealt over the four columns, most shows first
		assertEquals(2, col1.getChildCount());
		for (int id : new int[] { R.id.layout02, R.id.layout03, R.id.layout04 }) {
			assertEquals(1, ((ViewGroup) list.findViewById(id)).getChildCount());
		}
		// The first column's top tile is the artist with the most shows, here 2.
		assertEquals("林晓星", ((TextView) col1.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2场", ((TextView) col1.findViewById(R.id.tv_num)).getText().toString());
		// down and up on a focused artist move the focus between the rows and scroll the list
		View first = col1.getChildAt(0).findViewById(R.id.ll_focus);
		assertTrue(first.requestFocus());
		// A true return shows the list itself handled the key rather than ignoring it.
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertTrue(col1.getChildAt(1).findViewById(R.id.ll_focus).isFocused());
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(first.isFocused());
		// The pause lets the scroll started by these moves settle before the click.
		pass(600);

		col1.findViewById(R.id.ll_focus).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HotArtistDetailActivity.class.getName(), next.getComponent().getClassName());
		// the artist's picture, half black and half white, stands in the picture cache
		Bitmap pic = Bitmap.createBitmap(183, 183, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.BLACK);
		for (int y = 0; y < 183; y++) {
			// Columns 92 to 182 are white, which leaves a hard black-to-white edge at x = 92.
			for (int x = 92; x < 183; x++) {
				pic.setPixel(x, y, Color.WHITE);
			}
		}
		// the cache holds its keys weakly: the test keeps this one
		picKey = ImageAddress.getCustomWidthAndHeightImageAddress(next.getStringExtra("pic"), 183, 183);
		MyApplication.getSelf().checkImage.add(picKey, pic);
		HotArtistDetailActivity detail = Robolectric.buildActivity(HotArtistDetailActivity.class, next).setup().get();
		ViewGroup shows = detail.findViewById(R.id.layout01);
		ImageView bg = detail.findViewById(R.id.iv_bg);
		// Both show rows and the background drawable must be in place before anything is read.
		waitFor(() -> shows.getChildCount() == 2 && bg.getDrawable() != null);
		assertEquals("星光之夜巡回演唱会·北京站", ((TextView) shows.getChildAt(0).findViewById(R.id.tv_project_name)).getText().toString());
		assertEquals("场馆：北京工人体育馆", ((TextView) shows.getChildAt(0).findViewById(R.id.tv_venue)).getText().toString());
		assertEquals("城市：上海", ((TextView) shows.getChildAt(1).findViewById(R.id.tv_city)).getText().toString());
		// the background is the picture blurred: grey across the edge, the halves keep their colours
		Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		// Pixels far from the edge (x = 10 and x = 170) keep pure black and white. The edge pixel
		// must be a mix, with red strictly between 60 and 200; an unblurred copy would give 0 or
		// 255 there.
		assertEquals(Color.BLACK, shown.getPixel(10, 90));
		assertEquals(Color.WHITE, shown.getPixel(170, 90));
		int edge = Color.red(shown.getPixel(92, 90));
		assertTrue("edge " + edge, edge > 60 && edge < 200);

		shows.getChildAt(1).findViewById(R.id.fl_focus).performClick();
		Intent show = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), show.getComponent().getClassName());
		// The second show's tile opens ProjectDetailActivity with that show's project id.
		assertEquals(60008L, show.getLongExtra("projectId", 0));
	}
}
