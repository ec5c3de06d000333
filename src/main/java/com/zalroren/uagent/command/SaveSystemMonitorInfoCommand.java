/*
 * Carries a node's system monitor settings to the agent that owns the node. execute writes the
 * service name, type code, monitor switch and report frequency as four lines in that order, then
 * hands off to the inherited execute. process reads the four lines back in the same order, finds
 * the node by name and parsed type, and has it save the settings. process catches no exception, so
 * a bad type or a failing save propagates instead of producing a FAILED reply.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class SaveSystemMonitorInfoCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;
    
    
    private String serviceName;
    
    /**
     * Node type code, sent as text; on the receiving side a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int type;
    
    private String openSysMonitor;
    private String reportFrequency;
    
    public SaveSystemMonitorInfoCommand() {
        this.setCode(SAVE_SYSTEM_MONITOR);
    }

    
    public int getType() {
        return type;
    }

    
    public void setType(int type) {
        this.type = type;
    }

    
    public String getServiceName() {
        return serviceName;
    }

    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {
        out.println(getServiceName());
        out.println(this.getType());
        out.println(this.getOpenSysMonitor());
        out.println(this.getReportFrequency());
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = this.exchange(input);
        String serviceName = in.readLine();
        String type = in.readLine();
        String openSysMonitor = in.readLine();
        String reportFrequency = in.readLine();
        ServiceNode node = ESBEnviroment.getNode(serviceName,Integer.parseInt(type));
        // The type is passed on as the raw string read from the stream; only the node lookup above
        // uses its parsed int value.
        node.doSaveSysMonitorInfo(type,openSysMonitor,reportFrequency);
        out.println(SUCESS);
        out.println("Get-Broker-Info command is successful!");
    }

    
    public String getOpenSysMonitor() {
        return openSysMonitor;
    }

    
    public void setOpenSysMonitor(String openSysMonitor) {
        this.openSysMonitor = openSysMonitor;
    }

    
    public String getReportFrequency() {
        return reportFrequency;
    }

    
    public void setReportFrequency(String reportFrequency) {
        this.reportFrequency = reportFrequency;
    }

}
