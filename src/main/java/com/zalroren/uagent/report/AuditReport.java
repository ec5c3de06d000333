package com.zalroren.uagent.report;

import java.io.Serializable;

/**
 * One aggregated audit row. Trace lines with the same accessor, accessor IP, service URI and auth
 * mode merge into one instance whose counters and end time grow. Serializable because lists of
 * these are passed to HttpReport.sendBean.
 */
public class AuditReport implements Serializable
{

     /**
      * Keep this value fixed so serialized instances written by one build can still be read by
      * another.
      */
     private static final long serialVersionUID = 2600068778592694274L;
	/**
     * 节点Id：节点id唯一
     */
    private String nodeId = "";
	/**
	 * 报表统计开始时间，字符串yyyyMMdd hh:mm:ss格式
	 */
	private String beginTime = "";
	
	/**
	 * 报表统计结束时间，字符串yyyyMMdd hh:mm:ss格式
	 */
	private String endTime = "";
	
	/**
	 * 节点类型：1代表Uadapter，2代表MS
	 */
	private String nodeType = "";
	
	/**
	 * 节点名称：节点所在域中的逻辑名
	 */
	private String nodeName = "";
	
	/**
	 *节点主机名
	 */
	private String hostName="";
	
	/**
	 * 域名称
	 */
	private String domainName = "";
	
	/**
	 * 服务接口URI地址
	 */
	private String serviceUri = "";
	
	/**
	 * 访问用户ID
	 */
	private String accessorId = "-";
	
	/**
	 * 访问用户主机IP
	 */
	private String accessorIp = "-";
	
	/**
	 * 认证方式
	 */
	private String authMode = "";
	
	/**
	 * 认证结果
	 */
	private String authRst = "";
		
	/**
     * 主机IP
     */
    private String ip = "";
        
    /**
     * 端口号
     */
    private String port = "";
    

    /**
     * 成功次数
     */
    private int authSuccessNum = 0;
    
    /**
     * 失败次数
     */
    private int authFailureNum = 0;
    
    /**
     * 非法访问次数
     */
    private int illegalAccessNum = 0;
    
    /**
     * 用于标识要发送的记录是否有重复记录
     */
    private String repeatSend = "0";

    
    /**
	 * @return Returns the repeatSend.
	 */
	public String getRepeatSend() {
		return repeatSend;
	}

	/**
	 * @param repeatSend The repeatSend to set.
	 */
	public void setRepeatSend(String repeatSend) {
		// "1" marks a row read while the status file showed an unfinished send ("1"), so the
		// receiver may already hold it. The default is "0".
		this.repeatSend = repeatSend;
	}
	
	public String getNodeId()
	    {
	        return nodeId;
	    }
	 
	    public void setNodeId(String nodeId)
	    {
	        this.nodeId = nodeId;
	    }

	public int getAuthSuccessNum()
    {
        return authSuccessNum;
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getAuthFailureNum()
    {
        return authFailureNum;
    }

    public int getIllegalAccessNum()
    {
        return illegalAccessNum;
    }
	
	/**
	 * 默认构造方法
	 */
	public AuditReport()
	{
	}

	/**
	 * @return Returns the beginTime.
	 */
	public String getBeginTime()
	{
		return beginTime;
	}

	/**
	 * @param beginTime The beginTime to set.
	 */
	public void setBeginTime(String beginTime)
	{
		this.beginTime = beginTime;
	}

	/**
	 * @return Returns the endTime.
	 */
	public String getEndTime()
	{
		return endTime;
	}

	/**
	 * @param endTime The endTime to set.
	 */
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * @return Returns the nodeType.
	 */
	public String getNodeType()
	{
		return nodeType;
	}

	/**
	 * @param nodeType The nodeType to set.
	 */
	public void setNodeType(String nodeType)
	{
		this.nodeType = nodeType;
	}

	/**
	 * @return Returns the nodeName.
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * @param nodeName The nodeName to set.
	 */
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	
	/**
	 * @return Returns the domainName.
	 */
	public String getDomainName()
	{
		return domainName;
	}

	/**
	 * @param domainName The domainName to set.
	 */
	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	/**
	 * @return Returns the serviceUri.
	 */
	public String getServiceUri()
	{
		return serviceUri;
	}
	
	/**
     * @return Returns the ip.
     */
    public String getIp()
    {
        return ip;
    }

    /**
     * @param ip
     *            The ip to set.
     */
    public void setIp(String ip)
    {
        this.ip = ip;
    }

    /**
     * @return Returns the port.
     */
    public String getPort()
    {
        return port;
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(String port)
    {
        this.port = port;
    }
    
	/**
	 * @param serviceUri The serviceUri to set.
	 */
	public void setServiceUri(String serviceUri)
	{
		this.serviceUri = serviceUri;
	}

	/**
	 * @return Returns the accessorId.
	 */
	public String getAccessorId()
	{
		return accessorId;
	}

	/**
	 * @param accessorId The accessorId to set.
	 */
	public void setAccessorId(String accessorId)
	{
		this.accessorId = accessorId;
	}

	/**
	 * @return Returns the accessorIp.
	 */
	public String getAccessorIp()
	{
		return accessorIp;
	}

	/**
	 * @param accessorIp The accessorIp to set.
	 */
	public void setAccessorIp(String accessorIp)
	{
		this.accessorIp = accessorIp;
	}

	/**
	 * @return Returns the authMode.
	 */
	public String getAuthMode()
	{
		return authMode;
	}

	/**
	 * @param authMode The authMode to set.
	 */
	public void setAuthMode(String authMode)
	{
		this.authMode = authMode;
	}

	/**
	 * @return Returns the authRst.
	 */
	public String getAuthRst()
	{
		return authRst;
	}

	/**
	 * @param authRst The authRst to set.
	 */
	public void setAuthRst(String authRst)
	{
		this.authRst = authRst;
	}
	
	/**
	 * Only accessorId, accessorIp, serviceUri and authMode decide equality. Times, counters, node
	 * fields and authRst are ignored. fileToReportList relies on this through indexOf to merge
	 * rows from one caller on one URI into one report.
	 */
	public boolean equals(Object obj)
	{
		AuditReport compareReport = (AuditReport)obj;
		if (!compareReport.getAccessorId().equals(this.accessorId))
			return false;
		if (!compareReport.getAccessorIp().equals(this.accessorIp))
			return false;
		if (!compareReport.getServiceUri().equals(this.serviceUri))
			return false;
		if (!compareReport.getAuthMode().equals(this.authMode))
			return false;

		return true;
	}
	
	/**
	 * "0" counts a success, "1" a failure and "2" an illegal access. Any other value, including
	 * null, leaves all counters unchanged.
	 */
	public void addCount(String authRst)
	{
		if ("0".equals(authRst))
		{
			authSuccessNum++;
		}
		else if ("1".equals(authRst))
		{
			authFailureNum++;
		}
		else if ("2".equals(authRst))
		{
			illegalAccessNum++;
		}
	}
}
