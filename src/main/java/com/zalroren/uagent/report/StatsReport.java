/*
 * Holds one statistics record for a listener and URI: transaction counts, response and processing
 * times, the reporting node and rule, plus delivery flags. Every value is a String and each setter
 * stores its argument with no parsing or checks, so any conversion falls to the code that fills or
 * reads the record.
 */
package com.zalroren.uagent.report;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 维护事务的平均响应时间，最大和最小响应时间，以及成功交易数目、失败交易数目
 */
public class StatsReport implements Serializable {
	/**
	 * Fixed so that serialized records stay readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3671157756650239488L;
	private String id;
	private String timeStamp;
	private String listenerName;
	private String uri;
	/**
	 * Counts are kept as text; nothing here ties totalTx to successfulTx and rejectedTx, so
	 * callers must keep them consistent.
	 */
	private String totalTx;
	private String successfulTx;
	private String rejectedTx;
	/**
	 * Times are also text, with no unit fixed by this class.
	 */
	private String averageTimeOfResponse;
	private String maxTimeOfResponse;
	private String minTimeOfResponse;
	private String averageTimeOfPreProcessing;
	private String averageTimeOfAppProcessing;
	private String averageTimeOfPostProcessing;
	private String ip;
	private String port;
	private String nodeType;
	private String nodeName;
	private String nodeId;
	private String isProcessed;
	/**
	 * A raw Hashtable with no key or value types, so entries need casts when read; it stays null
	 * until setIntervalReports is called.
	 */
	private Hashtable intervalReports;
	private String ruleId;
	/**
	 * Free text that no other member of this class reads.
	 */
	private String record;
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}
	/**
	 * The only field with a default: "0" until set, while every other field starts null.
	 */
	private String repeatSend="0";
	public String getRepeatSend() {
		return repeatSend;
	}
	public void setRepeatSend(String repeatSend) {
		this.repeatSend = repeatSend;
	}
	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public Hashtable getIntervalReports() {
		return intervalReports;
	}
	/**
	 * Keeps the table passed in, not a copy, so later changes by the caller show through
	 * getIntervalReports.
	 */
	public void setIntervalReports(Hashtable intervalReports) {
		this.intervalReports = intervalReports;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	/**
	 * isProcessed is a string flag whose values are set by callers and not checked here.
	 */
	public String getIsProcessed() {
		return isProcessed;
	}
	public void setIsProcessed(String isProcessed) {
		this.isProcessed = isProcessed;
	}
	public String getListenerName() {
		return listenerName;
	}
	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getTotalTx() {
		return totalTx;
	}
	public void setTotalTx(String totalTx) {
		this.totalTx = totalTx;
	}
	public String getSuccessfulTx() {
		return successfulTx;
	}
	public void setSuccessfulTx(String successfulTx) {
		this.successfulTx = successfulTx;
	}
	public String getRejectedTx() {
		return rejectedTx;
	}
	public void setRejectedTx(String rejectedTx) {
		this.rejectedTx = rejectedTx;
	}
	public String getAverageTimeOfResponse() {
		return averageTimeOfResponse;
	}
	public void setAverageTimeOfResponse(String averageTimeOfResponse) {
		this.averageTimeOfResponse = averageTimeOfResponse;
	}
	public String getMaxTimeOfResponse() {
		return maxTimeOfResponse;
	}
	public void setMaxTimeOfResponse(String maxTimeOfResponse) {
		this.maxTimeOfResponse = maxTimeOfResponse;
	}
	public String getMinTimeOfResponse() {
		return minTimeOfResponse;
	}
	public void setMinTimeOfResponse(String minTimeOfResponse) {
		this.minTimeOfResponse = minTimeOfResponse;
	}
	public String getAverageTimeOfPreProcessing() {
		return averageTimeOfPreProcessing;
	}
	public void setAverageTimeOfPreProcessing(String averageTimeOfPreProcessing) {
		this.averageTimeOfPreProcessing = averageTimeOfPreProcessing;
	}
	public String getAverageTimeOfAppProcessing() {
		return averageTimeOfAppProcessing;
	}
	public void setAverageTimeOfAppProcessing(String averageTimeOfAppProcessing) {
		this.averageTimeOfAppProcessing = averageTimeOfAppProcessing;
	}
	public String getAverageTimeOfPostProcessing() {
		return averageTimeOfPostProcessing;
	}
	public void setAverageTimeOfPostProcessing(String averageTimeOfPostProcessing) {
		this.averageTimeOfPostProcessing = averageTimeOfPostProcessing;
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
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
