/*
 * Deletes a proxy service node. execute sends the service name and the numeric type as two lines,
 * then runs the base class execute. process reads them back, parses the type, looks up the
 * registered node, and resolves its path. It then calls doDeleteProxy and removes the name from
 * the registry under the PROXY type. The result is written as SUCESS or FAILED with a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * ESB Command, delete Proxy.
 */
public class DeleteProxyCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
   
    private int type;
    private String serviceName;
    
    public DeleteProxyCommand() {
        setCode(DELETE_PROXY);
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

    public void execute(InputStream in, PrintWriter out) throws IOException {
        // Name first, then type, matching the reading order in process.
        out.println(this.getServiceName());    
        out.println(this.getType());
        super.execute(in, out);
    }
    
    public void process(InputStream input, PrintWriter out)
    		throws IOException {
   
    	try {
    		DataInputStream in = exchange(input);
    		String serviceName = in.readLine();
            String type = in.readLine();
            // A non-numeric type throws NumberFormatException, which the catch below reports as
            // FAILED.
            int typeCode = Integer.parseInt(type);
            // Here the node is fetched before its path is resolved. Both calls run before anything
            // is deleted.
            ServiceNode node = ESBEnviroment.getNode(serviceName, typeCode);
            String path = ESBEnviroment.getServiceNodePath(typeCode, serviceName);
			node.doDeleteProxy(path);
			// The registry entry is removed only after doDeleteProxy returns without throwing.
			ESBEnviroment.deregistryService(serviceName, PROXY);
			out.println(SUCESS);
			out.println("Delete-Proxy command is successful!");
		} catch (Throwable e) {
			// Any failure, including a parse or lookup error, is sent back as FAILED plus its
			// message and is logged.
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
    }
}
