/*
 * Stand-in for the maker's base library class ResSystem, which can't be had here: the system
 * configuration, the log and a sleep helper, written from how this project calls them.
 */
package com.zalroren.base.core;

import com.zalroren.base.collections.ConfigurationProperties;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

public class ResSystem {

	// Empty until initialised, so every lookup gives its default; replaced whole on each reload.
	private static volatile ConfigurationProperties config = new ConfigurationProperties(new ByteArrayInputStream(new byte[0]));

	private static final Log log = new Log();

	public static ConfigurationProperties getConfig() {
		return config;
	}

	public static void initializeFrom(String path) throws FileNotFoundException {
		config = new ConfigurationProperties(path);
	}

	public static void initializeConfigurationFrom(String path) throws FileNotFoundException {
		initializeFrom(path);
	}

	public static Log getLog() {
		return log;
	}

	public static void sleepForMilliseconds(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The system log: lines on standard output, exceptions with their stack trace on standard error. */
	public static class Log {

		public void note(String text) {
			System.out.println(new Date() + " " + text);
		}

		public void note(String severity, String id, String text) {
			System.out.println(new Date() + " [" + severity + "] " + id + " " + text);
		}

		public void reportException(Throwable ex, String text) {
			System.err.println(new Date() + " [E] " + text);
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}
}
