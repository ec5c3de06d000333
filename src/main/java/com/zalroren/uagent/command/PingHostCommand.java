/*
 * A round-trip check: execute only delegates to the inherited execute, and process answers with a
 * success status and a fixed message without reading any arguments.
 */
package com.zalroren.uagent.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class PingHostCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;

	public PingHostCommand() {
		super();
		setCode(PINGHOST);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	/**
	 * return result and message
	 */
	public void process(InputStream in, PrintWriter out) throws IOException {
		out.println(SUCESS);
		out.println("Ping-Host command is successful!");
	}
}
