/*
 * Shared marker strings, directory and file names, configuration section and key names, and
 * numeric codes for node types, results and states. Most values are literals, but TIME_OUT,
 * PING_TIME_OUT and ORGANIZATION_ID are read from the configuration once, when the interface is
 * first initialized; later changes to the configuration do not reach these fields.
 */
package com.zalroren.uagent.common;

import com.zalroren.base.core.ResSystem;

public interface UAgentConstants {

   /**
    * Each marker is the word wrapped in ## on both sides, so a line compared against it must carry
    * the hashes exactly; EIG_DEPLOY_END's text is ##DEPLOY_END##, which differs from its field
    * name.
    */
   public final static String CLOSE_CONNECTION ="##CLOSE_CONNECTION##";
   
   public final static String WAIT_CONNECTION ="##WAIT_CONNECTION##";
   
   public final static String END ="##LOG_END##";
   public final static String EIG_DEPLOY_END ="##DEPLOY_END##";
   
   public final static String BEGIN_TRANS="##BEGIN_TRANS##";
   
   public final static String END_TRANS="##END_TRANS##";
   
   public final static String SERVICE_BEGIN="##SERVICE_BEGIN##";
   
   public final static String SERVICE_END="##SERVICE_END##";
   
   /**
    * Directory names start with a slash and have no trailing slash, so they are appended straight
    * onto a base path: base plus LOGS_PATH gives base/logs.
    */
   public final static String LOGS_PATH = "/logs";
   
   public final static String CONFIG_PATH = "/config";

   public final static String SERVICE_NODE_PATH = "/servicenodes";

   public final static String UA_PATH = "/ua";

   public final static String MB_PATH = "/mb";

   public final static String PROXY_PATH = "/sp";

   public final static String REPOSITORY_PATH = "/repository";

   public final static String SERVICES_PATH = "/services";
   
   public final static String EXTS_CFG_PATH = "/exts-cfg";
   
   public final static String RESOURCES_PATH = "/resources";
   
   public final static String FLOWS_PATH = "/flows";
   
   /**
    * TRUE and FALSE hold the same strings as AUTO_START and DEMAND_START, "1" and "0", so a value
    * matching one pair also matches the other.
    */
   public final static String TRUE = "1";
   
   public final static String FALSE = "0";

   /**
    * Reads TimeOut in seconds from the UAgent Configuration section, default 60, and turns it into
    * milliseconds: 60 * 1000 = 60000. Any configured value above 2147483 overflows int in the
    * multiplication.
    */
   public final static int TIME_OUT = ResSystem.getConfig().getIntegerProperty("UAgent Configuration", "TimeOut",60)*1000;
   
   /**
    * Same conversion for PingTimeOut, default 4 seconds, giving 4000 milliseconds.
    */
   public final static int PING_TIME_OUT = ResSystem.getConfig().getIntegerProperty("UAgent Configuration", "PingTimeOut",4)*1000;

   /**
    * Node type codes; AlertReportListener compares a node's type with PROXY to skip proxy nodes.
    */
   public final static int UA = 1;

   public final static int MB = 2;

   public final static int PROXY = 3;
   
   public final static int MB_FLOW = 4;

   /**
    * SUCESS and FAILED take 0 and 1, the same numbers as SHUTDOWN and STOPING below, so an int
    * alone does not tell which set it belongs to; the calling context decides.
    */
   public final static int SUCESS = 0;

   public final static int FAILED = 1;

   public final static int UNKNOWN = -1;

   /**
    * State codes are not in lifecycle order (SHUTDOWN 0, STOPING 1, RUNNING 2, STARTED 3), so
    * compare them for equality only, never by range.
    */
   public final static int STOPING = 1;

   public final static int SHUTDOWN = 0;

   public final static int RUNNING = 2;
   
   public final static int STARTED = 3;

   public final static String ERROR_LOG = "ERROR_LOG";

   public final static String DEBUG_LOG = "DEBUG_LOG";
   
   public final static String TRACE_LOG = "TRACE_LOG";

   /**
    * Type codes "1" to "4" are strings, so they must be compared with equals, not ==.
    */
   public final static String JVM_TYPE = "1";

   public final static String LANGUAGE_TYPE = "2";

   public final static String JAVA_LIBRARY_PATH_TYPE = "3";

   public final static String ENV_PARAM_CALSSPATH_TYPE = "4";

   public final static String EXIST = "EXIST";

   public final static String NOT_EXIST = "NOT_EXIST";

   public final static String TOO_LARGE = "TOO_LARGE";

   /**
    * OrganizationID from the UAgent Configuration section, an empty string when the key is absent.
    */
   public final static String ORGANIZATION_ID = ResSystem.getConfig().getProperty("UAgent Configuration","OrganizationID","");

   public final static String AUTO_START = "1";

   public final static String DEMAND_START = "0";

   public final static String START_SUCCESS = "START_SUCCESS";

   public final static String START_FAIL = "START_FAIL";

   public final static String STOP_SUCCESS = "STOP_SUCCESS";

   public final static String STOP_FAIL = "STOP_FAIL";

   public final static String UAgent_Connection ="UAgent Connection";
   
   public final static String System_Name = "System_Name";
   
   public final static String System_Service = "System_Service";
   
   public final static String WRAPPER = "wrapper";
   
   public final static String INIT_PATH = "/etc/rc.d/init.d";
	
   public final static String RC5_PATH = "/etc/rc.d/rc5.d";
   
   public final static String S99 = "S99";
   
   public final static String SH_SCRIPT = "sh.script.in";

   public final static String UAgent_Environment ="UAgent Environment";
   
