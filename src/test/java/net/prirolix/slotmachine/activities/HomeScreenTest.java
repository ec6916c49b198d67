/*
 * Exercises the home screen under Robolectric. Static state shared across tests is reset around
 * each one: the secret-set flag, the news feed URL, which defaults to an unreachable port, and the
 * hosts file path. Buttons are checked through the activity each click starts and its request
 * code; those codes, replayed in order through returnFrom, make up the sequence that opens the
 * code dialog for the secret set. A PublisherServer serves a temporary feed file when a test needs
 * the follow button, and further tests cover the difficulty choice, the rating prompt, ad-blocking
 * detection and the mailed crash trace.
 */
package net.prirolix.slotmachine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.util.StartCounter;
import com.util.UtilFunctions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.prirolix.Constants;
import net.prirolix.activities.BaseActivity;
import net.prirolix.server.PublisherServer;
import net.prirolix.slotmachine.ImagesAdapter;
import net.prirolix.slotmachine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Started only by startWithFeed; stop shuts it down unless a test has already stopped and
	 * cleared it.
	 */
	private PublisherServer server;

	@Before
	public void quietStart() {
		ImagesAdapter.SecretSetUnlocked = 0;
		AutolaunchActivity.twitterRss = "http://127.0.0.1:1/n/news.rss";
	}

	@After
	public void stop() {
		// hostsFile is static; restoring it keeps the ad-blocking test's temporary file from
		// reaching later tests.
		UtilFunctions.hostsFile = "/etc/hosts";
		if (server != null)
			server.stop();
	}

	private static ActivityController<AutolaunchActivity> start() {
		return Robolectric.buildActivity(AutolaunchActivity.class).setup();
	}

	private static void loopFor(long millis, View until) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// With until null the loop runs for the whole time; otherwise it ends early once that view
		// is visible.
		while (System.currentTimeMillis() < end && (until == null || until.getVisibility() != View.VISIBLE)) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static IntentForResult click(Activity home, int id) {
		home.findViewById(id).performClick();
		// Reads back the started intent with its request code, which the secret sequence depends
		// on.
		return shadowOf(home).getNextStartedActivityForResult();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		AutolaunchActivity home = start().get();
		IntentForResult play = click(home, R.id.imgPlayNow);
		assertEquals(ZPlayActivity.class.getName(), play.intent.getComponent().getClassName());
		// The request codes matter: instructions 0, gallery 1, play 2 and dealers 3 give the order
		// that enterCode replays.
		assertEquals(2, play.requestCode);
		IntentForResult gallery = click(home, R.id.imgGallery);
		assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		assertEquals(1, gallery.requestCode);
		IntentForResult instructions = click(home, R.id.imgInstructions);
		assertEquals(InstructionsActivity.class.getName(), instructions.intent.getComponent().getClassName());
		assertEquals(0, instructions.requestCode);
		IntentForResult dealers = click(home, R.id.imgOtherDealers);
		assertEquals(Constants.other_dealers_url, dealers.intent.getDataString());
		assertEquals(3, dealers.requestCode);

		// Contact and share open a chooser; the intent that carries the data is the one inside
		// EXTRA_INTENT.
		Intent contact = click(home, R.id.imgContact).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.email, contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent share = click(home, R.id.imgShareApp).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.share_subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Constants.share_body, share.getStringExtra(Intent.EXTRA_TEXT));

		home.findViewById(R.id.imgExit).performClick();
		assertTrue(home.isFinishing());
	}

	private static AlertDialog difficultyDialog(Activity home) {
		home.findViewById(R.id.imgDifficulty).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void difficultyOkSavesTheChoiceAndTheBonusFollows() {
		AutolaunchActivity home = start().get();
		AlertDialog dialog = difficultyDialog(home);
		// The dialog opens with the saved difficulty checked, and with DIFFICULTY_NORMAL when none
		// is saved.
		assertEquals(Constants.DIFFICULTY_NORMAL, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, UtilFunctions.loadSettingsInt(home, Constants.KEY_DIFFICULTY));
		// Choice 0 gives a bonus of 0.20, compared exactly.
		assertEquals(0.20, BaseActivity.getDifficultyBonus(home), 0.0);
	}

	@Test
	public void difficultyCancelKeepsTheOldChoice() {
		AutolaunchActivity home = start().get();
		// Saved before the dialog opens, so the dialog shows it as the current choice.
		UtilFunctions.saveSettingsInt(home, Constants.KEY_DIFFICULTY, 1);
		AlertDialog dialog = difficultyDialog(home);
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		// Cancel drops the click on item 0, leaving the saved 1.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, UtilFunctions.loadSettingsInt(home, Constants.KEY_DIFFICULTY));
	}

	private AutolaunchActivity startWithFeed(String feed) throws Exception {
		// The feed text goes into a temporary file given to the server, and twitterRss points at
		// the server's path for it before the screen starts.
		Path file = Files.createTempFile("news", ".rss");
		Files.write(file, feed.getBytes(StandardCharsets.UTF_8));
		server = new PublisherServer(0, file);
		server.start();
		AutolaunchActivity.twitterRss = server.baseUrl() + "/n/news.rss";
		return start().get();
	}

	@Test
	public void newestFeedLinkShowsTheFollowButton() throws Exception {
		// Two items: the first item's link is taken as the newest and opens from the follow
		// button.
		AutolaunchActivity home = startWithFeed("<rss><channel><item><link>http://slots-publisher.example/new</link></item>"
				+ "<item><link>http://slots-publisher.example/old</link></item></channel></rss>");
		View follow = home.findViewById(R.id.imgFollowTheLink);
		loopFor(10000, follow);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		assertEquals("http://slots-publisher.example/new", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedWithoutLinkOrServerDownKeepsTheButtonHidden() throws Exception {
		// An empty body, an item with no link, and cut-off XML.
		String[] feeds = {"", "<rss><channel><item><title>No link</title></item></channel></rss>", "<rss><item><link>"};
		for (String feed : feeds) {
			AutolaunchActivity home = startWithFeed(feed);
			server.stop();
			// Cleared so that stop does not stop the same server again after the test.
			server = null;
			loopFor(1000, null);
			assertEquals(feed, View.GONE, home.findViewById(R.id.imgFollowTheLink).getVisibility());
		}
		// Last case: no server at all on that port.
		AutolaunchActivity.twitterRss = "http://127.0.0.1:1/n/news.rss";
		AutolaunchActivity home = start().get();
		loopFor(1000, null);
		assertEquals(View.GONE, home.findViewById(R.id.imgFollowTheLink).getVisibility());
		// A failed feed must not close the home screen.
		assertFalse(home.isFinishing());
	}

	/** A return from a screen, as Android delivers it: before the home screen resumes. */
	private static void returnFrom(ActivityController<AutolaunchActivity> home, int requestCode) {
		home.pause();
		shadowOf(home.get()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		home.resume();
	}

	private static void enterCode(ActivityController<AutolaunchActivity> home, String code) {
		// Returns with codes 0, 1, 2 and 3 in order, that is instructions, gallery, play and
		// dealers, which makes the code dialog appear.
		for (int step = 0; step < 4; step++)
			returnFrom(home, step);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Code", shadowOf(dialog).getTitle().toString());
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(code);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void secretSequenceAndCodeUnlockTheSecretSet() {
		// Spaces around the code are ignored.
		enterCode(start(), "  Spin4Pictures ");
		assertEquals(1, UtilFunctions.loadSettingsInt(RuntimeEnvironment.getApplication(), "SECRET_SET"));

		// Clearing the static flag shows that a fresh start restores it from the saved SECRET_SET
		// setting: the adapter then lists 62 pictures.
		ImagesAdapter.SecretSetUnlocked = 0;
		AutolaunchActivity restarted = start().get();
		assertEquals(62, new ImagesAdapter(restarted).getCount());
	}

	@Test
	public void wrongCodeOrReturnsOutOfOrderUnlockNothing() {
		ActivityController<AutolaunchActivity> home = start();
		// The order 0, 1, 3, 2 swaps the last two returns, so no dialog appears.
		returnFrom(home, 0);
		returnFrom(home, 1);
		returnFrom(home, 3);
		returnFrom(home, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A wrong code and an empty code both show the invalid-code toast; the full sequence is
		// replayed for each attempt on the same screen.
		for (String code : new String[]{"wrong", ""}) {
			enterCode(home, code);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid code"));
		}
		assertEquals(0, UtilFunctions.loadSettingsInt(home.get(), "SECRET_SET"));
		assertEquals(50, new ImagesAdapter(home.get()).getCount());
	}

	@Test
	public void galleryReturnAsksForRatingAfterFiveStarts() {
		AutolaunchActivity home = start().get();
		// With too few starts counted, a gallery return (request code 1) shows no prompt.
		shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Five saved starts are enough for the rating prompt on the next gallery return.
		UtilFunctions.saveSettingsInt(home, StartCounter.KEY_START_COUNT, 5);
		shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, null);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.ratings_title), shadowOf(rate).getTitle().toString());
		press(rate, DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the store page for this package.
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void adBlockingHostsStopTheHomeScreen() throws Exception {
		Path hosts = Files.createTempFile("hosts", "");
		// A localhost entry, a commented-out entry and one live entry that maps an ad host to
		// 0.0.0.0.
		Files.write(hosts, "127.0.0.1 localhost\n# 0.0.0.0 ads.example\n0.0.0.0 ads.mopub.com\n".getBytes(StandardCharsets.UTF_8));
		UtilFunctions.hostsFile = hosts.toString();
		AutolaunchActivity home = start().get();

		home.findViewById(R.id.imgPlayNow).performClick();
		// Play is blocked: nothing starts, an alert appears, and accepting the alert closes the
		// screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ad Blocking detected", shadowOf(alert).getTitle().toString());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void crashTraceIsMailedAtTheNextStart() throws Exception {
		AutolaunchActivity home = start().get();
		// Calls the default uncaught-exception handler in place once the home screen is up,
		// passing a made-up failure on a named thread; the handler writes stack.trace into the
		// app's files directory.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("reel jam"));
		File trace = new File(home.getFilesDir(), "stack.trace");
		assertTrue(trace.exists());

		// The next start mails the saved trace through a chooser and deletes the file.
		AutolaunchActivity next = start().get();
		Intent mail = shadowOf(next).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("reel jam"));
		assertFalse(trace.exists());
	}
}
