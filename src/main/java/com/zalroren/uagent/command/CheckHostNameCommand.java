/*
 * Confirms the caller is addressing the right agent: execute sends a host name line, and process
 * compares it with the MANAGE_ID value from the agent configuration, answering SUCESS or FAILED
 * with a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class CheckHostNameCommand extends UAgentCommand implements Serializable{

	private static final long serialVersionUID = 6312439137066930736L;
	private String hostName;

	public CheckHostNameCommand() {
		setCode(CHECK_HOST_NAME);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(getHostName());
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		DataInputStream in = exchange(input);
		String hostName = in.readLine();
		// Recovers the raw bytes that readLine widened to chars and decodes them as GBK; a missing
		// configured value makes equals return false, so the check fails.
		hostName = new String(hostName.getBytes("ISO8859-1"), "GBK");
		String uagentHostName = ResSystem.getConfig().getProperty(
				UAGENT_CONFIGURATION, MANAGE_ID);
		if (hostName.equals(uagentHostName)) {
			out.println(SUCESS);
			out.println("CheckHostNameCommand is successful!");
		} else {
			out.println(FAILED);
			out.println("HostName isn't matching");
		}

	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
