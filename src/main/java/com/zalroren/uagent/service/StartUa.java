/*
 * Chooses a startup-script writer from the os.name system property and holds static tables that
 * map ID strings to directory names and start-mode names. All three create methods dispatch the
 * same way: "WIN" anywhere in the upper-cased name selects the Windows batch writer, "SUNOS" or
 * "SOLARIS" selects the Solaris writer, and any other name selects the Linux writer. The tables
 * are filled by static blocks when the class loads and can be replaced as a whole through the
 * setters.
 */
package com.zalroren.uagent.service;

import java.util.Hashtable;

public class StartUa
{
	public static Hashtable getThirdPartMap() {
		return thirdPartMap;
	}

	/**
	 * The setters swap in the caller's table without copying it, and since the field is static,
	 * every user of the class sees the new table.
	 */
	public static void setThirdPartMap(Hashtable thirdPartMap) {
		StartUa.thirdPartMap = thirdPartMap;
	}
	
	public static Hashtable getDbDirMap() {
		return dbDirMap;
	}

	public static void setDbDirMap(Hashtable dbDirMap) {
		StartUa.dbDirMap = dbDirMap;
	}

	public static final void createStartUaShell(String path,String type,int nodeType) throws Exception
	{
		// Upper-casing lets mixed-case names match, for example "SunOS" becomes "SUNOS" and takes
		// the Solaris branch, while "Linux" matches nothing and falls through to the Linux writer.
		String systemName = System.getProperty("os.name").toUpperCase();
		
		if (systemName.indexOf("WIN") >= 0) 
		{
			WindowStartupBat.createWindowStartup(path,type,nodeType);
		}
		else if (systemName.indexOf("SUNOS") >= 0)
		{
			SolarisStartupShell.createLinuxShell(path,type,nodeType);
		}
		else if (systemName.indexOf("SOLARIS") >= 0)
		{
			SolarisStartupShell.createLinuxShell(path,type,nodeType);
		}
		else
		{
			LinuxStartupShell.createLinuxShell(path,type,nodeType);
		} 
	}
	
	public static final void createStartUaHttpShell(String path,String type,int nodeType) throws Exception
	{
		String systemName = System.getProperty("os.name").toUpperCase();
		
		if (systemName.indexOf("WIN") >= 0) 
		{
			WindowStartupBat.createWindowHttpStartup(path,type,nodeType);
		}
		else if (systemName.indexOf("SUNOS") >= 0)
		{
			SolarisStartupShell.createLinuxHttpShell(path,type,nodeType);
		}
		else if (systemName.indexOf("SOLARIS") >= 0)
		{
			SolarisStartupShell.createLinuxHttpShell(path,type,nodeType);
		}
		else
		{
			LinuxStartupShell.createLinuxHttpShell(path,type,nodeType);
		} 
	}
	
	public static final void createStartMBFlowShell(String path) throws Exception
	{
		String systemName = System.getProperty("os.name").toUpperCase();
		
		if (systemName.indexOf("WIN") >= 0) 
		{
			WindowStartupBat.createWindowFlowStartup(path);
		}
		else if (systemName.indexOf("SUNOS") >= 0)
		{
			SolarisStartupShell.createLinuxFlowShell(path);
		}
		else if (systemName.indexOf("SOLARIS") >= 0)
		{
			SolarisStartupShell.createLinuxFlowShell(path);
		}
		else
		{
			LinuxStartupShell.createLinuxFlowShell(path);
		} 
	}

	//第三方类型ID到目录名的映射
	private static Hashtable thirdPartMap = new Hashtable(2);
	//数据库ID到目录名的映射
	private static Hashtable  dbDirMap=new Hashtable(2);
	/**
	 * This block comes after both field initializers in the text, which Java runs in order, so
	 * both maps already exist when they are filled; the startModeMap block follows its own
	 * declaration for the same reason.
	 */
	static
	{
		dbDirMap.put("1","derby");
		dbDirMap.put("2","sqlserver");
		dbDirMap.put("3","db2v8.1");
		dbDirMap.put("4","oracle");
		dbDirMap.put("5","mysql");
		
		thirdPartMap.put("1101","db2v7.2");
		thirdPartMap.put("1201","db2v8.1");
		thirdPartMap.put("1202","oracle");
		thirdPartMap.put("1203","sqlserver");
		thirdPartMap.put("1204","http");
		thirdPartMap.put("1207","http");
		thirdPartMap.put("1208","jboss");
		thirdPartMap.put("1209","weblogic");
		thirdPartMap.put("1210","websphere");
		thirdPartMap.put("1212","tong");
		thirdPartMap.put("1213","tuxedo");
		thirdPartMap.put("1215","webservice");
		thirdPartMap.put("1218","excel");
		thirdPartMap.put("1219","xquery");
		thirdPartMap.put("1220","mail");
		thirdPartMap.put("1221","jms");
		thirdPartMap.put("1223","telnet");
		thirdPartMap.put("1225","salesforce");
	}
	
	public static Hashtable getStartModeMap() {
		return startModeMap;
	}
	public static void setStartModeMap(Hashtable startModeMap) {
		StartUa.startModeMap = startModeMap;
	}

	private static Hashtable startModeMap = new Hashtable(2);
	static{
		startModeMap.put("0","DEMAND_START");//手动启动
		startModeMap.put("1","AUTO_START");//自动启动
	}
}
