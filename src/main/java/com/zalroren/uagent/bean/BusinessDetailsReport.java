/*
 * Holds one process detail row as plain string fields, each with a getter and setter, and is
 * Serializable so the row travels as one object. No field is checked or converted: times and
 * identifiers stay text exactly as set. Any field never set reads back null, except repeatSend.
 */
package com.zalroren.uagent.bean;

import java.io.Serializable;

/**
 * One process detail row of a node's Detail trace file, sent to the process monitor server.
 */
public class BusinessDetailsReport implements Serializable {

	/**
	 * Kept fixed so a serialized row still reads after compatible class changes; changing it makes
	 * rows serialized earlier fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8125170365421707319L;

	private String generateTime;
	private String processId;
	private String stepId;
	private String extType;
	private String organizationId;
	private String businessType;
	private String result;
	private String businessInfo;
	private String record;
	/**
	 * Every new row starts with "0" here, so this field is null only if a caller sets it so.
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

	public String getExtType() {
		return extType;
	}

	public void setExtType(String extType) {
		this.extType = extType;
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getBusinessInfo() {
		return businessInfo;
	}

	public void setBusinessInfo(String businessInfo) {
		this.businessInfo = businessInfo;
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
