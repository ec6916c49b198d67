package com.util.rss;

/** Receives the link of the newest item of a feed. */
public interface IRssItemLink {

	void rssLink(String link);
}
