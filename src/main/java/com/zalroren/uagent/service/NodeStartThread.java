/*
 * Starts a node on its own thread: it builds a Shell for the node, then calls doRun for UA nodes,
 * or doMBRun with the MB and HTTP start modes for MB nodes. A node of any other type starts
 * nothing.
 */
package com.zalroren.uagent.service;

import com.zalroren.uagent.command.StartCommand;
import com.zalroren.uagent.common.UAgentConstants;

public class NodeStartThread implements Runnable,UAgentConstants{

	private ServiceNode node;    //UA或者MB节点
	/**
	 * 
	 * <p>方法描述: 构造方法</p>
	 * @param node
	 */
	public NodeStartThread(ServiceNode node){
		this.node = node;
	}
	
	/**
	 * <p>方法描述: 线程中的run方法</p>
   * <p>返回类型: void</p>
	 */
	public void run(){
		System.out.println("thread run... "+node.getServiceName());
		Shell shell = new Shell(node);
		if(UA==node.getType()){
			shell.doRun();
		}
		if(MB==node.getType()){
			String mbStart= StartCommand.checkStartMode(node,"MB");
			String httpStart= StartCommand.checkStartMode(node,"HTTP");
			shell.doMBRun(mbStart,httpStart);
		}
	}
}
