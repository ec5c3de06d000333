/*
 * Asks the agent for a node's deploy file listing. execute writes the service name and then reads
 * the reply lines itself, without calling the inherited execute, until EIG_DEPLOY_END or end of
 * stream; it stores the joined text with setMsg. process reads the service name, has the MB node
 * with that name write the deploy file to out, then adds SUCESS and a message. Any Throwable
 * becomes FAILED plus the message and is logged.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class SeeEigDeployFileCommand extends UAgentCommand implements Serializable{

private static final long serialVersionUID = 6312439137066930736L;
    
    private String serviceName;
    
    public SeeEigDeployFileCommand() {
        this.setCode(SEE_EIG_DEPLOY_FILE);
    }
    
    public String getServiceName() {
        return serviceName;
    }

    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void execute(InputStream input, PrintWriter out) throws IOException {
        out.println(this.getServiceName());
        StringBuffer sb = new StringBuffer();
        DataInputStream in = this.exchange(input);
        
        
        String value = in.readLine();
        // Each line gets a trailing "|", so reply lines "a" and "b" give "a|b|". If the stream
        // ends without the marker, readLine returns null and the loop still stops.
        while(value != null && !EIG_DEPLOY_END.equals(value)){
            sb.append(value);
            sb.append("|");
            value = in.readLine();
        }
        
        this.setMsg(sb.toString());
        
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        try{
            DataInputStream in = this.exchange(input);
            String serviceName = in.readLine();
            ESBEnviroment.getNode(serviceName,MB).doGetEigDeployFile(input,out);
            out.println(SUCESS);
            out.println("See-Deploy command is successful!");
        }catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        }
    }




}
