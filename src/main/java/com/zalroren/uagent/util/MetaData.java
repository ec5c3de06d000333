/*
 * Copies configuration tables from one database to another, then rewrites node ini files so the
 * input work directory is replaced by the output one. main loads the ini and calls transDB once
 * per key of the TABLES section. transDB opens both connections, getData runs SELECT * on the
 * current table, and insertData replays every row into the same-named output table as one batch.
 * These methods pass state through static fields, so table must be set before transDB and getData
 * must run before insertData.
 */
package com.zalroren.uagent.util;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.common.UAgentConstants;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;

public class MetaData implements UAgentConstants{
	private static final String CONFIGURATION_INFO = "CONFIGURATION_INFO";
	/**
	 * Set by main: NODE_PATH is the output directory plus SERVICE_NODE_PATH, so node ini files are
	 * edited in the output tree, not the input one.
	 */
	private static String NODE_PATH;
	private static String IN_DIRECTORY;
	private static String OUT_DIRECTORY;
	private static String SELECT_SQL = " SELECT * FROM ";
	private static Statement inStatement = null;
	private static PreparedStatement outStatement = null;
	private static ResultSet rs = null;
	private static Connection inConn;
	private static Connection outConn;
	private static String table = "";


    public static void getData() throws SQLException {
        inStatement = inConn.createStatement();
        rs = inStatement.executeQuery(SELECT_SQL + table);
    }

    public static void insertData() throws SQLException  {
    	ResultSetMetaData rsmd = rs.getMetaData();
    	StringBuffer sql = new StringBuffer("INSERT INTO ");
		StringBuffer field = new StringBuffer();
		StringBuffer values = new StringBuffer();
		sql.append(table);
		// The column list and placeholders come from the source metadata, so the target needs the
		// same column names; for columns A and B the statement becomes INSERT INTO T(A,B)
		// VALUES(?,?) once the trailing commas are cut.
		for (int i = 1; i < rsmd.getColumnCount() + 1; i++) {
			field.append(rsmd.getColumnName(i));
			field.append(",");
			values.append("?,");
		}
		field.replace(field.lastIndexOf(","),
				field.lastIndexOf(",") + 1, "");
		values.replace(values.lastIndexOf(","),
				values.lastIndexOf(",") + 1, "");
		sql.append("(");
		sql.append(field);
		sql.append(") ");
		sql.append("VALUES");
		sql.append("(");
		sql.append(values);
		sql.append(")");
        outStatement = outConn.prepareStatement(sql.toString());
        while (rs.next()) {
        	for (int i = 1; i < rsmd.getColumnCount()+1; i++) {
				// Only the CONFIGURATION_INFO column, matched regardless of case, has its
				// directory paths rewritten; the other columns are copied as read.
				if (CONFIGURATION_INFO.equalsIgnoreCase(rsmd
						.getColumnName(i))) {
					outStatement.setObject(i, replaceValue(rs.getObject(i)));
				} else {
					outStatement.setObject(i, rs.getObject(i));
				}
			}
			outStatement.addBatch();
        }
		outStatement.executeBatch();
    }
    
    /**
     * Strings are rewritten directly and Blobs come back as rewritten Strings; for any other type,
     * including null, the method returns null.
     */
    private static Object replaceValue(Object obj){
    	Object object = null;
    	if(obj instanceof String){
    		// IN_DIRECTORY and OUT_DIRECTORY are taken literally, so Windows paths with '\' work.
    		object = obj.toString().replace(IN_DIRECTORY,OUT_DIRECTORY);
    	}else if(obj instanceof Blob){
    		object = blob2string((Blob) obj);
    	}
    	return object;
    }
    
    public static String blob2string(Blob blob) {
		InputStream in = null;
		String result = "";
	    try {
	        in = blob.getBinaryStream();
	        byte[] data = new byte[(int)blob.length()];  
	        new DataInputStream(in).readFully(data);
	        // Bytes are decoded with the platform default charset; if reading fails, the error is
	        // logged and the replace runs on an empty string.
	        result = new String(data);
	    } catch (Exception ex) {
	    	ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
	    }
	    return result.replace(IN_DIRECTORY,OUT_DIRECTORY);

	}
    
