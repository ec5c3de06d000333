/*
 * Polls every non-proxy service node forever, turning each node's audit trace files into
 * aggregated AuditReport beans and posting them to a monitor URL over HTTP. For each node,
 * scanReport picks the trace directory and the config file, then loads a send-status record (file
 * name, row range, status) from a per-node status file. It walks the unsent files in name order,
 * sends one row range at a time, and rewrites the status file before and after each send, so a
 * restart resumes at the recorded file and row. The timestampFilePath and switchPeriod fields are
 * reset per node inside scanReport, so helpers that read them must run after it sets them.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.SendStatusInfo;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;


/**
 * <p>Title: 上报审计友好方式监听器</p>
 * <p>Description: 监听审计目录中生成的跟踪文件，并解析、汇总，然后上报监控中心</p>
 */
public class AuditReportListener extends ReportListener
{
	/**
	 * Together with lineNum, this is the content of the one-line file handled by readMaxTime and
	 * updateMaxTime; the one-argument getReportList filters names by it, while scanReport uses
	 * neither field.
	 */
	private String timestamp = "";
	
	private int lineNum = 0;
	
	/**
	 * 跟踪文件切换周期（毫秒）
	 */
	private int switchPeriod = 900000;
	
	/**
	 * 构造函数
	 */
	public AuditReportListener()
	{
	    	    
        // Without the center flag, scanReport posts to the MonitorServerUrl setting and keeps its
        // progress in the node's .audit file.
        pullToCenter = false;
	}
	
	/**
	 * 构造函数
	 * @param toCenter 是否上报到中心
	 */
	public AuditReportListener(boolean toCenter)
	{
		
	    // True switches scanReport to the CenterMonitorServerUrl setting, whose default is empty
	    // so nothing is posted until it is configured, and to a separate .centerAudit file, so
	    // local and center reporting track progress independently.
	    pullToCenter = toCenter;
	}
	
	/**
	 * This is the per-node status file path; scanReport overwrites it for each node, and
	 * deleteSendFile, readMaxTime and updateMaxTime use whatever path the last scan set.
	 */
	private String timestampFilePath;
	/**
	 * Never returns: each pass scans all nodes and then sleeps intervalTime, and scanReport
	 * catches its own exceptions, so one failing node does not stop the others.
	 */
	public void run()
	{
        //执行逻辑
	    while (true)
	    {
		    Hashtable nodeMap=ESBEnviroment.getNodeMap();
		    Enumeration e=nodeMap.keys();
		    while(e.hasMoreElements())
		    {
		        String key=(String)e.nextElement();
		        ServiceNode node = (ServiceNode) nodeMap.get(key);
		        //类型为3的节点不处理
				if ( PROXY == node.getType())
				    continue;
				scanReport(node);
		    }
			
		    //暂停一段时间
			ResSystem.sleepForMilliseconds(intervalTime);
	    }		
	}
	
