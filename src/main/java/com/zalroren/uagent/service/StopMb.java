/*
 * Writes a stop script for the message broker: a batch file on Windows, elsewhere a /bin/sh script
 * that is then passed to chmod 755. Both forms write a line into shutdown.ua and print a message.
 */
package com.zalroren.uagent.service;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StopMb
{
	public final static void createStopUaShell(String path) throws IOException
	{
		String systemName = System.getProperty("os.name");
		// The name is not upper-cased here, so both "Win" and "WIN" are checked; "Windows 10"
		// matches the first.
		if (systemName.indexOf("Win") >= 0 || systemName.indexOf("WIN") >= 0) 
		{
			FileOutputStream out = new FileOutputStream(path);
            DataOutputStream  ou = new DataOutputStream(out);
            
			ou.writeBytes("@echo off\n");
			// shutdown.ua is a relative name, so the file is created in whatever directory the
			// script runs from, and ">" overwrites any earlier content.
			ou.writeBytes("echo Message Broker > shutdown.ua\n");
			ou.writeBytes("echo Message Broker shut down gracefully\n");
            
            ou.flush();
            ou.close();
            out.close();
		}
		else
		{
			FileOutputStream out = new FileOutputStream(path);
			DataOutputStream ou = new DataOutputStream(out);
            
			ou.writeBytes("#!/bin/sh\n");
			ou.writeBytes("echo Message Broker > shutdown.ua\n");
			ou.writeBytes("echo Message Broker shut down gracefully\n");
            
			ou.flush();
			ou.close();
			out.close();

			// exec only starts chmod and returns without waiting for it to finish.
			Runtime.getRuntime().exec(new String[] { "chmod", "755", path });
		} 
	}
}
