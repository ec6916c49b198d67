/*
 * Sets up every subclassed activity the same way: initializes the application if needed, routes
 * volume keys to the music stream and runs full screen without a title bar; it also maps the
 * stored difficulty to a bonus.
 */
package net.prirolix.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.util.AudioClip;
import com.util.UtilFunctions;

import net.prirolix.Constants;
import net.prirolix.IGameApp;

public class BaseActivity extends Activity {
	
	public static AudioClip pullHandle;
	public static AudioClip winHigh;
	public static AudioClip winMedium;
	public static AudioClip winLow;
	public static AudioClip stopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IGameApp app = (IGameApp)this.getApplication();
		app.initializeAppIfNeeded(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		// Window features must be requested before any content is set, so subclasses call
		// setContentView only after super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Difficulty 0 gives 0.20, 1 gives 0.10 and any other value 0.00; when nothing is saved the
	 * setting falls back to DIFFICULTY_NORMAL.
	 */
	public static double getDifficultyBonus(Context ctx) {
		int difficulty = UtilFunctions.loadSettingsInt(ctx, Constants.KEY_DIFFICULTY, Constants.DIFFICULTY_NORMAL);
		if(0 == difficulty)
			return 0.20;
		else if(1 == difficulty)
			return 0.10;
		else
			return 0.00;		
	}

}
