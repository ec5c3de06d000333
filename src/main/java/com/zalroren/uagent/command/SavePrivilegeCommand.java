/*
 * Receives an ACL file sent by one agent and stores it in a service node's config directory. On
 * the sending side, execute writes the service name, the numeric type and the ACL type as three
 * lines. It then writes the contents of inputStream as MIME base64 lines and an END_TRANS line,
 * and hands off to the inherited execute. On the receiving side, process reads the three lines in
 * the same order and works out the target file from the node path and the ACL type. It then
 * decodes each body line into memory until END_TRANS and writes the whole content to the file,
 * re-encoded as base64.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.codec.binary.Base64;
import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class SavePrivilegeCommand extends UAgentCommand implements Serializable{
    
    private static final long serialVersionUID = 6312439137066980736L;
    
    private InputStream inputStream;
    
    private String serviceName;
    
    /**
     * Node type code, sent as a decimal line and parsed with Integer.parseInt on the receiving
     * side to find the node path.
     */
    private int type;
    
    /**
     * Chooses the file name in getAclFileName: "0" gives the service name plus ACL_SUFFIX, "1"
     * gives the "_proxy.acl" name, and any other value gives an empty name.
     */
    private String aclType;
    
    public String getAclType() {
        return aclType;
    }

    
    public void setAclType(String aclType) {
        this.aclType = aclType;
    }

    public int getType() {
        return type;
    }

    
    public void setType(int type) {
        this.type = type;
    }

    public SavePrivilegeCommand() {
        this.setCode(SAVE_PRIVILEGE_FILE);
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
        out.println(this.getType());
        out.println(this.getAclType());
        DataInputStream fis = new DataInputStream(new BufferedInputStream(getInputStream()));
        int idx = -1;
        byte[] bys = new byte[1024];
        // The MIME encoder splits its output into 76-character lines, so a full 1024-byte chunk
        // becomes 1368 characters on 18 lines. Each line holds whole 4-character groups, so the
        // receiver can decode each readLine result on its own.
        java.util.Base64.Encoder base64Encoder = java.util.Base64.getMimeEncoder();
        while((idx = fis.read(bys)) != -1)
        {
            // copyOf trims the buffer to the idx bytes actually read, so a short last read does
            // not encode leftover bytes from the previous chunk.
            out.println(base64Encoder.encodeToString(java.util.Arrays.copyOf(bys, idx)));
        }
        out.println(END_TRANS);
        fis.close();
        super.execute(in, out);
    }
    

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataOutputStream fileOut = null;
        try {
            DataInputStream in = this.exchange(input);
            String serviceName = in.readLine();
            String type = in.readLine();
            int typeCode = Integer.parseInt(type);
            String aclType = in.readLine();
            // Both fields must be set before getAclFileName runs below, because it reads these
            // fields rather than the local variables.
            this.setAclType(aclType);
            this.setServiceName(serviceName);
            
            ServiceNode node = new ServiceNode();
            node.setPath(ESBEnviroment.getServiceNodePath(typeCode, serviceName));
            node.setServiceName(serviceName);
            
            String shellPath = node.getPath();
            // The config directory is found relative to the parent directory of the node path. A
            // path without '/' makes substring throw, and that ends as a FAILED reply.
            File configDir = new File(shellPath.substring(0,shellPath.lastIndexOf('/')) + CONFIG_PATH);
            File file = new File(configDir, getAclFileName());
            File parentDir = file.getCanonicalFile().getParentFile();
            // Rejects names that leave the config directory. For example, a service name of "../x"
            // resolves to a file whose canonical parent is the config directory's parent, so the
            // IOException is thrown before anything is opened for writing.
            if (parentDir == null || !parentDir.equals(configDir.getCanonicalFile())) {
                throw new IOException("Invalid ACL file name: " + getAclFileName());
            }
            
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Opening the stream creates or truncates the file before the body is read, and bytes
            // go into it only after END_TRANS. A failure while reading therefore leaves the file
            // empty.
            fileOut = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
            while(true)
            {
                String line = in.readLine();
                if(BEGIN_TRANS.equalsIgnoreCase(line))
                    continue;
                
                if(END_TRANS.equalsIgnoreCase(line))
                    break;
                
                // Decoded bytes pile up in memory; the file is written in one go once END_TRANS
                // ends the loop.
                buffer.write(new Base64().decode(line));
            }
            
            // The file receives the base64 text of the whole decoded content, not the raw bytes.
            fileOut.write(new Base64().encode(buffer.toByteArray()));
            fileOut.flush();
            
            out.println(SUCESS);
            out.println("Save-Config command is successful!");
            
        } catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        } finally {
            if (fileOut != null) {
                fileOut.close();
            }
        }
    }

    /**
     * Builds the name from the fields rather than from arguments, so it depends on process having
     * set serviceName and aclType first.
     */
    private String getAclFileName() {
        if("0".equals(this.getAclType()))
        {
            return this.serviceName + ACL_SUFFIX;
        }else if("1".equals(this.getAclType())){
            return this.serviceName + "_proxy.acl";
        }else{
            return "";
        }
        
        
    }
    
    
}
