/*
 * Carries one service node's description from agent to client as eight string fields, and is
 * Serializable so it travels as one object. The class only stores values and validates nothing.
 * Name, type, status and the rest read back exactly as set, or null if never set.
 */
package com.zalroren.uagent.bean;

import java.io.Serializable;

/**
 * What the agent tells a client about one service node (command 205).
 */
public class ServiceNodeBaseInfo implements Serializable {

	/**
	 * Kept fixed so both ends agree on the serialized form; if the numbers differ, reading fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 5912318803311874711L;

	private String name;
	private String nameCN;
	private String type;
	private String status;
	private String protocol;
	private String messageBrokerType;
	private String businessName;
	private String serviceName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameCN() {
		return nameCN;
	}

	public void setNameCN(String nameCN) {
		this.nameCN = nameCN;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getMessageBrokerType() {
		return messageBrokerType;
	}

	public void setMessageBrokerType(String messageBrokerType) {
		this.messageBrokerType = messageBrokerType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
