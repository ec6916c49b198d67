package net.prirolix;

import android.app.Activity;

/** The application object of a game: sets up what every screen shares, once per process. */
public interface IGameApp {

	public void initializeAppIfNeeded(Activity activity);

}
