/*
 * Opens the artist detail screen with an ArtistID of 999, for which no artist exists, and checks
 * that it shows the network error toast and adds no show rows to layout01.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class HotArtistDetailActivityTest extends AppTest {

	@Test
	public void unknownArtistGivesNetworkToastAndNoShows() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotArtistDetailActivity.class).putExtra("ArtistID", 999L);
		HotArtistDetailActivity a = Robolectric.buildActivity(HotArtistDetailActivity.class, in).setup().get();
		waitFor(() -> "网络链接错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.layout01)).getChildCount());
	}
}
