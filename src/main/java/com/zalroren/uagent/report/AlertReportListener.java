/*
 * Forwards alert log lines from each service node to a monitor server over HTTP, in local or
 * center mode. run loops over the node map; for each node, scanReport loads a send-status record
 * (file name, row range, status) from a per-node file, lists alert files in the node's report
 * directory, turns the tracked rows into AlertReport beans with fileToAlertList and posts them
 * through HttpReport. After each reply it moves the range forward within the same file or onto the
 * next file and writes the status back, so progress is kept on disk between passes. The timestamp
 * methods keep a separate "timestamp lineNum" file.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.SendStatusInfo;
import com.zalroren.uagent.common.UAgentConstants;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p> AlertReportListener.java</p>
 * <p> : 向SM上报告警日志</p>
 *
 */
public class AlertReportListener extends ReportListener {

    /**
     * This state is shared by every node the listener scans: scanReport overwrites
     * timestampFilePath for each node, and readTimestamp, updateTimestamp and the one-argument
     * getReportList work on whichever node was scanned last.
     */
    private String timestamp = "";
    private String timestampFilePath ;
    private int lineNum = 0;

    /**
     * Local mode: status is kept in .alert and reports go to MonitorServerUrl.
     */
    public AlertReportListener() {
        this.pullToCenter = false;
    }

    /**
     * toCenter true switches to the .centerAlert status file and the CenterMonitorServerUrl key;
     * with that URL empty, nothing is sent.
     */
    public AlertReportListener(boolean toCenter) {
        this.pullToCenter = toCenter;
    }

    /**
     * Never returns: each pass takes the node map, scans every node except proxy nodes, then
     * sleeps intervalTime milliseconds. scanReport catches its own exceptions, so a failing node
     * does not stop the loop.
     */
    public void run() {
        while (true) {
            Hashtable nodePool = ESBEnviroment.getNodeMap();
            Enumeration keys = nodePool.keys();
            while (keys.hasMoreElements()) {
                String nodeID = (String) keys.nextElement();
                ServiceNode node = (ServiceNode) nodePool.get(nodeID);
                //跳过代理节点
                if(node.getType() == UAgentConstants.PROXY){
                	continue;
                }
                this.scanReport(node);
            }
            ResSystem.sleepForMilliseconds(this.intervalTime);
        }
    }

