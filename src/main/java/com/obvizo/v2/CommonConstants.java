/*
 * Holds one shared constant, a custom URI scheme prefix string.
 */
package com.obvizo.v2;

public class CommonConstants {

	public static final String DEEP_LINKING_CUSTOM_SCHEME = "entrenadorvocal://";
}
