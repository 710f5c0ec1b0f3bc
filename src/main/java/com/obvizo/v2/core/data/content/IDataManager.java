/*
 * Declares the callbacks through which pages of loaded items, or load failures, reach callers.
 */
package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;

public interface IDataManager {

	// DataManager's answers, on the main thread.
	interface ItemsListener {

		void onItemsLoaded(ArrayList<GBItem> items, String nextPage, boolean append);

		void onItemsFailed(String message);
	}
}
