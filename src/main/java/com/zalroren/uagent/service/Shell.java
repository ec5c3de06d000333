/*
 * Starts and stops an external service program for one ServiceNode, using marker files rather than
 * killing processes. Before a start, doRun and doMBRun delete any stop files left from an earlier
 * stop. They then launch the node's script on a background thread through startCmd and poll the
 * node status until it changes or the timeout runs out. doStop and doMBStop create those stop
 * files instead, choosing which ones from the node's stop modes or from the broker configuration
 * file. The process field is shared by the launcher threads and the stop methods, and the start
 * and stop methods are synchronized on the instance.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.base.util.UUID.ResUUIDGenFactory;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Shell implements UAgentConstants
{
	/**
	 * The pid is a generated UUID string, not an operating-system process id, and it stays fixed
	 * for the life of the object.
	 */
	public Shell(ServiceNode node)
	{
		this.pid = ResUUIDGenFactory.getUUIDGen().uuidgen();
		this.node = node;
	}
	
	
	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public String getStopFile() {
		return stopFile;
	}

	public void setStopFile(String stopFile) {
		this.stopFile = stopFile;
	}

	public ServiceNode getNode() {
		return node;
	}

	public String getPid() {
		return pid;
	}
	
	public String getMbStopFile()
	{
		return mbStopFile;
	}
	
	public void setMbStopFile(String mbStopFile)
	{
		this.mbStopFile = mbStopFile;
	}

	public String getMbHttpStopFile()
	{
		return mbHttpStopFile;
	}
	
	public void setMbHttpStopFile(String mbHttpStopFile)
	{
		this.mbHttpStopFile = mbHttpStopFile;
	}

	/**
	 * The three deletions remove the .soap, .sock and .mq files an earlier doStop may have
	 * created, so a stop request from the last run is not present when the new run starts.
	 */
	public synchronized void doRun() 
	{
		//先删除可能存在的shutdown.ua停止文件
		String shutdownPath=node.getPath()+"/"+getStopFile();
		File shutdownFile;
		shutdownFile=new File(shutdownPath+SOAP);
		if (shutdownFile.exists()) 
		{
			boolean deleted=shutdownFile.delete();
			if (deleted)
			{
				DebuggingLog.printInformation("The "+shutdownPath+".soap is cleared!");
			}
				
		}
		shutdownFile=new File(shutdownPath+SOCKET);
		if (shutdownFile.exists()) 
		{
			boolean deleted=shutdownFile.delete();
			if (deleted)
			{
				DebuggingLog.printInformation("The "+shutdownPath+".sock is cleared!");
			}
			
		}
		shutdownFile=new File(shutdownPath+MQ);
		if (shutdownFile.exists()) 
		{
			boolean deleted=shutdownFile.delete();
			if (deleted)
			{
				DebuggingLog.printInformation("The "+shutdownPath+".mq is cleared!");
			}
		}

		// The stale stop files are removed even when process is still set; only the launch is
		// skipped in that case.
		if (null != process) 
			return;
		
		try 
		{
			DebuggingLog.printInformation(getNode().getServiceName() + " service is starting...");
			
			// The launch runs on its own thread so that this method can go on to poll the status;
			// a failure inside the thread is logged and, if a process was recorded, answered with
			// doStop(false), which writes stop files without waiting.
			Thread processThread = new Thread()
			{
				public void run() 
				{	
					try 
					{
						String cmd = getNode().getPath() + "/" + node.getFileName();
						startCmd(cmd);
						
					}
					catch (Exception ex)
					{
						ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
						ex.printStackTrace();
						if (null != process)
						{
							doStop(false);
							return;
						}
					}
				}
			};
		
			processThread.start();
				
		
			// This call runs while the monitor is held, so doStop and doMBStop calls from other
			// threads block until the status leaves STATUS_OFF or the wait times out.
			waitStartCompleted();
		}
		catch (Exception e) 
		{
			// Writes stop files without waiting (flag false) so a half-started service is told to
			// stop before the failure is logged.
			doStop(false);
			DebuggingLog.printInformation(node.getServiceName() + " service start failed.");
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Each argument must equal "1" exactly to launch its part, and null or any other value skips
	 * it; unlike doRun there is no early return on a set process, so one call can launch both the
	 * broker script and the http script.
	 */
	public synchronized void doMBRun(String mbStart, String httpStart) 
	{
		//如果mbStart为1，则启动mb
		if ("1".equals(mbStart))
		{
			//先删除可能存在的shutdown.mb停止文件
			String shutdownPath=node.getPath()+"/"+getMbStopFile();
			File shutdownFile;
			shutdownFile=new File(shutdownPath+SOAP);
			if (shutdownFile.exists()) 
			{
				boolean deleted=shutdownFile.delete();
				if (deleted)
				{
					DebuggingLog.printInformation("The "+shutdownPath+".soap is cleared!");
				}
				
			}
			shutdownFile=new File(shutdownPath+SOCKET);
			if (shutdownFile.exists()) 
			{
				boolean deleted=shutdownFile.delete();
				if (deleted)
				{
					DebuggingLog.printInformation("The "+shutdownPath+".sock is cleared!");
				}
				
			}
			shutdownFile=new File(shutdownPath+MQ);
			if (shutdownFile.exists()) 
			{
				boolean deleted=shutdownFile.delete();
				if (deleted)
				{
					DebuggingLog.printInformation("The "+shutdownPath+".mq is cleared!");
				}
			}

			try 
			{
				DebuggingLog.printInformation(getNode().getServiceName() + " service is starting...");
				
				Thread processThread = new Thread()
				{
					public void run() 
					{	
						try 
						{
							String cmd = getNode().getPath() + "/" + node.getMbfileName();						
							startCmd(cmd);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
							if (null != process)
							{
								doMBStop(false);
								return;
							}
						}
					}
				};
			
				processThread.start();
					
				
			}
			catch (Exception e) 
			{
				doMBStop(false);
				DebuggingLog.printInformation(node.getServiceName() + " service start failed.");
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}		
		}
		//先删除可能存在的shutdown.mb.http文件
		//如果httpStart为1，则启动http
		if ("1".equals(httpStart))
		{
			// The http stop file gets no transport suffix and its path is used as is; a missing
			// file or one that cannot be deleted is only logged, and the launch still goes ahead.
			String shutdownHttpPath = node.getPath() + "/" + getMbHttpStopFile();
			File shutdownHttpFile = new File(shutdownHttpPath );
			if (shutdownHttpFile.exists()) 
			{
				boolean deleted = shutdownHttpFile.delete();
				if (deleted)
				{
					DebuggingLog.printInformation("The "+shutdownHttpPath+" is cleared!");
				}
				else
					DebuggingLog.printInformation("The "+shutdownHttpPath+" clear failed!");
			}
			else
				DebuggingLog.printInformation("The "+shutdownHttpPath+" not found.");

			try 
			{
				DebuggingLog.printInformation(getNode().getServiceName() + " http service is starting...");
				
				Thread processThread = new Thread()
				{
					public void run() 
					{	
						try 
						{
							// Runtime.exec with one string splits it on whitespace, so " http"
							// reaches the script as its first argument.
							String httpcmd = getNode().getPath() + "/" + node.getHttpFileName() + " http";						
							startCmd(httpcmd);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
							if (null != process)
							{
								doMBStop(false);
								return;
							}
						}
					}
				};
			
				processThread.start();
					
				
			}
			catch (Exception e) 
			{
				doMBStop(false);
				DebuggingLog.printInformation(node.getServiceName() + " service start failed.");
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}	
		}
		// One status wait covers both launches, and it still runs when neither flag was "1",
		// polling for as long as the status stays STATUS_OFF.
		waitStartCompleted();
	}
	
	/**
	 * Runs the command with the inherited environment (null env) and the node directory as working
	 * directory, then drains stdout and stderr on two threads so the child is not stalled by a
	 * full pipe buffer.
	 */
	private void startCmd(String cmd)
	{
		try 
		{
			process = Runtime.getRuntime().exec(cmd, null, new File(node.getPath()));
			
			final BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
					
			final BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
					
			Thread outReadThread = new Thread() 
			{
				public void run() 
				{
					try {
						String line = null;
						// Each line is printed with an extra "\n" on top of println's own, so
						// output appears double-spaced; the loop ends when the child closes the
						// stream.
						while ((line = pin.readLine()) != null) 
						{
							System.out.println(line+"\n");
						}
					}
					catch (Exception ex)
					{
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
						try
						{
							String line;
							while ((line = perr.readLine()) != null) 
							{
								System.out.println(line+"\n");
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
						}
					}
				};
					
				errReadThread.start();

				// After this, process is non-null only between exec and this line, which is the
				// only window in which doRun's early return can trigger.
				process = null;
	
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Stopping only creates empty marker files, one for each mode that ESBEnviroment.checkStopMode
	 * accepts for this node with UA; createNewFile leaves a file that already exists in place.
	 * With flag true, the call then waits while the status stays STATUS_ON.
	 */
	public synchronized void doStop(boolean flag) 
	{
		DebuggingLog.printInformation("doStop()-------------start");
		
		String path = node.getPath() + "/" + getStopFile();

		try 
		{
			//根据停止模式在停止文件名后加后缀名
			if(ESBEnviroment.checkStopMode(node, "SOAP", UA))
			{
				File file = new File(path + SOAP );
				file.createNewFile();//创建停止文件
			}
			if(ESBEnviroment.checkStopMode(node, "SOCKET", UA))
			{
				File file = new File(path + SOCKET );
				file.createNewFile();//创建停止文件
			}
			if(ESBEnviroment.checkStopMode(node, "MQ", UA))
			{
				File file = new File(path + MQ );
				file.createNewFile();//创建停止文件
			}
			
			DebuggingLog.printInformation(node.getServiceName() + " service is stopping...");

			// process is cleared before the optional wait, so a later doRun launches again instead
			// of returning early.
			process = null;
			
			if (flag)
				waitStopCompleted();
		} 
		catch (IOException e) 
		{
			DebuggingLog.printInformation(node.getServiceName() + " service stop failed.");
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		DebuggingLog.printInformation("doStop()-------------end");
	}

	public synchronized void doMBStop(boolean flag) 
	{
		DebuggingLog.printInformation("doMBStop()-------------start");
		
		try 
		{
			String nodePath=node.getPath();
			//根据bin路径从messagebroker.ini文件中找mb的类型
			String mbConfigFilePath="";
			// For example, nodePath "/opt/mb/bin" gives "/opt/mb/config/" plus MB_FILE_NAME; a
			// path not ending in "/bin" leaves an empty string for getMbType.
			if(nodePath.endsWith("/bin"))
			{
				mbConfigFilePath=nodePath.substring(0, nodePath.indexOf("/bin"))+"/config/"+MB_FILE_NAME;
			}
			
			String mbType=node.getMbType(mbConfigFilePath);
			
			String configPath="";
			if("flow".equals(mbType))
			{
				// The cut is at the last "/", so "/opt/mb/bin" becomes "/opt/mb" followed by
				// CONFIG_PATH and the chosen file name.
				configPath=nodePath.substring(0, nodePath.lastIndexOf("/"))+CONFIG_PATH+"/"+MB_FLOW_FILE_NAME;
			}
			else
			{
				configPath=nodePath.substring(0, nodePath.lastIndexOf("/"))+CONFIG_PATH+"/"+MB_FILE_NAME;
				
			}
			ConfigurationProperties cp= new ConfigurationProperties(configPath);
			String path = nodePath + "/" + getMbStopFile();
			//根据停止模式在停止文件名后加后缀名
			if(ESBEnviroment.checkStopMode(node, "SOAP、HTTP、Timer", MB))
			{
				File file = new File(path + SOAP );
				file.createNewFile();//创建停止文件
			}
			
			// Keys AppRegistryKey_1, _2 and so on are read from section "Business Domain" until
			// the first empty one, so a gap in the numbering ends the walk; each key names a
			// section whose TransportInUse selects a SOCKET or MQ stop file, and any other value
			// is skipped.
			int i=1;
		       
			//依次处理每个AppRegistryKey_i对应的传输方式
			while (true)
			{
				String	key= cp.getProperty("Business Domain",	"AppRegistryKey_"+i);
				//当为空时
				if (StringFunctions.isNullOrEmpty(key))
				{
					DebuggingLog.printInformation(node.getServiceName() + " service is stopping...");

					// The status wait happens only once the key list ends, after every stop file
					// has been created.
					process = null;
					if (flag)
						waitStopCompleted();
					break;
				}
				
				String transport =cp.getProperty(key,	"TransportInUse");
				File file=null;
				if("SOCKET".equals(transport))
				{
					file = new File(path + SOCKET );
					file.createNewFile();//创建停止文件
				}
				else if("MQ".equals(transport))
				{
					file = new File(path + MQ );
					file.createNewFile();//创建停止文件

				}
				else
				{
					i++;
					continue;
				}
			
				if (flag)
				{
					// Polls every 100 ms until the stop file is gone or ProxyService.TIMEOUT ms
					// have passed; with a TIMEOUT of 30000 that is at most 300 sleeps per
					// transport.
					for (int waited = 0; file.exists() && waited < ProxyService.TIMEOUT; waited += 100)
					{
						ResSystem.sleepForMilliseconds(100);
					}
				}
				else
					ResSystem.sleepForMilliseconds(300);
			
				i++;
				
			}
		}
		catch (IOException e) 
		{
			DebuggingLog.printInformation(node.getServiceName() + " service stop failed.");
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		DebuggingLog.printInformation("doMBStop()-------------end");
	}
	
	/**
	 * The limit is ProxyService.TIMEOUT/5000 in integer division; for example 60000 gives at most
	 * 12 sleeps of 5 s, and a TIMEOUT below 5000 gives a limit of 0, which still allows one sleep
	 * because i is raised before the check.
	 */
	public void waitStartCompleted() 
	{
 		int i = 0;
 		while (STATUS_OFF.equals(node.getStatus()))
 		{
 			ResSystem.sleepForMilliseconds(5000); //5s
 			
 			i++;
 			if (i >= ProxyService.TIMEOUT/5000)
 				break;
 		}
		}
	
	/**
	 * Mirror of waitStartCompleted: keeps polling while the status is STATUS_ON, using the same 5
	 * s step and the same limit.
	 */
	public void waitStopCompleted() 
	{

 		int i = 0;
 		while (STATUS_ON.equals(node.getStatus()))
 		{
 			ResSystem.sleepForMilliseconds(5000); //5s
 			
 			i++;
 			if (i >= ProxyService.TIMEOUT/5000)
 				break;
 		}
	}

	/**
	 * Base names only: doRun and doStop add the SOAP, SOCKET or MQ suffix, while the http file is
	 * used without one.
	 */
	private String stopFile = "shutdown.ua";
	private String mbStopFile="shutdown.mb";
	private String mbHttpStopFile="shutdown.mb.http";
	
	private ServiceNode node;
	private Process process;
	public String pid;
}
