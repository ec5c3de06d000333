/*
 * Checks whether a path exists on a service node. On the client, execute sends the service name,
 * type and path, then reads lines until one equals EXIST or NOT_EXIST or the stream ends. It
 * stores that line through setMsg and sends CLOSE_CONNECTION. On the agent, process reads the
 * three lines in the same order and builds a fresh ServiceNode carrying only the name and the
 * resolved path. It then passes the path, the remaining stream and the writer to isFileExist.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * ESB Command, check whether a file exists on Service Node.
 */
public class FileExistCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
   
    private String path;
    /**
     * 1- UA, 2- MB, 3-Proxy, etc
     */
    
    private int type;
    /**
     * ServiceName
     */
    private String serviceName;
    
    public FileExistCommand() {
        setCode(FILE_EXIST);
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void execute(InputStream input, PrintWriter out) throws IOException {
	    out.println(this.getServiceName());    
	    out.println(this.getType());
	    // The type is sent before the path. process reads them in this same order, which differs
	    // from DownloadFileCommand.
	    out.println(this.getPath());
	    DataInputStream in = exchange(input);
	    String str = null;
	    // skip lines until the file state arrives or the stream ends
	    do{
	    	str = in.readLine();
	    } while(str != null && !EXIST.equals(str) && !NOT_EXIST.equals(str));
	    // If the stream ends before either marker arrives, str is null and the stored message is
	    // null. Callers must therefore handle null as well as EXIST and NOT_EXIST.
	    setMsg(str);
	    out.println(CLOSE_CONNECTION);
    }
    
    public void process(InputStream input, PrintWriter out) throws IOException {
	 DataInputStream in = exchange(input);
     String serviceName = in.readLine();
     String type = in.readLine();
     // A non-numeric type throws NumberFormatException out of process, since nothing here catches
     // it.
     int typeCode = Integer.parseInt(type);
     String path = in.readLine();
     // The node is built here rather than fetched with getNode, so the check only needs a
     // resolvable path, not a registry entry.
     ServiceNode node = new ServiceNode();
     node.setServiceName(serviceName);
     String servicepath = ESBEnviroment.getServiceNodePath(typeCode, serviceName);
     node.setPath(servicepath);
     if(node == null){
    	 out.println(NOT_EXIST);
     }else{	    	 
    	 node.isFileExist(path, in, out);
     }
     
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
