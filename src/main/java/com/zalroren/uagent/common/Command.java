/*
 * Contract for a handler that reads a request from an input stream and answers through a
 * PrintWriter.
 */
package com.zalroren.uagent.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public interface Command {

	public void process(InputStream inputStream, PrintWriter out)
			throws IOException;

	public void execute(InputStream inputStream, PrintWriter out)
			throws IOException;
}
