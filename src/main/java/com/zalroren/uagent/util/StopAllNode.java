/*
 * Stops every scanned ua and mb node through a Shell wrapper, one after another in node-map order.
 * UA nodes go through doStop and MB nodes through doMBStop, both called with false; nodes of any
 * other type are left alone.
 */
package com.zalroren.uagent.util;

import com.zalroren.uagent.common.UAgentConstants;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;
import com.zalroren.uagent.service.Shell;

import java.util.Enumeration;
import java.util.Hashtable;

public class StopAllNode implements UAgentConstants{
	public static void main(String[] args) {
		ESBEnviroment.scanServiceUa();
		ESBEnviroment.scanServiceMb();
		Hashtable nodeMap = ESBEnviroment.getNodeMap();
		Enumeration enu = nodeMap.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			ServiceNode node = (ServiceNode) nodeMap.get(key);
			Shell shell = new Shell(node);
			if(UA == node.getType())
			{
				shell.doStop(false);
			}
			if(MB == node.getType())
			{
				shell.doMBStop(false);
			}
		      
		}
	}

}
