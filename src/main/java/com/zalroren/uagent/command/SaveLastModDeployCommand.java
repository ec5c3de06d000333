/*
 * The client sends a service name and delegates to the inherited execute. The server finds the
 * registered MB node with that name and lets it read the remaining request lines and write its own
 * output. The success status and message follow after that.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class SaveLastModDeployCommand extends UAgentCommand implements
		Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private String serviceName;

	public SaveLastModDeployCommand() {
		super();
		setCode(SAVE_LAST_MOD_DEPLOY);
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public void execute(InputStream input, PrintWriter out) throws IOException {
		out.println(this.getServiceName());
		super.execute(input, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		try {
			DataInputStream in = exchange(input);
			String serviceName = in.readLine();
			// The lookup always uses the MB type; if getNode returns null, the chained call throws
			// and the catch replies FAILED.
			ESBEnviroment.getNode(serviceName, MB)
					.doSaveLastModDeploy(in, out);
			out.println(SUCESS);
			out.println("Save-Last-Mod-Deploy command is successful!");
		} catch (Throwable e) {
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}
}