   public final static String Adapters = "adapters";
   
   public final static String Proxys= "proxys";
   
   /**
    * Transport codes are strings "1" to "4"; broker and flow share "4".
    */
   public final static String MQ_TRANSPORT= "1";
   
   public final static String SOCKET_TRANSPORT= "2";
   
   public final static String SOAP_TRANSPORT= "3";
   
   //消息代理和消息流的transType统一是4
   public final static String MB_TRANSPORT= "4";
   
   /**
    * Several fields repeat one file name: UA_FILE_NAME and UADAPTER_FILE are both uadapter.ini,
    * PROXY_FILE_NAME and SERVICEPROXY_FILE both serviceproxy.ini, MB_FILE_NAME and
    * MESSAGEBROKER_FILE both messagebroker.ini, so changing one of a pair leaves the other on the
    * old name.
    */
   public final static String UA_FILE_NAME = "uadapter.ini";
   
   public final static String PROXY_FILE_NAME = "serviceproxy.ini";
   
   public final static String MB_FILE_NAME = "messagebroker.ini";
   
   public final static String TOPIC_FILE_NAME = "soatopic.xml";
   
   public final static String ACL_FILE_NAME = "soaacl.xml";
   
   public final static String MB_FLOW_FILE_NAME = "messageflow.ini";
   
   public final static String WEBSERVICEPROXY_FILE_NAME = "wsproxy.xml";
   
   public final static String BFRB_FILE_NAME = "soabfrb.xml";
   
   public final static String SOABO_FILE_NAME = "soabo.xml";
   
   public final static String SOA_FACTORY_FILE_NAME = "soafactoryconfig.xml";
   
   public final static String UAGENT_FILE_NAME = "uagent.ini";
   
   public final static String LICENSE_FILE = "LICENSE";
   
   public final static String ENVIRONMENT_FILE = "environment.ini";
   
   public final static String APPLICATION_FILE = "application.ini";
   
   public final static String UADAPTER_FILE = "uadapter.ini";
   
   public final static String SERVICEPROXY_FILE = "serviceproxy.ini";
   
   public final static String MESSAGEBROKER_FILE = "messagebroker.ini";
   
   public final static String WRAPPER_CONF_FILE = "wrapper.conf";
   
   public final static String WSIMPL_FILE = "wsimpl.is";
   
   /**
    * A relative path with a forward slash and no leading slash, unlike the directory constants
    * above.
    */
   public final static String SERVICES_XML = "META-INF/services.xml";
   
   public final static String EIG_DEPLOY_FILE_DIR = "/eig-deploy-file";
   
   public final static String EIG_LAST_MOD_DEPLOY_SAVE_PATH = "/eig-mb-deploy-bak";
   
   public final static String ACL_SUFFIX = ".acl";
   
   /**
    * Same text as the section name used literally in the configuration reads above;
    * AlertReportListener reads MANAGE_ID under this section.
    */
   public final static String UAGENT_CONFIGURATION = "UAgent Configuration";
   
   public final static String JVM_OPTIONS = "JvmOptions";
   
   public final static String LISTEN_PORT = "ListenerPort";
   
   public final static String USE_REGISTRY_CENTER = "UseRegistryCenter";
   
   public final static String SERVICE_NAME = "ServiceProviderCode";
   
   public final static String OPEN_SYSTEM_MONITOR = "OpenSystemMonitor";
   
   public final static String REPORT_FREQUENCY = "ReportFrequency";
   
   public final static String HTTP = "http";
   
   /**
    * These suffixes begin with a dot so they can be appended to a name; HTTP has no dot.
    */
   public final static String SOCKET = ".sock";
   
   public final static String MQ = ".mq";
   
   public final static String SOAP = ".soap";
   
   public final static String IS_BIND_MACHINE = "IsBindMachine";
   
   public final static String STATUS_ON = "ON";
   
   public final static String STATUS_OFF = "OFF";
   
   public final static String STATUS_MOVE = "MOVE";
   
   public final static String STATUS_SUFFIX = "O";
   
   public final static String MONITOR_CONFIGURATION="Monitor Configuration";
   
   /**
    * Both suffixes start with a slash and a dot-named file, so appending one to a directory path
    * gives a hidden file inside that directory.
    */
   public final static String DETAILS_FILE_SUFFIX = "/.detail";
   
   public final static String STATUS_FILE_SUFFIX = "/.monitorstatus";

   public static final  String MANAGE_ID="ManageID";

   public static final String CenterMonitorServerUrl="CenterMonitorServerUrl";
   
   public final static String NODE_NAME_CONFIGURATION_SECTION_NAME = "NodeName Configuration";
   public final static String WSIMPL_SERVICES_ELEMENT_ATTRIBUTS_NAME = "name";
   public final static String WSIMPL_DESCRIPTION_ELEMENT_NAME = "description";
   public final static String WSIMPL_SERVICES_RESWS_NAME = "resWS";
   public final static String WSIMPL_SERVICES_RESWS1_NAME = "resWS1";
   public final static String WSIMPL_MESSAGERECEIVERS_ELEMENT_NAME = "messageReceivers";
   public final static String WSIMPL_MESSAGERECEIVER_ELEMENT_NAME = "messageReceiver";
   public final static String WSIMPL_MESSAGERECEIVERS_ELEMENT_ATTRIBUTS_NAME = "class";
   /**
    * A fully qualified class name held as a string, so the compiler does not check that the class
    * exists or follow a rename of it.
    */
   public final static String WSIMPL_RPC_MESSAGE_RECEIVER_NAME = "com.zalroren.ws.rpc.receivers.RPCMessageReceiver";
}
