/*
 * Creates a proxy service node on a remote agent and uploads its configuration file. execute sends
 * the service name, business entity name and relative path as lines, then the file from setInput
 * as Base64 chunks each introduced by BEGIN_TRANS and closed by END_TRANS; process reads the three
 * lines, creates and registers the node and passes the rest of the stream to the node's
 * doUploadFile.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class CreateProxyCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private String serviceName;
	private String path;
	private String name;
	private InputStream input;

	public CreateProxyCommand() {
		setCode(CREATE_PROXY);
	}
	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(getServiceName());
		out.println(getName());
		out.println(getPath());
		DataInputStream fis = new DataInputStream(new BufferedInputStream(getInput()));
		int idx = -1;

		byte[] bys = new byte[1024];
		int length = 1024;
		Base64.Encoder base64Encoder = Base64.getMimeEncoder();

		while ((idx = fis.read(bys)) != -1) {

			out.println(BEGIN_TRANS);

			// A read shorter than 1024 bytes is copied to an exact-length array so only the bytes
			// actually read are encoded; for a 1500-byte file read as 1024 then 476 bytes, two
			// chunks are sent.
			if (idx != length) {
				byte[] newby = new byte[idx];
				System.arraycopy(bys, 0, newby, 0, idx);
				String line = base64Encoder.encodeToString(newby);
				out.println(line);
				continue;
			}
			String line = base64Encoder.encodeToString(bys);
			out.println(line);
			bys = new byte[1024];
		}

		out.println(END_TRANS);
		fis.close();
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		try {
			DataInputStream in = exchange(input);
			String serviceName = in.readLine();
			String name = in.readLine();
			String path = in.readLine();
			// Both values are checked with CreateUACommand.leavesBaseFolder before a path is built
			// from them.
			if (CreateUACommand.leavesBaseFolder(serviceName, true) || CreateUACommand.leavesBaseFolder(path, false)) {
				throw new IOException("Invalid service name or path");
			}
			ServiceNode node = new ServiceNode();
			String rootpath = ESBEnviroment.home;
			// With home /opt/esb, path /proxy and name p1 this gives /opt/esb/proxy/p1/bin; home
			// and path are joined without a separator.
			node.setPath(rootpath + path + "/" + serviceName + "/bin");
			node.setServiceName(serviceName);
			node.setBusinessEntityName(name);
			node.setType(PROXY);
			node.doCreateProxy();
			ESBEnviroment.registryService(node);
			ESBEnviroment.getNode(serviceName, PROXY).doUploadFile(CONFIG_PATH, PROXY_FILE_NAME, in, out);
			out.println(SUCESS);
			out.println("Create-Proxy command is successful!");
		} catch (Throwable e) {
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
		}
	}
}
