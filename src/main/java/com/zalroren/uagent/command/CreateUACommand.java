/*
 * Sends a request to create a UA from the client side and carries it out on the agent side. On the
 * client, execute writes six header lines, then the bytes of the configured input stream as MIME
 * Base64 chunks, each preceded by BEGIN_TRANS, with one END_TRANS after the last chunk, and then
 * runs the base class execute. On the agent, process reads the six lines back in the same order
 * and rejects a service name or path that climbs out of the base folder. It then creates and
 * registers a ServiceNode and hands the rest of the stream to that node's upload with CONFIG_PATH
 * and UA_FILE_NAME. The outcome goes back as SUCESS or FAILED, followed by a message.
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

/**
 * ESB Command, create UA.
 */
public class CreateUACommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;

    private String serviceName;
    private String path;
    private String name; 
    
    private InputStream input;
    private String startMode;
    private String type;
    private String protocol;
    /**
     * Source of the file body sent by execute. It must be set before execute, which closes it once
     * it has been read to the end.
     */
    private InputStream inputStream;
    
    public CreateUACommand() {
        setCode(CREATE_UA);
    }
    
    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    public String getStartMode() {
        return startMode;
    }
    
    public void setStartMode(String startMode) {
        this.startMode = startMode;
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

    @SuppressWarnings("restriction")
    public void execute(InputStream in, PrintWriter out) throws IOException {
        // process reads these lines by position, so they must stay in this order. The second line,
        // name, is read there as the business entity name.
        out.println(this.getServiceName());
        out.println(this.getName());
        out.println(this.getType());
        out.println(this.getProtocol());
        out.println(this.getStartMode());       
        out.println(this.getPath());      

        //put inifile
        
        DataInputStream fis = new DataInputStream(new BufferedInputStream(this.getInputStream()));
        int idx = -1;
        byte[] bys = new byte[1024];
        // The MIME encoder breaks its output into lines of at most 76 characters. A full 1024-byte
        // chunk becomes 1368 Base64 characters, so it prints as 18 lines between one pair of
        // markers.
        Base64.Encoder base64Encoder = Base64.getMimeEncoder();
        // idx is the byte count of the latest read. The loop ends when read returns -1 at end of
        // stream.
        while((idx = fis.read(bys))!=-1){
        	// Each chunk gets its own BEGIN_TRANS. For an empty stream no BEGIN_TRANS is written
        	// at all, and only END_TRANS follows.
        	out.println(BEGIN_TRANS);
        	// A short read, such as the last 300 bytes of a file, is copied into an array of
        	// exactly that length. Otherwise stale bytes left in the buffer by an earlier read
        	// would be encoded too.
        	if(idx!=1024){
        		byte[] newby = new byte[idx];
        		System.arraycopy(bys,0,newby,0,idx);
        		String line = base64Encoder.encodeToString(newby);
        		out.println(line);
        	}else{
        		String line = base64Encoder.encodeToString(bys);
        		out.println(line);
        		bys = new byte[1024];
        	}
        }
        out.println(END_TRANS);
        // Closing the DataInputStream also closes the wrapped BufferedInputStream and the stream
        // from getInputStream.
        fis.close();
        
        // The base class execute runs only after the header and the whole file body have been
        // written.
        super.execute(in, out);
    }
    
    public void process(InputStream input, PrintWriter out)
    		throws IOException {    	
        try {
        	DataInputStream in = exchange(input);
        	// Lines are read in the order execute wrote them. A missing line makes readLine return
        	// null.
        	String serviceName = in.readLine();
        	String biz = in.readLine();        	
        	String type = in.readLine();
        	String protocol = in.readLine();
        	String startMode = in.readLine();
        	String uapath = in.readLine();
        	// The service name must be a single segment, while the path may contain separators but
        	// no ".." segment. For example, "s1" and "apps/ua" pass, but "a/s1" or "apps/../x"
        	// throw here and end as FAILED.
        	if (leavesBaseFolder(serviceName, true) || leavesBaseFolder(uapath, false)) {
        		throw new IOException("Invalid service name or path");
        	}
        	ServiceNode node = new ServiceNode();
        	// For uapath "/ua" and serviceName "s1" the node path is home + "/ua/s1/bin".
        	node.setPath(ESBEnviroment.home+uapath+"/"+serviceName+"/bin");
        	node.setServiceName(serviceName);
        	node.setBusinessEntityName(biz);
        	// Auto start is on only for the exact, case-sensitive value "Yes". A null value gives
        	// false.
        	node.setAutoStart("Yes".equals(startMode));
        	node.setType(UA);
        	node.doCreateUa(ESBEnviroment.home, uapath, type, biz, protocol, startMode);
        	// The node is registered before the getNode call below, which looks it up by service
        	// name and the UA type.
        	ESBEnviroment.registryService(node);
        	ESBEnviroment.getNode(serviceName, UA).doUploadFile(CONFIG_PATH, UA_FILE_NAME, in, out);
			out.println(SUCESS);
			out.println("Create-UA command is successful!");
		} catch (Throwable e) {
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}

    }

    /**
     * Returns true when value could leave the base folder. With singleName, any '/' or '\\'
     * counts. Otherwise only a segment equal to ".." counts, found by splitting on both
     * separators: "a\\..\\b" splits into "a", "..", "b" and returns true, while "..." returns
     * false. A null value returns false.
     */
    static boolean leavesBaseFolder(String value, boolean singleName) {
        if (value == null) {
            return false;
        }
        if (singleName && (value.indexOf('/') >= 0 || value.indexOf('\\') >= 0)) {
            return true;
        }
        for (String part : value.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

}
