package net.prirolix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

import net.prirolix.activities.adnetworks.AdNetworkBase;
import net.prirolix.slotmachine.R;
import net.prirolix.slotmachine.activities.GalleryActivity;
import net.prirolix.slotmachine.activities.ZPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** Opens a screen and lets the ad chain run through the networks. */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void chainReachesTheAffiliateAdOnBothScreens() {
		Object[][] screens = {{ZPlayActivity.class, R.id.adPlayLayout}, {GalleryActivity.class, R.id.adGalleryLayout}};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = open((Class<Activity>) screen[0]).get();
			FrameLayout ads = (FrameLayout) activity.findViewById((Integer) screen[1]);
			assertEquals(4, ads.getChildCount());
			for (int i = 0; i < 3; i++)
				assertEquals(View.GONE, ads.getChildAt(i).getVisibility());
			View affiliate = ads.getChildAt(3);
			assertTrue(affiliate instanceof ImageView);
			assertEquals(View.VISIBLE, affiliate.getVisibility());
			int aff0 = activity.getResources().getIdentifier("drawable/aff_0", null, activity.getPackageName());
			assertEquals(0x7f020066, aff0);
			assertEquals(aff0, shadowOf(((ImageView) affiliate).getDrawable()).getCreatedFromResId());

			affiliate.performClick();
			assertEquals("http://slots-publisher.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void successOfAnEarlierNetworkHidesTheOneShown() {
		ZPlayActivity play = open(ZPlayActivity.class).get();
		View affiliate = ((FrameLayout) play.findViewById(R.id.adPlayLayout)).getChildAt(3);
		play.OnAdSuccess(new AdNetworkBase(0));
		assertEquals(View.GONE, affiliate.getVisibility());
	}

	@Test
	public void affiliateWithoutAdsFailsAndHides() {
		ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		app.metaData.putString("prirolix.affil_count", "0");
		ZPlayActivity play = open(ZPlayActivity.class).get();
		FrameLayout ads = (FrameLayout) play.findViewById(R.id.adPlayLayout);
		for (int i = 0; i < 4; i++)
			assertEquals(View.GONE, ads.getChildAt(i).getVisibility());
	}

	@Test
	public void refreshTimerStopsOnPauseAndRestartsOnResume() throws Exception {
		ActivityController<ZPlayActivity> play = open(ZPlayActivity.class);
		Field timer = BaseAdsActivity.class.getDeclaredField("_timer");
		timer.setAccessible(true);
		assertNotNull(timer.get(play.get()));
		play.pause();
		assertNull(timer.get(play.get()));
		play.resume();
		assertNotNull(timer.get(play.get()));
		play.pause().stop().destroy();
	}
}
