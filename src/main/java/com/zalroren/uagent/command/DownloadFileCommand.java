/*
 * Downloads a file from a service node. On the client, execute sends the service name, file name,
 * path and type. It then decodes each line that comes back from Base64, appends the bytes to the
 * output stream set through setOutputStream, and finally sends CLOSE_CONNECTION. On the agent,
 * process reads the four lines back in that order and passes them to the node's doDownloadFile,
 * together with the remaining stream and the writer. Unlike the commands that end in the base
 * class execute, execute here does its own reading.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.codec.binary.Base64;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * ESB Command, Download File from Service Node.
 */
public class DownloadFileCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
   
    private String fileName;
    /*
     * 可用相对路径  
     * Such as "/data" or "/config", etc
     */
    private String path;
    /**
     * 1- UA, 2- MB, 3-Proxy, etc
     */
    private int type;
    /**
     * ServiceName
     */
    private String serviceName;
    
    public DownloadFileCommand() {
        setCode(DOWNLOAD_FILE);
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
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
        // The reader is set up before the headers go out, but nothing is read until all four
        // header lines have been written.
        DataInputStream in = exchange(input); 
        // Order is service name, file name, path, type. process reads them the same way.
        out.println(this.getServiceName());    
        out.println(this.getFileName());
        out.println(this.getPath());
        out.println(this.getType());
        // The caller must set this before execute. It is written to but not closed here, so the
        // caller remains responsible for closing it.
        OutputStream outputStream = this.getOutputStream();
        
        Base64 base64 = new Base64();
        String line=null;
        // each line is a base64-encoded chunk of the file
        while((line = in.readLine()) != null) {
        	// Each line is decoded on its own and appended in arrival order. Reading stops only
        	// when readLine returns null at end of stream.
        	outputStream.write(base64.decode(line));
        }    
        
        in.close();
        // CLOSE_CONNECTION is sent only after the whole file has been read and the reader closed.
        out.println(CLOSE_CONNECTION);
    }
    
    public void process(InputStream input, PrintWriter out)
    		throws IOException {
    	DataInputStream in = exchange(input);
        String serviceName = in.readLine();
        String filename = in.readLine();
        String path = in.readLine();
        String type = in.readLine();
        // A type line that is not an integer throws NumberFormatException straight out of process,
        // since there is no catch here.
        int typeCode = Integer.parseInt(type);
        // The same writer is passed twice.
        ESBEnviroment.getNode(serviceName, typeCode).doDownloadFile(filename,path,in,out,out);
    }   
    /**
     * Client-side sink for the decoded file bytes.
     */
    private OutputStream outputStream;

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
}
