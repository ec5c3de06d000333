/*
 * Checks that each report listener, switched on by name in the agent's settings, reads the trace
 * files under a node's trcs folder and posts what it finds to the monitor process. awaitLine and
 * lines search the lines that process has received. One monitor serves all tests, so its lines
 * pile up across them, and each test uses node names of its own to pick out its posts. trace()
 * drops finished files into place, and awaitProgress watches the progress files the listeners keep
 * in the node's bin folder. Each test closes its agent through try-with-resources.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.UAgentCommand;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report listeners, each started by its switch in uagent.ini, read the trace files of a
 * registered node and post them to the stand-in monitor server.
 */
class ReportTest {

    /**
     * Started once before all tests and closed after them; the URLs written into each agent's
     * settings point at its paths.
     */
    static MonitorServerProcess monitor;

    @BeforeAll
    static void startMonitor() throws Exception {
        monitor = new MonitorServerProcess();
    }

    @AfterAll
    static void stopMonitor() throws Exception {
        monitor.close();
    }

    /** An agent with the given switches on, a pass every second, and the URLs on the stand-in. */
    static Agent agent(String... switches) throws Exception {
        // The interval settings are all 1, so the listeners run a pass about every second;
        // ManageID host-7 is what later appears as ip or hostMachineName in the posts.
        List<String> settings = new ArrayList<String>(Arrays.asList("ManageID=host-7", "IntervalTime=1",
                "DetailsIntervalTime=1", "StatusIntervalTime=1", "EIGReportIntervalTime=1", "EIGHeartIntervalTime=1",
                "MonitorServerUrl=" + monitor.url("/SM/monitor"), "CenterMonitorServerUrl=" + monitor.url("/center/monitor"),
                "ProcessMonitorServerUrl=" + monitor.url("/EIGConsole/processMonitor")));
        // Each switch name becomes a Name=true setting, so AlertInUse gives AlertInUse=true.
        for (String on : switches) {
            settings.add(on + "=true");
        }
        return Agent.start(settings.toArray(new String[0]));
    }

    /** Puts a whole trace file into the node's trcs/ at once. */
    static Path trace(Agent agent, String node, String name, String... lines) throws Exception {
        Path trcs = agent.node("ua", node).resolve("trcs");
        // The lines are written under a temporary name and then moved, so a listener scanning trcs
        // never sees the file half written; Files.move returns the final path.
        Path temp = trcs.resolve(".writing");
        Files.write(temp, Arrays.asList(lines));
        return Files.move(temp, trcs.resolve(name), StandardCopyOption.ATOMIC_MOVE);
    }

    /** Waits until the node's progress file, such as .audit, reads as expected. */
    static void awaitProgress(Agent agent, String node, String file, String expected) throws Exception {
        Path progress = agent.node("ua", node).resolve("bin/" + file);
        long end = System.currentTimeMillis() + 30000;
        // The content must equal expected exactly, so a trailing line break would never match; the
        // loop checks every 200 ms and fails after 30 seconds.
        while (!Files.exists(progress) || !expected.equals(Files.readString(progress))) {
            assertTrue(System.currentTimeMillis() < end, file + " never read " + expected);
            Thread.sleep(200);
        }
    }

