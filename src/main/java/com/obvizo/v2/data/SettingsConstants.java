/*
 * Enums whose constant names are the strings that settings.json uses for these values.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

	public enum CategoryTemplate { CIRCLEBAND, ICON_CIRCLEBAND, DROPDOWN }

	public enum ModuleType { LIST, AUDIO, LIVE }

	public enum NavbarEffect { NONE, TRANSPARENT }
}
