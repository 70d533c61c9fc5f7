package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixtanix.AppTest;
import cn.ixtanix.tv.test.R;

public class MainSplashActivityTest extends AppTest {

	@Test
	public void firstRunShowsTipAndOpensMainAfterFadeAndLocationTimeout() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_tip).getVisibility());
		pass(2000);
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		pass(6000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
