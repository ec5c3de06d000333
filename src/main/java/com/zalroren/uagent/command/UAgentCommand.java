/*
 * Base class for commands that an agent client and agent server exchange as text lines over a
 * socket. On the client side, execute(ip, port, timeout) connects and sends the command code. It
 * then calls execute(InputStream, PrintWriter), which each subclass overrides to send its
 * arguments before calling this class's version to read the reply: a result-code line, then a
 * message line. Code, result and message live in instance fields, so an instance holds the outcome
 * of its most recent run. Subclasses implement process from Command as the receiving side: it
 * reads the same lines and writes the reply.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.Command;
import com.zalroren.uagent.common.CommandConstants;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class UAgentCommand implements Command, UAgentConstants, CommandConstants {

    /**
     * Identifier sent as the first line of a session; each subclass sets it in its constructor so
     * the peer can pick the matching command.
     */
    private int code;
    private String msg;
    /**
     * Holds SUCESS, FAILED or UNKNOWN after a run; a blank reply or an I/O error during the
     * exchange also leaves FAILED here.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Whether target, once resolved, is base itself or lies inside it: the path checks of the file
     * commands.
     */
    protected static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator keeps a sibling such as /data/app2 from passing as inside
        // /data/app; a base that already ends with the separator, such as a filesystem root, is
        // used unchanged.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    protected DataInputStream exchange(InputStream inputStream) {
        return new DataInputStream(inputStream);
    }

    protected PrintWriter exchange(OutputStream outputStream) {
        // Auto-flush is on, so each println reaches the peer at once; the peer reads line by line
        // before it answers, and buffered lines would stall the exchange.
        return new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(outputStream)), true);
    }

    @Override
    public void execute(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = exchange(input);

        // skip lines until a result code (0, 1 or -1) arrives
        int rcode = 0;
        // Each line is parsed as an integer, and numbers other than the three result codes are
        // logged and skipped. A null line (stream ended) or an empty line sets FAILED and returns
        // with no message. A non-numeric line throws NumberFormatException rather than
        // IOException.
        do {
            String str = in.readLine();
            if (StringFunctions.isNullOrEmpty(str)) {
                setResult(FAILED);
                return;
            }
            DebuggingLog.printDetailedInfo("UAgentCommand::execute() - received message: " + str);

            rcode = Integer.parseInt(str);
        } while (!(rcode == SUCESS || rcode == FAILED || rcode == UNKNOWN));

        setResult(rcode);

        // The message is read only after a recognised code, and it is null if the peer closed the
        // stream first.
        String msg = in.readLine();
        setMsg(msg);
    }

    public void execute(String ip, int port, int timeout)
            throws IOException {
        InetAddress addr = InetAddress.getByName(ip);
        Socket socket = new Socket();
        // A timeout of -1 becomes 0, which means reads never time out, and the branch below then
        // connects without a limit; for example, 5000 gives a 5 s connect limit and a 5 s limit
        // per read.
        socket.setSoTimeout(Math.max(timeout, 0));
        InetSocketAddress socketAddr = new InetSocketAddress(addr, port);

        if(timeout==-1){
          socket.connect(socketAddr);
        }
        else{
          socket.connect(socketAddr, timeout);
        }

        InputStream in = null;
        OutputStream out = null;
        PrintWriter printwriter= null;

        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();

            printwriter = exchange(out);

            // The code must precede the subclass's argument lines because the receiver uses it to
            // choose which command's process reads the rest.
            printwriter.println(getCode());
            execute(in, printwriter);

            // Tells the peer the session is over once the reply has been read.
            printwriter.println(CLOSE_CONNECTION);
        } catch (IOException e) {
            printwriter.println(CLOSE_CONNECTION);
            ResSystem.getLog().reportException(e,
                    "Error while wtiter a UAgentCommand socket");
            // The failure is recorded in the result instead of being thrown, so callers learn the
            // outcome through getResult.
            setResult(FAILED);
        } finally {
            // Each resource is closed only if it was assigned, and any error while closing is
            // logged instead of propagated, so the method's outcome stays in the result field.
            try {
                if (printwriter != null) {
                    printwriter.close();
                }

                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }

                if (socket != null) {
                    socket.close();
                }

                DebuggingLog.printDetailedInfo("UAgentCommand::execute() - socket closed");

                in = null;
                out = null;
                socket = null;
                printwriter = null;
            } catch (Exception ex) {
                ResSystem.getLog().reportException(ex,
                        "Error while closing a UAgentCommand socket");

                in = null;
                out = null;
                socket = null;
                printwriter = null;
            }
        }
    }
}
