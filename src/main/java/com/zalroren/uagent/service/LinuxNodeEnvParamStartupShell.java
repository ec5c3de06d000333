/*
 * Writes an sh startup script for a node in three parts. First come JVM options, locale and
 * library path, picked from the single-parameter list by their type. Then the general list gives
 * the same NAME="value" lines and UA_CP extension as the host script. Last, an echo prints all
 * four variables. A null list is skipped, entries of an unrecognised type are ignored, and the
 * file is given mode 755 once written.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.util.List;

public class LinuxNodeEnvParamStartupShell implements UAgentConstants
{

	
  public static void createLinuxShell(String path, List envParamList, List singleEnvParamList) throws Exception
  {
    try
    {
      java.io.FileOutputStream out = new java.io.FileOutputStream(path);
      java.io.DataOutputStream ou = new DataOutputStream(out);
      
      ou.writeBytes("#!/bin/sh\n");
      if(singleEnvParamList != null)
      {
      	for(int i = 0; i < singleEnvParamList.size(); i++)
      	{
      		EnvironmentInfo environmentInfo = (EnvironmentInfo)singleEnvParamList.get(i);
      		if(JVM_TYPE.equals(environmentInfo.getParamType())){
      			// Runs of whitespace in JVM options become # before quoting, so "-Xms64m
      			// -Xmx512m" is written as "-Xms64m#-Xmx512m". A null value throws here and
      			// surfaces as the generic failure.
      			ou.writeBytes("JVM_PARAM="+shellValue(convertJvmStr(environmentInfo.getEnvValue()))+"\n");
      		}else if(LANGUAGE_TYPE.equals(environmentInfo.getParamType())){
      			ou.writeBytes("LANG="+shellValue(environmentInfo.getEnvValue())+"\n");
      		}else if(JAVA_LIBRARY_PATH_TYPE.equals(environmentInfo.getParamType())){
      			// The quoted value follows the unquoted prefix, so the shell joins them into one
      			// word: $PATH:$UA_LIB:"/opt/lib" gives both search paths followed by the
      			// configured one.
      			ou.writeBytes("JAVA_LIBRARY_PATH=$PATH:$UA_LIB:"+shellValue(environmentInfo.getEnvValue())+"\n");
      		}
      		
      	}
      }
      
      if(envParamList != null)
      {
	      for(int i=0; i<envParamList.size(); i++)
	      {
	        EnvironmentInfo environmentInfo = (EnvironmentInfo)envParamList.get(i);
	        // A key that fails the identifier check aborts the whole script with the generic
	        // failure, leaving the file partly written.
	        ou.writeBytes(shellName(environmentInfo.getEnvKey())+"="+shellValue(environmentInfo.getEnvValue())+"\n");
	      }
	      
	      String keyString = "";
	      
	      for(int i=0; i<envParamList.size(); i++)
	      {
	        EnvironmentInfo environmentInfo = (EnvironmentInfo)envParamList.get(i);
	        keyString += ":$"+shellName(environmentInfo.getEnvKey());
	      }
	      
	      // With keys A and B this appends :$A:$B to any existing UA_CP.
	      ou.writeBytes("UA_CP=$UA_CP"+keyString+"\n");
      }
      
      // The echo is written even when a list was null, so any variable that was never set prints
      // empty.
      ou.writeBytes("echo \"JVM_PARAM=$JVM_PARAM; JAVA_LIBRARY_PATH=$JAVA_LIBRARY_PATH; LANG=$LANG; UA_CP=$UA_CP\"\n");
      
      ou.flush();
      ou.close();
      out.close();
      
      // chmod is started but not waited on.
      Runtime.getRuntime().exec(new String[] { "chmod", "755", path });
      
    }
    catch(Exception ex)
    {
      ResSystem.getLog().reportException(ex,ex.getLocalizedMessage());
      ex.printStackTrace();
      throw new Exception("create shell failed.");
    }
  }

 private static String convertJvmStr(String jvmStr) {
		// 把各种空白转变成一个#,代替一个空格
	     jvmStr = jvmStr.replaceAll("\\s+", "#");              
		 return jvmStr;
  }

  private static String shellName(String key)
  {
    if(key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*"))
    {
      throw new IllegalArgumentException("invalid environment key: "+key);
    }
    return key;
  }

  private static String shellValue(String value)
  {
    String text = String.valueOf(value);
    StringBuffer sb = new StringBuffer("\"");
    for(int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Same escaping as the host script: $(...) is neutralised while $NAME still expands inside
      // the double quotes.
      if(c == '\\' || c == '"' || c == '`' || (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '('))
      {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.append('"').toString();
  }
}
