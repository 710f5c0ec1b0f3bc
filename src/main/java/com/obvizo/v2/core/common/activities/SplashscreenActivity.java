/*
 * Passes the section id of any deep link on to RootActivity and then finishes at once, so this
 * screen does not stay behind it.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// Opens RootActivity, on the section of a link "...#!section=ID&item=ID" if one came.
public class SplashscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent root = new Intent(this, RootActivity.class);
		Uri link = getIntent().getData();
		if (link != null && link.getFragment() != null)
			root.putExtra(RootActivity.EXTRA_SECTION, Uri.parse("?" + link.getFragment().substring(1)).getQueryParameter("section"));
		startActivity(root);
		finish();
	}
}
