/*
 * Hosts one ItemsListFragment that fills the window. The section comes from the launching intent's
 * EXTRA_SECTION, or from the first configured section when there is none. The fragment always
 * starts on subsection 0.
 */
package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvizo.v2.core.common.fragments.ItemsListFragment;
import com.obvizo.v2.data.Settings;

public class RootActivity extends FragmentActivity {

	public static final String EXTRA_SECTION = "section";

	/**
	 * Receives the index of the subsection a user picked in a circle band or a dropdown.
	 */
	public interface SubsectionChangeListener {

		void notifyChangeSubsection(int pSubsectionIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sectionId = getIntent().getStringExtra(EXTRA_SECTION);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new ItemsListFragment(sectionId != null ? sectionId : Settings.getFirstSectionId(), 0))
				.commit();
	}
}
