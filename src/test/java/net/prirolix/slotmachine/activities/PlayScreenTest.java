/*
 * Plays the slot screen under Robolectric and checks its credits, bet, wins and settings against
 * WinCalc. waitForStop idles the main looper until the ad area reappears, reads each reel's
 * resting symbol index from its scroll offset, and hands those indexes to WinCalc for the expected
 * line wins. Spins start either from synthetic touches dragging the arm or from a click on imgTip,
 * and seeding Constants.rand makes a spin's outcome repeatable. Credits and bet are saved, so a
 * second activity shows what the first one left.
 */
package net.prirolix.slotmachine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.util.AudioClip;
import com.util.UtilFunctions;

import java.lang.reflect.Method;

import net.prirolix.Constants;
import net.prirolix.slotmachine.R;
import net.prirolix.slotmachine.WinCalc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

	@Before
	public void sounds() {
		// Gives every sound a duration of 100 ms and no preparation delay; Robolectric's shadow
		// player otherwise rejects a data source it has no info for.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static ZPlayActivity open() {
		return Robolectric.buildActivity(ZPlayActivity.class).setup().get();
	}

	private static String text(ZPlayActivity play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	/** Drives the main looper until the reels have stopped and the ad area is back. */
	private static int[] waitForStop(ZPlayActivity play) throws InterruptedException {
		View ad = play.findViewById(R.id.adPlayLayout);
		// The ad area must be hidden first, which shows that a spin is under way; its return marks
		// the stop.
		assertEquals(View.GONE, ad.getVisibility());
		// A full minute allows for a slow spin; the assertion below reports a timeout.
		long end = System.currentTimeMillis() + 60000;
		while (ad.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, ad.getVisibility());
		int[] reels = {R.id.reel1, R.id.reel2, R.id.reel3};
		int[] indexes = new int[3];
		for (int i = 0; i < 3; i++) {
			int scrollY = play.findViewById(reels[i]).getScrollY();
			// 47 is the step between symbols: a resting offset of 658 is index 14, while 660 would
			// fail here as a reel stopped between symbols.
			assertEquals("reel " + i + " stops on a symbol", 0, scrollY % 47);
			indexes[i] = scrollY / 47;
		}
		return indexes;
	}

	private static void touchArm(View arm, int action, float y) {
		// A touch at x 30 with the given y and no meta state, timed now.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 30, y, 0);
		arm.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void armSpinPaysWinCalcLinesLessTheBetAndKeepsIt() throws Exception {
		ZPlayActivity play = open();
		assertEquals("100", text(play, R.id.txtCredits));
		assertEquals("1", text(play, R.id.txtBet));
		play.findViewById(R.id.btnBetMax).performClick();

		View arm = play.findViewById(R.id.imgArm);
		touchArm(arm, MotionEvent.ACTION_DOWN, 20);
		// Dragging down from 20 to 260 and releasing pulls the arm and starts a spin at the
		// current bet.
		touchArm(arm, MotionEvent.ACTION_MOVE, 260);
		touchArm(arm, MotionEvent.ACTION_UP, 260);
		int[] win = WinCalc.calculateWinnings(5, waitForStop(play));

		int total = 0;
		int[] lines = {R.id.lineBet1, R.id.lineBet2, R.id.lineBet3, R.id.lineBet4, R.id.lineBet5};
		for (int i = 0; i < 5; i++) {
			total += win[i];
			// A line's marker shows only if that line won.
			assertEquals(win[i] > 0 ? View.VISIBLE : View.INVISIBLE, play.findViewById(lines[i]).getVisibility());
		}
		// The start of 100, minus the bet of 5, plus all line wins: a single 150 win gives 245.
		assertEquals(String.valueOf(100 - 5 + total), text(play, R.id.txtCredits));
		assertEquals(String.valueOf(total), text(play, R.id.txtWin));

		// A new screen reads back the saved credits and the max bet.
		ZPlayActivity again = open();
		assertEquals(String.valueOf(100 - 5 + total), text(again, R.id.txtCredits));
		assertEquals("5", text(again, R.id.txtBet));
	}

	@Test
	public void betButtonsAndMenuStayWithinOneToFive() {
		ZPlayActivity play = open();
		for (int i = 0; i < 6; i++)
			play.findViewById(R.id.btnBetMore).performClick();
		assertEquals("5", text(play, R.id.txtBet));
		play.findViewById(R.id.btnBetOne).performClick();
		assertEquals("1", text(play, R.id.txtBet));
		// Menu items 2 and 3 set bets of 2 and 5; item 1 saves a bet of 1 to the settings.
		shadowOf(play).clickMenuItem(2);
		assertEquals("2", text(play, R.id.txtBet));
		shadowOf(play).clickMenuItem(3);
		assertEquals("5", text(play, R.id.txtBet));
		shadowOf(play).clickMenuItem(1);
		assertEquals(1, UtilFunctions.loadSettingsInt(play, "BET"));
	}

	@Test
	public void difficultyBonusRoundsSmallBonusesUp() throws Exception {
		UtilFunctions.saveSettingsInt(RuntimeEnvironment.getApplication(), Constants.KEY_DIFFICULTY, 1);
		ZPlayActivity play = open();
		// setWinnings is private, so the test reaches it through reflection.
		Method setWinnings = ZPlayActivity.class.getDeclaredMethod("setWinnings", int.class);
		setWinnings.setAccessible(true);

		setWinnings.invoke(play, 5);
		// At difficulty 1 the win includes a bonus with any fraction rounded up: 5 shows as 6 and
		// 20 as 22.
		assertEquals("6", text(play, R.id.txtWin));
		setWinnings.invoke(play, 20);
		assertEquals("22", text(play, R.id.txtWin));
		setWinnings.invoke(play, 0);
		// Each call adds its win, bonus included, to the credits: 100 + 6 + 22, and the 0 win adds
		// nothing.
		assertEquals(String.valueOf(100 + 6 + 22), text(play, R.id.txtCredits));
	}

	@Test
	public void losingBelowZeroRefillsThirtyCredits() throws Exception {
		// Zero credits, so a losing spin at bet 1 goes below zero and triggers the refill.
		UtilFunctions.saveSettingsInt(RuntimeEnvironment.getApplication(), "CREDITS", 0);
		// This seed gives a losing spin on line 1.
		Constants.rand.setSeed(7);
		ZPlayActivity play = open();
		// imgTip starts a spin without touching the arm.
		play.findViewById(R.id.imgTip).performClick();
		assertEquals(0, WinCalc.calculateWinnings(1, waitForStop(play))[0]);

		// The balance is reset to 30 and saved, and the out-of-credits alert is shown.
		assertEquals("30", text(play, R.id.txtCredits));
		assertEquals(30, UtilFunctions.loadSettingsInt(play, "CREDITS"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(play.getString(R.string.out_of_credits_head), shadowOf(alert).getTitle().toString());
	}

	@Test
	public void maxBetDuringASpinPaysOnlyTheBetCharged() throws Exception {
		// This seed loses on line 1 and wins on a line beyond it.
		Constants.rand.setSeed(1);
		ZPlayActivity play = open();
		play.findViewById(R.id.imgTip).performClick();
		play.findViewById(R.id.btnBetMax).performClick();
		int[] win = WinCalc.calculateWinnings(5, waitForStop(play));
		assertEquals(0, win[0]);
		assertTrue(win[1] + win[2] + win[3] + win[4] > 0);
		assertEquals("99", text(play, R.id.txtCredits));
		assertEquals("5", text(play, R.id.txtBet));
	}

	@Test
	public void soundButtonMutesAndTheChoiceIsKept() {
		ZPlayActivity play = open();
		// The sound button starts with the sound_on background.
		assertEquals(R.drawable.sound_on, shadowOf(play.findViewById(R.id.btnSound).getBackground()).getCreatedFromResId());
		play.findViewById(R.id.btnSound).performClick();
		// One click mutes and saves the muted state, which the next screen reads back.
		assertTrue(AudioClip.MuteStateLoad(play));

		ZPlayActivity again = open();
		assertEquals(R.drawable.sound_off, shadowOf(again.findViewById(R.id.btnSound).getBackground()).getCreatedFromResId());
	}
}
