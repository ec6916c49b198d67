package net.prirolix.slotmachine.rihanna;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
