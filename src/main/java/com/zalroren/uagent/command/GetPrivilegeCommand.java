/*
 * Fetches an access-control file for a service from under the agent's home directory. execute
 * sends the service name, the path and an ACL file name derived from aclType. It then gathers
 * reply lines up to a result code line and keeps that code and the next message line. It exposes
 * the gathered bytes, after Base64 decoding, through inputStream. process reads the same three
 * lines, resolves the file under ESBEnviroment.home and streams it in chunks of up to 1024 bytes,
 * each between BEGIN_TRANS and END_TRANS, then writes SUCESS and a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.codec.binary.Base64;
import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class GetPrivilegeCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = 6312430137066930736L;
	private String serviceName;
	private String aclType;

	public String getAclType() {
		return aclType;
	}

	public void setAclType(String aclType) {
		this.aclType = aclType;
	}

	private String path;
	private InputStream inputStream;
	private String fileName;

	public GetPrivilegeCommand() {
		super();
		this.setCode(GET_PRIVILEGE_FILE);
	}

	/**
	 * @return Returns the inputStream.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param inputStream
	 *            The inputStream to set.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            The path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return Returns the serviceName.
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName
	 *            The serviceName to set.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(this.getServiceName());
		out.println(this.getPath());
		out.println(this.getAclFileName());
		ByteArrayOutputStream baoos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
				baoos));
		DataInputStream din = this.exchange(in);
		try {
			String str;

			// Marker lines are skipped, and the loop stops at the first line whose text matches
			// SUCESS, FAILED or UNKNOWN, so that line can then be parsed as the result.
			while (true) {
				str = din.readLine();
				if (END_TRANS.equalsIgnoreCase(str) || BEGIN_TRANS
						.equalsIgnoreCase(str)) {
					continue;
				}
				if (String.valueOf(SUCESS).equalsIgnoreCase(str)
						|| String.valueOf(FAILED).equalsIgnoreCase(str)
						|| String.valueOf(UNKNOWN).equalsIgnoreCase(str)) {
					break;
				}
				// readLine has already dropped the line terminator and writeBytes keeps only the
				// low byte of each char, so the gathered lines run together with no separator.
				dos.writeBytes(str);
				dos.flush();
			}
			this.setResult(Integer.parseInt(str));
			str = din.readLine();
			this.setMsg(str);

			Base64 decoder = new Base64();

			InputStream is = new ByteArrayInputStream(decoder
					.decode(baoos.toByteArray()));
			this.setInputStream(is);
		} catch (Exception ex) {
			setResult(FAILED);
			ex.printStackTrace();
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		} finally {

			dos.close();
		}

	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		DataInputStream din = this.exchange(in);

		// the service name line is not used here
		din.readLine();
		String path = din.readLine();
		String fileName = din.readLine();

		String filePath = ESBEnviroment.home + path;
		File file = new File(filePath + "/" + fileName);

		// The file must lie inside the home directory and exist. Otherwise the reply is an empty
		// line, FAILED and a message, which ends the caller's loop at the FAILED line.
		if (!isWithin(new File(ESBEnviroment.home), file) || !file.exists()) {
			out.println();
			out.println(FAILED);
			out.println("Get-acl command is failed!");
			return;
		}

		DataInputStream fis = new DataInputStream(new BufferedInputStream(
				new FileInputStream(file)));

		int count = -1;
		byte[] buffer = new byte[1024];

		if (fis != null) {
			while ((count = fis.read(buffer)) != -1) {
				out.println(BEGIN_TRANS);

				// A short final read is cut to count bytes so old buffer contents are not sent; a
				// full read is sent whole and the buffer is replaced.
				if (count != 1024) {
					String str = new String(buffer, 0, count);
					out.println(str);

				} else {
					String str = new String(buffer);
					out.println(str);
					buffer = new byte[1024];
				}

				out.println(END_TRANS);
			}// while
		}
		fis.close();
		out.println(SUCESS);
		out.println("Get-Acl command is successful!");
	}


	/**
	 * Maps aclType "0" to the service name plus ACL_SUFFIX and "1" to the name plus "_proxy.acl";
	 * any other value, null included, gives an empty name.
	 */
	private String getAclFileName() {
		if ("0".equals(this.getAclType())) {
			return this.serviceName + ACL_SUFFIX;
		}
		if ("1".equals(this.getAclType())) {
			return this.serviceName + "_proxy.acl";
		}
		return "";
	}
}
