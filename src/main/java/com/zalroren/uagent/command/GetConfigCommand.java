package com.zalroren.uagent.command;

import java.io.Serializable;

/**
 * Gets a node's file from the agent (code 410). GetTopicCommand and GetWebServiceProxyCommand are
 * copies of this command under their own codes, so it takes their exchange.
 */
public class GetConfigCommand extends GetTopicCommand implements Serializable {

	private static final long serialVersionUID = 6312430137066930737L;

	public GetConfigCommand() {
		super();
		setCode(GET_CONFIG_FILE);
	}
}
