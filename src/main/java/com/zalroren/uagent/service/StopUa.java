/*
 * Generates a stop script at a given path, choosing the platform from os.name: hosts whose name
 * contains "Win" or "WIN" get a batch file, and all others get a sh script made executable with
 * chmod 755. createStopUaShell writes scripts that either drop shutdown marker files or, for MB
 * nodes, rebuild the classpath and run MBStop. createStopHttpShell writes marker-file scripts
 * only. Both methods overwrite any existing file at the path and share no state, so they can be
 * called in any order.
 */
package com.zalroren.uagent.service;

import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StopUa implements UAgentConstants {

	/**
	 * This shell line is injected into the generated MB script. It turns JVM_PARAM, whose options
	 * are separated by '#', into REAL_JVM_PARAM separated by spaces: "-Xms64m#-Xmx512m" becomes
	 * "-Xms64m -Xmx512m". The awk step prints each line whole, so sed does the actual replacement.
	 */
	public final static String JVM_PARAM_CONVERT_STR = "REAL_JVM_PARAM=`echo \"$JVM_PARAM\" | awk -F'#' '{print $0}' | sed \"s/#/ /g\"` \n";
	
	/**
	 * nodeType selects the script body: UA writes two marker files, MB writes the full stop
	 * launcher, and any other value leaves only the header line and the closing echo. The closing
	 * echo is written for every nodeType.
	 */
	public final static void createStopUaShell(String fullpathName, int nodeType) throws IOException {
		String sysname = System.getProperty("os.name");
		// Both spellings are tested because indexOf is case-sensitive; any os.name containing
		// neither is handled as a Unix-like system.
		if ((sysname.indexOf("Win") < 0) && (sysname.indexOf("WIN") < 0)) {
			FileOutputStream fout = new FileOutputStream(fullpathName);
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("#!/bin/sh\n");

			if (UA == nodeType) {
				// For UA, the script's only work is to create shutdown.ua.sock and shutdown.ua.mq
				// in the directory the script is run from.
				sout.writeBytes("echo Universal Adapter > shutdown.ua.sock\n");
				sout.writeBytes("echo Universal Adapter > shutdown.ua.mq\n");
			} else if (MB == nodeType) {
				sout.writeBytes("echo ---------------------------------------------------------------------------\n");
				sout.writeBytes("echo Stop script for Contoso MessageHub - Service Node\n");
				sout.writeBytes("echo ---------------------------------------------------------------------------\n\n");
				sout.writeBytes("#!/bin/sh\n");
				sout.writeBytes("echo stop Message Broker...\n");
				// The generated script expects to start in the adapter's bin directory. One level
				// up is ADAPTER_DIR, and three more levels up is UA_HOME, which holds libs, jre
				// and support.
				sout.writeBytes("cd .. \n");
				sout.writeBytes("ADAPTER_DIR=$PWD\n");
				sout.writeBytes("cd ../../..\n");
				sout.writeBytes("UA_HOME=$PWD\n");
				sout.writeBytes("UA_LIB=$UA_HOME/libs\n");
				sout.writeBytes("cd $ADAPTER_DIR/bin\n");
				sout.writeBytes("UA_CP=.\n");
				// Jars and zips from libs, libs/ws and support/derby are appended to UA_CP in that
				// order, starting from ".". In the ls loops, 2>/dev/null hides errors for patterns
				// that match nothing.
				sout.writeBytes("for file in `ls $UA_LIB/*.jar $UA_LIB/*.zip 2>/dev/null` \n");
				sout.writeBytes("do \n");
				sout.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
				sout.writeBytes("done \n");
				sout.writeBytes("for file in `ls $UA_LIB/ws/*.jar $UA_LIB/ws/*.zip 2>/dev/null` \n");
				sout.writeBytes("do \n");
				sout.writeBytes("UA_CP=$UA_CP:\"$file\" \n");
				sout.writeBytes("done \n");
				sout.writeBytes("for file in $(find $UA_HOME/support/derby -name \"*.jar\" -o -name \"*.zip\");  do\n");
				sout.writeBytes("UA_CP=$UA_CP:\"$file\"\n");
				sout.writeBytes("done \n");
				sout.writeBytes("export UA_CP\n");
				sout.writeBytes("export UA_LIB\n");
				// setNodeEnv.sh and setclasspath.sh are optional. Each one is run and its output
				// is evaluated, so they must print shell assignments rather than set variables
				// themselves.
				sout.writeBytes("if [ -e $ADAPTER_DIR/bin/setNodeEnv.sh ] \n");
				sout.writeBytes("then \n");
				sout.writeBytes("eval `sh setNodeEnv.sh` \n");
				sout.writeBytes("fi\n");
				sout.writeBytes("if [ -e $UA_HOME/bin/setclasspath.sh ] \n");
				sout.writeBytes("then \n");
				sout.writeBytes("eval `sh $UA_HOME/bin/setclasspath.sh` \n");
				sout.writeBytes("fi\n");
				sout.writeBytes("export LANG\n");
				sout.writeBytes("CLASSPATH=$UA_CP\n");
				sout.writeBytes("export CLASSPATH\n");
				sout.writeBytes("CONFIG=$ADAPTER_DIR/config/messagebroker.ini\n");
				sout.writeBytes("export CONFIG\n");
				sout.writeBytes(JVM_PARAM_CONVERT_STR);
				// MBStop receives the messagebroker.ini path and the script's first argument; its
				// classpath comes from the exported CLASSPATH.
				sout.writeBytes("$UA_HOME/jre/bin/java $REAL_JVM_PARAM -Djava.library.path=$JAVA_LIBRARY_PATH com.zalroren.uagent.util.MBStop $CONFIG $1\n");
			}
			sout.writeBytes("echo Message Broker shut down gracefully\n");
			sout.flush();
			sout.close();
			fout.close();
			Runtime runtime = Runtime.getRuntime();
			// The file is closed before chmod runs, so the permission change applies to the
			// complete script.
			runtime.exec(new String[] { "chmod", "755", fullpathName });
		} else {
			FileOutputStream fout = new FileOutputStream(fullpathName);
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("@echo off\n");

			if (UA == nodeType) {
				sout.writeBytes("echo Universal Adapter > shutdown.ua.sock\n");
				sout.writeBytes("echo Universal Adapter > shutdown.ua.mq\n");
			} else if (MB == nodeType) {
				// Delayed expansion is required because the FOR loops below read !UA_CP!. With
				// %UA_CP%, the value would be expanded once when the line is parsed, so each
				// iteration would overwrite the classpath instead of appending to it.
				sout.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
				sout.writeBytes("rem ---------------------------------------------------------------------------\n");
				sout.writeBytes("rem Stop script for Contoso MessageHub - Service Node\n");
				sout.writeBytes("rem ---------------------------------------------------------------------------\n\n");
				sout.writeBytes("cd .. \n");
				sout.writeBytes("set ADAPTER_DIR=%cd%\n");
				sout.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
				sout.writeBytes("echo stoping Message Broker ...\n");
				sout.writeBytes("set UA_HOME=%cd%\n");
				sout.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
				sout.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
				sout.writeBytes("set UA_CP=.\n");
				// FOR ... IN (*.jar,*.zip) matches files in the current directory, hence the cd
				// into each lib folder before its loop. The script then returns to bin, where
				// setNodeEnv.bat is looked up by a relative name.
				sout.writeBytes("cd %COMMON_LIB%\n");
				sout.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
				sout.writeBytes("cd %WS_LIB%\n");
				sout.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
				sout.writeBytes("cd %ADAPTER_DIR%\\bin\n");
				// FOR /R walks support/derby recursively and %%g is already a full path, so no
				// directory prefix is added.
				sout.writeBytes("FOR /R %UA_HOME%/support/derby %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
				sout.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
				sout.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");
				sout.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\messagebroker.ini\n");
				// Unlike the sh script, this one passes the classpath with -classpath and uses
				// JVM_PARAM as is, without the '#' conversion.
				sout.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.uagent.util.MBStop %CONFIG% %1\n");
			}

			sout.writeBytes("echo Message Broker shut down gracefully\n");
			sout.flush();
			sout.close();
			fout.close();

		}

	}

	/**
	 * Writes a marker-file script only: UA creates shutdown.ua.soap and MB creates
	 * shutdown.mb.soap in the current directory. Any other nodeType yields a script holding just
	 * the header line.
	 */
	public final static void createStopHttpShell(String fullpathName, int nodeType) throws IOException {
		String sysname = System.getProperty("os.name");
		if ((sysname.indexOf("Win") < 0) && (sysname.indexOf("WIN") < 0)) {
			FileOutputStream fout = new FileOutputStream(fullpathName);
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("#!/bin/sh\n");

			if (UA == nodeType) {
				sout.writeBytes("echo Universal Adapter > shutdown.ua.soap\n");
				sout.writeBytes("echo Universal Adapter shut down gracefully\n");
			} else if (MB == nodeType) {
				sout.writeBytes("echo Universal Adapter > shutdown.mb.soap\n");
				sout.writeBytes("echo Message Broker shut down gracefully\n");
			}
			sout.flush();
			sout.close();
			fout.close();

			Runtime runtime = Runtime.getRuntime();
			runtime.exec(new String[] { "chmod", "755", fullpathName });

		} else {
			FileOutputStream fout = new FileOutputStream(fullpathName);
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("@echo off\n");
			if (UA == nodeType) {
				sout.writeBytes("echo Universal Adapter > shutdown.ua.soap\n");
				sout.writeBytes("echo Universal Adapter shut down gracefully\n");
			} else if (MB == nodeType) {
				sout.writeBytes("echo Universal Adapter > shutdown.mb.soap\n");
				sout.writeBytes("echo Message Broker shut down gracefully\n");
			}

			sout.flush();
			sout.close();
			fout.close();

		}

	}
}
