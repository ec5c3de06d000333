package com.zalroren.uagent.bean;

/**
 * Send progress of one report listener, kept as the line "fileName beginRow endRow status"
 * in a node's progress file.
 */
public class SendStatusInfo {

	private String fileName;
	private String beginRow;
	private String endRow;
	private String status;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}

	public String getEndRow() {
		return endRow;
	}

	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
