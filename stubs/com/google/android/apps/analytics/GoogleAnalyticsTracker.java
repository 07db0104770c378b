// Stand-in for Google Analytics: the pages viewed are kept in this process.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private boolean started;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		started = true;
	}

	public void setProductVersion(String product, String version) {
	}

	public synchronized void trackPageView(String page) {
		if (started) {
			pageViews.add(page);
		}
	}

	public synchronized List<String> getPageViews() {
		return new ArrayList<String>(pageViews);
	}

	// Nothing to send: the pages stay here.
	public void dispatch() {
	}

	public void stop() {
		started = false;
	}
}
