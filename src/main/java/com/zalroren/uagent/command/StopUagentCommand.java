/*
 * Shuts down the agent process on request. execute only delegates to the inherited execute.
 * process replies SUCESS and a message, flushes, blocks until one more line arrives, logs the
 * shutdown and calls System.exit(0).
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class StopUagentCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;

    public StopUagentCommand() {
        this.setCode(STOP_UAGENT);
    }
    
    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = this.exchange(input);
        out.println(SUCESS);
        out.println("Stop-Uagent command is successful!");
        out.flush();
        // waits for the client's close line
        in.readLine();
        // Reached once readLine returns, which also happens at end of stream, so a client that
        // just disconnects still causes the exit. An IOException from readLine propagates and
        // skips the exit.
        ResSystem.getLog().note("UAgent is Shutdown.");
        
        System.exit(0);
    }

}
