/*
 * Writes a Windows batch script that sets environment variables for a node. Entries in
 * singleEnvParamList become JVM_PARAM, LANG or JAVA_LIBRARY_PATH according to their param type.
 * Each entry in envParamList becomes a variable of its own, and that variable is also appended to
 * UA_CP.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

public class WindowNodeEnvParamStartupBat implements UAgentConstants
{

	/**
	 * <p>
	 * Description:export Windows node environment script
	 * 
	 * @param path
	 * @throws Exception
	 */

	public static void createWindowStartup(String path, List envParamList,
			List singleEnvParamList) throws Exception
	{
		try
		{
			// Any existing file at path is overwritten. writeBytes keeps only the low byte of each
			// character, so keys and values should be single-byte text.
			FileOutputStream out = new FileOutputStream(path);
			DataOutputStream ou = new DataOutputStream(out);

			ou.writeBytes("@echo off\n");
			ou
					.writeBytes("rem ---------------------------------------------------------------------------\n");
			ou
					.writeBytes("rem Set classpath script for the RES Infomatic Service Bus\n");
			ou
					.writeBytes("rem ---------------------------------------------------------------------------\n\n");

			if (singleEnvParamList != null)
			{
				for (int i = 0; i < singleEnvParamList.size(); i++)
				{
					EnvironmentInfo environmentInfo = (EnvironmentInfo) singleEnvParamList
							.get(i);
					String paramType = environmentInfo.getParamType();
					// Entries of any other type are skipped. A repeated type writes a second set
					// line, and the later line wins when the script runs.
					if (JVM_TYPE.equals(paramType))
					{
						ou.writeBytes("set JVM_PARAM="
								+ environmentInfo.getEnvValue() + "\n");
					} else if (LANGUAGE_TYPE.equals(paramType))
					{
						ou.writeBytes("set LANG="
								+ environmentInfo.getEnvValue() + "\n");
					} else if (JAVA_LIBRARY_PATH_TYPE.equals(paramType))
					{
						// The given value comes after the current PATH and COMMON_LIB, giving for
						// example %path%;%COMMON_LIB%;C:\native.
						ou
								.writeBytes("set JAVA_LIBRARY_PATH=%path%;%COMMON_LIB%;"
										+ environmentInfo.getEnvValue() + "\n");
					}
				}
			}
			if (envParamList != null)
			{
				for (int i = 0; i < envParamList.size(); i++)
				{
					EnvironmentInfo environmentInfo = (EnvironmentInfo) envParamList
							.get(i);
					ou.writeBytes("set " + environmentInfo.getEnvKey() + "="
							+ environmentInfo.getEnvValue() + "\n");
				}
				String keyString = "";
				// For keys A and B this yields set UA_CP=%UA_CP%;%A%;%B%, while an empty list
				// leaves UA_CP as it was.
				for (int i = 0; i < envParamList.size(); i++)
				{
					EnvironmentInfo environmentInfo = (EnvironmentInfo) envParamList
							.get(i);
					keyString = keyString + ";%" + environmentInfo.getEnvKey()
							+ "%";
				}
				
				ou.writeBytes("set UA_CP=%UA_CP%" + keyString + "\n");
			}
			ou.flush();
			ou.close();
			out.close();
		} catch (Exception ex)
		{
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			ex.printStackTrace();
			// The original exception is logged and printed but is not chained to the rethrown one.
			throw new Exception("create bat failed.");
		}
	}
}
