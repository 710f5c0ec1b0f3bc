/*
 * A row of tappable subsection titles that highlights one of them and reports taps to a
 * SubsectionChangeListener. initUI creates one TextView per subsection, and the circles get their
 * backgrounds only when selectSubsection runs.
 */
package com.obvizo.v2.core.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.data.Settings;

// A band of circles, one a subsection.
public class CircleBand extends LinearLayout {

	public static final int SELECTED_COLOR = Color.rgb(255, 193, 7);
	public static final int UNSELECTED_COLOR = Color.LTGRAY;

	public CircleBand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Activity activity, String sectionId, final RootActivity.SubsectionChangeListener listener) {
		for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(sectionId); i++) {
			// Copied into a final local so that each click listener keeps its own index.
			final int index = i;
			TextView circle = new TextView(activity);
			circle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i));
			circle.setPadding(24, 24, 24, 24);
			circle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The band is highlighted before the listener is notified, so it already shows
					// the pick when the listener reacts.
					selectSubsection(index);
					listener.notifyChangeSubsection(index);
				}
			});
			addView(circle);
		}
	}

	public void selectSubsection(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets its own oval drawable, amber for the index and light grey for the
			// rest; an index outside the range leaves every circle grey.
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(i == index ? SELECTED_COLOR : UNSELECTED_COLOR);
			getChildAt(i).setBackground(circle);
		}
	}
}
