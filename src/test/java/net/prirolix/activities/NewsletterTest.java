/*
 * Exercises the newsletter sign-up screen under Robolectric: fields are filled, the subscribe
 * button is clicked, and submit idles the main looper until an alert or a started activity shows
 * the outcome. A local PublisherServer receives the requests because the static
 * Constants.SUBSCRIBE_URL is pointed at it, and the test reads back what it recorded through
 * subscribers(). stop shuts the server after each test. Other tests cover the required-field and
 * validation alerts, the unsubscribe and cancel buttons, and the expiring TimeEncrypter round
 * trip.
 */
package net.prirolix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import com.util.crypto.TimeEncrypter;

import net.prirolix.Constants;
import net.prirolix.server.PublisherServer;
import net.prirolix.slotmachine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {

	/**
	 * Set only by serve and null in tests that never start a server, which is why stop checks it.
	 */
	private PublisherServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/**
	 * setup runs the activity through create, start and resume, so its views and listeners exist
	 * before a test touches them.
	 */
	private static ActivityController<NewsletterActivity> open() {
		return Robolectric.buildActivity(NewsletterActivity.class).setup();
	}

	private static EditText field(NewsletterActivity form, int id) {
		return (EditText) form.findViewById(id);
	}

	private static void fill(NewsletterActivity form, String first, String last, String email, String zip) {
		field(form, R.id.txtFirstName).setText(first);
		field(form, R.id.txtLastName).setText(last);
		field(form, R.id.txtEmail).setText(email);
		field(form, R.id.txtZipCode).setText(zip);
	}

	/** Submits the form and drives the main looper until the reply is handled. */
	private static void submit(NewsletterActivity form) throws InterruptedException {
		form.findViewById(R.id.btnSubscribeOK).performClick();
		// Gives the reply at most ten seconds; on timeout the loop just ends and the caller's
		// assertions report what is missing.
		long end = System.currentTimeMillis() + 10000;
		// Stops as soon as either outcome appears: an alert for a failure, or a started activity
		// for a successful sign-up.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// The short sleep lets work off the main looper make progress between idles, since
			// idleMainLooper only runs what is already posted.
			Thread.sleep(10);
		}
	}

	private static String alertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private void serve(String path) throws Exception {
		// The server is built with 0 and its address is read back from baseUrl(), so the URL
		// matches where it listens.
		server = new PublisherServer(0, null);
		server.start();
		// SUBSCRIBE_URL is static, so this setting lasts for later submits in the same process
		// until another test reassigns it; the given path ends the URL that the form's data
		// follows.
		Constants.SUBSCRIBE_URL = server.baseUrl() + path;
	}

	@Test
	public void validSignUpReachesThePublisherAndOpensOffers() throws Exception {
		serve("/subscribe.aspx?d=");
		// The form offers a Google account's address as its email: the next assertion expects this
		// address already in the email field.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann.lee@example.com", "com.google"));
		ActivityController<NewsletterActivity> controller = open();
		NewsletterActivity form = controller.get();
		assertEquals("ann.lee@example.com", field(form, R.id.txtEmail).getText().toString());
		fill(form, "Ann", "Lee", "ann.lee@example.com", "12345-6789");
		submit(form);

		assertEquals(1, server.subscribers().size());
		String[] subscriber = server.subscribers().get(0);
		// The recorded entry may hold more than the four form values, so only its first four items
		// are compared.
		assertArrayEquals(new String[]{"Ann", "Lee", "ann.lee@example.com", "12345-6789"}, java.util.Arrays.copyOf(subscriber, 4));
		Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offers.getAction());
		// A successful sign-up opens the offers page instead of showing an alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The confirmation toast and finish come when the screen resumes after the offers page, so
		// the test pauses and resumes it to reach them.
		controller.pause().resume();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your subscription request has been submitted"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void serverDownOrErrorReplyShowsItsAlert() throws Exception {
		// Nothing is expected to answer on port 1 of the loopback address, which the screen
		// reports as the service being unavailable.
		Constants.SUBSCRIBE_URL = "http://127.0.0.1:1/subscribe.aspx?d=";
		NewsletterActivity form = open().get();
		fill(form, "Ann", "Lee", "ann@example.com", "12345");
		submit(form);
		assertEquals("Subscriber service unavailable", alertTitle());

		// A stray character before the data makes it unreadable to the publisher.
		serve("/subscribe.aspx?d=x");
		// Clearing the last alert matters twice: submit would otherwise stop at once on the old
		// dialog, and alertTitle would read the old title.
		ShadowAlertDialog.reset();
		submit(form);
		assertEquals("Error occurred", alertTitle());
		// The publisher rejected the data, so it recorded no subscriber.
		assertEquals(0, server.subscribers().size());
	}

	@Test
	public void emptyFieldsAreMarkedRequired() {
		NewsletterActivity form = open().get();
		// A single space counts as empty: the last name gets the same error as the truly empty
		// email, while the first name stays clear.
		fill(form, "Ann", " ", "", "12345");
		// Validation answers at once, so a plain click is enough here without submit's looper
		// wait.
		form.findViewById(R.id.btnSubscribeOK).performClick();
		assertEquals("Missing information", alertTitle());
		assertNull(field(form, R.id.txtFirstName).getError());
		assertEquals("Required field", field(form, R.id.txtLastName).getError().toString());
		assertEquals("Required field", field(form, R.id.txtEmail).getError().toString());
	}

	@Test
	public void validationListsEachFault() {
		NewsletterActivity form = open().get();
		fill(form, "A", "Lee", "joe@mailinator.com", "1234");
		// The Done action on the zip field submits the form just as the button does.
		field(form, R.id.txtZipCode).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertEquals("Data Validation failed", alertTitle());
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Each fault gets its own line starting with a dash, in field order: one-letter first
		// name, disposable email domain, four-digit zip.
		assertEquals("-Invalid First Name\n-No disposable Emails, please\n-Enter a valid 5 digit US Zip Code", message);
	}

	@Test
	public void unsubscribeOpensTheNewsletterPageAndCancelCloses() {
		NewsletterActivity form = open().get();
		form.findViewById(R.id.btnViewUnsubscribe).performClick();
		// Unsubscribe opens the unsubscribe anchor of the newsletter page under the dealers URL.
		assertEquals(Constants.other_dealers_url + "/newsletter.aspx#unsubscribe", shadowOf(form).getNextStartedActivity().getDataString());
		form.findViewById(R.id.btnSubscribeCancel).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void encryptedDataExpires() {
		TimeEncrypter encrypter = new TimeEncrypter();
		// A lifetime of 60 decrypts back to the input, newline included.
		assertEquals("Ann\nLee", TimeEncrypter.Decrypt(encrypter.Encrypt("Ann\nLee", 60)));
		// A negative lifetime has already run out, so Decrypt returns null.
		assertNull(TimeEncrypter.Decrypt(encrypter.Encrypt("Ann\nLee", -1)));
	}
}
