package com.util;

import android.content.Context;

/** Counts how many times the application has been started (kept in the settings). */
public class StartCounter {

	public static final String KEY_START_COUNT = "START_COUNT";

	/** The number of starts counted so far, without counting this call. */
	public static int CurrentDontIncrement(Context ctx) {
		return UtilFunctions.loadSettingsInt(ctx, KEY_START_COUNT);
	}

	/** Adds one start and saves the count. */
	public static void Increment(Context ctx) {
		int count = CurrentDontIncrement(ctx);
		UtilFunctions.saveSettingsInt(ctx, KEY_START_COUNT, count + 1);
	}
}
