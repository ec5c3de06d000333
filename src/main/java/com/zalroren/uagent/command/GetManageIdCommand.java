/*
 * Returns the manage id from the UAGENT_CONFIGURATION section, writing SUCESS and then the value,
 * with an empty string as the default when the property is absent; execute defers to the base
 * command.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class GetManageIdCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = -8249669729296639513L;

	
	public GetManageIdCommand() {
		super();
		this.setCode(GET_MANAGE_ID);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		super.execute(in, out);
	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		out.println(SUCESS);
		out.println(ResSystem.getConfig().getProperty(
				UAGENT_CONFIGURATION, MANAGE_ID, ""));
	}
}
