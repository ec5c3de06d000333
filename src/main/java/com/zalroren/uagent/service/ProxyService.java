/*
 * Agent entry point. It resolves the home directory, loads config/uagent.ini from it and scans the
 * UA, MB and SP services. It then starts each report listener thread that is switched on in
 * "UAgent Configuration", and accepts connections on the listener port, giving each socket to a
 * new AgentConnection. Once the ini file has loaded, the process ends through System.exit(0) in
 * the outer finally, whether startup throws or the accept loop fails.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.report.AlertReportListener;
import com.zalroren.uagent.report.AuditReportListener;
import com.zalroren.uagent.report.BusinessDetailsReportListener;
import com.zalroren.uagent.report.BusinessStatusReportListener;
import com.zalroren.uagent.report.EIGHeartBeatListener;
import com.zalroren.uagent.report.EIGReportListener;
import com.zalroren.uagent.report.FileTransferReportListener;
import com.zalroren.uagent.report.StatsReportListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ProxyService
{
  /**
   * Install root: it defaults from the static block, is replaced by the first argument if one is
   * given, and the config path is built from it.
   */
  private static String home;
  

  /**
   * Milliseconds: the configured seconds times 1000, so 60 becomes 60000. It is computed at class
   * load, before main calls initializeFrom, and computed again afterwards.
   */
  public static int TIMEOUT = ResSystem.getConfig().getIntegerProperty("UAgent Configuration","TimeOut",60) * 1000;
  
  static
  {
    //default home is the parent of the working directory; main may override it with its first argument
    home = StringFunctions.replaceAll((new File(System.getProperty("user.dir"))).getParent(),"\\","/");
  }

  public static void main(String[] args)
  {
  	if(args!=null && args.length>0){
  		home = args[0];
  		// Keeps ESBEnviroment.home in step with the override.
  		ESBEnviroment.home = args[0];
  	}

    try {
      ResSystem.initializeFrom(home+"/config/uagent.ini");
    } catch(FileNotFoundException ex) {
      ex.printStackTrace();
      // This return comes before the try whose finally calls System.exit, so a missing ini file
      // only prints a stack trace.
      return;
    }
    // Recomputed now that the ini file is loaded, since the field initializer ran before
    // initializeFrom.
    TIMEOUT = ResSystem.getConfig().getIntegerProperty("UAgent Configuration","TimeOut",60) * 1000;
    int port = ResSystem.getConfig().getIntegerProperty("UAgent Configuration","ListenerPort",18181);
    boolean auditInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","AuditInUse",false);
    boolean alertInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","AlertInUse",false);
    boolean statsInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","StatsInUse",false);
    boolean fileTransferInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","FileTransferInUse",false);
    
    ResSystem.getLog().note("I","UAGT00","UAgent started at '" + port + "' workpath <"+home+"> by '" + System.getProperty("user.name") + "' using JVM: "+ System.getProperty("java.vendor") + " Version: " + System.getProperty("java.version"));
    ServerSocket ss = null;
    try
    {
    	ESBEnviroment.scanServiceUa();
			ESBEnviroment.scanServiceMb();
			ESBEnviroment.scanServiceSp();
			
			// IsEIG adds a second listener, built with true, for alerts and for stats only. It has
			// no effect when those listeners are switched off.
			boolean isEig = ResSystem.getConfig().getBooleanProperty("UAgent Configuration", "IsEIG",false);
			
			if(auditInUse)
			{
			  AuditReportListener auditListener = new AuditReportListener(false);
	      Thread thread = new Thread(auditListener, "AuditReportListener");
	      thread.start();
			}
      
      if(alertInUse)
      {
        AlertReportListener alertListener = new AlertReportListener(false);
        Thread thread = new Thread(alertListener, "AlertReportListener");
        thread.start();
      
        if(isEig)
        {
        	AlertReportListener alertListenerCenter = new AlertReportListener(true);
        	Thread threadForCenter = new Thread(alertListenerCenter, "AlertReportListenerCenter");
        	threadForCenter.start();
        }
      }
      
      if(statsInUse)
      {
        StatsReportListener statsListener = new StatsReportListener(false);
        Thread thread = new Thread(statsListener, "StatsReportListener");
        thread.start();
        
        if(isEig)
        {
        	StatsReportListener statsListenerCenter = new StatsReportListener(true);
        	Thread threadForCenter = new Thread(statsListenerCenter, "StatsReportListenerCenter");
        	threadForCenter.start();
        }
      }
      
      if(fileTransferInUse)
      {
        FileTransferReportListener fileTransferReportListener = new FileTransferReportListener();
        Thread thread = new Thread(fileTransferReportListener, "FileTransferReportListener");
        thread.start();
      }
      
      
      boolean useProcessMonitor = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","UseProcessMonitor",false);
      
      // Process monitoring starts the detail and status report listeners together.
      if(useProcessMonitor)
      {
      	BusinessDetailsReportListener detailReportListener = new BusinessDetailsReportListener();
        Thread detailReportThread = new Thread(detailReportListener, "DetailReportListener");
        detailReportThread.start();
        
        BusinessStatusReportListener statusReportListener = new BusinessStatusReportListener();
        Thread statusReportThread = new Thread(statusReportListener, "StatusReportListener");
        statusReportThread.start();
         
      }
      
      boolean eigReportInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","EIGReportInUse",false);
      
      if(eigReportInUse)
      {
      	EIGReportListener eigReportListener = new EIGReportListener();
        Thread eigReportThread = new Thread(eigReportListener, "EIGReportListener");
        eigReportThread.start();
      }
      
      boolean eigHeartInUse = ResSystem.getConfig().getBooleanProperty("UAgent Configuration","EIGHeartInUse",false);
      
      if(eigHeartInUse)
      {
      	EIGHeartBeatListener eigHeartListener = new EIGHeartBeatListener();
        Thread eigHeartThread = new Thread(eigHeartListener, "eigHeartListener");
        eigHeartThread.start();
      }
		  
      // Options are set before bind because SO_REUSEADDR only takes effect before binding, and a
      // receive buffer size set on the server socket applies to the sockets it accepts.
      ss = new ServerSocket();
      // accept wakes every TIMEOUT ms with SocketTimeoutException, an InterruptedIOException that
      // the catch below turns into a retry.
      ss.setSoTimeout(TIMEOUT);
      ss.setReuseAddress(true);
      ss.setReceiveBufferSize(2048);
      ss.bind(new InetSocketAddress(port));

      Socket socket = null;
      ResSystem.getLog().note("I","UAGT01", "UAgent is started gracefully.");
      try
      {
        while(true)
        {
          try
          {
            socket = ss.accept();
          }
          catch(InterruptedIOException ix)
          {
            if (socket != null) socket.close();
            socket = null;
            continue;
          }
          try
          {
            // Accepted sockets get the same read timeout, for example 60000 ms.
            socket.setSoTimeout(TIMEOUT);
            AgentConnection connection = new AgentConnection();
            connection.start(socket);
            // Clearing the reference hands the socket to the connection, so the close calls on the
            // next iteration's error paths cannot shut a socket that is in use.
            socket = null;
          }
          catch(IOException ex)
          {
            // The message is built before close so that it records the socket. A failed handoff is
            // logged and the loop goes on accepting.
            String msg = "Failed spawning a server connection on socket: "+socket;
            if (socket != null) socket.close();
            socket = null;
            ResSystem.getLog().reportException(ex,msg);
          }
        }
      }
      finally
      {
        try
        {
          // Reached only when the loop throws. The exception then passes on to the outer catch,
          // which logs it.
          ss.close();
          ss = null;
        }
        catch(IOException ex)
        {
          ResSystem.getLog().reportException(ex,"Error during socket closure");
        }
      }
    }
    catch(Exception ex)
    {
    	// Logs a coded error note and then the stack trace, after which the finally exits with
    	// status 0.
    	ResSystem.getLog().note("E","UAGT02", ex.getMessage());
      ResSystem.getLog().reportException(ex,"during UAgent startup...");
    }
    finally
    {
      System.exit(0);
    }
  }
}
