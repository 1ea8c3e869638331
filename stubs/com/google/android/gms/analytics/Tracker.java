/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves: it sends nothing
 * anywhere, it logs each hit and keeps the last screen name sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;
	public String lastScreenNameSent;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", screenName + " " + hit);
		lastScreenNameSent = screenName;
	}
}
