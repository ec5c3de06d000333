/*
 * Builds a list of base info for every node directory of three node types and sends it to the
 * client. The server side (process) sends the list as a Java-serialized, MIME Base64 text block
 * followed by an end marker, a status code and a message. The client side (execute) reads that
 * text back and restores the list into serviceList. The two methods share nothing but this line
 * format. A node is listed only when ServiceNode returns base info for it, and in EIG mode only
 * when a display name is found.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.uagent.bean.ServiceNodeBaseInfo;
import com.zalroren.uagent.service.ESBEnviroment;
import com.zalroren.uagent.service.ServiceNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import java.util.Base64;

public class GetServiceNotesBaseInfoCommand extends UAgentCommand implements
		Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Node types that process scans, in this order; the returned list keeps the same order.
	 */
	public int[] serviceType = { UA, MB, PROXY };
	/**
	 * Holds the list restored by execute; it stays an empty list until then.
	 */
	private List serviceList = new ArrayList();

	public GetServiceNotesBaseInfoCommand() {
		super();
		setCode(GET_SERVICE_NODES_BASE_INFO);
	}

	public void execute(InputStream in, PrintWriter out) throws IOException {
		List list = null;
		DataInputStream input = exchange(in);
		// read the serialized list up to the end marker.

		String line;
		StringBuffer sb = new StringBuffer();
		line = input.readLine();
		// Lines are joined with no separator; the MIME decoder ignores line breaks, so the Base64
		// that process spread over several lines decodes as one block.
		while (line != null && !END_TRANS.equalsIgnoreCase(line)) {
			sb.append(line);
			line = input.readLine();
		}
		// If nothing arrived before the end marker, the decoded array is empty and this
		// constructor throws EOFException while reading the stream header.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				Base64.getMimeDecoder().decode(sb.toString())));
		// Only these three class names pass and all others are rejected with
		// InvalidClassException, so a field of another class type added to ServiceNodeBaseInfo
		// would also need an entry here.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Object;com.zalroren.uagent.bean.ServiceNodeBaseInfo;!*"));

		try {
			list = (ArrayList) ois.readObject();
			this.setServiceList(list);
		} catch (ClassNotFoundException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
	}

	public void process(InputStream input, PrintWriter out) throws IOException {
		File file = null;
		List list = new ArrayList();
		for (int i = 0; i < serviceType.length; i++) {
			int type = serviceType[i];
			String rootpath = ESBEnviroment.getServiceNodePath(type, null);
			String configFileName = ESBEnviroment
					.getServiceNodeConfigFileName(type);
			file = new File(rootpath);
			File[] fileDir = file.listFiles();
			// fileDir is null when rootpath cannot be listed, and then this type is skipped; plain
			// files inside it are passed over.
			for (int j = 0; fileDir != null && j < fileDir.length; j++) {
				if (fileDir[j].isDirectory()) {
					ServiceNode node = new ServiceNode();
					node.setPath(rootpath + "/" + fileDir[j].getName());
					node.setServiceName(fileDir[j].getName());

					ServiceNodeBaseInfo serviceNodeBaseInfo = node
							.getServiceNode(configFileName);
					if (serviceNodeBaseInfo != null) {
						serviceNodeBaseInfo.setType(String.valueOf(type));
						// Only UA and MB nodes take a live status from the registered node;
						// proxies keep what the config file gave.
						if (UA == type || MB == type) {
							ServiceNode registeredNode = ESBEnviroment.getNode(fileDir[j]
									.getName(), type);
							if(registeredNode != null){
								serviceNodeBaseInfo.setStatus(registeredNode.getStatus());
							}
						}
						boolean isEig = ResSystem.getConfig().getBooleanProperty(
								UAGENT_CONFIGURATION, "IsEIG", false);
						if (isEig) {
							// fileDir.length counts every entry, files included, so one node
							// directory next to one file takes the else branch. With exactly one
							// entry the node is named anonymous and the break ends this type's
							// scan.
							if (fileDir.length == 1) {
								serviceNodeBaseInfo.setNameCN("anonymous");
								list.add(serviceNodeBaseInfo);
								break;
							} else {
								String nodeName = this
										.getNodeName(serviceNodeBaseInfo
												.getName());
								serviceNodeBaseInfo.setNameCN(nodeName);
								// In EIG mode a node with no configured name is left out of the
								// reply.
								if (!StringFunctions.isNullOrEmpty(nodeName)){
									list.add(serviceNodeBaseInfo);
								}
							}
						} else{
							list.add(serviceNodeBaseInfo);
						}
					}
				}
			}
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bout);
		oos.writeObject(list);
		// The MIME encoder breaks its output every 76 characters, so println may write several
		// lines before the end marker.
		String encodedList = Base64.getMimeEncoder().encodeToString(bout.toByteArray());
		out.println(encodedList);
		out.println(END_TRANS);
		out.println(SUCESS);
		out.println("Get-Service-Node-BaseInfo-List command is successful!");
	}

	/**
	 * Looks up nodeCode in the node name section, defaulting to empty. Each char is turned back
	 * into its single ISO-8859-1 byte and the bytes are reread as GBK, so a value that was loaded
	 * as Latin-1 from GBK bytes gets its Chinese characters back. A missing key or an unsupported
	 * charset gives an empty name, which process treats as no name.
	 */
	private String getNodeName(String nodeCode) {
		String name = ResSystem.getConfig().getProperty(NODE_NAME_CONFIGURATION_SECTION_NAME, nodeCode, "");
		try {
			name = new String(name.getBytes("iso8859_1"),"GBK");
			return name;
		} catch (UnsupportedEncodingException e) {
			ResSystem.getLog().note("node name zh has UnsupportedEncodingException.");
			return "";
		}
	} 

	public List getServiceList() {
		return serviceList;
	}

	public void setServiceList(List serviceList) {
		this.serviceList = serviceList;
	}

}
