/*
 * Writes the service wrapper's wrapper.conf and routes service management calls (install, start,
 * stop, status, uninstall and start-mode change) to a platform-specific helper class.
 * createWrapperConf builds the configuration from the install path and the service name, plus
 * lookups in the third-party and start-mode maps of StartUa. The routing methods pass their
 * arguments through unchanged. The OS name is read and uppercased once when the class loads, and
 * every routing method tests it in the same order: Windows, then SunOS or Solaris, with everything
 * else sent to the Linux helper.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.common.CommandConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * 封装程序启停过程中的方法
 * 
 * 1.创建wrapper.conf
 * 2.启动程序
 * 3.停止程序
 * 4.安装程序服务
 */
public class UAWrapper implements CommandConstants {
	
	/**
	 * Uppercasing lets a single "WIN" test match "Windows ..."; likewise "SunOS" becomes "SUNOS"
	 * and selects the Solaris helper. The value is read once at class load, so changing os.name
	 * afterwards has no effect.
	 */
	private static String systemName = System.getProperty("os.name").toUpperCase();
	
	/**
	 * 创建wrapper的配置文件
	 * 
	 * @param uaPath
	 * @param serviceName
	 * @param type
	 * @param cmType
	 * @param rcType
	 * @param startMode
	 * @throws Exception
	 */
	public static void createWrapperConf(String uaPath, String serviceName, String type, String cmType, String rcType, 
			String startMode) throws Exception {
		try {
			// Overwrites uaPath/config/wrapper.conf. The config directory must already exist, or
			// FileOutputStream throws and the catch below reports the failure. writeBytes keeps
			// only the low byte of each char, so uaPath and serviceName must be ASCII to appear
			// intact.
			FileOutputStream fout = new FileOutputStream(uaPath+"/config/wrapper.conf");
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("#********************************************************************\n");
			sout.writeBytes("# Wrapper Properties\n");
			sout.writeBytes("#********************************************************************\n");
			sout.writeBytes("# Java Application\n");
			// The java command, classpath and library path are written as relative "../" paths,
			// whereas the adapter_env.ini parameter below uses the absolute uaPath.
			sout.writeBytes("wrapper.java.command=../jre/bin/java\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Java Main class.  This class must implement the WrapperListener interface\n");
			sout.writeBytes("#  or guarantee that the WrapperManager class is initialized.  Helper\n");
			sout.writeBytes("#  classes are provided to do this for you.  See the Integration section\n");
			sout.writeBytes("#  of the documentation for details.\n");
			sout
					.writeBytes("wrapper.java.mainclass=org.tanukisoftware.wrapper.WrapperSimpleApp\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Java Classpath (include wrapper.jar)  Add class path elements as\n");
			sout.writeBytes("#  needed starting from 1\n");
			sout.writeBytes("wrapper.java.classpath.1=../libs/*.jar\n");
			// Classpath entries 2 to 5 point into the repository subfolders under ../serviceName,
			// so serviceName must also be the name of that directory.
			sout.writeBytes("wrapper.java.classpath.2=../" + serviceName + "/repository/bo-libs/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.3=../" + serviceName + "/repository/castorModels/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.4=../" + serviceName + "/repository/exts/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.5=../" + serviceName + "/repository/src/*.jar\n");
			sout.writeBytes("\n");
			// type is looked up in StartUa.getThirdPartMap(). Entry 6, pointing at support/<name>,
			// is written only when type maps to a name; entries 7 to 11, the database driver
			// folders, are always written.
			String thirdName = (String) StartUa.getThirdPartMap().get(type);
			if(thirdName != null){
				sout.writeBytes("wrapper.java.classpath.6=../support/" + thirdName +"/*.jar\n");
			}
			sout.writeBytes("wrapper.java.classpath.7=../support/db2v8.1/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.8=../support/oracle/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.9=../support/sqlserver/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.10=../support/mysql/*.jar\n");
			sout.writeBytes("wrapper.java.classpath.11=../support/derby/*.jar\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Java Library Path (location of Wrapper.DLL or libwrapper.so)\n");
			sout.writeBytes("wrapper.java.library.path.1=../libs\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Java Additional Parameters\n");
			sout.writeBytes("#wrapper.java.additional.1= -Dprogram.name=StartApp.bat\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Initial Java Heap Size (in MB)\n");
			sout.writeBytes("#wrapper.java.initmemory=3\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Maximum Java Heap Size (in MB)\n");
			sout.writeBytes("#wrapper.java.maxmemory=64\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Application parameters.  Add parameters as needed starting from 1\n");
			// WrapperSimpleApp treats the first app parameter as the main class to launch and
			// passes the remaining ones to it. UAShell therefore receives the adapter_env.ini path
			// as its only argument.
			sout.writeBytes("wrapper.app.parameter.1= com.zalroren.ua.startup.UAShell\n");
			sout.writeBytes("wrapper.app.parameter.2= "+uaPath+"/config/adapter_env.ini\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout.writeBytes("# Wrapper Logging Properties\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout
					.writeBytes("# Format of output for the console.  (See docs for formats)\n");
			sout.writeBytes("#wrapper.console.format=PM\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Log Level for console output.  (See docs for log levels)\n");
			// The console, log file and syslog levels are all NONE, so the wrapper itself produces
			// no log output; the logfile path settings stay commented out.
			sout.writeBytes("wrapper.console.loglevel=NONE\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Log file to use for wrapper output logging.\n");
			sout.writeBytes("#wrapper.logfile=../logs/log.log\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Format of output for the log file.  (See docs for formats)\n");
			sout.writeBytes("#wrapper.logfile.format=LPTM\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Log Level for log file output.  (See docs for log levels)\n");
			sout.writeBytes("wrapper.logfile.loglevel=NONE\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Maximum size that the log file will be allowed to grow to before\n");
			sout.writeBytes("#  the log is rolled. Size is specified in bytes.  The default value\n");
			sout.writeBytes("#  of 0, disables log rolling.  May abbreviate with the 'k' (kb) or\n");
			sout.writeBytes("#  'm' (mb) suffix.  For example: 10m = 10 megabytes.\n");
			sout.writeBytes("#wrapper.logfile.maxsize=0\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Maximum number of rolled log files which will be allowed before old\n");
			sout.writeBytes("#  files are deleted.  The default value of 0 implies no limit.\n");
			sout.writeBytes("#wrapper.logfile.maxfiles=0\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Log Level for sys/event log output.  (See docs for log levels)\n");
			sout.writeBytes("wrapper.syslog.loglevel=NONE\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout.writeBytes("# Wrapper Windows Properties\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout.writeBytes("# Title to use when running as a console\n");
			// serviceName is reused as the console title, as the service name, and as the base of
			// the display name and description. For example, "agent1" gives the display name
			// "agent1 Application".
			sout.writeBytes("wrapper.console.title="+serviceName + "\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout
					.writeBytes("# Wrapper Windows NT/2000/XP Service Properties\n");
			sout
					.writeBytes("#********************************************************************\n");
			sout
					.writeBytes("# WARNING - Do not modify any of these properties when an application\n");
			sout
					.writeBytes("#  using this configuration file has been installed as a service.\n");
			sout
					.writeBytes("#  Please uninstall the service before modifying this section.  The\n");
			sout.writeBytes("#  service can then be reinstalled.\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Name of the service\n");
			sout.writeBytes("wrapper.ntservice.name="+serviceName + "\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Display name of the service\n");
			sout.writeBytes("wrapper.ntservice.displayname="+serviceName + " Application" + "\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Description of the service\n");
			sout.writeBytes("wrapper.ntservice.description="+serviceName + " Application Description" + "\n");
			sout.writeBytes("\n");
			sout
					.writeBytes("# Service dependencies.  Add dependencies as needed starting from 1\n");
			sout.writeBytes("wrapper.ntservice.dependency.1=\n");
			sout.writeBytes("\n");
			// startMode is translated through StartUa.getStartModeMap() into the value written as
			// wrapper.ntservice.starttype. The comment line written just below names AUTO_START or
			// DEMAND_START as the expected values.
			String startType = (String)StartUa.getStartModeMap().get(startMode);
			sout
					.writeBytes("# Mode in which the service is installed.  AUTO_START or DEMAND_START\n");
			sout.writeBytes("wrapper.ntservice.starttype=" + startType + "\n");
			sout.writeBytes("\n");
			sout.writeBytes("# Allow the service to interact with the desktop.\n");
			sout.writeBytes("wrapper.ntservice.interactive=false\n");
			sout.writeBytes("\n");

			sout.flush();
			sout.close();
			fout.close();
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			e.printStackTrace();
			throw new Exception("create wrapper conf failed.");
		}
	}
	
	/**
	 * 根据操作系统类型，安装程序服务
	 * @param uaPath
	 * @param serviceName
	 * @param type
	 * @param cmType
	 * @param rcType
	 * @param startMode
	 * @throws Exception
	 */
	public static void installAppService(String uaPath, String serviceName, String type, String cmType, String rcType, String startMode) throws Exception{
		// The SunOS and Solaris tests call the same helper. Any OS name matching none of the three
		// tests, not only Linux, falls through to LinuxStartupShell.
		if(systemName.indexOf("WIN")>=0){
			WindowStartupBat.installAppService(uaPath, serviceName, type, cmType, rcType, startMode);
		}else if(systemName.indexOf("SUNOS") >= 0){
			SolarisStartupShell.installAppService(uaPath, serviceName, type, cmType, rcType, startMode);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			SolarisStartupShell.installAppService(uaPath, serviceName, type, cmType, rcType, startMode);
		}else{
			LinuxStartupShell.installAppService(uaPath, serviceName, type, cmType, rcType, startMode);
		}
	}
	
	/**
	 * 启动服务
	 * 
	 * @param serviceName
	 */
	public static void startService(String serviceName){
		if(systemName.indexOf("WIN")>=0){
			WindowStartupBat.startService(serviceName);
		}else if(systemName.indexOf("SUNOS") >= 0){
			SolarisStartupShell.startService(serviceName);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			SolarisStartupShell.startService(serviceName);
		}else{
			LinuxStartupShell.startService(serviceName);
		}
	}
	
	/**
	 * 停止服务
	 * 
	 * @param serviceName
	 */
	public static void stopService(String serviceName){
		if(systemName.indexOf("WIN")>=0){
			WindowStartupBat.stopService(serviceName);
		}else if(systemName.indexOf("SUNOS") >= 0){
			SolarisStartupShell.stopService(serviceName);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			SolarisStartupShell.stopService(serviceName);
		}else{
			LinuxStartupShell.stopService(serviceName);
		}
	}
	
	/**
	 * 获得服务状态
	 * 
	 * @param serviceName
	 */
	public static int getStatus(String serviceName){
		// -1 is only an initial value: every branch below overwrites it, so the result is whatever
		// code the platform helper returns.
		int status = -1;
		if(systemName.indexOf("WIN")>=0){
			status = WindowStartupBat.getStatus(serviceName);
		}else if(systemName.indexOf("SUNOS") >= 0){
			status = SolarisStartupShell.getStatus(serviceName);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			status = SolarisStartupShell.getStatus(serviceName);
		}else{
			status = LinuxStartupShell.getStatus(serviceName);
		}
		return status;
	}
	
	/**
	 * 卸载程序服务
	 * 
	 * @param uaPath
	 * @param serviceName
	 * @throws Exception
	 */
	public static void unstallAppService(String uaPath, String serviceName) throws Exception{
		if(systemName.indexOf("WIN")>=0){
			WindowStartupBat.unstallAppService(uaPath, serviceName);
		}else if(systemName.indexOf("SUNOS") >= 0){
			SolarisStartupShell.unstallAppService(uaPath, serviceName);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			SolarisStartupShell.unstallAppService(uaPath, serviceName);
		}else{
			LinuxStartupShell.unstallAppService(uaPath, serviceName);
		}
	}
	
	/**
	 * 修改服务启动类型
	 * 
	 * @param home
	 * @param serviceName
	 * @param startMode
	 * @throws Exception
	 */
	public static void updateStartMode(String home, String serviceName, String startMode) throws Exception{
		if(systemName.indexOf("WIN")>=0){
			WindowStartupBat.updateStartMode(home, serviceName, startMode);
		}else if(systemName.indexOf("SUNOS") >= 0){
			SolarisStartupShell.updateStartMode(home, serviceName, startMode);
		}else if(systemName.indexOf("SOLARIS") >= 0){
			SolarisStartupShell.updateStartMode(home, serviceName, startMode);
		}else{
			LinuxStartupShell.updateStartMode(home, serviceName, startMode);
		}
	}
	
}
