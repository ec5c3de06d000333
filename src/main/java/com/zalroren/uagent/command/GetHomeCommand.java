/*
 * Answers a request for the service bus home directory: process writes the SUCESS code and then
 * the home path held by ESBEnviroment, while execute leaves the whole exchange to the base
 * command.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class GetHomeCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = 6312439137066930736L;

	public GetHomeCommand() {
		super();
		this.setCode(GET_SERVICE_BUS_HOME);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		out.println(SUCESS);
		out.println(ESBEnviroment.home);
	}
}
