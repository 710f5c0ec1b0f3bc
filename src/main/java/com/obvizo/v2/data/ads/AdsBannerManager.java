/*
 * Keeps at most one banner view for a section and tells a listener whether one was loaded.
 */
package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.Settings;

import adnetwork.AdNetwork;

public class AdsBannerManager {

	private final AdsManagerListener mListener;
	private final String mSectionId;
	private View mBanner;

	public AdsBannerManager(Activity activity, AdsManagerListener listener, boolean waitForRefresh, String sectionId) {
		mListener = listener;
		mSectionId = sectionId;
		// With waitForRefresh set, the first load waits for an explicit call to refreshBanner.
		if (!waitForRefresh)
			refreshBanner(activity);
	}

	public void refreshBanner(Activity activity) {
		// A banner is requested only when the section's banner flag is true; otherwise the
		// listener hears onAdFailed.
		mBanner = Settings.getGbsettingsSectionsBanner(mSectionId) ? AdNetwork.loadBanner(activity) : null;
		if (mBanner != null)
			mListener.onAdExists(mBanner);
		else
			mListener.onAdFailed();
	}

	public void stopBanner() {
		if (mBanner != null)
			((ViewGroup) mBanner.getParent()).removeView(mBanner);
		mBanner = null;
	}
}
