/*
 * Asks a service node to extract a zip file. execute sends the service name, the file name reduced
 * to its last '/' segment, the numeric type and the isEigHost value, then runs the base class
 * execute. process reads the service name, file name and type, looks up the node, and calls
 * extZipFileList. The fourth line, isEigHost, is still unread in the stream handed to
 * extZipFileList.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * ESB Command, extract a zip file on Service Node.
 */
public class ExtZipFileCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
   
    private String fileName;

   
    /**
     * ServiceName
     */
    private String serviceName;
    
    public String getIsEigHost() {
		return isEigHost;
	}

	public void setIsEigHost(String isEigHost) {
		this.isEigHost = isEigHost;
	}

	private String isEigHost;
    
    public ExtZipFileCommand() {
        setCode(EXT_ZIPFILE);
    }
    
    public String getFileName() {
        // Returns only the text after the last '/': "/tmp/a/pkg.zip" gives "pkg.zip". A name
        // without '/' is returned whole, because lastIndexOf gives -1 and substring starts at 0. A
        // null fileName throws NullPointerException, and backslashes are not stripped.
        return fileName.substring(fileName.lastIndexOf('/')+1);
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * 1- UA, 2- MB, 3-Proxy, etc
     */
    private int type;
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

    public void execute(InputStream in, PrintWriter out) throws IOException {
        out.println(this.getServiceName());    
        // Only the bare file name goes to the agent, never its directory part.
        out.println(this.getFileName());
        out.println(this.getType());
        out.println(this.getIsEigHost());
        super.execute(in, out);
    }
   
    public void process(InputStream input, PrintWriter out)
    		throws IOException {
    	DataInputStream in = exchange(input);
        String serviceName = in.readLine();
        String filename = in.readLine();
        String type = in.readLine();
        // A type line that is not an integer throws NumberFormatException out of process.
        int typeCode = Integer.parseInt(type);
        ESBEnviroment.getNode(serviceName, typeCode).extZipFileList(filename, in, out);       
    }
    
}
