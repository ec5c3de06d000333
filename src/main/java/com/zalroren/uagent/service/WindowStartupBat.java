/*
 * Produces Windows batch start scripts for a node and manages that node as a Windows service. Each
 * create method overwrites the file at path with a script that deletes leftover shutdown files,
 * derives ADAPTER_DIR and UA_HOME from the directory it is run in, and builds UA_CP from jars and
 * zips under UA_HOME. The script then calls optional environment scripts and launches java with a
 * shell class chosen by the method and node type. installAppService and unstallAppService run the
 * wrapper executable with -i or -r, while start, stop, status and start-mode changes go through
 * NativeService.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import service.NativeService;

/**
 * Implements UAgentConstants so that UA, MB, WRAPPER and the success and start-mode constants can
 * be used without qualification.
 */
public class WindowStartupBat implements UAgentConstants
{

	/**
	 * <p>
	 * Description:export Windows start script
	 * 
	 * @param path
	 * @throws Exception
	 */

	public static void createWindowStartup(String path, String type,int nodeType)
			throws Exception
	{
		try
		{
			// Opening the stream truncates any existing file at path. If nodeType equals neither
			// UA nor MB, no branch runs and the result is an empty file.
			FileOutputStream out = new FileOutputStream(path);
			DataOutputStream ou = new DataOutputStream(out);
			if(UA==nodeType){
				// The FOR lines below need delayed expansion: !UA_CP! is read afresh on each
				// iteration, whereas %UA_CP% would be expanded once when the line is parsed, so
				// each pass would start from the same value and only the last jar would remain.
				ou.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
				ou
						.writeBytes("rem ---------------------------------------------------------------------------\n");
				ou
						.writeBytes("rem Start script for RES Infomatic ServiceBus - Service Node\n");
				ou
						.writeBytes("rem ---------------------------------------------------------------------------\n\n");
				// These deletions act on the directory the script is started in, and the cd ..
				// below makes ADAPTER_DIR its parent, so the script expects to be run from the bin
				// folder that the later cd %ADAPTER_DIR%\bin returns to.
				ou.writeBytes("IF EXIST shutdown.ua.sock (del shutdown.ua.sock)\n");
				ou.writeBytes("IF EXIST shutdown.ua.mq (del shutdown.ua.mq)\n");
				ou.writeBytes("cd .. \n");
				ou.writeBytes("set ADAPTER_DIR=%cd%\n");
				// UA_HOME is three levels above ADAPTER_DIR. For example, started from
				// C:\home\a\b\node\bin, ADAPTER_DIR is C:\home\a\b\node and UA_HOME is C:\home.
				ou.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
				ou.writeBytes("echo starting Universal Adapter ...\n");
				ou.writeBytes("set UA_HOME=%cd%\n");
				ou.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
				ou.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
				ou.writeBytes("set UA_CP=.\n");
				ou.writeBytes("cd %COMMON_LIB%\n");
				// UA_CP is built in this order: the current directory, then the jars and zips in
				// libs, then libs\ws, then the third-party folder if there is one, then axis.jar.
				ou
						.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
				ou.writeBytes("cd %WS_LIB%\n");
				ou
						.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
				ou.writeBytes("cd %ADAPTER_DIR%\\bin\n");
				// The type looks up a folder name under support in StartUa.getThirdPartMap(). An
				// unmapped type adds no folder, and a non-String value throws ClassCastException,
				// which the catch turns into the generic failure.
				Object obj=StartUa.getThirdPartMap().get(type);
				if(obj!=null){
					String apps=(String) obj;
					// FOR /R walks the folder and all its subfolders, adding every jar and zip it
					// finds to UA_CP.
					ou.writeBytes("FOR /R %UA_HOME%/support/"+apps+" %%f IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%f\n");
				}
				ou.writeBytes("set UA_CP=%UA_CP%;%UA_HOME%/support/webservice/axis.jar\n");
				// setNodeEnv.bat is looked for in ADAPTER_DIR\bin, the current directory at this
				// point. It and setclasspath.bat run after UA_CP is assembled and before the java
				// line reads JVM_PARAM, JAVA_LIBRARY_PATH and UA_CP, so they can set or extend
				// those values.
				ou.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
				ou.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");

				ou.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\environment.ini\n");

				// %1 forwards the script's first argument to the shell, after the config path.
				ou.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.ua.startup.UAShell %CONFIG% %1\n");	
			}else if (MB==nodeType){
					ou.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
					ou.writeBytes("rem ---------------------------------------------------------------------------\n");
					ou.writeBytes("rem Start script for RES Infomatic ServiceBus - Service Node\n");
					ou.writeBytes("rem ---------------------------------------------------------------------------\n\n");
					ou.writeBytes("IF EXIST shutdown.mb.sock (del shutdown.mb.sock)\n");
					ou.writeBytes("IF EXIST shutdown.mb.mq (del shutdown.mb.mq)\n");
					ou.writeBytes("cd .. \n");
					ou.writeBytes("set ADAPTER_DIR=%cd%\n");
					ou.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
					ou.writeBytes("echo starting Message Broker ...\n");
					ou.writeBytes("set UA_HOME=%cd%\n");
					ou.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
					ou.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
					ou.writeBytes("set UA_CP=.\n");
					ou.writeBytes("cd %COMMON_LIB%\n");
					ou.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
					ou.writeBytes("cd %WS_LIB%\n");
					ou.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
					ou.writeBytes("cd %ADAPTER_DIR%\\bin\n");
					ou.writeBytes("FOR /R %UA_HOME%/support/file %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
					ou.writeBytes("set UA_CP=%UA_CP%;%UA_HOME%/support/webservice/axis.jar\n");
					ou.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
					ou.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");
					ou.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\environment.ini\n");
					ou.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.esb.startup.ServerShell %CONFIG% %1\n");	
			}
		ou.flush();
				ou.close();
				out.close();
			}
		 catch (Exception ex)
		{
			// Any exception from opening or writing is logged and printed, then rethrown as a new
			// Exception that carries only the message create bat failed. and not the original as
			// its cause.
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			ex.printStackTrace();
			throw new Exception("create bat failed.");
		}
	}
	
	/**
	 * Writes the Windows start script for the HTTP shell.
	 * 
	 * @param path
	 * @param type
	 * @param nodeType
	 */
	public static  void createWindowHttpStartup(String path, String type,int nodeType) throws Exception{
		// Differs from createWindowStartup in three ways: it deletes the .soap shutdown files,
		// adds every jar and zip under support/jetty ahead of the other support folders, and
		// launches HttpShell for both node types.
		try{
			FileOutputStream out = new FileOutputStream(path);
			DataOutputStream ou = new DataOutputStream(out);
			if(UA==nodeType){
				ou.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
				ou
						.writeBytes("rem ---------------------------------------------------------------------------\n");
				ou
						.writeBytes("rem Start script for RES Infomatic ServiceBus - Service Node\n");
				ou
						.writeBytes("rem ---------------------------------------------------------------------------\n\n");
				ou.writeBytes("IF EXIST shutdown.ua.soap (del shutdown.ua.soap)\n");
				ou.writeBytes("cd .. \n");
				ou.writeBytes("set ADAPTER_DIR=%cd%\n");
				ou.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
				ou.writeBytes("echo starting Universal Adapter ...\n");
				ou.writeBytes("set UA_HOME=%cd%\n");
				ou.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
				ou.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
				ou.writeBytes("set UA_CP=.\n");
				ou.writeBytes("cd %COMMON_LIB%\n");
				ou
						.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
				ou.writeBytes("cd %WS_LIB%\n");
				ou
						.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
				ou.writeBytes("cd %ADAPTER_DIR%\\bin\n");
				ou.writeBytes("FOR /R %UA_HOME%/support/jetty %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
				Object obj=StartUa.getThirdPartMap().get(type);
				if(obj!=null){
					String apps=(String) obj;
					ou.writeBytes("FOR /R %UA_HOME%/support/"+apps+" %%f IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%f\n");
				}
				ou.writeBytes("set UA_CP=%UA_CP%;%UA_HOME%/support/webservice/axis.jar\n");
				ou.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
				ou.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");
				ou.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\environment.ini\n");
				ou.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.esb.startup.HttpShell %CONFIG% %1\n");	
			}else if (MB==nodeType){
					ou.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
					ou
							.writeBytes("rem ---------------------------------------------------------------------------\n");
					ou
							.writeBytes("rem Start script for RES Infomatic ServiceBus - Service Node\n");
					ou
							.writeBytes("rem ---------------------------------------------------------------------------\n\n");
					ou.writeBytes("IF EXIST shutdown.mb.soap (del shutdown.mb.soap)\n");
					ou.writeBytes("cd .. \n");
					ou.writeBytes("set ADAPTER_DIR=%cd%\n");
					ou.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
					ou.writeBytes("echo starting Message Broker ...\n");
					ou.writeBytes("set UA_HOME=%cd%\n");
					ou.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
					ou.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
					ou.writeBytes("set UA_CP=.\n");
					ou.writeBytes("cd %COMMON_LIB%\n");
					ou.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
					ou.writeBytes("cd %WS_LIB%\n");
					ou.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
					ou.writeBytes("cd %ADAPTER_DIR%\\bin\n");
					ou.writeBytes("FOR /R %UA_HOME%/support/jetty %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
					// The MB variant adds both support/jetty and support/file and does not consult
					// the third-party map. Reusing %%g is harmless because the two loops run one
					// after the other.
					ou.writeBytes("FOR /R %UA_HOME%/support/file %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
					ou.writeBytes("set UA_CP=%UA_CP%;%UA_HOME%/support/webservice/axis.jar\n");
					ou.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
					ou.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");
					ou.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\environment.ini\n");
					ou.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.esb.startup.HttpShell %CONFIG% %1\n");	

			}	
			
		   ou.flush();
			ou.close();
			out.close();
		} catch (Exception ex)
		{
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			ex.printStackTrace();
			throw new Exception("create bat failed.");
		}
		
	}

	/**
	 * Writes a script with no node-type choice. It follows the MB HTTP layout, including deleting
	 * shutdown.mb.soap, adds only support/jetty, and launches FlowShell.
	 */
	public static void createWindowFlowStartup(String path) throws Exception{
		  try
		   {
		    FileOutputStream out = new FileOutputStream(path);
		    DataOutputStream ou = new DataOutputStream(out);

		    ou.writeBytes("@echo off & setlocal enabledelayedexpansion\n");
		    ou.writeBytes("rem ---------------------------------------------------------------------------\n");
		    ou.writeBytes("rem Start script for RES Infomatic ServiceBus - Service Node\n");
		    ou.writeBytes("rem ---------------------------------------------------------------------------\n\n");
		    ou.writeBytes("IF EXIST shutdown.mb.soap (del shutdown.mb.soap)\n");
		    ou.writeBytes("cd .. \n");
		    ou.writeBytes("set ADAPTER_DIR=%cd%\n");
		    ou.writeBytes("cd %ADAPTER_DIR%\\..\\..\\..\n");
		    ou.writeBytes("echo starting Message Broker ...\n");
		    ou.writeBytes("set UA_HOME=%cd%\n");
		    ou.writeBytes("set COMMON_LIB=%UA_HOME%\\libs\n");
		    ou.writeBytes("set WS_LIB=%UA_HOME%\\libs\\ws\n");
		    ou.writeBytes("set UA_CP=.\n");
		    ou.writeBytes("cd %COMMON_LIB%\n");
		    ou.writeBytes("FOR %%d IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%COMMON_LIB%\\%%d\n");
		    ou.writeBytes("cd %WS_LIB%\n");
		    ou.writeBytes("FOR %%e IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%WS_LIB%\\%%e\n");
		    ou.writeBytes("cd %ADAPTER_DIR%\\bin\n");
		    ou.writeBytes("FOR /R %UA_HOME%/support/jetty %%g IN (*.jar,*.zip) DO set UA_CP=!UA_CP!;%%g\n");
		    ou.writeBytes("set UA_CP=%UA_CP%;%UA_HOME%/support/webservice/axis.jar\n");
		    ou.writeBytes("if exist \"setNodeEnv.bat\"  call setNodeEnv.bat\n");
		    ou.writeBytes("if exist \"%UA_HOME%\\bin\\setclasspath.bat\" call %UA_HOME%\\bin\\setclasspath.bat\n");
		    ou.writeBytes("set CONFIG=%ADAPTER_DIR%\\config\\environment.ini\n");

		    ou.writeBytes("%UA_HOME%\\jre\\bin\\java %JVM_PARAM% -Djava.library.path=\"%JAVA_LIBRARY_PATH%\" -classpath \"%UA_CP%\" com.zalroren.esb.startup.FlowShell %CONFIG% %1\n");

		    ou.flush();
		    ou.close();
		    out.close();
		   } catch (Exception ex) {
		    ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		    ex.printStackTrace();
		    throw new Exception("create bat failed.");
		   }
	}

		/**
		 * Writes wrapper.conf through UAWrapper only when uaPath/config exists, then runs the
		 * wrapper executable with -i from uaPath/bin. The executable is taken from a wrapper
		 * folder beside uaPath, so C:/ua/nodes/n1 gives C:/ua/nodes/wrapper/ followed by WRAPPER.
		 * uaPath must contain a /, since otherwise the substring call throws
		 * StringIndexOutOfBoundsException.
		 */
		public static void installAppService(String uaPath,String serviceName,String type,String cmType,String rcType,String startMode) throws Exception{
			String  binPath=uaPath+"/bin";
			String  configPath=uaPath+"/config";
			File f=new File(configPath);
			if(f.exists()){
				
				 UAWrapper.createWrapperConf(uaPath,serviceName,type,cmType,rcType,startMode);
			}
			Runtime rt = Runtime.getRuntime();     
			Process p = rt.exec(new String[] {
					uaPath.substring(0, uaPath.lastIndexOf("/"))+"/wrapper/"+WRAPPER,
					"-i",
					"../"+serviceName+"/config/wrapper.conf" },
			   null, new File(binPath)); 
			// waitFor blocks until the wrapper exits. A nonzero exit code is only reported on
			// standard output, while exceptions from exec propagate to the caller.
			p.waitFor();
			if(p.exitValue()==0){
				System.out.println(serviceName+" Service Install Success !");
			}else{
				System.out.println(serviceName+" Service Install Fail !");
			}

		}
		/**
		 * NativeService returns a status string, and any value other than START_SUCCESS, including
		 * null, is reported as a failure.
		 */
		public static void startService(String serviceName){	
			String flag=NativeService.startService(serviceName);
		    if(START_SUCCESS.equals(flag))
		    System.out.println(serviceName+" Service is Starting !");
		    else 
		    System.out.println(serviceName+" Service Start Fail !");
		}
		public static void stopService(String serviceName){
			String flag=NativeService.stopService(serviceName);
			if(STOP_SUCCESS.equals(flag))
			    System.out.println(serviceName+" Service is Stopping !");
			    else 
			    System.out.println(serviceName+" Service Stop Fail !");
		}
		/**
		 * The native status string must be a decimal integer, otherwise Integer.parseInt throws
		 * NumberFormatException to the caller.
		 */
		public static int getStatus(String serviceName){
			String flag=NativeService.getStatus(serviceName);
			return Integer.parseInt(flag);
		}
		/**
		 * Mirrors the install command with -r and the same path rules. It differs in catching
		 * every exception itself, logging it and printing a delete failure message instead of
		 * throwing.
		 */
		public static void unstallAppService(String uaPath,String serviceName){
			try{
				String  binPath=uaPath+"/bin";
				Runtime rt = Runtime.getRuntime();     
				Process p = rt.exec(new String[] {
						uaPath.substring(0, uaPath.lastIndexOf("/"))+"/wrapper/"+WRAPPER,
						"-r",
						"../"+serviceName+"/config/wrapper.conf" },
				   null, new File(binPath)); 
				p.waitFor();
				if(p.exitValue()==0){
					System.out.println(serviceName+" Service Uninstall Success !");
				}else{
					System.out.println(serviceName+" Service Uninstall Fail !");
				}
			}catch(Exception ee){
				ResSystem.getLog().reportException(ee,ee.getLocalizedMessage());
				System.out.println(" Delete "+serviceName+" Fail !");
				ee.printStackTrace();
			}
		}
		public static void updateStartMode(String uaPath,String serviceName,String startMode){
			// "1" and "0" map to native start modes 2 and 3, anything else to 1
			int nativeStartMode=1;
			// Comparing with the constant first keeps a null startMode on the default value of 1.
			if(AUTO_START.equals(startMode)){
				nativeStartMode=2;
			}else if(DEMAND_START.equals(startMode)){
				nativeStartMode=3;
			}
			NativeService.changeStartMode(serviceName, nativeStartMode);
		}
		
		public static void unstallALlAppSerivce(){
			try{
			ArrayList list = new ArrayList();

		    Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();

		    while (netInterfaces.hasMoreElements()) {

		        NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();

		        Enumeration ips = ni.getInetAddresses();

		        while (ips.hasMoreElements()) {

		            InetAddress inetAddress = (InetAddress) ips.nextElement();

		            if (!"127.0.0.1".equals(inetAddress.getHostAddress())) {

		            	System.out.println("IP:" + inetAddress.getHostAddress());

		                list.add(inetAddress.getHostAddress());

		            }

		        }

		    }
			}catch(Exception ee){
				ee.printStackTrace();
				ResSystem.getLog().reportException(ee,ee.getLocalizedMessage());
			}
		}
		
	
}
