/*
 * Stand-in for the maker's base library class StringFunctions, which can't be had here.
 */
package com.zalroren.base.util;

public class StringFunctions {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Replaces every occurrence of the literal text from; null stays null. */
	public static String replaceAll(String src, String from, String to) {
		return src == null ? null : src.replace(from, to);
	}
}
