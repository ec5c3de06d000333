/*
 * Writes Linux shell launchers for adapter nodes, installs them as init.d services with an
 * optional runlevel-5 autostart link, and then starts, stops, queries or removes those services.
 * The three create*Shell methods each write a fixed sh script one line at a time and then run
 * chmod 755 on it. installAppService builds the wrapper config, copies the SH_SCRIPT template into
 * the adapter's bin directory, lets createInstallAppScript turn it into a script named after the
 * app, and symlinks that script into INIT_PATH, and into RC5_PATH when autostart is chosen.
 * startService, stopService and getStatus all run /etc/init.d/<appName> with one argument. They
 * share the static status field, which start and stop set before running the script and getStatus
 * sets from the script's output.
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
import java.io.IOException;
import java.io.InputStreamReader;

public class LinuxStartupShell
  implements UAgentConstants
{
  /**
   * The shell line swaps every '#' in JVM_PARAM for a space, so "-Xms64m#-Xmx512m" becomes
   * "-Xms64m -Xmx512m". awk with print $0 passes the line through unchanged, and only sed does the
   * replacement.
   */
  public static final String JVM_PARAM_CONVERT_STR = "REAL_JVM_PARAM=`echo \"$JVM_PARAM\" | awk -F'#' '{print $0}' | sed \"s/#/ /g\"` \n";
  private static final String APP_NAME = "APP_NAME";
  private static final String APP_LONG_NAME = "APP_LONG_NAME";

  /**
   * Writes a socket/MQ launcher for one adapter. The layout depends on whether nodeType equals UA
   * or MB. For any other value the file is still created, truncated to nothing and made
   * executable. Any failure is logged and rethrown as a plain "create shell failed." exception, so
   * callers see only that message and the detail is in the log.
   */
  public static void createLinuxShell(String shellPath, String adapterName, int nodeType)
    throws Exception
  {
    try
    {
      FileOutputStream out = new FileOutputStream(shellPath);
      DataOutputStream output = new DataOutputStream(out);

      // The generated script expects to be run from the adapter's bin directory, because every
      // later path is computed relative to the working directory.
      if (UA == nodeType)
      {
        output.writeBytes("echo ---------------------------------------------------------------------------\n");
        output.writeBytes("echo Start script for RES Infomatic ServiceBus - Service Node\n");
        output.writeBytes("echo ---------------------------------------------------------------------------\n\n");
        // The marker files are removed relative to the current directory before any cd, so they
        // are looked up in the directory the script was started from.
        output.writeBytes(" if [ -e shutdown.ua.mq ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.ua.mq\n");
        output.writeBytes(" fi\n");
        output.writeBytes(" if [ -e shutdown.ua.sock ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.ua.sock\n");
        output.writeBytes(" fi\n");

        output.writeBytes("#!/bin/sh\n");
        output.writeBytes("echo start Universal Adapter...\n");
        // Example: started in /opt/x/nodes/a/adapter1/bin, "cd .." gives
        // ADAPTER_DIR=/opt/x/nodes/a/adapter1, and "cd ../../.." from there gives UA_HOME=/opt/x.
        output.writeBytes("cd .. \n");
        output.writeBytes("ADAPTER_DIR=$PWD\n");
        output.writeBytes("cd ../../..\n");
        output.writeBytes("UA_HOME=$PWD\n");
        output.writeBytes("UA_LIB=$UA_HOME/libs\n");
        output.writeBytes("cd $ADAPTER_DIR/bin\n");
        output.writeBytes("UA_CP=.\n");
        // Each jar or zip under libs is appended to UA_CP, which starts as ".". Error output from
        // ls is discarded so that a pattern matching no file prints nothing.
        output.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("UA_CP=$UA_CP:$UA_HOME/support/webservice/axis.jar \n");

        // The third-party map is keyed by adapter name, and its value is cast to a String that
        // names a subdirectory of support. A non-String value throws ClassCastException, which
        // ends up as the generic failure.
        Object thirdPart = StartUa.getThirdPartMap().get(adapterName);

        if (thirdPart != null)
        {
          String path = (String)thirdPart;
          // find walks the named support subdirectory recursively and matches either .jar or .zip.
          // Because the name is spliced in unquoted, a value with spaces splits into several find
          // arguments.
          output.writeBytes(new StringBuilder().append("for file in $(find $UA_HOME/support/").append(path).append(" -name \"*.jar\" -o -name \"*.zip\");  do\n").toString());
          output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
          output.writeBytes("done\n");
        }
        // UA_CP and UA_LIB are exported before the optional helper scripts run, so those scripts
        // inherit the values.
        output.writeBytes("export UA_CP\n");
        output.writeBytes("export UA_LIB\n");
        output.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
        output.writeBytes("then \n");
        // The output of setNodeEnv.sh is eval'd, so that script must print shell assignments;
        // whatever it prints, for example JVM_PARAM or JAVA_LIBRARY_PATH, becomes a variable in
        // this script.
        output.writeBytes("eval `sh setNodeEnv.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
        output.writeBytes("fi\n");
        // The JVM_PARAM conversion comes after both evals, so a JVM_PARAM set by either helper
        // script is the one that gets converted.
        output.writeBytes(JVM_PARAM_CONVERT_STR);
        output.writeBytes("export LANG\n");
        // CLASSPATH is taken from UA_CP only after the evals, so any additions the helper scripts
        // make to UA_CP are included.
        output.writeBytes("CLASSPATH=$UA_CP\n");
        output.writeBytes("export CLASSPATH\n");
        output.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
        output.writeBytes("export CONFIG\n");

        // The bundled jre is used, and the script's first argument is passed on after the config
        // path. JAVA_LIBRARY_PATH is never set in this script, so it must come from the
        // environment or from one of the eval'd scripts.
        output.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.ua.startup.UAShell $CONFIG $1\n");
      } else if (MB == nodeType)
      {
        output.writeBytes("echo ---------------------------------------------------------------------------\n");
        output.writeBytes("echo Start script for RES Infomatic ServiceBus - Service Node\n");
        output.writeBytes("echo ---------------------------------------------------------------------------\n\n");
        output.writeBytes(" if [ -e shutdown.mb.mq ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.mb.mq\n");
        output.writeBytes(" fi\n");
        output.writeBytes(" if [ -e shutdown.mb.sock ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.mb.sock\n");
        output.writeBytes(" fi\n");
        output.writeBytes("#!/bin/sh\n");
        output.writeBytes("echo start Message Broker...\n");
        output.writeBytes("cd .. \n");
        output.writeBytes("ADAPTER_DIR=$PWD\n");
        output.writeBytes("cd ../../..\n");
        output.writeBytes("UA_HOME=$PWD\n");
        output.writeBytes("UA_LIB=$UA_HOME/libs\n");
        output.writeBytes("cd $ADAPTER_DIR/bin\n");
        output.writeBytes("UA_CP=.\n");
        output.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");

        output.writeBytes("for file in $(find $UA_HOME/support/file -name \"*.jar\" -o -name \"*.zip\");  do\n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
        output.writeBytes("done \n");

        // Unlike the UA branch, UA_HOME is quoted here, so an install path containing spaces stays
        // one classpath entry.
        output.writeBytes("UA_CP=$UA_CP:\"$UA_HOME\"/support/webservice/axis.jar \n");
        output.writeBytes("export UA_CP\n");
        output.writeBytes("export UA_LIB\n");
        output.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh setNodeEnv.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes(JVM_PARAM_CONVERT_STR);
        output.writeBytes("export LANG\n");
        output.writeBytes("CLASSPATH=$UA_CP\n");
        output.writeBytes("export CLASSPATH\n");
        output.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
        output.writeBytes("export CONFIG\n");
        output.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.ServerShell $CONFIG $1\n");
      }

      // The stream is closed only on the success path; when a write throws, control jumps straight
      // to the catch.
      output.flush();
      output.close();
      out.close();

      // chmod is started but its exit status is neither awaited nor checked, so the script may not
      // be executable yet when this method returns.
      Runtime.getRuntime().exec(new String[] { "chmod", "755", shellPath });
    } catch (Exception ex) {
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
      ex.printStackTrace();
      throw new Exception("create shell failed.");
    }
  }

  /**
   * Writes the HTTP variant of the launcher. It differs from createLinuxShell in its .soap marker
   * files, in adding support/jetty to the classpath, and in launching HttpShell for both node
   * types. Failures are logged and rethrown the same way.
   */
  public static void createLinuxHttpShell(String shellPath, String adapterName, int nodeType)
    throws Exception
  {
    try
    {
      FileOutputStream out = new FileOutputStream(shellPath);
      DataOutputStream output = new DataOutputStream(out);

      if (UA == nodeType)
      {
        output.writeBytes("echo ---------------------------------------------------------------------------\n");
        output.writeBytes("echo Start script for RES Infomatic ServiceBus - Service Node\n");
        output.writeBytes("echo ---------------------------------------------------------------------------\n\n");
        output.writeBytes(" if [ -e shutdown.ua.soap ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.ua.soap\n");
        output.writeBytes(" fi\n");

        output.writeBytes("#!/bin/sh\n");
        output.writeBytes("echo start Universal Adapter...\n");
        output.writeBytes("cd .. \n");
        output.writeBytes("ADAPTER_DIR=$PWD\n");
        output.writeBytes("cd ../../..\n");
        output.writeBytes("UA_HOME=$PWD\n");
        output.writeBytes("UA_LIB=$UA_HOME/libs\n");
        output.writeBytes("cd $ADAPTER_DIR/bin\n");
        output.writeBytes("UA_CP=.\n");
        output.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("for file in $(find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\");  do\n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
        output.writeBytes("done \n");
        output.writeBytes("UA_CP=$UA_CP:$UA_HOME/support/webservice/axis.jar \n");

        // The third-party directory lookup happens only in the UA branch, after jetty and axis
        // have been added, so its jars come later on the classpath.
        Object thirdPart = StartUa.getThirdPartMap().get(adapterName);

        if (thirdPart != null)
        {
          String path = (String)thirdPart;
          output.writeBytes(new StringBuilder().append("for file in $(find $UA_HOME/support/").append(path).append(" -name \"*.jar\" -o -name \"*.zip\");  do\n").toString());
          output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
          output.writeBytes("done\n");
        }
        output.writeBytes("export UA_CP\n");
        output.writeBytes("export UA_LIB\n");
        output.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh setNodeEnv.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes(JVM_PARAM_CONVERT_STR);
        output.writeBytes("export LANG\n");
        output.writeBytes("CLASSPATH=$UA_CP\n");
        output.writeBytes("export CLASSPATH\n");
        output.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
        output.writeBytes("export CONFIG\n");

        output.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.HttpShell $CONFIG $1\n");
      } else if (MB == nodeType)
      {
        output.writeBytes("echo ---------------------------------------------------------------------------\n");
        output.writeBytes("echo Start script for RES Infomatic ServiceBus - Service Node\n");
        output.writeBytes("echo ---------------------------------------------------------------------------\n\n");
        output.writeBytes(" if [ -e shutdown.mb.soap ]\n");
        output.writeBytes(" then \n");
        output.writeBytes("rm -rf shutdown.mb.soap\n");
        output.writeBytes(" fi\n");
        output.writeBytes("#!/bin/sh\n");
        output.writeBytes("echo start Message Broker...\n");
        output.writeBytes("cd .. \n");
        output.writeBytes("ADAPTER_DIR=$PWD\n");
        output.writeBytes("cd ../../..\n");
        output.writeBytes("UA_HOME=$PWD\n");
        output.writeBytes("UA_LIB=$UA_HOME/libs\n");
        output.writeBytes("cd $ADAPTER_DIR/bin\n");
        output.writeBytes("UA_CP=.\n");
        output.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");
        output.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
        output.writeBytes("do \n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
        output.writeBytes("done \n");

        output.writeBytes("for file in $(find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\");  do\n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
        output.writeBytes("done \n");

        output.writeBytes("for file in $(find $UA_HOME/support/file -name \"*.jar\" -o -name \"*.zip\");  do\n");
        output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
        output.writeBytes("done \n");

        output.writeBytes("UA_CP=$UA_CP:$UA_HOME/support/webservice/axis.jar \n");
        output.writeBytes("export UA_CP\n");
        output.writeBytes("export UA_LIB\n");
        output.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh setNodeEnv.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
        output.writeBytes("then \n");
        output.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
        output.writeBytes("fi\n");
        output.writeBytes(JVM_PARAM_CONVERT_STR);
        output.writeBytes("export LANG\n");
        output.writeBytes("CLASSPATH=$UA_CP\n");
        output.writeBytes("export CLASSPATH\n");
        output.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
        output.writeBytes("export CONFIG\n");
        output.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.HttpShell $CONFIG $1\n");
      }

      output.flush();
      output.close();
      out.close();

      Runtime.getRuntime().exec(new String[] { "chmod", "755", shellPath });
    } catch (Exception ex) {
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
      ex.printStackTrace();
      throw new Exception("create shell failed.");
    }
  }

  /**
   * Writes the message-flow launcher. There is a single layout with no node type, it launches
   * FlowShell, and it clears the shutdown.mb.soap marker. Exceptions are only logged, so callers
   * cannot tell whether the file was written.
   */
  public static void createLinuxFlowShell(String shellPath)
  {
    try
    {
      FileOutputStream out = new FileOutputStream(shellPath);
      DataOutputStream output = new DataOutputStream(out);

      output.writeBytes("echo ---------------------------------------------------------------------------\n");
      output.writeBytes("echo Start script for RES Infomatic ServiceBus - Service Node\n");
      output.writeBytes("echo ---------------------------------------------------------------------------\n\n");
      output.writeBytes(" if [ -e shutdown.mb.soap ]\n");
      output.writeBytes(" then \n");
      output.writeBytes("rm -rf shutdown.mb.soap\n");
      output.writeBytes(" fi\n");
      output.writeBytes("#!/bin/sh\n");
      output.writeBytes("echo start Message Flow...\n");
      output.writeBytes("cd .. \n");
      output.writeBytes("ADAPTER_DIR=$PWD\n");
      output.writeBytes("cd ../../..\n");
      output.writeBytes("UA_HOME=$PWD\n");
      output.writeBytes("UA_LIB=$UA_HOME/libs\n");
      output.writeBytes("cd $ADAPTER_DIR/bin\n");
      output.writeBytes("UA_CP=.\n");
      output.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
      output.writeBytes("do \n");
      output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
      output.writeBytes("done \n");
      output.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
      output.writeBytes("do \n");
      output.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
      output.writeBytes("done \n");

      // Only support/jetty is searched here; the flow launcher has no third-party or support/file
      // entries.
      output.writeBytes("for file in $(find $UA_HOME/support/jetty -name \"*.jar\" -o -name \"*.zip\");  do\n");
      output.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
      output.writeBytes("done \n");

      output.writeBytes("UA_CP=$UA_CP:$UA_HOME/support/webservice/axis.jar \n");
      output.writeBytes("export UA_CP\n");
      output.writeBytes("export UA_LIB\n");
      output.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
      output.writeBytes("then \n");
      output.writeBytes("eval `sh setNodeEnv.sh` \n");
      output.writeBytes("fi\n");
      output.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
      output.writeBytes("then \n");
      output.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
      output.writeBytes("fi\n");
      output.writeBytes(JVM_PARAM_CONVERT_STR);
      output.writeBytes("export LANG\n");
      output.writeBytes("CLASSPATH=$UA_CP\n");
      output.writeBytes("export CLASSPATH\n");
      output.writeBytes("CONFIG=$ADAPTER_DIR/config/environment.ini\n");
      output.writeBytes("export CONFIG\n");
      output.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.esb.startup.FlowShell $CONFIG $1\n");

      output.flush();
      output.close();
      out.close();

      Runtime.getRuntime().exec(new String[] { "chmod", "755", shellPath });
    } catch (Exception e) {
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());
    }
  }

  /**
   * Copies <adapterName>/bin/SH_SCRIPT line by line into <adapterName>/bin/<appName>, rewriting
   * the app-name lines, and deletes the template only after the copy succeeds. If anything throws,
   * the template stays in place and a generic "create installApp failed." is thrown.
   */
  public static void createInstallAppScript(String adapterName, String appName)
    throws Exception
  {
    try
    {
      String binPath = new StringBuilder().append(adapterName).append("/bin").toString();
      File scriptFile = new File(new StringBuilder().append(binPath).append("/").append(SH_SCRIPT).toString());
      File appFile = new File(new StringBuilder().append(binPath).append("/").append(appName).toString());

      BufferedReader br = new BufferedReader(new FileReader(scriptFile));
      FileWriter fw = new FileWriter(appFile);
      String line = br.readLine();
      while (line != null) {
        // Any line starting with "APP_NAME" first gets the LANG and export LANG lines written
        // above it. Example: for appName orders, APP_NAME="testwrapper" becomes APP_NAME="orders".
        if (line.startsWith("APP_NAME"))
        {
          fw.write("LANG=zh_CN.GBK\n");
          fw.write("export LANG\n");
          // Everything up to and including the first '=' is kept. On a line with no '=', indexOf
          // returns -1, so substring(0, 0) is empty and the line becomes just "orders" in quotes.
          line = new StringBuilder().append(line.substring(0, line.indexOf("=") + 1)).append("\"").append(appName).append("\"").toString();
        }
        // Example: for appName orders, APP_LONG_NAME="Sample" becomes APP_LONG_NAME="orders
        // Application". The APP_NAME test above does not match this line because the prefixes
        // differ after "APP_".
        if (line.startsWith("APP_LONG_NAME"))
          line = new StringBuilder().append(line.substring(0, line.indexOf("=") + 1)).append("\"").append(appName).append(" Application").append("\"").toString();
        fw.write(new StringBuilder().append(line).append("\n").toString());
        line = br.readLine();
      }
      br.close();
      fw.close();
      // The template is removed only after both streams are closed, so a failed rewrite leaves it
      // for another attempt.
      scriptFile.delete();
    } catch (Exception ex) {
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
      ex.printStackTrace();
      throw new Exception("create installApp failed.");
    }
  }

  /**
   * Installs an app as an init service. The steps must keep this order: the wrapper template must
   * be copied into bin before createInstallAppScript reads it, and the generated script must exist
   * before it can be chmod'ed and linked. The init link name is checked first, so an invalid
   * appName throws before any file is touched.
   */
  public static void installAppService(String adapterName, String appName, String adapterType, String javaCommand, String libPath, String startType)
    throws Exception
  {
    String initLink = scriptPath(INIT_PATH, appName);
    String binPath = new StringBuilder().append(adapterName).append("/bin").toString();
    String configPath = new StringBuilder().append(adapterName).append("/config").toString();

    File binFile = new File(binPath);
    File configFile = new File(configPath);

    // The wrapper config is written only when the adapter's config directory exists, and the
    // template is copied only when bin exists. When bin is missing, createInstallAppScript then
    // fails and throws.
    if (configFile.exists()) {
      UAWrapper.createWrapperConf(adapterName, appName, adapterType, javaCommand, libPath, startType);
    }

    if (binFile.exists()) {
      // The wrapper directory is a sibling of the adapter directory. Example: adapterName
      // /opt/x/nodes/orders gives /opt/x/nodes/ followed by WRAPPER. adapterName must contain '/':
      // otherwise lastIndexOf returns -1 and substring throws before the slash replacement runs.
      String wrapperPath = StringFunctions.replaceAll(new StringBuilder().append(adapterName.substring(0, adapterName.lastIndexOf("/"))).append("/").append(WRAPPER).toString(), "\\", "/");
      copyWrapperFile(wrapperPath, binPath);
    }
    createInstallAppScript(adapterName, appName);

    Runtime runtime = Runtime.getRuntime();
    // Unlike the launcher writers, this chmod is awaited. Only exit code 1 is reported, and the
    // message goes to stdout rather than to the log.
    Process processChmod = runtime.exec(new String[] { "chmod", "755", new StringBuilder().append(binPath).append("/").append(appName).toString() });
    processChmod.waitFor();
    if (processChmod.exitValue() == 1) {
      System.out.println(new StringBuilder().append(binPath).append("/").append(appName).append(" chmod 755 Fail!").toString());
    }
    String path = new StringBuilder().append(binPath).append("/").append(appName).toString();

    // The command string is used only in the failure message. The real call passes an argument
    // array, so the path is not parsed by a shell.
    String command = new StringBuilder().append("ln -s ").append(path).append(" ").append(initLink).toString();

    // The link is attempted only when the generated script exists. ln -s fails when the link name
    // is already taken, which shows up here as the printed failure.
    if (new File(path).exists()) {
      Process process = runtime.exec(new String[] { "ln", "-s", path, initLink });
      process.waitFor();
      if (process.exitValue() == 1) {
        System.out.println(new StringBuilder().append(command).append(" Fail !").toString());
      }
    }

    Thread.sleep(500L);

    // The autostart link is named S99 followed by appName inside RC5_PATH, and it points at the
    // same generated script as the init link.
    if (AUTO_START.equals(startType)) {
      String rcLink = scriptPath(RC5_PATH, new StringBuilder().append(S99).append(appName).toString());
      String rcCommand = new StringBuilder().append("ln -s ").append(path).append(" ").append(rcLink).toString();

      if (new File(path).exists()) {
        Process process = runtime.exec(new String[] { "ln", "-s", path, rcLink });
        process.waitFor();
        if (process.exitValue() == 1)
          System.out.println(new StringBuilder().append(rcCommand).append(" Fail !").toString());
      }
    }
  }

  /**
   * Accepts only a single path element as a name. new File(dir, name).getName() equals name only
   * when name has no separator; for example "a/b" yields "b" and is rejected, and "." and ".." are
   * rejected explicitly. The IOException this throws stops the caller before any process is
   * started.
   */
  private static String scriptPath(String dir, String name)
    throws IOException
  {
    File script = new File(dir, name);
    if (!name.equals(script.getName()) || ".".equals(name) || "..".equals(name)) {
      throw new IOException(new StringBuilder().append("invalid service name: ").append(name).toString());
    }
    return script.getPath();
  }

  /**
   * Copies only the file named SH_SCRIPT from the source directory into the target directory in 1
   * KB chunks; other files and subdirectories are skipped. When the source is missing or not a
   * directory, listFiles returns null, and the resulting exception is only printed and logged.
   */
  private static void copyWrapperFile(String srcFileName, String descFileName)
  {
    try
    {
      File srcPath = new File(srcFileName);

      File[] locationArray = srcPath.listFiles();
      for (int i = 0; i < locationArray.length; i++) {
        File srcFile = locationArray[i];
        if (srcFile.isFile()) {
          if (!SH_SCRIPT.equals(srcFile.getName())) continue;

          File descFile = new File(new StringBuilder().append(descFileName).append("/").append(srcFile.getName()).toString());
          FileInputStream in = new FileInputStream(srcFile);
          FileOutputStream out = new FileOutputStream(descFile);

          byte buf[] = new byte[1024];
          int len = 0;
          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
            out.flush();
          }

          out.close();
          in.close();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());
    }
  }

  /**
   * Runs the init script with "start". status is set to RUNNING before the script runs and is not
   * changed by the outcome. Success means exit code 0, and every failure is printed and logged
   * rather than thrown.
   */
  public static void startService(String appName)
  {
    try {
      status = RUNNING;
      Runtime runtime = Runtime.getRuntime();
      // scriptPath rejects names with separators, so only a direct child of /etc/init.d can be
      // executed.
      Process process = runtime.exec(new String[] { scriptPath("/etc/init.d", appName), "start" });
      BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
      BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

      // stdout and stderr are each drained on their own thread, so the child cannot block on a
      // full pipe while waitFor is pending.
      Thread outReadThread = new Thread() {
        public void run() {
          try {
            String readLine = null;
            while ((readLine = pin.readLine()) != null)
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            pin.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      outReadThread.start();

      Thread errReadThread = new Thread() {
        public void run() {
          try {
            String readLine = null;
            while ((readLine = perr.readLine()) != null)
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            perr.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      errReadThread.start();

      // The reader threads are not joined, so the script's own output can appear after the success
      // or failure line.
      process.waitFor();
      if (process.exitValue() == 0) {
        System.out.println(new StringBuilder().append(appName).append(" Service Start Success!").toString());
      }
      else
        System.out.println(new StringBuilder().append(appName).append(" Service Start Fail!").toString());
    }
    catch (Exception ex) {
      System.out.println(new StringBuilder().append(appName).append(" Service Start Fail!").toString());
      ex.printStackTrace();
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
    }
  }

  /**
   * Mirrors startService with "stop": status is set to STOPING up front, output is drained on two
   * threads, and exit code 0 counts as success.
   */
  public static void stopService(String appName) {
    try {
      status = STOPING;
      Runtime runtime = Runtime.getRuntime();
      // The same single-element name check as in startService applies before anything is executed.
      Process process = runtime.exec(new String[] { scriptPath("/etc/init.d", appName), "stop" });
      BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
      BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

      Thread outReadThread = new Thread() {
        public void run() {
          try {
            String readLine = null;
            while ((readLine = pin.readLine()) != null)
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            pin.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      outReadThread.start();

      Thread errReadThread = new Thread() {
        public void run() {
          try {
            String readLine = null;
            while ((readLine = perr.readLine()) != null)
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            perr.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      errReadThread.start();

      process.waitFor();
      if (process.exitValue() == 0) {
        System.out.println(new StringBuilder().append(appName).append(" Service Stop Success!").toString());
      }
      else
        System.out.println(new StringBuilder().append(appName).append(" Service Stop Fail!").toString());
    }
    catch (Exception ex) {
      System.out.println(new StringBuilder().append(appName).append(" Service Stop Fail!").toString());
      ex.printStackTrace();
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
    }
  }

  // -1 unknown, 0 not running, 1 stop requested, 2 start requested, 3 running
  private static int status = UNKNOWN;

  /**
   * Runs the init script with "status" and returns the shared status field after the stdout reader
   * has finished. When no output line matches, or the call fails, the returned value is whatever
   * start, stop or an earlier query last stored.
   */
  public static int getStatus(String appName)
  {
    try {
      Runtime runtime = Runtime.getRuntime();
      Process process = runtime.exec(new String[] { scriptPath("/etc/init.d", appName), "status" });
      BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
      BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

      Thread outReadThread = new Thread()
      {
        public void run()
        {
          try {
            String readLine = null;
            while ((readLine = pin.readLine()) != null) {
              // Each matching line overwrites the status, so the last matching line wins. "is not
              // running" does not contain "is running", so testing the positive phrase first is
              // safe: "orders is not running" gives SHUTDOWN and "orders is running" gives
              // STARTED.
              if (readLine.indexOf("is running") != -1) {
                LinuxStartupShell.status = STARTED;
              }
              else if (readLine.indexOf("is not running") != -1) {
                LinuxStartupShell.status = SHUTDOWN;
              }
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            }
            pin.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      outReadThread.start();

      Thread errReadThread = new Thread()
      {
        public void run()
        {
          try {
            String readLine = null;
            while ((readLine = perr.readLine()) != null)
              System.out.println(new StringBuilder().append(readLine).append("\n").toString());
            perr.close();
          } catch (Exception ex) {
            ex.printStackTrace();
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
          }
        }
      };
      errReadThread.start();

      process.waitFor();
      // Joining the stdout reader guarantees that every status line has been parsed before the
      // field is returned. The stderr reader is not joined because it never touches status.
      outReadThread.join();
    } catch (Exception ex) {
      System.out.println(new StringBuilder().append(appName).append(" Service getStatus Fail!").toString());
      ex.printStackTrace();
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
    }

    return status;
  }

  /**
   * Removes the init-directory entry named appName and the runlevel-5 entry S99 followed by
   * appName. The success message is printed even when neither entry was found, because
   * deleteScriptFile only prints a notice for that case.
   */
  public static void unstallAppService(String appPath, String appName) {
    try {
      String path = INIT_PATH;
      // When INIT_PATH cannot be listed, the exception lands in the catch below, and the
      // runlevel-5 link is then not attempted.
      deleteScriptFile(path, appName);
      path = RC5_PATH;
      deleteScriptFile(path, new StringBuilder().append(S99).append(appName).toString());
      System.out.println(new StringBuilder().append(appName).append(" Service Uninstall Success !").toString());
    } catch (Exception ex) {
      System.out.println(new StringBuilder().append(appName).append(" Service Uninstall Fail !").toString());
      ex.printStackTrace();
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
    }
  }

  /**
   * Deletes the first directory entry whose name equals appName exactly. Because it only compares
   * names from the listing, it can only ever delete a direct child of path. If listing fails,
   * listFiles returns null and the loop throws to the caller.
   */
  private static void deleteScriptFile(String path, String appName)
  {
    File pathFile = new File(path);
    File[] locationArray = pathFile.listFiles();
    boolean isFind = false;
    for (int i = 0; i < locationArray.length; i++) {
      File file = locationArray[i];
      if (appName.equals(file.getName())) {
        file.delete();
        isFind = true;
        break;
      }
    }
    if (!isFind)
      System.out.println(new StringBuilder().append(path).append("/").append(appName).append(" is not found ! ").toString());
  }

  /**
   * Switches autostart for an installed service. serviceName is used both as the directory under
   * serviceHome and as the script name. Example: serviceHome /opt/x/nodes with serviceName orders
   * links /opt/x/nodes/orders/bin/orders as S99orders in RC5_PATH. Errors are only printed and
   * logged.
   */
  public static void updateStartMode(String serviceHome, String serviceName, String mode)
  {
    try
    {
      String appHome = serviceName;
      String binPath = new StringBuilder().append(serviceHome).append("/").append(appHome).append("/bin").toString();

      // Only AUTO_START creates the link, and any other mode removes it. When the link already
      // exists, ln fails and the failure is printed.
      if (AUTO_START.equals(mode)) {
        String path = new StringBuilder().append(binPath).append("/").append(appHome).toString();

        String rcLink = scriptPath(RC5_PATH, new StringBuilder().append(S99).append(appHome).toString());
        String cmd = new StringBuilder().append("ln -s ").append(path).append(" ").append(rcLink).toString();

        if (new File(path).exists()) {
          Runtime runtime = Runtime.getRuntime();
          Process process = runtime.exec(new String[] { "ln", "-s", path, rcLink });
          process.waitFor();
          if (process.exitValue() == 1)
            System.out.println(new StringBuilder().append(cmd).append(" Fail !").toString());
        }
      }
      else
      {
        // The link name is checked by scriptPath here as well. A link that is already absent is
        // treated as done, and only a failed delete is reported.
        File rcFile = new File(scriptPath(RC5_PATH, new StringBuilder().append(S99).append(appHome).toString()));
        if (rcFile.exists()) {
          boolean isSuccess = rcFile.delete();
          if (!isSuccess)
            System.out.println(new StringBuilder().append(RC5_PATH).append("/").append(S99).append(appHome).append(" Delete Fail !").toString());
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
    }
  }
}
