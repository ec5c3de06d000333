/*
 * Gathers the statuses of UA and MB service nodes into one line. process scans each type's node
 * root directory, looks up each subdirectory name as a node, and joins the statuses of the nodes
 * it finds with ";". It then writes that line, SUCESS and a message. execute reads the status line
 * into allNodeStatus before the base execute reads the rest.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class GetNodeStatusCommand extends UAgentCommand implements Serializable {
	
	public static final int LENGTH = 24;

	public int[] serviceType = { UA, MB };

	private static final long serialVersionUID = 6312439137866930736L;

	private  String allNodeStatus;

	public String getAllNodeStatus() {
		return allNodeStatus;
	}

	public void setAllNodeStatus(String allNodeStatus) {
		this.allNodeStatus = allNodeStatus;
	}

	public GetNodeStatusCommand() {
		super();
		this.setCode(GET_NODE_STATUS);
	}

	@Override
	public void execute(InputStream in, PrintWriter out) throws IOException {
		DataInputStream input = this.exchange(in);
		String allstatus = input.readLine();
		this.setAllNodeStatus(allstatus);
		super.execute(input, out);
	}

	@Override
	public void process(InputStream in, PrintWriter out) throws IOException {
		StringBuffer sb = new StringBuffer();
		File file = null;
		for (int i = 0; i < this.serviceType.length; i++) {
			int type = this.serviceType[i];
			String rootpath = ESBEnviroment.getServiceNodePath(type, null);
			file = new File(rootpath);
			File[] fileDir = file.listFiles();
			// listFiles returns null when the root is missing or is not a directory, and the null
			// check makes such a type add nothing.
			for (int j = 0; fileDir != null && j < fileDir.length; j++) {
				if (fileDir[j].isDirectory()) {
					String nodeName = fileDir[j].getName();
					ServiceNode node = ESBEnviroment.getNode(nodeName, type);
					if (node != null) {
						sb.append(";" + node.getStatus());
					}
				}
			}
		}
		// Each status is prefixed with ";", so the first character is dropped: statuses A and B
		// build ";A;B" and send "A;B", while finding none sends an empty line.
		String rtn = sb.length() == 0 ? "" : sb.substring(1);
		out.println(rtn);
		out.println(SUCESS);
		out.println("Get-Node-Status command is successful!");
	}

}