	/**
	 * 扫描各个节点中的审计目录，并将结果汇总、聚集，最后通过http post方式上报监控中心
	 */
	public void scanReport(ServiceNode node)
	{
	    try
	    {
		    DebuggingLog.printUltraDetailedInfo("AuditReportListener::scanReport()"+
				    "node name:"+node.getServiceName()+"----START");			
			// Trace files live under REPORT_PATH in the node path's parent directory, while the
			// status file chosen below lives inside the node path itself.
			String tracePath = new File(node.getPath()).getParent() + "/"
					+ REPORT_PATH;	
			String name=new File(node.getPath()).getParent() + "/config/";
			// Message broker nodes read SwitchPeriod from messagebroker.ini; every other non-proxy
			// node reads it from uadapter.ini.
			if(MB==node.getType())
			{
			    name+="messagebroker.ini";
			}
			else
			{
			    name+="uadapter.ini";
			}
			
			// This must run before the send loop, which uses switchPeriod to hold back the newest
			// file.
			readSwitchPeriod(name);
	        String urlStr="";
	        if (!pullToCenter)
            {
	            timestampFilePath = node.getPath()+"/.audit";
                urlStr=ResSystem.getConfig()
            	.getProperty(
            			"Moinitor Configuration",
						"MonitorServerUrl",
						"http://localhost:8080/SM/monitor");         
            }
	        else
	        {
	    	    timestampFilePath = node.getPath()+"/.centerAudit";
	    	    urlStr=ResSystem.getConfig().getProperty(
						"Moinitor Configuration", CenterMonitorServerUrl,
						"");
	        }
	        // A null result is taken as a first run: the state starts at row 1 of the oldest
	        // non-empty audit file, with status "0", and is saved at once.
	        SendStatusInfo sendStatusInfo = getSendStatusInfo(timestampFilePath);
	        //判断是否状态文件存在 如果没有此文件 表明是第一次执行 第一次执行我们执行我们从文件的开始发送数据
	        if(sendStatusInfo==null)
	        {
	            sendStatusInfo = getFirstTrcsFileInfo(tracePath, AUDIT_PREFIX);
	            //将状态写到审计目录下
	            writeSendStatusInfo(sendStatusInfo,timestampFilePath);
	        }
	        
	        if(sendStatusInfo!=null)
	        {
	            //获得需要发送的文件的list
				List<String> trcsFileNameList = getReportList(tracePath, AUDIT_PREFIX,getFileTime(sendStatusInfo.getFileName()));
				//根据文件的名字和状态表文件 我们拼成最终我们要发送的文件SendStatusInfo
				updateSendStatusFile(sendStatusInfo,tracePath,trcsFileNameList,timestampFilePath);
				//可能只需要发送状态文件的状态部分其他部分不需要发送
				boolean isDataSend = true;
				//上一次发送已成功，检查是否有新数据
				if("2".equals(sendStatusInfo.getStatus()))
				{      
					//检查磁盘上的第一个文件
				    if(trcsFileNameList.size()>=1)
				    {
				        //判断当前文件是否发送完
				        String currentTrcsEndRow = String.valueOf(getTrcsEndRow(tracePath+"/"+trcsFileNameList.get(0)));
				        //表明当前文件发送完成 
				        if(sendStatusInfo.getEndRow().equals(currentTrcsEndRow))
				        {
				            //如果磁盘上有第二个文件 直接发送第二个文件
				            if(trcsFileNameList.size()>1)
				            {
				                // The first file is fully sent, so the state moves to the second
				                // file's rows 1 to its current end, and the sent file leaves the
				                // list so the loop starts at the new current file.
				                if(trcsFileNameList.size()>1)
				                {
				                    //更新发送文件的信息
				                    sendStatusInfo=updateSendStatusInfo(sendStatusInfo,trcsFileNameList.get(1),"1",
				                            String.valueOf(getTrcsEndRow(tracePath+"/"+trcsFileNameList.get(1))),"0");
				                    //从列表中去掉已经发送的文件
				                    trcsFileNameList.remove(0);
				                    //发送第二个文件    
				                }
				            }
				            else
				            {
				              //没有新数据需要发送
					              isDataSend=false;
					          }
				        }
				        else
				        {
				            // The file grew after the acknowledged send: for example, an end row
				            // of 120 with 150 lines now gives a pending range of 121 to 150 in the
				            // same file.
				            sendStatusInfo=updateSendStatusInfo(sendStatusInfo,null,
				                    String.valueOf((Integer.parseInt(sendStatusInfo.getEndRow())+1)),currentTrcsEndRow,"0");
				              writeSendStatusInfo(sendStatusInfo,timestampFilePath);
				        }
				    }  
				    else
				  {
				      // No non-empty audit file exists at or after the recorded one, so nothing is
				      // sent this pass.
				      isDataSend=false;
				  }  
				}
				if(isDataSend)
				{
				    //循环整个目录 发送现在所在的所有文件
					for(int i=0;i<trcsFileNameList.size();i++)
				    {
						// fileToReportList only parses the file named in the state; any other file
						// yields an empty list and is skipped, so files go out one at a time as
						// the state advances. The last listed file is also skipped while it was
						// modified less than switchPeriod ago (900000 ms for 15 minutes).
						File file = new File(tracePath + "/"+ trcsFileNameList.get(i));
				        //使用此参数 是处理文件不完整的情况
						ArrayList<Serializable> reportList = fileToReportList(file, node.getType(), node.getServiceName(),sendStatusInfo);
						//最后一个文件只有在更改时间超过切换周期后才发送
						if( (i == trcsFileNameList.size()-1)&&(System.currentTimeMillis() - file.lastModified()) < switchPeriod)
						    continue;
						//文件为空也不发送
						if(reportList==null||reportList.size()<=0)
						    continue;
						
				        //如果urlStr为空 也不要发送
	                    if(StringFunctions.isNullOrEmpty(urlStr))
	                        continue;   
				        //修改状态表的状态 表明现在正在发送
						sendStatusInfo.setStatus("1");
				        // Status "1" is saved before the HTTP post. If the post throws, the next
				        // run finds "1", and fileToReportList marks the resent rows with
				        // repeatSend "1".
				        writeSendStatusInfo(sendStatusInfo,timestampFilePath);
				        //发送文件 将发送的返回结果更新到发送状态文件中
						String returnStr = HttpReport.sendBean(reportList,urlStr);
				        //有返回结果
						if(!StringFunctions.isNullOrEmpty(returnStr))
				            sendStatusInfo.setStatus(returnStr);
						//发送未成功，保存状态后停止
						if(!"2".equals(sendStatusInfo.getStatus()))
					    {
							 // An empty reply leaves status "1". Any reply other than "2" is saved
							 // as the status, and the rest of the list waits for the next pass.
							 writeSendStatusInfo(sendStatusInfo,timestampFilePath);
					         break; 
					    }
						// After an acknowledged send, the file's current line count shows whether
						// rows were appended during the send.
						String currentTrcsEndRow = String.valueOf(getTrcsEndRow(tracePath+"/"+trcsFileNameList.get(i)));
						//表明当前文件在发送期间又有新行写入，继续发送一次
						if(!currentTrcsEndRow.equals(sendStatusInfo.getEndRow()))
						{
							sendStatusInfo=updateSendStatusInfo(sendStatusInfo,null,
				                    String.valueOf((Integer.parseInt(sendStatusInfo.getEndRow())+1)),currentTrcsEndRow,"0");
							// Appended rows become a new range (old end row plus one, up to the
							// current count), and i steps back so the same file is parsed and sent
							// again.
							i--;
						}
						else
					    {
					        //发送下一个文件
					      if(i<trcsFileNameList.size()-1)
					      {
					          // Otherwise the state moves to the next file's rows 1 to its end,
					          // with status "0". After the last file the status stays "2", and the
					          // next pass checks that file for growth.
					          sendStatusInfo=updateSendStatusInfo(sendStatusInfo,trcsFileNameList.get(i+1),"1",
					                  String.valueOf(getTrcsEndRow(tracePath+"/"+trcsFileNameList.get(i+1))),"0");
					      }

						}  
						// Saved after each acknowledged send, so a restart resumes at the next
						// unsent range.
						writeSendStatusInfo(sendStatusInfo,timestampFilePath);
				    }				    
	            }
	            // Runs after the loop and re-reads the saved state, so only files older than the
	            // one still tracked are removed.
	            deleteSendFile(tracePath);
	       }
	    }
	    catch(Exception e)
	    {
	    	// Any exception ends this node's scan for the pass; the status file keeps whatever was
	    	// last written.
	    	ResSystem.getLog().reportException(e, e.getLocalizedMessage());
	    	ResSystem.getLog().note("AuditReportListener::scanReport()--------------:connect sm fail!");
	    }
		DebuggingLog.printUltraDetailedInfo("scanReport()--------------END");
	}
	
