/*
 * Sends one request at a time to a uagent reachable at a host and port, with one static method per
 * operation. Each method creates a fresh command object, copies its arguments into it through
 * setters, calls execute with the host, the port and a timeout constant, and returns that same
 * object, so the caller reads any results from it afterwards. No state is shared between calls
 * because every call builds its own command. The setters must all run before execute, since
 * execute is the step that contacts the agent.
 */
package com.zalroren.uagent.client;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.command.CheckDeployCommand;
import com.zalroren.uagent.command.CheckEIGCommand;
import com.zalroren.uagent.command.CheckHostKeyCommand;
import com.zalroren.uagent.command.CheckHostNameCommand;
import com.zalroren.uagent.command.CreateExistNodeCommand;
import com.zalroren.uagent.command.CreateHostEnvParamFileCommand;
import com.zalroren.uagent.command.CreateMBCommand;
import com.zalroren.uagent.command.CreateNodeEnvParamFileCommand;
import com.zalroren.uagent.command.CreateProxyCommand;
import com.zalroren.uagent.command.CreateUACommand;
import com.zalroren.uagent.command.DeleteFileCommand;
import com.zalroren.uagent.command.DeleteServiceNodeCommand;
import com.zalroren.uagent.command.DownloadFileCommand;
import com.zalroren.uagent.command.DownloadTimeLogCommand;
import com.zalroren.uagent.command.ExtZipFileCommand;
import com.zalroren.uagent.command.FileExistCommand;
import com.zalroren.uagent.command.ForceStopCommand;
import com.zalroren.uagent.command.GetBrokerInfoCommand;
import com.zalroren.uagent.command.GetCenterMonitorUrlCommand;
import com.zalroren.uagent.command.GetConfigCommand;
import com.zalroren.uagent.command.GetFileListCommand;
import com.zalroren.uagent.command.GetHomeCommand;
import com.zalroren.uagent.command.GetISSystemServiceCommand;
import com.zalroren.uagent.command.GetManageIdCommand;
import com.zalroren.uagent.command.GetMonitorInfoCommand;
import com.zalroren.uagent.command.GetNodeStatusCommand;
import com.zalroren.uagent.command.GetPrivilegeCommand;
import com.zalroren.uagent.command.GetServiceNodeCommand;
import com.zalroren.uagent.command.GetServiceNodeStatusCommand;
import com.zalroren.uagent.command.GetServiceNotesBaseInfoCommand;
import com.zalroren.uagent.command.GetSysArgsCommand;
import com.zalroren.uagent.command.GetTopicCommand;
import com.zalroren.uagent.command.GetUagentNodeTypeCommand;
import com.zalroren.uagent.command.GetWebServiceProxyCommand;
import com.zalroren.uagent.command.PingHostCommand;
import com.zalroren.uagent.command.SaveConfigCommand;
import com.zalroren.uagent.command.SaveLastModDeployCommand;
import com.zalroren.uagent.command.SavePrivilegeCommand;
import com.zalroren.uagent.command.SaveSystemMonitorInfoCommand;
import com.zalroren.uagent.command.SaveTopicCommand;
import com.zalroren.uagent.command.SaveWebServiceProxyCommand;
import com.zalroren.uagent.command.SeeEigDeployFileCommand;
import com.zalroren.uagent.command.SeeLogCommand;
import com.zalroren.uagent.command.StartCommand;
import com.zalroren.uagent.command.StopUagentCommand;
import com.zalroren.uagent.command.UpdateCenterMonitorUrlCommand;
import com.zalroren.uagent.command.UpdateEigManageIdCommand;
import com.zalroren.uagent.command.UpdateUagentPortCommand;
import com.zalroren.uagent.command.UploadFileCommand;
import com.zalroren.uagent.common.Command;
import com.zalroren.uagent.common.CommandConstants;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Holds only static methods; implementing the two constant interfaces lets the method bodies use
 * UA, MB, PROXY, MB_FLOW, PING_TIME_OUT and the configuration file-name constants without
 * qualifying them.
 */
