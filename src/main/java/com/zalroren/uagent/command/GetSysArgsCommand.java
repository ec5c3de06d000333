/*
 * Reads two values from the Monitor section of a node's config file. The client sends the service
 * name, path and file name. The server answers with one "openSystemMonitor/reportFrequency" line
 * between transfer markers, then a status code and a message. The client splits that line into its
 * two fields. On any failure the server writes an empty line where the payload would be, so the
 * reply keeps its shape.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Properties;

public class GetSysArgsCommand extends UAgentCommand implements Serializable {

	private static final long serialVersionUID = 6312439137066930736L;
	/**
	 * The first three fields are request arguments set before execute; the last two are results
	 * filled in by execute.
	 */
	private String serviceName;
	private String path;
	private String fileName;
	private String openSystemMonitor;
	private String reportFrequency;

	public GetSysArgsCommand() {
		super();
		setCode(GET_SYS_ARGS);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOpenSystemMonitor() {
		return openSystemMonitor;
	}

	public void setOpenSystemMonitor(String openSystemMonitor) {
		this.openSystemMonitor = openSystemMonitor;
	}

	public String getReportFrequency() {
		return reportFrequency;
	}

	public void setReportFrequency(String reportFrequency) {
		this.reportFrequency = reportFrequency;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void execute(InputStream input, PrintWriter out) throws IOException {
		// write command to server
		out.println(this.getServiceName());
		out.println(this.getPath());
		out.println(this.getFileName());
		String payload = "";
		DataInputStream in = exchange(input);

		// read command result and message.
		String line;
		try {
			line = in.readLine();
			// Marker lines are skipped and the last other line before a status line is kept as the
			// payload; a status line ends the loop.
			while (line != null) {
				if (END_TRANS.equalsIgnoreCase(line)
						|| BEGIN_TRANS.equalsIgnoreCase(line)) {
					line = in.readLine();
					continue;
				}
				if (String.valueOf(SUCESS).equalsIgnoreCase(line)
						|| String.valueOf(FAILED).equalsIgnoreCase(line)
						|| String.valueOf(UNKNOWN).equalsIgnoreCase(line)) {
					break;
				}
				payload = line;
				line = in.readLine();
			}

			// If the stream ended before any status line, line is null here and parseInt throws,
			// so the catch sets FAILED.
			setResult(Integer.parseInt(line));
			String msg = in.readLine();
			setMsg(msg);
			// payload has the form "openSystemMonitor/reportFrequency"
			if (!StringFunctions.isNullOrEmpty(payload)) {
				// Example: "true/60" sets the monitor to true and the frequency to 60, and "true"
				// alone sets only the monitor; any other number of parts leaves both unset.
				String[] parts = payload.split("/");
				if (parts.length == 2) {
					this.setReportFrequency(parts[1]);
					this.setOpenSystemMonitor(parts[0]);
				}
				if (parts.length == 1) {
					this.setOpenSystemMonitor(parts[0]);
				}
			}

		} catch (Exception ex) {
			setResult(FAILED);
			ex.printStackTrace();
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		// read command argument from client.
		DataInputStream in = exchange(input);
		String serviceName = in.readLine();
		String path = in.readLine();
		String fileName = in.readLine();
		File homeDir = new File(String.valueOf(ESBEnviroment.home));
		// path is appended to home with no separator added, so it must begin with one.
		File nodeDir = new File(ESBEnviroment.home + path);
		// The request is refused unless isWithin accepts the node directory under home and the
		// file under the node directory; a missing file name line (null) is refused as well.
		if (fileName == null || !isWithin(homeDir, nodeDir)
				|| !isWithin(nodeDir, new File(nodeDir, fileName))) {
			out.println();// 空返回值
			out.println(FAILED);
			out.println("Get-Config-System-Args command is failed!");
			return;
		}
		ServiceNode node = new ServiceNode();
		node.setPath(ESBEnviroment.home+path);
		node.setServiceName(serviceName);

		// return result and message
		node.readConfigFile(fileName);
		ConfigurationProperties cp = node.getCp();
		Properties properties = null;
		if (cp != null) {
			properties = cp.getSection("Monitor");
		}
		// A null configuration or a missing Monitor section both end with FAILED.
		if (cp == null || properties == null) {
			out.println();// 空返回值
			out.println(FAILED);
			out.println("Get-Config-System-Args command is failed!");
			return;
		}
		if (cp != null && properties != null) {
			String openSystemMonitor = properties
					.getProperty(OPEN_SYSTEM_MONITOR);
			String reportFrequency = properties.getProperty(REPORT_FREQUENCY);
			out.println(BEGIN_TRANS);
			// A key absent from the section is sent as the text null, for example "null/30".
			out.println(openSystemMonitor + "/" + reportFrequency);
			out.println(END_TRANS);
		}

		out.println(SUCESS);
		out.println("Get-Config-System-Args command is successful!");

	}

}
