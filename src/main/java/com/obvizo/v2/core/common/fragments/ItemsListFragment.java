/*
 * Shows a subsection's items as a pull-to-refresh list of titles. onCreateView places the list
 * inside the content area of the inherited layout and asks DataManager for the first page, with
 * this fragment as the listener. The answer arrives in onItemsLoaded or onItemsFailed: the first
 * fills the shared items list, the second shows a toast, and both stop the refresh spinner.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obvizo.entrenadorvocal.R;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;

public class ItemsListFragment extends SimpleNavbarListFragment {

	private SwipeRefreshLayout mSwipeRefresh;
	private ArrayAdapter<GBItem> mAdapter;

	public ItemsListFragment(String sectionId, int pSubsectionIndex) {
		super(sectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		// The adapter wraps the inherited items list itself, so onItemsLoaded changes that list in
		// place and then only needs to call notifyDataSetChanged.
		mAdapter = new ArrayAdapter<GBItem>(getActivity(), android.R.layout.simple_list_item_1, getmItemsList());
		list.setAdapter(mAdapter);
		mSwipeRefresh = new SwipeRefreshLayout(getActivity());
		mSwipeRefresh.setCallbacks(this, list);
		((ViewGroup) v.findViewById(R.id.content)).addView(mSwipeRefresh);
		// This call comes last because a cached page answers synchronously, and onItemsLoaded then
		// needs mAdapter and mSwipeRefresh to be set already.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	@Override
	public void onItemsLoaded(ArrayList<GBItem> items, String pNextPage, boolean append) {
		// An answer that is not an append, such as a first page or a refresh, replaces the rows; a
		// next page adds to them.
		if (!append)
			getmItemsList().clear();
		getmItemsList().addAll(items);
		// Kept for the next load-more request; it is null when the server sent no next page.
		nextPage = pNextPage;
		mAdapter.notifyDataSetChanged();
		mSwipeRefresh.setRefreshing(false);
	}

	@Override
	public void onItemsFailed(String message) {
		mSwipeRefresh.setRefreshing(false);
		Toast.makeText(getActivity(), "Could not load the list: " + message, Toast.LENGTH_LONG).show();
	}
}
