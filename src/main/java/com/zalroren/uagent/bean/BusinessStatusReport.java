/*
 * Holds one process status row as plain string fields with getters and setters, and is
 * Serializable so the row travels as one object. It has the same shape as BusinessDetailsReport,
 * with status and errorInfo in place of extType, result and businessInfo. Values are kept
 * unchecked as set, and unset fields read null apart from repeatSend.
 */
package com.zalroren.uagent.bean;

import java.io.Serializable;

/**
 * One process status row of a node's Status trace file, sent to the process monitor server.
 */
public class BusinessStatusReport implements Serializable {

	/**
	 * A fixed serial number; changing it makes rows serialized earlier unreadable with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6523590185398047121L;

	private String generateTime;
	private String processId;
	private String stepId;
	private String status;
	private String organizationId;
	private String businessType;
	private String errorInfo;
	private String record;
	/**
	 * Each new row starts with "0" here rather than null.
	 */
	private String repeatSend = "0";

	public String getGenerateTime() {
		return generateTime;
	}

	public void setGenerateTime(String generateTime) {
		this.generateTime = generateTime;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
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