	/**
	 * Deletes audit files whose time part sorts, as a string, before the tracked file's; the
	 * tracked file and later ones stay.
	 */
	private void deleteSendFile(String tracePath)
	{
	    SendStatusInfo sendStatusInfo = getSendStatusInfo(timestampFilePath);
	    //获得当前最后一个记载的发送状态
	    String sendStatusInfoFileTime=getFileTime(sendStatusInfo.getFileName());
	    File fs[]=new File(tracePath).listFiles();
	    if(fs!=null&&fs.length>0)
	    {
	        for(int i=0;i<fs.length;i++)
	        {
	            File f=fs[i];
		        //文件名以审计开头表明是统计文件
		        //小于最后一个发送状态的文件 是该删除的
		        if(f.getName().startsWith(AUDIT_PREFIX)&&getFileTime(f.getName()).compareTo(sendStatusInfoFileTime)<0)
		        {
		            f.delete();
		        }
	        }
	    }
	    
	}
	
	/**
	 * 获得第一个文件的开始信息和结束信息
	 * @param reportPath
	 * @param head
	 * @return
	 */
	public SendStatusInfo getFirstTrcsFileInfo(String reportPath,String head)
	{  
	    // A lower bound of "0" admits prefixed files whose time part sorts at or after "0", and
	    // the earliest non-empty one becomes the starting file.
	    List<String> trcsFileNameList = getReportList(reportPath,head,"0");
	    SendStatusInfo sendStatusInfo = null;
		if(trcsFileNameList!=null&&trcsFileNameList.size()>0)
		{
		    if(trcsFileNameList.size()>0)
		    {
		        String trcsFileName = trcsFileNameList.get(0);
		        String trcsFilePath = reportPath + "/"+ trcsFileName;
		        int endRow = getTrcsEndRow(trcsFilePath);
		        // The method returns null instead of a state when the directory cannot be listed,
		        // holds no non-empty audit file, or the first file reports no rows.
		        if(endRow>0)
				{
				    sendStatusInfo = new SendStatusInfo();
				    sendStatusInfo.setFileName(trcsFileName);
				    sendStatusInfo.setBeginRow("1");
				    sendStatusInfo.setEndRow(String.valueOf(endRow));
				    sendStatusInfo.setStatus("0");
				}
		    }
		}

		return sendStatusInfo;
	}
	
