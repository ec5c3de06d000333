/*
 * Forcibly stops a UA or MB service. execute sends the service name, type and pid, then runs the
 * base class execute. process reads the three lines, wraps the registered node in a Shell, and
 * calls doStop(true) for a UA type or doMBStop(true) for an MB type. Any other type code stops
 * nothing but is still answered with SUCESS. Errors raised inside the try block are answered with
 * FAILED and logged.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;
import com.zalroren.uagent.service.Shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * Stop service cmd.
 */
public class ForceStopCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
   
    /**
     * 1- UA, 2- MB, 3-Proxy, etc
     */
    private int type;
    /**
     * ServiceName
     */
    private String serviceName;
    private String pid;
    
    public ForceStopCommand() {
        setCode(FORCE_STOP);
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
    
    public String getPid() {
        return pid;
    }
    
    public void setPid(String pid) {
        this.pid = pid;
    }

    public void execute(InputStream in, PrintWriter out) throws IOException {
        // process reads the name, then the type, then the pid line, so this order must be kept.
        out.println(this.getServiceName());   
        out.println(this.getType());
        out.println(this.getPid());
        super.execute(in, out);
    }

    public void process(InputStream input, PrintWriter out)
    		throws IOException {
    	DataInputStream in = exchange(input);
    	String serviceName = in.readLine();
        String type = in.readLine();
        // the pid line is read but not used
        in.readLine();
        // The reads and this parse happen before the try block. A non-numeric type throws
        // NumberFormatException out of process instead of producing a FAILED reply.
        int typeCode = Integer.parseInt(type);
    	try {
    		ServiceNode node = ESBEnviroment.getNode(serviceName, typeCode);
    		Shell shell = new Shell(node); 
    		// Only UA and MB are handled. For a type such as PROXY neither branch runs, and the
    		// code falls through to the success reply.
    		if(UA == typeCode){
    			shell.doStop(true);
    		}else if(MB == typeCode){
    			shell.doMBStop(true);
    		}
    		out.println(SUCESS);
			out.println("ForceStop command is successful!");
		} catch (Throwable e) {
			// A failed lookup, Shell creation or stop is reported as FAILED with its message and
			// logged, not rethrown.
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}

    }
}
