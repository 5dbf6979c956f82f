package com.milelia.call.util;

/**
 * The library's accessor for its hidden strings. The strings it was built with are blanked in this
 * source, and it decodes nothing: a call gives back the text it is handed, so a blanked string stays
 * blank.
 */
public class LocalStrings {

	public static String decode(String text) {
		return text;
	}
}