	public List<String> getReportList(String reportPath,String head,String timestamp)
	{
		 List<String> lists = new ArrayList<String>();		
			File reportRoot = new File(reportPath);

			File listFiles[] = reportRoot.listFiles();
			// This returns null when listFiles fails, whereas the one-argument overload returns an
			// empty list.
			if (listFiles == null)
				return null;

			for (int i = 0; i < listFiles.length; i++)
			{
			    //文件名以审计开头表明是统计文件
				if (listFiles[i].getName().startsWith(head)&&
				    //大于当前处理的文件
				    getFileTime(listFiles[i].getName()).compareTo(timestamp)>=0)
				{
					lists.add(listFiles[i].getName());
				}
			}
			// Name order is processing order; empty files are then dropped so they never become
			// the current file.
			Collections.sort(lists);
			List<String> returnList = new ArrayList<String>();
			for(int i=0;i<lists.size();i++)
			{
			   if(!fileIsEmpty(reportPath + "/"+ lists.get(i)))
			   {
			       returnList.add(lists.get(i));
			   }
			}
		return returnList;
	}

	/**
	 * 
	 * @param file
	 * @param serverType
	 * @param nodeName
	 * @param sendStatusInfo 发送状态信息
	 * @return
	 */
    public ArrayList<Serializable> fileToReportList(File file, int serverType, String nodeName, SendStatusInfo sendStatusInfo)
	{
    	// Builds one AuditReport per distinct accessor ID, accessor IP, service URI and auth mode
    	// (per AuditReport.equals) from rows beginRow to endRow of the state's file.
    	ArrayList<Serializable> reportListResult = null;
		BufferedReader reader = null;		
		int rowsRead = 0;
		try
		{			
			reportListResult = new ArrayList<Serializable>();
			reader = new BufferedReader(new FileReader(file));						

			if (file.getName().equals(sendStatusInfo.getFileName()))
			{
				int beginRow = Integer.parseInt(sendStatusInfo.getBeginRow());
				int endRow = Integer.parseInt(sendStatusInfo.getEndRow());
				String line;
				// Rows before beginRow are discarded; for example, a range of 121 to 150 skips
				// rows 1 to 120.
				for (int i = 1; i < beginRow; i++)
				{
					line = readRow(reader);
				}
				
				for (int i = beginRow; i <= endRow; i++)
				{
					line = readRow(reader);
					AuditReport report = new AuditReport();
					report.setNodeType(String.valueOf(serverType));
					report.setNodeName(nodeName);
					// Every report takes this agent's MANAGE_ID setting as its IP and the
					// inherited port field, not values from the trace line.
					report.setIp(ResSystem.getConfig().getProperty(
				            UAGENT_CONFIGURATION, MANAGE_ID));
					report.setPort(port);
					
					// Expected tokens are date, time, URI, accessor ID, accessor IP, auth mode and
					// auth result. Missing trailing tokens keep the defaults, but a one-token line
					// makes the second nextToken throw, which ends in the catch.
					StringTokenizer st = new StringTokenizer(line);				
					if (st.hasMoreTokens())
					{
						report.setBeginTime(toTimeStamp(st.nextToken(), st.nextToken()));
						report.setEndTime(report.getBeginTime());
					}
					if (st.hasMoreTokens())
					{
						report.setServiceUri(st.nextToken());
					}
					
					if (st.hasMoreTokens())
					{
						String accessor = st.nextToken();
						// An "unknown" accessor becomes "-", the field default, so these rows
						// merge with rows lacking that token.
						if ("unknown".equalsIgnoreCase(accessor))						
							accessor = "-";
						if (ANONYMOUS.equalsIgnoreCase(accessor))
							accessor = ANONYMOUS_SHOW;
						report.setAccessorId(accessor);
					}
					
					if (st.hasMoreTokens())
					{
						String accessorIp = st.nextToken();
						if ("unknown".equalsIgnoreCase(accessorIp))
							accessorIp = "-";
						report.setAccessorIp(accessorIp);
					}
					
					if (st.hasMoreTokens())
					{
						report.setAuthMode(st.nextToken());
					}
					
					if (st.hasMoreTokens())
					{
						report.setAuthRst(st.nextToken());
					}
					//表明是否是一条重复的信息
					if(sendStatusInfo.getStatus().equals("1"))
					    report.setRepeatSend("1");
					
					// A row matching an earlier report only moves its endTime and bumps a counter;
					// for example, results 0, 0, 1 for one user, IP, URI and mode give one report
					// with two successes and one failure.
					int index = reportListResult.indexOf(report);
					//表明列表中还没有这个对象 需要添加到列表中
					if (-1 == index)
					{
						report.addCount(report.getAuthRst());
						reportListResult.add(report);
						
					}
					else
					{
						AuditReport temp = (AuditReport)reportListResult.get(index);
						temp.setEndTime(report.getBeginTime());
						temp.addCount(report.getAuthRst());
					}					
					rowsRead++;
				}
				return reportListResult;
			}

		}
		catch (Exception e)
		{
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			// The method then returns the reports aggregated before the failure, with the count of
			// rows read passed on here.
			endRangeAtRowsRead(sendStatusInfo, rowsRead);
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();	
			}
			catch (IOException e)
			{
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
			reader = null;
		}

		// Reached with an empty list when the file is not the state's file, or with a partial list
		// after a caught failure.
		return reportListResult;
	}
	