public class UAgentClient implements CommandConstants, UAgentConstants{
	/**
	 * Ä£·ÂÃüÁî 1
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param path String
	 * @param name String
	 * @param timeout int
	 * @return Command
	 * @throws Exception 
	 */
	public static final Command upload(String serviceName,String host,int port,String path,String name,int timeout) throws Exception {
		// The argument called path becomes the command's source path and the argument called name
		// becomes its target path; no type or target file name is set here, unlike uploadFile
		// further down, which sets both.
		UploadFileCommand command = new UploadFileCommand();	
		command.setSourcePath(path);
		command.setServiceName(serviceName);
		command.setPath(name);
		// Execution waits with the shared CommandConstants.TIME_OUT value, as every method in this
		// class does except pingHost, which uses PING_TIME_OUT.
		command.execute(host, port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		// The executed command itself is returned, so anything it gathered during execute is read
		// from its getters by the caller rather than from a separate result object.
		return command;
	}
	
	/**
	 * É¾³ý·þÎñ½Úµã
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param type int
	 * @return Command
	 * @throws Exception
	 */
	public static final Command deleteServiceNode(String serviceName,String host,int port,int timeout,int type) throws Exception {
		// The int type is handed to the command unchanged; this method does not compare it with
		// UA, MB or PROXY, so any value reaches the agent as given.
		DeleteServiceNodeCommand command = new DeleteServiceNodeCommand();
		command.setServiceName(serviceName);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}

	/**
	 * ´´½¨proxy
	 * 
	 * @param serviceName String
	 * @param proxyName String
	 * @param host String
	 * @param port int
	 * @param propInputStream InputStream
	 * @param timeout int
	 * @return Command
	 * @throws IOException
	 */
	public static final Command createProxy(String serviceName,String proxyName,String host,int port,InputStream propInputStream,int timeout) throws IOException{
		// Proxies are always created under the fixed /servicenodes/sp path, the same sp base that
		// getServiveNodeConfigFile and getSysConfigArgs use when they read a proxy's configuration
		// back.
		CreateProxyCommand command = new CreateProxyCommand();
		command.setServiceName(serviceName);
		command.setName(proxyName);	
		// The stream is only stored here; it has to still be open and unread when execute runs,
		// and this method does not close it afterwards, so the caller keeps ownership of it.
		command.setInput(propInputStream);
		command.setPath("/servicenodes/sp");
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ´´½¨uadapter
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param nodetype String
	 * @param uadapterName String
	 * @param protocol String
	 * @param startType String
	 * @param propInputStream InputStream
	 * @return Command
	 * @throws Exception
	 */
	public static final Command createUa(String serviceName,String host,int port,int timeout,String nodetype,String uadapterName,String protocol,String startType,InputStream propInputStream) throws Exception{
		// Unlike createMb, this also sets the node type string and the protocol; protocol and
		// startType are passed through as given, with no check against a fixed list.
		CreateUACommand command = new CreateUACommand();
		command.setServiceName(serviceName);
		command.setName(uadapterName);
		command.setType(nodetype);
		command.setProtocol(protocol);
		// Adapters live under /servicenodes/ua, which is the base that the UA branches of the
		// config readers below extend with the service name and /config.
		command.setPath("/servicenodes/ua");
		command.setStartMode(startType);
		command.setInputStream(propInputStream);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ´´½¨msgBroker
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param brokerName String
	 * @param startType String
	 * @param propInputStream InputStream
	 * @return Command
	 * @throws Exception
	 */
	public static final Command createMb(String serviceName,String host,int port,int timeout,String brokerName,String startType,InputStream propInputStream) throws Exception{
		CreateMBCommand command = new CreateMBCommand();
		command.setServiceName(serviceName);
		command.setName(brokerName);
		// Brokers live under /servicenodes/mb; the readers below use this same base for MB,
		// MB_FLOW, topic and web-service-proxy configuration alike.
		command.setPath("/servicenodes/mb");
		command.setStartMode(startType);
		command.setInputStream(propInputStream);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ´´½¨ÒÑ´æÔÚµÄ½Úµã
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param nodetype String
	 * @param nodeNames String
	 * @return Command
	 * @throws Exception
	 */
	public static final Command createExistNode(String serviceName,String host,int port,int timeout,String nodetype,String nodeNames) throws Exception{
		// nodeNames goes into the single name field as one string, so several names would have to
		// be joined by the caller; no path or stream is set, unlike the create methods above.
		CreateExistNodeCommand command = new CreateExistNodeCommand();
		command.setServiceName(serviceName);
		command.setName(nodeNames);
		command.setType(nodetype);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Éú³Éhost²ÎÊýÎÄ¼þ
	 * 
	 * @param host String
	 * @param port int
	 * @param environmentInfoList List
	 * @return Command
	 * @throws Exception
	 */
	public static final Command createHostEnvParamFileCommand(String host,int port,List environmentInfoList) throws Exception{
		// Only the environment list is set before execute; the list is a raw List, so the type of
		// its elements is not checked at this point and no service name is sent.
		CreateHostEnvParamFileCommand command = new CreateHostEnvParamFileCommand();
		command.setEnvironmentInfoList(environmentInfoList);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Éú³É½Úµã²ÎÊýÎÄ¼þ
	 * 
	 * @param host String
	 * @param port int
	 * @param serviceName String
	 * @param nodeType String
	 * @param environmentInfoList List
	 * @param singleEnvironmentInfoList List
	 * @return Command
	 * @throws Exception
	 */
	public static final Command createNodeEnvParamFileCommand(String host,int port,String serviceName,String nodeType,List environmentInfoList,List singleEnvironmentInfoList) throws Exception{
		// Both lists are raw and are set as given next to serviceName and the string nodeType; all
		// four setters run before the single execute call.
		CreateNodeEnvParamFileCommand command = new CreateNodeEnvParamFileCommand();
		command.setServiceName(serviceName);
		command.setNodeType(nodeType);
		command.setEnvironmentInfoList(environmentInfoList);
		command.setSingleEnvironmentInfoList(singleEnvironmentInfoList);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Sends hostKey in one request with no service name or type; whether the key was accepted is
	 * read from the returned command.
	 */
	public static final Command checkHostKeyCommand(String host,int port,String hostKey) throws Exception{
		CheckHostKeyCommand command = new CheckHostKeyCommand();
		command.setHostKey(hostKey);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Same shape as checkHostKeyCommand, but with the host name as the only value set before
	 * execute.
	 */
	public static final Command checkHostNameCommand(String host,int port,String hostName) throws Exception{
		CheckHostNameCommand command = new CheckHostNameCommand();
		command.setHostName(hostName);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Needs nothing beyond the address, so execute runs on a command with no fields set by this
	 * method.
	 */
	public static final Command checkEIGCommand(String host,int port) throws Exception{
		CheckEIGCommand command = new CheckEIGCommand();
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * »ñÈ¡ÅäÖÃÎÄ¼þ
	 * 
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param name String
	 * @param nodeType int   1£ºuadapter 2:broker 3£ºproxy 4:flow
	 * @return Command
	 * @throws Exception 
	 */
	public static final Command getServiveNodeConfigFile(String host,int port,int timeout,String name,int nodeType) throws Exception {
		// name serves both as the service name and as a path segment; for example name "n1" with
		// nodeType MB gives the path /servicenodes/mb/n1/config and the file MB_FILE_NAME.
		GetConfigCommand command = new GetConfigCommand();
		command.setServiceName(name);
		
		if (UA == nodeType) {
            command.setPath("/servicenodes/ua/" + name + "/config");
            command.setFileName(UA_FILE_NAME);
        }else if (MB == nodeType) {
            command.setPath("/servicenodes/mb/" + name + "/config");
            command.setFileName(MB_FILE_NAME);
        }else if (PROXY == nodeType) {
            command.setPath("/servicenodes/sp/" + name + "/config");
            command.setFileName(PROXY_FILE_NAME);
        }else if (MB_FLOW == nodeType) {
            command.setPath("/servicenodes/mb/" + name + "/config");
            command.setFileName(MB_FLOW_FILE_NAME);
        }
		// For a nodeType that matches none of the four codes, neither path nor file name has been
		// set when execute runs; only the service name is.
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;		
	}
	
	/**
	 * »ñÈ¡topic
	 * 
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param name String
	 * @return Command 
	 * @throws Exception
	 */
	public static final Command getTopicConfigFile(String host,int port,int timeout,String name) throws Exception {
		GetTopicCommand command = new GetTopicCommand();
		command.setServiceName(name);
        // Topic configuration is always read from the broker config directory of name, whatever
        // kind of node name refers to, with TOPIC_FILE_NAME as the file.
        command.setPath("/servicenodes/mb/" + name + "/config");
        command.setFileName(TOPIC_FILE_NAME);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * »ñÈ¡wsProxy
	 * 
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param name String
	 * @return Command
	 * @throws Exception
	 */
	public static final Command getWebserviceProxyConfigFile(String host,int port,int timeout,String name) throws Exception {
		GetWebServiceProxyCommand command =  new GetWebServiceProxyCommand();
		command.setServiceName(name);
        // The path points at the broker (mb) directory, not the sp directory used for proxies
        // elsewhere, with WEBSERVICEPROXY_FILE_NAME as the file.
        command.setPath("/servicenodes/mb/" + name + "/config");
        command.setFileName(WEBSERVICEPROXY_FILE_NAME);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * »ñÈ¡»á»°Ë½Ô¿
	 * 
	 * @param host String
	 * @param port int
	 * @param privilegeType String
	 * @param timeout int
	 * @param name String
	 * @param nodeType int
	 * @return Command
	 * @throws Exception
	 */
	public static final Command getAclConfigFile(String host,int port,String privilegeType,int timeout,String name,int nodeType) throws Exception{
		GetPrivilegeCommand command = new GetPrivilegeCommand();
		command.setServiceName(name);
        // Only UA and MB choose a path, and no file name is set at all; the request carries
        // privilegeType as the ACL type instead. Any other nodeType leaves the path unset.
        if (UA == nodeType) {
            command.setPath("/servicenodes/ua/" + name + "/config");
        }else if (MB == nodeType) {
            command.setPath("/servicenodes/mb/" + name + "/config");
        }
        command.setAclType(privilegeType);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * »ñÈ¡ uadapter, broker and proxy £»
	 * 
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param nodeType int
	 * @return Command
	 * @throws Exception
	 */
	public static final Command getServiceNodeList( String host,int port,int timeout,int nodeType) throws Exception {
		GetServiceNodeCommand command = new GetServiceNodeCommand();
		// The path is the relative "config" instead of a per-service path, since no service name
		// is given; nodeType is sent as the type and also picks the file name below.
		command.setPath("config");
		command.setType(nodeType);		
		if (UA == nodeType) {
            command.setFileName(UA_FILE_NAME);
        }else if (MB == nodeType) {
            command.setFileName(MB_FILE_NAME);
        }else if (PROXY == nodeType) {
            command.setFileName(PROXY_FILE_NAME);
        }
		// MB_FLOW has no branch in this chain, so for it, as for any unknown code, no file name is
		// set before execute.
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command getServiceNodeBaseInfoList(String host,int port,int timeout) throws Exception {
		// Sends a request carrying no parameters besides the address; the returned command holds
		// whatever list the agent replied with.
		GetServiceNotesBaseInfoCommand command = new GetServiceNotesBaseInfoCommand();
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ±£´flow or uadapter or msg or proxy ÅäÖÃÎÄ¼þ;
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param propInputStream InputStream
	 * @param nodeType int
	 * @return Command
	 * @throws IOException
	 */
	public static final Command saveServiceNodeConfigFile(String serviceName,String host,int port,int timeout,InputStream propInputStream,int nodeType) throws IOException {
		SaveConfigCommand command = new SaveConfigCommand();
		// Unlike getServiveNodeConfigFile, no path or file name is built here; only serviceName,
		// the stream and nodeType are set, so the choice of target is made from those values by
		// the command.
		command.setServiceName(serviceName);
        command.setInputStream(propInputStream);
        command.setType(nodeType);
        command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 *  ±£´´½¨topic;
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param propInputStream InputStream
	 * @return Command
	 * @throws IOException
	 */
	public static final Command saveTopicConfigFile(String serviceName,String host,int port,int timeout,InputStream propInputStream) throws IOException {
		// Only serviceName and the stream are set, with no type; the stream must stay open until
		// execute has run, and it is not closed here.
		SaveTopicCommand command = new SaveTopicCommand();
		command.setServiceName(serviceName);
		command.setInputStream(propInputStream);
	    command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ±£´´½¨wsProxy;
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param propInputStream InputStream
	 * @return Command
	 * @throws IOException
	 */
	public static final Command saveWebServiceProxyConfigFile(String serviceName,String host,int port,int timeout,InputStream propInputStream) throws IOException {
		// Same shape as saveTopicConfigFile: service name and stream only, no path, file name or
		// type is set by this method.
		SaveWebServiceProxyCommand command = new SaveWebServiceProxyCommand();
		command.setServiceName(serviceName);
		command.setInputStream(propInputStream);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * ±£´flow or uadapter or msg ³¬¼¶»á»°ÎÄ¼þ;
	 * 
	 * @param serviceName String
	 * @param aclType String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param propInputStream InputStream
	 * @param nodeType int
	 * @return Command
	 * @throws IOException
	 */
	public static final Command saveAclConfigFile(String serviceName,String aclType,String host,int port,int timeout,InputStream propInputStream, int nodeType) throws IOException {
		// Both aclType and nodeType are set, matching the pair of values that getAclConfigFile
		// takes when reading the same file back.
		SavePrivilegeCommand command = new SavePrivilegeCommand();
		command.setServiceName(serviceName);
		command.setAclType(aclType);
		command.setInputStream(propInputStream);
		command.setType(nodeType);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Æô¶¯ uadapter or broker or proxy
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param type int
	 * @return Command
	 * @throws Exception
	 */
	public static final Command run(String serviceName,String host,int port,int timeout,int type) throws Exception {
		// serviceName together with type identify the node to start; the type code is passed
		// unchecked.
		StartCommand command = new StartCommand();
		command.setServiceName(serviceName);
		command.setType(type);
		command.execute(host, port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	/**
	 * Ç¿ÖÆÍ£Ö¹ uadapter or broker or proxy
	 * 
	 * @param serviceName String
	 * @param host String
	 * @param port int
	 * @param timeout int
	 * @param type int
	 * @param pid String
	 * @return Command
	 * @throws Exception
	 */
	public static final Command forceStop(String serviceName,String host,int port,int timeout,int type,String pid) throws Exception{
		// pid is a String passed through unparsed; apart from it, the request carries the same
		// service name and type as run.
		ForceStopCommand command = new ForceStopCommand();
		command.setServiceName(serviceName);
		command.setType(type);
		command.setPid(pid);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command stopUagent(String host,int port,int timeout) throws Exception {
		// No service name or type is set; main calls this method with a timeout argument of 0.
		StopUagentCommand command = new StopUagentCommand();
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command getBrokerInfo(String serviceName,String host,int port,int type) throws Exception {
		// Takes no timeout argument; type and serviceName are the only values set before execute.
		GetBrokerInfoCommand command = new GetBrokerInfoCommand();
		command.setServiceName(serviceName);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command updateSystemMonitorInfo(String serviceName,String host,int port,int type,String isOpenSysMonitor,String sysMonitorInterval) throws Exception {
		// Both monitor settings are strings and are passed unconverted: isOpenSysMonitor goes to
		// setOpenSysMonitor and sysMonitorInterval to setReportFrequency.
		SaveSystemMonitorInfoCommand command = new SaveSystemMonitorInfoCommand();
		command.setServiceName(serviceName);
		command.setType(type);
		command.setOpenSysMonitor(isOpenSysMonitor);
		command.setReportFrequency(sysMonitorInterval);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command updateUagentPort(String host,int port,String uagentPort) throws Exception{
		// The new port is a String and is separate from the int port used to reach the agent for
		// this very request.
		UpdateUagentPortCommand command = new UpdateUagentPortCommand();
		command.setPort(uagentPort);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command updateEigManageId(String host,int port,String manageId) throws Exception {
		// The manage id is the only value set; getManageId reads it back.
		UpdateEigManageIdCommand command = new UpdateEigManageIdCommand();
		command.setManageId(manageId); 
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command updateCenterMonitorUrl(String host,int port,String url) throws Exception {
		// The url is the only value set; getCenterMonitorUrl reads it back.
		UpdateCenterMonitorUrlCommand command = new UpdateCenterMonitorUrlCommand();
		command.setUrl(url); 
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command pingHost(String host,int port,int timeout) throws Exception {
		// The only method here that executes with PING_TIME_OUT rather than TIME_OUT.
		PingHostCommand command = new PingHostCommand();
		command.execute(host,port,PING_TIME_OUT);
		return command;
	}
	
	public static final Command getUagentType(String host,int port,int timeout) throws Exception {
		// Parameterless query; the node type is read from the returned command.
		GetUagentNodeTypeCommand command = new GetUagentNodeTypeCommand();
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final Command getAllNodeStatus(String host,int port,int timeout) throws Exception {
		// Parameterless query covering all nodes, so no service name or type is sent.
		GetNodeStatusCommand command = new GetNodeStatusCommand();
		command.execute(host, port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final Command getMonitorInfo(String host,int port,int timeout) throws Exception {
		// Parameterless query; monitoring data is read from the returned command.
		GetMonitorInfoCommand command = new GetMonitorInfoCommand();
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final Command seeLog(String serviceName,String logNameProfix,String sDate,String eDate,String host,int port,int timeout,int type) throws Exception{
		// Start and end dates are strings passed unparsed, so their format is not validated here;
		// logNameProfix is used under that spelling by the command's setter.
		SeeLogCommand command = new SeeLogCommand();
		command.setServiceName(serviceName);
		command.setLogNameProfix(logNameProfix);
		command.setStartDate(sDate);
		command.setEndDate(eDate);
		command.setType(type);
        command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final Command seeEigDeployFile(String serviceName,String host,int port,int timeout) throws Exception {
		// Only the service name is set before execute.
		SeeEigDeployFileCommand command = new SeeEigDeployFileCommand();
		command.setServiceName(serviceName);
        command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final Command saveLastModDeploy(String serviceName,String host,int port,int timeout) throws Exception {
		// Only the service name is set, with no type, unlike the file operations below.
		SaveLastModDeployCommand command = new SaveLastModDeployCommand();
		command.setServiceName(serviceName);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command downloadFile(String serviceName,String fileName,String path,String host,int port,int timeout,OutputStream out, int type) throws Exception {
		// The output stream is handed to the command; this method neither flushes nor closes it,
		// so the caller owns it before and after the call.
		DownloadFileCommand command = new DownloadFileCommand();
		command.setServiceName(serviceName);
		command.setFileName(fileName);
		command.setPath(path);
		command.setOutputStream(out);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command downloadTimeLog(String serviceName,String logType,String logNamePrefix,String startTime,String endTime,String host,int port,int timeout,OutputStream out, int type) throws Exception {
		// Carries a log type, a name prefix and a start and end time as strings; as in
		// downloadFile, the stream stays open for the caller.
		DownloadTimeLogCommand command = new DownloadTimeLogCommand();
		command.setServiceName(serviceName);
		command.setLogType(logType);
		command.setLogNamePrefix(logNamePrefix);
		command.setStartTime(startTime);
		command.setEndTime(endTime);
		command.setOutputStream(out);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command getFileList(String serviceName,String path,String host,int port,int timeout, int type) throws Exception {
		// The path is passed as given, with no service-specific prefix added here, unlike the
		// config readers above.
		GetFileListCommand command = new GetFileListCommand();
		command.setServiceName(serviceName);
		command.setPath(path);		
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command deleteFile(String serviceName,String path,String fileName,String host,int port,int timeout, int type) throws Exception {
		// Path and file name are set separately, so the file is not joined onto the path in this
		// method.
		DeleteFileCommand command = new DeleteFileCommand();
		command.setServiceName(serviceName);
		command.setPath(path);
		command.setFileName(fileName);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command extZipFile(String serviceName,String zipName,String host,int port,int timeout, int type) throws Exception {
		// zipName is stored as the command's file name; no path is set, so the location comes from
		// serviceName and type.
		ExtZipFileCommand command = new ExtZipFileCommand();
		command.setServiceName(serviceName);
		command.setFileName(zipName);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static final Command uploadFile(String serviceName,String path,String name,String serTargetName,String host,int port,int timeout, int type) throws Exception {
		// The argument called path becomes the source path, name becomes the target path and
		// serTargetName the target file name.
		UploadFileCommand command = new UploadFileCommand();	
		command.setServiceName(serviceName);
		command.setSourcePath(path);
		command.setPath(name);
		command.setFileName(serTargetName);
		command.setType(type);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static Command isFileExist(String host, int port, int timeout, String serviceName, String path, int type) throws IOException {
		// Declared without final, like the methods below, and takes host first with serviceName
		// and path after the timeout.
		FileExistCommand command = new FileExistCommand();
		command.setPath(path);
		command.setServiceName(serviceName);
		command.setType(type);
		command.execute(host, port, com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
	
	public static Command getServiceBusHome(final String host, final int port,
			final int timeout) throws IOException {
		// Parameterless query; the home location is read from the returned command.
		GetHomeCommand command = new GetHomeCommand();
		command.execute(host, port, com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}			
	
	
	public static Command getCenterMonitorUrl(final String host, final int port,
			final int timeout) throws IOException {
		// Parameterless query, the read side of updateCenterMonitorUrl.
		GetCenterMonitorUrlCommand command = new GetCenterMonitorUrlCommand();
		command.execute(host, port, com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}			
	
	public static Command getManageId(final String host, final int port)throws IOException {
		// Takes no timeout argument and sets nothing before execute.
		GetManageIdCommand command = new GetManageIdCommand();
		command.execute(host, port, com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}
		
	public static Command isSystemService(final String host, final int port, final int timeout) throws IOException {
		// Parameterless query; the answer is read from the returned command.
		GetISSystemServiceCommand command = new GetISSystemServiceCommand();
		command.execute(host, port, com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command; 
	}
	
	public static final Command getSysConfigArgs(String host,int port,String serviceName,int nodeType,int timeOut) throws Exception{
		GetSysArgsCommand command = new GetSysArgsCommand();
		command.setServiceName(serviceName);
		// Chooses path and file name exactly as getServiveNodeConfigFile does, but with no MB_FLOW
		// branch; for example PROXY with serviceName "p" gives /servicenodes/sp/p/config and
		// PROXY_FILE_NAME.
		if (UA == nodeType) {
            command.setPath("/servicenodes/ua/" + serviceName + "/config");
            command.setFileName(UA_FILE_NAME);
        }else if (MB == nodeType) {
            command.setPath("/servicenodes/mb/" + serviceName + "/config");
            command.setFileName(MB_FILE_NAME);
        }else if (PROXY == nodeType) {
            command.setPath("/servicenodes/sp/" + serviceName + "/config");
            command.setFileName(PROXY_FILE_NAME);
        }
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        return command;
	}
	
	public static final String getServiceNodeStatus(String host,int port,String serviceName,int nodeType,int timeOut) throws Exception{
		GetServiceNodeStatusCommand command = new GetServiceNodeStatusCommand();
		command.setServiceName(serviceName);
		command.setType(nodeType);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
        // Returns only getStatus() rather than the command, so any other data the command holds
        // after execute is not available to the caller.
        return command.getStatus();
	}
	
	public static final Command checkDeployCommand(String host,int port,String serviceName,int nodeType) throws Exception{
		// Service name and nodeType are the only values set; the result is read from the returned
		// command.
		CheckDeployCommand command = new CheckDeployCommand();
		command.setServiceName(serviceName);
		command.setType(nodeType);
		command.execute(host,port,com.zalroren.uagent.common.CommandConstants.TIME_OUT);
		return command;
	}

	// Stops the uagent at the given host and port (args: host port)
	public static void main(String[] args) {
		// Defaults used when the arguments do not supply a host and port.
		String host = "127.0.0.1";
		int port = 18181;
		// The arguments are used only when there are exactly two; any other count, including just
		// one, keeps both defaults.
		if (args != null && args.length ==2) {
			host = args[0];
			// A non-numeric port makes parseInt throw NumberFormatException here, before the try
			// block, so that case is neither logged through ResSystem nor followed by the exit
			// call.
			port = Integer.parseInt(args[1]);
		}
		try {
			stopUagent(host, port, 0);
		} catch (Exception e2) {
			// A failure is both printed to standard error and reported through the ResSystem log
			// with its localized message.
			e2.printStackTrace();
			ResSystem.getLog().reportException(e2, e2.getLocalizedMessage());
		}
		// The exit status is 0 whether or not stopping succeeded, so a calling script cannot tell
		// failure from success by the status.
		System.exit(0);
	}
}
