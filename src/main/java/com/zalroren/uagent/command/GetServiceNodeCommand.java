/*
 * Collects one configuration file from each node directory of a given service type. execute sends
 * the path, file name and type, MIME-decodes the reply lines into one byte buffer until a result
 * code line, then keeps the code, the next message line and the bytes as inputStream. process
 * walks each subdirectory under the type's node root and has a ServiceNode load the named file
 * below the path. For each node it writes a SERVICE_BEGIN block with the encoded node name, the
 * registered status for UA or MB, the encoded contents and SERVICE_END, all inside one BEGIN_TRANS
 * and END_TRANS pair.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import java.util.Base64;

public class GetServiceNodeCommand extends UAgentCommand implements Serializable {
	private static final long serialVersionUID = 6312439137066930736L;

	private String path;
	
	private int type;

	private InputStream inputStream;

	private String fileName;

	public GetServiceNodeCommand() {
		super();
		this.setCode(GET_SERVICE_NODE);
	}

	/**
	 * @return Returns the inputStream.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param inputStream
	 *            The inputStream to set.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * @param path
	 *            The path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		out.println(this.getPath());
		out.println(this.getFileName());
		out.println(this.getType());
		// // 读文件名和文件内容
		String  line = "";
		ByteArrayOutputStream baoos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(baoos));
		DataInputStream din = this.exchange(in);
		try {
			Base64.Decoder decoder = Base64.getMimeDecoder(); 
			while (true) {
				line = din.readLine();
				if(END_TRANS.equalsIgnoreCase(line)||BEGIN_TRANS.equalsIgnoreCase(line)){
					continue;
				}
				if(String.valueOf(SUCESS).equalsIgnoreCase(line)||String.valueOf(FAILED).equalsIgnoreCase(line)
						||String.valueOf(UNKNOWN).equalsIgnoreCase(line) ){
					break;
				}
				
				byte[] bLine =  decoder.decode(line);
				
				// Marker lines are written as their own text after a CRLF in place of decoded
				// bytes, so the buffer shows where each node's block starts and ends.
				if(SERVICE_BEGIN.equalsIgnoreCase(line)){
					bLine = ("\r\n" + line).getBytes() ;
				}
				
				if(SERVICE_END.equalsIgnoreCase(line)){
					bLine = ("\r\n" + line).getBytes() ;
				}
				
				dos.write(bLine);
				dos.flush();
			}
			

			// This is reached only through the break, so line holds the result code text. If the
			// stream ends first, decode gets null and throws, and the catch sets FAILED.
			this.setResult(Integer.parseInt(line));
			String str = din.readLine();
			this.setMsg(str);
			
			// The buffer is wrapped only after the result line has been read, so a failure leaves
			// inputStream as it was.
			InputStream is = new ByteArrayInputStream(baoos.toByteArray());	
			this.setInputStream(is);
			
		} catch (Exception ex) {
			setResult(FAILED);
			ex.printStackTrace();
			ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
		} finally {

			dos.close();
		}

	}

	public void process(InputStream in, PrintWriter out) throws IOException {
		DataInputStream din = this.exchange(in);

		String path = din.readLine();
		String fileName = din.readLine();
		String type = din.readLine();
		int typeCode = Integer.parseInt(type);
		
		File file = null;
		
		
		String rootpath = ESBEnviroment.getServiceNodePath(typeCode, null);
		file = new File(rootpath);
		File[] fileDir = file.listFiles();
		out.println(BEGIN_TRANS);
		for (int i = 0; fileDir != null && i < fileDir.length; i++) {
			if (!fileDir[i].isDirectory()) {
				continue;
			}
			
			// Directories whose target would resolve outside the type's root are skipped. A file
			// that cannot be loaded is skipped later, when getConfigFile returns null.
			if (!isWithin(file, new File(rootpath + "/" + fileDir[i].getName() + "/" + path + "/" + fileName))) {
				System.out.println(rootpath + "/" + fileDir[i].getName() + "/" + path + "/" + fileName + " not exist!");
				continue;
			}
			
			ServiceNode node = new ServiceNode();
			node.setPath(rootpath + "/" + fileDir[i].getName() + "/" + path);
			node.setServiceName(fileDir[i].getName());
            node.doConfigFile(fileName);
            DataInputStream fis = node.getConfigFile();
    		if(fis==null){
    			System.out.println(rootpath + "/" + fileDir[i].getName() + "/" + path + "/" + fileName + " not exist!");
    			continue;
    		}
            
    		int count = -1;
    		byte[] buffer = new byte[1024];
    		Base64.Encoder encoder = Base64.getMimeEncoder(); 
    		if (fis  != null) { 
    			out.println(SERVICE_BEGIN);
				// The node name is encoded with a CRLF on each side, so once decoded it stands on
				// its own line before the file contents.
				out.println(encoder.encodeToString(("\r\n"+fileDir[i].getName()+"\r\n").getBytes()));
				// A status line is added only for UA and MB types, and only when a node with that
				// name is registered, so the number of lines in a block varies.
				if(UA == typeCode || MB == typeCode ){
				ServiceNode registeredNode = ESBEnviroment.getNode(fileDir[i].getName(),typeCode);
				if(registeredNode!=null){
				out.println(encoder.encodeToString(registeredNode.getStatus().getBytes()));
				}
				}
               while((count=fis.read(buffer))!=-1){  
               	   String str="";
               	   
               	   byte[] temp = null;              	  
                   // A short final read is copied to an array of exactly count bytes; a full read
                   // encodes the whole buffer, which is then replaced. For example, 2500 bytes are
                   // sent as 1024, 1024 and 452. The MIME encoder splits its output into lines of
                   // at most 76 characters, each a whole number of four-character groups, so the
                   // caller can decode each line on its own.
                   if(count!=1024){  
                   	 temp = new byte[count];
                   	 System.arraycopy(buffer, 0, temp, 0, count);
                   	 str = encoder.encodeToString(temp);
                   	 out.println(str);
                   	   	 
                   }else{                  	   
                   	   str = encoder.encodeToString(buffer);
                   	   out.println(str);
                   	   buffer = new byte[1024];
                   }
               }//while  	
               out.println(SERVICE_END);
    		}
    		fis.close();
		}//for		
		// One END_TRANS closes all the node blocks; the caller skips it and stops at SUCESS.
		out.println(END_TRANS);
		out.println(SUCESS);
		out.println("Get-All-Config command is successful!");
	}

}
