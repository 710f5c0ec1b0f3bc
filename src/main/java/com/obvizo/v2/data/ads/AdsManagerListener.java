/*
 * Callbacks that tell a screen a banner or native ad is available, or that none is.
 */
package com.obvizo.v2.data.ads;

import android.view.View;

public interface AdsManagerListener {

	void onAdExists(View v);

	void onAdExists(GBNativeAd ad);

	void onAdFailed();
}
