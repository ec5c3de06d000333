/*
 * Checks settings the agent reads from uagent.ini and the host queries it answers, each through a
 * UAgentClient call on the agent's port. A shared agent with ManageID host-1 and IsEIG on serves
 * most tests; tests needing other settings start their own agent in try-with-resources. In the
 * checks shown, result 0 marks success or a match and 1 a failure or mismatch.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.GetMonitorInfoCommand;
import com.zalroren.uagent.command.GetUagentNodeTypeCommand;
import com.zalroren.uagent.command.UAgentCommand;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agent's own settings and the host queries. */
class SettingsTest {

    static Agent agent;

    @BeforeAll
    static void start() throws Exception {
        agent = Agent.start("ManageID=host-1", "IsEIG=true");
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /**
     * Casts any client answer to UAgentCommand and returns its result code.
     */
    static int result(Object command) {
        return ((UAgentCommand) command).getResult();
    }

    @Test
    void updateUagentPortTakesEffectOnRestart() throws Exception {
        try (Agent first = Agent.start()) {
            // The new port is written to uagent.ini at once but only used after a restart, hence
            // the stop and relaunch from the same home.
            int port = Agent.freePort();
            assertEquals(0, result(UAgentClient.updateUagentPort(Agent.HOST, first.port, String.valueOf(port))));
            assertTrue(Files.readAllLines(first.home.resolve("config/uagent.ini")).contains("ListenerPort=" + port));
            UAgentClient.stopUagent(Agent.HOST, first.port, 0);
            // The old process must have exited before a new agent starts on the same home; waitFor
            // fails the test after 10 seconds.
            assertTrue(first.process.waitFor(10, TimeUnit.SECONDS));
            try (Agent restarted = Agent.launch(first.home, port)) {
                // A ping answering 0 on the new port shows the restarted agent read ListenerPort
                // from the ini.
                assertEquals(0, result(UAgentClient.pingHost(Agent.HOST, port, 0)));
            }
        }
    }

    @Test
    void updateEigManageIdChangesTheManageId() throws Exception {
        try (Agent other = Agent.start("ManageID=before")) {
            assertEquals(0, result(UAgentClient.updateEigManageId(Agent.HOST, other.port, "after")));
            assertEquals("after", ((UAgentCommand) UAgentClient.getManageId(Agent.HOST, other.port)).getMsg());
        }
    }

    @Test
    void isSystemServiceAnswersTheSetting() throws Exception {
        assertEquals("NO", ((UAgentCommand) UAgentClient.isSystemService(Agent.HOST, agent.port, 0)).getMsg(), "the shipped home");
        try (Agent service = Agent.start("System_Service=YES")) {
            assertEquals("YES", ((UAgentCommand) UAgentClient.isSystemService(Agent.HOST, service.port, 0)).getMsg());
        }
    }

    @Test
    void checkEigAnswersIsEig() throws Exception {
        assertEquals(0, result(UAgentClient.checkEIGCommand(Agent.HOST, agent.port)));
        try (Agent other = Agent.start("IsEIG=false")) {
            assertEquals(1, result(UAgentClient.checkEIGCommand(Agent.HOST, other.port)));
        }
    }

    @Test
    void checkHostNameMatchesTheManageId() throws Exception {
        // The given name is compared with ManageID host-1: the same name gives 0, and another,
        // such as host-2, gives 1.
        assertEquals(0, result(UAgentClient.checkHostNameCommand(Agent.HOST, agent.port, "host-1")));
        assertEquals(1, result(UAgentClient.checkHostNameCommand(Agent.HOST, agent.port, "host-2")));
    }

    @Test
    void monitorInfoReadsThisHost() throws Exception {
        GetMonitorInfoCommand info = (GetMonitorInfoCommand) UAgentClient.getMonitorInfo(Agent.HOST, agent.port, 0);
        assertEquals(0, info.getResult());
        // The agent runs on this host, so its total memory must equal what the platform bean
        // reports here; free memory and CPU load change between reads, so they are checked only
        // against ranges.
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        assertEquals(os.getTotalMemorySize(), Long.parseLong(info.getTotalMemory()));
        long free = Long.parseLong(info.getFreeMemory());
        assertTrue(free > 0 && free <= os.getTotalMemorySize());
        double cpu = Double.parseDouble(info.getCpuRatio());
        assertTrue(cpu >= 0 && cpu <= 100);
    }

    @Test
    void licenceChecksFailWithAndWithoutALicenceFile() throws Exception {
        // The first round runs with no LICENSE file, the second after writing one for host-1; in
        // both, the host key checks and the node type query fail with 1.
        for (boolean licence : new boolean[] { false, true }) {
            if (licence) {
                Files.write(agent.home.resolve("config/LICENSE"), List.of("HOSTKEY=host-1", "TYPE=1"));
            }
            assertEquals(1, result(UAgentClient.checkHostKeyCommand(Agent.HOST, agent.port, "host-1")));
            assertEquals(1, result(UAgentClient.checkHostKeyCommand(Agent.HOST, agent.port, "")));
            GetUagentNodeTypeCommand type = (GetUagentNodeTypeCommand) UAgentClient.getUagentType(Agent.HOST, agent.port, 0);
            assertEquals(1, type.getResult());
            assertEquals("", type.getUagentType());
        }
    }
}
