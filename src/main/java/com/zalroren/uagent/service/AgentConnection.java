/*
 * Serves one client socket on its own thread, reading command codes one line at a time and running
 * the matching command class from the shared CommandRegistry. A caller creates the object and then
 * calls start(Socket), which takes the socket streams before the thread begins, so the thread must
 * be started through that method. Each command gets the same reader and writer, reads any further
 * input itself and writes its own reply. The loop ends on a read error, a close request, an empty
 * line, end of stream, a node-status request or a failing command, and then release() and
 * shutdown() tear the connection down.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.Command;
import com.zalroren.uagent.common.CommandConstants;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;

public class AgentConnection
        extends Thread
        implements CommandConstants, UAgentConstants {
    private Socket socket = null;
    private InputStream in;
    private OutputStream out;
    private DataInputStream input;
    private PrintWriter output;
    /**
     * Shared by every connection thread; maps the text of a command code to the Class of the
     * command that handles it.
     */
    private static CommandRegistry registry = CommandRegistry.getInstance();

    public AgentConnection() throws IOException {
    }

    /**
     * The streams are taken here on the caller's thread, so a socket that cannot supply them makes
     * this throw IOException before any thread starts.
     */
    public void start(Socket sock) throws IOException {
        this.socket = sock;
        this.in = this.socket.getInputStream();
        this.out = this.socket.getOutputStream();

        start();
    }

    public void run() {
        String message = "";
        DebuggingLog.printDetailedInfo("AgentConnection::run()() - open the socket.... ");
        try {
            this.input = new DataInputStream(this.in);
            // Autoflush is on, so each println reaches the client without an explicit flush.
            this.output = new PrintWriter(
                    new BufferedWriter(
                            new java.io.OutputStreamWriter(this.out)), true);

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Blocks until a whole line arrives; at end of stream it returns null, which
                    // the empty check below turns into a normal exit.
                    message = this.input.readLine();
                } catch (SocketException e) {
                    DebuggingLog.printDetailedInfo("AgentConnection::run()() - SocketException.... " + e.getMessage());
                    break;
                } catch (InterruptedIOException e) {
                    DebuggingLog.printDetailedInfo("AgentConnection::run()() - InterruptedIOException.... " + e.getMessage());
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebuggingLog.printDetailedInfo("AgentConnection::run()() - Exception.... " + ex.getMessage());
                    break;
                }

                // Checked before the empty test; equalsIgnoreCase returns false for null, so a
                // null message falls through to that test.
                if (CLOSE_CONNECTION.equalsIgnoreCase(message)) {
                    break;
                }

                DebuggingLog.printDetailedInfo("AgentConnection::run() - received message: " + message);
                if (StringFunctions.isNullOrEmpty(message)) {
                    break;
                }
                Object object = registry.get(message);
                // An unknown code is only logged and the loop waits for the next line, so the
                // client gets no reply for it.
                if (object == null) {
                    DebuggingLog.printDetailedInfo("AgentConnection::run()() - object=null.... ");
                } else {
                    try {
                        Class cls = (Class) object;
                        // A new command object for every message, so commands keep no state
                        // between requests; each registered class needs an accessible no-argument
                        // constructor.
                        Command command = (Command) cls.newInstance();
                        command.process(this.input, this.output);
                        // The node-status request is the last one served on a connection.
                        if (String.valueOf(GET_NODE_STATUS).equals(message)) {
                            break;
                        }
                    } catch (Exception ex) {
                        ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                        // The client sees a FAILED line followed by the exception text, then the
                        // connection closes.
                        this.output.println(FAILED);
                        this.output.println(ex.getLocalizedMessage());
                        break;
                    }
                }
            }
        } finally {
            release();
            shutdown();
        }
    }

    /**
     * Closes the wrapping reader and writer before the raw streams and the socket; the finally
     * block clears every field even when a close throws, so a second call finds nothing to close.
     */
    private final void release() {
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.in != null) {
                this.in.close();
            }
            if (this.out != null) {
                this.out.close();
            }
            if (socket != null) {
                socket.close();
            }
            DebuggingLog.printDetailedInfo("AgentConnection::release() - socket closed");
        } catch (Exception ex) {
            ResSystem.getLog().reportException(ex, "Error while closing a AgentConnection");
        } finally {
            this.input = null;
            this.output = null;
            this.in = null;
            this.out = null;
            this.socket = null;
        }
    }

    public final void shutdown() {
        try {
            // Any Throwable from finalize is only reported, so shutdown never throws.
            finalize();
        } catch (Throwable e) {
            ResSystem.getLog().reportException(e, "Error while finalize a AgentConnection");
        }
    }


}
