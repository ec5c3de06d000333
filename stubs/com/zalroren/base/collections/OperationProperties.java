/*
 * Stand-in for the maker's base library class OperationProperties, which can't be had here: builds
 * an ini file section by section and prints it as "[Section]" and "key=value" lines.
 */
package com.zalroren.base.collections;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OperationProperties {

	private final List<String> names = new ArrayList<String>();

	private final List<Hashtable> entries = new ArrayList<Hashtable>();

	public void createNewSection(String name, Hashtable table) {
		names.add(name);
		entries.add(table);
	}

	/** Writes the sections in the order they were created, and flushes. */
	public void print(OutputStream out) {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));
		for (int i = 0; i < names.size(); i++) {
			writer.println("[" + names.get(i) + "]");
			for (Iterator it = entries.get(i).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				writer.println(entry.getKey() + "=" + entry.getValue());
			}
			writer.println();
		}
		writer.flush();
	}
}
