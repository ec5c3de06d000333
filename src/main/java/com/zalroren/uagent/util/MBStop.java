/*
 * Asks each registered broker application in turn to shut down. main reads the ini named by the
 * first argument and walks the AppRegistryKey_1, _2, … entries until one is empty. For each, it
 * creates a stop file with a .sock or .mq suffix chosen by TransportInUse, then polls until that
 * file is gone before moving on.
 */
package com.zalroren.uagent.util;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.io.File;

public class MBStop {

	public static void main(String[] args) {
		File iniFile = new File(args[0]);
		try{
			ConfigurationProperties properties = new ConfigurationProperties(iniFile.getPath());
			// The ini's grandparent directory and the ShutdownName value are joined with no
			// separator, giving one shared base path for all applications.
			String path = iniFile.getParentFile().getParent()+properties.getProperty("Business Domain","ShutdownName");
			File stopFile = null;
			int i = 1;
			while(true){
				String mbAppName = properties.getProperty("Business Domain","AppRegistryKey_"+i++);
				if ((!StringFunctions.isNullOrEmpty(mbAppName)))
                {
					String transportInUse = properties.getProperty(mbAppName,"TransportInUse");
					if(("SOCKET".equals(transportInUse))){
						stopFile = new File(path+".sock");
						stopFile.createNewFile();
					}else if(("MQ".equals(transportInUse))){
						stopFile = new File(path+".mq");
						stopFile.createNewFile();
					}else{
						// The counter was already advanced, so an unknown transport skips straight
						// to the next registry key.
						continue;
					}
					
					 // wait until the broker removes the stop file
					 while (stopFile.exists())
	                 {
						 ResSystem.sleepForMilliseconds(100L);
	                 }
				}else{
                 break;
				}
			}
			
		}catch (Exception ex)
        {
		 ex.printStackTrace();
        }
	}

}
