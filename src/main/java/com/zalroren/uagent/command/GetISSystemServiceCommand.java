/*
 * Reports the configured system service setting: process reads the System_Service property from
 * the UAgent_Connection section of the shared configuration and writes SUCESS followed by that
 * value, while execute leaves the exchange to the base command.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * <p>Title: Get IS System Service</p>
 * <p>Description: Get IS System Service</p>
 */
public class GetISSystemServiceCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = 6312439137066930736L;

	public GetISSystemServiceCommand() {
		super();
		this.setCode(GET_IS_SYSTEM_SERVICE);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	public void process(InputStream in, PrintWriter out) throws IOException {

		String systemService = ResSystem.getConfig().getProperty(
				UAgent_Connection, System_Service);
		out.println(SUCESS);
		out.println(systemService);
	}

}