    @Test
    void auditRowsAreMergedSentAndTheSentFilesDeleted() throws Exception {
        try (Agent agent = agent("AuditInUse")) {
            agent.createUa("auditor");
            Path older = trace(agent, "auditor", "Audit.20261201_1000.trcs",
                    "2026/12/01 10:00:01 /orders/create alice 10.0.0.1 PWD 0",
                    "2026/12/01 10:00:05 /orders/create alice 10.0.0.1 PWD 1",
                    "2026/12/01 10:00:09 /orders/list bob 10.0.0.2 CERT 0");
            // Sets the first file's modified time back by 3600000 ms, one hour, so it is older
            // than the newest file, which is held back below until the switch period is set to
            // zero.
            Files.setLastModifiedTime(older, FileTime.fromMillis(System.currentTimeMillis() - 3600000));
            trace(agent, "auditor", "Audit.20261201_1100.trcs", "2026/12/01 11:00:00 /orders/create carol 10.0.0.3 PWD 2");

            // The first accessor's two rows, ending 0 and 1, arrive as one post counting one
            // success and one failure, and ManageID is sent as ip.
            String alice = monitor.awaitLine("/SM/monitor AuditReport", "accessorId=alice");
            assertTrue(alice.contains("authFailureNum=1") && alice.contains("authSuccessNum=1"), alice);
            assertTrue(alice.contains("nodeName=auditor") && alice.contains("ip=host-7"), alice);
            monitor.awaitLine("/SM/monitor AuditReport", "accessorId=bob");
            // Progress has moved on to the newest file, whose last field still reads 0 while its
            // row waits.
            awaitProgress(agent, "auditor", ".audit", "Audit.20261201_1100.trcs 1 1 0");
            assertFalse(Files.exists(older), "sent files are deleted");
            // Two seconds cover at least one more pass at the one-second interval, so an empty
            // result means the newest file was skipped, not merely not yet read.
            Thread.sleep(2000);
            assertTrue(monitor.lines("accessorId=carol").isEmpty(), "the newest file waits for the switch period");

            Path ini = agent.node("ua", "auditor").resolve("config/uadapter.ini");
            // The leading line break starts the new section on its own line even if the ini did
            // not end with one; the running listener picks up SwitchPeriod=0 without a restart,
            // and the newest row, ending 2, is counted as an illegal access.
            Files.writeString(ini, "\n[Transaction Audit Trace Log]\nSwitchPeriod=0\n", StandardOpenOption.APPEND);
            monitor.awaitLine("/SM/monitor AuditReport", "accessorId=carol", "illegalAccessNum=1");
            // The last field moves from 0 to 2 once the newest file has been sent.
            awaitProgress(agent, "auditor", ".audit", "Audit.20261201_1100.trcs 1 1 2");
        }
    }

    @Test
    void alertLinesGoToTheMonitorAndWithIsEigToTheCenter() throws Exception {
        // With IsEIG on, each alert goes both to the monitor URL and to the center monitor URL,
        // and each destination keeps its own progress file, .alert and .centerAlert.
        try (Agent agent = agent("AlertInUse", "IsEIG")) {
            agent.createUa("alerter");
            trace(agent, "alerter", "Alert.20261201_1000.trcs", "2026/12/01 10:00:01,123 R-1 M-1 Queue depth over limit");
            for (String path : new String[] { "/SM/monitor", "/center/monitor" }) {
                String alert = monitor.awaitLine(path + " AlertReport", "nodeName=alerter");
                assertTrue(alert.contains("messageID=M-1 messageText=Queue depth over limit"), alert);
                assertTrue(alert.contains("record=202612011000_1") && alert.contains("routingID=R-1"), alert);
                // The comma and milliseconds of the trace line's time are kept in timeStamp.
                assertTrue(alert.contains("timeStamp=2026-12-01 10:00:01,123"), alert);
            }
            awaitProgress(agent, "alerter", ".alert", "Alert.20261201_1000.trcs 1 1 2");
            awaitProgress(agent, "alerter", ".centerAlert", "Alert.20261201_1000.trcs 1 1 2");
        }
    }

    @Test
    void updateCenterMonitorUrlMovesTheCenterReportsWithoutARestart() throws Exception {
        try (Agent agent = agent("AlertInUse", "IsEIG")) {
            agent.createUa("mover");
            trace(agent, "mover", "Alert.20261201_1000.trcs", "2026/12/01 10:00:01,000 R-1 M-1 first");
            monitor.awaitLine("/center/monitor AlertReport", "nodeName=mover", "messageText=first");
            // Both client calls answer with a UAgentCommand: result 0 means the update was
            // accepted, and getMsg returns the center URL now in use.
            UAgentCommand update = (UAgentCommand) UAgentClient.updateCenterMonitorUrl(Agent.HOST, agent.port, monitor.url("/moved/monitor"));
            assertEquals(0, update.getResult());
            UAgentCommand url = (UAgentCommand) UAgentClient.getCenterMonitorUrl(Agent.HOST, agent.port, 0);
            assertEquals(monitor.url("/moved/monitor"), url.getMsg());
            Thread.sleep(2500); // a pass that read the old URL before the update has ended
            // The new row is appended to the same file, so the next pass reads only what follows
            // the first row.
            Files.writeString(agent.node("ua", "mover").resolve("trcs/Alert.20261201_1000.trcs"), "2026/12/01 10:05:00,000 R-1 M-2 second\n",
                    StandardOpenOption.APPEND);
            monitor.awaitLine("/moved/monitor AlertReport", "nodeName=mover", "messageText=second");
            monitor.awaitLine("/SM/monitor AlertReport", "nodeName=mover", "messageText=second");
            // After the update the old center path gets nothing new, while the plain monitor path
            // keeps receiving.
            assertTrue(monitor.lines("/center/monitor AlertReport", "nodeName=mover", "messageText=second").isEmpty());
        }
    }

