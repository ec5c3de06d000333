package com.zalroren.uagent.command;

import java.io.Serializable;

/**
 * Gets a node's file from the agent (code 410): the exchange of GetTopicCommand, whose copies
 * GetTopicCommand and GetWebServiceProxyCommand are.
 */
public class GetConfigCommand extends GetTopicCommand implements Serializable {

	private static final long serialVersionUID = 6312430137066930737L;

	public GetConfigCommand() {
		super();
		setCode(410);
	}
}
