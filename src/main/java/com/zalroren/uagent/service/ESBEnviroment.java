/*
 * Keeps the agent's view of its installation: the install root taken from the working directory,
 * paths and config file names for each service node type, and a static table of registered
 * ServiceNode objects. The scan methods walk the ua, sp and mb folders under servicenodes, read
 * each node's config file and register a node for every folder whose file has a Business Domain
 * section. firstStartupService then starts the auto-start UA and MB nodes through Shell, and
 * stopAllServices stops them. checkStartMode and checkStopMode read the TransportInUse line of a
 * node's config file to learn which transports it uses. All state is static, so every caller
 * shares one node table.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ESBEnviroment implements UAgentConstants {
    /**
     * The parent of the working directory with backslashes turned into slashes, e.g. a working
     * directory C:\esb\bin gives C:/esb; the working directory must therefore sit one level below
     * the install root, and every path here is built from this value.
     */
    public static String home = StringFunctions.replaceAll(new File(System.getProperty("user.dir")).getParent(), "\\", "/");

    /**
     * Loads config/uagent.ini under home into ResSystem; a missing file only prints a stack trace
     * and the method returns normally.
     */
    public static void reloadConfig() {
        try {
            ResSystem.initializeFrom(new StringBuilder(String.valueOf(home)).append("/config/uagent.ini").toString());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string for any type other than UA, MB or PROXY, including MB_FLOW, which
     * getServiceNodePath does accept.
     */
    public static final String getServiceNodeConfigFileName(int type) {
        StringBuffer sb = new StringBuffer();
        if (UA == type) {
            sb.append(UA_FILE_NAME);
        } else if (MB == type) {
            sb.append(MB_FILE_NAME);
        } else if (PROXY == type) {
            sb.append(PROXY_FILE_NAME);
        }
        return sb.toString();
    }

    /**
     * Builds home, then SERVICE_NODE_PATH, then the type's folder, then /name/ when a name is
     * given; with a null or empty name the result stops at the type folder, and an unknown type
     * adds no folder at all.
     */
    public static final String getServiceNodePath(int type, String serviceName) {
        StringBuffer sb = new StringBuffer();
        sb.append(home);
        sb.append(SERVICE_NODE_PATH);
        if (UA == type) {
            sb.append(UA_PATH);
        } else if ((MB == type) || (MB_FLOW == type)) {
            sb.append(MB_PATH);
        } else if (PROXY == type) {
            sb.append(PROXY_PATH);
        }
        if (!StringFunctions.isNullOrEmpty(serviceName)) {
            sb.append("/").append(serviceName).append("/");
        }
        return sb.toString();
    }

    /**
     * Registers one UA node for each subfolder of servicenodes/ua whose config/uadapter.ini exists
     * and has a Business Domain section; other folders are passed over silently. The node's
     * service name is the folder name and its path is the folder's bin directory.
     */
    public static void scanServiceUa() {
        try {
            String rootpath = new StringBuilder(String.valueOf(home)).append("/servicenodes/ua").toString();
            File rootFile = new File(rootpath);
            // listFiles returns null when the folder is missing or unreadable, and the check below
            // treats that like an empty folder.
            File[] fileDir = rootFile.listFiles();

            String adapterConfigPath = "";

            if ((fileDir != null) && (fileDir.length > 0)) {
                for (int i = 0; i < fileDir.length; i++)
                    if (fileDir[i].isDirectory()) {
                        String filename = fileDir[i].getName();

                        if (!StringFunctions.isNullOrEmpty(filename)) {
                            DebuggingLog.printUltraDetailedInfo(
                                    new StringBuilder("--------------------:").append(filename).toString());

                            adapterConfigPath =
                                    new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/config/uadapter.ini").toString();

                            File file = new File(adapterConfigPath);

                            if (file.exists()) {
                                ConfigurationProperties cp = new ConfigurationProperties(adapterConfigPath);

                                Properties businessDomain = cp.getSection("Business Domain");
                                if (businessDomain != null) {
                                    // May be null when the key is absent; the node is still
                                    // registered with that value.
                                    String bisName = businessDomain.getProperty("BusinessEntityName");
                                    String serviceBin =
                                            new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/bin").toString();
                                    ServiceNode node = new ServiceNode();
                                    node.setBusinessEntityName(bisName);
                                    node.setServiceName(filename);
                                    node.setPath(serviceBin);

                                    node.setType(UA);
                                    registryService(node);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable config file, ends the whole scan here, so folders
            // after it in the list are not registered.
            ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        }
    }

    /**
     * The same walk over servicenodes/sp with config/serviceproxy.ini, but these nodes are marked
     * not to start automatically and typed PROXY, so firstStartupService never starts them.
     */
    protected static void scanServiceSp() {
        try {
            String rootpath = new StringBuilder(String.valueOf(home)).append("/servicenodes/sp").toString();
            File rootFile = new File(rootpath);
            File[] fileDir = rootFile.listFiles();

            String configPath = "";

            if ((fileDir != null) && (fileDir.length > 0)) {
                for (int i = 0; i < fileDir.length; i++)
                    if (fileDir[i].isDirectory()) {
                        String filename = fileDir[i].getName();

                        if (!StringFunctions.isNullOrEmpty(filename)) {
                            configPath =

                                    new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/config/serviceproxy.ini").toString();

                            File file = new File(configPath);
                            if (file.exists()) {
                                String serviceBin =
                                        new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/bin").toString();

                                ConfigurationProperties cp = new ConfigurationProperties(configPath);

                                Properties businessDomain = cp.getSection("Business Domain");
                                if (businessDomain != null) {
                                    String bisName = businessDomain.getProperty("BusinessEntityName");
                                    ServiceNode node = new ServiceNode();
                                    node.setBusinessEntityName(bisName);
                                    node.setServiceName(filename);
                                    node.setPath(serviceBin);
                                    node.setAutoStart(false);
                                    node.setType(PROXY);
                                    registryService(node);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        }
    }

    /**
     * The same walk over servicenodes/mb with config/messagebroker.ini, registering MB nodes;
     * whether they start automatically is left to the ServiceNode default.
     */
    public static void scanServiceMb() {
        try {
            String rootpath = new StringBuilder(String.valueOf(home)).append("/servicenodes/mb").toString();
            File rootFile = new File(rootpath);
            File[] fileDir = rootFile.listFiles();

            String configPath = "";

            if ((fileDir != null) && (fileDir.length > 0)) {
                for (int i = 0; i < fileDir.length; i++)
                    if (fileDir[i].isDirectory()) {
                        String filename = fileDir[i].getName();

                        if (!StringFunctions.isNullOrEmpty(filename)) {
                            configPath =

                                    new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/config/messagebroker.ini").toString();

                            File file = new File(configPath);
                            if (file.exists()) {
                                ConfigurationProperties cp = new ConfigurationProperties(configPath);

                                Properties businessDomain = cp.getSection("Business Domain");
                                if (businessDomain != null) {
                                    String bisName = businessDomain.getProperty("BusinessEntityName");
                                    String serviceBin =
                                            new StringBuilder(String.valueOf(rootpath)).append("/").append(filename).append("/bin").toString();

                                    ServiceNode node = new ServiceNode();
                                    node.setBusinessEntityName(bisName);
                                    node.setServiceName(filename);
                                    node.setPath(serviceBin);

                                    node.setType(MB);
                                    registryService(node);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {
            ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        }
    }

    /**
     * The key joins the service name and the type, e.g. name orders with type 2 gives orders2, so
     * a name can be registered once per type and registering the same name and type again replaces
     * the earlier node.
     */
    public static void registryService(ServiceNode node) {
        String serviceName = node.getServiceName();
        int type = node.getType();
        String key = new StringBuilder(String.valueOf(serviceName)).append(type).toString();
        DebuggingLog.printInformation(new StringBuilder("scan and registry ").append(type).append(" service path[name]: ").append(node.getPath()).append("[").append(serviceName).append("]").toString());
        nodeMap.put(key, node);
    }

    /**
     * Shared by all static methods; single get, put and remove calls are synchronized, while the
     * enumerations below take no lock.
     */
    private static Hashtable nodeMap = new Hashtable(2);

    /**
     * Looks up the node registered under this name as UA and runs it through a new Shell.
     */
    public void start(String serviceName)
            throws IOException {
        Shell shell = new Shell(getNode(serviceName, UA));
        shell.doRun();
    }

    /**
     * Uses the same name-plus-type key as registryService; removing a key that is absent does
     * nothing.
     */
    public static void deregistryService(String serviceName, int type) {
        String key = new StringBuilder(String.valueOf(serviceName)).append(type).toString();
        DebuggingLog.printInformation(new StringBuilder("scan and deregistry ").append(type).append(" service path[name]: ").append("[").append(serviceName).append("]").toString());
        nodeMap.remove(key);
    }

    /**
     * Returns null when no node is registered under that name and type.
     */
    public static ServiceNode getNode(String serviceName, int type) {
        Object obj = nodeMap.get(new StringBuilder(String.valueOf(serviceName)).append(type).toString());
        if (obj != null) {
            return (ServiceNode) obj;
        }
        return null;
    }

    /**
     * Stops each registered UA and MB node through a new Shell per node; nodes of any other type,
     * such as PROXY, are skipped.
     */
    public static void stopAllServices() {
        Hashtable nodeMap = getNodeMap();
        Enumeration enu = nodeMap.keys();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            ServiceNode node = (ServiceNode) nodeMap.get(key);
            Shell shell = new Shell(node);
            if (UA == node.getType())
                shell.doStop(false);
            else if (MB == node.getType())
                shell.doMBStop(false);
        }
    }

    /**
     * Starts only nodes flagged auto-start: UA through doRun, and MB through doMBRun with two
     * flags from checkStartMode, "1" when the MB or HTTP transport is configured and "0"
     * otherwise.
     */
    protected static void firstStartupService() {
        Enumeration enumeration = nodeMap.elements();
        while (enumeration.hasMoreElements()) {
            ServiceNode node = (ServiceNode) enumeration.nextElement();
            if (node.isAutoStart()) {
                Shell shell = new Shell(node);
                if (UA == node.getType()) {
                    shell.doRun();
                } else if (MB == node.getType()) {
                    String mbStart = checkStartMode(node,"MB");
                    String httpStart = checkStartMode(node,"HTTP");
                    shell.doMBRun(mbStart,httpStart);
                }
            }
        }
    }

    /**
     * Returns one shared writer around standard output; it is made without autoflush, so text
     * appears only when a caller flushes.
     */
    public static PrintWriter getPrintWriter() {
        return pw;
    }

    private static PrintWriter pw = new PrintWriter(System.out);

    /**
     * Reads MB_FILE_NAME in the config folder beside the node's bin folder: a path /x/mb/a/bin
     * gives /x/mb/a/config/ followed by that name. For flag MB the result is "1" when a
     * TransportInUse line has the value MQ or SOCKET, for flag HTTP when it is SOAP; any other
     * flag, no match, or a missing or unreadable file gives "0".
     */
    public static String checkStartMode(ServiceNode node,String flag) {
        String rtnValue = "0";
        String nodePath = node.getPath();
        String mbConfigPath = new StringBuilder(String.valueOf(nodePath.substring(0, nodePath.lastIndexOf("/")))).append("/").append("config").append("/").append(MB_FILE_NAME).toString();
        try {
            File file = new File(mbConfigPath);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("TransportInUse")) {
                    // Takes everything after the first = with no trimming, so TransportInUse=MQ
                    // yields MQ while TransportInUse = MQ yields " MQ" and matches nothing.
                    String protocol = line.substring(line.indexOf("=") + 1);

                    if ("MB".equals(flag)) {
                        if ((("MQ".equals(protocol)) || ("SOCKET".equals(protocol)))) {
                            rtnValue = "1";
                            break;
                        }
                    } else if ("HTTP".equals(flag)) {
                        if ("SOAP".equals(protocol)) {
                            rtnValue = "1";
                            break;
                        }
                    }
                }
            }
            br.close();
            return rtnValue;
        } catch (Exception ex) {
            ResSystem.getLog().note(new StringBuilder(String.valueOf(mbConfigPath)).append(" is not exist! ").toString());
        }
        return rtnValue;
    }

    /**
     * Picks the file from the node type: for MB, the broker config decides through getMbType
     * whether the flow file or the broker file is read; for UA the adapter file is read; any other
     * type leaves the path empty, the open fails and the result is false. Returns true when a
     * TransportInUse value occurs inside flag, e.g. flag MQ,SOCKET and value MQ give true.
     */
    public static boolean checkStopMode(ServiceNode node, String flag, int nodeType) {
        boolean rtnValue = false;
        String nodePath = node.getPath();
        String configPath = "";
        if (MB == nodeType) {
            String mbConfigFilePath = "";
            // Only a path ending in /bin yields a broker config path; otherwise getMbType receives
            // an empty string.
            if (nodePath.endsWith("/bin")) {
                mbConfigFilePath = new StringBuilder(String.valueOf(nodePath.substring(0, nodePath.indexOf("/bin")))).append("/config/").append(MB_FILE_NAME).toString();
            }
            String mbType = node.getMbType(mbConfigFilePath);
            if ("flow".equals(mbType))
                configPath = new StringBuilder(String.valueOf(nodePath.substring(0, nodePath.lastIndexOf("/")))).append("/").append("config").append("/").append(MB_FLOW_FILE_NAME).toString();
            else
                configPath = new StringBuilder(String.valueOf(nodePath.substring(0, nodePath.lastIndexOf("/")))).append("/").append("config").append("/").append(MB_FILE_NAME).toString();
        } else if (UA == nodeType) {
            configPath = new StringBuilder(String.valueOf(nodePath.substring(0, nodePath.lastIndexOf("/")))).append("/").append("config").append("/").append(UA_FILE_NAME).toString();
        }
        try {
            File file = new File(configPath);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            while ((line = br.readLine()) != null) {
                // The line right after a [SoaClient] header is read and dropped, so a
                // TransportInUse line placed there is never checked; later lines still are.
                if (line.startsWith("[SoaClient]")) {
                    line = br.readLine();
                    continue;
                }
                if (line.startsWith("TransportInUse")) {
                    String protocol = line.substring(line.indexOf("=") + 1);
                    // A substring test: the value need only appear somewhere inside flag, not
                    // equal it.
                    if (flag.indexOf(protocol) != -1) {
                        rtnValue = true;
                        break;
                    }
                }
            }
            br.close();
            return rtnValue;
        } catch (Exception ex) {
            ResSystem.getLog().note(new StringBuilder(String.valueOf(configPath)).append(" is not exist! ").toString());
            ResSystem.getLog().reportException(ex, ex.getMessage());
        }
        return rtnValue;
    }

    /**
     * Returns the live table, not a copy, so callers that change it change the registry itself.
     */
    public static Hashtable getNodeMap() {
        return nodeMap;
    }
}
