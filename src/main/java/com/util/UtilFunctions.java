package com.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/** Small helpers shared by the screens: settings, dialogs, e-mail, metadata and network. */
public class UtilFunctions {

	private static final String TAG = "UtilFunctions";

	/** The SharedPreferences file that holds all saved settings. */
	private static final String PREFS_NAME = "APP_PREFS";

	/** The hosts file read by AdBlockCheck; a field so that it can be pointed elsewhere. */
	public static String hostsFile = "/etc/hosts";

	/** Parts of host names that belong to ad networks. */
	private static final String[] AD_HOSTS = { "applovin", "mobclix", "mopub", "admob", "doubleclick" };

	private static final int FETCH_TIMEOUT_MS = 10000;

	/** How often FireLongToast shows its toast again. */
	private static final int LONG_TOAST_INTERVAL_MS = 2000;

	/** While true, a toast started by FireLongToast keeps being shown; set false to stop it. */
	public static boolean ShowLongToast = false;

	/** The saved int setting, or 0 when none is saved. */
	public static int loadSettingsInt(Context ctx, String key) {
		return loadSettingsInt(ctx, key, 0);
	}

	/** The saved int setting, or def when none is saved. */
	public static int loadSettingsInt(Context ctx, String key, int def) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(key, def);
	}

	public static void saveSettingsInt(Context ctx, String key, int value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/** Shows a dialog with one button; listener may be null, in which case the button just closes it. */
	public static void ShowAlert(Context ctx, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, listener);
		builder.show();
	}

	/** Lets the user pick a mail application with a message to the given address filled in. */
	public static void sendEmail(Context ctx, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);

		ctx.startActivity(Intent.createChooser(intent, subject));
	}

	/** Asks the user to rate the game; yes opens the market page of this package, no closes the dialog. */
	public static void PleaseRateApp(final Context ctx, String title, String body1, String body2,
			String yes, String no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(body1 + "\n\n" + body2);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
			}
		});
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * True when the hosts file maps a host of an ad network. Text after # is a comment. A missing
	 * or unreadable file counts as no ad blocking.
	 */
	public static boolean AdBlockCheck() {
		try (BufferedReader reader = new BufferedReader(new FileReader(hostsFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int hash = line.indexOf('#');
				if (hash >= 0)
					line = line.substring(0, hash);
				line = line.trim();
				if (line.length() == 0)
					continue;

				// The first field is the address; the rest are host names.
				String[] fields = line.split("\\s+");
				for (int i = 1; i < fields.length; i++) {
					String host = fields[i].toLowerCase(Locale.US);
					for (String adHost : AD_HOSTS) {
						if (host.contains(adHost))
							return true;
					}
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "Cannot read " + hostsFile, e);
		}
		return false;
	}

	/**
	 * The application meta-data value of that name as text (an integer or boolean value becomes
	 * its text), or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static String getMetaDataSetting(Context ctx, String name) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null)
				return null;
			Object value = metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Package not found", e);
			return null;
		}
	}

	/** The versionName of this package, or "" when it cannot be read. */
	@SuppressWarnings("deprecation")
	public static String getVersionName(Context ctx) {
		try {
			String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Package not found", e);
			return "";
		}
	}

	/**
	 * Gets the url on a background thread. The body of a 2xx reply, or the literal "" on any
	 * failure (also for an empty body), goes into callback.runnableParam; then callback runs on
	 * the UI thread.
	 */
	public static void fetch(Context ctx, final String url, final RunnableWithParam<String> callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = download(url);
				callback.runnableParam = result;
				new Handler(Looper.getMainLooper()).post(callback);
			}
		}, "fetch");
		thread.start();
	}

	/** The body of a 2xx reply as UTF-8, or the literal "" on any failure. */
	private static String download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(FETCH_TIMEOUT_MS);
			conn.setReadTimeout(FETCH_TIMEOUT_MS);
			conn.setRequestMethod("GET");

			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				Log.d(TAG, "HTTP " + code + " from " + url);
				return "";
			}

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
				// Callers compare with the literal "", so an empty body must be that literal.
				return body.length() == 0 ? "" : body;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "Fetching " + url + " failed", e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Shows the toast and shows it again about every 2 seconds until the given number of seconds
	 * has passed or ShowLongToast is set false.
	 */
	public static void FireLongToast(final Toast toast, int seconds) {
		ShowLongToast = true;
		toast.show();

		final Handler handler = new Handler(Looper.getMainLooper());
		final int repeats = Math.max(0, (seconds * 1000 - 1) / LONG_TOAST_INTERVAL_MS);
		handler.postDelayed(new Runnable() {
			private int _left = repeats;

			@Override
			public void run() {
				if (!ShowLongToast || _left <= 0)
					return;
				_left--;
				toast.show();
				handler.postDelayed(this, LONG_TOAST_INTERVAL_MS);
			}
		}, LONG_TOAST_INTERVAL_MS);
	}
}
