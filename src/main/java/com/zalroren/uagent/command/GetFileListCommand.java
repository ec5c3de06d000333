/*
 * Fetches a list of entries for one service node and stores the reply as the command's message.
 * execute sends the service name, path and type as three lines. It then reads reply lines until
 * END or the end of the stream, or it stores NOT_EXIST when that marker comes first. process reads
 * the same three lines in the same order and passes the path, stream and writer to the node found
 * by name and type.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * <p>
 * Title: Get File List Command
 * </p>
 * <p>
 * Description: Get File List Command
 * </p>
 */
public class GetFileListCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = 6312439137066930736L;
	
	private String serviceName;
	private int type;
	private String path;
	
	

	public GetFileListCommand() {
		super();
		this.setCode(GET_FILE_LIST);
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(this.getServiceName());
		out.println(this.getPath());
		out.println(this.getType());
		StringBuffer sb = new StringBuffer();
		DataInputStream din = this.exchange(in);
		String str = din.readLine();
		if (!NOT_EXIST.equals(str)) {
		while (str != null && !END.equals(str)) {
		    
			// Each entry is followed by a pipe, so entries a and b give "a|b|". A reply that is
			// END at once gives an empty message.
			sb.append(str).append("|");
			
			str = din.readLine();
		}
		this.setMsg(sb.toString());
		}else{
			this.setMsg(NOT_EXIST);
		}
		out.println(CLOSE_CONNECTION);
	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		    DataInputStream din = this.exchange(in);
		    String serviceName = din.readLine();
		    String path = din.readLine();
		    String type = din.readLine();
		    // A type line that is not a number makes parseInt throw NumberFormatException before
		    // any node lookup.
		    int typeCode = Integer.parseInt(type);
         ESBEnviroment.getNode(serviceName, typeCode).doGetFileList(path, din, out);
	}

	
}
