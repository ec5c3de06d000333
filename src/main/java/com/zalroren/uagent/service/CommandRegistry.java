/*
 * Holds the one table that turns a command code received as a text line into the command class
 * that handles it. Keys are the text form of each code from CommandConstants, made with
 * String.valueOf, so a lookup must use exactly that text, as AgentConnection does with the raw
 * line it reads. Values are Class objects, not instances; the caller builds a new command for
 * every request. The table is filled once in the constructor, and as a Hashtable each get and put
 * is synchronized, so threads serving different connections can read it at the same time.
 */
package com.zalroren.uagent.service;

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
import com.zalroren.uagent.command.DeleteMBCommand;
import com.zalroren.uagent.command.DeleteProxyCommand;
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
import com.zalroren.uagent.common.CommandConstants;

import java.util.Hashtable;

public class CommandRegistry
        extends Hashtable implements CommandConstants {
    private static final long serialVersionUID = -5108563477805323464L;
    /**
     * Built when the class loads, so the table is complete before any connection thread asks for
     * it; the field is public and not final, so code that reassigns it changes what getInstance
     * returns from then on.
     */
    public static CommandRegistry instance = new CommandRegistry();

    /**
     * Returns the shared table; AgentConnection reads it once into its own static field, so a
     * later reassignment of instance does not reach connections.
     */
    public static final CommandRegistry getInstance() {
        return instance;
    }

    /**
     * Every new CommandRegistry, not only the shared one, fills the same entries. If two codes had
     * the same text, put would replace the earlier class and only the later one could be reached.
     */
    public CommandRegistry() {
        // Each entry pairs a code's text with a class; a client that sends exactly that text gets
        // a new instance of that class running on its connection.
        put(String.valueOf(GET_SERVICE_BUS_HOME), GetHomeCommand.class);
        put(String.valueOf(GET_SERVICE_NODE), GetServiceNodeCommand.class);
        put(String.valueOf(PINGHOST), PingHostCommand.class);
        // This code is served like any other; the connection loop itself does not end after it.
        put(String.valueOf(STOP_UAGENT), StopUagentCommand.class);
        // GetServiceNotesBaseInfoCommand serves GET_SERVICE_NODES_BASE_INFO; the key comes from
        // the constant, so the spelling of the class name plays no part in lookup.
        put(String.valueOf(GET_SERVICE_NODES_BASE_INFO), GetServiceNotesBaseInfoCommand.class);
        put(String.valueOf(GET_BROKER_INFO), GetBrokerInfoCommand.class);
        put(String.valueOf(GET_CENTER_MONITOR_URL), GetCenterMonitorUrlCommand.class);
        put(String.valueOf(GET_MANAGE_ID), GetManageIdCommand.class);

        // RUN maps to StartCommand, so the code name and the class name differ; searching the keys
        // by class name will not find this entry.
        put(String.valueOf(RUN), StartCommand.class);
        put(String.valueOf(FORCE_STOP), ForceStopCommand.class);

        put(String.valueOf(FILE_EXIST), FileExistCommand.class);
        put(String.valueOf(GET_FILE_LIST), GetFileListCommand.class);
        put(String.valueOf(DELETE_FILE), DeleteFileCommand.class);

        put(String.valueOf(CREATE_UA), CreateUACommand.class);
        put(String.valueOf(DELETE_SERVICE_NODE), DeleteServiceNodeCommand.class);
        put(String.valueOf(CREATE_MB), CreateMBCommand.class);
        put(String.valueOf(DELETE_MB), DeleteMBCommand.class);
        put(String.valueOf(CREATE_PROXY), CreateProxyCommand.class);
        put(String.valueOf(DELETE_PROXY), DeleteProxyCommand.class);
        // Upload and download commands get the same reader and writer as the connection, so
        // whatever they read or write in between stays on that one socket.
        put(String.valueOf(UPLOAD_FILE), UploadFileCommand.class);
        put(String.valueOf(DOWNLOAD_FILE), DownloadFileCommand.class);
        put(String.valueOf(DOWNLOAD_TIME_LOG), DownloadTimeLogCommand.class);
        put(String.valueOf(GET_CONFIG_FILE), GetConfigCommand.class);
        put(String.valueOf(SAVE_CONFIG_FILE), SaveConfigCommand.class);
        put(String.valueOf(SEE_LOG), SeeLogCommand.class);
        put(String.valueOf(CREATE_EXIST_NODE), CreateExistNodeCommand.class);
        put(String.valueOf(EXT_ZIPFILE), ExtZipFileCommand.class);

        put(String.valueOf(CREATE_HOST_ENV_PARAM_FILE), CreateHostEnvParamFileCommand.class);
        put(String.valueOf(CREATE_NODE_ENV_PARAM_FILE), CreateNodeEnvParamFileCommand.class);
        put(String.valueOf(SEE_EIG_DEPLOY_FILE), SeeEigDeployFileCommand.class);
        put(String.valueOf(SAVE_LAST_MOD_DEPLOY), SaveLastModDeployCommand.class);

        put(String.valueOf(SAVE_SYSTEM_MONITOR), SaveSystemMonitorInfoCommand.class);
        put(String.valueOf(GET_SYS_ARGS), GetSysArgsCommand.class);
        put(String.valueOf(GET_SERVICE_NODE_STATUS), GetServiceNodeStatusCommand.class);

        put(String.valueOf(GET_IS_SYSTEM_SERVICE), GetISSystemServiceCommand.class);
        put(String.valueOf(UPDATE_UAGENT_PORT), UpdateUagentPortCommand.class);
        put(String.valueOf(CHECK_HOST_KEY), CheckHostKeyCommand.class);
        put(String.valueOf(CHECK_HOST_NAME), CheckHostNameCommand.class);
        // CHECK_DEPLOY_NAME maps to CheckDeployCommand; here too the key is built from the
        // constant, not the class name.
        put(String.valueOf(CHECK_DEPLOY_NAME), CheckDeployCommand.class);
        put(String.valueOf(UPDATE_EIG_MANAGE_ID), UpdateEigManageIdCommand.class);
        put(String.valueOf(UPDATE_CENTER_MONITOR_URL), UpdateCenterMonitorUrlCommand.class);

        put(String.valueOf(GET_UAGENT_NODE_TYPE), GetUagentNodeTypeCommand.class);
        // GET_NODE_STATUS is the one code after which AgentConnection closes the connection once
        // the command returns.
        put(String.valueOf(GET_NODE_STATUS), GetNodeStatusCommand.class);
        put(String.valueOf(CHECK_EIG_NAME), CheckEIGCommand.class);

        put(String.valueOf(GET_TOPIC_FILE), GetTopicCommand.class);
        put(String.valueOf(SAVE_TOPIC_FILE), SaveTopicCommand.class);
        put(String.valueOf(GET_PRIVILEGE_FILE), GetPrivilegeCommand.class);
        put(String.valueOf(SAVE_PRIVILEGE_FILE), SavePrivilegeCommand.class);

        put(String.valueOf(GET_MONITOR_INFO), GetMonitorInfoCommand.class);

        put(String.valueOf(GET_WEBSERVICE_PROXY_FILE), GetWebServiceProxyCommand.class);
        // A new command takes one more put with a new code here; AgentConnection needs no change
        // because it finds the class only by lookup.
        put(String.valueOf(SAVE_WEBSERVICE_PROXY_FILE), SaveWebServiceProxyCommand.class);
    }
}
