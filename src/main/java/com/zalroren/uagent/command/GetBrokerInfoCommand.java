/*
 * Fetches two monitor settings of one node. The client writes service name and type, then reads
 * the two values before super.execute runs. The agent opens the node's ini under its config folder
 * and answers with both values, then a status line and a message. Both sides depend on this fixed
 * line order: two values first, then status and message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * Reads the node's OpenSystemMonitor and ReportFrequency, which SaveSystemMonitorInfoCommand
 * writes, from the section "Monitor" of the node's ini.
 */
public class GetBrokerInfoCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930737L;

    private String serviceName;

    private int type;

    private String openSysMonitor;
    private String reportFrequency;

    public GetBrokerInfoCommand() {
        this.setCode(GET_BROKER_INFO);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void execute(InputStream input, PrintWriter out) throws IOException {
        out.println(this.serviceName);
        out.println(this.type);
        DataInputStream in = exchange(input);
        // The two value lines come first in the reply, so they are taken off the stream here
        // before super.execute gets it.
        this.openSysMonitor = in.readLine();
        this.reportFrequency = in.readLine();
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = this.exchange(input);
        String serviceName = in.readLine();
        int typeCode = Integer.parseInt(in.readLine());
        try {
            ConfigurationProperties cp = new ConfigurationProperties(ESBEnviroment.getServiceNodePath(typeCode, serviceName)
                    + "config/" + ESBEnviroment.getServiceNodeConfigFileName(typeCode));
            // The third argument "" is the value used when the key is absent from the Monitor
            // section.
            out.println(cp.getProperty("Monitor", OPEN_SYSTEM_MONITOR, ""));
            out.println(cp.getProperty("Monitor", REPORT_FREQUENCY, ""));
            out.println(SUCESS);
            out.println("Get-Broker-Info command is successful!");
        } catch (FileNotFoundException e) {
            out.println();
            out.println();
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
        }
    }

    public String getOpenSysMonitor() {
        return openSysMonitor;
    }

    public String getReportFrequency() {
        return reportFrequency;
    }
}
