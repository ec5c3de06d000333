/*
 * Sends a local file to the agent. execute writes the service name, target path, file name and
 * type code as lines. It then sends the file's bytes as Base64 text between BEGIN_TRANS and
 * END_TRANS markers and reads the reply through the base class. process reads the four header
 * lines, parses the type, and passes the same stream to the node that ESBEnviroment.getNode
 * returns for that service and type, which takes in the file data; it then answers with a result
 * code and a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class UploadFileCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;
    private String serviceName;
    private String path;
    private int type;
    private String fileName;
    private String sourcePath;

    public UploadFileCommand() {
        this.setCode(UPLOAD_FILE);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {

        out.println(this.getServiceName());
        out.println(this.getPath());
        out.println(this.getFileName());
        // These four lines must keep this order, because process reads them back with four
        // readLine calls in the same sequence.
        out.println(this.getType());

      
        DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(this.getSourcePath())));


        int idx = -1;
        byte[] bys = new byte[1024];
        // The MIME encoder breaks its output into 76-character lines joined by CRLF, so one
        // encoded chunk spans several printed lines.
        Base64.Encoder base64Encoder = Base64.getMimeEncoder();
        out.println(BEGIN_TRANS);


        // send the file as Base64 lines, one per chunk read
        while ((idx = fis.read(bys)) != -1) {
            // Each chunk is encoded on its own, and a short read is first copied into an array of
            // exactly that size so no leftover bytes from the buffer are sent. For example, a
            // 2500-byte file read as 1024, 1024 and 452 bytes has its third chunk copied into a
            // 452-byte array. A full 1024-byte chunk encodes to 1368 characters ending in "=="
            // padding.
            if (idx != 1024) {
                byte[] newby = new byte[idx];
                System.arraycopy(bys, 0, newby, 0, idx);
                String line = base64Encoder.encodeToString(newby);
                out.println(line);
            } else {
                String line = base64Encoder.encodeToString(bys);
                out.println(line);
                bys = new byte[1024];
            }
           
        }

        out.println(END_TRANS);

        fis.close();
        // The base class reads the reply only after the end marker, once the receiver has consumed
        // all the data.
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        try {

            DataInputStream in = exchange(input);

            String serviceName = in.readLine();
            String path = in.readLine();
            String fileName = in.readLine();
            String type = in.readLine();

            // A type line that is not a number throws here, and the catch below turns that into a
            // FAILED reply.
            int typeCode = Integer.parseInt(type);

            // The same stream goes to the node, which continues reading after the four header
            // lines.
            ESBEnviroment.getNode(serviceName, typeCode).doUploadFile(path, fileName, in, out);

            out.println(SUCESS);
            out.println("Upload-file command is successful!");
        } catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        }
    }
}
