/*
 * A spinner that lists a section's subsection titles and reports user picks to a
 * SubsectionChangeListener. initUI fills it from the settings; selectSubsection moves it without
 * notifying.
 */
package com.obvizo.v2.core.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;

public class CategorieDropdown extends Spinner {

	// Only a user's pick, away from this, reaches the listener.
	private int mShownIndex;

	public CategorieDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Activity activity, String sectionId, final RootActivity.SubsectionChangeListener listener) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(sectionId); i++)
			titles.add(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i));
		setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, titles));
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// mShownIndex starts at 0, so the spinner's first report of position 0 after
				// layout is dropped. A selectSubsection call is filtered too, because it updates
				// mShownIndex first. Moving from entry 0 to entry 1 notifies once, with 1.
				if (position != mShownIndex) {
					mShownIndex = position;
					listener.notifyChangeSubsection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void selectSubsection(int index) {
		mShownIndex = index;
		setSelection(index);
	}
}
