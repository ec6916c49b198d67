/*
 * Sets up what every screen shares, once per process: the first call to initializeAppIfNeeded
 * creates the five sound clips stored on BaseActivity and adds one to the saved start count, and
 * later calls return at once.
 */
package net.prirolix.slotmachine;

import android.app.Activity;
import android.app.Application;

import com.util.AudioClip;
import com.util.StartCounter;

import net.prirolix.IGameApp;
import net.prirolix.activities.BaseActivity;

/** The application named in the manifest; the first screen to open sets up the sounds. */
public class SlotMachineApp extends Application implements IGameApp {

	private boolean _initialized;

	@Override
	public void initializeAppIfNeeded(Activity activity) {
		if (_initialized)
			return;
		_initialized = true;

		// The clips are built with this Application as their context, not with the activity passed
		// in.
		BaseActivity.pullHandle = new AudioClip(this, R.raw.pull_handle);
		BaseActivity.stopped = new AudioClip(this, R.raw.stopped);
		BaseActivity.winHigh = new AudioClip(this, R.raw.win_high);
		BaseActivity.winMedium = new AudioClip(this, R.raw.win_medium);
		BaseActivity.winLow = new AudioClip(this, R.raw.win_low);

		// Runs only on the first call, so the count grows once per process rather than once per
		// screen.
		StartCounter.Increment(this);
	}
}
