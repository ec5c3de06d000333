/*
 * Queries the status of one named service node of a given type. execute sends the name and type,
 * then reads a status line and a result code line into fields. process looks the node up in
 * ESBEnviroment and answers with its status and SUCESS, or with 1 and FAILED when no such node is
 * registered. Both methods are synchronized on the command instance.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * <p>Title: Get Service Status</p>
 * <p>Description: Get Service Status</p>
 */
public class GetServiceNodeStatusCommand extends UAgentCommand {

    public GetServiceNodeStatusCommand() {
        super();
        this.setCode(GET_SERVICE_NODE_STATUS);
    }

	public String getServiceName() {
		return serviceName;
	}


	private String serviceName;


	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String status;

    public synchronized void execute(InputStream is, PrintWriter os)  throws IOException{
        DebuggingLog.printUltraDetailedInfo("getServiceNodeStatusCommand::execute(..)------------------------ START");
        DataInputStream dis = this.exchange(is);
        String status = "";
        String result = "";
        try {
			os.println(this.getServiceName());
			os.println(this.getType());
			// The flush makes the two request lines reach the other end before this side blocks
			// waiting for the reply.
			os.flush();
			
			status = dis.readLine();
			DebuggingLog.printUltraDetailedInfo("status value=" + status);
			result = dis.readLine();
			DebuggingLog.printUltraDetailedInfo("result value=" + result);
			this.setStatus(status);
			this.setResult(Integer.parseInt(result) );
			
		} catch (Exception e) {
             DebuggingLog.printError("Get Service Node Status Command is failure.");
		}
        DebuggingLog.printUltraDetailedInfo("getServiceNodeStatusCommand::execute(..)------------------------ END");
    }
    
    
    
    public synchronized void process(InputStream is, PrintWriter os) throws IOException {
    	DebuggingLog.printUltraDetailedInfo("getServiceNodeStatusCommand::process(..)------------------------ START");
        DataInputStream dis = this.exchange(is);
        String serviceName = dis.readLine();
        String type= dis.readLine();
        
        ServiceNode node = ESBEnviroment.getNode(serviceName,Integer.parseInt(type));
        if (node == null) {
            // an unknown node answers status 1 and result FAILED
            os.println(1);
            os.println(FAILED);
            return;
        }
        String status = node.getStatus();
        // The status is read before a CheckStatus thread is started on the node, so the reply
        // carries the value known before that check runs, and the thread is not awaited.
        node.new CheckStatus().start();
        DebuggingLog.printUltraDetailedInfo("status value=" +status);
        os.println(status);
        os.println(SUCESS);
        os.flush();
        DebuggingLog.printUltraDetailedInfo("getServiceNodeStatusCommand::process(..)------------------------ END");
    }

}
