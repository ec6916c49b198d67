package com.util;

import android.content.Context;
import android.media.MediaPlayer;

/** A short sound from a raw resource; silent while the game is muted. */
public class AudioClip {

	public static final String KEY_MUTED = "MUTED";

	private final Context _ctx;
	private final int _resId;

	public AudioClip(Context ctx, int rawResId) {
		_ctx = ctx;
		_resId = rawResId;
	}

	/** Plays the sound once, unless muted. Each call uses its own player, released when done. */
	public void play() {
		if (MuteStateLoad(_ctx))
			return;

		MediaPlayer player = MediaPlayer.create(_ctx, _resId);
		if (player == null)
			return;

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/** Flips the saved mute state. */
	public static void MuteOrUnmute(Context ctx) {
		UtilFunctions.saveSettingsInt(ctx, KEY_MUTED, MuteStateLoad(ctx) ? 0 : 1);
	}

	/** True when the sounds are muted (1 saved); not muted by default. */
	public static boolean MuteStateLoad(Context ctx) {
		return UtilFunctions.loadSettingsInt(ctx, KEY_MUTED, 0) == 1;
	}
}
