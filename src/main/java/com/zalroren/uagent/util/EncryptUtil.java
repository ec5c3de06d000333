/*
 * Command-line helper that turns a file into MIME Base64 text or back. main reads an operation
 * flag and a file path from standard input, then calls encode or decode, writing the output beside
 * the input under a prefixed name. Both converters read the whole file into memory and write the
 * converted bytes in one call. On failure they print the stack trace and return false, so main
 * prints the success line only when conversion completed.
 */
package com.zalroren.uagent.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class EncryptUtil {
    public static void main(String[] args) {
    	String flag = "";
    	System.out.println("请输入加密/解密操作（-e/-d）:"); 
		try {
			flag = new DataInputStream(System.in).readLine();
		} catch (IOException e) {
			return;
		}
		// The check ignores case, so -E and -D are accepted; at end of input readLine gives null,
		// which matches neither flag and ends here.
		if(!"-e".equalsIgnoreCase(flag)&&!"-d".equalsIgnoreCase(flag)){
			System.out.println("不支持的操作");
			return;
		}
		String path = "";
    	System.out.println("请输入acl文件路径:"); 
		try {
			path = new DataInputStream(System.in).readLine();
		} catch (IOException e) {
			return;
		}
		if("-e".equalsIgnoreCase(flag)){
			File file = new File(path);
			// The output sits in the input's directory, e.g. /data/acl.ini becomes
			// /data/encode_acl.ini; a bare name with no parent directory resolves against the
			// working directory. encode takes the output file first.
			File out_file = new File(file.getParentFile(),"encode_"+file.getName());
			if(encode(out_file,file))
				System.out.println("加密成功，文件路径为:"+out_file.getPath());
		}else if("-d".equalsIgnoreCase(flag)){
			File file = new File(path);
			File out_file = new File(file.getParentFile(),"decode_"+file.getName());
			if(decode(file,out_file))
				System.out.println("解密成功，文件路径为:"+out_file.getPath());
		}
    }
    
    /**
     * Base64-encodes the content of decFile into enFile; false when it could not.
     */
	private static boolean encode(File enFile, File decFile){
		InputStream is = null;
		OutputStream os = null;
        try {
        	is = new FileInputStream(decFile);
            os = new FileOutputStream(enFile);
            // The MIME encoder breaks its output into lines of at most 76 characters, and the MIME
            // decoder used by decode skips those line separators.
            Base64.Encoder encoder = Base64.getMimeEncoder();
            os.write(encoder.encode(is.readAllBytes()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            try {
            	if (is != null) is.close();
            	if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Base64-decodes the content of enFile into decFile; false when it could not.
	 */
	private static boolean decode(File enFile, File decFile){
		InputStream is = null;
		OutputStream os = null;
        try {
        	is = new FileInputStream(enFile);
            os = new FileOutputStream(decFile);
            Base64.Decoder decoder = Base64.getMimeDecoder();
            os.write(decoder.decode(is.readAllBytes()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            try {
            	if (is != null) is.close();
            	if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
