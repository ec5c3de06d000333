/*
 * Checks a host key sent by the caller against the one held in the local LICENSE file under the
 * home config folder. execute writes the key as one line before delegating to the base class;
 * process reads it back, loads the license through NativeMethod and answers 0 on a match or 1 with
 * a reason.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.Charset;

import nativeCore.NativeMethod;

public class CheckHostKeyCommand extends UAgentCommand implements Serializable{
	private static final long serialVersionUID = 6312439137066930736L;
	private String hostKey;
	
	public CheckHostKeyCommand() {
		setCode(705);
	}

	public void execute(InputStream in,PrintWriter out) throws IOException{
		out.println(getHostKey());
		super.execute(in, out);
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		DataInputStream in = exchange(input);
		String hostKey = in.readLine();
		// DataInputStream.readLine maps each byte to one char, so encoding as ISO8859-1 recovers
		// the raw bytes, which are then decoded with the platform charset.
		hostKey = new String(hostKey.getBytes("ISO8859-1"),Charset.defaultCharset().toString());
		
		try {
			String fileName = ESBEnviroment.home +"/config" +"/"+"LICENSE";
			File file = new File(fileName);
			if(file.exists()){
                 // A failed load is only logged; the comparison below still runs against whatever
                 // getInfo returns.
                 try {
					NativeMethod.readFile(fileName);
				} catch (Exception ex) {
					ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
				} 
                 String licenseHostKey = NativeMethod.getInfo(9001);
				if(hostKey.equals(licenseHostKey)){
					out.println(0);
					out.println("Update-Start-Mode command is successful!");
				}else{
					out.println(1);
					out.println("HOST_KEY isn't matching");
				}
				
			}else{
				out.println(1);
				out.println("LICENSE FILE isn't exit");
			}
		} catch (Exception ex) {	
			out.println(1);
			out.println(ex.getLocalizedMessage());
		}
	}

	public String getHostKey() {
		return hostKey;
	}

	public void setHostKey(String hostKey) {
		this.hostKey = hostKey;
	}
}
