/*
 * An Application subclass whose only work is to read the settings file once, when the process
 * starts.
 */
package com.obvizo.v2;

import android.app.Application;

import com.obvizo.v2.data.Settings;

// Loads the settings before any activity or service reads them.
public class GBApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.load(this);
	}
}
