/*
 * Polls every service node without end, skipping proxy-type nodes, and uploads each node's files
 * whose names start with "EIG" from the report directory next to the node's path. Each file's text
 * is turned back into a string map by ObjectFunctions.deSerialized, tagged with the host's manage
 * id and the node name, wrapped in a one-element JSON list and posted as the JSONINFO parameter
 * through sendPost. parseData reads the JSON reply, and a file is deleted only when its result is
 * "OK", so any other outcome leaves it for the next pass.
 */
package com.zalroren.uagent.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ObjectFunctions;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EIGReportListener extends ReportListener {
	/**
	 * Configured in seconds and turned into milliseconds once at class load, e.g. the default 60
	 * gives 60000.
	 */
	public static final int eigReportIntervalTime =
		ResSystem.getConfig().getIntegerProperty(UAGENT_CONFIGURATION, "EIGReportIntervalTime", 60) * 1000;

	/**
	 * Never returns; the node map is fetched again on each pass, and the sleep comes only after
	 * every node has been scanned.
	 */
	public void run() {
		while (true) {
			 Hashtable nodeMap = ESBEnviroment.getNodeMap();
			    Enumeration enu = nodeMap.keys();
			    while (enu.hasMoreElements()) {
			      String key = (String) enu.nextElement();
			      ServiceNode node = (ServiceNode) nodeMap.get(key);
			      // 跳过类型为3的节点
			      if (PROXY == node.getType()) {
			        continue;
			      }
			    scanReport(node);
			    }
			    ResSystem.sleepForMilliseconds(eigReportIntervalTime);
		}
	}

	/**
	 * Description:
	 *扫描指定node节点trcs目录中的EIG文件并且发送，发送成功后删除该文件
	 * @param node
	 */
	private void scanReport(ServiceNode node) {
		DebuggingLog.printUltraDetailedInfo("EIGReportListener::scanReport()node name:" + node.getServiceName() + "----START");
		// The report directory is a sibling of the node path, e.g. node path /opt/x/node gives
		// /opt/x/ followed by REPORT_PATH.
		String reportPath = new File(node.getPath()).getParent() + "/" + REPORT_PATH;
		String serverUrl = ResSystem.getConfig().getProperty("Moinitor Configuration", CenterMonitorServerUrl, "");
		if(!StringFunctions.isNullOrEmpty(serverUrl)){
			serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf("/"));
			serverUrl = serverUrl + "/eiga";
		}
		String manageId = ResSystem.getConfig().getProperty(UAGENT_CONFIGURATION, MANAGE_ID, "");
		List<String> reportFileList = getReportFileList(reportPath,"EIG");
		// A null list means the directory could not be listed, and then nothing is sent for this
		// node.
		if(reportFileList != null && reportFileList.size() > 0){
			for(int i = 0 ; i < reportFileList.size();i++){
				String fileInfo = getFileInfo(reportFileList.get(i));
				// Files with no text are skipped and kept on disk.
				if(!StringFunctions.isNullOrEmpty(fileInfo)){
					try {
						// The put calls overwrite any hostMachineName or nodeName already present
						// in the file's map.
						Map<String,String> map = (Map<String,String>)ObjectFunctions.deSerialized(fileInfo);
						map.put("hostMachineName", manageId);
						map.put("nodeName", node.getServiceName());
						List<Map<String,String>> list = new ArrayList<Map<String,String>>();
						list.add(map);
						Gson gson = new Gson();
						String gsonInfo = gson.toJson(list);
						String param = "JSONINFO="+gsonInfo;
						DebuggingLog.printUltraDetailedInfo("param  : "+param);
						String result = sendPost( serverUrl, param);
						DebuggingLog.printUltraDetailedInfo("eig report result : "+result);
						Map<String,String> resultMap = parseData(result);
						// Any other reply, or an exception for this file, is logged and the file
						// stays, so it is resent next pass while later files are still tried.
						if("OK".equals(resultMap.get("result"))) {
							File file = new File(reportFileList.get(i));
							file.delete(); 
						}else {
							ResSystem.getLog().note("EIG Report failure , result is : "+  resultMap.get("result"));
						}
					} catch (Exception e) {
						ResSystem.getLog().reportException(e, e.getLocalizedMessage());
					}
				}
			}
		}
		DebuggingLog.printUltraDetailedInfo("EIGReportListener::scanReport()node name:" + node.getServiceName() + "----END");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> parseData(String data) {
		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.create();
		// Reads the reply as a JSON object whose values are all strings.
		Map<String, String> map = g.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
		return map;
	}
	
	/**
	 * Description:获取指定目录中以prefix开头的文件的绝对路径列表（已排序）
	 * @param reportPath
	 *        文件所在路径
	 * @param prefix
	 *        文件名前缀
	 * @return 目录不存在时返回null
	 */
	public List<String> getReportFileList(String reportPath, String prefix) {
		// Paths are sorted lexicographically, which fixes the send order; listFiles also gives
		// null when the path is a plain file.
		List<String> list = new ArrayList<String>();
		File[] reportFiles = new File(reportPath).listFiles();
		if (reportFiles == null){
			return null;
		}
		for (int i = 0; i < reportFiles.length; i++) {
			if (reportFiles[i].getName().startsWith(prefix)) {
				list.add(reportFiles[i].getAbsolutePath());
			}
		}
		Collections.sort(list);
		return list;
	}
	 /**
	  * Joins all lines with their line breaks dropped; if reading fails the error is logged and
	  * the text read so far, possibly empty, is returned.
	  */
	 private String getFileInfo(String filePath){
		 File file = new File(filePath);
		  BufferedReader reader = null;
		  StringBuffer sb = new StringBuffer();
		  try {
		   reader = new BufferedReader(new FileReader(file));
		   String tempString = null;
		   while ((tempString = reader.readLine()) != null) {
		    sb.append(tempString);
		   }
		   reader.close();
		  } catch (IOException e) {
		   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		  } finally {
		   if (reader != null) {
		    try {
		     reader.close();
		    } catch (IOException e1) {
				ResSystem.getLog().reportException(e1, e1.getLocalizedMessage());
		    }
		   }
		  }
		  return sb.toString();
	}

}
