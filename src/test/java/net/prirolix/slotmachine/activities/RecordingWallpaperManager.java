package net.prirolix.slotmachine.activities;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35 (it names a class of a
 * later SDK), so the gallery test records the wallpaper with this one.
 */
@Implements(WallpaperManager.class)
public class RecordingWallpaperManager {

	static int resource;

	@Implementation
	protected int setResource(int resid, int which) {
		resource = resid;
		return 1;
	}
}
