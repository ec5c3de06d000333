/*
 * Polls every non-proxy service node in a loop and forwards new rows of its stats log files to a
 * monitor server over HTTP. Per-node progress lives in a small status file, so a row range is sent
 * once and resumes after a restart. run drives the cycle: scanReport picks the file and row range
 * still to send, fileToStatsList turns those rows into StatsReport beans, and HttpReport.sendBean
 * posts them. A reply of "2" lets the scan move on, and any other reply stops it until the next
 * pass. The pullToCenter flag chooses both the server URL and the status file name.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.SendStatusInfo;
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

public class StatsReportListener extends ReportListener {

	/**
	 * Set by scanReport once the server returns "2" for a batch; run clears it before each node
	 * and sends the END marker only if it became true.
	 */
	private boolean hasNewData = false;
	/**
	 * Progress file of the node scanned last, the node path plus /.stats or /.centerStats;
	 * updateTimestamp and readTimestamp use it, so a scan must run first, since new File(null)
	 * throws NullPointerException.
	 */
	private String timestampFilePath;
	/**
	 * Lower bound for getReportList(String); file times are compared as strings, so the empty
	 * default admits every Stats file.
	 */
	private String timestamp = "";
	private int lineNum = 0;

	/**
	 * 提供不区分向Center端发送还是向本机发送的构造方法，默认为向本机发送
	 */
	public StatsReportListener() {
		this.pullToCenter = false;
	}
	
	/**
	 * 必须显示的设定pullToCenter，此时，只有在本地有Node的情况下才可以抓离线数据。
	 * 
	 * @param toCenter
	 * 			* true  向CenterMonitor发送离线日志数据。即Center端设定
	 * 			* false 向本机发送离线日志。
	 */
	public StatsReportListener(boolean toCenter) {
		this.pullToCenter = toCenter;
	}

	/**
	 * 开始监听离线文件及日志。
	 */
	public void run() {
		while (true) {
			// The node map is fetched again on each pass, so added or removed nodes take effect on
			// the next cycle.
			Hashtable nodeTable = ESBEnviroment.getNodeMap();
			Enumeration enu = nodeTable.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				ServiceNode node = (ServiceNode) nodeTable.get(key);
				/*
				 * 类型为3的节点不做Stats监听
				 */
				if (PROXY == node.getType()) {
					continue;
				}
				this.hasNewData = false;
				this.scanReport(node);
				try {
					if (this.hasNewData) {
						String serverUrl = "";
						if (pullToCenter) {
							serverUrl = ResSystem.getConfig().getProperty(
									"Moinitor Configuration",
									CenterMonitorServerUrl, "");

						} else {
							serverUrl = ResSystem
									.getConfig()
									.getProperty(
											"Moinitor Configuration",
											"MonitorServerUrl",
											"http://localhost:8080/SM/monitor");
						}
						// The END marker follows the batches of this node and goes to the same URL
						// choice that scanReport made.
						HttpReport.sendBean(new String("END"), serverUrl);
					}
				} catch (Exception ex) {
					ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
				}
			}
			// One full pass over all nodes is followed by one pause of intervalTime milliseconds.
			ResSystem.sleepForMilliseconds(intervalTime);
		}
	}

	/**
	 * 扫描离线日志文件
	 * 
	 * @param node
	 */
	public void scanReport(ServiceNode node) {
		try {

			DebuggingLog
					.printUltraDetailedInfo("StatsReportListener::scanReport()"
							+ "node name:" + node.getServiceName()
							+ "----START");

			// Reports sit in REPORT_PATH beside the node directory, e.g. node path /esb/nodeA
			// gives /esb/ followed by REPORT_PATH.
			String reportPath = new File(node.getPath()).getParent() + "/"
					+ REPORT_PATH;

			String serverUrl = "";
			if (!pullToCenter) {
				this.timestampFilePath = node.getPath() + "/" + ".stats";

				serverUrl = ResSystem.getConfig().getProperty(
						"Moinitor Configuration", "MonitorServerUrl",
						"http://localhost:8080/SM/monitor");

			} else {
				this.timestampFilePath = node.getPath() + "/" + ".centerStats";

				serverUrl = ResSystem.getConfig().getProperty(
						"Moinitor Configuration", CenterMonitorServerUrl, "");

			}

			SendStatusInfo sendStatusInfo = getSendStatusInfo(timestampFilePath);
			if (sendStatusInfo == null) {

				// With no saved progress, the first Stats file found becomes the start point and
				// is saved at once.
				sendStatusInfo = getFirstTrcsFileInfo(reportPath, STATS_PREFIX);

				writeSendStatusInfo(sendStatusInfo, timestampFilePath);

			}
			boolean thisTimeHasNewData = true;
			if (sendStatusInfo != null) {

				List<String> reportList = getReportList(reportPath, STATS_PREFIX,
						getFileTime(sendStatusInfo.getFileName()));

				updateSendStatusFile(sendStatusInfo, reportPath, reportList,
						timestampFilePath);

				// Status "2" means the saved range was already accepted, so the next range has to
				// be chosen before anything is sent.
				if ("2".equals(sendStatusInfo.getStatus())) {
					if (reportList.size() >= 1) {

						String newEndRow = String.valueOf(getTrcsEndRow(reportPath
								+ "/" + reportList.get(0)));

						// An unchanged end row means the current file has no new rows; the scan
						// then moves to the next file if one exists.
						if (sendStatusInfo.getEndRow().equals(newEndRow)) {

							if (reportList.size() > 1) {

								// The next file is sent from row 1 to its last row with status
								// "0", and the finished file leaves the list.
								sendStatusInfo = updateSendStatusInfo(
										sendStatusInfo, reportList.get(1), "1",
										String.valueOf(getTrcsEndRow(reportPath
												+ "/" + reportList.get(1))), "0");
								reportList.remove(0);

							} else {
								
								thisTimeHasNewData = false;
								
							}

						} else {

							// The file grew, so only the new rows are sent: saved end row 40 and a
							// file now 55 rows long give rows 41 to 55.
							sendStatusInfo = updateSendStatusInfo(sendStatusInfo,
									null, String.valueOf(Integer
											.parseInt(sendStatusInfo.getEndRow()) + 1),
									newEndRow, "0");

							writeSendStatusInfo(sendStatusInfo, timestampFilePath);

						}
					} else {
						
					    thisTimeHasNewData = false;

					}
				}
				if(thisTimeHasNewData){
					for (int i = 0; i < reportList.size(); i++) {

						File reportFile = new File(reportPath + "/"
								+ reportList.get(i));
	
						ArrayList<Serializable> reports = 
								fileToStatsList(reportFile, node.getType(), node
										.getServiceName(), sendStatusInfo);
	
						if(reports != null && reports.size() > 0
								&& !StringFunctions.isNullOrEmpty(serverUrl)) {
	
							// Saving status "1" before the post means a pass cut off mid-send
							// reloads "1", skips the "2" block and resends the same range, which
							// fileToStatsList marks with repeatSend.
							sendStatusInfo.setStatus("1");
							
							writeSendStatusInfo(sendStatusInfo, timestampFilePath);
	
							String sendResult = HttpReport.sendBean(reports,
									serverUrl);
	
							// An empty reply keeps status "1".
							if (!StringFunctions.isNullOrEmpty(sendResult)) {
	
								sendStatusInfo.setStatus(sendResult);
								
							}
	
							// Any reply other than "2" is saved and ends this scan, so the same
							// range is tried again on the next pass.
							if(!"2".equals(sendStatusInfo.getStatus())){
								writeSendStatusInfo(sendStatusInfo, timestampFilePath);
								break;
							}
							
							hasNewData = true;
	
							// The end row is read again because the file may have grown while the
							// batch was being sent.
							String currentTrcsEndRow = String.valueOf(getTrcsEndRow(reportPath
									+ "/" + reportList.get(i)));
	
							if (!currentTrcsEndRow.equals(sendStatusInfo.getEndRow())) {
	
								sendStatusInfo = updateSendStatusInfo(sendStatusInfo,
										null, String.valueOf(Integer
												.parseInt(sendStatusInfo.getEndRow()) + 1),
												currentTrcsEndRow, "0");
								
								// Stepping i back makes the loop read the same file again for the
								// rows that were just added.
								i--;
	
							} else if (i < (reportList.size() -1) ){
								
								// The file is done, so the range moves to all rows of the next
								// file; on the last file the status stays "2" and the next pass
								// compares end rows again.
								sendStatusInfo = updateSendStatusInfo(sendStatusInfo, 
										reportList.get(i + 1), "1", 
										String.valueOf(getTrcsEndRow(reportPath
												+ "/" + reportList.get(i + 1))), "0");
								
							}
							writeSendStatusInfo(sendStatusInfo, timestampFilePath);
						}
					}
				}
			}
		} catch (Exception e) {

			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			ResSystem.getLog().note(
					"AuditReportListener::scanReport()"
							+ "--------------:connect sm fail!");

		}
		DebuggingLog.printUltraDetailedInfo("StatsReportListener::scanReport()"
				+ "--------------END");
	}

	/**
	 * 将日志文件中内容读出并封装为Report对象
	 * 
	 * @param file
	 * @param nodeName
	 * @return
	 */
	private ArrayList<Serializable> fileToStatsList(File file, int nodeType,
			String nodeName, SendStatusInfo sendStatusInfo) {
		// A null result is skipped by scanReport.
		if (file.canRead() == false) {
			return null;
		}
		ArrayList<Serializable> statsList = null;
		String line = null;
		int i;
		BufferedReader reader = null;
		StringTokenizer st = null;

		try {
			statsList = new ArrayList<Serializable>();
			reader = new BufferedReader(new FileReader(file));
			// Only the file named in the status info is read; any other file gives an empty list,
			// which scanReport skips without posting.
			if (file.getName().equals(sendStatusInfo.getFileName())) {

				int beginRow = Integer.parseInt(sendStatusInfo.getBeginRow());
				int endRow = Integer.parseInt(sendStatusInfo.getEndRow());

				// Rows are numbered from 1, so beginRow - 1 rows are skipped first.
				for (i = 1; i < beginRow; i++) {
					readRow(reader);
				}

				String fileTime = getFileTime(sendStatusInfo.getFileName());

				for (i = beginRow; i <= endRow; i++) {
					line = readRow(reader);

					StatsReport report = new StatsReport();
					report.setNodeType(String.valueOf(nodeType));
					report.setNodeName(nodeName);
					report.setIp(ResSystem.getConfig().getProperty(
							UAGENT_CONFIGURATION, MANAGE_ID));
					report.setPort(this.port);
					// The record id joins the file time and the row number, e.g. row 41 of a file
					// with time T becomes T_41.
					report.setRecord(fileTime + "_" + i);
					st = new StringTokenizer(line);
					if (st.hasMoreTokens()) {
						// A date token and a time token are joined by toTimeStamp; a line with
						// only one token makes the second nextToken throw, and the batch then ends
						// through the catch below.
						report.setTimeStamp(toTimeStamp(st.nextToken(), st
								.nextToken()));
					}
					// Later columns are optional and filled in order, so a short line leaves the
					// trailing fields unset.
					if (st.hasMoreTokens()) {
						report.setListenerName(st.nextToken()); // Listener name
					}
					if (st.hasMoreTokens()) {
						report.setUri(st.nextToken());// Uri
					}
					if (st.hasMoreTokens()) {
						report.setTotalTx(st.nextToken()); // Total Tx
					}
					if (st.hasMoreTokens()) {
						report.setSuccessfulTx(st.nextToken()); //Successful Tx
					}
					if (st.hasMoreTokens()) {
						report.setRejectedTx(st.nextToken()); //Rejected Tx
					}
					if (st.hasMoreTokens()) {
						report.setAverageTimeOfResponse(st.nextToken());//Average
					}
					if (st.hasMoreTokens()) {
						report.setMaxTimeOfResponse(st.nextToken());//Max
					}
					if (st.hasMoreTokens()) {
						report.setMinTimeOfResponse(st.nextToken());//Min
					}
					if (st.hasMoreTokens()) {
						report.setAverageTimeOfPreProcessing(st.nextToken()); //Average pre processing time
					}
					if (st.hasMoreTokens()) {
						report.setAverageTimeOfAppProcessing(st.nextToken());//App processing time
					}
					if (st.hasMoreTokens()) {
						report.setAverageTimeOfPostProcessing(st.nextToken());//Post processing time
					}

					// Status "1" on entry means an earlier post of this range did not finish, so
					// the server is told that the record is a resend.
					if (sendStatusInfo.getStatus().equals("1")) {

						report.setRepeatSend("1");

					}

					statsList.add(report);
				}
				return statsList;

			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			// When reading or parsing fails, the rows built so far are still returned, and their
			// count is passed to endRangeAtRowsRead.
			endRangeAtRowsRead(sendStatusInfo, statsList.size());
			return statsList;
		} finally {
            try {
                reader.close();
            } catch (IOException e) {
                ResSystem.getLog().reportException(e, e.getLocalizedMessage());
            }
			reader = null;
		}
		return statsList;
	}

	/**
	 * 返回目标路径下所有StatsXXXXXX文件名称List
	 * 
	 * @param reportPath
	 * @return
	 */
	public List<String> getReportList(String reportPath) {
		List<String> fileList = new ArrayList<String>();
		File dir = new File(reportPath);
		File[] fileArray = dir.listFiles();

		if (fileArray == null) {
			return fileList;
		}

		for (int i = 0; i < fileArray.length; ++i) {
			// A file is kept when its time is not earlier than timestamp; with timestamp empty,
			// every Stats file passes.
			if (fileArray[i].getName().startsWith(STATS_PREFIX)
					&& getFileTime(fileArray[i].getName()).compareTo(timestamp) >= 0) { // 判断文件名称是否以 Stats 开头
				fileList.add(fileArray[i].getName());
			}
		}
		// 按照文件名称自然排序
		java.util.Collections.sort(fileList);
		return fileList;
	}

	/**
	 * 更新时间戳文件
	 * 
	 * @return
	 */
	public boolean updateTimestamp() {
		PrintWriter out = null;
		File timestampFile = new File(timestampFilePath);
		try {
			// In center mode the file is created first if it does not exist.
			if((this.pullToCenter) && (!timestampFile.exists())){
				timestampFile.createNewFile();
			}
		} catch (IOException e1) {
			ResSystem.getLog().reportException(e1, e1.getLocalizedMessage());
		}
		try {
			out = new PrintWriter(new FileWriter(timestampFile));

			// Writes a single line, the timestamp and the row count separated by a space, and
			// replaces any earlier content.
			out.println(timestamp + " " + lineNum);
		} catch (IOException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			return false;
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return true;
	}

	/**
	 * 读取时间戳文件
	 */
	public void readTimestamp() {
		BufferedReader reader = null;
		File timestampFile = new File(timestampFilePath);
		StringTokenizer st = null;
		String tmp;

		// 如果timestamp文件不存在 初始化timestamp变量为空
		if (!timestampFile.exists()) {
			this.timestamp = "";
			this.lineNum = 0;
			return;
		}
		try {
			reader = new BufferedReader(new FileReader(timestampFile));
			// Only the first line is read, and it must hold the timestamp and then the row count.
			tmp = reader.readLine().trim();

			st = new StringTokenizer(tmp);
			if (st.hasMoreTokens()) {
				this.timestamp = st.nextToken();
			}
			// With only one token on the line, lineNum keeps its earlier value.
			if (st.hasMoreTokens()) {
				this.lineNum = Integer.parseInt(st.nextToken());
			}
		} catch (FileNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} catch (IOException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Prints the value that toTimeStamp builds from a sample date token and time token.
	 */
	public static void main(String[] args) {
		System.out.println((new StatsReportListener()).toTimeStamp(
				"2012/02/08", "11:16:54"));
	}
}
