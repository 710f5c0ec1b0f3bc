/*
 * Shows a list section below a navbar, with an optional category selector for its subsections and
 * a banner ad. On view creation, a section that has subsections enabled and more than one
 * subsection shows the selector that matches its category template and selects the first
 * subsection. After that it applies the navbar effect and the heights. Subsection changes,
 * pull-to-refresh and load-more each request items from DataManager, passing this fragment as the
 * items listener. The banner manager is created on the first resume, refreshed on later resumes
 * and stopped on stop; its callbacks show or hide mAdView.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.entrenadorvocal.R;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.ads.GBNativeAd;

import java.util.ArrayList;

public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment implements RootActivity.SubsectionChangeListener, SwipeRefreshLayout.Callbacks, IDataManager.ItemsListener, AdsManagerListener {

    private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();

    /**
     * Null until the first onResume; onCloseAd checks for that.
     */
    private AdsBannerManager bannerManager;

    /**
     * Passed unchanged as the page argument of onLoadMore's request; nothing in this class assigns
     * it.
     */
    protected String nextPage;

    /**
     * Never reassigned, so getmItemsList always hands out this same list instance.
     */
    private ArrayList<GBItem> mItemsList = new ArrayList<GBItem>();

    // Constructors ######################################################
    public SimpleNavbarListFragment() {
    }

    public SimpleNavbarListFragment(String sectionId, int pSubsectionIndex) {
        super(sectionId, pSubsectionIndex);
    }

    // Calculate Height ------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A section with a single subsection gets no selector. Each template branch forces
        // mSubsectionIndex to 0, which overrides any index given to the two-argument constructor.
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                mCircleBand.setVisibility(View.VISIBLE);
                mCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCircleBand.selectSubsection(mSubsectionIndex);
            }
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.ICON_CIRCLEBAND) {
                mCategorieIconCircleBand.setVisibility(View.VISIBLE);
                mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);
                mNavbar.showCircleBandArrow(true);
            }
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                mCategorieDropdown.setVisibility(View.VISIBLE);
                mCategorieDropdown.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieDropdown.selectSubsection(mSubsectionIndex);
            }
        }

        // The effect is set before the heights are computed, and mNavbarHeight is read from
        // resources before computeUnderNavbarHeight and setUnderNavbarHeight run, so both see
        // current values.
        mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
        mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

        mNavbarHeight = getResources().getDimensionPixelOffset(R.dimen.navbar_height);

        computeUnderNavbarHeight();
        setUnderNavbarHeight();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds the manager; every later resume only refreshes it. This pairs
        // with onStop, which stops the banner.
        if (bannerManager == null)
            bannerManager = new AdsBannerManager(getActivity(), this, false, mSectionId);
        else
            bannerManager.refreshBanner(getActivity());
    }

    // Navbar methods -------------------------------------------------------------------------

    @Override
    public void notifyChangeSubsection(int pSubsectionIndex) {
        mSubsectionIndex = pSubsectionIndex;
        // Same request as onRefresh except the last flag, which is true here and false there; the
        // stats event uses the title of the newly chosen subsection.
        DataManager.instance().getItems(this, mSectionId, pSubsectionIndex, true);
        StatsManager.getInstance().trackEvent(
                "Category", "Did Appear",
                Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex));
    }

    @Override
    public void onRefresh() {
        StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
    }

    @Override
    public void onLoadMore() {
        // Unlike the other two requests, this one carries the nextPage cursor and the current
        // sorting name.
        DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false, false);
    }

    // Banner ---------------------------------------------------------------------------------

    @Override
    public void onAdExists(View v) {
        // Clearing first keeps at most one banner view inside mAdView when onAdExists fires again
        // after a refresh.
        mAdView.removeAllViews();
        mAdView.addView(v);
        GBLog.w(TAG, "ad height = " + mAdView.getHeight());
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdExists(GBNativeAd ad) {
        // nothing
    }

    @Override
    public void onAdFailed() {
        // GONE rather than INVISIBLE, so a failed ad takes up no layout space.
        mAdView.setVisibility(View.GONE);
    }

    public void onCloseAd() {
        if (bannerManager != null)
            bannerManager.stopBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner whenever the fragment leaves the screen; onResume then refreshes the
        // existing manager.
        onCloseAd();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<GBItem> getmItemsList() {
        return mItemsList;
    }

}