    @Test
    void statsRowsAreSentAndEachPassClosedByEnd() throws Exception {
        try (Agent agent = agent("StatsInUse", "IsEIG")) {
            agent.createUa("counter");
            trace(agent, "counter", "Stats.20261201_1000.trcs", "2026/12/01 10:00:00 listener1 /orders 10 9 1 20 50 5 1 15 2");
            for (String path : new String[] { "/SM/monitor", "/center/monitor" }) {
                String stats = monitor.awaitLine(path + " StatsReport", "nodeName=counter");
                assertTrue(stats.contains("listenerName=listener1") && stats.contains("totalTx=10") && stats.contains("rejectedTx=1"), stats);
                assertTrue(stats.contains("averageTimeOfPostProcessing=2"), stats);
                String end = monitor.awaitLine(path + " END");
                // The first word of each received line is read as a number; END's being larger
                // shows it came after the stats row on the same path.
                assertTrue(Integer.parseInt(end.split(" ")[0]) > Integer.parseInt(stats.split(" ")[0]), "END closes the pass");
            }
            awaitProgress(agent, "counter", ".stats", "Stats.20261201_1000.trcs 1 1 2");
            awaitProgress(agent, "counter", ".centerStats", "Stats.20261201_1000.trcs 1 1 2");

            Path stats = agent.node("ua", "counter").resolve("trcs/Stats.20261201_1000.trcs");
            // The appended text ends with a row cut off after its date, with no line break: the
            // full row before it is sent, and the cut-off part must be held back rather than
            // posted half read.
            Files.writeString(stats, "2026/12/01 10:01:00 listener2 /orders 5 5 0 1 1 1 1 1 1\n2026/12/01", StandardOpenOption.APPEND);
            monitor.awaitLine("/SM/monitor StatsReport", "listenerName=listener2");
            // Completing the row lets a later pass read it whole, so listener3 arrives with its
            // own totalTx of 7.
            Files.writeString(stats, " 10:02:00 listener3 /orders 7 7 0 1 1 1 1 1 1\n", StandardOpenOption.APPEND);
            monitor.awaitLine("/SM/monitor StatsReport", "listenerName=listener3", "totalTx=7");
        }
    }

    @Test
    void fileTransferLinesAreSent() throws Exception {
        try (Agent agent = agent("FileTransferInUse")) {
            agent.createUa("mover2");
            // The words after the dash give type, node name, command id, path and file name, later
            // size and request id, and everything left on the line becomes the status.
            trace(agent, "mover2", "FileTransfer.20261201_1000.trcs",
                    "2026/12/01 10:00:00 INFO - SEND peer-node cmd-7 /data/out orders.csv 10:00:00 10:00:02 2048 req-9 transferred OK");
            String line = monitor.awaitLine("/SM/monitor FileTransferReport", "commandId=cmd-7");
            assertTrue(line.contains("fileName=orders.csv") && line.contains("nodeName=peer-node") && line.contains("path=/data/out"), line);
            assertTrue(line.contains("requestId=req-9") && line.contains("size=2048") && line.contains("status=transferred OK"), line);
            assertTrue(line.contains("timeStamp=2026-12-01 10:00:00") && line.contains("type=SEND"), line);
            awaitProgress(agent, "mover2", ".fileTransfer", "FileTransfer.20261201_1000.trcs 1 1 2");
        }
    }

