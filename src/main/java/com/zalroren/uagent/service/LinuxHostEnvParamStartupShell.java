/*
 * Writes an executable sh script that assigns each environment entry to a shell variable, then
 * adds every entry's name to UA_CP, separated by colons, and echoes the result. Names are checked
 * and values are double-quoted with escaping before they are written, and the file is given mode
 * 755 after its streams are closed.
 */
package com.zalroren.uagent.service;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataOutputStream;
import java.util.List;

public class LinuxHostEnvParamStartupShell implements UAgentConstants
{
  
  public static void createLinuxShell(String path, List envParamList) throws Exception
  {
    try
    {
      java.io.FileOutputStream out = new java.io.FileOutputStream(path);
      java.io.DataOutputStream ou = new DataOutputStream(out);
      
      ou.writeBytes("#!/bin/sh\n");
      
      for(int i=0; i<envParamList.size(); i++)
      {
        EnvironmentInfo environmentInfo = (EnvironmentInfo)envParamList.get(i);
        // Each entry becomes NAME="value". An invalid key throws IllegalArgumentException, which
        // the catch below logs and rethrows as the generic failure.
        ou.writeBytes(shellName(environmentInfo.getEnvKey())+"="+shellValue(environmentInfo.getEnvValue())+"\n");
      }
      
      String keyString = "";
      
      for(int i=0; i<envParamList.size(); i++)
      {
        EnvironmentInfo environmentInfo = (EnvironmentInfo)envParamList.get(i);
        keyString += ":$"+shellName(environmentInfo.getEnvKey());
      }
      // With keys A and B this writes UA_CP=$UA_CP:$A:$B, and an empty list leaves UA_CP=$UA_CP.
      ou.writeBytes("UA_CP=$UA_CP"+keyString+"\n");
      ou.writeBytes("echo \"UA_CP=$UA_CP\"\n");
      
      ou.flush();
      ou.close();
      out.close();
      
      // exec does not wait for chmod, so it may finish after this method returns.
      Runtime.getRuntime().exec(new String[] { "chmod", "755", path });
      
    }
    catch(Exception ex)
    {
      ResSystem.getLog().reportException(ex,ex.getLocalizedMessage());
      ex.printStackTrace();
      throw new Exception("create shell failed.");
    }
  }

  private static String shellName(String key)
  {
    // Accepts only shell identifiers: a letter or underscore, followed by letters, digits or
    // underscores.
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
      // Escapes backslash, double quote, backtick, and a dollar sign only when "(" follows it, so
      // $VAR still expands inside the quotes. A null value becomes the text null, and a"b becomes
      // "a\"b".
      if(c == '\\' || c == '"' || c == '`' || (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '('))
      {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.append('"').toString();
  }
}