    public void scanReport(ServiceNode node){
		try {
			DebuggingLog
					.printUltraDetailedInfo(new StringBuilder("AlertReportListener::scanReport()")
					.append("node name:")
					.append(node.getServiceName())
					.append("----START")
					.toString());
			// Reports sit in REPORT_PATH under the parent of the node directory: a node path /a/n1
			// gives /a/ followed by REPORT_PATH.
			String reportPath = new StringBuilder(
					String.valueOf(new File(node.getPath()).getParent()))
					.append("/")
					.append(REPORT_PATH)
					.toString();
			String serverURL = "";
			if (!this.pullToCenter) {
				this.timestampFilePath = new StringBuilder(
						String.valueOf(node.getPath()))
						.append("/.alert")
						.toString();
				serverURL = ResSystem.getConfig().getProperty(
						"Moinitor Configuration",
						"MonitorServerUrl", "http://localhost:8080/SM/monitor");
			} else {
				this.timestampFilePath = new StringBuilder(
						String.valueOf(node.getPath())).append("/.centerAlert")
						.toString();

				serverURL = ResSystem.getConfig().getProperty(
						"Moinitor Configuration",
						CenterMonitorServerUrl, "");
			}
			// With no saved status, tracking starts from the first alert file found, and that
			// status is written at once so the next pass resumes from it; if it is still null,
			// this pass does nothing.
			SendStatusInfo sendStatusInfo = getSendStatusInfo(this.timestampFilePath);
			if (sendStatusInfo == null) {
				sendStatusInfo = getFirstTrcsFileInfo(reportPath, ALERT_PREFIX);
				writeSendStatusInfo(sendStatusInfo, this.timestampFilePath);
			}
			if (sendStatusInfo != null) {
				// Only files whose time is at or after the tracked file's time are listed, and
				// updateSendStatusFile sees that list before any sending.
				List<String> reportList = getReportList(reportPath, ALERT_PREFIX,getFileTime(sendStatusInfo.getFileName()));
				updateSendStatusFile(sendStatusInfo, reportPath, reportList,this.timestampFilePath);
				boolean flag = true;
				// Status "2" marks the saved range as finished, so the range is moved on before
				// sending. Example: saved end row 120 and the file now ends at 150, so the range
				// becomes 121 to 150 with status "0". If the file still ends at 120 and a newer
				// file exists, the range becomes that file's row 1 to its end and the old file
				// leaves the list; with no newer file, flag stops sending.
				if ("2".equals(sendStatusInfo.getStatus())) {
					if (reportList.size() >= 1) {
						String newfileEndRow = String.valueOf(getTrcsEndRow(new StringBuilder(
								String.valueOf(reportPath))
								.append("/")
								.append(reportList.get(0))
								.toString()));
						if (sendStatusInfo.getEndRow().equals(newfileEndRow)) {

							if (reportList.size() > 1) {
								sendStatusInfo = updateSendStatusInfo(
										sendStatusInfo,
										reportList.get(1), "1",
										String.valueOf(getTrcsEndRow(new StringBuilder(String
												.valueOf(reportPath))
												.append("/")
												.append(reportList.get(1))
												.toString())), "0");
								reportList.remove(0);
							} else {
								flag = false;
							}
						} else {
							sendStatusInfo = updateSendStatusInfo(sendStatusInfo,
									null,
									String.valueOf(Integer
											.parseInt(sendStatusInfo.getEndRow()) + 1),
									newfileEndRow, "0");
							writeSendStatusInfo(sendStatusInfo, this.timestampFilePath);
						}
					} else {
						flag = false;
					}
				}
				if (flag) {
					// Sends file by file. fileToAlertList returns rows only for the file named in
					// the status, so other files yield empty lists and are passed over until the
					// status reaches them.
					for (int i = 0; i < reportList.size(); i++) {
						File trcsFile = new File(new StringBuilder(String.valueOf(reportPath))
								.append("/")
								.append(reportList.get(i))
								.toString());
						ArrayList<Serializable> reports = fileToAlertList(trcsFile,
								node.getType(), node.getServiceName(),
								sendStatusInfo);
						if ((reports != null) && (reports.size() > 0)
								&& (!StringFunctions.isNullOrEmpty(serverURL))) {
							// Status "1" is saved before sending, so if the send never completes,
							// the next read of these rows flags them as repeat sends.
							sendStatusInfo.setStatus("1");
							writeSendStatusInfo(sendStatusInfo, this.timestampFilePath);
							String reportBeanResult = HttpReport.sendBean(
									reports, serverURL);

							// An empty reply keeps status "1"; any other reply becomes the status.
							// Anything but "2" is saved and ends this pass, so the same range is
							// tried again on the next interval.
							if (!StringFunctions.isNullOrEmpty(reportBeanResult)) {
								sendStatusInfo
										.setStatus(reportBeanResult);
							}
							if (!"2".equals(sendStatusInfo.getStatus())) {
								writeSendStatusInfo(sendStatusInfo,
										this.timestampFilePath);
								break;
							} else {
								String newfileEndRow = String
										.valueOf(
												getTrcsEndRow(
												new StringBuilder(
												String.valueOf(reportPath))
												.append(
												"/")
												.append(
												reportList
												.get(i))
												.toString()));
								// The file grew during sending: the range starts one row past the
								// old end, and i-- makes the loop read the same file again.
								if (!newfileEndRow
										.equals(sendStatusInfo.getEndRow())) {
									sendStatusInfo = updateSendStatusInfo(
											sendStatusInfo,
											null,
											String.valueOf(Integer.parseInt(sendStatusInfo.getEndRow()) + 1),
											newfileEndRow,
											"0");
									i--;
								} else if (i < reportList.size() - 1) {
									sendStatusInfo = updateSendStatusInfo(
											sendStatusInfo,
											reportList
													.get(i + 1),
											"1",
											String.valueOf(getTrcsEndRow(new StringBuilder(
															String.valueOf(reportPath))
															.append(
																	"/")
															.append(
																	reportList
																			.get(i + 1))
															.toString())),
											"0");
								}
								writeSendStatusInfo(sendStatusInfo,
										this.timestampFilePath);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, from reading, parsing or sending, ends this node's scan; the status
			// file keeps whatever was last written.
			ResSystem.getLog().note(e.getLocalizedMessage());
			ResSystem.getLog()
					.note("AlertReportListener::scanReport()--------------:connect sm fail!");
		}
		DebuggingLog
		.printUltraDetailedInfo("AlertReportListener::scanReport()--------------END");
    }

    /**
     * Builds one AlertReport per row from beginRow to endRow of the file named in the status; a
     * file with any other name gives an empty list. On failure, endRangeAtRowsRead is given the
     * count of reports already built, and those reports are still returned.
     */
    private ArrayList<Serializable> fileToAlertList(File file, int type,String name,SendStatusInfo sendStatusInfo){
        AlertReport report = null;
        ArrayList<Serializable> list = null;
        BufferedReader in = null;
        try {
        	list = new ArrayList<Serializable>();
        	in = new BufferedReader(new FileReader(file));
        	if(file.getName().equals(sendStatusInfo.getFileName())){
        		int beginRow = Integer.parseInt(sendStatusInfo.getBeginRow());
        		int endRow = Integer.parseInt(sendStatusInfo.getEndRow());
        		// Skip the rows before beginRow: beginRow 41 skips 40 rows.
        		for(int i=1;i<beginRow;i++){
        			readRow(in);
        		}
        		// Record ids join the file's time and the row number, so row 41 gives the time
        		// followed by _41.
        		String timeStmp = getFileTime(sendStatusInfo.getFileName());
        		for(int i=beginRow;i<=endRow;i++){
        			String alertLine = readRow(in);        			
                    report = new AlertReport();
                    report.setNodeType(String.valueOf(type));

                    report.setNodeName(name);
                    // The ip field carries ManageID from the UAgent Configuration section, not a
                    // network address.
                    report.setIp(ResSystem.getConfig().getProperty(UAgentConstants.UAGENT_CONFIGURATION,UAgentConstants.MANAGE_ID));
                    report.setPort(port);
                    //每行格式 年/月/日 时:分:秒,毫秒 Routing ID 消息ID 告警内容
                    String date = alertLine.substring(0,alertLine.indexOf(" "));
                    alertLine = alertLine.substring(alertLine.indexOf(" ")+1);//去掉日期
                    String time = alertLine.substring(0,alertLine.indexOf(" "));
                    alertLine = alertLine.substring(alertLine.indexOf(" ")+1);//去掉时间
                    date = date.replace("/", "-");
                    report.setTimeStamp(new StringBuilder(String.valueOf(date)).append(" ")
                    	    .append(time).toString());
                    String routingID = alertLine.substring(0,alertLine.indexOf(" "));
                    alertLine = alertLine.substring(alertLine.indexOf(" ")+1);//去掉routingID
                    report.setRoutingID(routingID);
                    String messageID = alertLine.substring(0,alertLine.indexOf(" "));
                    alertLine = alertLine.substring(alertLine.indexOf(" ")+1);//去掉messageID
                    report.setMessageID(messageID);
                    report.setMessageText(alertLine);
                    report.setRecord(new StringBuilder(String.valueOf(timeStmp)).append("_")
                    	    .append(i).toString());
                    // Status "1" means an earlier send of this range started without a confirmed
                    // reply, so each report is flagged as a repeat.
                    if(sendStatusInfo.getStatus().equals("1")){
                    	report.setRepeatSend("1");
                    }
                    list.add(report);
        		}
        	}
        }catch (Exception e) {
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
            endRangeAtRowsRead(sendStatusInfo, list.size());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ResSystem.getLog().reportException(e,e.getLocalizedMessage());
            }
            in = null;
        }
        return list;
    }

    /**
     * Lists alert files whose time string sorts at or after timestamp, sorted by name; an empty
     * timestamp matches every file, and a path that is not a readable directory gives an empty
     * list.
     */
    public List<String> getReportList(String reportPath) {
        File dir;
        File[] fileList;
        ArrayList<String> list = new ArrayList<String>();
        dir = new File(reportPath);
        fileList = dir.listFiles();
        if (fileList == null) {
            return list;
        }
        File file;
        for (int i = 0; i < fileList.length; i++) {
            file = fileList[i];
            if (file.getName().startsWith(ALERT_PREFIX)) {
                if (getFileTime(file.getName()).compareTo(timestamp) >= 0) {
                    list.add(file.getName());
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Replaces the file's content with one line, "timestamp lineNum"; FileWriter creates the file
     * if it is missing. Returns false only when the writer cannot be opened. timestampFilePath
     * must already be set by scanReport.
     */
    public boolean updateTimestamp() {

        File file = new File(timestampFilePath);
        try {
            if(pullToCenter && !file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        }
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(file));
            out.println(new StringBuilder(String.valueOf(this.timestamp)).append(" ")
                    .append(this.lineNum).toString());
        } catch (IOException e) {
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * Reads back the line written by updateTimestamp; a missing file resets the fields to empty
     * and 0, and an absent token leaves its field unchanged.
     */
    public void readTimestamp() {
        File file = new File(timestampFilePath);
        String tmp;
        if (!file.exists()) {
            this.timestamp = "";
            this.lineNum = 0;
            return;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            tmp = in.readLine();
            StringTokenizer st = new StringTokenizer(tmp);
            if (st.hasMoreTokens()) {
                this.timestamp = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                this.lineNum = (Integer.parseInt(st.nextToken()));
            }
        } catch (FileNotFoundException e) {
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        } catch (IOException e) {
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ResSystem.getLog().reportException(e,e.getLocalizedMessage());
            }
        }
    }
}
