/*
 * Starts a service node on request. execute sends the service name and type code, then hands off
 * to the inherited execute. process reads them back, looks up the node, and runs it through a
 * Shell: UA nodes with doRun, MB nodes with doMBRun and two "1"/"0" flags. For MB nodes the flags
 * are fixed when the node's HTTP file is absent; otherwise they come from checkStartMode, which
 * scans the node's MB config file for its TransportInUse entries.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;
import com.zalroren.uagent.service.Shell;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;

public class StartCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;

    private String serviceName;
    
    private int type;
    
    public StartCommand() {
        this.setCode(RUN);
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

    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {
        out.println(this.getServiceName());
        out.println(this.getType());
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = this.exchange(input);
        
        String serviceName = in.readLine();
        String type = in.readLine();
        // Parsing sits before the try, so a non-numeric type throws out of process instead of
        // producing a FAILED reply.
        int typeCode = Integer.parseInt(type);
        try{
            ServiceNode node = ESBEnviroment.getNode(serviceName,typeCode);
            Shell shell = new Shell(node);
            // Only the UA and MB codes start anything; any other code still gets the SUCESS reply.
            if(UA == typeCode)
                shell.doRun();
            
            if(MB == typeCode){
                // When the HTTP file is absent, the flags are fixed to "1" and "0" and the config
                // file is not read.
                if(isMFNode(node)){
                    shell.doMBRun("1","0");
                }else{
                    String mbStart = checkStartMode(node,"MB");
                    String httpStart = checkStartMode(node,"HTTP");
                    shell.doMBRun(mbStart,httpStart);
                }
            }
            out.println(SUCESS);
            out.println("Run command is successful!");
        }catch (Throwable e) {
            out.println(FAILED);
            out.println(e.getLocalizedMessage());
            ResSystem.getLog().reportException(e,e.getLocalizedMessage());
        }
    }
    
    
    /**
     * Returns true exactly when the file named by getHttpFileName does not exist in the node's
     * directory.
     */
    public static boolean isMFNode(ServiceNode node){
        String httpFile = node.getPath() + "/" + node.getHttpFileName();
        if(new File(httpFile).exists())
            return false;
        else
            return true;
    }
    
    /**
     * Returns "1" when a TransportInUse line names a protocol matching the flag, otherwise "0".
     * "MB" matches MQ or SOCKET, and "HTTP" matches SOAP.
     */
    public static String checkStartMode(ServiceNode node,String flag){
        String rtnValue = "0";
        String nodePath = node.getPath();
        // The config file sits under the parent directory of the node path. For example, node path
        // "/a/b/node" gives "/a/b" + CONFIG_PATH + "/" + MB_FILE_NAME.
        String mbConfigPath = nodePath.
                        substring(0,nodePath.lastIndexOf("/"))
                        + CONFIG_PATH + "/" + MB_FILE_NAME;
        try {
            File file = new File(mbConfigPath);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;

            while ((line = br.readLine()) != null)
                if (line.startsWith("[SoaClient]")){
                    // the line after the [SoaClient] header is skipped
                    br.readLine();
                }else if(line.startsWith("TransportInUse")){
                    // Takes everything after the first '=' without trimming. "TransportInUse=SOAP"
                    // gives "SOAP", but "TransportInUse = SOAP" gives " SOAP", which matches
                    // nothing.
                    String protocol = line.substring(line.indexOf("=")+1);
                    // Only a match ends the scan; a non-matching TransportInUse line leaves "0"
                    // and the loop goes on, so a later matching line still yields "1".
                    if("MB".equals(flag)){
                        if("MQ".equals(protocol) || "SOCKET".equals(protocol)){
                            rtnValue = "1";
                            break;
                        }
                    }else if("HTTP".equals(flag)){
                        if("SOAP".equals(protocol)){
                            rtnValue = "1";
                            break;
                        }
                    }
                }
                
            br.close();
        } catch (Exception ex) {
            // Any failure, such as a missing file or a node path without '/', is only noted in the
            // log and leaves the result at "0".
            ResSystem.getLog().note(mbConfigPath + " is not exist! ");
        }
        
        return rtnValue;
    }

}
