/*
 * Writes a /bin/sh script that assigns each EnvironmentInfo key its value, appends every key to
 * UA_CP, echoes UA_CP, and then starts chmod 755 on the file.
 */
package com.zalroren.uagent.service;

import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 动态产生全局环境变量linux启动脚本
 */
public class SolarisHostEnvParamStartupShell implements UAgentConstants
{
	/**动态创建linux启动的脚本--用于全局变量*/
	public static void createLinuxShell(String fileName,List envParamList) throws Exception
	{
		// writeBytes keeps only the low 8 bits of each char, and values are written unquoted; for
		// entries A=x and B=y the script gets "A=x", "B=y" and "UA_CP=$UA_CP:$A:$B", while an
		// empty list yields just "UA_CP=$UA_CP".
		try 
		{			
			FileOutputStream out = new FileOutputStream(fileName);
            DataOutputStream ou = new DataOutputStream(out);          
            
            //创建sh脚本文件
			ou.writeBytes("#!/bin/sh" + "\n");
			//创建环境变量
			for (int i = 0; i < envParamList.size(); i++) 
			{
				EnvironmentInfo environmentInfo=(EnvironmentInfo)(envParamList.get(i));				
				ou.writeBytes(environmentInfo.getEnvKey()+"="+environmentInfo.getEnvValue()+"\n");
			}
			
			//动态创建环境变量的key            用来写UA_CP=$UA_CP:$UA_PARAM32:${APPNAME}
			String keyString="";
			for (int i = 0; i < envParamList.size(); i++) 
			{				
				EnvironmentInfo environmentInfo=(EnvironmentInfo)(envParamList.get(i));	
				keyString=keyString+":$"+environmentInfo.getEnvKey();
			}
			//写环境变量UA_CP
			ou.writeBytes("UA_CP=$UA_CP"+keyString+"\n");
			//创建一行显示的语句
			ou.writeBytes("echo \"UA_CP=$UA_CP\"\n");
			
			ou.flush();
			ou.close();			
			out.close();
			
            //执行可执行文件权限
            Runtime.getRuntime().exec(new String[] { "chmod", "755", fileName });
            
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			// Any failure, including one from starting chmod, is replaced by a generic Exception
			// whose cause is only printed.
			throw new Exception("create shell failed.");
		}
	}
	
}
