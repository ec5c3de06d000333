/*
 * Answers with a status line and then the center monitor server URL from the agent's own
 * configuration, falling back to "" when the key is absent. The client side writes nothing of its
 * own before super.execute.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class GetCenterMonitorUrlCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = -3307446617466381742L;

	
	public GetCenterMonitorUrlCommand() {
		super();
		this.setCode(GET_CENTER_MONITOR_URL);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		out.println(SUCESS);
		out.println(ResSystem.getConfig().getProperty(
				"Moinitor Configuration", CenterMonitorServerUrl, ""));
	}
}
