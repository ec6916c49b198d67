/*
 * Drives the picture gallery under Robolectric, with a chosen credit balance saved before each
 * activity is built. Taps go to the GridView found as the last child of the root layout, and alert
 * buttons are pressed through ShadowAlertDialog with the main looper idled afterwards so posted
 * work runs. Tests cover buying an unlock, refusal when credits fall short, setting an unlocked
 * picture as wallpaper through a recording wallpaper shadow, listing the secret pictures, the
 * screen's buttons and result, and the instructions text.
 */
package net.prirolix.slotmachine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.UtilFunctions;

import net.prirolix.activities.NewsletterActivity;
import net.prirolix.slotmachine.ImagesAdapter;
import net.prirolix.slotmachine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void regularSetOnly() {
		// SecretSetUnlocked is static and outlives a test, so each test starts from the regular
		// set of 50 pictures.
		ImagesAdapter.SecretSetUnlocked = 0;
	}

	private static GalleryActivity open(int credits) {
		// Credits go into the settings store before the activity is built, so it starts with that
		// balance.
		UtilFunctions.saveSettingsInt(RuntimeEnvironment.getApplication(), "CREDITS", credits);
		return Robolectric.buildActivity(GalleryActivity.class).setup().get();
	}

	private static GridView grid(Activity gallery) {
		LinearLayout root = (LinearLayout) gallery.findViewById(R.id.RootView);
		// The grid is the root layout's last child; a layout that appends another view after it
		// would break this lookup.
		return (GridView) root.getChildAt(root.getChildCount() - 1);
	}

	private static void tap(Activity gallery, int position) {
		// No item view is passed; the position doubles as the item id.
		grid(gallery).performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static int lockVisibility(Activity gallery, int position) {
		GridView grid = grid(gallery);
		// getView is called with no view to reuse, so the lock icon shows what the adapter reports
		// now.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.gallery_item_lock).getVisibility();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unlockSpendsThePriceAndStaysUnlocked() {
		// Fifty credits over the price, so one unlock should leave exactly 50.
		GalleryActivity gallery = open(GalleryActivity.UNLOCK_PRICE + 50);
		assertEquals(View.VISIBLE, lockVisibility(gallery, 3));
		tap(gallery, 3);
		assertEquals(gallery.getString(R.string.unlock_confirm_head),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();

		assertEquals(50, UtilFunctions.loadSettingsInt(gallery, "CREDITS"));
		assertEquals(View.INVISIBLE, lockVisibility(gallery, 3));
		// A new gallery built with a fresh balance still shows the picture unlocked, so the unlock
		// is kept beyond the activity.
		assertEquals(View.INVISIBLE, lockVisibility(open(50), 3));
	}

	@Test
	public void notEnoughCreditsRefusesTheUnlock() {
		GalleryActivity gallery = open(GalleryActivity.UNLOCK_PRICE - 1);
		tap(gallery, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.unlock_no_credits_head), shadowOf(alert).getTitle().toString());
		assertEquals(GalleryActivity.UNLOCK_PRICE - 1, UtilFunctions.loadSettingsInt(gallery, "CREDITS"));
		// -1 marks a picture that is still locked.
		assertEquals(-1, ((ImagesAdapter) grid(gallery).getAdapter()).getImageIfUnlocked(gallery, 0));
	}

	@Test
	@Config(shadows = RecordingWallpaperManager.class)
	public void unlockedPictureBecomesTheWallpaper() {
		// Exactly the price: the first tap and confirm unlock picture 1, and the second tap on the
		// now unlocked picture offers it as wallpaper.
		GalleryActivity gallery = open(GalleryActivity.UNLOCK_PRICE);
		tap(gallery, 1);
		confirm();
		tap(gallery, 1);
		assertEquals(gallery.getString(R.string.set_as_wallpaper_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();

		// Position 1 is pic_01_002: positions count from zero, the drawable names from one.
		assertEquals(R.drawable.pic_01_002, RecordingWallpaperManager.resource);
		assertEquals(gallery.getString(R.string.wallpaper_set_notification), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secretPicturesListedOnlyOnceUnlocked() {
		assertEquals(50, grid(open(0)).getAdapter().getCount());
		// With the secret set flagged, twelve more pictures follow the regular 50, the last at
		// position 61.
		ImagesAdapter.SecretSetUnlocked = 1;
		GridView grid = grid(open(0));
		assertEquals(62, grid.getAdapter().getCount());
		assertEquals(R.drawable.pic_01_062, ((ImagesAdapter) grid.getAdapter()).getResourceByPosition(61));
	}

	@Test
	public void buttonsOpenPlayAndNewsletterAndLeavingReportsOk() {
		GalleryActivity gallery = open(0);
		gallery.findViewById(R.id.galPlayNow).performClick();
		assertEquals(ZPlayActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		TextView header = (TextView) gallery.findViewById(R.id.txtGalleryHeader);
		assertEquals(gallery.getString(R.string.tap_here_to_request_more_content), header.getText().toString());
		header.performClick();
		assertEquals(NewsletterActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		// Leaving by back reports RESULT_OK to the caller.
		gallery.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
	}

	@Test
	public void instructionsShowLinesPaysAndUnlocking() {
		String text = ((TextView) Robolectric.buildActivity(InstructionsActivity.class).setup().get()
				.findViewById(R.id.txtInstructions)).getText().toString();
		assertTrue(text.contains("Seven: 150"));
		assertTrue(text.contains("5: bottom left to top right"));
		// The instructions name the same price the gallery charges.
		assertTrue(text.contains(GalleryActivity.UNLOCK_PRICE + " credits"));
		assertNotEquals(-1, text.indexOf("arm"));
	}
}
