/*
 * Downloads a web service proxy file from a node directory. The client sends the service name,
 * path and file name. The server returns the file in 1024-byte pieces, each Base64-encoded between
 * begin and end markers, and then a status code and a message. The client decodes the pieces into
 * a byte array, which getInputStream then exposes. Both methods depend on this line layout.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class GetWebServiceProxyCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312430137066930736L;
	private String serviceName;
	private String path;
	/**
	 * Null until execute succeeds; after that it holds the downloaded bytes.
	 */
	private InputStream inputStream;
	private String fileName;

	public GetWebServiceProxyCommand() {
		super();
		setCode(GET_WEBSERVICE_PROXY_FILE);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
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

	public void execute(InputStream input, PrintWriter out) throws IOException {
		// write command to server
		out.println(this.getServiceName());
		out.println(this.getPath());
		out.println(this.getFileName());

		ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(
				new BufferedOutputStream(arrayOutput));

		DataInputStream in = exchange(input);
		try {
			// read command result and message.
			String line;
			Base64.Decoder base64Decoder = Base64.getMimeDecoder();
			line = in.readLine();
			// Markers are skipped and every other line up to a status line is decoded. If the
			// stream ends first, line is null, the decode throws, and the catch sets FAILED.
			while (true) {
				if (END_TRANS.equalsIgnoreCase(line)
						|| BEGIN_TRANS.equalsIgnoreCase(line)) {
					line = in.readLine();
					continue;
				}
				if (String.valueOf(SUCESS).equalsIgnoreCase(line)
						|| String.valueOf(FAILED).equalsIgnoreCase(line)
						|| String.valueOf(UNKNOWN).equalsIgnoreCase(line)) {
					break;
				}
				// A MIME line of 76 characters carries exactly 57 bytes, so each line decodes
				// without its neighbours.
				byte[] bytes = base64Decoder.decode(line);
				dataOut.write(bytes);
				// The flush moves every decoded byte through the buffered wrapper into arrayOutput
				// before it is read below.
				dataOut.flush();
				line = in.readLine();
			}
			setResult(Integer.parseInt(line));
			String msg = in.readLine();
			setMsg(msg);

			InputStream configInputStream = new ByteArrayInputStream(
					arrayOutput.toByteArray());
			this.setInputStream(configInputStream);

		} catch (Exception ex) {
			setResult(FAILED);
			ex.printStackTrace();
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		} finally {
			dataOut.close();
		}

	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		// read command argument from client.
		DataInputStream in = exchange(input);
		String serviceName = in.readLine();
		String path = in.readLine();
		String fileName = in.readLine();
		File homeDir = new File(String.valueOf(ESBEnviroment.home));
		// path is appended directly to home, so it must begin with a separator.
		File nodeDir = new File(ESBEnviroment.home + path);
		// The node directory must lie within home and the file within the node directory, as
		// judged by isWithin; a missing file name line is also refused.
		if (fileName == null || !isWithin(homeDir, nodeDir)
				|| !isWithin(nodeDir, new File(nodeDir, fileName))) {
			out.println();// 空返回值
			out.println(FAILED);
			out.println("Get-Config command is failed!");
			return;
		}
		ServiceNode node = new ServiceNode();
		node.setPath(ESBEnviroment.home+path);
		node.setServiceName(serviceName);

		// return result and message
		node.doConfigFile(fileName);
		DataInputStream fis = node.getConfigFile();
		if (fis == null) {
			out.println();// 空返回值
			out.println(FAILED);
			out.println("Get-Config command is failed!");
			return;
		}
		int idx = -1;
		byte[] bys = new byte[1024];
		Base64.Encoder base64Encoder = Base64.getMimeEncoder();
		if (fis != null) {
			// For example, a 2500-byte file is sent as chunks of 1024, 1024 and 452 bytes, each
			// between BEGIN_TRANS and END_TRANS. The last one is copied into a 452-byte array so
			// that no bytes from the previous read follow it.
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
				out.println(END_TRANS);
			}
			fis.close();
		}
		// A zero-length file produces no chunks, only the status and the message.
		out.println(SUCESS);
		out.println("Get-Config command is successful!");

	}

}
