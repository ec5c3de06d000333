/*
 * Downloads the logs for a time range from a service node. On the client, execute writes six
 * header lines, then copies the raw bytes it receives, in blocks of up to 10240, to the output
 * stream set through setOutputStream. It then closes both streams and sends CLOSE_CONNECTION.
 * Unlike DownloadFileCommand, no Base64 decoding is applied, and the input is read directly rather
 * than through exchange. On the agent, process reads the six lines back in the same order and
 * passes them to the node's doDownloadTimeLog with the remaining stream and the writer.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * ESB Command, Download logs of a time range from Service Node.
 */
public class DownloadTimeLogCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 6312439137066930736L;
  
    private int type;
	private String serviceName;
	private String logType;
	private String startTime;
	private String endTime;
	private String logNamePrefix;
    
    public DownloadTimeLogCommand() {
        setCode(DOWNLOAD_TIME_LOG);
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

    public void execute(InputStream in, PrintWriter out) throws IOException {
        // Order is service name, log type, name prefix, start time, end time, type. process reads
        // the lines in exactly this sequence.
        out.println(this.getServiceName());    
        out.println(this.getLogType());
        out.println(this.getLogNamePrefix());
        out.println(this.getStartTime());
        out.println(this.getEndTime());
        out.println(this.getType());
        // Must be set before execute. It is closed at the end, so the caller cannot write to it
        // afterwards.
        OutputStream outputStream = this.getOutputStream();    
        BufferedInputStream bis = new BufferedInputStream(in);
        int read = 0;
        byte b[] = new byte[10240];
        while(true) {
        	read = 0;
        	if (bis != null) {
        		read = bis.read(b);
        	}
        	// Only -1 ends the loop. A read of 0 bytes writes nothing and simply reads again.
        	if(read == -1){
        		break;
        	}
        	// Only the first read bytes are written. If the last block holds 500 bytes, stale
        	// bytes from the previous 10240-byte block are not copied.
        	outputStream.write(b,0,read);
        }
        // Closing the buffered stream also closes the stream passed in as in.
        bis.close();
        outputStream.close();
        // The close marker goes out only after all data has been copied and both streams are
        // closed.
        out.println(CLOSE_CONNECTION);
    }
    
    public void process(InputStream input, PrintWriter out)
    		throws IOException {
    	DataInputStream in = exchange(input);
        String serviceName = in.readLine();
        String logType = in.readLine();
        String logNamePrefix = in.readLine();
        String startTime = in.readLine();
        String endTime = in.readLine();
        String type = in.readLine();
        // A non-numeric type throws NumberFormatException out of process, since nothing here
        // catches it.
        int typeCode = Integer.parseInt(type);
        // The times are passed on as the strings received, without being parsed here.
        ESBEnviroment.getNode(serviceName, typeCode).doDownloadTimeLog(logType,logNamePrefix,startTime,endTime,in,out,out);
    } 

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLogNamePrefix() {
		return logNamePrefix;
	}

	public void setLogNamePrefix(String logNamePrefix) {
		this.logNamePrefix = logNamePrefix;
	}   
	private OutputStream outputStream;

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
}
