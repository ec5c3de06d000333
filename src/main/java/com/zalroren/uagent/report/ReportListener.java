/*
 * Shared helpers for listeners that forward rows of trace files from a report directory. Report
 * files are picked by name prefix and ordered by the time part of their names, and the rows of one
 * file are tracked as a range. A one-line status file holds that position (file name, begin row,
 * end row, status): getSendStatusInfo reads it, writeSendStatusInfo rewrites it, and
 * getFirstTrcsFileInfo or updateSendStatusFile point it at the oldest existing file. Row counts
 * and readRow both skip blank lines, so counted rows and read rows line up.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.SendStatusInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class is abstract and Runnable but defines no run here, so each subclass supplies the loop
 * that uses these helpers.
 */
public abstract class ReportListener implements Runnable, UAgentConstants {
	/**
	 * Static configuration values are read once, when the class loads; later changes to the
	 * configuration do not reach them.
	 */
	public static final String port = ResSystem.getConfig().getProperty(UAGENT_CONFIGURATION, LISTEN_PORT);
	public static final String ip = ResSystem.getConfig().getProperty(UAGENT_CONFIGURATION, MANAGE_ID);
	/**
	 * Configured in seconds and stored in milliseconds: the default 60 gives 60000.
	 */
	public static final int intervalTime = ResSystem.getConfig().getIntegerProperty(UAGENT_CONFIGURATION, "IntervalTime", 60) * 1000;
	public static final String REPORT_PATH = "trcs";
	public static final String AUDIT_PREFIX = "Audit";
	public static final String STATS_PREFIX = "Stats";
	public static final String ALERT_PREFIX = "Alert";
	public static final String FILETRANSFER_PREFIX = "FileTransfer";
	public static final String DETAIL_PREFIX = "Detail";
	public static final String STATUS_PREFIX = "Status";
	/**
	 * Instance fields, unlike the static ones, are read from configuration each time a listener is
	 * constructed.
	 */
	public String PROCESS_MONITOR_SERVER_URL = ResSystem.getConfig().getProperty("Moinitor Configuration", "ProcessMonitorServerUrl",
			"http://127.0.0.1:8081/EIGConsole/processMonitor");
	public static final int detailsIntervalTime = ResSystem.getConfig().getIntegerProperty(UAGENT_CONFIGURATION, "DetailsIntervalTime", 60) * 1000;
	public static final int statusIntervalTime = ResSystem.getConfig().getIntegerProperty(UAGENT_CONFIGURATION, "StatusIntervalTime", 60) * 1000;
	public static final String ANONYMOUS = "anonymous";
	public static final String ANONYMOUS_SHOW = "匿名用户";
	public static final String UNKNOWN = "unknown";

	public String CENTER_SERVER_URL = ResSystem.getConfig().getProperty("Moinitor Configuration", CenterMonitorServerUrl, "");
	public String COMMON_SERVER_URL = ResSystem.getConfig().getProperty("Moinitor Configuration", "MonitorServerUrl", "http://localhost:8080/SM/monitor");
	public boolean pullToCenter = false;

