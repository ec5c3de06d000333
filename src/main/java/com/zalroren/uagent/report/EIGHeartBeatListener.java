/*
 * Every eigHeartIntervalTime milliseconds, posts a heartbeat for each non-proxy node whose status
 * is ON. The target URL is derived from the configured monitor server URL, and the body is a form
 * value JSONINFO holding a one-element JSON array with the manage id and the node name. Send
 * failures are logged and the node is tried again on the next pass.
 */
package com.zalroren.uagent.report;

import com.google.gson.Gson;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.UAgentConstants;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EIGHeartBeatListener extends ReportListener implements UAgentConstants{

	/**
	 * Seconds read from configuration, default 60, converted to milliseconds once when the class
	 * is loaded.
	 */
	public static final int eigHeartIntervalTime = 1000 *ResSystem.getConfig()
	.getIntegerProperty(
			UAGENT_CONFIGURATION,
			"EIGHeartIntervalTime", 60);


	public void run() {
		while(true){
			Hashtable hashtable = ESBEnviroment.getNodeMap();
			for (Enumeration enu = hashtable.keys(); enu.hasMoreElements();){
				String nodePath = (String)enu.nextElement();
				ServiceNode node = (ServiceNode)hashtable.get(nodePath); 
				if(PROXY == node.getType()){
					continue;
				}
				scanReport(node);
			}
			ResSystem.sleepForMilliseconds(eigHeartIntervalTime);
		}
	}
	
	private void scanReport(ServiceNode node){
		DebuggingLog.printUltraDetailedInfo("EIGHeartBeatListener::scanReport()"
				+ "node name:" + node.getServiceName()
				+ "----START");
		
		/**
		 * get node status info 
		 */
		String nodeStatus = node.getStatus();
		if("ON".equals(nodeStatus)){//查看node 是否开启
			String eigUrl = ResSystem.getConfig().getProperty("Moinitor Configuration",
					CenterMonitorServerUrl, "");
			if (!StringFunctions.isNullOrEmpty(eigUrl)) {
				// The last path segment is replaced with eigh, e.g. a URL ending in /report ends
				// in /eigh instead.
				eigUrl = eigUrl.substring(0,eigUrl.lastIndexOf("/"));
				eigUrl = eigUrl + "/eigh";
			} 
			String manageId = ResSystem.getConfig().getProperty(UAGENT_CONFIGURATION, MANAGE_ID, "");
			List<Map<String, String>>  list=new ArrayList<Map<String, String>>(); 
			Map<String, String> map = new HashMap<String, String>();  
			map.put("hostMachineName", manageId); //主机ID
			map.put("nodeName", node.getServiceName()); //节点名称
			list.add(map);
			String result = "";
			try {
				Gson gson = new Gson();  
				String jsonList = gson.toJson(list);  
				String vaule = "JSONINFO="+jsonList;
				result = sendPost(eigUrl, vaule);
				
				DebuggingLog.printUltraDetailedInfo("eig heart result : "+result);
			}
			catch (Exception e) {
				// result is set only once sendPost returns, so it is non-empty here only when a
				// later step failed.
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				if(!StringFunctions.isNullOrEmpty(result)){
					ResSystem.getLog().note("EIG Report failure , result is : " + result);
				}
			}
		}
		
		DebuggingLog.printUltraDetailedInfo("EIGHeartBeatListener::scanReport()"
				+ "node name:" + node.getServiceName()
				+ "----END");
	}

	
	/**
	 * Returns the sorted absolute paths of files in trcsPath whose names start with the prefix;
	 * unlike the listeners' report lists, a missing or unreadable directory gives null, not an
	 * empty list.
	 */
	public List<String> getReportFileList(String trcsPath,String fileNamePrefix){
		List<String> reportList = new ArrayList<String>();
		File[] fileList = new File(trcsPath).listFiles();
		if(null == fileList){ 
			return null;
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].getName().startsWith(fileNamePrefix)) {
				reportList.add(fileList[i].getAbsolutePath());
			}
		}
		Collections.sort(reportList);
		return reportList;
	}

}
