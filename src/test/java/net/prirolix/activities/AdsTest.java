/*
 * Robolectric tests of the ad area on the play and gallery screens. Each test opens a screen
 * through open, which runs the activity setup and idles the main looper, and then checks which
 * children of the ad FrameLayout are visible or what a click starts. Some tests write the
 * application's meta-data before opening a screen.
 */
package net.prirolix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

import net.prirolix.activities.adnetworks.AdNetworkBase;
import net.prirolix.activities.adnetworks.AffiliatesController;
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
		// Idles the main looper ten times so that work posted by the ad chain gets a chance to run
		// before the checks.
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper();
		return controller;
	}

	private static Bundle metaData() {
		// Returns the meta-data bundle held by the shadow package manager, so values put into it
		// are seen by code that reads the meta-data afterwards.
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
	}

	@Test
	public void chainReachesTheAffiliateAdOnBothScreens() {
		// Pairs each screen class with the id of its ad layout.
		Object[][] screens = {{ZPlayActivity.class, R.id.adPlayLayout}, {GalleryActivity.class, R.id.adGalleryLayout}};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = open((Class<Activity>) screen[0]).get();
			FrameLayout ads = (FrameLayout) activity.findViewById((Integer) screen[1]);
			// Expects four children: the first three hidden and the fourth, an ImageView, left
			// showing.
			assertEquals(4, ads.getChildCount());
			for (int i = 0; i < 3; i++)
				assertEquals(View.GONE, ads.getChildAt(i).getVisibility());
			View affiliate = ads.getChildAt(3);
			assertTrue(affiliate instanceof ImageView);
			assertEquals(View.VISIBLE, affiliate.getVisibility());
			int aff0 = activity.getResources().getIdentifier("drawable/aff_0", null, activity.getPackageName());
			assertEquals(0x7f020066, aff0);
			// The picture shown must have been made from the aff_0 drawable.
			assertEquals(aff0, shadowOf(((ImageView) affiliate).getDrawable()).getCreatedFromResId());

			affiliate.performClick();
			// Clicking the affiliate picture must start an activity whose data is the affiliate
			// link.
			assertEquals("http://slots-publisher.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void successOfAnEarlierNetworkHidesTheOneShown() {
		ZPlayActivity play = open(ZPlayActivity.class).get();
		View affiliate = ((FrameLayout) play.findViewById(R.id.adPlayLayout)).getChildAt(3);
		// A success reported by an AdNetworkBase built with 0 must hide the affiliate view at
		// index 3 that was showing.
		play.OnAdSuccess(new AdNetworkBase(0));
		assertEquals(View.GONE, affiliate.getVisibility());
	}

	@Test
	public void affiliateWithoutAdsFailsAndHides() {
		// With an affiliate count of zero, the affiliate view is hidden as well, so all four
		// children end up hidden.
		metaData().putString("prirolix.affil_count", "0");
		ZPlayActivity play = open(ZPlayActivity.class).get();
		FrameLayout ads = (FrameLayout) play.findViewById(R.id.adPlayLayout);
		for (int i = 0; i < 4; i++)
			assertEquals(View.GONE, ads.getChildAt(i).getVisibility());
	}

	@Test
	public void affiliateLinkBelongsToThePictureShown() {
		metaData().putString("prirolix.affil_count", "2");
		metaData().putString("prirolix.affil_urls", "http://first.example/,http://second.example/");
		ZPlayActivity play = open(ZPlayActivity.class).get();
		AffiliatesController affiliates = new AffiliatesController(0);
		FrameLayout layout = new FrameLayout(play);
		// Refreshes thirty times, and on each pass checks that the click opens the link that
		// matches the picture then shown.
		for (int i = 0; i < 30; i++) {
			affiliates.refreshAd(play, layout, null);
			ImageView ad = (ImageView) layout.getChildAt(0);
			ad.performClick();
			// Only aff_0 has a picture, so aff_1 shows none.
			String url = ad.getDrawable() != null ? "http://first.example/" : "http://second.example/";
			assertEquals(url, shadowOf(play).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void unknownNetworksLeaveTheAdAreaEmpty() {
		// A network list naming no known network leaves the ad area with no children at all.
		metaData().putString("prirolix.adnetworks", "none");
		ZPlayActivity play = open(ZPlayActivity.class).get();
		assertEquals(0, ((FrameLayout) play.findViewById(R.id.adPlayLayout)).getChildCount());
	}

	@Test
	public void refreshTimerStopsOnPauseAndRestartsOnResume() throws Exception {
		ActivityController<ZPlayActivity> play = open(ZPlayActivity.class);
		// Reads the private _timer field by reflection, since the test has no other way to reach
		// it.
		Field timer = BaseAdsActivity.class.getDeclaredField("_timer");
		timer.setAccessible(true);
		assertNotNull(timer.get(play.get()));
		// Pausing must clear the timer, and resuming must create it again.
		play.pause();
		assertNull(timer.get(play.get()));
		play.resume();
		assertNotNull(timer.get(play.get()));
		// Takes the activity through the rest of its lifecycle after the checks.
		play.pause().stop().destroy();
	}
}
