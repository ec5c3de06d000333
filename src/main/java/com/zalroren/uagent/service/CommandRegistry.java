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

import java.util.Hashtable;

public class CommandRegistry
        extends Hashtable {
    private static final long serialVersionUID = -5108563477805323464L;
    public static CommandRegistry instance = new CommandRegistry();

    public static final CommandRegistry getInstance() {
        return instance;
    }

    public CommandRegistry() {
        put(String.valueOf(201), GetHomeCommand.class);
        put(String.valueOf(202), GetServiceNodeCommand.class);
        put(String.valueOf(203), PingHostCommand.class);
        put(String.valueOf(204), StopUagentCommand.class);
        put(String.valueOf(205), GetServiceNotesBaseInfoCommand.class);
        put(String.valueOf(206), GetBrokerInfoCommand.class);
        put(String.valueOf(208), GetCenterMonitorUrlCommand.class);
        put(String.valueOf(209), GetManageIdCommand.class);

        put(String.valueOf(301), StartCommand.class);
        put(String.valueOf(303), ForceStopCommand.class);

        put(String.valueOf(305), FileExistCommand.class);
        put(String.valueOf(306), GetFileListCommand.class);
        put(String.valueOf(307), DeleteFileCommand.class);

        put(String.valueOf(401), CreateUACommand.class);
        put(String.valueOf(402), DeleteServiceNodeCommand.class);
        put(String.valueOf(403), CreateMBCommand.class);
        put(String.valueOf(404), DeleteMBCommand.class);
        put(String.valueOf(405), CreateProxyCommand.class);
        put(String.valueOf(406), DeleteProxyCommand.class);
        put(String.valueOf(407), UploadFileCommand.class);
        put(String.valueOf(408), DownloadFileCommand.class);
        put(String.valueOf(409), DownloadTimeLogCommand.class);
        put(String.valueOf(410), GetConfigCommand.class);
        put(String.valueOf(411), SaveConfigCommand.class);
        put(String.valueOf(412), SeeLogCommand.class);
        put(String.valueOf(413), CreateExistNodeCommand.class);
        put(String.valueOf(414), ExtZipFileCommand.class);

        put(String.valueOf(415), CreateHostEnvParamFileCommand.class);
        put(String.valueOf(416), CreateNodeEnvParamFileCommand.class);
        put(String.valueOf(417), SeeEigDeployFileCommand.class);
        put(String.valueOf(418), SaveLastModDeployCommand.class);

        put(String.valueOf(605), SaveSystemMonitorInfoCommand.class);
        put(String.valueOf(606), GetSysArgsCommand.class);
        put(String.valueOf(608), GetServiceNodeStatusCommand.class);

        put(String.valueOf(702), GetISSystemServiceCommand.class);
        put(String.valueOf(703), UpdateUagentPortCommand.class);
        put(String.valueOf(705), CheckHostKeyCommand.class);
        put(String.valueOf(706), CheckHostNameCommand.class);
        put(String.valueOf(707), CheckDeployCommand.class);
        put(String.valueOf(708), UpdateEigManageIdCommand.class);
        put(String.valueOf(709), UpdateCenterMonitorUrlCommand.class);

        put(String.valueOf(801), GetUagentNodeTypeCommand.class);
        put(String.valueOf(802), GetNodeStatusCommand.class);
        put(String.valueOf(803), CheckEIGCommand.class);

        put(String.valueOf(901), GetTopicCommand.class);
        put(String.valueOf(902), SaveTopicCommand.class);
        put(String.valueOf(903), GetPrivilegeCommand.class);
        put(String.valueOf(904), SavePrivilegeCommand.class);

        put(String.valueOf(1000), GetMonitorInfoCommand.class);

        put(String.valueOf(1002), GetWebServiceProxyCommand.class);
        put(String.valueOf(1003), SaveWebServiceProxyCommand.class);
    }
}
