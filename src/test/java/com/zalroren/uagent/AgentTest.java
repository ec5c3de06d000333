/*
 * Runs one shared agent process for the whole class, started before all tests with ManageID set
 * and closed after them. The tests check its answers to ping, the home folder, the manage id and
 * the empty node list. Two tests start their own agent in try-with-resources so the shared one
 * stays up. One holds a single connection past a short TimeOut, and the other stops its agent and
 * waits for the process to end.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.GetNodeStatusCommand;
import com.zalroren.uagent.command.PingHostCommand;
import com.zalroren.uagent.command.UAgentCommand;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agent started on the shipped home answers its client. */
class AgentTest {

    /**
     * Shared by every test. A test that stops the agent or needs other settings starts a separate
     * one instead.
     */
    static Agent agent;

    @BeforeAll
    static void start() throws Exception {
        agent = Agent.start("ManageID=host-under-test");
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    @Test
    void pingHostAnswersZero() throws Exception {
        UAgentCommand ping = (UAgentCommand) UAgentClient.pingHost(Agent.HOST, agent.port, 0);
        assertEquals(0, ping.getResult());
        PingHostCommand unbounded = new PingHostCommand();
        unbounded.execute(Agent.HOST, agent.port, -1);
        assertEquals("Ping-Host command is successful!", unbounded.getMsg(), "a timeout of -1 waits without bound");
    }

    @Test
    void serviceBusHomeIsTheAgentsHome() throws Exception {
        UAgentCommand home = (UAgentCommand) UAgentClient.getServiceBusHome(Agent.HOST, agent.port, 0);
        assertEquals(0, home.getResult());
        assertEquals(agent.home.toString(), home.getMsg());
    }

    @Test
    void manageIdComesFromUagentIni() throws Exception {
        UAgentCommand manageId = (UAgentCommand) UAgentClient.getManageId(Agent.HOST, agent.port);
        assertEquals("host-under-test", manageId.getMsg());
    }

    @Test
    void allNodeStatusIsEmptyWithoutNodes() throws Exception {
        GetNodeStatusCommand all = (GetNodeStatusCommand) UAgentClient.getAllNodeStatus(Agent.HOST, agent.port, 0);
        assertEquals(0, all.getResult());
        assertEquals("", all.getAllNodeStatus());
        assertEquals("Get-Node-Status command is successful!", all.getMsg());

        // Files.delete needs an empty folder, so the placeholder goes first. With the broker
        // folder gone and an adapter folder that no node is registered for, the agent must still
        // answer result 0 and an empty status list.
        Files.delete(agent.home.resolve("servicenodes/mb/.gitkeep"));
        Files.delete(agent.home.resolve("servicenodes/mb"));
        Files.createDirectories(agent.home.resolve("servicenodes/ua/stray"));
        all = (GetNodeStatusCommand) UAgentClient.getAllNodeStatus(Agent.HOST, agent.port, 0);
        assertEquals(Arrays.asList(0, ""), Arrays.asList(all.getResult(), all.getAllNodeStatus()), "no broker folder, an unregistered adapter folder");
    }

    @Test
    void aConnectionOutlivesTheAcceptTimeout() throws Exception {
        // With TimeOut=3 and three pings two seconds apart, the one socket stays open for about
        // six seconds.
        try (Agent other = Agent.start("TimeOut=3"); Socket socket = new Socket(Agent.HOST, other.port)) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
            for (int i = 0; i < 3; i++) {
                PingHostCommand ping = new PingHostCommand();
                // The code line is written by hand because this socket is opened here rather than
                // by UAgentClient; execute then uses the same stream.
                out.println(ping.getCode());
                ping.execute(socket.getInputStream(), out);
                assertEquals("Ping-Host command is successful!", ping.getMsg(), "ping " + i + " on the one connection");
                Thread.sleep(2000);
            }
        }
    }

    @Test
    void stopUagentEndsTheAgent() throws Exception {
        try (Agent other = Agent.start()) {
            UAgentCommand stop = (UAgentCommand) UAgentClient.stopUagent(Agent.HOST, other.port, 0);
            assertEquals(0, stop.getResult());
            // The process must end on its own within ten seconds. Otherwise close destroys it,
            // which would hide a stop command that did nothing.
            assertTrue(other.process.waitFor(10, TimeUnit.SECONDS), "the agent's process ended");
        }
    }
}
