/*
 * Generates the Unix startup scripts for a node and registers, starts, stops and queries it as a
 * system service. The three create*Shell methods write a shell script to a given path one line at
 * a time and then chmod it 755. Each script climbs from bin to the node and home directories,
 * collects jar and zip files into a classpath, and launches a Java main class. installAppService
 * chains wrapper configuration, wrapper file copying, script creation from a template, chmod and
 * symbolic links into INIT_PATH and RC5_PATH; unstallAppService and updateStartMode remove or
 * toggle those links. startService, stopService and getStatus run /etc/init.d/<name> with an
 * action, and getStatus shares the static status field with its stdout reader thread.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

 /**
  * Implementing UAgentConstants lets the methods use UA, MB, SH_SCRIPT, WRAPPER, INIT_PATH,
  * RC5_PATH, S99, AUTO_START, STARTED, SHUTDOWN and UNKNOWN unqualified; apart from the status
  * field, every member shown is static and keeps no state between calls.
  */
 public class SolarisStartupShell  implements UAgentConstants
 {

     /**
      * Shell line written into every generated script: it turns each '#' in $JVM_PARAM into a
      * space and stores the result in REAL_JVM_PARAM, which the java command line then uses. For
      * example, "-Xms64m#-Xmx512m" becomes "-Xms64m -Xmx512m"; the awk step prints each line
      * unchanged and only sed does the replacement.
      */
     public static final String JVM_PARAM_CONVERT_STR = "REAL_JVM_PARAM=`echo \"$JVM_PARAM\" | awk -F'#' '{print $0}' | sed \"s/#/ /g\"` \n";

     /**
      * Key of the template line that holds the service's short name; createInstallAppScript
      * matches the same text as a literal.
      */
     private static final String APP_NAME = "APP_NAME";

     /**
      * Key of the template line that holds the service's long display name.
      */
     private static final String APP_LONG_NAME = "APP_LONG_NAME";

     public SolarisStartupShell()
     {
     }

     /**
      * Writes the service-node startup script for a UA or MB node to path, overwriting any
      * existing file. For UA the classpath gets libs plus an optional third-party support
      * directory chosen by type; for MB it gets libs, libs/ws and support/file. The script sources
      * setNodeEnv.sh and setclasspath.sh unconditionally, unlike the Http variant.
      */
     public static void createLinuxShell(String path, String type, int nodeType)
             throws Exception
     {
         try
         {
             FileOutputStream out = new FileOutputStream(path);
             // DataOutputStream.writeBytes keeps only the low byte of each char, so the script
             // text must stay within single-byte characters.
             DataOutputStream ou = new DataOutputStream(out);
             if (UA == nodeType)
             {
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n");
                 ou.writeBytes("echo Start script for Example Corp ServiceBus - Service Node\n");
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n\n");
                 ou.writeBytes("#!/bin/sh\n");
                 ou.writeBytes("echo start Universal Adapter...\n");
                 // The generated script must be run from the node's bin directory: the first "cd
                 // .." reaches the node directory (ADAPTER_DIR), the second reaches UA_HOME, and
                 // it then returns to bin so that "sh setNodeEnv.sh" resolves relative to it.
                 ou.writeBytes("cd .. \n");
                 ou.writeBytes("ADAPTER_DIR=`pwd`\n");
                 ou.writeBytes("cd ..\n");
                 ou.writeBytes("UA_HOME=`pwd`\n");
                 ou.writeBytes("UA_LIB=$UA_HOME/libs\n");
                 ou.writeBytes("cd $ADAPTER_DIR/bin\n");
                 ou.writeBytes("UA_CP=.\n");
                 // Appends every jar or zip found recursively under $UA_LIB to UA_CP, starting
                 // from "." so the bin directory is on the classpath first.
                 ou.writeBytes("for file in `find $UA_LIB -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 // StartUa.getThirdPartMap() is looked up by type; when the value is non-null it
                 // is cast to String and used as a subdirectory of $UA_HOME/support whose archives
                 // are added, and when it is null no extra loop is written.
                 Object obj = StartUa.getThirdPartMap().get(type);
                 if (obj != null)
                 {
                     ou.writeBytes((new StringBuilder("for file in `find $UA_HOME/support/")).append((String) obj).append(" -name \"*.jar\" -o -name \"*.zip\"`;  do\n").toString());
                     ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                     ou.writeBytes("done\n");
                 }
                 ou.writeBytes("export UA_CP\n");
                 ou.writeBytes("export UA_LIB\n");
                 // eval runs the output of setNodeEnv.sh as shell commands in the current script,
                 // so the variables it prints (such as JVM_PARAM, LANG or JAVA_LIBRARY_PATH, used
                 // below) become visible here.
                 ou.writeBytes("eval `sh setNodeEnv.sh`\n");
                 ou.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh`\n");
                 ou.writeBytes(JVM_PARAM_CONVERT_STR);
                 ou.writeBytes("export LANG\n");
                 ou.writeBytes("CLASSPATH=$UA_CP\n");
                 ou.writeBytes("export CLASSPATH\n");
                 ou.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
                 ou.writeBytes("export CONFIG\n");
                 // Starts the bundled JRE with the converted JVM parameters and passes the
                 // environment.ini path plus the script's first argument to the main class.
                 ou.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.ua.startup.UAShell $CONFIG $1\n");
             }
             else
             if (MB == nodeType)
             {
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n");
                 ou.writeBytes("echo Start script for Example Corp ServiceBus - Service Node\n");
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n\n");
                 ou.writeBytes("#!/bin/sh\n");
                 ou.writeBytes("echo start Message Broker...\n");
                 ou.writeBytes("cd .. \n");
                 ou.writeBytes("ADAPTER_DIR=`pwd`\n");
                 ou.writeBytes("cd ..\n");
                 ou.writeBytes("UA_HOME=`pwd`\n");
                 ou.writeBytes("UA_LIB=$UA_HOME/libs\n");
                 ou.writeBytes("cd $ADAPTER_DIR/bin\n");
                 ou.writeBytes("UA_CP=.\n");
                 ou.writeBytes("for file in `find $UA_LIB -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 // MB nodes also take the web-service archives under libs/ws.
                 ou.writeBytes("for file in `find $UA_LIB/ws -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
                 ou.writeBytes("done \n");
                 // MB nodes also take the archives under support/file, regardless of type, which
                 // this branch does not read.
                 ou.writeBytes("for file in `find $UA_HOME/support/file -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 ou.writeBytes("export UA_CP\n");
                 ou.writeBytes("export UA_LIB\n");
                 ou.writeBytes("eval `sh setNodeEnv.sh`\n");
                 ou.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh`\n");
                 ou.writeBytes(JVM_PARAM_CONVERT_STR);
                 ou.writeBytes("export LANG\n");
                 ou.writeBytes("CLASSPATH=$UA_CP\n");
                 ou.writeBytes("export CLASSPATH\n");
                 ou.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
                 ou.writeBytes("export CONFIG\n");
                 ou.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.ServerShell $CONFIG $1\n");
             }
             // When nodeType is neither UA nor MB, nothing is written, so an empty file is still
             // created and made executable.
             ou.flush();
             ou.close();
             out.close();
             // The chmod process is started without waiting for it, so the mode may not yet be set
             // when this method returns.
             Runtime.getRuntime().exec(new String[] {"chmod", "755", path});
             return;
         }
         catch (Exception ex)
         {
             // Any failure is logged, printed and replaced by a generic exception, so callers see
             // only "create shell failed." and not the original cause.
             ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
             ex.printStackTrace();
             throw new Exception("create shell failed.");
         }
     }

     /**
      * Same layout as createLinuxShell but for the HTTP entry point: both UA and MB scripts add
      * support/jetty to the classpath, only source setNodeEnv.sh and setclasspath.sh when those
      * files exist, and launch HttpShell.
      */
     public static void createLinuxHttpShell(String path, String type, int nodeType)
             throws Exception
     {
         try
         {
             FileOutputStream out = new FileOutputStream(path);
             DataOutputStream ou = new DataOutputStream(out);
             if (UA == nodeType)
             {
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n");
                 ou.writeBytes("echo Start script for Example Corp ServiceBus - Service Node\n");
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n\n");
                 ou.writeBytes("#!/bin/sh\n");
                 ou.writeBytes("echo start Universal Adapter...\n");
                 ou.writeBytes("cd .. \n");
                 ou.writeBytes("ADAPTER_DIR=`pwd`\n");
                 ou.writeBytes("cd ..\n");
                 ou.writeBytes("UA_HOME=`pwd`\n");
                 ou.writeBytes("UA_LIB=$UA_HOME/libs\n");
                 ou.writeBytes("cd $ADAPTER_DIR/bin\n");
                 ou.writeBytes("UA_CP=.\n");
                 ou.writeBytes("for file in `find $UA_LIB -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 Object obj = StartUa.getThirdPartMap().get(type);
                 if (obj != null)
                 {
                     ou.writeBytes((new StringBuilder("for file in `find $UA_HOME/support/")).append((String) obj).append(" -name \"*.jar\" -o -name \"*.zip\"`;  do\n").toString());
                     ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                     ou.writeBytes("done\n");
                 }
                 // Jetty archives are appended after the optional third-party directory, so they
                 // come later in the classpath.
                 ou.writeBytes("for file in `find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 ou.writeBytes("export UA_CP\n");
                 ou.writeBytes("export UA_LIB\n");
                 // The -e test lets the script run on installations that lack setNodeEnv.sh;
                 // without it the eval would run the output of a failing sh call.
                 ou.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
                 ou.writeBytes("then \n");
                 ou.writeBytes("eval `sh setNodeEnv.sh` \n");
                 ou.writeBytes("fi\n");
                 ou.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
                 ou.writeBytes("then \n");
                 ou.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
                 ou.writeBytes("fi\n");
                 ou.writeBytes(JVM_PARAM_CONVERT_STR);
                 ou.writeBytes("export LANG\n");
                 ou.writeBytes("CLASSPATH=$UA_CP\n");
                 ou.writeBytes("export CLASSPATH\n");
                 ou.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
                 ou.writeBytes("export CONFIG\n");
                 ou.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.HttpShell $CONFIG $1\n");
             }
             else
             if (MB == nodeType)
             {
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n");
                 ou.writeBytes("echo Start script for Example Corp ServiceBus - Service Node\n");
                 ou.writeBytes("echo ---------------------------------------------------------------------------\n\n");
                 ou.writeBytes("#!/bin/sh\n");
                 ou.writeBytes("echo start Message Broker...\n");
                 ou.writeBytes("cd .. \n");
                 ou.writeBytes("ADAPTER_DIR=`pwd`\n");
                 ou.writeBytes("cd ..\n");
                 ou.writeBytes("UA_HOME=`pwd`\n");
                 ou.writeBytes("UA_LIB=$UA_HOME/libs\n");
                 ou.writeBytes("cd $ADAPTER_DIR/bin\n");
                 ou.writeBytes("UA_CP=.\n");
                 ou.writeBytes("for file in `find $UA_LIB -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 ou.writeBytes("for file in `find $UA_LIB/ws -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
                 ou.writeBytes("done \n");
                 ou.writeBytes("for file in `find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 ou.writeBytes("for file in `find $UA_HOME/support/file -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
                 ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
                 ou.writeBytes("done\n");
                 ou.writeBytes("export UA_CP\n");
                 ou.writeBytes("export UA_LIB\n");
                 ou.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
                 ou.writeBytes("then \n");
                 ou.writeBytes("eval `sh setNodeEnv.sh` \n");
                 ou.writeBytes("fi\n");
                 ou.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
                 ou.writeBytes("then \n");
                 ou.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
                 ou.writeBytes("fi\n");
                 ou.writeBytes(JVM_PARAM_CONVERT_STR);
                 ou.writeBytes("export LANG\n");
                 ou.writeBytes("CLASSPATH=$UA_CP\n");
                 ou.writeBytes("export CLASSPATH\n");
                 ou.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
                 ou.writeBytes("export CONFIG\n");
                 // The MB script launches the same HttpShell class as the UA script; the two
                 // differ only in the classpath built above.
                 ou.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.HttpShell $CONFIG $1\n");
             }
             ou.flush();
             ou.close();
             out.close();
             Runtime.getRuntime().exec(new String[] {"chmod", "755", path});
             return;
         }
         catch (Exception ex)
         {
             ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
             ex.printStackTrace();
             throw new Exception("create shell failed.");
         }
     }

     /**
      * Writes the message-flow startup script, which has no node-type switch: classpath from libs,
      * libs/ws and support/jetty, optional environment scripts, and FlowShell as the main class.
      */
     public static void createLinuxFlowShell(String path)
     {
         FileOutputStream out = null;
         DataOutputStream ou = null;
         try
         {
             out = new FileOutputStream(path);
             ou = new DataOutputStream(out);
             ou.writeBytes("echo ---------------------------------------------------------------------------\n");
             ou.writeBytes("echo Start script for Example Corp ServiceBus - Service Node\n");
             ou.writeBytes("echo ---------------------------------------------------------------------------\n\n");
             ou.writeBytes("#!/bin/sh\n");
             ou.writeBytes("echo start Message Flow...\n");
             ou.writeBytes("cd .. \n");
             ou.writeBytes("ADAPTER_DIR=`pwd`\n");
             ou.writeBytes("cd ..\n");
             ou.writeBytes("UA_HOME=`pwd`\n");
             ou.writeBytes("UA_LIB=$UA_HOME/libs\n");
             ou.writeBytes("cd $ADAPTER_DIR/bin\n");
             ou.writeBytes("UA_CP=.\n");
             ou.writeBytes("for file in `find $UA_LIB -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
             ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
             ou.writeBytes("done\n");
             ou.writeBytes("for file in `find $UA_LIB/ws -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
             ou.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
             ou.writeBytes("done \n");
             ou.writeBytes("for file in `find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\"`;  do\n");
             ou.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
             ou.writeBytes("done\n");
             ou.writeBytes("export UA_CP\n");
             ou.writeBytes("export UA_LIB\n");
             ou.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
             ou.writeBytes("then \n");
             ou.writeBytes("eval `sh setNodeEnv.sh` \n");
             ou.writeBytes("fi\n");
             ou.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
             ou.writeBytes("then \n");
             ou.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
             ou.writeBytes("fi\n");
             ou.writeBytes(JVM_PARAM_CONVERT_STR);
             ou.writeBytes("export LANG\n");
             ou.writeBytes("CLASSPATH=$UA_CP\n");
             ou.writeBytes("export CLASSPATH\n");
             ou.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
             ou.writeBytes("export CONFIG\n");
             ou.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.FlowShell $CONFIG $1\n");
             ou.flush();
             ou.close();
             out.close();
             Runtime.getRuntime().exec(new String[] {"chmod", "755", path});
         }
         catch (Exception e)
         {
             // Unlike the other create methods, failures here are only logged and never rethrown,
             // so callers cannot tell whether the script was written.
             ResSystem.getLog().reportException(e, e.getLocalizedMessage());
         }
     }

     /**
      * Builds the init script bin/<serviceName> from the template bin/SH_SCRIPT, copying it line
      * by line and rewriting only the APP_NAME and APP_LONG_NAME assignments. The template is
      * deleted afterwards, so a second call finds no template and fails with "create installApp
      * failed.".
      */
     public static void createInstallAppScript(String uaPath, String serviceName)
             throws Exception
     {
         try
         {
             checkServiceName(serviceName);
             String binPath = (new StringBuilder(String.valueOf(uaPath))).append("/bin").toString();
             File scriptFile = new File((new StringBuilder(String.valueOf(binPath))).append("/").append(SH_SCRIPT).toString());
             File appFile = new File((new StringBuilder(String.valueOf(binPath))).append("/").append(serviceName).toString());
             // FileReader and FileWriter use the platform default charset, so the template's
             // encoding must match it.
             BufferedReader br = new BufferedReader(new FileReader(scriptFile));
             FileWriter fw = new FileWriter(appFile);
             for (String line = br.readLine(); line != null; line = br.readLine())
             {
                 // Two lines exporting LANG are inserted directly before the APP_NAME line, so the
                 // generated script sets the locale before anything that follows.
                 if (line.startsWith("APP_NAME"))
                 {
                     fw.write("LANG=zh_CN.GBK\n");
                     fw.write("export LANG\n");
                     // Keeps everything up to and including the first '=' and replaces the value;
                     // for serviceName "node1", the line APP_NAME="testwrapper" becomes
                     // APP_NAME="node1". A matching line without '=' gives indexOf -1, so only
                     // "\"node1\"" remains.
                     line = (new StringBuilder(String.valueOf(line.substring(0, line.indexOf("=") + 1)))).append("\"").append(serviceName).append("\"").toString();
                 }
                 // The long name gets " Application" appended, so APP_LONG_NAME=... becomes
                 // APP_LONG_NAME="node1 Application". The line "APP_LONG_NAME" does not start with
                 // "APP_NAME", so the two rewrites never apply to the same line.
                 if (line.startsWith("APP_LONG_NAME"))
                     line = (new StringBuilder(String.valueOf(line.substring(0, line.indexOf("=") + 1)))).append("\"").append(serviceName).append(" Application\"").toString();
                 fw.write((new StringBuilder(String.valueOf(line))).append("\n").toString());
             }

             br.close();
             fw.close();
             // The result of delete is ignored; if deletion fails the template stays in bin.
             scriptFile.delete();
             return;
         }
         catch (Exception ex)
         {
             ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
             ex.printStackTrace();
             throw new Exception("create installApp failed.");
         }
     }

     /**
      * Installs the node as a system service in order: validate the name, write the wrapper
      * configuration, copy the wrapper files into bin, generate bin/<serviceName> from the
      * template, chmod it and bin/WRAPPER, link the script into INIT_PATH and, for AUTO_START,
      * into RC5_PATH with the S99 prefix. Steps that check for directories or files skip silently
      * when they are absent.
      */
     public static void installAppService(String uaPath, String serviceName, String type, String cmType, String rcType, String startMode)
             throws Exception
     {
         checkServiceName(serviceName);
         String binPath = (new StringBuilder(String.valueOf(uaPath))).append("/bin").toString();
         String configPath = (new StringBuilder(String.valueOf(uaPath))).append("/config").toString();
         File binDir = new File(binPath);
         File configDir = new File(configPath);
         // UAWrapper.createWrapperConf is only called when <uaPath>/config exists.
         if (configDir.exists())
             UAWrapper.createWrapperConf(uaPath, serviceName, type, cmType, rcType, startMode);
         if (binDir.exists())
         {
             // The wrapper source is the WRAPPER directory beside uaPath: for uaPath
             // "/opt/ua/node1" it is "/opt/ua/" followed by WRAPPER, which is then passed to
             // StringFunctions.replaceAll with a backslash and a forward slash. If uaPath has no
             // '/', lastIndexOf gives -1 and substring throws out of this method.
             String wrapperPath = StringFunctions.replaceAll((new StringBuilder(String.valueOf(uaPath.substring(0, uaPath.lastIndexOf("/"))))).append("/").append(WRAPPER).toString(), "\\", "/");
             copyWrapperFile(wrapperPath, binPath);
         }
         // Must follow copyWrapperFile and precede the chmod calls below, since bin/<serviceName>
         // does not exist until this creates it.
         createInstallAppScript(uaPath, serviceName);
         Runtime runtime = Runtime.getRuntime();
         Process p = runtime.exec(new String[] {"chmod", "755", (new StringBuilder(String.valueOf(binPath))).append("/").append(serviceName).toString()});
         p.waitFor();
         // Only exit code 1 is reported; any other non-zero result from chmod passes without a
         // message and installation continues.
         if (p.exitValue() == 1)
             System.out.println((new StringBuilder(String.valueOf(binPath))).append("/").append(serviceName).append(" chmod 755 Fail!").toString());
         p = runtime.exec(new String[] {"chmod", "755", (new StringBuilder(String.valueOf(binPath))).append("/").append(WRAPPER).toString()});
         p.waitFor();
         if (p.exitValue() == 1)
             System.out.println((new StringBuilder(String.valueOf(binPath))).append("/").append(WRAPPER).append(" chmod 755 Fail!").toString());
         String scriptFile = (new StringBuilder(String.valueOf(binPath))).append("/").append(serviceName).toString();
         // linkInitdCmd is only used in the failure message; the link itself is made by passing
         // separate arguments to exec, so no shell parses the path.
         String linkInitdCmd = (new StringBuilder("ln -s ")).append(scriptFile).append(" ").append(INIT_PATH).append("/").append(serviceName).toString();
         if ((new File(scriptFile)).exists())
         {
             Process p1 = runtime.exec(new String[] {"ln", "-s", scriptFile, (new StringBuilder(INIT_PATH)).append("/").append(serviceName).toString()});
             p1.waitFor();
             if (p1.exitValue() == 1)
                 System.out.println((new StringBuilder(String.valueOf(linkInitdCmd))).append(" Fail !").toString());
         }
         // Pauses 500 ms between the init link and the optional run-level link.
         Thread.sleep(500L);
         // With any startMode other than AUTO_START, no run-level link is made; updateStartMode
         // can add it later.
         if (AUTO_START.equals(startMode))
         {
             String linkRC5Cmd = (new StringBuilder("ln -s ")).append(scriptFile).append(" ").append(RC5_PATH).append("/").append(S99).append(serviceName).toString();
             if ((new File(scriptFile)).exists())
             {
                 Process p2 = runtime.exec(new String[] {"ln", "-s", scriptFile, (new StringBuilder(RC5_PATH)).append("/").append(S99).append(serviceName).toString()});
                 p2.waitFor();
                 if (p2.exitValue() == 1)
                     System.out.println((new StringBuilder(String.valueOf(linkRC5Cmd))).append(" Fail !").toString());
             }
         }
     }

     /**
      * Copies each regular file directly inside srcPath into destPath, overwriting same-named
      * files; subdirectories are skipped, not recursed into. Errors are printed and logged but not
      * rethrown, so installAppService carries on without the wrapper files.
      */
     private static void copyWrapperFile(String srcPath, String destPath)
     {
         FileInputStream fis = null;
         FileOutputStream fos = null;
         try
         {
             File from = null;
             File to = null;
             File file = new File(srcPath);
             // listFiles returns null when srcPath is not a readable directory; the loop then
             // throws a NullPointerException, which the catch below absorbs.
             File list[] = file.listFiles();
             for (int i = 0; i < list.length; i++)
             {
                 from = list[i];
                 if (!from.isFile())
                     continue;
                 to = new File((new StringBuilder(String.valueOf(destPath))).append("/").append(from.getName()).toString());
                 fis = new FileInputStream(from);
                 fos = new FileOutputStream(to);
                 // Streams each file through a 1024-byte buffer, writing exactly len bytes per
                 // read so the final partial block is not padded.
                 byte b[] = new byte[1024];
                 int len = 0;
                 while((len = fis.read(b)) != -1) 
                 {
                     fos.write(b, 0, len);
                     fos.flush();
                 }
                 fos.close();
                 fis.close();
             }

         }
         catch (Exception e)
         {
             e.printStackTrace();
             ResSystem.getLog().reportException(e, e.getLocalizedMessage());
         }
     }

     /**
      * Runs /etc/init.d/<serviceName> start and echoes its output to standard out; a non-zero exit
      * or any exception prints "<name> Start Fail!", and nothing is thrown to the caller.
      */
     public static void startService(String serviceName)
     {
         try
         {
             // checkServiceName runs inside the argument, so an invalid name throws
             // IllegalArgumentException before any process starts and lands in the catch below.
             Process process = Runtime.getRuntime().exec(new String[] {(new StringBuilder("/etc/init.d/")).append(checkServiceName(serviceName)).toString(), "start"});
             final BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
             final BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
             // stdout and stderr are drained on separate threads, so the child process cannot
             // stall on a full pipe buffer while waitFor blocks this thread.
             Thread outReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line = null;
                         while ((line = pin.readLine()) != null)
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         pin.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             outReadThread.start();
             Thread errReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line;
                         while ((line = perr.readLine()) != null)
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         perr.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             errReadThread.start();
             process.waitFor();
             // exitValue is only read after waitFor has returned, which is why the order of these
             // two calls matters.
             if (process.exitValue() != 0)
                 System.out.println((new StringBuilder(String.valueOf(serviceName))).append(" Start Fail!").toString());
         }
         catch (Exception ex)
         {
             System.out.println((new StringBuilder(String.valueOf(serviceName))).append(" Start Fail!").toString());
             ex.printStackTrace();
	     ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
         }
     }

     /**
      * Same as startService with the "stop" action and "Stop Fail!" messages.
      */
     public static void stopService(String serviceName)
     {
         try
         {
             Process process = Runtime.getRuntime().exec(new String[] {(new StringBuilder("/etc/init.d/")).append(checkServiceName(serviceName)).toString(), "stop"});
             final BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
             final BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
             Thread outReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line = null;
                         while ((line = pin.readLine()) != null)
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         pin.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             outReadThread.start();
             Thread errReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line;
                         while ((line = perr.readLine()) != null)
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         perr.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             errReadThread.start();
             process.waitFor();
             if (process.exitValue() != 0)
                 System.out.println((new StringBuilder(String.valueOf(serviceName))).append(" Stop Fail!").toString());
         }
         catch (Exception ex)
         {
             System.out.println((new StringBuilder(String.valueOf(serviceName))).append(" Stop Fail!").toString());
             ex.printStackTrace();
	     ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
         }
     }
     
     /**
      * Last status parsed by getStatus; starts as UNKNOWN and is shared by all calls, so output
      * matching neither phrase returns the value left by the previous call.
      */
     private static int status = UNKNOWN;
     
     /**
      * Runs /etc/init.d/<serviceName> status and maps its stdout to STARTED or SHUTDOWN. The
      * stdout reader thread writes status, and this thread returns it after joining that reader.
      * An invalid name or failed exec is logged and the current field value is returned.
      */
     public static int getStatus(String serviceName){
     	try
         {
             Process process = Runtime.getRuntime().exec(new String[] {(new StringBuilder("/etc/init.d/")).append(checkServiceName(serviceName)).toString(), "status"});
             final BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
             final BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
             Thread outReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line = null;
                         // Each matching line overwrites status, so the last matching line wins.
                         // "is not running" does not contain "is running", so the two tests never
                         // match the same line.
                         while ((line = pin.readLine()) != null){
                         	// 3 = running, 0 = stopped
                         	if(line.indexOf("is running") != -1){
                         		status = STARTED;
                     		}else if(line.indexOf("is not running") != -1){
                     			status = SHUTDOWN;
                 			}
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         }
                         pin.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             outReadThread.start();
             Thread errReadThread = new Thread() {

                 public void run()
                 {
                     try
                     {
                         String line;
                         while ((line = perr.readLine()) != null)
                             System.out.println((new StringBuilder(String.valueOf(line))).append("\n").toString());
                         perr.close();
                     }
                     catch (Exception ex)
                     {
                         ex.printStackTrace();
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
                     }
                 }

             };
             errReadThread.start();
             process.waitFor();
             // Only the stdout reader is joined because only it writes status; without the join
             // the return could read status before the output has been parsed.
             outReadThread.join();
         }
         catch (Exception ex)
         {
             ex.printStackTrace();
	     ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
         }
     	return status;
     }

     /**
      * Removes the service links: INIT_PATH/<serviceName> and RC5_PATH/S99<serviceName>. The name
      * is not validated here, and a missing link only prints a message.
      */
     public static void unstallAppService(String uaPath, String serviceName)
     {
         deleteScriptFile(INIT_PATH, serviceName);
         deleteScriptFile(RC5_PATH, (new StringBuilder(S99)).append(serviceName).toString());
     }

     /**
      * Rejects null, empty, ".", "..", any name containing '/', and any name that File reduces to
      * a different last component, so the name can only ever be a single path entry. "node1"
      * passes; "a/b" and "../x" throw IllegalArgumentException. The name is returned unchanged so
      * it can be used inline.
      */
     private static String checkServiceName(String serviceName)
     {
         if (serviceName == null || serviceName.length() == 0 || ".".equals(serviceName) || "..".equals(serviceName)
                 || serviceName.indexOf('/') != -1 || !(new File(serviceName)).getName().equals(serviceName))
             throw new IllegalArgumentException((new StringBuilder("invalid service name: ")).append(serviceName).toString());
         return serviceName;
     }

     /**
      * Deletes the first entry in dir whose name equals fileName exactly and prints a "not found"
      * line when there is none.
      */
     private static void deleteScriptFile(String dir, String fileName)
     {
         File file = new File(dir);
         // If dir does not exist or cannot be listed, listFiles returns null and the loop throws a
         // NullPointerException to the caller, since this method has no catch.
         File files[] = file.listFiles();
         boolean find = false;
         for (int i = 0; i < files.length; i++)
         {
             File tempFile = files[i];
             if (!fileName.equals(tempFile.getName()))
                 continue;
             // delete removes the symbolic link itself, not the script it points to; its result is
             // ignored, so a failed delete still counts as found.
             tempFile.delete();
             find = true;
             break;
         }

         if (!find)
             System.out.println((new StringBuilder(String.valueOf(dir))).append("/").append(fileName).append(" is not found ! ").toString());
     }

     /**
      * Switches the run-level link to match startMode: AUTO_START creates
      * RC5_PATH/S99<serviceName> pointing at bin/<serviceName> when that script exists, and any
      * other mode deletes the link if present. Errors, including an invalid name, are logged, not
      * thrown.
      */
     public static void updateStartMode(String uaPath, String serviceName, String startMode)
     {
         try
         {
             checkServiceName(serviceName);
             String binPath = (new StringBuilder(String.valueOf(uaPath))).append("/bin").toString();
             // ln -s fails if the link already exists; that exit code is not 1 on every system, so
             // an existing link may pass without a message.
             if (AUTO_START.equals(startMode))
             {
                 String scriptFile = (new StringBuilder(String.valueOf(binPath))).append("/").append(serviceName).toString();
                 String linkRC5Cmd = (new StringBuilder("ln -s ")).append(scriptFile).append(" ").append(RC5_PATH).append("/").append(S99).append(serviceName).toString();
                 if ((new File(scriptFile)).exists())
                 {
                     Runtime runtime = Runtime.getRuntime();
                     Process p = runtime.exec(new String[] {"ln", "-s", scriptFile, (new StringBuilder(RC5_PATH)).append("/").append(S99).append(serviceName).toString()});
                     p.waitFor();
                     if (p.exitValue() == 1)
                         System.out.println((new StringBuilder(String.valueOf(linkRC5Cmd))).append(" Fail !").toString());
                 }
             } else
             {
                 // exists() follows the link, so a link whose target is gone reports false and is
                 // left in place.
                 File rc5File = new File((new StringBuilder(RC5_PATH).append("/").append(S99)).append(serviceName).toString());
                 if (rc5File.exists())
                 {
                     boolean deleted = rc5File.delete();
                     if (!deleted)
                         System.out.println((new StringBuilder(RC5_PATH).append("/").append(S99)).append(serviceName).append(" Delete Fail !").toString());
                 }
             }
         }
         catch (Exception ex)
         {
             // Reached for an invalid name or a failed exec; the caller gets no signal that the
             // start mode was not changed.
             ex.printStackTrace();
	     ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
         }
     }
     
 }
