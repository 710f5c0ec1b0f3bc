/*
 * Reads the bundled settings.json once and answers questions about each section's configuration.
 * load must run before any getter, because every getter starts from the static sections object it
 * stores; GBApplication calls it at startup. Getters go from the section to its subsections object
 * and then into the items array by index. A missing boolean reads as false, and a missing string
 * reads as empty.
 */
package com.obvizo.v2.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

// Getters over assets/settings.json, at the paths that their names give: gbsettings.sections.ID.field.
public class Settings {

	private static JSONObject sSections;

	public static void load(Context context) {
		try {
			Scanner scanner = new Scanner(context.getAssets().open("settings.json"), "UTF-8");
			sSections = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONObject("gbsettings").getJSONObject("sections");
			scanner.close();
		} catch (IOException | JSONException e) {
			// A file that is missing or cannot be parsed stops the application from starting.
			throw new RuntimeException(e);
		}
	}

	private static JSONObject section(String sectionId) {
		// Null when no section has this id, so callers must pass an id that is configured.
		return sSections.optJSONObject(sectionId);
	}

	private static JSONObject subsections(String sectionId) {
		return section(sectionId).optJSONObject("subsections");
	}

	private static JSONObject subsection(String sectionId, int index) {
		return subsections(sectionId).optJSONArray("items").optJSONObject(index);
	}

	public static String getFirstSectionId() {
		// The first key the sections object yields; it is used when no section was asked for.
		return sSections.keys().next();
	}

	public static String getGbsettingsSectionsTitle(String sectionId) {
		return section(sectionId).optString("title");
	}

	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
		// valueOf needs the exact enum name, so a missing or unknown type throws
		// IllegalArgumentException.
		return SettingsConstants.ModuleType.valueOf(section(sectionId).optString("type"));
	}

	public static SettingsConstants.NavbarEffect getGbsettingsSectionsNavbarEffect(String sectionId) {
		// A section with no effect set reads as NONE.
		return SettingsConstants.NavbarEffect.valueOf(section(sectionId).optString("navbarEffect", "NONE"));
	}

	public static boolean getGbsettingsSectionsBanner(String sectionId) {
		return section(sectionId).optBoolean("banner");
	}

	public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
		return section(sectionId).optBoolean("disableNotificationPlayer");
	}

	public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
		return section(sectionId).optBoolean("liveNoBufferWhenStopped");
	}

	public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
		return subsections(sectionId).optBoolean("enabled");
	}

	public static SettingsConstants.CategoryTemplate getGbsettingsSectionsSubsectionsTemplate(String sectionId) {
		return SettingsConstants.CategoryTemplate.valueOf(subsections(sectionId).optString("template"));
	}

	public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
		return subsections(sectionId).optJSONArray("items").length();
	}

	public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
		return subsection(sectionId, index).optString("title");
	}

	public static String getGbsettingsSectionsSubsectionsUrl(String sectionId, int index) {
		return subsection(sectionId, index).optString("url");
	}
}
