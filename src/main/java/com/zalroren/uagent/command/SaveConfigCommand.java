/*
 * Uploads a config file to a node. The client sends the service name and the numeric node type,
 * then the contents of inputStream as Base64 chunks and an end marker, and lets the inherited
 * execute finish the exchange. The server works out the node directory from the type and name. It
 * then passes the rest of the stream to doUploadFile, together with the config file name for that
 * type.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class SaveConfigCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private String serviceName;
	/**
	 * Node type code; process picks the target file name from it.
	 */
	private int type;
	/**
	 * Must be set before execute, which reads it to the end and closes it.
	 */
	private InputStream inputStream;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SaveConfigCommand() {
		super();
		setCode(SAVE_CONFIG_FILE);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(this.getServiceName());
		out.println(this.getType());

		DataInputStream fis = new DataInputStream(new BufferedInputStream(
				getInputStream()));
		int idx = -1;
		byte[] bys = new byte[1024];
		Base64.Encoder base64Encoder = Base64.getMimeEncoder();
		// Every chunk is preceded by BEGIN_TRANS, but a single END_TRANS follows the last one,
		// unlike the begin/end pair around each chunk in the download commands.
		while ((idx = fis.read(bys)) != -1) {
			out.println(BEGIN_TRANS);
			if (idx != 1024) {
				byte[] newby = new byte[idx];
				System.arraycopy(bys, 0, newby, 0, idx);
				String line = base64Encoder.encodeToString(newby);
				out.println(line);
			} else {
				String line = base64Encoder.encodeToString(bys);
				out.println(line);
				bys = new byte[1024];
			}
		}
		out.println(END_TRANS);
		fis.close();

		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {

		try {
			// read command argument from client.
			DataInputStream in = exchange(input);
			String serviceName = in.readLine();
			String type = in.readLine();
			// A non-numeric type throws here, and the catch replies FAILED with the exception's
			// message.
			int typeCode = Integer.parseInt(type);
			ServiceNode node = new ServiceNode();
			node.setPath(ESBEnviroment.getServiceNodePath(typeCode,serviceName));
			node.setServiceName(serviceName);

			if(typeCode == UA){
				node.doUploadFile(CONFIG_PATH, UA_FILE_NAME, in, out);
			}else if(typeCode == MB){
				node.doUploadFile(CONFIG_PATH, MB_FILE_NAME, in, out);
			}else if(typeCode == MB_FLOW){
				node.doUploadFile(CONFIG_PATH, MB_FLOW_FILE_NAME, in, out);
			}else{
				node.doUploadFile(CONFIG_PATH, PROXY_FILE_NAME, in, out);
			}

			out.println(SUCESS);
			out.println("Save-Config command is successful!");

		} catch (Throwable e) {
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}

}