	/**
	 * 获取报表文件，所有匹配文件名包括在列表中，从小到大的顺序上排列
	 * </p>文件名从timestamp开始，这样可以过滤掉以前已经处理过得文件</p>
	 * @return 返回日志文件列表
	 */
	public List<String> getReportList(String reportPath)
	{
		 // Unlike the three-argument overload, this filters by the timestamp field and keeps empty
		 // files.
		 List<String> lists = new ArrayList<String>();		
			File reportRoot = new File(reportPath);

			File listFiles[] = reportRoot.listFiles();
			if (listFiles == null)
				return lists;

			for (int i = 0; i < listFiles.length; i++)
			{
				if (listFiles[i].getName().startsWith(AUDIT_PREFIX)&&
						getFileTime(listFiles[i].getName()).compareTo(timestamp)>=0)
				{
					lists.add(listFiles[i].getName());
				}
			}
			Collections.sort(lists);
		return lists;
	}
	
	/**
	 * 读取timestamp文件中记录的最大时间值和行号
	 * </p>若文件不存在，设置timestamp为空串、lineNum为0</p>
	 */
	public void readMaxTime()
	{
		// Reads only the first line, as "<timestamp> <lineNum>", the format updateMaxTime writes.
		// A missing file resets both fields, and a non-numeric second token throws
		// NumberFormatException to the caller.
		File timestampFile = new File(timestampFilePath);
		if (!timestampFile.exists())
		{
			timestamp = "";
			lineNum = 0;
			return;
		}

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(timestampFile));
			String line = reader.readLine();
			if (line != null)
			{
				line = line.trim();
				StringTokenizer st = new StringTokenizer(line);
				if (st.hasMoreTokens()) 
					timestamp = st.nextToken();
				if (st.hasMoreTokens()) 
                    lineNum = Integer.parseInt(st.nextToken());
			}
		}
		catch (FileNotFoundException e)
		{
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());	
		}
		catch (IOException e)
		{
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException e)
			{
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * 更新服务节点目录下，AuditListener监听器记录timestamp文件
	 * @return boolean 更新操作是否成功
	 */
	public boolean updateMaxTime() 
	{
		File timestampFile = new File(timestampFilePath);
		PrintWriter printer = null;
		try
		{
			// Overwrites the file with the line readMaxTime parses; false is returned only if
			// opening the writer throws.
			printer = new PrintWriter(new FileWriter(timestampFile));
			printer.println(timestamp + " " + lineNum);
		}
		catch (IOException e)
		{
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());			
            return false;
		}
		finally
		{
			if (printer != null)
				printer.close();
		}
		return true;
	}
	
	 private void readSwitchPeriod(String name)
	    {
	        ConfigurationProperties auditTraceLogCfg = null;
	        try
	        {
	            auditTraceLogCfg = new ConfigurationProperties(new FileInputStream(name));
	            // SwitchPeriod is in minutes: the default of 15 gives 15*60*1000 = 900000 ms. If
	            // the config file is missing, the previous value, possibly read for another node,
	            // is kept.
	            switchPeriod = auditTraceLogCfg
	                    .getIntegerProperty("Transaction Audit Trace Log",
	                            "SwitchPeriod", 15) *60*1000;
	          }
	        catch (FileNotFoundException e)
	        {
	            ResSystem.getLog().reportException(e, e.getMessage());
	        }
	    }
}
