/*
 * Numeric command codes grouped by hundreds: 2xx for agent and host queries, 3xx for run, stop,
 * file and rule operations, 4xx for creating and deleting nodes and moving files, 5xx for rule
 * events, 6xx for registration and reporting, 7xx for updates and checks, 8xx for node type and
 * status, 9xx for topic and privilege files, and 1000 upward for monitor info, task transfer and
 * web service proxy files. Every value in the interface is distinct, so one int names exactly one
 * command.
 */
package com.zalroren.uagent.common;

public interface CommandConstants {

	/**
	 * Interface fields are implicitly public, static and final, so the modifiers change nothing.
	 * Every code here is a compile-time constant and is inlined into the classes that read it, so
	 * changing a value means recompiling those classes as well.
	 */
	public final static int GET_SERVICE_BUS_HOME = 201;

	public final static int GET_SERVICE_NODE = 202;

	public final static int PINGHOST = 203;

	public final static int STOP_UAGENT = 204;

	public final static int GET_SERVICE_NODES_BASE_INFO = 205;

	public final static int GET_BROKER_INFO = 206;

	public final static int GET_IS_BIND_IP = 207;

	public final static int GET_CENTER_MONITOR_URL = 208;

	public final static int GET_MANAGE_ID = 209;

	/**
	 * The 3xx block runs 301 to 311 with no gaps, so the next free code in it is 312.
	 */
	public final static int RUN = 301;

	public final static int STOP = 302;

	public final static int FORCE_STOP = 303;

	public final static int PING = 304;

	public final static int FILE_EXIST = 305;

	public final static int GET_FILE_LIST = 306;

	public final static int DELETE_FILE = 307;

	public final static int ADD_RULE = 308;

	public final static int DELETE_RULE = 309;

	public final static int STOP_NODE_INSTANCE = 310;

	public final static int GET_RULES = 311;

	/**
	 * The 4xx block is the largest, running 401 to 418 with no gaps.
	 */
	public final static int CREATE_UA = 401;

	public final static int DELETE_SERVICE_NODE = 402;

	public final static int CREATE_MB = 403;

	public final static int DELETE_MB = 404;

	public final static int CREATE_PROXY = 405;

	public final static int DELETE_PROXY = 406;

	public final static int UPLOAD_FILE = 407;

	public final static int DOWNLOAD_FILE = 408;

	public final static int DOWNLOAD_TIME_LOG = 409;

	public final static int GET_CONFIG_FILE = 410;

	public final static int SAVE_CONFIG_FILE = 411;

	public final static int SEE_LOG = 412;

	public final static int CREATE_EXIST_NODE = 413;

	public final static int EXT_ZIPFILE = 414;

	public final static int CREATE_HOST_ENV_PARAM_FILE = 415;

	public final static int CREATE_NODE_ENV_PARAM_FILE = 416;

	public final static int SEE_EIG_DEPLOY_FILE = 417;

	public final static int SAVE_LAST_MOD_DEPLOY = 418;
	
	public final static int ADD_RULE_EVENT = 501;

	public final static int REMOVE_RULE_EVENT = 502;

	public final static int GET_RULES_INFO = 503;

	public final static int REGISTRY_SERVICE_NODE = 601;

	public final static int DEREGISTRY_SERVICE_NODE = 602;

	public final static int SERVICE_REPORT = 603;

	public final static int ERROR_REPORT = 604;

	public final static int SAVE_SYSTEM_MONITOR = 605;

	public final static int GET_SYS_ARGS = 606;
	
	public final static int STOP_SERVICE_NODE = 607;
	
	public final static int GET_SERVICE_NODE_STATUS = 608;

	public final static int UPDATE_START_MODE = 701;

	public final static int GET_IS_SYSTEM_SERVICE = 702;

	public final static int UPDATE_UAGENT_PORT = 703;
	
	public final static int UPDATE_SERVICE_NODE_PORT = 704;

	public final static int CHECK_HOST_KEY = 705;

	public final static int CHECK_HOST_NAME = 706;

	public final static int CHECK_DEPLOY_NAME = 707;

	public final static int UPDATE_EIG_MANAGE_ID = 708;

	public final static int UPDATE_CENTER_MONITOR_URL = 709;

	public final static int GET_UAGENT_NODE_TYPE = 801;

	public final static int GET_NODE_STATUS = 802;

	public final static int CHECK_EIG_NAME = 803;

	public final static int GET_TOPIC_FILE = 901;

	public final static int SAVE_TOPIC_FILE = 902;

	public final static int GET_PRIVILEGE_FILE = 903;

	public final static int SAVE_PRIVILEGE_FILE = 904;

	/**
	 * From 1000 on, the hundreds grouping stops: 1000 to 1003 are consecutive and share one block.
	 */
	public final static int GET_MONITOR_INFO = 1000;

	public final static int TRANSFER_TASK = 1001;
	
	public final static int GET_WEBSERVICE_PROXY_FILE = 1002;
	
	public final static int SAVE_WEBSERVICE_PROXY_FILE = 1003;

	/**
	 * The client's request timeout: the one UAgentConstants reads from the configuration.
	 */
	public final static int TIME_OUT = UAgentConstants.TIME_OUT;
}
