/*
 * Polls every non-proxy service node without end and streams rows of its FileTransfer report files
 * to the monitor server, resuming where the last pass stopped. Progress lives in a SendStatusInfo
 * (file name, first and last row, status) that scanReport keeps in the node's ".fileTransfer" file
 * through getSendStatusInfo and writeSendStatusInfo. On each pass scanReport fixes the row range
 * to send, fileToFileTransferList parses those rows into FileTransferReport beans,
 * HttpReport.sendBean posts them, and the reply status decides whether the range grows, moves to
 * the next file or stops. readTimestamp, updateTimestamp and getReportList(String) keep a separate
 * timestamp and line number under that same file path and are not called from scanReport.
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

public class FileTransferReportListener extends ReportListener {
  /**
   * Set by scanReport for each node, so after a pass it holds the last scanned node's path;
   * readTimestamp and updateTimestamp use whatever value it has then.
   */
  private String timestampFilePath;
  /**
   * With lineNum, the pair read and written by readTimestamp and updateTimestamp; the empty
   * default makes getReportList(String) accept every alert file.
   */
  private String timestamp = "";
  private int lineNum = 0;

  public void run(){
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
      ResSystem.sleepForMilliseconds(intervalTime);
    }
  }
  /**
   * Description:
   * 扫描指定node节点trcs目录中FileTransfer文件生成的FileTransferReport并且发送
   * @param node
   */
  public void scanReport(ServiceNode node){
  	try{
      DebuggingLog.printUltraDetailedInfo("FileTransferReportListener::scanReport()node name:" + node.getServiceName() + "----START");
      String reportPath = new File(node.getPath()).getParent() + "/" + REPORT_PATH;
      String serverUrl = ResSystem.getConfig()
			.getProperty("Moinitor Configuration", "MonitorServerUrl",
			  "http://localhost:8080/SM/monitor");
      // 发送进度文件路径
      timestampFilePath = node.getPath() + "/.fileTransfer";
      // The progress file sits inside the node path itself, unlike the report directory one level
      // up.
      SendStatusInfo sendStatusInfo = getSendStatusInfo(timestampFilePath);
      // With no saved progress, start from the first report file and save that at once; if that
      // also yields null, this node sends nothing this pass.
      if (sendStatusInfo == null) {
        sendStatusInfo = getFirstTrcsFileInfo(reportPath, FILETRANSFER_PREFIX);
        writeSendStatusInfo(sendStatusInfo, timestampFilePath);
      }
      if (sendStatusInfo != null) {
        // The returned names are joined onto reportPath, and the first one is treated as the file
        // recorded in the status.
        List<String> reportList = getReportList(reportPath, FILETRANSFER_PREFIX, getFileTime(sendStatusInfo.getFileName()));
        //判断是否已经保存当前文件的最后一行记录
        updateSendStatusFile(sendStatusInfo, reportPath, reportList, timestampFilePath);
        /***判断status为2时有没新的数据***/
        boolean hasNewData = true;
        // Status "2" means the recorded range was fully sent. If the file has no rows past endRow,
        // move to the next file with rows 1 to its last row, or stop when there is none; if it has
        // grown, the range becomes the new rows, e.g. endRow 40 in a file now 55 rows long gives
        // 41 to 55.
        if ("2".equals(sendStatusInfo.getStatus())) {
          if (reportList.size() >= 1) {
            String newEndRow = String.valueOf(getTrcsEndRow(reportPath + "/" + reportList.get(0)));
            if (sendStatusInfo.getEndRow().equals(newEndRow)) {
              if (reportList.size() > 1) {
                sendStatusInfo = updateSendStatusInfo(sendStatusInfo, reportList.get(1), "1", String.valueOf(getTrcsEndRow(reportPath + "/" + reportList.get(1))), "0");
                reportList.remove(0);
              } else {
                hasNewData = false;
              }
            } else {
              sendStatusInfo = updateSendStatusInfo(sendStatusInfo, null, String.valueOf(Integer.parseInt(sendStatusInfo.getEndRow()) + 1), newEndRow, "0");
              writeSendStatusInfo(sendStatusInfo, timestampFilePath);
            }
          } else {
            hasNewData = false;
          }
        }
        if (hasNewData) {
          // Only the file named in the status yields rows; for any other file
          // fileToFileTransferList returns an empty list and nothing is sent for it.
          for (int i = 0; i < reportList.size(); i++) {
            File reportFile = new File(reportPath + "/" + reportList.get(i));
            ArrayList<Serializable> reports = fileToFileTransferList(reportFile, node.getType(), node.getServiceName(), sendStatusInfo);
            if (reports != null && reports.size() > 0 && !StringFunctions.isNullOrEmpty(serverUrl)) {
              // 增加状态-发送中
              sendStatusInfo.setStatus("1");
              // Saved before sending so that, if the pass is cut short, the next pass reads status
              // "1" and marks the same rows as resent.
              writeSendStatusInfo(sendStatusInfo, timestampFilePath);
              String sendResult = HttpReport.sendBean(reports, serverUrl);
              // 1:成功发送并更新成功  0:有性能发送失败   2:当前文件已全部发送
              if (!StringFunctions.isNullOrEmpty(sendResult)) {
                // An empty reply keeps status "1".
                sendStatusInfo.setStatus(sendResult);
              }
              // The file may have grown while sending: then the range moves to the new rows and
              // i-- repeats this same file; otherwise the range moves to all rows of the next
              // file, if any.
              if ("2".equals(sendStatusInfo.getStatus())) {
                String currentTrcsEndRow = String.valueOf(getTrcsEndRow(reportPath + "/" + reportList.get(i)));
                if (!(currentTrcsEndRow).equals(sendStatusInfo.getEndRow())) {
                  sendStatusInfo = updateSendStatusInfo(sendStatusInfo, null, String.valueOf(Integer.parseInt(sendStatusInfo.getEndRow()) + 1), currentTrcsEndRow, "0");
                  i--;
                } else {
                  if (i < reportList.size() - 1) {
                    sendStatusInfo = updateSendStatusInfo(sendStatusInfo, reportList.get(i + 1), "1", String.valueOf(getTrcsEndRow(reportPath + "/" + reportList.get(i + 1))), "0");
                  }
                }
                writeSendStatusInfo(sendStatusInfo, timestampFilePath);
              } else {
                // On any other status the loop stops, leaving the remaining files for the next
                // pass.
                writeSendStatusInfo(sendStatusInfo, timestampFilePath);
                break;
              }
            }
          }
        }
      }

    } catch(Exception e){
        // Any failure, including an IOException from sendBean, ends this node's pass; the saved
        // status stays as it was last written.
        ResSystem.getLog().note(e.getLocalizedMessage());
        ResSystem.getLog().note("FileTransferReportListener::scanReport()--------------:connect sm fail!");
    }
  DebuggingLog.printUltraDetailedInfo("FileTransferReportListener::scanReport()--------------END");
}

  /**
   * Description:
   * 将FileTransfer文件中待发送的行读入一个容器中，用于发送到SM服务器
   * @param file
   *        FileTransfer文件
   * @param type
   *        节点类型
   * @param name
   *        节点名称
   * @param sendStatusInfo
   *        发送进度
   * @return
   */
  private ArrayList<Serializable> fileToFileTransferList(File file, int type, String name, SendStatusInfo sendStatusInfo) {
    // Parses rows beginRow through endRow of the status's file; for a file with any other name an
    // empty list comes back.
    ArrayList<Serializable> list = null;
    BufferedReader reader = null;
    try {
      list = new ArrayList<Serializable>();
      reader = new BufferedReader(new FileReader(file));

      if (file.getName().equals(sendStatusInfo.getFileName())) {
        int beginRow = Integer.parseInt(sendStatusInfo.getBeginRow());
        int endRow = Integer.parseInt(sendStatusInfo.getEndRow());
        // 从beginRow读到endRow
        for (int i = 1; i < beginRow; i++) {
          // Rows are numbered from 1, so beginRow - 1 rows are read and dropped first.
          readRow(reader);
        }
        String fileTime = getFileTime(sendStatusInfo.getFileName());
        for (int j = beginRow; j <= endRow; j++) {
          String line = readRow(reader);

          FileTransferReport report = new FileTransferReport();

          report.setNodeType(String.valueOf(type));
          report.setIp(ResSystem.getConfig().getProperty(UAGENT_CONFIGURATION, MANAGE_ID));
          report.setPort(port);
          // Each row is expected as date, time, text up to "- ", then space-separated type, node
          // name, command id, path, file name, start time, end time, size and request id, with the
          // remainder taken as the status.
          String date = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          String time = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          // Slashes in the date become dashes, e.g. a/b/c becomes a-b-c.
          report.setTimeStamp(date.replace("/", "-") + " " + time);
          // Skips to two characters past the first "-", i.e. past the "- " separator.
          line = line.substring(line.indexOf("-")+2, line.length());
          String fileTransferType = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setType(fileTransferType);
          String nodeName = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setNodeName(nodeName);
          String commandId = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setCommandId(commandId);
          String path = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setPath(path);
          String fileName = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setFileName(fileName);
          String startTime = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setStartTime(startTime);
          String endTime = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setEndTime(endTime);
          String size = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setSize(size);
          String requestId = line.substring(0, line.indexOf(" "));
          line = line.substring(line.indexOf(" ") + 1);
          report.setRequestId(requestId);
          report.setStatus(line);
          //将文件时间和行号作为唯一标识传入SM
          report.setRecord(fileTime + "_" + j);
          // 状态为发送中时标记为重发
          if (sendStatusInfo.getStatus().equals("1")) {
            // Status "1" here means an earlier send of this range did not finish.
            report.setRepeatSend("1");
          }
          // E.g. row 41 gets the record fileTime_41, so resent rows carry the same ids as the
          // first attempt.
          list.add(report);
        }
        return list;
      }
    } catch (Exception e) {
      // A bad or missing row ends parsing: the reports built so far are returned and
      // endRangeAtRowsRead is given their count.
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());
      endRangeAtRowsRead(sendStatusInfo, list.size());
      return list;
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        ResSystem.getLog().reportException(e, e.getLocalizedMessage());
      }
      reader = null;
    }
    return list;
  }
  /**
   * Description:获取该节点时间不早于timestamp的Alert文件名称的列表
   * @param path
   *        文件所在路径
   * @return
   */
  public List<String> getReportList(String path) {
    // The time check compares strings lexicographically; an unlistable path gives an empty list
    // rather than null.
    List<String> list = new ArrayList<String>();
    File[] reportFiles = new File(path).listFiles();
    if (reportFiles == null){
      return list;
    }
    for (int i = 0; i < reportFiles.length; i++) {
      if (reportFiles[i].getName().startsWith(ALERT_PREFIX) && getFileTime(reportFiles[i].getName()).compareTo(timestamp) >= 0) {
        list.add(reportFiles[i].getName());
      }
    }
    Collections.sort(list);
    return list;
  }
  /**
   * Description: 更新时间戳
   * 将filetransfer扫描的进度写入指定文件中
   * @return
   */
  public boolean updateTimestamp() {
    // Overwrites the file with one line "timestamp lineNum", the form readTimestamp parses;
    // returns false only when that write fails.
    File file = new File(timestampFilePath);
    try {
      // The file is created up front only when pullToCenter is set.
      if (pullToCenter && !file.exists()) {
        file.createNewFile();
      }
    } catch (IOException e) {
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());

    }
    PrintWriter writer = null;
    try {
      writer = new PrintWriter(new FileWriter(file));
      writer.println(timestamp + " " + lineNum);
    } catch (IOException e) {
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());

      return false;
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
    return true;
  }
  /**
   * Description: 读取时间戳
   * 读取filetransfer扫描的进度，如果不存在文件则说明还没有扫过，timestamp置为空
   */
  public void readTimestamp() {

    // Only the first line is read; a missing second token leaves lineNum at its previous value.
    File file = new File(timestampFilePath);
    if (!file.exists()) { // 不存在文件则timestamp为""
      timestamp = "";
      lineNum = 0;
      return;
    }
    //如果文件存在则读取第一行
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String tmp = null;
      tmp = reader.readLine();
      StringTokenizer tokenizer = new StringTokenizer(tmp);
      if (tokenizer.hasMoreTokens()) {
        timestamp = tokenizer.nextToken();
      }
      if (tokenizer.hasMoreTokens()) {
        lineNum = Integer.parseInt(tokenizer.nextToken());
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
}
