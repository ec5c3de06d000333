/*
 * Manages one service node's folder tree on disk and answers file requests about it. Most request
 * methods take the node root as `path` up to its last '/', add a constant subfolder, and write
 * text lines to a `PrintWriter`; bulk content goes to a separate output writer. Lists end with a
 * marker line. The create methods build a node's folders, write its config files, and generate
 * start, stop and environment scripts; other methods edit `UAgent.ini` or monitor keys and read
 * the node's status file. Public operations are synchronized on the instance. The static block
 * picks the script suffix once per JVM.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.codec.binary.Base64;
import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.collections.OperationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.bean.ServiceNodeBaseInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *   The class <code>ServiceNode</code> ESB rely on handling specific middle
 * object nodes.  this base class for uadapter message broker and service proxy.
 *  
 */
public class ServiceNode implements UAgentConstants {
	/**
	 * Read once when the class loads. `updateStartMode` acts only when this equals "YES", ignoring
	 * case.
	 */
	private static String systemService =  ResSystem.getConfig().getProperty(
			UAgent_Connection, System_Service);
	/**
	 * Set by the static block to ".sh" or ".bat". Every script-name getter appends it, so "uagoo"
	 * becomes "uagoo.sh" on a non-Windows host.
	 */
	private static String shellFileSubfix=null;
	private static String systemName;
	 /**
	  * The parent of the working directory, with backslashes turned into '/'. For example, a
	  * working directory "C:\agent\bin" gives "C:/agent". `operationUAgent` and `updateStartMode`
	  * resolve their files from here.
	  */
	 private  static  String  home= StringFunctions.replaceAll(new File(System.getProperty("user.dir")).getParent(),"\\","/");
	 /**
	  * A name relative to `path`. `getStatus` and `CheckStatus` read the node's heartbeat line
	  * from `path` + "/" + this name.
	  */
	 private String statusFile = ".status";   
	 /**
	  * The age limit, in milliseconds, for the status line. A timestamp older than 8000 ms counts
	  * as stale, so the node is treated as off.
	  */
	 private long intervalTime = 8000;    
	    private String serviceName;
	    /**
	     * Most request methods use only the part of this before the last '/' as the node root.
	     * `getStatus`, `isFileExist`, `doConfigFile`, `readConfigFile` and `getServiceNode` use
	     * the full value.
	     */
	    private String path;
	    private boolean autoStart;
	    /**
	     * Compared with `UA` and `MB` to choose which stop command `getStatus` issues.
	     */
	    private int type;
	    private String businessEntityName;
      
	   public String getBusinessEntityName() {
		return businessEntityName;
	}
	/**
	 * Base script names without a suffix; the getters add `shellFileSubfix`.
	 */
	private String fileName ="uagoo";
	   private String mbfileName="mbgoo";
	   private String httpFileName ="httpMBgoo";
	   private String wsImpFile=WSIMPL_FILE;
	   private String stopShellFile="stopua";
		   /**
		    * Filled by `doConfigFile` with an open stream. The caller that takes it through
		    * `getConfigFile` must close it.
		    */
		   private DataInputStream configFile=null;
		   /**
		    * Filled by `readConfigFile` with the parsed file. It keeps its old value when that
		    * file is missing.
		    */
		   private ConfigurationProperties cp = null;
		   /**
		    * Gives the name with the OS suffix, for example "httpMBgoo.bat" on Windows.
		    */
		   public String getHttpFileName() {
				return httpFileName+shellFileSubfix;
			}
			public void setHttpFileName(String httpFileName) {
				this.httpFileName = httpFileName;
			}
	   public String getMbfileName() {
		return mbfileName+shellFileSubfix;
	}
	public void setMbfileName(String mbfileName) {
		this.mbfileName = mbfileName;
	}

	public String getWsImpFile() {
		return wsImpFile;
	}
	public void setWsImpFile(String wsImpFile) {
		this.wsImpFile = wsImpFile;
	}
	public DataInputStream getConfigFile() {
		return configFile;
	}
	public void setConfigFile(DataInputStream configFile) {
		this.configFile = configFile;
	}

	public ConfigurationProperties getCp() {
		return cp;
	}