	/**
	 * Takes the text between the first and the last dot and drops underscores, e.g.
	 * "Stats.10_30_45.trcs" gives "103045"; the name needs two dots around that part.
	 */
	public String getFileTime(String fileName) {
		return fileName.substring(fileName.indexOf(".") + 1, fileName.lastIndexOf(".")).replaceAll("_", "");
	}

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" built from the two parts into epoch milliseconds as a string; a
	 * parse failure is logged and yields "0".
	 */
	public String toTimeStamp(String date, String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long times = 0;
		try {
			times = format.parse(date + " " + time).getTime();
		} catch (ParseException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		return String.valueOf(times);
	}

	/**
	 * Takes the first name in sorted order, the oldest by file time, and covers all its non-blank
	 * rows as range 1..endRow with status "0". Returns null when no file matches or that file has
	 * no non-blank rows, without trying later files.
	 */
	public SendStatusInfo getFirstTrcsFileInfo(String reportPath, String prefix) {
		// The timestamp "0" lets through every name whose time part compares at or above "0" as a
		// string, which digit-led times do.
		List<String> trcsFileNameList = getReportList(reportPath, prefix, "0");
		SendStatusInfo sendStatusInfo = null;
		if (trcsFileNameList != null && trcsFileNameList.size() > 0) {
			String fileName = trcsFileNameList.get(0);
			String path = reportPath + "/" + fileName;
			int endRow = getTrcsEndRow(path);
			if (endRow > 0) {
				sendStatusInfo = new SendStatusInfo();
				sendStatusInfo.setFileName(fileName);
				sendStatusInfo.setBeginRow("1");
				sendStatusInfo.setEndRow(String.valueOf(endRow));
				sendStatusInfo.setStatus("0");
			}
		}

		return sendStatusInfo;
	}

	/**
	 * Filtering and sorting use plain string order, so time parts need equal width for string
	 * order to match time order. Returns null, not an empty list, when the directory cannot be
	 * listed.
	 */
	public List<String> getReportList(String reportPath, String prefix, String timestamp) {
		List<String> list = new ArrayList<String>();
		File[] reportFiles = new File(reportPath).listFiles();
		if (reportFiles == null)
			return null;

		for (int i = 0; i < reportFiles.length; i++) {
			if ((reportFiles[i].getName()).startsWith(prefix) && getFileTime(reportFiles[i].getName()).compareTo(timestamp) >= 0)
				list.add(reportFiles[i].getName());
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Counts lines that are not blank after trimming; a missing or unreadable file is logged and
	 * counts as 0.
	 */
	public int getTrcsEndRow(String trcsFilePath) {
		int endRow = 0;
		File file = new File(trcsFilePath);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			if (file.exists()) {
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (StringFunctions.isNullOrEmpty(line)) {
						continue;
					}
					endRow++;
				}
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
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
		return endRow;
	}

	/**
	 * The next row of a trace file: blank lines are passed over, as getTrcsEndRow counts only the
	 * others. Null at the end of the file.
	 */
	public String readRow(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		while (line != null && StringFunctions.isNullOrEmpty(line.trim())) {
			line = reader.readLine();
		}
		return line;
	}

	/**
	 * After a row of the stored range failed to parse, the range ends at the rowsRead rows before
	 * it, so the rest is read again on the next round instead of being taken as sent.
	 */
	public void endRangeAtRowsRead(SendStatusInfo sendStatusInfo, int rowsRead) {
		// A failure on the first row (rowsRead 0) leaves the range as it was; with beginRow 11 and
		// rowsRead 3 the end becomes 13.
		if (rowsRead > 0) {
			sendStatusInfo.setEndRow(String.valueOf(Integer.parseInt(sendStatusInfo.getBeginRow()) + rowsRead - 1));
		}
	}

	/**
	 * True only for an existing file with no line at all. A file of blank lines gives false here,
	 * although getTrcsEndRow counts 0 for it, and a missing file is logged and gives false.
	 */
	public boolean fileIsEmpty(String trcsFilePath) {
		File file = new File(trcsFilePath);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			if (file.exists() && reader.readLine() == null) {
				return true;
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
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
		return false;
	}

	/**
	 * Overwrites the file with one line of the four fields separated by spaces; a null record
	 * writes nothing.
	 */
	public void writeSendStatusInfo(SendStatusInfo sendStatusInfo, String sendInfoFilePath) {
		if (sendStatusInfo == null) {
			return;
		}
		File file = new File(sendInfoFilePath);
		BufferedWriter bw = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			bw = new BufferedWriter(new FileWriter(file));
			// The reader splits on single spaces and demands exactly four parts, so a file name
			// containing a space cannot be read back.
			String content = sendStatusInfo.getFileName() + " " + sendStatusInfo.getBeginRow() + " " + sendStatusInfo.getEndRow() + " " + sendStatusInfo.getStatus();
			bw.write(content);
		} catch (IOException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				}
				bw = null;
			}
		}
	}

	/**
	 * Creates an empty status file if none exists and returns null, as it also does when the first
	 * line does not split into exactly four parts. Only the first line is read.
	 */
	public SendStatusInfo getSendStatusInfo(String sendStatusFilePath) {

		File file = null;
		BufferedReader reader = null;
		SendStatusInfo sendStatusInfo = null;
		try {
			file = new File(sendStatusFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			reader = new BufferedReader(new FileReader(file));
			String content = reader.readLine();
			if (!StringFunctions.isNullOrEmpty(content)) {
				String[] contentArray = content.split(" ");
				if (contentArray != null && contentArray.length == 4) {
					sendStatusInfo = new SendStatusInfo();
					sendStatusInfo.setFileName(contentArray[0]);
					sendStatusInfo.setBeginRow(contentArray[1]);
					sendStatusInfo.setEndRow(contentArray[2]);
					sendStatusInfo.setStatus(contentArray[3]);
				}
			}
		} catch (IOException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				}
				reader = null;
			}
		}
		return sendStatusInfo;
	}

	/**
	 * Changes the given record in place and returns it; a null or empty argument keeps that
	 * field's current value.
	 */
	public SendStatusInfo updateSendStatusInfo(SendStatusInfo sendStatusInfo, String fileName, String beginRow, String endRow, String status) {
		if (!StringFunctions.isNullOrEmpty(fileName)) {
			sendStatusInfo.setFileName(fileName);
		}
		if (!StringFunctions.isNullOrEmpty(beginRow)) {
			sendStatusInfo.setBeginRow(beginRow);
		}
		if (!StringFunctions.isNullOrEmpty(endRow)) {
			sendStatusInfo.setEndRow(endRow);
		}
		if (!StringFunctions.isNullOrEmpty(status)) {
			sendStatusInfo.setStatus(status);
		}
		return sendStatusInfo;
	}

	/**
	 * When the recorded trace file no longer exists, points the record at the first entry of
	 * reportFileList with its full row range and status "0", then saves it. Nothing changes if the
	 * recorded file still exists or the new one has no non-blank rows; reportFileList must not be
	 * null.
	 */
	public void updateSendStatusFile(SendStatusInfo sendStatusInfo, String path, List<String> reportFileList, String recordFilePath) {
		String trcsFilePath = path + "/" + sendStatusInfo.getFileName();
		File trcsFile = new File(trcsFilePath);
		// 如果发现报表文件不存在即进入本if块，更新状态文件
		if (!trcsFile.exists() && reportFileList.size() > 0) {
			String fileName = reportFileList.get(0);
			String existTrcsPath = path + "/" + fileName;
			int endRow = getTrcsEndRow(existTrcsPath);
			if (endRow > 0) {
				sendStatusInfo.setFileName(fileName);
				sendStatusInfo.setBeginRow("1");
				sendStatusInfo.setEndRow(String.valueOf(endRow));
				sendStatusInfo.setStatus("0");
				writeSendStatusInfo(sendStatusInfo, recordFilePath);
			}
		}
	}

	/**
	 * Writes param unchanged as the request body and joins the reply lines with no separator; any
	 * failure is logged and the text read so far, often "", is returned.
	 */
	public static String sendPost(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			}
		}
		return result;
	}
}
