/*
 * Exercises the node lifecycle on an agent started with a node runtime. The tests create adapters,
 * brokers and proxies and check the files and scripts written. They also register an existing
 * folder, refuse names that leave the node folder, run and force-stop nodes, delete them, and
 * rediscover them when a new agent starts on the same home. Registration is checked through
 * agent.status, where "OFF" means a known node that is not running and "1" an unknown one. Some
 * tests start a second agent, with a copied home or a short TimeOut, and close it in
 * try-with-resources.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.UAgentCommand;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Creating, registering, running, stopping and deleting service nodes through the agent. */
class NodeTest {

    static Agent agent;

    @BeforeAll
    static void start() throws Exception {
        // Unlike the other test classes, this agent starts with the runtime, so run and forceStop
        // meet a node that answers.
        agent = Agent.startWithRuntime();
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /**
     * ISO-8859-1 maps every byte to one character, so the text can be compared exactly with the
     * INI strings.
     */
    static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
    }

    /** The mode of a generated script, once the chmod the agent started on it has run. */
    static String mode(Path script) throws Exception {
        // Polls every 50 ms for up to 10 s until the script is executable, then returns its
        // permission string even if the deadline has passed. A chmod that never ran therefore
        // fails on the mode check.
        long end = System.currentTimeMillis() + 10000;
        while (!Files.isExecutable(script) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(script));
    }

    /**
     * With category 1101, soabo.xml is written, and environment.ini names the node's WorkPath and
     * its mandatory uadapter.ini.
     */
    @Test
    void createUaWritesTheAdapterAndRegistersIt() throws Exception {
        assertEquals(0, agent.createUa("orders").getResult());
        Path node = agent.node("ua", "orders");
        assertEquals(Agent.UA_INI, read(node.resolve("config/uadapter.ini")));
        assertTrue(read(node.resolve("config/environment.ini")).contains("WorkPath=" + node));
        assertTrue(read(node.resolve("config/environment.ini")).contains("File01=uadapter.ini, MANDATORY"));
        assertTrue(read(node.resolve("config/application.ini")).contains("[Account Connnection]"));
        assertTrue(Files.exists(node.resolve("config/soafactoryconfig.xml")));
        assertTrue(Files.exists(node.resolve("config/soabo.xml")), "category 1101 is below 1206");
        assertTrue(read(node.resolve("bin/uagoo.sh")).contains("com.zalroren.ua.startup.UAShell $CONFIG"));
        assertTrue(read(node.resolve("bin/stopua.sh")).contains("shutdown.ua.sock"));
        assertTrue(read(node.resolve("bin/setNodeEnv.sh")).contains("JVM_PARAM=\"-server\""));
        for (String script : new String[] { "uagoo.sh", "stopua.sh", "setNodeEnv.sh" }) {
            // Each script must be rwxr-xr-x: anyone may run it, only the owner may write it.
            assertEquals("rwxr-xr-x", mode(node.resolve("bin/" + script)), "only the owner may change " + script);
        }
        // The service definition is copied unchanged from the home's support/is folder.
        assertEquals(read(agent.home.resolve("support/is/wsimpl.is")), read(node.resolve("repository/services/wsimpl.is")));
        assertTrue(Files.isDirectory(node.resolve("trcs")) && Files.isDirectory(node.resolve("logs")));
        assertEquals("OFF", agent.status("orders", 1), "registered");
    }

    @Test
    void createUaTakesTheConnectionKeysUagentIniHas() throws Exception {
        // Works on a copy of the home so that the appended [Uagent Connnection] section does not
        // reach the shared agent.
        Path home = Agent.copyHome();
        Files.writeString(home.resolve("config/uagent.ini"), "\n[Uagent Connnection]\nDB.URL=jdbc:derby:orders\n", StandardOpenOption.APPEND);
        try (Agent other = Agent.start(home)) {
            other.ownsHome = true;
            assertEquals(0, other.createUa("orders").getResult());
            String application = read(other.node("ua", "orders").resolve("config/application.ini"));
            // The key from uagent.ini is carried into application.ini, and DB.UserId is still
            // present although the appended section does not give it.
            assertTrue(application.contains("DB.URL=jdbc:derby:orders") && application.contains("DB.UserId="), application);
            assertTrue(Files.exists(other.node("ua", "orders").resolve("bin/uagoo.sh")));
        }
    }

    @Test
    void createMbWritesTheBrokerAndRegistersIt() throws Exception {
        assertEquals(0, agent.createMb("payments").getResult());
        Path node = agent.node("mb", "payments");
        assertEquals(Agent.MB_INI, read(node.resolve("config/messagebroker.ini")));
        assertTrue(read(node.resolve("config/environment.ini")).contains("File01=messagebroker.ini, MANDATORY"));
        assertTrue(Files.exists(node.resolve("config/soabfrb.xml")));
        assertTrue(read(node.resolve("bin/mbgoo.sh")).contains("com.zalroren.esb.startup.ServerShell $CONFIG"));
        assertTrue(read(node.resolve("bin/httpMBgoo.sh")).contains("com.zalroren.esb.startup.HttpShell $CONFIG"));
        assertTrue(read(node.resolve("bin/stopmb.sh")).contains("com.zalroren.uagent.util.MBStop $CONFIG"));
        // Of the broker scripts, only the HTTP start and stop scripts are checked for their mode.
        assertEquals("rwxr-xr-x", mode(node.resolve("bin/httpMBgoo.sh")));
        assertEquals("rwxr-xr-x", mode(node.resolve("bin/httpStopmb.sh")));
        assertEquals("OFF", agent.status("payments", 2), "registered");
    }