    private static Connection createConnection(String sect) throws SQLException, ClassNotFoundException {
        Class.forName(getDatabaseDriverClass(sect));
        Connection conn = DriverManager.getConnection(getDatabaseURL(sect), getDatabaseUserID(sect), getDatabasePassword(sect));
        conn.setAutoCommit(true);
        return conn;
    }

	private static String getDatabasePassword(String sect) {
		return ResSystem.getConfig().getProperty(sect,"DB.Password");
	}

	private static String getDatabaseUserID(String sect) {
		return ResSystem.getConfig().getProperty(sect, "DB.UserId");
	}

	private static String getDatabaseURL(String sect) {
		return ResSystem.getConfig().getProperty(sect, "DB.URL");
	}

	private static String getDatabaseDriverClass(String sect) {
		return ResSystem.getConfig().getProperty(sect, "DB.DriverClass");
	}

	public static void transDB() {
		try {
			inConn  = createConnection("IN Connection");
			outConn = createConnection("OUT Connection");
			getData();
			insertData();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Everything opened for this table is closed here, so each table gets fresh
			// connections; a failure on one table is printed and main's loop goes on to the next.
			try {
				if (rs != null) rs.close();
				if (inStatement != null) inStatement.close();
				if (outStatement != null) outStatement.close();
				if (inConn != null) inConn.close();
				if (outConn != null) outConn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void transFile(){
		scanNode(UA);
		scanNode(MB);
	}
	
	/**
	 * Type 1 scans ua, type 2 scans mb, and any other value scans sp. Each subdirectory is
	 * expected to hold config/<node>.ini.
	 */
	private static void scanNode(int type) {
		String rootpath = NODE_PATH;
		if(UA == type){
			rootpath +=  UA_PATH;
		}else if(MB == type){
			rootpath +=  MB_PATH;
		}else{
			rootpath +=  PROXY_PATH;
		}
		File rootFile = new File(rootpath);
		File[] fileDir = rootFile.listFiles();
		// listFiles returns null when the root is missing or not a directory, which skips the
		// loop; a subdirectory without the expected ini fails in the try below, is printed, and
		// scanning continues.
		for ( int i = 0; fileDir != null && i < fileDir.length; i++) {
			String propertyFilePath = fileDir[i].getPath();
			if(UA == type){
				propertyFilePath +=  "/config/uadapter.ini";
			}else if(MB == type){
				propertyFilePath +=  "/config/messagebroker.ini";
			}else{
				propertyFilePath +=  "/config/serviceproxy.ini";
			}
			try {
				// Only the paths change: every other byte of the ini stays as it was. IN_DIRECTORY
				// is taken literally.
				Path file = Paths.get(propertyFilePath);
				// ISO-8859-1 maps every byte to one char and back, so the decode and re-encode
				// round trip cannot alter bytes outside the replaced text.
				String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
				Files.write(file, text.replace(IN_DIRECTORY, OUT_DIRECTORY).getBytes(StandardCharsets.ISO_8859_1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		// The ini is named by the first argument.
		String appfilepath = args.length > 0 ? args[0] : "C:\\Users\\operator\\Desktop\\res_databases.ini";
		ResSystem.initializeConfigurationFrom(appfilepath);
		Properties properties = ResSystem.getConfig().getSection("TABLES");
		 IN_DIRECTORY = ResSystem.getConfig().getProperty("WorkPath","INDirectory");
		 OUT_DIRECTORY = ResSystem.getConfig().getProperty("WorkPath","OUTDirectory");
		 NODE_PATH = OUT_DIRECTORY+SERVICE_NODE_PATH;
		Set<Object> set = properties.keySet();
		// Properties keys iterate in hash order rather than file order, so tables are copied in no
		// fixed sequence.
		for (Object obj : set) {
			table = (String)obj;
			transDB();
		}
		transFile();
	}

}
