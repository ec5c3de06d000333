/*
 * Sends a web service proxy file to a message-broker node's config directory. execute writes the
 * service name, then for each read of up to 1024 bytes a BEGIN_TRANS line followed by that chunk's
 * MIME base64 text, and then END_TRANS before the inherited execute runs. process reads the
 * service name, finds the node path with the fixed MB type code, and hands the remaining stream to
 * the node's doUploadFile with CONFIG_PATH and WEBSERVICEPROXY_FILE_NAME. Any Throwable is turned
 * into a FAILED reply carrying its message and is logged.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class SaveWebServiceProxyCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066980733L;

    private InputStream inputStream;

    private String serviceName;

    public SaveWebServiceProxyCommand() {
        this.setCode(SAVE_WEBSERVICE_PROXY_FILE);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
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
        DataInputStream fis = new DataInputStream(new BufferedInputStream(getInputStream()));
        int idx = -1;
        byte[] bys = new byte[1024];
        Base64.Encoder base64Encoder = Base64.getMimeEncoder();
        while ((idx = fis.read(bys)) != -1) {
            out.println(BEGIN_TRANS);
            // Only a read of fewer than 1024 bytes needs the copy. For example, a 1000-byte stream
            // gives a single chunk whose 1000 bytes are copied into a new array before encoding.
            if (idx != 1024) {
                byte[] newby = new byte[idx];
                System.arraycopy(bys, 0, newby, 0, idx);
                String line = base64Encoder.encodeToString(newby);
                out.println(line);
                continue;
            }
            String line = base64Encoder.encodeToString(bys);
            out.println(line);
            bys = new byte[1024];
        }
        out.println(END_TRANS);
        fis.close();
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        try {
            DataInputStream in = this.exchange(input);
            String serviceName = in.readLine();
            ServiceNode node = new ServiceNode();
            // The type code is fixed to MB; no type is sent by execute.
            node.setPath(ESBEnviroment.getServiceNodePath(MB, serviceName));
            node.setServiceName(serviceName);
            // The framed body is not read in this method; the remaining stream is passed to
            // doUploadFile together with the target name.
            node.doUploadFile(CONFIG_PATH, WEBSERVICEPROXY_FILE_NAME, in, out);
            out.println(SUCESS);
            out.println("Save-Config command is successful!");

        } catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        }
    }

}
