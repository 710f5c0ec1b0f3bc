/*
 * A TextView that shows a section's title as the navbar, coloured by the section's navbar effect.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class Navbar extends TextView {

	public Navbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavbarEffect(SettingsConstants.NavbarEffect effect, String sectionId) {
		setText(Settings.getGbsettingsSectionsTitle(sectionId));
		// Transparent lets the content behind it show through; any other effect gets a fixed
		// opaque colour.
		setBackgroundColor(effect == SettingsConstants.NavbarEffect.TRANSPARENT ? Color.TRANSPARENT : Color.rgb(128, 203, 196));
	}

	public void showCircleBandArrow(boolean show) {
		// Puts the platform's down arrow on the right side, or removes it by passing 0.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? android.R.drawable.arrow_down_float : 0, 0);
	}
}
