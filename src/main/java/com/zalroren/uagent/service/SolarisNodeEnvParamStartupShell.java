/*
 * Builds a /bin/sh startup script for one node. Per-node settings from singleEnvParamList are
 * written first, chosen by parameter type, as JVM_PARAM, LANG or JAVA_LIBRARY_PATH lines. The
 * generic key=value lines from envParamList follow, with every key appended to UA_CP. The script
 * ends by echoing all four variables, and chmod 755 is then started on it.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

public class SolarisNodeEnvParamStartupShell implements UAgentConstants
{
	public static void createLinuxShell(String fileName,List envParamList,List singleEnvParamList) throws Exception
	{
		try 
		{			
			FileOutputStream out = new FileOutputStream(fileName);
            DataOutputStream ou = new DataOutputStream(out);          
            
            //创建sh脚本文件
			ou.writeBytes("#!/bin/sh" + "\n");
			
			//创建环境变量
			for (int i = 0; i < singleEnvParamList.size(); i++) 
			{
				// Entries whose type matches none of the three constants write nothing; a type
				// given twice writes two lines, and the later assignment wins when the script
				// runs.
				EnvironmentInfo environmentInfo=(EnvironmentInfo)(singleEnvParamList.get(i));
				//把集合中的参数类型转换成脚本，脚本中的变量.                        比如type=1代表JVM参数，type=2代表LANG  type=3代表java.library.path
				if(JVM_TYPE.equals(environmentInfo.getParamType())){
					//在转换前还要将JVM_PARAM中的空格转换成#这种脚本可以识别的形式
					ou.writeBytes("JVM_PARAM="+convertJvmStr(environmentInfo.getEnvValue())+"\n");
				} else if(LANGUAGE_TYPE.equals(environmentInfo.getParamType())) {
					ou.writeBytes("LANG="+environmentInfo.getEnvValue()+"\n");
				} else if(JAVA_LIBRARY_PATH_TYPE.equals(environmentInfo.getParamType())) {
					// The given value is appended after $PATH and $UA_LIB; for example "/opt/lib"
					// gives JAVA_LIBRARY_PATH=$PATH:$UA_LIB:/opt/lib.
					ou.writeBytes("JAVA_LIBRARY_PATH=$PATH"+":$UA_LIB:"+environmentInfo.getEnvValue()+"\n");
				}						
			}
			
			for (int i = 0; i < envParamList.size(); i++) 
			{
				EnvironmentInfo environmentInfo=(EnvironmentInfo)(envParamList.get(i));				
				ou.writeBytes(environmentInfo.getEnvKey()+"="+environmentInfo.getEnvValue()+"\n");
			}
			//动态创建环境变量的key            用来写UA_CP=$UA_CP:$UA_PARAM32:${APPNAME}
			String keyString="";
			// Same key walk as above; for keys A and B the line becomes UA_CP=$UA_CP:$A:$B.
			for (int i = 0; i < envParamList.size(); i++) {				
				EnvironmentInfo environmentInfo=(EnvironmentInfo)(envParamList.get(i));	
				keyString=keyString+":$"+environmentInfo.getEnvKey();
			}
			//写环境变量UA_CP
			ou.writeBytes("UA_CP=$UA_CP" + keyString + "\n");
			//创建一行显示的语句
			ou.writeBytes("echo \"JVM_PARAM=$JVM_PARAM; JAVA_LIBRARY_PATH=$JAVA_LIBRARY_PATH; LANG=$LANG; UA_CP=$UA_CP\"\n");
			
			ou.flush();
			ou.close();			
			out.close();
			
            //执行可执行文件权限
            Runtime.getRuntime().exec(new String[] { "chmod", "755", fileName });
            
		} 
		catch (Exception ex) 
		{
			// The failure is logged and printed, then rethrown as a generic Exception without its
			// cause.
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
			ex.printStackTrace();
			throw new Exception("create shell failed.");
		}
	}
	
	//将JVM_PARAM中的空格转换成#
	private static String convertJvmStr(String jvmStr){
		//空格转换
		jvmStr = jvmStr.replaceAll("\\s+", "#");
		// Each run of whitespace becomes a single "#", so "-Xms64m  -Xmx512m" becomes
		// "-Xms64m#-Xmx512m", which keeps the unquoted assignment to one word; a null value throws
		// here and surfaces as "create shell failed."
		return jvmStr;
	}
}
