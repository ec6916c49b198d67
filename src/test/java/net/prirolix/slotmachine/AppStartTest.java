/*
 * Checks the app as the launcher would start it: Robolectric builds the application and resolves
 * the launcher activity from the manifest, then the home screen is created from the same MAIN
 * intent and each menu button is checked for visibility and a click listener.
 */
package net.prirolix.slotmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.List;

import net.prirolix.slotmachine.activities.AutolaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from its manifest, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsHomeScreenUnderManifestApplication() throws Exception {
		// Robolectric creates the application class named in the manifest, so this fails if the
		// manifest names another one.
		assertTrue(RuntimeEnvironment.getApplication() instanceof SlotMachineApp);

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(AutolaunchActivity.class.getName(), launchers.get(0).activityInfo.name);

		// An unreachable loopback port keeps the news feed from giving a link, so the follow
		// button is expected to stay hidden.
		AutolaunchActivity.twitterRss = "http://127.0.0.1:1/n/news.rss";
		Activity home = Robolectric.buildActivity(AutolaunchActivity.class, main).setup().get();
		// Runs work posted during setup before the views are inspected.
		ShadowLooper.idleMainLooper();

		int[] buttons = {R.id.imgPlayNow, R.id.imgGallery, R.id.imgOtherDealers, R.id.imgContact,
				R.id.imgInstructions, R.id.imgDifficulty, R.id.imgExit, R.id.imgShareApp};
		for (int id : buttons) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
			assertTrue(home.findViewById(id).hasOnClickListeners());
		}
		assertEquals(View.GONE, home.findViewById(R.id.imgFollowTheLink).getVisibility());
	}
}
