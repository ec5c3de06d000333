/*
 * Asks an agent whether a service node is deployed. execute sends the service name and numeric
 * type as two lines and reads one line back as the flag; process finds the node by name and type,
 * writes its deployed state, then a status code and a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 *
 * 类名称：CheckDeployCommand
 * 类描述：验证服务节点是否已部署
 *
 */
public class CheckDeployCommand extends UAgentCommand implements Serializable {

  private static final long serialVersionUID = -3749011612086588920L;
  private String serviceName;
  private int type;
  private boolean result;


  public CheckDeployCommand() {
    setCode(CHECK_DEPLOY_NAME);
  }


  public boolean isResult() {
    return result;
  }


  public void setResult(boolean result) {
    this.result = result;
  }


  public String getServiceName() {
    return serviceName;
  }


  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }


  public int getType() {
    return type;
  }


  public void setType(int type) {
    this.type = type;
  }


  @Override
  public void execute(InputStream in, PrintWriter out) throws IOException {
    // Name then type are written in the order process reads them; the first reply line is the
    // flag, and Boolean.parseBoolean gives false for the empty line a failure sends or for null at
    // end of stream.
    DataInputStream input = exchange(in);

    out.println(getServiceName());
    out.println(getType());

    String result = input.readLine();

    setResult(Boolean.parseBoolean(result));

    super.execute(in, out);
  }


  @Override
  public void process(InputStream input, PrintWriter out) throws IOException {
    try {
      DataInputStream in = exchange(input);
      String serviceName = in.readLine();
      String type = in.readLine();
      int typeCode = Integer.parseInt(type);
      boolean result = ESBEnviroment.getNode(serviceName, typeCode).isDeployed();
      out.println(result);
      out.println(SUCESS);
      out.println("get  successful!");
    } catch (Throwable e) {
      // An empty line fills the flag slot so status and message stay the second and third reply
      // lines.
      out.println();
      out.println(FAILED);
      out.println(e.getLocalizedMessage());
      ResSystem.getLog().reportException(e, e.getLocalizedMessage());
    }
  }
}
