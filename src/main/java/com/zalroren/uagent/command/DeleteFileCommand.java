/*
 * Carries a delete request as four lines: the client side writes service name, path, file name and
 * type, and the agent side reads them back in that order. The agent parses the type line as an
 * int. With the service name, it picks the node whose doDeleteFile does the deletion and writes
 * the reply.
 */
package com.zalroren.uagent.command;

import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * Deletes a file of a node: path is the node's folder, such as "/config", and fileName the file in
 * it.
 */
public class DeleteFileCommand extends UAgentCommand implements Serializable {
    private static final long serialVersionUID = 2087431604462273711L;
    private String serviceName;
    private String path;
    private String fileName;
    private int type;

    public DeleteFileCommand() {
        setCode(DELETE_FILE);
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These four lines must stay in the order of the four readLine calls in process. They are
     * written before super.execute runs.
     */
    public void execute(InputStream in, PrintWriter out) throws IOException {
        out.println(this.serviceName);
        out.println(this.path);
        out.println(this.fileName);
        out.println(this.type);
        super.execute(in, out);
    }

    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = exchange(input);
        String serviceName = in.readLine();
        String path = in.readLine();
        String fileName = in.readLine();
        String type = in.readLine();
        // A missing or non-numeric type line throws NumberFormatException here, before any node is
        // looked up.
        int typeCode = Integer.parseInt(type);
        ESBEnviroment.getNode(serviceName, typeCode).doDeleteFile(path, fileName, in, out);
    }
}
