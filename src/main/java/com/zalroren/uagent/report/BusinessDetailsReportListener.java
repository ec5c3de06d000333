/*
 * Runs an endless loop that, for every non-proxy node in the environment's node map, reads
 * business detail trace files from the report directory beside the node and hands their rows to
 * HttpReport.sendBean with the process monitor server URL. Progress is kept in a per-node
 * send-status record (file name, begin row, end row, status), persisted in a hidden .detail file
 * under the node path, so each pass resumes where the last one stopped. scanReport picks the file
 * and row range to send, fileToDetailList parses that range into report beans, and the record is
 * rewritten before and after each send. Status "2" is the only one that lets the code move on to
 * new rows or the next file.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.BusinessDetailsReport;
import com.zalroren.uagent.bean.SendStatusInfo;
import com.zalroren.uagent.common.UAgentConstants;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class BusinessDetailsReportListener extends ReportListener implements UAgentConstants{

	private String timestamp = "";
	/**
	 * Path of the status record for the node being scanned; scanReport resets it on each call, and
	 * every write within that call uses it.
	 */
	private String timestampFilePath;

	/**
	 * Never returns: each pass scans every node in the map once, then sleeps detailsIntervalTime
	 * milliseconds before the next pass.
	 */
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
			ResSystem.sleepForMilliseconds(detailsIntervalTime);
		}
	}
	

	/**
	 * Sends one node's unsent detail rows. Any exception, from parsing, file access or a failed
	 * send, is only logged, so the next pass of run starts again from the record last written to
	 * disk.
	 */
	public void scanReport(ServiceNode node) {
		try {
			DebuggingLog.printUltraDetailedInfo("BusinessDetailsReportListener::scanReport() " +
					"node name:" + node.getServiceName() + "----START");

			// Trace files live in REPORT_PATH under the parent of the node directory, while the
			// status record sits inside the node directory.
			String trcsPath = new File(node.getPath()).getParent() + "/" + REPORT_PATH;
			timestampFilePath = node.getPath() + "/.detail";
			SendStatusInfo sendStatusInfo = getSendStatusInfo(timestampFilePath);
			// With no saved record, the first trace file with the detail prefix seeds one, which
			// is saved at once; if that also gives null, nothing is sent for this node on this
			// pass.
			if (null == sendStatusInfo) {
				sendStatusInfo = getFirstTrcsFileInfo(trcsPath, DETAIL_PREFIX);
				writeSendStatusInfo(sendStatusInfo, timestampFilePath);
			}
			if (null != sendStatusInfo) {
				// Lists detail files from the recorded file's time onward, then passes the list
				// and the record to updateSendStatusFile before either is used.
				List<String> reportList = getReportList(trcsPath, 
						DETAIL_PREFIX, getFileTime(sendStatusInfo.getFileName()));
				updateSendStatusFile(sendStatusInfo, trcsPath, reportList, timestampFilePath);
				boolean isSend = true;
				// A record in status "2" has sent its last range, so the code works out what is
				// new. If the first listed file has grown, the range becomes its added rows, e.g.
				// end row 40 with 55 rows gives rows 41 to 55. If it has not grown, the next file
				// is taken from row 1 to its last row, or nothing is sent when there is no next
				// file.
				if ("2".equals(sendStatusInfo.getStatus())) {
					if(reportList.size() >= 1){
						String endRow = String.valueOf(getTrcsEndRow(trcsPath + "/" + reportList.get(0)));
						if(sendStatusInfo.getEndRow().equals(endRow)){
							if(reportList.size() > 1){
								sendStatusInfo = updateSendStatusInfo(sendStatusInfo, reportList.get(1), "1", 
										String.valueOf(getTrcsEndRow(trcsPath + "/" + reportList.get(1))), "0");
								// Dropping the finished file keeps index 0 of the list on the file
								// the record now names.
								reportList.remove(0);
							}
							else{
								isSend = false;
							}
						}
						else{
							sendStatusInfo = updateSendStatusInfo(sendStatusInfo, null,
									String.valueOf(Integer.parseInt(sendStatusInfo.getEndRow())+1), endRow , "0");
							writeSendStatusInfo(sendStatusInfo, timestampFilePath);
						}
					}
					else{
						isSend = false;
					}
				}

				if (isSend) {
					// fileToDetailList parses only the file the record names, so an empty list for
					// any other file is skipped; after each successful send the record is moved
					// on, so the next file matches.
					for (int i=0; i < reportList.size(); i++) {
						File reportFile = new File(trcsPath + "/" + reportList.get(i));
						ArrayList<Serializable> list = fileToDetailList(reportFile, sendStatusInfo);
						if(null == list || list.size() <= 0){
							continue;
						}
						if (!StringFunctions.isNullOrEmpty(PROCESS_MONITOR_SERVER_URL)) 
						{
							// Status "1" is saved before sending so that, if the send never
							// completes, the same rows are parsed next time with the repeat-send
							// flag set.
							sendStatusInfo.setStatus("1");
							writeSendStatusInfo(sendStatusInfo, timestampFilePath);
							String result = HttpReport.sendBean(list, PROCESS_MONITOR_SERVER_URL);
							// An empty reply leaves the status at "1".
							if(!StringFunctions.isNullOrEmpty(result)){
								sendStatusInfo.setStatus(result);
							}
						}
						else{
							continue;
						}
						// Any status other than "2" saves the record and ends this pass, so the
						// same range is sent again on the next one.
						if(!"2".equals(sendStatusInfo.getStatus())){
							writeSendStatusInfo(sendStatusInfo, timestampFilePath);
							break;
						}
						// After a successful send, a file that has more rows than the range ended
						// at gets a new range of the rest and i-- parses the same file again; this
						// also picks up rows held back when parsing stopped at a process change.
						// Otherwise the record moves to the next file, from row 1.
						String endRow = String.valueOf(getTrcsEndRow(trcsPath + "/" + reportList.get(i)));
						if(!endRow.equals(sendStatusInfo.getEndRow())){
							sendStatusInfo = updateSendStatusInfo(sendStatusInfo, null,
									String.valueOf(Integer.parseInt(sendStatusInfo.getEndRow())+1), endRow, "0");
							i--;
						}
						else if(i < reportList.size()-1){
							sendStatusInfo = updateSendStatusInfo(sendStatusInfo, reportList.get(i+1), "1",
									String.valueOf(getTrcsEndRow(trcsPath + "/" + reportList.get(i+1))), "0");
						}
						writeSendStatusInfo(sendStatusInfo, timestampFilePath);
					}
				}
			}
		} 

		catch (Exception e) {
			// Only the message is logged; the record on disk stays as last written.
			ResSystem.getLog().note(e.getLocalizedMessage());
			ResSystem.getLog().note("BusinessDetailsReportListener::scanReport()" +
				"--------------:connect fail!");
		}
		DebuggingLog.printUltraDetailedInfo("BusinessDetailsReportListener::scanReport()" +
				"--------------END");
	}
	
	
	/**
	 * Parses the recorded row range of file into BusinessDetailsReport beans, but only when file
	 * is the one the record names; any other file yields an empty list. It may lower the record's
	 * end row to the last row it actually parsed.
	 */
	private ArrayList<Serializable> fileToDetailList(File file, SendStatusInfo sendStatusInfo){ 
		ArrayList<Serializable> list = null;
		BufferedReader fReader = null;
		try {
			list = new ArrayList<Serializable>();
			fReader = new BufferedReader(new FileReader(file));
			if(file.getName().equals(sendStatusInfo.getFileName())){
				int beginRow = Integer.parseInt(sendStatusInfo.getBeginRow());
				int endRow = Integer.parseInt(sendStatusInfo.getEndRow());
				// Rows are 1-based, so beginRow 5 discards the first 4 rows.
				for (int i=1; i < beginRow; i++) {
					readRow(fReader);
				}
				String fileTime = getFileTime(sendStatusInfo.getFileName());
				String tempProcessId = "";
				int tempEndRow = 0;
				// Reading past the end of the file, or a line with too few fields, throws. The
				// catch then returns the reports collected so far, and the range ends before that row.
				for (int j = beginRow; j <= endRow; j++) {
					String line = readRow(fReader); // READ A LINE.
					BusinessDetailsReport report = new BusinessDetailsReport();
					// Each line is space-separated: date, time, process id, step id, type,
					// organization id, business type and result, with the rest kept as business
					// info. Each remainder is trimmed, so extra spaces between fields are
					// tolerated.
					String extDate = line.substring(0, line.indexOf(" "));
					line = line.substring(line.indexOf(" ")+1).trim();
					String extTime = line.substring(0, line.indexOf(" "));
					line = line.substring(line.indexOf(" ")+1).trim();
					// The eight-digit date gets dashes after its fourth and sixth digits.
					String extDatetime = extDate.substring(0,4)+"-"+extDate.substring(4,6)+"-"+extDate.substring(6,8);
					report.setGenerateTime(extDatetime+" "+extTime);
					String processId = line.substring(0, line.indexOf(" "));
					line = line.substring(line.indexOf(" ")+1).trim();
					report.setProcessId(processId);
					// One batch holds rows of a single process: the first row's process id is
					// kept, and the first row with a different id stops the loop.
					if (StringFunctions.isNullOrEmpty(tempProcessId)
							|| tempProcessId.equals(processId)) {
						String stepId = line.substring(0, line.indexOf(" "));
						line = line.substring(line.indexOf(" ")+1).trim();
						report.setStepId(stepId);
						String extType = line.substring(0, line.indexOf(" "));
						line = line.substring(line.indexOf(" ")+1).trim();
						report.setExtType(extType);
						String organizationId = line.substring(0, line.indexOf(" "));
						line = line.substring(line.indexOf(" ")+1).trim();
						report.setOrganizationId(organizationId);
						String businessType = line.substring(0, line.indexOf(" "));
						line = line.substring(line.indexOf(" ")+1).trim();
						report.setBusinessType(businessType);
						String result = line.substring(0, line.indexOf(" "));
						line = line.substring(line.indexOf(" ")+1).trim();
						report.setResult(result);
						report.setBusinessInfo(line);
						// The record id is the file time plus the row number, e.g. row 12 gives
						// the file time followed by _12.
						report.setRecord(fileTime+"_"+j);
						if(sendStatusInfo.getStatus().equals("1")){
							report.setRepeatSend("1");
						}
						tempProcessId = processId;
						list.add(report);
					} else {
						tempEndRow = j ;
						break;
					}
				}
				// tempEndRow is the first row of the next process, so the range ends one row
				// earlier, e.g. a change at row 30 makes it end at 29.
				if(tempEndRow != 0){
					sendStatusInfo.setEndRow(String.valueOf(tempEndRow-1));
				}
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			endRangeAtRowsRead(sendStatusInfo, list.size());
		}finally{
			try {
				if (fReader != null) {
					fReader.close();
				}
			} catch (IOException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
			fReader = null;
		}
		return list;
	}

	/**
	 * Lists the detail files in trcsPath whose file time compares at or after timestamp, sorted by
	 * name; a missing or unreadable directory gives an empty list.
	 */
	public List<String> getReportList(String trcsPath){
		List<String> reportList = new ArrayList<String>();
		File[] fileList = new File(trcsPath).listFiles();
		if(null == fileList){ 
			return reportList;
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].getName().startsWith(DETAIL_PREFIX) && getFileTime(fileList[i].getName()).compareTo(timestamp) >= 0 ) {
				reportList.add(fileList[i].getName());
			}
		}
		Collections.sort(reportList);
		return reportList;
	}

}
