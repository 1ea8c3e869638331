package com.minolio.quranhd.utils;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Hands out the app's analytics trackers, one per name for the whole app.
 */
public class AnalyticsTracker {
	public enum TrackerName {
		APP_TRACKER
	}

	private static final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId, Context context) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker());
		}
		return mTrackers.get(trackerId);
	}
}
