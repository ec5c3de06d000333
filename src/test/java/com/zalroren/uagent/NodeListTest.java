/*
 * Sets up one agent with two adapters, a broker and a proxy, and checks how the status queries,
 * the node list, the base info list and checkDeploy report them. Each adapter's runtime is faked
 * by writing its status line into bin/.status with a chosen age. The nodes are shared by all
 * tests, and each status test rewrites ua1's line first, so a fresh ON does not depend on test
 * order.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.bean.ServiceNodeBaseInfo;
import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.CheckDeployCommand;
import com.zalroren.uagent.command.GetNodeStatusCommand;
import com.zalroren.uagent.command.GetServiceNodeCommand;
import com.zalroren.uagent.command.GetServiceNotesBaseInfoCommand;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The node queries, on two adapters, a broker and a proxy; a node's status is what its runtime last
 * wrote into its bin/.status.
 */
class NodeListTest {

    static Agent agent;

    @BeforeAll
    static void start() throws Exception {
        agent = Agent.start();
        agent.createUa("ua1");
        agent.createUa("ua2");
        agent.createMb("mb1");
        UAgentClient.createProxy("sp1", "Gateway", Agent.HOST, agent.port, Agent.stream(Agent.SP_INI), 0);
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /** Writes the status line a node runtime writes, dated secondsAgo seconds back. */
    static void writeStatus(String name, String status, int secondsAgo) throws Exception {
        // The stamp is shifted back by secondsAgo, multiplied in long through 1000L.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        // The line holds the stamp, the node name, the status, then the fixed fields "1 R", ending
        // in LF. Only adapter folders are written this way.
        Files.write(agent.node("ua", name).resolve("bin/.status"), (time + " " + name + " " + status + " 1 R\n").getBytes());
    }

    /**
     * ua2's line is 20 s old and reads as OFF, as does mb1, which has no status file at all.
     */
    @Test
    void statusIsOnOnlyWhileTheStatusLineIsFresh() throws Exception {
        writeStatus("ua1", "ON", 0);
        writeStatus("ua2", "ON", 20);
        assertEquals("ON", agent.status("ua1", 1));
        assertEquals("OFF", agent.status("ua2", 1), "a line older than 8 s");
        assertEquals("OFF", agent.status("mb1", 2), "no status file");
    }

    @Test
    void allNodeStatusGivesEveryAdapterAndBroker() throws Exception {
        writeStatus("ua1", "ON", 0);
        // Three statuses come back, one per adapter and broker. Sorting makes the check
        // independent of the order the agent sends them in.
        GetNodeStatusCommand all = (GetNodeStatusCommand) UAgentClient.getAllNodeStatus(Agent.HOST, agent.port, 0);
        String[] statuses = all.getAllNodeStatus().split(";");
        Arrays.sort(statuses);
        assertEquals("[OFF, OFF, ON]", Arrays.toString(statuses));
    }

    @Test
    void serviceNodeListSendsEachNodeWithItsStatusAndConfigFile() throws Exception {
        writeStatus("ua1", "ON", 0);
        // Each node comes as a block with CRLF between its parts: the begin marker, the name, the
        // status, the config text directly after the status, and the end marker.
        GetServiceNodeCommand list = (GetServiceNodeCommand) UAgentClient.getServiceNodeList(Agent.HOST, agent.port, 0, 1);
        assertEquals(0, list.getResult());
        String text = new String(list.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("\r\n##SERVICE_BEGIN##\r\nua1\r\nON" + Agent.UA_INI + "\r\n##SERVICE_END##"), text);
        assertTrue(text.contains("\r\n##SERVICE_BEGIN##\r\nua2\r\nOFF" + Agent.UA_INI + "\r\n##SERVICE_END##"), text);
    }

    @Test
    void baseInfoListDescribesEveryNode() throws Exception {
        writeStatus("ua1", "ON", 0);
        GetServiceNotesBaseInfoCommand command = (GetServiceNotesBaseInfoCommand) UAgentClient.getServiceNodeBaseInfoList(Agent.HOST, agent.port, 0);
        // Entries are keyed by name so the check does not depend on list order, and all four nodes
        // must appear.
        Map<String, ServiceNodeBaseInfo> infos = new HashMap<String, ServiceNodeBaseInfo>();
        for (Object info : command.getServiceList()) {
            infos.put(((ServiceNodeBaseInfo) info).getName(), (ServiceNodeBaseInfo) info);
        }
        assertEquals(4, infos.size());
        ServiceNodeBaseInfo ua1 = infos.get("ua1");
        // Checks ua1's type, status, protocol, business name and service name; the broker check
        // below swaps the service name for its broker type.
        assertEquals(Arrays.asList("1", "ON", "2", "Orders", "OrderService"),
                Arrays.asList(ua1.getType(), ua1.getStatus(), ua1.getProtocol(), ua1.getBusinessName(), ua1.getServiceName()));
        ServiceNodeBaseInfo mb1 = infos.get("mb1");
        assertEquals(Arrays.asList("2", "OFF", "4", "route", "Payments"),
                Arrays.asList(mb1.getType(), mb1.getStatus(), mb1.getProtocol(), mb1.getMessageBrokerType(), mb1.getBusinessName()));
        assertEquals(Arrays.asList("3", "Gateway"), Arrays.asList(infos.get("sp1").getType(), infos.get("sp1").getBusinessName()));
    }

    @Test
    void checkDeployTellsWhetherTheRepositoryHoldsAnything() throws Exception {
        // ua2's repository starts empty, so the flag is false; one file under repository/xsls
        // turns it true. An unknown node gives result 1 rather than a false flag.
        assertFalse(((CheckDeployCommand) UAgentClient.checkDeployCommand(Agent.HOST, agent.port, "ua2", 1)).isResult());
        Files.write(agent.node("ua", "ua2").resolve("repository/xsls/order.xsl"), "<xsl/>".getBytes());
        assertTrue(((CheckDeployCommand) UAgentClient.checkDeployCommand(Agent.HOST, agent.port, "ua2", 1)).isResult());
        assertFalse(((CheckDeployCommand) UAgentClient.checkDeployCommand(Agent.HOST, agent.port, "mb1", 2)).isResult());
        assertEquals(1, ((CheckDeployCommand) UAgentClient.checkDeployCommand(Agent.HOST, agent.port, "nobody", 1)).getResult());
    }
}
