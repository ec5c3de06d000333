/*
 * Carries a snapshot of CPU ratio, total memory and free memory between the two ends. process
 * writes those three values as lines, then a result code and a message. execute reads the three
 * lines into fields, then hands the rest of the reply to the base execute.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * 获取当前的资源使用情况
 */
public class GetMonitorInfoCommand extends UAgentCommand implements Serializable {

	@Override
	public void execute(InputStream in, PrintWriter out) throws IOException {
		DataInputStream din = this.exchange(in);
		this.cpuRatio = din.readLine();
		this.totalMemory = din.readLine();
		this.freeMemory = din.readLine();
		// The base execute goes on from the same wrapped stream after the three value lines, so it
		// reads the result code and message that process writes after them.
		super.execute(din, out);
	}
	
	
	@Override
	public void process(InputStream in, PrintWriter out) throws IOException {
		try {
			MonitorInfoBean monitorInfoBean = MonitorServiceImpl.getMonitorInfoBean();
			out.println(monitorInfoBean.getCpuRatio());
			out.println(monitorInfoBean.getTotalMemory());
			out.println(monitorInfoBean.getFreeMemory());
			out.println(SUCESS);
			out.println("GetMonitorInfoCommand is successful!");
		} catch (Throwable t) {
			out.println();
			out.println();
			out.println();
			out.println(FAILED);
			out.println(t.getLocalizedMessage());
			ResSystem.getLog().reportException(t, t.getLocalizedMessage());
		}
	}

	public GetMonitorInfoCommand() {
		super();
		this.setCode(GET_MONITOR_INFO);
	}
	private static final long serialVersionUID = 6812439137066930736L;
    private String cpuRatio;
    
    private String totalMemory;
    
    private String freeMemory;
    
    
    
	public String getCpuRatio() {
		return cpuRatio;
	}

	public void setCpuRatio(String cpuRatio) {
		this.cpuRatio = cpuRatio;
	}

	public String getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(String totalMemory) {
		this.totalMemory = totalMemory;
	}

	public String getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(String freeMemory) {
		this.freeMemory = freeMemory;
	}
    
}
