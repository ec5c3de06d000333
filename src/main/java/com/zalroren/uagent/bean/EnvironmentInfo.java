package com.zalroren.uagent.bean;

import java.io.Serializable;

/**
 * One environment parameter of a generated env script. paramType "1" is the JVM options,
 * "2" LANG, "3" the library path and "4" a classpath entry named envKey.
 */
public class EnvironmentInfo implements Serializable {

	private static final long serialVersionUID = -3071466563383384214L;

	private String envKey;
	private String envValue;
	private String paramType;

	public String getEnvKey() {
		return envKey;
	}

	public void setEnvKey(String envKey) {
		this.envKey = envKey;
	}

	public String getEnvValue() {
		return envValue;
	}

	public void setEnvValue(String envValue) {
		this.envValue = envValue;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
}
