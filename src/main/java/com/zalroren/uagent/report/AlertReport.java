/*
 * Holds one alert line as string fields with getters and setters, and is Serializable so the whole
 * alert travels as one object. It keeps node type, name, ip and port, the time stamp, the routing
 * and message ids and the text, all as unchecked text. Fields never set read back null, except
 * repeatSend.
 */
package com.zalroren.uagent.report;

import java.io.Serializable;

/**
 * One alert line of a node's Alert trace file, sent to the monitor server.
 */
public class AlertReport implements Serializable {

	/**
	 * A fixed serial number; changing it breaks reading alerts serialized before the change.
	 */
	private static final long serialVersionUID = -2281750542376542637L;

	private String nodeType;
	private String nodeName;
	private String ip;
	private String port;
	private String timeStamp;
	private String routingID;
	private String messageID;
	private String messageText;
	private String record;
	/**
	 * Every new alert starts with "0" here, never null.
	 */
	private String repeatSend = "0";

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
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

	public String getRoutingID() {
		return routingID;
	}

	public void setRoutingID(String routingID) {
		this.routingID = routingID;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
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
