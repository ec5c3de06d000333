/*
 * Writes a Windows batch file at fullpathName that sets each EnvironmentInfo key to its value,
 * then appends every key as %KEY% to UA_CP in list order. For example, keys A and B give "set
 * A=...", "set B=..." and "set UA_CP=%UA_CP%;%A%;%B%". An empty list leaves only "set
 * UA_CP=%UA_CP%".
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

/*
 * Writes a Windows batch script that sets the given environment variables
 * and appends them to UA_CP.
 */
public class WindowHostEnvParamStartupBat implements UAgentConstants
{

	public static void createWindowStartup(String fullpathName, List envParamList ) throws Exception
	{
		
		try {
			FileOutputStream fout = new FileOutputStream(fullpathName);
			DataOutputStream sout = new DataOutputStream(fout);
			sout.writeBytes("@echo off\n");
			sout
					.writeBytes("rem ---------------------------------------------------------------------------\n");
			sout.writeBytes("rem Set classpath script for the Contoso Message Hub\n");
			sout
					.writeBytes("rem ---------------------------------------------------------------------------\n\n");
			// Every element must be an EnvironmentInfo; any other type throws ClassCastException,
			// which the catch converts into "create bat failed."
			for (int i = 0; i < envParamList.size(); i++) {
				EnvironmentInfo environmentInfo=(EnvironmentInfo) envParamList.get(i);
				sout.writeBytes("set " + environmentInfo.getEnvKey() + "=" + environmentInfo.getEnvValue() + "\n");
			}
			String keyString = "";
			for (int i = 0; i < envParamList.size(); i++) {
				EnvironmentInfo environmentInfo=(EnvironmentInfo) envParamList.get(i);
				keyString=keyString+";%"+environmentInfo.getEnvKey()+"%";
			}
			sout.writeBytes("set UA_CP=%UA_CP%"+keyString+"\n");
			sout.flush();
			sout.close();
			fout.close();
		} catch ( Exception e ) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			e.printStackTrace();
			throw new Exception("create bat failed.");
		}
	}

}
