/*
 * Stand-in for the maker's base library class ConfigurationProperties, which can't be had here: a
 * read-only reader of ini files made of "[Section]" lines and "Key=Value" lines. Bytes map one to
 * one to chars (ISO-8859-1); keys and values are trimmed.
 */
package com.zalroren.base.collections;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

public class ConfigurationProperties {

	private final Hashtable<String, Properties> sections = new Hashtable<String, Properties>();

	public ConfigurationProperties(String path) throws FileNotFoundException {
		this(new FileInputStream(path));
	}

	/** Reads the whole stream and closes it. */
	public ConfigurationProperties(InputStream in) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1))) {
			Properties section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1);
					section = sections.get(name);
					if (section == null) {
						section = new Properties();
						sections.put(name, section);
					}
				} else if (section != null && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The section's entries, or null when the section is absent. */
	public Properties getSection(String section) {
		return sections.get(section);
	}

	public String getProperty(String section, String key) {
		Properties properties = sections.get(section);
		return properties == null ? null : properties.getProperty(key);
	}

	public String getProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return value == null ? defaultValue : value;
	}

	public int getIntegerProperty(String section, String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(section, key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** true, yes and 1 (any case) are true; other values are false; an absent key gives the default. */
	public boolean getBooleanProperty(String section, String key, boolean defaultValue) {
		String value = getProperty(section, key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
	}
}
