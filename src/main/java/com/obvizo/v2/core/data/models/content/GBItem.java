/*
 * An immutable item parsed from one JSON object. Missing fields become empty strings, except the
 * thumbnail, which becomes null.
 */
package com.obvizo.v2.core.data.models.content;

import org.json.JSONObject;

public class GBItem {

	public final String id, title, subtitle, mediaUrl, thumbnailUrl;

	public GBItem(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		mediaUrl = json.optString("media");
		thumbnailUrl = json.optString("thumbnail", null);
	}

	// The list's rows show the title.
	@Override
	public String toString() {
		return title;
	}
}