    @Test
    void processStatusAndDetailsAreSentOneProcessIdAPost() throws Exception {
        try (Agent agent = agent("UseProcessMonitor")) {
            agent.createUa("process");
            trace(agent, "process", "Status.20261201_1000.trcs",
                    "20261201 10:00:00 p1 s1 RUNNING org1 order none",
                    "",
                    "20261201 10:00:01 p1 s2 DONE org1 order none",
                    "20261201 10:00:02 p2 s1 FAILED org1 order timeout while calling");
            trace(agent, "process", "Detail.20261201_1000.trcs",
                    "20261201 10:00:00 p1 s1 EXT org1 order OK first payload",
                    "20261201 10:00:03 p3 s1 EXT org1 order ERR second payload");
            awaitProgress(agent, "process", ".monitorstatus", "Status.20261201_1000.trcs 3 3 2");
            awaitProgress(agent, "process", ".detail", "Detail.20261201_1000.trcs 2 2 2");
            String p1 = monitor.awaitLine("/EIGConsole/processMonitor BusinessStatusReport", "processId=p1", "stepId=s1");
            String p1Done = monitor.awaitLine("/EIGConsole/processMonitor BusinessStatusReport", "processId=p1", "stepId=s2");
            String p2 = monitor.awaitLine("/EIGConsole/processMonitor BusinessStatusReport", "processId=p2");
            // The first word of a received line marks the post it came in: both p1 rows share it
            // while p2 has another, so rows are grouped into one post per processId.
            assertEquals(p1.split(" ")[0], p1Done.split(" ")[0], "one post for p1");
            assertTrue(!p2.split(" ")[0].equals(p1.split(" ")[0]), "another for p2");
            // errorInfo takes all the remaining words of the row, and generateTime is rebuilt from
            // the compact date and time fields.
            assertTrue(p2.contains("errorInfo=timeout while calling") && p2.contains("generateTime=2026-12-01 10:00:02"), p2);
            String detail = monitor.awaitLine("/EIGConsole/processMonitor BusinessDetailsReport", "processId=p3");
            assertTrue(detail.contains("businessInfo=second payload") && detail.contains("extType=EXT") && detail.contains("result=ERR"), detail);
            monitor.awaitLine("/EIGConsole/processMonitor BusinessDetailsReport", "processId=p1", "businessInfo=first payload");

            Path detailTrace = agent.node("ua", "process").resolve("trcs/Detail.20261201_1000.trcs");
            // As in the stats test, the detail file ends with a row cut off after its process id;
            // the full row before it is sent, and the cut-off row only once the rest is appended
            // below.
            Files.writeString(detailTrace, "20261201 10:00:04 p4 s1 EXT org1 order OK third payload\n20261201 10:00:05 p4", StandardOpenOption.APPEND);
            monitor.awaitLine("/EIGConsole/processMonitor BusinessDetailsReport", "processId=p4", "businessInfo=third payload");
            Files.writeString(detailTrace, " s2 EXT org1 order OK fourth payload\n", StandardOpenOption.APPEND);
            monitor.awaitLine("/EIGConsole/processMonitor BusinessDetailsReport", "processId=p4", "businessInfo=fourth payload");
        }
    }

    @Test
    void eigFilesArePostedAndDeletedOnceAccepted() throws Exception {
        try (Agent agent = agent("EIGReportInUse")) {
            agent.createUa("eig");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("flowId", "f-1");
            map.put("state", "done");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(map);
            }
            // The payload is a serialized HashMap, Base64 encoded by the MIME encoder, which
            // breaks its output into lines with CRLF; splitting on those writes the encoding as
            // separate lines of the trace file.
            String encoded = Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
            Path file = trace(agent, "eig", "EIG.20261201_1000.trcs", encoded.split("\r\n"));
            // The post to the eiga path holds the map's entries as JSON pairs, plus nodeName and
            // hostMachineName taken from ManageID.
            String line = monitor.awaitLine("/center/eiga", "\"nodeName\":\"eig\"");
            for (String pair : new String[] { "\"flowId\":\"f-1\"", "\"state\":\"done\"", "\"hostMachineName\":\"host-7\"" }) {
                assertTrue(line.contains(pair), line);
            }
            // Deletion follows acceptance, so the file is polled every 200 ms for up to 10
            // seconds.
            long end = System.currentTimeMillis() + 10000;
            while (Files.exists(file)) {
                assertTrue(System.currentTimeMillis() < end, "the file is deleted after OK");
                Thread.sleep(200);
            }
        }
    }

    @Test
    void heartbeatsGoOutForTheNodesThatAreOn() throws Exception {
        try (Agent agent = agent("EIGHeartInUse")) {
            agent.createUa("beating");
            agent.createUa("resting");
            // Only beating gets a .status file, rewritten with the current time and ON on each
            // turn until two heartbeats have arrived; resting never gets one.
            long end = System.currentTimeMillis() + 30000;
            while (monitor.lines("/center/eigh", "\"nodeName\":\"beating\"").size() < 2) {
                assertTrue(System.currentTimeMillis() < end, "heartbeats for the node that is ON");
                String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                Files.write(agent.node("ua", "beating").resolve("bin/.status"), (now + " beating ON 1 R\n").getBytes(StandardCharsets.ISO_8859_1));
                Thread.sleep(200);
            }
            assertTrue(monitor.awaitLine("/center/eigh", "\"nodeName\":\"beating\"").contains("\"hostMachineName\":\"host-7\""));
            // lines with this one filter searches every path, so resting must be absent from
            // everything the monitor received.
            assertTrue(monitor.lines("\"nodeName\":\"resting\"").isEmpty());
        }
    }
}
