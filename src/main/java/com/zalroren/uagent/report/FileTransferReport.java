/*
 * Holds one file transfer line as sixteen string fields with getters and setters, and is
 * Serializable so it travels as one object. Besides node identity and a time stamp, it carries the
 * transfer itself: command and request ids, path and file name, start and end time, size and
 * status. Even size and the times are text, so nothing is parsed or checked here. Unset fields
 * read null, except repeatSend.
 */
package com.zalroren.uagent.report;

import java.io.Serializable;

/**
 * One file transfer line of a node's FileTransfer trace file, sent to the monitor server.
 */
public class FileTransferReport implements Serializable {

	/**
	 * Changing this fixed number makes transfer lines serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4402657117312590571L;

	private String nodeType;
	private String ip;
	private String port;
	private String timeStamp;
	private String type;
	private String nodeName;
	private String commandId;
	private String path;
	private String fileName;
	private String startTime;
	private String endTime;
	/**
	 * Size is kept as a string, so a caller that needs a number must parse it and handle empty or
	 * non-numeric text itself.
	 */
	private String size;
	private String requestId;
	private String status;
	private String record;
	/**
	 * Each new report starts with "0" here.
	 */
	private String repeatSend = "0";

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getRepeatSend() {
		return repeatSend;
	}

	public void setRepeatSend(String repeatSend) {
		this.repeatSend = repeatSend;
	}
}
