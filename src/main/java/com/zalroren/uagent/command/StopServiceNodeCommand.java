/*
 * Makes the receiving process exit its JVM. execute writes the command code, flushes, then reads
 * one reply line and stores it as an int result. process replies SUCESS, flushes and calls
 * System.exit(0). Both methods are synchronized on the command instance.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.logs.DebuggingLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class StopServiceNodeCommand extends UAgentCommand{

    public StopServiceNodeCommand(){
        setCode(STOP_SERVICE_NODE);
    }
    
    @Override
    public synchronized void execute(InputStream in,PrintWriter out)
            throws IOException {
        
        DebuggingLog.printDetailedInfo("StopServiceNodeCommand::execute(..)------------------------ START");
        
        out.println(this.getCode());
        out.flush();
        
        // The caller must pass a DataInputStream, or the cast throws ClassCastException; a
        // non-numeric reply line makes parseInt throw.
        DataInputStream input = (DataInputStream) in;
        String msg = input.readLine();
        this.setResult(Integer.parseInt(msg));
        
        DebuggingLog.printDetailedInfo("StopServiceNodeCommand::execute(..)------------------------ END");
        
    }
    
    @Override
    public synchronized void process(InputStream in, PrintWriter out)
            throws IOException {
        
        DebuggingLog.printDetailedInfo("StopServiceNodeCommand::process(..)------------------------ START");
        
        out.println(SUCESS);
        // The flush before System.exit is what lets the SUCESS line reach the other side before
        // the process stops.
        out.flush();
        System.exit(0);
        
        DebuggingLog.printDetailedInfo("StopServiceNodeCommand::process(..)------------------------ END");
    }
    
    
}
