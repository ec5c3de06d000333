/*
 * Stand-in for the maker's base library class DebuggingLog, which can't be had here: prints
 * debugging lines with their level on standard output.
 */
package com.zalroren.base.logs;

public class DebuggingLog {

	public static void printInformation(String text) {
		print("INFO", text);
	}

	public static void printDetailedInfo(String text) {
		print("DETAIL", text);
	}

	public static void printUltraDetailedInfo(String text) {
		print("ULTRA", text);
	}

	public static void printError(String text) {
		print("ERROR", text);
	}

	private static void print(String level, String text) {
		System.out.println("[" + level + "] " + text);
	}
}
