package com.util.rss;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.util.RunnableWithParam;
import com.util.UtilFunctions;

/** Looks up the newest item of an RSS feed and reports its link. */
public class TwitterChecker {

	private static final String TAG = "TwitterChecker";

	private static TwitterChecker _instance;

	private TwitterChecker() {
	}

	public static synchronized TwitterChecker Instance() {
		if (_instance == null)
			_instance = new TwitterChecker();
		return _instance;
	}

	/**
	 * Fetches the feed; when its first item has a non-empty link, calls callback.rssLink with it
	 * on the UI thread. Otherwise (no reply, no item or link, bad XML) nothing is called.
	 */
	public void PerformCheck(Activity act, String rssUrl, final IRssItemLink callback) {
		UtilFunctions.fetch(act, rssUrl, new RunnableWithParam<String>(null) {
			@Override
			public void run() {
				String link = newestLink(runnableParam);
				if (link != null)
					callback.rssLink(link);
			}
		});
	}

	/** The trimmed link of the first item of the feed, or null when there is none. */
	static String newestLink(String feed) {
		if (feed == null || feed.length() == 0)
			return null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(feed));

			boolean inItem = false;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("item".equals(name)) {
						inItem = true;
					} else if (inItem && "link".equals(name)) {
						String link = parser.nextText();
						if (link == null)
							return null;
						link = link.trim();
						return link.length() > 0 ? link : null;
					}
				} else if (event == XmlPullParser.END_TAG && inItem && "item".equals(parser.getName())) {
					// The newest item has no link.
					return null;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.d(TAG, "Bad feed", e);
		} catch (IOException e) {
			Log.d(TAG, "Cannot read feed", e);
		} catch (RuntimeException e) {
			Log.d(TAG, "Bad feed", e);
		}
		return null;
	}
}
