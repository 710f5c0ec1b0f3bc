/*
 * A base fragment that inflates the shared navbar layout and keeps references to its navbar,
 * circle bands, dropdown, spacer and ad container for subclasses to use. The section and
 * subsection come through the constructor, and onCreateView reads the section's subsection
 * template from the settings, so mSectionId must already be set by then. The spacer under the
 * navbar is sized in two steps. First computeUnderNavbarHeight works from mNavBarEffect and
 * mNavbarHeight, which subclasses set. Then setUnderNavbarHeight applies the result, which needs
 * onCreateView to have run.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.entrenadorvocal.R;
import com.obvizo.v2.core.common.views.CategorieDropdown;
import com.obvizo.v2.core.common.views.CircleBand;
import com.obvizo.v2.core.common.views.Navbar;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public abstract class SimpleNavbarFragment extends Fragment {

	protected String mSectionId;
	protected int mSubsectionIndex;
	protected String mSortingName;
	protected SettingsConstants.CategoryTemplate mCategoryTemplate;
	protected CircleBand mCircleBand, mCategorieIconCircleBand;
	protected CategorieDropdown mCategorieDropdown;
	protected Navbar mNavbar;
	protected SettingsConstants.NavbarEffect mNavBarEffect;
	protected int mNavbarHeight;
	protected ViewGroup mAdView;

	private View mUnderNavbar;
	private int mUnderNavbarHeight;

	public SimpleNavbarFragment() {
	}

	public SimpleNavbarFragment(String sectionId, int pSubsectionIndex) {
		mSectionId = sectionId;
		mSubsectionIndex = pSubsectionIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_simple_navbar, container, false);
		mNavbar = v.findViewById(R.id.navbar);
		mCircleBand = v.findViewById(R.id.circle_band);
		mCategorieIconCircleBand = v.findViewById(R.id.icon_circle_band);
		mCategorieDropdown = v.findViewById(R.id.dropdown);
		mUnderNavbar = v.findViewById(R.id.under_navbar);
		mAdView = v.findViewById(R.id.ad_container);
		// valueOf throws if the section's template string is not the name of a CategoryTemplate.
		mCategoryTemplate = Settings.getGbsettingsSectionsSubsectionsTemplate(mSectionId);
		return v;
	}

	// Content starts under the navbar, unless a transparent navbar lets it run under it.
	protected void computeUnderNavbarHeight() {
		// With a navbar height of 56, NONE gives 56 and TRANSPARENT gives 0.
		mUnderNavbarHeight = mNavBarEffect == SettingsConstants.NavbarEffect.TRANSPARENT ? 0 : mNavbarHeight;
	}

	protected void setUnderNavbarHeight() {
		mUnderNavbar.getLayoutParams().height = mUnderNavbarHeight;
	}
}