	public void setCp(ConfigurationProperties cp) {
		this.cp = cp;
	}	
	public static String getShellFileSubfix() {
		return shellFileSubfix;
	}
	public String getFileName() {
		return fileName+shellFileSubfix;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	   public void setBusinessEntityName(String businessEntityName) {
		this.businessEntityName = businessEntityName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isAutoStart() {
		return autoStart;
	}
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getStatusFile() {
		return statusFile;
	}

	static{
    	// The name is upper-cased, so only the "WIN" test can match. Linux, SunOS and any other
    	// name without "WIN" get ".sh".
    	systemName = System.getProperty("os.name").toUpperCase();
		 if(systemName.indexOf("Win")<0&&systemName.indexOf("WIN")<0)
			   shellFileSubfix=".sh";
		   else
			   shellFileSubfix=".bat";
    }
    
    public synchronized   void  isFileExist(String filename,InputStream in,PrintWriter writer){
    	// Looks for `filename` directly inside `path`, not inside its parent, and answers with one
    	// line, `EXIST` or `NOT_EXIST`.
    	String path=getPath();
		String logFilePath=path+"/"+filename;
		File file=new File(logFilePath);
		if(file.exists()){
			writer.println(EXIST);
		}else{
			writer.println(NOT_EXIST);
		}
    }
    public synchronized void  doGetLogFileList(String logType,String startTime,String endTime,InputStream in,PrintWriter writer){
    	// Matches by plain string comparison. Take logStart "app.5" and logEnd "app.7":
    	// "app.6.log" lies between them, "app.7.log" starts with logEnd, and "app.8.log" matches
    	// neither. Only the first two are listed.
    	ArrayList logList = getLogList(serviceName,logType);
		String logStart=logType+"."+startTime;
		String logEnd=logType+"."+endTime;
			// Walks the sorted list from its end, so the greatest names come out first.
			for(int i=logList.size()-1;i >= 0;i--){
				String logName = (String)logList.get(i);
				if(logName.startsWith(logStart)||logName.startsWith(logEnd)||(logName.compareTo(logStart)>0 && logName.compareTo(logEnd)<0)){
					writer.println(logName);
				}
			}
	    	// The terminator is sent even when no name matches, so the client always sees the list
	    	// end.
	    	writer.println(END);  
    }
    
    private ArrayList getLogList(String serviceName,String logType){
    	// Collects the names in the node's log folder that start with `logType` and sorts them in
    	// ascending string order. Names sort by time only when their timestamp parts have equal
    	// width.
    	String path=getPath();       
		ArrayList list = new ArrayList(); 
		// The root is `path` without its last segment, so "/x/y/z" gives "/x/y". A `path` without
		// '/' makes `substring(0,-1)` throw.
		String logFilePath=path.substring(0,path.lastIndexOf('/'))+LOGS_PATH;
		File directory = new File(logFilePath);
		
		File[] files = directory.listFiles();
		for(int i=0;i<files.length;i++){ 
			File file = files[i];
			
			if(file.getName().startsWith(logType)){
				list.add(file.getName());
			}
		} 
		Collections.sort(list);
		return list;
    }
   //获取部署文件列表
    public synchronized void  doGetEigDeployFile(InputStream in,PrintWriter writer){
    	// Creates the deploy folder if it is absent, so a first call gets just `EIG_DEPLOY_END`.
    	// Otherwise it sends one entry name per line, files and folders alike.
    	String path=getPath();
		String logFilePath=path.substring(0,path.lastIndexOf('/'))+EIG_DEPLOY_FILE_DIR;
		File file=new File(logFilePath);
		if(!file.exists()){
			file.mkdir();
		}
		File[] files =  new File(logFilePath).listFiles();
			if(files !=null){
				for(int i=0;i<files.length;i++){
					writer.println(files[i].getName());
				}
			}     
	    	writer.println(EIG_DEPLOY_END);  
    }   
  //备份最后一次的修改内容
    
    public synchronized void  doSaveLastModDeploy(InputStream file,PrintWriter writer){
    	// Snapshots the node's config and repository folders into a new timestamped folder under
    	// the backup path. Nothing is written to `writer`. The copies run through `startCmd`,
    	// which does not wait, so they may still be running when this returns.
    	String path=getPath();
    	//创建备份目录
    	String savePath = path.substring(0,path.lastIndexOf('/'));
    	// The stamp has one-second resolution, so two saves within the same second share a folder.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    	savePath = savePath+EIG_LAST_MOD_DEPLOY_SAVE_PATH+"/" +dateFormat.format(new Date());
    	File saveDir = new File(savePath);
    	 if (!saveDir.exists()) {
    		 saveDir.mkdirs();
    		 }    
    	 //拷贝config目录和repository目录
    	String configDirPath = path.substring(0,path.lastIndexOf('/'))+CONFIG_PATH;
    	String serviceConfigPath =  path.substring(0,path.lastIndexOf('/'))+REPOSITORY_PATH;
    	String lastCfgPath = "cp -ri "+configDirPath+" "+savePath;
    	startCmd(lastCfgPath);
    	lastCfgPath = "cp -ri "+serviceConfigPath+" "+savePath;
    	startCmd(lastCfgPath);
    }
    
    
    private void startCmd(String path){
    	Process process;
		try {
			// `exec(String)` splits the command on whitespace, so a path that contains spaces
			// arrives as several arguments. The child's exit is never awaited.
			process = Runtime.getRuntime().exec(path);
			// Both pipes are drained on their own threads and echoed to standard output. A child
			// that fills an undrained pipe would block.
			final BufferedReader pin = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final BufferedReader perr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			//用于读取输出和错误信息，避免缓冲区溢出 
			Thread outReadThread = new Thread(){ 
				public void run(){ 
				String line = null; 
					try { 
						while ((line = pin.readLine()) != null) { 
							//将输出信息打印到输出
							System.out.println(line + "\n"); 
							} 
						} catch (Exception ex) { 
							ex.printStackTrace(); 
							ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
						} 
					} 
			}; 
			outReadThread.start(); 
			Thread errReadThread = new Thread(){
			public void run(){ 
			String line = null; 
				try { 
					while ((line = perr.readLine()) != null){
							//将错误信息打印到输出 
						System.out.println(line + "\n"); 
					} 
				} catch (Exception ex) { 
					ex.printStackTrace(); 
					ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
				} 
			} 
		}; 
		errReadThread.start();
		process = null; 
		} catch (Exception e) {
			e.printStackTrace();
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}                       

    }
    
  //获取日志文件
    public synchronized void   doDownloadTimeLog(String logType,String logName,String startTime ,String endTime ,InputStream reader,PrintWriter writer,PrintWriter output){
    	String path=getPath(); 
    	 // Streams the lines of rolling logs named `logName`.<stamp>.log whose timestamp prefix
    	 // falls between `startTime` and `endTime`. It finds the first file that can hold
    	 // `startTime`, skips lines before it, then copies lines and carries on into later files
    	 // until a prefix passes `endTime`. Data goes to `output` in chunks of at most 10240
    	 // bytes, and `output` is closed at the end.
    	 String logFilePath=path.substring(0,path.lastIndexOf('/'))+"/logs/";
    	ArrayList logList = getLogList(serviceName,logName);
    	// For example, `logName` "svc" with `startTime` "10-20 30:40" becomes "svc.1020_3040.log".
    	String logStart=logName+"."+getTimeTransaction(startTime)+".log";
    	boolean startFound = false;
    	// Error-log lines carry '/' in their date part, so both bounds swap '-' for '/' and string
    	// comparison with the 16-character line prefix stays in step. Other log types keep '-'.
    	if(ERROR_LOG.equals(logType)){
    		startTime=startTime.replaceAll("-","/");
       	 	endTime=endTime.replaceAll("-","/");
    	}
   
	   		try{  
	   			// `bt` gathers whole lines. `check` counts the bytes already held in it.
	   			int bufferSize = 10240;
				byte[] bt = new byte[bufferSize];
				int bytesRead;
				int check = 0;
				for(int i=0;i<logList.size();i++){   //循环文件夹内所有文件		
					String logFileName = (String)logList.get(i);   //取当前文件
					// Holds the next file's name, or the same name on the last file. That equality
					// is how the code below recognises the last file.
					String logFileNameStep = logFileName;
					if(i!=(logList.size()-1)){                            //判断是否是文件夹内最后一个文件
						logFileNameStep = (String)logList.get(i+1);         //如果不是继续读取下一个文件
					}
					// A file is read if its name is at least `logStart`, or if the next name is,
					// since its content may cross the start time, or if it is the last file. With
					// files svc.a and svc.c and logStart svc.b, svc.a is read because svc.c ≥
					// svc.b.
					if(logFileName.compareTo(logStart)>=0||(logFileName.compareTo(logStart)<0&&logFileNameStep.compareTo(logStart)>=0)||logFileNameStep.equals(logFileName)){
						BufferedReader bf = new   BufferedReader(new FileReader(logFilePath+logFileName)); //打开文件
						String line = bf.readLine();   //读文件的第一行
						// Only the first file read is scanned for the start time. Later files hold
						// later entries, so they are copied from their first line.
						if(!startFound){                      //1.判断是否是第一次读取
							while(line!=null){        //2.如果读出来的不为空>>>开始
								if(testLinePrefix(line)){ //判断读取的每一行，前面是日期格式，如果不合规则就给过
									String linestr = line.substring(0,16);
									// Stops at the first dated line whose minute prefix is not
									// earlier than `startTime`. Undated lines are skipped during
									// the search.
									if(startTime.compareTo(linestr)<=0){   //查找开始时间
										break;
									}
								}
								line = bf.readLine();
							}
							startFound = true;
						}
						// The start was not in this file and more files remain. `startFound` is
						// already true, so the next file is copied from its top.
						if(line==null&&!logFileNameStep.equals(logFileName)){  //如果读出来的对于第一次读取文件夹来说为空则跳出
							bf.close();
							continue;
						}
						// Undated lines, such as stack trace lines, do not end the copy. They
						// travel with the dated entry above them.
						while(line!=null){                        //如果读出来的line不为空则继续
							if(testLinePrefix(line)){              //判断读取的每一行，前面是日期格式，如果不合规则就给过
								String linestr = line.substring(0,16);
								if(endTime.compareTo(linestr)<0){  //如果超过结束时间，则跳出循环
									break;
								}
							}
							bytesRead=line.getBytes().length;                    //读取的行字节数
							// The line plus its '\n' must fit, with one spare byte. With `check`
							// at 10200 and a 40-byte line, 10242 is not below 10240, so the buffer
							// is flushed first.
							if((check+bytesRead+2)<bufferSize){         //判断已读取的字节和读取一整行的字节相加是否超出缓存10k
								System.arraycopy((line+"\n").getBytes(),0,bt,check,line.getBytes().length+1); // 没超出，累加读取字节
								check=check+line.getBytes().length+1; //总读取的字节数为当前读取的行数字节   + 之前读取的行数字节
								line = bf.readLine();
							}else if(check==0){                         //a line longer than the buffer goes out on its own
								output.print(line+"\n");
								line = bf.readLine();
							}else{
								// The buffer is emptied without reading a new line, so the same
								// line is tried again against the empty buffer.
								output.print(new String(bt,0,check));//超出缓存str返回，截取字符串
								output.flush();
								check=0;  //归零
								bt=new byte[bufferSize];
							}
						}
						bf.close();
						// The file ran out without passing `endTime` and more files remain.
						// Buffered bytes stay in `bt` and keep filling from the next file;
						// otherwise the remainder is flushed and the search stops.
						if(line==null&&!logFileNameStep.equals(logFileName)){
							continue;
						}else if(check>0){
							output.print(new String(bt,0,check));
							output.flush();
						}
						break;
					}			
					}
					
					output.close(); 
			} catch (Exception e) {
				e.printStackTrace();
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}  
		
 }
 private boolean testLinePrefix(String line){
	 // Accepts a 16-character prefix that splits on a space into 10 and 5 characters, contains '/'
	 // or '-', starts with four digits, and contains ':'. "1234/56/78 12:34 msg" passes; "   at
	 // x.y" fails.
	 if(line.length()<16){
		 return false;
	 }
	 String str = line.substring(0,16);
	 String[] strSArray = str.split(" ");
	 if((strSArray.length==2)&&(strSArray[0].length()==10)&&strSArray[1].length()==5){
		 if(str.contains("/")||str.contains("-")){
			 if(isNum(str.substring(0,4))){
				 if(str.contains(":")){
					 return true;
				 }
			 }
		 }
	 }
	 return false;
 }
  
 private boolean isNum(String str){ 
     // `\d*` also matches the empty string, but the only caller passes four characters.
     return str.matches("\\d*"); 
} 
 private String getTimeTransaction(String str){
	 // Turns a request time into the form used in log file names. "10-20 30:40" becomes
	 // "1020_3040".
	 str = str.replaceAll("-","");
	 str = str.replaceAll(":","");
	 str = str.replaceAll(" ", "_");
	 return str;
 }

    public synchronized void doCreateProxy(){
    	// Builds a proxy node's root (the parent of `path`) with logs, config, repository and
    	// repository/castormodels folders. `mkdir` creates one level only, so the folder above the
    	// root must already exist.
    	String path=StringFunctions.replaceAll( getPath(),"\\","/");
    	path=path.substring(0,path.lastIndexOf("/"));
    	File file=new File(path);
    	    try {
    	    	if(!file.exists()){
	    	    	file.mkdir();
	    		}
    	    	String logPath=path+LOGS_PATH;
	    	    String configPath=path+CONFIG_PATH;
	    	    String repositoryPath=path+REPOSITORY_PATH;
	    	    File logDir=new File(logPath);
	    	    File configDir=new File(configPath);
	    	    File repositoryDir=new File(repositoryPath);
	    	    if (!logDir.exists()) {
	        		logDir.mkdir();
	        	}
	        	if (!configDir.exists()) {
	        		configDir.mkdir();
	        	}
	        	if (!repositoryDir.exists()) {
	        		repositoryDir.mkdir();
	        	}  
	        	String castorModelsPath=repositoryPath+"/castormodels"; 
	        	File castorModelsDir=new File(castorModelsPath);
	        	if (!castorModelsDir.exists()) {
	        		castorModelsDir.mkdir();
	        	}
	        	DebuggingLog.printInformation(getServiceName() + " proxy created success.");
			} catch (Exception  ex) {
				 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			}
    }  

	public synchronized void operationUAgent(String serviceName,String serviceType) {
		try {
			// Toggles `serviceName` in the comma list stored under `serviceType` in
			// home/config/UAgent.ini. A present name is removed and an absent one appended; the
			// key must exist, or `split` meets null.
			ConfigurationProperties prop = new ConfigurationProperties(home+"/config/UAgent.ini");
			Properties properties = prop.getSection(UAgent_Environment);
			String value = properties.getProperty(serviceType);
			// With "a,b,c", name "b" gives "a,c" and name "d" gives "a,b,c,d". An empty value
			// splits to [""], misses, and becomes just "d".
			String []s=value.split(",");
			StringBuffer sb=new StringBuffer("");
			boolean flag=false;
			for(int j=0;j<s.length;j++){
				if(s[j].equals(serviceName)){
					flag=true;
					break;
				}
			}
			int i = 0;
			boolean isFirst = true;
			if(flag){
				for(i=0;i<s.length;i++){
					String service = s[i];
					if(service.equals(serviceName)){
						flag=true;
						continue;
					}else{
						if(!isFirst)
							sb.append(",");
						else 
							isFirst = false;
						sb.append(service);
					}
				
				}	
				value =  sb.toString();
				
			}else{
				if(!StringFunctions.isNullOrEmpty(value)) 
					value =value+","+serviceName;
				else value=serviceName;
			}
			properties.setProperty(serviceType, value);
			// The file is rewritten with only the [UAgent Environment] section. Keys come out in
			// `Properties` iteration order, not file order.
			StringBuffer uagent =new StringBuffer("");
		 	 uagent.append("[UAgent Environment]\r\n");
		 	 i=0;
		 	for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
		 		String key = (String) it.next();
		 		String newvalue = properties.getProperty(key);
		 		uagent.append(key+"="+newvalue);
		 		// `i` never reaches `properties.size()` inside the loop, so every entry, the last
		 		// one included, ends with "\r\n".
		 		if(i!=properties.size()) uagent.append("\r\n");
		 		i++;
		 	}
			OutputStream out=new FileOutputStream(home+"/config/UAgent.ini");
		 	out.write(uagent.toString().getBytes());
		 	out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	 
	}
	public synchronized void doGetFileList(String fileType,InputStream in,PrintWriter writer){
		// Lists the regular files of one root subfolder, skipping the node's fixed config and
		// script files, files ending in `ACL_SUFFIX`, and the WS implementation file. It ends with
		// `END`; a missing folder yields only `NOT_EXIST`.
		String path=getPath();              
		String dirPath=path.substring(0,path.lastIndexOf('/'))+fileType;
		File dir=new File(dirPath);
		if(dir.exists()){
			File[] files = new File(dirPath).listFiles();
			 for(int i=0;i<files.length;i++){   
					
					File file = files[i];
					
					if(file.isFile()&&!PROXY_FILE_NAME.equals(file.getName())&&!MB_FILE_NAME.equals(file.getName())&&!UA_FILE_NAME.equals(file.getName())&&!ENVIRONMENT_FILE.equals(file.getName())&&!WRAPPER_CONF_FILE.equals(file.getName())&&!file.getName().endsWith(ACL_SUFFIX)&&!wsImpFile.equals(file.getName())){
						writer.println(file.getName());
					}
				} 
			 writer.println(END);
		}else{
			writer.println(NOT_EXIST);
		}

    	
       
	}  
	
	public synchronized void doDeleteFile(String filetype,String fileName,InputStream in,PrintWriter writer){
		String path=getPath();              
		// `filetype` and `fileName` are joined without checks. The `isWithin` test below stops any
		// target that normalises outside the root; for example "../../x" is refused and answered
		// with `FAILED`.
		String filePath=path.substring(0,path.lastIndexOf('/'))+filetype+"/"+fileName;
		File file=new File(filePath);
			// Short-circuit: `delete` runs only after the containment test passes. Either way two
			// lines are sent, a status and a message.
			boolean deleted=isWithin(path.substring(0,path.lastIndexOf('/')),file)&&file.delete();
			if(deleted){
				writer.println(SUCESS);
				writer.println("delete "+filetype+"/"+fileName+" is successful!");
			}else{
				writer.println(FAILED);
				writer.println("delete "+filetype+"/"+fileName+" is failed!");
			}
		
	}     
  
   public synchronized void extZipFileList(String filename,InputStream reader,PrintWriter writer){
	   // Unpacks a zip that sits in the node root back into that root, then deletes the zip in
	   // `finally`, whether or not extraction succeeded. The client therefore sees the delete
	   // result first. On failure the order is `FAILED` and the extract message, then the delete
	   // result; on success it is the delete result, then `SUCESS` and the extract message.
	   String path=getPath(); 
	   try{
		   filename=path.substring(0,path.lastIndexOf('/'))+"/"+filename;
		   String destPath=path.substring(0,path.lastIndexOf('/'))+"/";
		   extZip(filename,destPath,reader,writer);   
	   }catch (Exception e) {
		   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		   writer.println(FAILED);
		   writer.println("extZipFile :"+filename+" is failed!");
		   return;
	   }finally{
   	    File deleteFile = new File(filename);
        boolean deleted=deleteFile.delete();
        System.out.println(deleted);
        if(deleted){
			writer.println(SUCESS);
			writer.println("delete "+path+"/"+filename+" is successful!");
		}else{
			writer.println(FAILED);
			writer.println("delete "+path+"/"+filename+" is failed!");
		}
	   	}
	   writer.println(SUCESS);
	   writer.println("extZipFile :"+filename+" is success!");
   }
   
   /**
    * Each entry must land strictly inside `outpath`, otherwise an `IOException` aborts the run and
    * leaves earlier entries in place. Only entries under the config or repository folder are
    * written. Only those under the exts-cfg or flows-resources folders get missing parents
    * created; others rely on directory entries or existing folders.
    */
   @SuppressWarnings("unchecked")
   private void extZip(String inzip, String outpath,
			InputStream reader, PrintWriter writer) throws Exception {
	   try {
		   
		   ZipInputStream in = new ZipInputStream(new FileInputStream(inzip));// 读取压缩文件
		   ZipEntry entry = null;
		   try {
			   while ((entry = in.getNextEntry()) != null) {
				   String name = entry.getName();
				   if (!isWithin(outpath, new File(outpath + name))) {
					   throw new IOException(name + " is outside " + outpath);
				   }
				   if (entry.isDirectory()) {
					   File file = new File(outpath + name);// 文件夹.
					   file.mkdirs();
					   continue;
				   }
				   // The folder constants are compared without their first character, because zip
				   // entry names are relative. A constant "/config" thus matches an entry
				   // "config/x.ini".
				   if (name.startsWith(CONFIG_PATH.substring(1, CONFIG_PATH.length()))|| name.startsWith(REPOSITORY_PATH.substring(1,REPOSITORY_PATH.length()))) {
					   if(name.startsWith((REPOSITORY_PATH.substring(1,REPOSITORY_PATH.length())+ EXTS_CFG_PATH))){
						   String cfgFilePath= outpath+ name;
						   File exts_cfgFile=new File(cfgFilePath);
						   if(!exts_cfgFile.exists()){
							   File exts_cfgDir= new File(cfgFilePath.substring(0,cfgFilePath.lastIndexOf("/")));
							   exts_cfgDir.mkdirs();
						   }
					   }
					   
					   if(name.startsWith((REPOSITORY_PATH.substring(1,REPOSITORY_PATH.length())+ FLOWS_PATH+RESOURCES_PATH))){
						   String filePath=outpath+ name;
						   File file=new File(filePath.substring(0,filePath.lastIndexOf("/")));
						   if(!file.exists()){
							   file.mkdirs();
						   }
					   }
					   FileOutputStream os = new FileOutputStream(outpath + name);
					   byte[] buf = new byte[10240];
					   int len;
					   while ((len = in.read(buf)) > 0) {
						   os.write(buf, 0, len);
					   }
					   os.close();
					   in.closeEntry();
				   }
				   
				   // If this entry was written above, its data is already consumed and nothing is
				   // read. Otherwise its content is printed to standard output and no file is
				   // created.
				   if(name.endsWith("messageOUT.ini")){
					   StringBuffer sb=new StringBuffer();
					   byte[] buf = new byte[10240];
					   int len;
					   while ((len = in.read(buf)) > 0) {
						   sb.append(new String(buf,0,len));
					  }   
					   System.out.println(1);
					   System.out.println(sb.toString());
				   }
			   }
		   } catch (Exception e) {
			   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			   throw e;
		   } finally {
			   if (in != null) {
				   in.close();
			   }
		   }
	   } catch (Exception ex) {
		   ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		   throw ex;
	   }
   }
   
    //. delete the log
    public synchronized  void  doDeleteLog(String logName,BufferedReader reader,PrintWriter writer){
    	String path=getPath();
    	// Deletes a file in the root's logs folder and answers with the single line `SUCESS` or
    	// `FAILED`.
    	String logFilePath=path.substring(0,path.lastIndexOf('/'))+"/logs/"+logName;
    	File logFile=new File(logFilePath);
    	boolean deleted=logFile.delete();
    	if(deleted){
    		writer.println(SUCESS);
    	}else{
    		writer.println(FAILED);
    	}
    	
    }
     
    public synchronized void  doDownloadFile(String fileName,String fileType,InputStream reader,PrintWriter writer,PrintWriter output){
        String path=getPath();
    	// Sends a file from a root subfolder as Base64, one line for each chunk of up to 10240
    	// bytes. 10240 is not a multiple of 3, so a full chunk ends in '=' padding. The receiver
    	// must decode each line on its own rather than join them.
    	String filePath=path.substring(0,path.lastIndexOf('/'))+fileType+"/"+fileName;

    	try{
			// Refused before opening anything when the normalised path leaves the root. The
			// resulting exception only closes `output`.
			if(!isWithin(path.substring(0,path.lastIndexOf('/')),new File(filePath))){
				throw new FileNotFoundException(filePath);
			}
			DataInputStream bis = new DataInputStream(new FileInputStream(filePath));
			
			int bufferSize = 10240;
			byte[] buf = new byte[bufferSize];
			int read = 0;
			Base64 b64=new Base64(); 
			while(true){     //因为要循环写入，所以用while(true)
				if(bis!=null){
					read = bis.read(buf);
				}
				if(read==-1){//读取完毕跳出循环
					break;
				}
				// Any short read, at the end or in the middle, encodes only the bytes actually
				// read.
				if(bufferSize!=read){//读取少于10k时，只编码实际读取的部分
					byte[] newBytes = new byte[read];
					System.arraycopy(buf, 0, newBytes, 0, read);
					String str=b64.encodeToString(newBytes);
					output.println(str);
				}else{    //读取的和buff一样长度
					String str=b64.encodeToString(buf);
					output.println(str);
				}
			}
			output.flush();
			bis.close();
			output.close();
    	 }catch (Exception e) {
		   e.printStackTrace();
		   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		   output.close();
		} 
		
 }
    
     // download the log to client listener
    public synchronized void   doDownloadLog(String logName,BufferedReader reader,PrintWriter writer,PrintWriter output){
    	String path=getPath();
    	// Copies a log's raw bytes to `output` in 10 KB pieces, turned into text with the platform
    	// charset, then closes `output`.
    	String logFilePath=path.substring(0,path.lastIndexOf('/'))+"/logs/"+logName;
    	try{
			BufferedInputStream  bis = new BufferedInputStream (new FileInputStream(logFilePath));
			byte buf[] = new byte[1024 * 10];
			int read = 0;
			while(true){     //因为要循环写入，所以用while(true)
				if(bis!=null){
					read = bis.read(buf);
				}
				if(read==-1){//读取完毕跳出循环
					break;
				}
				output.print(new String(buf, 0, read));
			}
			output.flush();
			bis.close();
			output.close();
    	 }catch (Exception e) {
		   e.printStackTrace();
		   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} 
		
 }
   
   public synchronized  void   updateStartMode(String serviceName,String startMode) throws Exception {
		// Applies only when the node runs as a system service, as set by `systemService`.
		// Otherwise the call does nothing.
		if("YES".equalsIgnoreCase(systemService)){
			UAWrapper.updateStartMode(home,serviceName,startMode);
		}
	}  
    
   // upload the  file to server
  // 文件传输底层协议，client---->server 用 base64编码
	// server端接收后用 base64解码
  public synchronized void   doUploadFile(String theFilePath,String filename,InputStream in ,PrintWriter writer)throws  Exception{
    	// Receives a file as text lines: `BEGIN_TRANS` lines are skipped, each other line is
    	// MIME-Base64 decoded and appended, and `END_TRANS` stops. `in` must really be a
    	// `DataInputStream`, because it is cast.
    	String path=getPath();
    	String filePath="";
    	// Checked before any folder is made, so a target that normalises outside the root creates
    	// nothing.
    	if(!isWithin(path.substring(0,path.lastIndexOf('/')),new File(path.substring(0,path.lastIndexOf('/'))+theFilePath+"/"+filename))){
    		throw new IOException(theFilePath+"/"+filename+" is outside the node folder");
    	}
    	// Deploy-folder uploads get a "-yyyyMMddHHmmss" suffix, so repeated uploads of one name
    	// are kept side by side.
    	if(theFilePath.equalsIgnoreCase(EIG_DEPLOY_FILE_DIR)){
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    		filePath=path.substring(0,path.lastIndexOf('/'))+theFilePath+"/"+filename+"-"+dateFormat.format(new Date());
    		String eigDeployDirPath = filePath.substring(0,filePath.lastIndexOf('/'));
    		File eigDeployDir = new File(eigDeployDirPath);
    		if(!eigDeployDir.exists()){
    			eigDeployDir.mkdirs();
    		}
    	}else{
    		filePath=path.substring(0,path.lastIndexOf('/'))+theFilePath+"/"+filename;
    		String dirPath=path.substring(0,path.lastIndexOf('/'))+theFilePath;
    		File dir=new File(dirPath);
    		if(!dir.exists()){
    			dir.mkdirs();
    		}

    	}
	    File file=new File(filePath);
		
		DataInputStream   reader=(DataInputStream) in;
		DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	    try {
				java.util.Base64.Decoder base64Decoder=java.util.Base64.getMimeDecoder();
				// If the stream ends without `END_TRANS`, `readLine` returns null and
				// `decode(null)` throws. The catch ends the loop, keeping the bytes already
				// written.
				while(true){
					String line = reader.readLine();
					if(BEGIN_TRANS.equalsIgnoreCase(line))continue;
					if(END_TRANS.equalsIgnoreCase(line)){
						break;
					}
					byte []bytes=base64Decoder.decode(line);
					out.write(bytes);
					out.flush();
				}
			
		} catch (Exception ex) {
			 ex.printStackTrace();
		}finally{
			out.close();
			//environment.ini文件的修改时间属性修改
        	File environmentFile=new File(file.getParent()+"/"+ENVIRONMENT_FILE);
            environmentFile.setLastModified(new Date().getTime());
        }   
    }
  public synchronized void   doDeleteServiceNode(String path){
    	// The four delete methods differ only in their log message. Each removes the tree at
    	// `path` through `deletePath`, and a failure is logged, not thrown.
    	try{
	    	deletePath(path);
			DebuggingLog.printInformation(this.getServiceName() + "  delete  success.");
    	}catch (Exception  ex) {
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
    }
  public synchronized void   doDeleteProxy(String path){
    	try{
	    	deletePath(path);
			DebuggingLog.printInformation(this.getServiceName() + " proxy delete  success.");
	    }catch (Exception  ex) {
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	    }
  public synchronized void   doDeleteUa(String path){
	 	try{
	    	deletePath(path);
			DebuggingLog.printInformation(this.getServiceName() + " service delete  success.");
	    }catch (Exception  ex) {
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	    }
  public synchronized void   doDeleteMb(String path){
	    try{
	    	deletePath(path);
			DebuggingLog.printInformation(this.getServiceName() + " service delete  success.");
	    }catch (Exception  ex) {
			 ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	    }
  private static boolean isWithin(String folder, File file) {
	  // `normalize` resolves "." and ".." by name only. `Path.startsWith` compares whole elements,
	  // so "/a/bc" is not inside "/a/b", and the base itself does not count as inside.
	  java.nio.file.Path base = new File(folder).toPath().normalize();
	  java.nio.file.Path target = file.toPath().normalize();
	  return target.startsWith(base) && !target.equals(base);
  }
  private static void deletePath(String path){
	  // Deletes children depth first, then the folder itself. `path` must be an existing
	  // directory, since `listFiles` returns null otherwise.
	  File file = new File(path);    
	  File[] fileList = file.listFiles();    
	  if(fileList.length>0) { 
	      for (int i=0;i<fileList.length;i++) {    
	          if (fileList[i].isFile()) {    
	              fileList[i].delete();  
	          }   
	          else{
	        	  deletePath(fileList[i].getPath());
	          } 
	      }    
	  }    
	  file.delete();    
	}     
     
/**
	 * Create "setclasspath" Shell File And set EnvironmentParameter
	 * 
	 * @param path Automatically Deploy home Directory
	 * @param envParamList Environment Parameter List
	 */
    public synchronized void  doCreateHostEnvParamFile(String path,List envParamList){
		// Writes bin/setclasspath with the OS suffix under `path`. Windows gets the batch
		// generator, SunOS and Solaris names share the Solaris generator, and any other name gets
		// the Linux one.
		path=StringFunctions.replaceAll( path,"\\","/");
		File file=new File(path);
		try {
			String binPath=path+"/bin";
			String systemName = System.getProperty("os.name").toUpperCase();
			if(systemName.indexOf("WIN")>=0){
				WindowHostEnvParamStartupBat.createWindowStartup(binPath+"/setclasspath"+shellFileSubfix,
					envParamList);
			}else{
				if(systemName.indexOf("SUNOS")>=0){
					SolarisHostEnvParamStartupShell.createLinuxShell(binPath+"/setclasspath"+shellFileSubfix,
							envParamList);
				}else if(systemName.indexOf("SOLARIS")>=0){
					SolarisHostEnvParamStartupShell.createLinuxShell(binPath+"/setclasspath"+shellFileSubfix,
							envParamList);
				}else{
					LinuxHostEnvParamStartupShell.createLinuxShell(binPath+"/setclasspath"+shellFileSubfix,
							envParamList);	
				}
				
			}
			DebuggingLog.printInformation(" Host EnvironmentParameter created success.");
		}catch (Exception  ex) {
			DebuggingLog.printInformation(ex.getLocalizedMessage());
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	}
    
    /**
	 * Create "setNodeEnv" Shell File And set EnvironmentParameter
	 * 
	 * @param home Automatically Deploy home Directory
	 * @param servicename service node name
	 * @param nodeType node type: 1 ua, 2 mb, 3 sp
	 * @param envParamList Environment Parameter List
	 * @param singleEnvParamList Single Environment Parameter List
	 */
	public synchronized void  doCreateNodeEnvParamFile(String home,String servicename,int nodeType,List envParamList,List singleEnvParamList){
		String adapterPath="";
		// An unknown `nodeType` leaves `adapterPath` empty, so the script goes under
		// home/servicename/bin. The same OS choice as above picks the generator.
		if(nodeType==UA) adapterPath="/servicenodes/ua";
		else if(nodeType==MB) adapterPath="/servicenodes/mb";
		else if(nodeType==PROXY) adapterPath="/servicenodes/sp";
		String nodePath=StringFunctions.replaceAll( home+adapterPath+"/"+servicename,"\\","/");
		try {
			String binPath=nodePath+"/bin";
			String systemName = System.getProperty("os.name").toUpperCase();
			if(systemName.indexOf("WIN")>=0){
				WindowNodeEnvParamStartupBat.createWindowStartup(binPath+"/setNodeEnv"+shellFileSubfix,
						envParamList,singleEnvParamList);
			}else{
				if(systemName.indexOf("SUNOS")>=0){
					SolarisNodeEnvParamStartupShell.createLinuxShell(binPath+"/setNodeEnv"+shellFileSubfix,
							envParamList,singleEnvParamList);
				}else if(systemName.indexOf("SOLARIS")>=0){
					SolarisNodeEnvParamStartupShell.createLinuxShell(binPath+"/setNodeEnv"+shellFileSubfix,
							envParamList,singleEnvParamList);
				}else{
					LinuxNodeEnvParamStartupShell.createLinuxShell(binPath+"/setNodeEnv"+shellFileSubfix,
							envParamList,singleEnvParamList);
				}
			}
			DebuggingLog.printInformation(servicename + " EnvironmentParameter created success.");
		}catch (Exception  ex) {
			DebuggingLog.printInformation(ex.getLocalizedMessage());
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
	}


    /**
	 * Create the uadapter node directories, configuration files and
	 * start/stop scripts.
	 */
	public synchronized void  doCreateUa(String home,String uapath,
			String type,String biz,String protocol,String startMode){
    	// Builds a uadapter node at home+uapath/serviceName. It creates the trcs, bin, logs,
    	// config and repository folders with the repository subfolders, writes the environment,
    	// application, message-factory and mapping config files, generates the stop, start and
    	// node-environment scripts, and copies the WS implementation file. An exception stops the
    	// remaining steps and is logged, leaving a partial tree.
    	String path=StringFunctions.replaceAll(home+uapath+"/"+this.getServiceName(),"\\","/");
    	File file=new File(path);
    	try {       
    		if(!file.exists()){
    			file.mkdir();
			}
    		String binPath=path+"/bin";
    	    String logPath=path+LOGS_PATH;
    	    String configPath=path+CONFIG_PATH;
    	    String repositoryPath=path+REPOSITORY_PATH;
    	    String trcPath=path+"/trcs";
    	    File trcDir = new File(trcPath);
    	    if(!trcDir.exists()){
    	    	trcDir.mkdir();
    	    }
    	    File binDir=new File(binPath);
    	    File logDir=new File(logPath);
    	    File configDir=new File(configPath);
    	    File repositoryDir=new File(repositoryPath);
    	    
        	if (!binDir.exists()) {
        		binDir.mkdir();  
        	}
        	if (!logDir.exists()) {
        		logDir.mkdir();
        	}
        	if (!configDir.exists()) {
        		configDir.mkdir();
        	}
        	if (!repositoryDir.exists()) {
        		repositoryDir.mkdir();
        	}
        	String boDefPath=repositoryPath+"/bo-defs";
        	String boLibPath=repositoryPath+"/bo-libs";
        	String castorModelsPath=repositoryPath+"/castormodels";
        	String extPath=repositoryPath+"/exts";
        	String srcPath=repositoryPath+"/src";
        	String xslPath=repositoryPath+"/xsls";
        	String servicesPath=repositoryPath+SERVICES_PATH;
        	
        	File boDefDir=new File(boDefPath);
        	File boLibDir=new File(boLibPath);
        	File castorModelsDir=new File(castorModelsPath);
        	File extDir=new File(extPath);
        	File srcDir=new File(srcPath);
        	File xslDir=new File(xslPath);
        	File servicesDir=new File(servicesPath);
        	
        	
        	if (!boDefDir.exists()) {
        		boDefDir.mkdir();
        	}
        	if (!boLibDir.exists()) {
        		boLibDir.mkdir();
        	}
        	if (!castorModelsDir.exists()) {
        		castorModelsDir.mkdir();
        	}
        	if (!extDir.exists()) {
        		extDir.mkdir();
        	}
        	if (!srcDir.exists()) {
        		srcDir.mkdir();
        	}
        	if (!xslDir.exists()) {
        		xslDir.mkdir();
        	}
        	if (!servicesDir.exists()) {
        		servicesDir.mkdir();
        	}
        	
        	if(configDir.exists()){
        		// The environment file preloads uadapter.ini, postloads application.ini, and
        		// records the node folder as WorkPath.
        		OperationProperties envProperties =
    				new OperationProperties();
    			Hashtable systemEnvironment = new Hashtable(2);
    			systemEnvironment.put("WorkPath", StringFunctions.replaceAll(path,"\\","/"));
    			
    			Hashtable loadingControl = new Hashtable(2);
    			loadingControl.put("PreLoadSectionName", "Preloaded Property Files");
    			loadingControl.put("PostLoadSectionName", "Postloaded Property Files");
    			
    			Hashtable preloadedFiles = new Hashtable(2);
    			preloadedFiles.put("File01", "uadapter.ini, MANDATORY");
    			
    			Hashtable postloadedFiles = new Hashtable(2);
    			postloadedFiles.put("File99", "application.ini, MANDATORY");
    			envProperties.createNewSection("Configuration Loading Control", loadingControl);
 			    envProperties.createNewSection("Preloaded Property Files", preloadedFiles);
    			envProperties.createNewSection("Postloaded Property Files", postloadedFiles);
    			envProperties.createNewSection("System Environment", systemEnvironment);
    			
    			FileOutputStream out = new FileOutputStream(configDir+"/"+ENVIRONMENT_FILE);
 			    envProperties.print(out);
 
 			    Hashtable messageSeverity = new Hashtable(2);
    			messageSeverity.put("java.lang.Throwable", "E");
    			messageSeverity.put("java.lang.Exception", "C");
    			messageSeverity.put("com.zalroren.soa.message.SOAException", "D");
 			   
    		    OperationProperties applicationproperties =new OperationProperties();
 			    applicationproperties.createNewSection("Message Severity", messageSeverity);
 			   String uagentPath=StringFunctions.replaceAll(home+"/config/uagent.ini","\\","/");
        			String db_autoCommit="";
    			String db_url="";
    			String db_useConnectionPooling="";
    			String db_password="";
    			String db_useDataSources="";
    			String db_isInit="";
    			String db_userId="";
    			String db_DriverClass="";
    			try{
    			// Database keys are copied from the "Uagent Connnection" section, spelled as the
    			// readers expect. A missing file or section leaves every value as "".
    			ConfigurationProperties cp = new ConfigurationProperties(uagentPath);
    			Properties properties =cp.getSection("Uagent Connnection");
    			if(properties!=null){
    				 db_autoCommit=properties.getProperty("DB.AutoCommit", "");
    				 db_url=properties.getProperty("DB.URL", "");
    				 db_useConnectionPooling=properties.getProperty("DB.UseConnectionPooling", "");
    				 db_password=properties.getProperty("DB.Password", "");
    				 db_useDataSources=properties.getProperty("DB.UseDataSources", "");
    				 db_isInit=properties.getProperty("DataSrc.IsInit", "");
    				 db_userId=properties.getProperty("DB.UserId", "");
    				 db_DriverClass=properties.getProperty("DB.DriverClass", "");
    				}
    			}catch (FileNotFoundException e) {
    				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
    				e.printStackTrace();
    			}
    			Hashtable accountConnection = new Hashtable(2);
    			accountConnection.put("DB.AutoCommit", db_autoCommit);
    			accountConnection.put("DB.URL", db_url);
    			accountConnection.put("DB.UseConnectionPooling",db_useConnectionPooling);
    			accountConnection.put("DB.Password", db_password);
    			accountConnection.put("DB.UseDataSources", db_useDataSources);
    			accountConnection.put("DataSrc.IsInit", db_isInit);
    			accountConnection.put("DB.UserId", db_userId);
    			accountConnection.put("DB.DriverClass", db_DriverClass);
    			
    			applicationproperties.createNewSection("Account Connnection", accountConnection);
	   			FileOutputStream out1 = new FileOutputStream(configDir+"/"+APPLICATION_FILE);
			    applicationproperties.print(out1);
			    
			       
			    FileOutputStream fos = new FileOutputStream(configDir+"/"+SOA_FACTORY_FILE_NAME);
			    DataOutputStream  dos = new DataOutputStream(fos);
			    dos.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
			    dos.writeBytes("<SoaMessageFactoryConfiguration \n");
			    dos.writeBytes("  xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\"\n");
			    dos.writeBytes("  xsi:noNamespaceSchemaLocation=\"file:///X:/schema/docs/SoaMessageFactoryConfiguration.xsd\">\n");
			    dos.writeBytes("</SoaMessageFactoryConfiguration>\n");
			    dos.flush();
			    dos.close();
			    
			    // A non-numeric `type` throws here, after the earlier files are written. Below
			    // 1206 writes the BO mapping file, otherwise the XML mapping file; `isAppMode`
			    // uses the same 1206 threshold.
			    int intType = Integer.parseInt(type);
			    if (intType < 1206) {
			    	 FileOutputStream fos1 = new FileOutputStream(configDir+"/"+SOABO_FILE_NAME);
			 	    DataOutputStream  dos1 = new DataOutputStream(fos1);
			 	    dos1.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
			 	   dos1.writeBytes("<SoaBOMappingConfiguration xmlns=\"http://xsd.zalroren.com/soabase\">\n");
			 	    
			 	   dos1.writeBytes("</SoaBOMappingConfiguration>\n");
				    
			 	    dos1.flush();
			 	    dos1.close();
			    }
			    else{
			    	FileOutputStream fos2 = new FileOutputStream(configDir+"/"+BFRB_FILE_NAME);
				    DataOutputStream  dos2 = new DataOutputStream(fos2);
				    dos2.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
				    dos2.writeBytes("<SoaXMLMappingConfiguration xmlns=\"http://xsd.zalroren.com/soabase\">\n");
				    
				    
				    dos2.writeBytes("</SoaXMLMappingConfiguration>\n");
				    dos2.flush();
				    dos2.close();
			    }
    		      			
        	}
        	
        	if(binDir.exists()){
        		// HTTP (SOAP) nodes get the HTTP stop and start scripts, and all other protocols
        		// get the plain pair. Both start scripts are named "uagoo".
        		if(SOAP_TRANSPORT.equals(protocol)){//Http协议创建停止脚本和启动脚本
        			StopUa.createStopHttpShell(binPath+"/"+stopShellFile+shellFileSubfix,UA);	
        			StartUa.createStartUaHttpShell(binPath+"/uagoo"+shellFileSubfix,type,UA);	
        		}else{//MQ和Socket协议创建停止脚本和启动脚本
        			StopUa.createStopUaShell(binPath+"/"+stopShellFile+shellFileSubfix,UA);	
        			StartUa.createStartUaShell(binPath+"/uagoo"+shellFileSubfix,type,UA);
        		}
        		
        		doCreateNodeEnvParamFile(home,getServiceName(),UA, null,getDefaultEnvInfo());
        	}
        	if(servicesDir.exists()){//服务端WS发布对象
    			// Copies the WS implementation file from home/support/is into the services folder.
    			// `copyFile` logs a missing source instead of throwing.
    			File wsFile = new File(home+"/support/is/"+getWsImpFile());
    			File toFile = new File(servicesDir.getAbsolutePath()+"/"+getWsImpFile());
    			copyFile(wsFile,toFile);
    		}
    		DebuggingLog.printInformation(getServiceName() + " service created success.");
		} catch (Exception ex) {
			DebuggingLog.printInformation(ex.getLocalizedMessage());
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
    }
    private List getDefaultEnvInfo(){
    	 // Default single-value settings for the generated node script: JVM option "-server",
    	 // language "zh_CN.GBK", and an empty library path.
    	 List singleEnvParamList = new ArrayList();	
    	 EnvironmentInfo jvmInfo = new EnvironmentInfo();
    	 jvmInfo.setParamType(JVM_TYPE);
    	 jvmInfo.setEnvValue("-server");
    	 singleEnvParamList.add(jvmInfo);
    	 EnvironmentInfo langInfo = new EnvironmentInfo();
    	 langInfo.setParamType(LANGUAGE_TYPE);
    	 langInfo.setEnvValue("zh_CN.GBK");
    	 singleEnvParamList.add(langInfo);
    	 EnvironmentInfo libraryInfo = new EnvironmentInfo();
    	 libraryInfo.setParamType(JAVA_LIBRARY_PATH_TYPE);
    	 libraryInfo.setEnvValue("");
    	 singleEnvParamList.add(libraryInfo);
		 return singleEnvParamList;
    }
      public synchronized void  doCreateMb(String home,String uapath,
			String biz,String startMode){
    	// Builds a message broker node like `doCreateUa`, preloading messagebroker.ini and always
    	// writing the XML mapping file. It then adds flows and modules folders and copies each
    	// entry of home/support/modules.
    	String path=StringFunctions.replaceAll(home+uapath+"/"+this.getServiceName(),"\\","/");
    	File file=new File(path);
    	try {
    		if(!file.exists()){
    			file.mkdir();
			}
    		
    		String binPath=path+"/bin";
    	    String logPath=path+LOGS_PATH;
    	    String configPath=path+CONFIG_PATH;
    	    String repositoryPath=path+REPOSITORY_PATH;
    	    String trcPath=path+"/trcs";
    	    File trcDir = new File(trcPath);
    	    if(!trcDir.exists()){
    	    	trcDir.mkdir();
    	    }
    	    File binDir=new File(binPath);
    	    File logDir=new File(logPath);
    	    File configDir=new File(configPath);
    	    File repositoryDir=new File(repositoryPath);
    	    if (!binDir.exists()) {
        		binDir.mkdir();
        	}
    	    if (!logDir.exists()) {
        		logDir.mkdir();
        	}
        	if (!configDir.exists()) {
        		configDir.mkdir();
        	}
        	if (!repositoryDir.exists()) {
        		repositoryDir.mkdir();
        	}
        	String boDefPath=repositoryPath+"/bo-defs";
        	String boLibPath=repositoryPath+"/bo-libs";
        	String castorModelsPath=repositoryPath+"/castormodels";
        	String extPath=repositoryPath+"/exts";
        	String srcPath=repositoryPath+"/src";
        	String xslPath=repositoryPath+"/xsls";
        	String servicesPath=repositoryPath+SERVICES_PATH;
        	
        	File boDefDir=new File(boDefPath);
        	File boLibDir=new File(boLibPath);
        	File castorModelsDir=new File(castorModelsPath);
        	File extDir=new File(extPath);
        	File srcDir=new File(srcPath);
        	File xslDir=new File(xslPath);
        	File servicesDir=new File(servicesPath);
        	
        	if (!boDefDir.exists()) {
        		boDefDir.mkdir();
        	}
        	if (!boLibDir.exists()) {
        		boLibDir.mkdir();
        	}
        	if (!castorModelsDir.exists()) {
        		castorModelsDir.mkdir();
        	}
        	if (!extDir.exists()) {
        		extDir.mkdir();
        	}
        	if (!srcDir.exists()) {
        		srcDir.mkdir();
        	}
        	if (!xslDir.exists()) {
        		xslDir.mkdir();
        	}
        	if (!servicesDir.exists()) {
        		servicesDir.mkdir();
        	}      	
    		if(configDir.exists()){
    			OperationProperties envProperties =
    				new OperationProperties();
    			Hashtable systemEnvironment = new Hashtable(2);
    			systemEnvironment.put("WorkPath", StringFunctions.replaceAll(path,"\\","/"));
    			
    			Hashtable loadingControl = new Hashtable(2);
    			loadingControl.put("PreLoadSectionName", "Preloaded Property Files");
    			loadingControl.put("PostLoadSectionName", "Postloaded Property Files");
    			
    			Hashtable preloadedFiles = new Hashtable(2);
    			preloadedFiles.put("File01", "messagebroker.ini, MANDATORY");
    		    Hashtable postloadedFiles = new Hashtable(2);
    		    // Only an exact "Yes" adds messageflow.ini as File98 and, further down, creates an
    		    // empty flow file.
    		    if("Yes".equals(startMode))
    		     postloadedFiles.put("File98", "messageflow.ini, MANDATORY");
    			postloadedFiles.put("File99", "application.ini, MANDATORY");
    			
    			envProperties.createNewSection("Configuration Loading Control", loadingControl);
    			envProperties.createNewSection("Preloaded Property Files", preloadedFiles);
    			envProperties.createNewSection("Postloaded Property Files", postloadedFiles);
    			envProperties.createNewSection("System Environment", systemEnvironment);
    			
    			FileOutputStream out = new FileOutputStream(configDir+"/"+ENVIRONMENT_FILE);
    			envProperties.print(out);
    			
    			Hashtable messageSeverity = new Hashtable(2);
    			messageSeverity.put("java.lang.Throwable", "E");
    			messageSeverity.put("java.lang.Exception", "C");
    			messageSeverity.put("com.zalroren.soa.message.SOAException", "D");
    		   
    			OperationProperties applicationproperties =new OperationProperties();
    			applicationproperties.createNewSection("Message Severity", messageSeverity);
 			   String uagentPath=StringFunctions.replaceAll(home+"/config/uagent.ini","\\","/");
        			String db_autoCommit="";
    			String db_url="";
    			String db_useConnectionPooling="";
    			String db_password="";
    			String db_useDataSources="";
    			String db_isInit="";
    			String db_userId="";
    			String db_DriverClass="";
    			try{
    			ConfigurationProperties cp = new ConfigurationProperties(uagentPath);
    			Properties properties =cp.getSection("Uagent Connnection");
    			if(properties!=null){
    				 db_autoCommit=properties.getProperty("DB.AutoCommit", "");
    				 db_url=properties.getProperty("DB.URL", "");
    				 db_useConnectionPooling=properties.getProperty("DB.UseConnectionPooling", "");
    				 db_password=properties.getProperty("DB.Password", "");
    				 db_useDataSources=properties.getProperty("DB.UseDataSources", "");
    				 db_isInit=properties.getProperty("DataSrc.IsInit", "");
    				 db_userId=properties.getProperty("DB.UserId", "");
    				 db_DriverClass=properties.getProperty("DB.DriverClass", "");
    				}
    			}catch (FileNotFoundException e) {
    				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
    				e.printStackTrace();
    			}
    			Hashtable accountConnection = new Hashtable(2);
    			accountConnection.put("DB.AutoCommit", db_autoCommit);
    			accountConnection.put("DB.URL", db_url);
    			accountConnection.put("DB.UseConnectionPooling",db_useConnectionPooling);
    			accountConnection.put("DB.Password", db_password);
    			accountConnection.put("DB.UseDataSources", db_useDataSources);
    			accountConnection.put("DataSrc.IsInit", db_isInit);
    			accountConnection.put("DB.UserId", db_userId);
    			accountConnection.put("DB.DriverClass", db_DriverClass);
    			
    			applicationproperties.createNewSection("Account Connnection", accountConnection);
	   			FileOutputStream out1 = new FileOutputStream(configDir+"/"+APPLICATION_FILE);
			    applicationproperties.print(out1);
			    
			       
			    FileOutputStream fos = new FileOutputStream(configDir+"/"+SOA_FACTORY_FILE_NAME);
			    DataOutputStream  dos = new DataOutputStream(fos);
			    dos.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
			    dos.writeBytes("<SoaMessageFactoryConfiguration \n");
			    dos.writeBytes("  xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\"\n");
			    dos.writeBytes("  xsi:noNamespaceSchemaLocation=\"file:///X:/schema/docs/SoaMessageFactoryConfiguration.xsd\">\n");
			    dos.writeBytes("</SoaMessageFactoryConfiguration>\n");
			    dos.flush();
			    dos.close();
			    
			    	FileOutputStream fos2 = new FileOutputStream(configDir+"/"+BFRB_FILE_NAME);
				    DataOutputStream  dos2 = new DataOutputStream(fos2);
				    dos2.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
				    dos2.writeBytes("<SoaXMLMappingConfiguration xmlns=\"http://xsd.zalroren.com/soabase\">\n");
				    
				    
				    dos2.writeBytes("</SoaXMLMappingConfiguration>\n");
				    dos2.flush();
				    dos2.close();
			    	
			    if("Yes".equals(startMode)) {
			    	File  messageflowFile=new File(configDir+"/"+MB_FLOW_FILE_NAME);
			    	if(!messageflowFile.exists()){
			    		messageflowFile.createNewFile();
			    	}
			    	
			    }
    		}
    		if(binDir.exists()){  //stop 脚本
				// Both stop scripts are always written. The start test ignores case: flow mode
				// writes only mbgoo from the flow template, and otherwise both socket and HTTP
				// start scripts are written.
				StopUa.createStopUaShell(binPath+"/"+"stopmb"+shellFileSubfix,MB);
				StopUa.createStopHttpShell(binPath+"/"+"httpStopmb"+shellFileSubfix,MB);
        		
	    		 if("Yes".equalsIgnoreCase(startMode)) StartUa.createStartMBFlowShell(binPath+"/"+"mbgoo"+shellFileSubfix);
	    		 else {
	    			 StartUa.createStartUaShell(binPath+"/"+"mbgoo"+shellFileSubfix,"",MB);
	    			 StartUa.createStartUaHttpShell(binPath+"/"+"httpMBgoo"+shellFileSubfix,"",MB);	
	    		 }
        		doCreateNodeEnvParamFile(home,getServiceName(),MB, null,getDefaultEnvInfo());
        	}
        	if(servicesDir.exists()){ //wsimpl.is 发布
    			File wsFile = new File(home+"/support/is/"+getWsImpFile());
    			File toFile = new File(servicesDir.getAbsolutePath()+"/"+getWsImpFile());
    			copyFile(wsFile,toFile);
    		}
    		
    		String modulesPath=repositoryPath+"/modules";
        	String flowsPath=repositoryPath+FLOWS_PATH;
        	
        	File flowsDir=new File(flowsPath);
        	File modulesDir=new File(modulesPath);
        	
        	if (!flowsDir.exists()) {
        		flowsDir.mkdir();
        	}
        	if (!modulesDir.exists()) {
        		modulesDir.mkdir();
        	}   
        	if(modulesDir.exists()){ //modules 目录发布
    			File modulesFileDir =new File(home+"/support/modules");
    			if(modulesFileDir.exists()){
    				// Each entry is copied flat by `copyFile`, so a subfolder here fails to copy
    				// and is only logged.
    				File [] modulesFiles=modulesFileDir.listFiles();
        			for(int i=0;i<modulesFiles.length;i++){
        				File moduleFile=modulesFiles[i];
        				File toFile = new File(modulesDir.getAbsolutePath()+"/"+moduleFile.getName());
            			copyFile(moduleFile,toFile);
        			}
        				
    			}
    		}
			DebuggingLog.printInformation(this.getServiceName() + " service created success.");
		}catch (Exception ex) {
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		}
    }
     
	//根据messagebroker.ini文件的类型，复制不同的配置文件到config目录下
	public synchronized void  copyFileTransferConfigFile(String home,String messageBrokerPath){
	    	// Reads `ServiceDispatchPattern` from the node's messagebroker ini. When it is "file",
	    	// the factory and mapping files from home/support/file/config overwrite the generated
	    	// ones. A missing key gives null and throws at `equals`, which the catch logs.
	    	String path=StringFunctions.replaceAll(home+messageBrokerPath+"/"+this.getServiceName(),"\\","/");
	    	String messageBrokerIniPath =path+"/config/"+ MB_FILE_NAME;
	    	String mbType = "";
	    	try {
			ConfigurationProperties cp = new ConfigurationProperties(messageBrokerIniPath);
				if(cp!=null){
					Properties properties =cp.getSection("Business Domain");
					if(properties!=null){
						mbType = properties.getProperty("ServiceDispatchPattern");
					}
					if(mbType.equals("file")){//FileTransfer 类型事创建的服务获取文件传输的配置文件
			
						File factoryFile = new File(home+"/support/file/config/"+SOA_FACTORY_FILE_NAME);
						File factoryToFile = new File(path + "/config/"+SOA_FACTORY_FILE_NAME);
						copyFile(factoryFile,factoryToFile);
						
						File bfrbFile = new File(home+"/support/file/config/"+BFRB_FILE_NAME);
						File bfrbToFile = new File(path + "/config/"+BFRB_FILE_NAME);
						copyFile(bfrbFile,bfrbToFile);
					}
				}
			} catch (Exception e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
	  }
	public synchronized void  doConfigFile(String filename){
		// Opens `filename` under `path` itself and stores the open stream for the caller, who must
		// close it. A missing file stores null.
		String uaPath = StringFunctions.replaceAll(getPath(),"\\","/");
		File file = new File(uaPath+"/"+filename);
		try {
			if(file.exists()){
				DataInputStream configFile = new DataInputStream(new BufferedInputStream(new FileInputStream(uaPath+"/"+filename)));
				this.setConfigFile(configFile);
			}else{
				this.setConfigFile(null);
			}
		} catch (FileNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}
	public synchronized void  readConfigFile(String filename){
		// On a missing file this clears `configFile`, not `cp`, so `cp` keeps whatever it held
		// before.
		String uaPath = StringFunctions.replaceAll(getPath(),"\\","/");
		File file = new File(uaPath+"/"+filename);
		try {
			if(file.exists()){
			
				this.setCp(new ConfigurationProperties(uaPath+"/"+filename));
			}else{
				
				this.setConfigFile(null);
			}
		} catch (FileNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}
    public synchronized ServiceNodeBaseInfo getServiceNode(String filename){
    	   // Returns null when the node's start script is absent for a UA or MB ini, or when the
    	   // config file is missing. A file without a Business Domain section gives an empty info
    	   // object, and the name fields are filled only when `BusinessEntityName` is present.
    	   String uaPath = StringFunctions.replaceAll(getPath(),"\\","/");
    	   String binPath=uaPath+"/bin";
    	   String configPath=uaPath+CONFIG_PATH;
    	   if(UA_FILE_NAME.equals(filename)){
    		   File binFile=new File(binPath+"/uagoo"+shellFileSubfix);
    		   if(!binFile.exists()){
    			   return null;
    		   }
    	   }else if(MB_FILE_NAME.equals(filename)){
    		   File binFile=new File(binPath+"/mbgoo"+shellFileSubfix);
    		   if(!binFile.exists()){
    			   return null;
    		   }
    	   }
    	   File file = new File(configPath+"/"+filename);
    	   ServiceNodeBaseInfo serviceNodeBaseInfo = null;
    	   try {
			if(file.exists()){
					 serviceNodeBaseInfo = new ServiceNodeBaseInfo();
					ConfigurationProperties cp = new ConfigurationProperties(configPath+"/"+filename);
					Properties properties =cp.getSection("Business Domain");
					if(properties!=null){
						String businessEntityName=properties.getProperty("BusinessEntityName");
						String registServiceName=properties.getProperty("ServiceName");
						if(UA_FILE_NAME.equals(filename)){
							String protocol=properties.getProperty("AppRegistryKey_1");
							// Protocol keys other than "soaMQ" and "soaSock" leave the protocol
							// unset.
							if("soaMQ".equals(protocol)){
								serviceNodeBaseInfo.setProtocol(MQ_TRANSPORT);
							}else if("soaSock".equals(protocol)){
								serviceNodeBaseInfo.setProtocol(SOCKET_TRANSPORT);
							}
						}else if(MB_FILE_NAME.equals(filename)){
							serviceNodeBaseInfo.setProtocol(MB_TRANSPORT);
							serviceNodeBaseInfo.setMessageBrokerType(properties.getProperty("ServiceDispatchPattern"));
							
						}
						if(businessEntityName!=null){
							serviceNodeBaseInfo.setBusinessName(businessEntityName);
							serviceNodeBaseInfo.setServiceName(registServiceName);
							serviceNodeBaseInfo.setName(getServiceName());
					  	}
					}
			}
    	   }catch (FileNotFoundException e) {
    		   ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
			return serviceNodeBaseInfo;
    }
    public String getMbType(String configPath){
    	 // A missing Business Domain section makes `properties` null, and the
    	 // `NullPointerException` leaves this method uncaught. An absent key returns null.
    	 String mbType = "";
	     try {
		 ConfigurationProperties cp = new ConfigurationProperties(configPath);
		 Properties properties =cp.getSection("Business Domain");
		 mbType = properties.getProperty("ServiceDispatchPattern");
		} catch (FileNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		return mbType;
    }
    
public synchronized void doSaveSysMonitorInfo(String nodeType,String openSysMonitor,String reportFrequency){
	// Rewrites the monitor switch and report frequency in the UA or MB ini through a ".new" copy,
	// then deletes the original and renames the copy into place. Lines are matched by key prefix
	// and written with "\n" endings; any other node type leaves the file name empty.
	try {
			String fileName = "";
			if(UA==Integer.parseInt(nodeType)){
				fileName = UA_FILE_NAME;
			}else if(MB==Integer.parseInt(nodeType)){
				fileName = MB_FILE_NAME;
			}
			String uaPath = StringFunctions.replaceAll(getPath(), "\\","/");
		
		    String line=null;
		    File file = new File(uaPath.substring(0,uaPath.lastIndexOf("/")+1)+"/config/"+fileName);
		    File newFile = new File(uaPath.substring(0,uaPath.lastIndexOf("/")+1)+"/config/"+fileName+".new");
		
		    BufferedReader br =new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		    BufferedWriter bw =new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile)));
		    while((line=br.readLine())!=null){
		    	if(line.startsWith(OPEN_SYSTEM_MONITOR)){
		    		bw.write(OPEN_SYSTEM_MONITOR+"="+openSysMonitor+"\n");
		    	}else if(line.startsWith(REPORT_FREQUENCY)){
		    		bw.write(REPORT_FREQUENCY+"="+reportFrequency+"\n");
			    }else{
			    	bw.write(line+"\n");
			    }
		    }
		    bw.flush();
		    bw.close();
		    br.close();
		    file.delete();
		    newFile.renameTo(new File(uaPath.substring(0,uaPath.lastIndexOf("/")+1)+"/config/"+fileName));
	    }catch (Exception e) {
	    	ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
  }
  public synchronized boolean isAppMode()throws IOException{
	      // Reads the value after '=' on the first line starting with "Category". A value of 1206
	      // or more means not app mode, and no such line means `parseInt("")` throws.
	      String uaConfigPath = getPath().substring(0,getPath().lastIndexOf("/"))+CONFIG_PATH+"/";
		  File file = new File(uaConfigPath+UA_FILE_NAME);
		  String line = null;
		  String categoryType = "";
		  BufferedReader br =new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		  while((line=br.readLine())!=null){
		    	if(line.startsWith("Category")){
		    		categoryType = line.substring(line.indexOf("=")+1);
		    		break;
		    	}
		  }
		  if(Integer.parseInt(categoryType)>=1206){
			  return false;
		  }else
		  return true; 
  }
  
  /**
   * Creates or truncates `to` and copies in 1 KB steps. Errors are logged, not thrown, so callers
   * cannot tell whether the copy failed.
   */
  public synchronized void copyFile(File from,File to){
  	FileInputStream fis = null;   
  	FileOutputStream fos = null;
  	byte buf[] = new byte[1024];
  	try{
  	fis = new FileInputStream(from); 
  	fos = new FileOutputStream(to);
  	int c; 
  	while((c = fis.read(buf))!=-1){  
  	fos.write(buf,0,c);
  	fos.flush();
  	}
  	}catch(Exception e){
  		ResSystem.getLog().reportException(e, e.getLocalizedMessage());
  	}finally{
  		try{
  		if(fis!=null) fis.close();
  		if(fos!=null) fos.close();
  		}catch(IOException e){
  			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
  		}
  	}
  }

   public synchronized String getStatus(){
		// The status line holds six space-separated fields: date and time ("yyyy/MM/dd HH:mm:ss")
		// first, status fourth, suffix sixth. Any other shape, a stale stamp or a missing file
		// yields `STATUS_OFF`.
		String statusPath = getPath() + "/" + getStatusFile();
		String status = STATUS_OFF;
		File statusFile = new File(statusPath);
		if (! statusFile.exists()) {
			DebuggingLog.printInformation("ServiceNode::getStatus() - file not exist," + statusPath);
			return status;
		}
		DataInputStream input = null;
		try {
			input = new DataInputStream(new FileInputStream(statusFile));
			String  str = input.readLine();
			if (StringFunctions.isNullOrEmpty(str))
				return status;
			String []ss = str.split(" ");
			if (ss.length == 6) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				long begin = format.parse(ss[0] + " " + ss[1]).getTime();
				long end = System.currentTimeMillis();
				// For a stamp 5 s old with fields `STATUS_ON` and `STATUS_SUFFIX`, the result is
				// `STATUS_MOVE`. The node registered under this name and type is also stopped.
				if ((end - begin) <= intervalTime ) {
					status = ss[3];
					if (status.equals(STATUS_ON) && ss[5].equals(STATUS_SUFFIX)) {
						status = STATUS_MOVE;
						ServiceNode node = ESBEnviroment.getNode(this.serviceName,this.getType());
						Shell shell = new Shell(node);
						if(UA == getType()){
							shell.doStop(false);
						}else if(MB == getType()){
							shell.doMBStop(false);
						}
					}
				}
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} finally {
			try {
				if(input != null)
					input.close();
			} catch (IOException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			}
		}
		return status;
   }
   
   /**
    * Polls the status file up to 10 times, 100 ms apart. It stops early on an empty line, a stale
    * stamp, or after issuing the stop in the move case, and returns no result.
    */
   public class CheckStatus extends Thread{
	   public void run(){
		   	String statusPath = getPath() + "/" + getStatusFile();
			String status = STATUS_OFF;
			File statusFile = new File(statusPath);
			if (! statusFile.exists()) return;
			DataInputStream input = null;
			try {
				for(int i=0;i<10;i++){
					input = new DataInputStream(new FileInputStream(statusFile));
					String  str = input.readLine();
					input.close();
					if (StringFunctions.isNullOrEmpty(str))
						return;
					String []ss = str.split(" ");
					if (ss.length == 6) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						long begin = format.parse(ss[0] + " " + ss[1]).getTime();
						long end = System.currentTimeMillis();
						if ((end - begin) > intervalTime ) {
							break;
						}
						status = ss[3];
						if (status.equals(STATUS_ON) && ss[5].equals(STATUS_SUFFIX)) {
							status = STATUS_MOVE;
							ServiceNode node = ESBEnviroment.getNode(serviceName,getType());
							Shell shell = new Shell(node);
							if(UA == getType()){
								shell.doStop(false);
							}else if(MB == getType()){
								shell.doMBStop(false);
							}
							break;
						}
					}
					ResSystem.sleepForMilliseconds(100);
				}
			} catch (Exception e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			} finally {
				try {
					if(input != null)
						input.close();
				} catch (IOException e) {
					ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				}
			}
	   }
   }
   /**
    * True when any of the six repository subfolders holds an entry. Each must exist, as the create
    * methods make them, because `listFiles` on a missing folder returns null.
    */
   public boolean isDeployed(){
	   boolean isDeployed = false;
	   String path = getPath().substring(0,getPath().lastIndexOf("/"));
	   String repositoryPath=path+REPOSITORY_PATH;
       String boDefPath=repositoryPath+"/bo-defs";
   	   String boLibPath=repositoryPath+"/bo-libs";
   	   String castorModelsPath=repositoryPath+"/castormodels";
   	   String extPath=repositoryPath+"/exts";
   	   String srcPath=repositoryPath+"/src";
   	   String xslPath=repositoryPath+"/xsls";
   	
   	   File boDefFile = new File(boDefPath);
   	   if(boDefFile.listFiles().length>0) return true;
   	   
   	   File boLibFile = new File(boLibPath);
   	   if(boLibFile.listFiles().length>0) return true;
   	  
   	   File castorModelsFile = new File(castorModelsPath);
   	   if(castorModelsFile.listFiles().length>0) return true;
   	   
   	   File extFile = new File(extPath);
   	   if(extFile.listFiles().length>0) return true;
   	   
   	   File srcFile = new File(srcPath);
   	   if(srcFile.listFiles().length>0) return true;
   	   
   	   File xslFile = new File(xslPath);
   	   if(xslFile.listFiles().length>0) return true;
   	   
	   return isDeployed;
   }
}
