package com.zalroren.uagent.util;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.io.File;

public class MBStop {

	/**
	 * args[0] is an ini file. For AppRegistryKey_1, _2, and so on, up to the first empty entry,
	 * this creates a stop file and waits until it is gone before moving to the next app.
	 */
	public static void main(String[] args) {
		File bFile = new File(args[0]);
		try{
			ConfigurationProperties bProperties = new ConfigurationProperties(bFile.getPath());
			// The base path is the ini file's grandparent directory plus ShutdownName.
			String path = bFile.getParentFile().getParent()+bProperties.getProperty("Business Domain","ShutdownName");
			File f = null;
			int i = 1;
			while(true){
				String mbAppName = bProperties.getProperty("Business Domain","AppRegistryKey_"+i++);
				if ((!StringFunctions.isNullOrEmpty(mbAppName)))
                {
					String transportInUse = bProperties.getProperty(mbAppName,"TransportInUse");
					if(("SOCKET".equals(transportInUse))){
						f = new File(path+".sock");
						f.createNewFile();
					}else if(("MQ".equals(transportInUse))){
						f = new File(path+".mq");
						f.createNewFile();
					}else{
						// Apps with any other transport are skipped. The counter has already
						// advanced, so the next key is still read.
						continue;
					}
					
					 // wait until the broker removes the stop file
					 while (f.exists())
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
