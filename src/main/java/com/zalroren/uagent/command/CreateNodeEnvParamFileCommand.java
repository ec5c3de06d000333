/*
 * Sends two environment lists plus a service name and node type to an agent, which writes an
 * environment parameter file for that registered node. execute writes each list as MIME Base64 of
 * its Java serialization followed by END_TRANS, then the name and type lines, and reads the status
 * itself; process reads the parts in the same order, deserializes both lists through a
 * class-filtered stream and calls doCreateNodeEnvParamFile on the node found by name and type.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import java.util.Base64;

public class CreateNodeEnvParamFileCommand extends UAgentCommand implements
		Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private String serviceName;
	private String nodeType;

	private List environmentInfoList = new ArrayList();
	private List singleEnvironmentInfoList = new ArrayList();

	public CreateNodeEnvParamFileCommand() {
		setCode(CREATE_NODE_ENV_PARAM_FILE);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		// The reply stream is wrapped before anything is sent; it is read only after all parts
		// have been written.
		DataInputStream input = exchange(in);
		List list = getEnvironmentInfoList();
		List singlelist = getSingleEnvironmentInfoList();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bout);
		oos.writeObject(list);
		String encodedList = Base64.getMimeEncoder().encodeToString(bout.toByteArray());
		out.println(encodedList);
		out.println(END_TRANS);
		// single
		ByteArrayOutputStream singleBout = new ByteArrayOutputStream();
		ObjectOutputStream singleOos = new ObjectOutputStream(singleBout);
		singleOos.writeObject(singlelist);
		String encodedSingleList = Base64.getMimeEncoder().encodeToString(singleBout.toByteArray());
		out.println(encodedSingleList);
		out.println(END_TRANS);
		// Name and type come after both list markers, so process must read both lists before these
		// two lines.
		out.println(getServiceName());
		out.println(getNodeType());

		int rcode;
		// Lines that are not one of the three status codes are skipped; a non-numeric line or end
		// of stream throws NumberFormatException.
		do {
			String str = input.readLine();
			rcode = Integer.parseInt(str);
		} while (rcode != SUCESS && rcode != FAILED && rcode != UNKNOWN);
		setResult(rcode);
		String msg = input.readLine();
		setMsg(msg);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		try {
			ArrayList list = null;
			StringBuffer sb = new StringBuffer();
			DataInputStream in = exchange(input);
			String line = in.readLine();
			while (line != null && !END_TRANS.equalsIgnoreCase(line)) {
				sb.append(line);
				line = in.readLine();
			}
			ByteArrayInputStream byteInput = new ByteArrayInputStream(
					Base64.getMimeDecoder().decode(sb.toString()));
			// The ObjectInputStream constructor reads the serialization header at once, so bad
			// Base64 or a corrupt header fails here, before the second list is read.
			ObjectInputStream ois = openListStream(byteInput);
			// singlelist
			ArrayList singlelist = null;
			StringBuffer singleSb = new StringBuffer();
			String singleLine = in.readLine();
			while (singleLine != null && !END_TRANS.equalsIgnoreCase(singleLine)) {
				singleSb.append(singleLine);
				singleLine = in.readLine();
			}
			ByteArrayInputStream singleByteInput = new ByteArrayInputStream(
					Base64.getMimeDecoder().decode(singleSb.toString()));
			ObjectInputStream singleOis = openListStream(singleByteInput);

			try {
				// Both lists are read before the trailing lines, matching execute's order;
				// nodeType arrives as text and is parsed to an int here, so a non-numeric type
				// fails the command.
				list = (ArrayList) ois.readObject();
				singlelist = (ArrayList) singleOis.readObject();
				String serviceName = in.readLine();
				String nodeType = in.readLine();
				// The node must already be registered under this name and type; it is looked up,
				// not created.
				ServiceNode node = ESBEnviroment.getNode(serviceName,
						Integer.parseInt(nodeType));
				node.doCreateNodeEnvParamFile(ESBEnviroment.home, serviceName,
						Integer.parseInt(nodeType), list, singlelist);
			} catch (ClassNotFoundException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				throw e;
			}
			out.println(SUCESS);
			out.println("Create-HostEnvParamFile command is successful!");
			return;
		} catch (Throwable e) {
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}

	private static ObjectInputStream openListStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			// Same filter as for the host file: array prefixes and L...; wrappers are stripped so
			// [Ljava.util.HashMap; is checked as java.util.HashMap, one-letter primitive codes
			// pass, and names outside java.lang., java.util. and com.zalroren. raise
			// InvalidClassException.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				while (name.startsWith("[")) {
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";")) {
					name = name.substring(1, name.length() - 1);
				} else if (name.length() == 1) {
					return super.resolveClass(desc);
				}
				if (!(name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("com.zalroren."))) {
					throw new InvalidClassException(desc.getName(), "unsupported class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	public List getEnvironmentInfoList() {
		return environmentInfoList;
	}

	public void setEnvironmentInfoList(List environmentInfoList) {
		this.environmentInfoList = environmentInfoList;
	}

	public List getSingleEnvironmentInfoList() {
		return singleEnvironmentInfoList;
	}

	public void setSingleEnvironmentInfoList(List singleEnvironmentInfoList) {
		this.singleEnvironmentInfoList = singleEnvironmentInfoList;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

}
