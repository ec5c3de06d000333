/*
 * Registers an already existing service node with the agent without creating it. execute sends the
 * service name, business entity name and type as three lines; process reads them in that order,
 * builds a ServiceNode whose path comes from ESBEnviroment.getServiceNodePath and hands it to
 * ESBEnviroment.registryService.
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

public class CreateExistNodeCommand extends UAgentCommand implements Serializable{
	
	private static final long serialVersionUID = 6312439137066930737L;
	private String serviceName;
	private String name;
	private String type;
	
	public CreateExistNodeCommand() {
		setCode(CREATE_EXIST_NODE);
	}

	public String getServiceName() {
		return serviceName;
	}


	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void execute(InputStream in,PrintWriter out) throws IOException{
		out.println(getServiceName());
		out.println(getName());
		out.println(getType());
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		try{
			DataInputStream in = exchange(input);
			String serviceName = in.readLine();
			String biz = in.readLine();
			String type = in.readLine();
			ServiceNode node = new ServiceNode();
			// The type is parsed as an integer here and again below; a non-numeric value throws
			// NumberFormatException, which the catch turns into a FAILED reply. The node path is
			// the returned root with bin appended directly, no separator added.
			String rootpath = ESBEnviroment.getServiceNodePath(Integer.parseInt(type), serviceName);
			node.setPath(rootpath + "bin");
			node.setServiceName(serviceName);
			node.setBusinessEntityName(biz);
			node.setType(Integer.parseInt(type));
			ESBEnviroment.registryService(node);
			out.println(SUCESS);
			out.println("Create-UA command is successful!");
		}catch(Throwable e){
			out.println(FAILED);
			out.println(e.getLocalizedMessage());
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}
}
