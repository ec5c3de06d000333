/*
 * Reports whether this machine is configured as an EIG: process reads the IsEIG boolean from the
 * agent configuration, false when unset, and answers SUCESS or FAILED with a message, while
 * execute adds nothing before delegating to the base class.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class CheckEIGCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;

	public CheckEIGCommand() {
		setCode(CHECK_EIG_NAME);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		boolean eig = ResSystem.getConfig().getBooleanProperty(
				UAGENT_CONFIGURATION, "IsEIG", false);
		if (eig) {
			out.println(SUCESS);
			out.println("the machine is eig!");
		} else {
			out.println(FAILED);
			out.println("the machine is not eig!");
		}
	}

}
