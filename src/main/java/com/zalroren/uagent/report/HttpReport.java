/*
 * Posts one Java-serialized object to a URL and returns the first line of the reply as a string.
 * Setting doOutput makes HttpURLConnection send a POST, and the body is written before the reply
 * is read. IOExceptions are passed on to the caller after the connection and streams are closed.
 */
package com.zalroren.uagent.report;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Holds only static members; SERVER_URL is read from the monitor configuration once at class load
 * and is not used by sendBean.
 */
public abstract class HttpReport {
  private static final String MONITOR_CONFIGURATION_SECTION = "Moinitor Configuration";
  private static final String MONITOR_SERVER_URL = "MonitorServerUrl";
  /**
   * sm 地址
   */
  private static String SERVER_URL = ResSystem.getConfig().getProperty(MONITOR_CONFIGURATION_SECTION, MONITOR_SERVER_URL, "http://localhost:8080/SM/monitor");

  /**
   * Description:
   * 向SM服务器发送一个可序列化的对象
   * @param bean
   *        可序列化的对象
   * @param serverUrl
   * @return
   * @throws IOException
   */
  public static String sendBean(Serializable bean,String serverUrl) throws IOException {
    // Returned unchanged when serverUrl is empty or the URL does not open an HttpURLConnection.
    String dataInsertResult = "1";
    if (!StringFunctions.isNullOrEmpty(serverUrl)) {
      URL url = null;
      URLConnection connSpms = null;
      HttpURLConnection httpConnection = null;
      ObjectOutputStream objOutputStrm = null;
      InputStream in = null;
      BufferedReader bufferedReader = null;
      try {
        url = new URL(serverUrl);
        connSpms = url.openConnection(); // 返回一个URLConnection对象，它表示到URL所引用的远程对象的连接

        connSpms.setDoInput(true); // 表示该连接对象是可以接收数据的
        connSpms.setDoOutput(true); // 表示该连接对象可以发送数据的
        connSpms.setUseCaches(false);
        connSpms.setRequestProperty("Content-type",
          "application/x-java-serialized-object");
        if (connSpms instanceof HttpURLConnection) { // 判断连接对象的具体类型
          httpConnection = (HttpURLConnection) connSpms; // 产生一个HTTP连接对象
          httpConnection.connect(); // 建立连接

          // The body must be written and flushed before getInputStream, which completes the
          // request; an HTTP error status makes that call throw an IOException.
          OutputStream out = connSpms.getOutputStream();
          objOutputStrm = new ObjectOutputStream(out);
          objOutputStrm.writeObject(bean);
          objOutputStrm.flush();

          in = connSpms.getInputStream(); // 获取输入流

          bufferedReader = new BufferedReader(new InputStreamReader(in));
          if (bufferedReader != null) {
            // Only the first line is returned, and null when the reply body is empty.
            dataInsertResult = bufferedReader.readLine();
          }
        }
      } catch (IOException e) {

        throw e;
      } finally {
        // 断开连接
        if (httpConnection != null) {
          // Runs on success and failure alike, disconnecting before the streams are closed.
          httpConnection.disconnect();
          httpConnection = null;
        }

        if (objOutputStrm != null) {
          objOutputStrm.close();
          objOutputStrm = null;
        }

        if (connSpms != null) {
          if (bufferedReader != null) {
            bufferedReader.close();
            bufferedReader = null;
          }

          if (in != null) {
            in.close();
            in = null;
          }
        }

      }
    }
    return dataInsertResult;
  }
}
