/*
 * Gets a subsection's JSON page, either from the in-memory cache keyed by url or by downloading it
 * in an AsyncTask. It then parses the page's items array into GBItems and answers the listener.
 * The short getItems reads the url from the settings and passes it to the long form with fixed
 * flags. The long form decides about cache use, appending, storing and error reporting. For both
 * the cached and the downloaded path, answer does the parsing.
 */
package com.obvizo.v2.core.data.content;

import android.os.AsyncTask;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

// Loads content pages off the main thread, answers on it, and caches them by url.
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();

	private static DataManager sInstance;

	private final HashMap<String, String> mCache = new HashMap<String, String>();

	public static DataManager instance() {
		if (sInstance == null)
			sInstance = new DataManager();
		return sInstance;
	}

	public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache) {
		// Defaults: no sorting name, replace rather than append, store the page, keep the cache,
		// and report errors.
		getItems(listener, Settings.getGbsettingsSectionsSubsectionsUrl(sectionId, subsectionIndex), sectionId, subsectionIndex,
				null, useCache, false, true, false, false);
	}

	// A null url (no next page) loads nothing.
	public void getItems(final ItemsListener listener, final String url, final String sectionId, final int subsectionIndex, String sortingName,
						 boolean useCache, final boolean append, final boolean storeInCache, boolean clearCache, final boolean ignoreErrors) {
		if (url == null)
			return;
		if (clearCache)
			mCache.clear();
		// A cache hit answers synchronously, before getItems returns.
		if (useCache && mCache.containsKey(url)) {
			answer(listener, mCache.get(url), append, ignoreErrors);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8");
					// The \A delimiter makes the whole stream a single token.
					String page = scanner.useDelimiter("\\A").next();
					scanner.close();
					return page;
				} catch (IOException e) {
					GBLog.w(TAG, "section " + sectionId + "/" + subsectionIndex + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String page) {
				// Only pages that parsed are cached, so a failed or unreadable load is tried again
				// the next time.
				if (answer(listener, page, append, ignoreErrors) && storeInCache)
					mCache.put(url, page);
			}
		}.execute();
	}

	private boolean answer(ItemsListener listener, String page, boolean append, boolean ignoreErrors) {
		try {
			// A null page becomes an empty string, which fails to parse and so reaches the failure
			// path.
			JSONObject json = new JSONObject(page == null ? "" : page);
			JSONArray array = json.getJSONArray("items");
			ArrayList<GBItem> items = new ArrayList<GBItem>();
			for (int i = 0; i < array.length(); i++)
				items.add(new GBItem(array.getJSONObject(i)));
			// A missing nextPage gives null, and a null url later makes getItems load nothing.
			listener.onItemsLoaded(items, json.optString("nextPage", null), append);
			return true;
		} catch (JSONException e) {
			if (!ignoreErrors)
				listener.onItemsFailed(page == null ? "no answer" : "unreadable page");
			return false;
		}
	}
}
