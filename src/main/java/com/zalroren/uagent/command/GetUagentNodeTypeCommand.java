/*
 * Asks the server for the agent type. process loads the LICENSE file from home's config directory
 * through NativeMethod and writes the value that getInfo(9011) returns, then a status and a
 * message. execute reads that first reply line into uagentType and leaves the remaining lines to
 * the inherited execute.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import nativeCore.NativeMethod;

public class GetUagentNodeTypeCommand extends UAgentCommand implements
		Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private String uagentType;

	public String getUagentType() {
		return uagentType;
	}

	public void setUagentType(String uagentType) {
		this.uagentType = uagentType;
	}

	public GetUagentNodeTypeCommand() {
		super();
		setCode(801);
	}

	public void execute(InputStream input, PrintWriter out) throws IOException {
		DataInputStream in = exchange(input);
		String uagentType = in.readLine();
		this.setUagentType(uagentType);

		// The type line has already been consumed, so the inherited reader sees only what follows
		// it.
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		exchange(input);
		// return result and message
		try {
			String fileName = ESBEnviroment.home + "/config" + "/"
					+ "LICENSE";
			// Each branch below writes three lines, with an empty type on failure, so the client
			// can always read type, status and message in that order; the status is the literal 0
			// on success and 1 otherwise.
			if (new File(fileName).exists()) {
				try {
					NativeMethod.readFile(fileName);
					String uagentType = NativeMethod
							.getInfo(9011);
					out.println(uagentType);
					out.println(0);
					out.println("GetUagentTypeCommand command is successful!");
				} catch (Exception ex) {
					ResSystem.getLog().reportException(ex,
							ex.getLocalizedMessage());
					out.println("");
					out.println(1);
					out
							.println("GetUagentTypeCommand command is failed!");
					return;
				}
			} else {
				out.println("");
				out.println(1);
				out.println("LICENSE FILE isn't exit");
			}
		} catch (Exception e) {
			out.println("");
			out.println(1);
			out.println(e.getLocalizedMessage());
		}

	}

}
