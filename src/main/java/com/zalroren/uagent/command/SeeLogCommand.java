/*
 * Fetches a list of a node's log files for a name prefix and date range. execute sends service
 * name, prefix, start date, end date and type code as five lines, then collects the reply lines
 * until END or end of stream into one "|"-joined string stored with setMsg. process reads the five
 * lines back, finds the node by name and parsed type, and lets doGetLogFileList answer before
 * adding SUCESS. Any Throwable is reported as FAILED with its message and logged.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class SeeLogCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;
    
    private String serviceName;
    
    private int type;
    
    /**
     * Log file name prefix, forwarded unchanged to the node's doGetLogFileList.
     */
    private String logNameProfix;
    
    /**
     * Dates travel as plain text lines and are not parsed or checked in this class.
     */
    private String startDate;
    
    private String endDate;
    
    public SeeLogCommand() {
        this.setCode(SEE_LOG);
    }
    
    
    
    public String getLogNameProfix() {
        return logNameProfix;
    }



    
    public void setLogNameProfix(String logNameProfix) {
        this.logNameProfix = logNameProfix;
    }



    
    public String getStartDate() {
        return startDate;
    }



    
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }



    
    public String getEndDate() {
        return endDate;
    }



    
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }



    public String getServiceName() {
        return serviceName;
    }

    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    
    public int getType() {
        return type;
    }

    
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void execute(InputStream input, PrintWriter out) throws IOException {
        out.println(this.getServiceName());
        out.println(this.getLogNameProfix());
        out.println(this.getStartDate());
        out.println(this.getEndDate());
        // The five request lines are sent in this order and process reads them in the same order,
        // so the two methods must change together.
        out.println(this.getType());
        StringBuffer sb = new StringBuffer();
        DataInputStream in = this.exchange(input);
        
        
        String value = in.readLine();
        // Reply lines are joined with a trailing "|" each, for example "x.log" and "y.log" become
        // "x.log|y.log|"; a null from readLine also ends the loop.
        while(value != null && !END.equals(value)){
            sb.append(value);
            sb.append("|");
            value = in.readLine();
        }
        
        this.setMsg(sb.toString());
    }
    
    
    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        try{
            DataInputStream in = this.exchange(input);
            String serviceName = in.readLine();
            String logNamePrefix = in.readLine();
            String startDate = in.readLine();
            String endDate = in.readLine();
            String type = in.readLine();
            // Parsing happens inside the try, so a non-numeric type is reported as FAILED rather
            // than thrown to the caller.
            int typeCode = Integer.parseInt(type);
            ESBEnviroment.getNode(serviceName,typeCode).doGetLogFileList(logNamePrefix,startDate,endDate,in,out);
            out.println(SUCESS);
            out.println("See-Log command is successful!");
        }catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        }
    }

}
