/*
 * Checks the node start and stop tools against one agent started with a runtime, which holds an
 * adapter node ua1 and a broker node mb1 shared by every test. Each tool runs in its own JVM
 * through tool(), with its output appended to tools.log in the agent home. The tests then poll the
 * agent for each node's status until it reads as expected. Because the home is shared, any
 * start.ini a test writes is removed after each test.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.client.UAgentClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The node tools: util.StartAllNode, util.StopAllNode, and util.MBStop behind bin/stopmb.sh. */
class NodeToolsTest {

    static Agent agent;

    @BeforeAll
    static void start() throws Exception {
        agent = Agent.startWithRuntime();
        agent.createUa("ua1");
        agent.createMb("mb1");
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    @AfterEach
    void noStartIni() throws Exception {
        // Without this, the selection written by startAllNodeStartsOnlyTheNodesStartIniSelects
        // would still limit the next StartAllNode run; deleteIfExists does nothing when no test
        // wrote the file.
        Files.deleteIfExists(agent.home.resolve("config/start.ini"));
    }

    /** Runs a tool of the project in its own JVM, in the given folder. */
    static Process tool(Path folder, String main, String... args) throws Exception {
        // Output goes to a file rather than a pipe, so nothing has to drain it for the child to
        // keep running; appendTo keeps the log of every earlier run, and stderr is merged into it.
        return Agent.javaMain(main, args).directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(agent.home.resolve("tools.log").toFile())).start();
    }

    static void stopAllNode() throws Exception {
        Process stop = tool(agent.home.resolve("bin"), "com.zalroren.uagent.util.StopAllNode");
        // waitFor returns false once the 30 seconds run out, which fails the test instead of
        // leaving it hanging.
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
    }

    @Test
    void startAllNodeStartsEveryScannedNodeAndStopAllNodeStopsThem() throws Exception {
        // StartAllNode gets the agent home as its one argument; no start.ini exists here, and both
        // nodes are expected to come ON.
        Process start = tool(agent.home, "com.zalroren.uagent.util.StartAllNode", agent.home.toString());
        try {
            agent.awaitStatus("ua1", 1, "ON");
            agent.awaitStatus("mb1", 2, "ON");
            stopAllNode();
            agent.awaitStatus("ua1", 1, "OFF");
            agent.awaitStatus("mb1", 2, "OFF");
        } finally {
            // Ends the StartAllNode JVM if it is still running, also when an assertion above
            // failed.
            start.destroy();
        }
    }

    @Test
    void startAllNodeStartsOnlyTheNodesStartIniSelects() throws Exception {
        Files.write(agent.home.resolve("config/start.ini"), "[ua]\nua1=1\n\n[mb]\nmb1=0\n".getBytes());
        Process start = tool(agent.home, "com.zalroren.uagent.util.StartAllNode", agent.home.toString());
        try {
            agent.awaitStatus("ua1", 1, "ON");
            // ua1 being ON shows the tool is at work; the 3-second pause gives mb1 time to come ON
            // by mistake before its OFF status is checked.
            Thread.sleep(3000);
            assertEquals("OFF", agent.status("mb1", 2));
            stopAllNode();
            agent.awaitStatus("ua1", 1, "OFF");
        } finally {
            start.destroy();
        }
    }

    @Test
    void stopMbScriptStopsTheBroker() throws Exception {
        // Starts mb1 through the agent so the script has a running broker to stop.
        UAgentClient.run("mb1", Agent.HOST, agent.port, 0, 2);
        assertEquals("ON", agent.status("mb1", 2));
        File bin = agent.node("mb", "mb1").resolve("bin").toFile();
        Process stop = new ProcessBuilder("sh", "stopmb.sh").directory(bin).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(agent.home.resolve("tools.log").toFile())).start();
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        assertTrue(!new File(bin, "shutdown.mb.sock").exists(), "MBStop returned once the node took its stop file");
        agent.awaitStatus("mb1", 2, "OFF");
    }
}
