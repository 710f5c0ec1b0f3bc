/*
 * A singleton that records analytics events by writing each one as an info log line of the form
 * category / action / label, tagged with the class's simple name.
 */
package com.obvizo.v2.core.data.stats;

import com.obvizo.v2.core.common.utils.GBLog;

// Stand-in for the analytics service, which is not rebuilt here: events only go to the log.
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();

	private static StatsManager sInstance;

	public static StatsManager getInstance() {
		if (sInstance == null)
			sInstance = new StatsManager();
		return sInstance;
	}

	public void trackEvent(String category, String action, String label) {
		GBLog.i(TAG, category + " / " + action + " / " + label);
	}
}
