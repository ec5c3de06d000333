/*
 * Starts service nodes found by ESBEnviroment, each on its own thread. main sets the home
 * directory from the first argument, scans ua and mb nodes, and walks the node map. When
 * home/config/start.ini exists, a node starts only if its service name maps to "1" in the section
 * for its type (ua or mb). Without that file, every node in the map is started. main does not wait
 * for the started threads.
 */
package com.zalroren.uagent.util;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.UAgentConstants;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.NodeStartThread;
import com.zalroren.uagent.service.ServiceNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class StartAllNode implements UAgentConstants{
	public static void main(String[] args) throws Exception {
		ESBEnviroment.home = args[0];
		ESBEnviroment.scanServiceUa();
		ESBEnviroment.scanServiceMb();
		Hashtable nodeMap = ESBEnviroment.getNodeMap();
		Enumeration enu = nodeMap.keys();
		String serviceBusHome = ESBEnviroment.home;
		System.out.println(serviceBusHome);
		File file = new File(serviceBusHome+"/config/start.ini");
		if(file.exists()){
		  ConfigurationProperties prop = new ConfigurationProperties(serviceBusHome+"/config/start.ini");
		  if(prop != null)
		  {
			Properties mbProperties = prop.getSection("mb");
			Properties uaProperties = prop.getSection("ua");
			  // In this branch, nodes whose type is neither UA nor MB, or whose section is absent
			  // from start.ini, are not started.
			  while (enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					ServiceNode node = (ServiceNode) nodeMap.get(key);
					String nodeName = node.getServiceName();
					//启动UA服务
					if(UA == node.getType()&&uaProperties!=null){
						String isStart = uaProperties.getProperty(nodeName);
						// Any value other than exactly "1", including a missing entry, leaves the
						// node unstarted.
						if((!StringFunctions.isNullOrEmpty(isStart))&&isStart.equals("1"))
						{
							NodeStartThread nodeThread = new NodeStartThread(node);
							Thread thread = new Thread(nodeThread);
							thread.start();
						}
					}
					//启动MB服务
					if(MB == node.getType()&&mbProperties!=null){
						String isStart = mbProperties.getProperty(nodeName);
						if((!StringFunctions.isNullOrEmpty(isStart))&&isStart.equals("1"))
						{
							NodeStartThread nodeThread = new NodeStartThread(node);
							Thread thread = new Thread(nodeThread);
							thread.start();
						}
					}
			  }
		  }
		  else
		  {
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				ServiceNode node = (ServiceNode) nodeMap.get(key);
				NodeStartThread nodeThread = new NodeStartThread(node);
				Thread thread = new Thread(nodeThread);
				thread.start();
			}
		  }
		}
		else{
		  // Without start.ini, every scanned node is started whatever its type.
		  while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				ServiceNode node = (ServiceNode) nodeMap.get(key);
				NodeStartThread nodeThread = new NodeStartThread(node);
				Thread thread = new Thread(nodeThread);
				thread.start();
			}
		
		
		}
	}

}
