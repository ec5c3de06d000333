/*
 * Sends a list of environment entries to an agent, which writes a host environment parameter file
 * from it. execute serializes the list with Java serialization, MIME Base64 encodes it, ends it
 * with an END_TRANS line and reads the status and message itself; process joins the lines up to
 * that marker, decodes them, reads the list through a class-filtered stream and passes it to
 * ServiceNode.doCreateHostEnvParamFile.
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

public class CreateHostEnvParamFileCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	private List environmentInfoList = new ArrayList();

	public CreateHostEnvParamFileCommand() {
		setCode(CREATE_HOST_ENV_PARAM_FILE);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		List list = getEnvironmentInfoList();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bout);
		oos.writeObject(list);
		String encodedList = Base64.getMimeEncoder().encodeToString(bout.toByteArray());
		out.println(encodedList);
		out.println(END_TRANS);
		DataInputStream input = exchange(in);
		int rcode;
		// Lines are skipped until one parses to SUCESS, FAILED or UNKNOWN, and the line after it
		// becomes the message; a non-numeric line or end of stream makes Integer.parseInt throw
		// NumberFormatException out of execute.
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
			// The loop also stops at end of stream, so a missing marker decodes whatever arrived;
			// the marker is matched ignoring case.
			while (line != null && !END_TRANS.equalsIgnoreCase(line)) {
				sb.append(line);
				line = in.readLine();
			}
			ByteArrayInputStream byteInput = new ByteArrayInputStream(Base64.getMimeDecoder().decode(sb.toString()));
			ObjectInputStream ois = openListStream(byteInput);
			try {
				list = (ArrayList) ois.readObject();
				ServiceNode node = new ServiceNode();
				node.doCreateHostEnvParamFile(ESBEnviroment.home, list);
			} catch (ClassNotFoundException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				// Rethrowing sends the error to the outer catch, which logs it again and writes
				// FAILED.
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

	public List getEnvironmentInfoList()  
	{  
	    return environmentInfoList;  
	}  
	  
	public void setEnvironmentInfoList(List environmentInfoList)  
	{  
	    this.environmentInfoList = environmentInfoList;  
	}


}