    @Test
    void createProxyWritesTheProxyAndRegistersIt() throws Exception {
        UAgentCommand create = (UAgentCommand) UAgentClient.createProxy("gateway", "Gateway", Agent.HOST, agent.port,
                Agent.stream(Agent.SP_INI), 0);
        assertEquals(0, create.getResult());
        Path node = agent.node("sp", "gateway");
        assertEquals(Agent.SP_INI, read(node.resolve("config/serviceproxy.ini")));
        assertTrue(Files.isDirectory(node.resolve("repository/castormodels")) && Files.isDirectory(node.resolve("logs")));
        assertEquals("OFF", agent.status("gateway", 3), "registered");
    }

    @Test
    void createExistNodeRegistersAFolderAlreadyThere() throws Exception {
        // A bare folder with a bin subfolder is enough for createExistNode to register it as an
        // adapter.
        Files.createDirectories(agent.node("ua", "legacy").resolve("bin"));
        assertEquals("1", agent.status("legacy", 1), "unknown before");
        UAgentCommand create = (UAgentCommand) UAgentClient.createExistNode("legacy", Agent.HOST, agent.port, 0, "1", "Orders");
        assertEquals(0, create.getResult());
        assertEquals("OFF", agent.status("legacy", 1));
    }

    @Test
    void createRefusesANameThatLeavesTheNodeFolder() throws Exception {
        // Each of the three create calls must return 1 for a name starting "../" and leave no
        // folder directly under servicenodes.
        assertEquals(1, agent.createUa("../escaped").getResult());
        assertFalse(Files.exists(agent.home.resolve("servicenodes/escaped")));
        assertEquals(1, agent.createMb("../escapedmb").getResult());
        UAgentCommand proxy = (UAgentCommand) UAgentClient.createProxy("../escapedsp", "Gateway", Agent.HOST, agent.port,
                Agent.stream(Agent.SP_INI), 0);
        assertEquals(1, proxy.getResult());
        assertFalse(Files.exists(agent.home.resolve("servicenodes/escapedmb")) || Files.exists(agent.home.resolve("servicenodes/escapedsp")));
    }

    /** Starts the node through the agent, then stops it; the node runtime runs in between. */
    static void runThenForceStop(String name, int type) throws Exception {
        // run must return 0 and leave the node ON; forceStop, with an empty last argument, must
        // return 0 and leave it OFF.
        assertEquals(0, ((UAgentCommand) UAgentClient.run(name, Agent.HOST, agent.port, 0, type)).getResult());
        assertEquals("ON", agent.status(name, type));
        assertEquals(0, ((UAgentCommand) UAgentClient.forceStop(name, Agent.HOST, agent.port, 0, type, "")).getResult());
        assertEquals("OFF", agent.status(name, type));
    }

    @Test
    void runAndForceStopAnAdapter() throws Exception {
        agent.createUa("runner");
        runThenForceStop("runner", 1);
        // The runtime has taken its stop file from bin, so none is left once the node is OFF.
        assertFalse(Files.exists(agent.node("ua", "runner").resolve("bin/shutdown.ua.sock")), "the node took its stop file");
    }

    @Test
    void runAndForceStopABroker() throws Exception {
        agent.createMb("broker");
        runThenForceStop("broker", 2);
        assertFalse(Files.exists(agent.node("mb", "broker").resolve("bin/shutdown.mb.sock")), "the node took its stop file");
    }

    @Test
    void runAndForceStopReturnWhenTheNodeDoesNotAnswer() throws Exception {
        // This agent has no node runtime and a TimeOut of 3, so nothing answers. run and forceStop
        // must still return their success messages once the wait ends.
        try (Agent other = Agent.start("TimeOut=3")) {
            other.createUa("silent");
            UAgentCommand run = (UAgentCommand) UAgentClient.run("silent", Agent.HOST, other.port, 0, 1);
            assertEquals("Run command is successful!", run.getMsg(), "the agent gives up waiting for the start after TimeOut");
            other.createMb("idle");
            UAgentCommand stop = (UAgentCommand) UAgentClient.forceStop("idle", Agent.HOST, other.port, 0, 2, "");
            assertEquals("ForceStop command is successful!", stop.getMsg(), "the agent gives up waiting for the stop file after TimeOut");
        }
    }

    @Test
    void deleteServiceNodeRemovesTheNode() throws Exception {
        agent.createUa("doomed");
        UAgentCommand delete = (UAgentCommand) UAgentClient.deleteServiceNode("doomed", Agent.HOST, agent.port, 0, 1);
        assertEquals(0, delete.getResult());
        assertFalse(Files.exists(agent.node("ua", "doomed")));
        // Deleting removes both the folder and the registration, so status answers 1.
        assertEquals("1", agent.status("doomed", 1), "no longer known");
    }

    @Test
    void startupScanRegistersTheNodesUnderHome() throws Exception {
        agent.createUa("scanned");
        agent.createMb("scannedmb");
        // A second agent on the same home must find both nodes made by the first and report them
        // OFF, while a name never created stays 1. It is closed before the shared agent.
        try (Agent restarted = Agent.start(agent.home)) {
            assertEquals("OFF", restarted.status("scanned", 1));
            assertEquals("OFF", restarted.status("scannedmb", 2));
            assertEquals("1", restarted.status("unheard", 1));
        }
    }
}
