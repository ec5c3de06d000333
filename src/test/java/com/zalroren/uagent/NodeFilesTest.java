/*
 * Drives one agent, started once for the class, through the UAgentClient calls that read, write,
 * list, move and delete the files of its service nodes, then checks both the replies and the bytes
 * that land under the agent's home. The setup creates one node of each type from 1 to 4 (ua1, mb1,
 * sp1, flow1), and all tests share them, so files written by one test stay for later ones. The
 * helpers build test data and stage files: content gives multi-chunk text with mixed line breaks
 * and non-ASCII bytes, binary gives a byte pattern, and upload, log and env stage uploads, log
 * files and environment entries. Some tests run external processes: the EncryptUtil tool, and sh
 * on the generated scripts.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalroren.uagent.bean.EnvironmentInfo;
import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.GetBrokerInfoCommand;
import com.zalroren.uagent.command.GetConfigCommand;
import com.zalroren.uagent.command.GetPrivilegeCommand;
import com.zalroren.uagent.command.GetSysArgsCommand;
import com.zalroren.uagent.command.GetTopicCommand;
import com.zalroren.uagent.command.GetWebServiceProxyCommand;
import com.zalroren.uagent.command.UAgentCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A node's files and settings through the agent. */
class NodeFilesTest {

    static Agent agent;

    /**
     * Runs once before all tests. The nodes made here are the fixtures the tests name, in type
     * order: ua1 (1), mb1 (2), sp1 (3) and flow1 (4).
     */
    @BeforeAll
    static void start() throws Exception {
        agent = Agent.start();
        agent.createUa("ua1");
        agent.createMb("mb1");
        UAgentClient.createProxy("sp1", "Gateway", Agent.HOST, agent.port, Agent.stream(Agent.SP_INI), 0);
        // flow1 is created through createMb with the extra "Flows" and "Yes" arguments, and the
        // config file test then addresses it as type 4.
        UAgentClient.createMb("flow1", Agent.HOST, agent.port, 0, "Flows", "Yes", Agent.stream(Agent.MB_INI));
    }

    /**
     * Closes the shared agent once the last test has run.
     */
    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /** Text of several chunks of 1024 bytes, with line breaks and bytes outside ASCII. */
    static byte[] content(String name) {
        // The section header ends in CRLF, so the text opens with a Windows line break before the
        // key lines.
        StringBuilder text = new StringBuilder("[" + name + "]\r\n");
        // The loop stops at the first line that takes the text to 3000 characters or more.
        // ISO-8859-1 maps each character, é and ü included, to one byte, so the result is at least
        // 3000 bytes: more than two full 1024-byte chunks and into a third.
        for (int i = 0; text.length() < 3000; i++) {
            // Line breaks alternate by index: i = 0, 3, 6 end in a bare LF and the rest in CRLF. A
            // round trip that rewrites line endings therefore fails the byte comparison.
            text.append("Key").append(i).append("=value \u00e9\u00fc ").append(i).append(i % 3 == 0 ? "\n" : "\r\n");
        }
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Shared by the topic and config reads. A GetConfigCommand is passed here too, so it is
     * assignable to GetTopicCommand.
     */
    static byte[] read(GetTopicCommand command) throws Exception {
        // Checks the result code first, with the agent's message as the failure text, so a refused
        // read reports why instead of failing on an empty stream.
        assertEquals(0, command.getResult(), command.getMsg());
        return command.getInputStream().readAllBytes();
    }

    /**
     * For type 1 to 4 the node name is names[type - 1]. Each node's file gets its own header text,
     * so a read from the wrong node differs in its first line.
     */
    @Test
    void configFileOfEveryNodeTypeReadsBackAsSaved() throws Exception {
        String[] names = { "ua1", "mb1", "sp1", "flow1" };
        for (int type = 1; type <= 4; type++) {
            byte[] ini = content("type " + type);
            UAgentCommand save = (UAgentCommand) UAgentClient.saveServiceNodeConfigFile(names[type - 1], Agent.HOST, agent.port, 0,
                    new ByteArrayInputStream(ini), type);
            assertEquals(0, save.getResult());
            GetConfigCommand get = (GetConfigCommand) UAgentClient.getServiveNodeConfigFile(Agent.HOST, agent.port, 0, names[type - 1], type);
            assertArrayEquals(ini, read(get), "type " + type);
        }
    }

    /**
     * Result 1 is the refusal in each case: a node name not registered, a name that climbs out of
     * the home with "..", the ACL of an unknown node, and an ACL type other than 0 or 1.
     */
    @Test
    void filesOfUnknownNodesAndOutsideTheHomeAreRefused() throws Exception {
        assertEquals(1, ((UAgentCommand) UAgentClient.getServiveNodeConfigFile(Agent.HOST, agent.port, 0, "nobody", 1)).getResult());
        assertEquals(1, ((UAgentCommand) UAgentClient.getServiveNodeConfigFile(Agent.HOST, agent.port, 0, "../../../..", 1)).getResult());
        assertEquals(1, ((UAgentCommand) UAgentClient.getAclConfigFile(Agent.HOST, agent.port, "0", 0, "nobody", 1)).getResult());
        UAgentCommand save = (UAgentCommand) UAgentClient.saveAclConfigFile("ua1", "2", Agent.HOST, agent.port, 0,
                new ByteArrayInputStream(content("acl")), 1);
        assertEquals(1, save.getResult(), "an ACL type other than 0 and 1 names no file");
    }

    /**
     * The topic file must come back byte-for-byte both through the agent and on disk as
     * config/soatopic.xml, so it is stored as sent. The web service proxy file is checked only
     * through the agent.
     */
    @Test
    void topicAndWebServiceProxyFilesReadBackAsSaved() throws Exception {
        byte[] topic = content("topic");
        UAgentClient.saveTopicConfigFile("mb1", Agent.HOST, agent.port, 0, new ByteArrayInputStream(topic));
        assertArrayEquals(topic, read((GetTopicCommand) UAgentClient.getTopicConfigFile(Agent.HOST, agent.port, 0, "mb1")));
        assertArrayEquals(topic, Files.readAllBytes(agent.node("mb", "mb1").resolve("config/soatopic.xml")));
        byte[] proxy = content("proxy");
        UAgentClient.saveWebServiceProxyConfigFile("mb1", Agent.HOST, agent.port, 0, new ByteArrayInputStream(proxy));
        GetWebServiceProxyCommand get = (GetWebServiceProxyCommand) UAgentClient.getWebserviceProxyConfigFile(Agent.HOST, agent.port, 0, "mb1");
        assertArrayEquals(proxy, get.getInputStream().readAllBytes());
    }

    /**
     * Each ACL type is saved for ua1 and read back as the same bytes. On disk the type 1 file
     * holds MIME Base64, so the agent encodes on save and decodes on read.
     */
    @Test
    void aclReadsBackAsSavedWithItsLineBreaks() throws Exception {
        for (String aclType : new String[] { "0", "1" }) {
            byte[] acl = content("acl " + aclType);
            UAgentCommand save = (UAgentCommand) UAgentClient.saveAclConfigFile("ua1", aclType, Agent.HOST, agent.port, 0,
                    new ByteArrayInputStream(acl), 1);
            assertEquals(0, save.getResult());
            GetPrivilegeCommand get = (GetPrivilegeCommand) UAgentClient.getAclConfigFile(Agent.HOST, agent.port, aclType, 0, "ua1", 1);
            assertEquals(0, get.getResult());
            assertArrayEquals(acl, get.getInputStream().readAllBytes(), "aclType " + aclType);
        }
        // The loop ends on type "1", so the stored ua1_proxy.acl is compared with content("acl
        // 1").
        Path stored = agent.node("ua", "ua1").resolve("config/ua1_proxy.acl");
        assertArrayEquals(content("acl 1"), Base64.getMimeDecoder().decode(Files.readAllBytes(stored)), "stored Base64-encoded");
    }

    /** util.EncryptUtil, run in the given folder, asks for -e or -d, then a path, on standard input. */
    static void encryptUtil(String flag, Path folder, String path) throws Exception {
        // The tool runs in the given folder so that a bare file name resolves there.
        Process tool = Agent.javaMain("com.zalroren.uagent.util.EncryptUtil").directory(folder.toFile()).redirectErrorStream(true).start();
        tool.getOutputStream().write((flag + "\n" + path + "\n").getBytes());
        // Closing standard input ends the answers the tool reads.
        tool.getOutputStream().close();
        // Draining the merged output before waitFor keeps the tool from blocking on a full pipe.
        // The output itself is not checked.
        tool.getInputStream().readAllBytes();
        assertTrue(tool.waitFor(30, TimeUnit.SECONDS));
    }

    /**
     * mb1 is type 2 here, and with ACL type 0 the stored file is mb1.acl. Decoding writes decode_
     * plus the file name, and encoding writes encode_ plus the name, both in the folder the tool
     * runs in.
     */
    @Test
    void encryptUtilDecodesAStoredAclAndEncodesAPlainOne() throws Exception {
        byte[] acl = content("acl");
        UAgentClient.saveAclConfigFile("mb1", "0", Agent.HOST, agent.port, 0, new ByteArrayInputStream(acl), 2);
        Path config = agent.node("mb", "mb1").resolve("config");
        encryptUtil("-d", config, config.resolve("mb1.acl").toString());
        assertArrayEquals(acl, Files.readAllBytes(config.resolve("decode_mb1.acl")));
        Files.write(config.resolve("plain.acl"), acl);
        encryptUtil("-e", config, config.resolve("plain.acl").toString());
        byte[] encoded = Files.readAllBytes(config.resolve("encode_plain.acl"));
        // MIME Base64 breaks lines at 76 characters with CRLF, so about 3000 bytes give several
        // lines and the first one is full width.
        assertTrue(new String(encoded).split("\r\n")[0].length() == 76, "76-column lines");
        assertArrayEquals(acl, Base64.getMimeDecoder().decode(encoded));
        encryptUtil("-d", config, "encode_plain.acl");
        assertArrayEquals(acl, Files.readAllBytes(config.resolve("decode_encode_plain.acl")), "a bare file name, in the folder the tool runs in");
    }

    /**
     * The same monitor settings are read back through two calls, getSysConfigArgs and
     * getBrokerInfo, for an adapter (type 1) and then for a broker (type 2).
     */
    @Test
    void monitorSettingsAreWrittenIntoTheNodeIniAndReadBack() throws Exception {
        UAgentClient.updateSystemMonitorInfo("ua1", Agent.HOST, agent.port, 1, "0", "45");
        GetSysArgsCommand args = (GetSysArgsCommand) UAgentClient.getSysConfigArgs(Agent.HOST, agent.port, "ua1", 1, 0);
        assertEquals(Arrays.asList("0", "45"), Arrays.asList(args.getOpenSystemMonitor(), args.getReportFrequency()));
        GetBrokerInfoCommand info = (GetBrokerInfoCommand) UAgentClient.getBrokerInfo("ua1", Agent.HOST, agent.port, 1);
        assertEquals(Arrays.asList("0", "45"), Arrays.asList(info.getOpenSysMonitor(), info.getReportFrequency()));

        UAgentClient.updateSystemMonitorInfo("mb1", Agent.HOST, agent.port, 2, "1", "120");
        info = (GetBrokerInfoCommand) UAgentClient.getBrokerInfo("mb1", Agent.HOST, agent.port, 2);
        assertEquals(0, info.getResult());
        assertEquals(Arrays.asList("1", "120"), Arrays.asList(info.getOpenSysMonitor(), info.getReportFrequency()));
        // The broker's ini must hold the new frequency on a line that ends in a bare LF.
        assertTrue(new String(Files.readAllBytes(agent.node("mb", "mb1").resolve("config/messagebroker.ini"))).contains("ReportFrequency=120\n"));
    }

    /** Uploads local bytes into a folder of ua1 through the agent. */
    static UAgentCommand upload(byte[] data, String folder, String name) throws Exception {
        // Defaults to node ua1 of type 1.
        return upload("ua1", 1, data, folder, name);
    }

    static UAgentCommand upload(String node, int type, byte[] data, String folder, String name) throws Exception {
        // uploadFile reads from a local path, so the bytes are first written to a temporary file,
        // which is deleted once the call has returned.
        Path local = Files.createTempFile("upload", ".bin");
        Files.write(local, data);
        UAgentCommand upload = (UAgentCommand) UAgentClient.uploadFile(node, local.toString(), folder, name, Agent.HOST, agent.port, 0, type);
        Files.delete(local);
        return upload;
    }

    /**
     * Builds a varying pattern: i * 7 plus one for every 256 bytes, keeping the low 8 bits. For i
     * = 300 this is 2100 + 1 = 2101, stored as 2101 - 8 * 256 = 53.
     */
    static byte[] binary(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + i / 256);
        }
        return data;
    }

    /**
     * 25000 bytes of the pattern must match on disk under repository/bo-libs, and again when
     * downloaded into memory.
     */
    @Test
    void uploadedFileDownloadsByteForByte() throws Exception {
        byte[] data = binary(25000);
        assertEquals(0, upload(data, "/repository/bo-libs", "orders.jar").getResult());
        assertArrayEquals(data, Files.readAllBytes(agent.node("ua", "ua1").resolve("repository/bo-libs/orders.jar")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UAgentClient.downloadFile("ua1", "orders.jar", "/repository/bo-libs", Agent.HOST, agent.port, 0, out, 1);
        assertArrayEquals(data, out.toByteArray());
    }

    /**
     * The listing separates names with "|". The node's own uadapter.ini and environment.ini, which
     * sit in config, must not appear. A missing folder gives the message NOT_EXIST instead of a
     * list.
     */
    @Test
    void fileListNamesTheFolderFilesButNotTheNodeOwnOnes() throws Exception {
        upload("<map/>".getBytes(), "/config", "mapping.xml");
        UAgentCommand list = (UAgentCommand) UAgentClient.getFileList("ua1", "/config", Agent.HOST, agent.port, 0, 1);
        assertTrue(list.getMsg().contains("mapping.xml|"), list.getMsg());
        assertTrue(!list.getMsg().contains("uadapter.ini") && !list.getMsg().contains("environment.ini"), list.getMsg());
        list = (UAgentCommand) UAgentClient.getFileList("ua1", "/nowhere", Agent.HOST, agent.port, 0, 1);
        assertEquals("NOT_EXIST", list.getMsg());
    }

    /**
     * isFileExist answers EXIST or NOT_EXIST in the message. A second delete of the same file
     * gives result 1.
     */
    @Test
    void deleteFileRemovesTheFileAndIsFileExistTellsSo() throws Exception {
        upload("x".getBytes(), "/config", "old.xml");
        UAgentCommand exist = (UAgentCommand) UAgentClient.isFileExist(Agent.HOST, agent.port, 0, "ua1", "config/old.xml", 1);
        assertEquals("EXIST", exist.getMsg());
        UAgentCommand delete = (UAgentCommand) UAgentClient.deleteFile("ua1", "/config", "old.xml", Agent.HOST, agent.port, 0, 1);
        assertEquals(0, delete.getResult());
        exist = (UAgentCommand) UAgentClient.isFileExist(Agent.HOST, agent.port, 0, "ua1", "config/old.xml", 1);
        assertEquals("NOT_EXIST", exist.getMsg());
        delete = (UAgentCommand) UAgentClient.deleteFile("ua1", "/config", "old.xml", Agent.HOST, agent.port, 0, 1);
        assertEquals(1, delete.getResult());
    }

    /**
     * outside.txt sits in the ua folder, beside ua1's own folder and one level above it. Uploads,
     * downloads and deletes that climb there with ".." must be refused and must leave the file
     * alone.
     */
    @Test
    void fileJobsStayInsideTheNodeFolder() throws Exception {
        Path outside = agent.node("ua", "outside.txt");
        Files.write(outside, "kept".getBytes());
        assertEquals(1, upload("x".getBytes(), "/config/../..", "escaped.bin").getResult());
        assertTrue(!Files.exists(agent.node("ua", "escaped.bin")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UAgentClient.downloadFile("ua1", "outside.txt", "/..", Agent.HOST, agent.port, 0, out, 1);
        // A refused download writes no bytes to the stream.
        assertEquals(0, out.size());
        assertEquals(1, ((UAgentCommand) UAgentClient.deleteFile("ua1", "/..", "outside.txt", Agent.HOST, agent.port, 0, 1)).getResult());
        assertTrue(Files.exists(outside));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            // A zip entry whose path climbs two levels out of config must not be written when the
            // archive is unpacked.
            entries.putNextEntry(new ZipEntry("config/../../escaped.xml"));
            entries.write("<x/>".getBytes());
        }
        // The archive is uploaded with an empty folder and then named to extZipFile as
        // /local/escape.zip, as in the unpacking test below.
        upload(zip.toByteArray(), "", "escape.zip");
        assertEquals(1, ((UAgentCommand) UAgentClient.extZipFile("ua1", "/local/escape.zip", Agent.HOST, agent.port, 0, 1)).getResult());
        assertTrue(!Files.exists(agent.node("ua", "escaped.xml")));
    }

    /**
     * Only entries under config/ and repository/ are unpacked; directory entries get no body.
     * other.txt is skipped, and the archive itself is not left in the node folder afterwards.
     */
    @Test
    void extZipFileUnpacksConfigAndRepositoryAndDropsTheZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String[] entry : new String[][] { { "config/", null }, { "config/soabo.xml", "<bo/>" },
                    { "repository/xsls/", null }, { "repository/xsls/order.xsl", "<xsl/>" }, { "other.txt", "skipped" } }) {
                out.putNextEntry(new ZipEntry(entry[0]));
                if (entry[1] != null) {
                    out.write(entry[1].getBytes());
                }
                out.closeEntry();
            }
        }
        upload(zip.toByteArray(), "", "deploy.zip");
        UAgentCommand ext = (UAgentCommand) UAgentClient.extZipFile("ua1", "/local/deploy.zip", Agent.HOST, agent.port, 0, 1);
        assertEquals(0, ext.getResult());
        Path node = agent.node("ua", "ua1");
        assertEquals("<bo/>", Files.readString(node.resolve("config/soabo.xml")));
        assertEquals("<xsl/>", Files.readString(node.resolve("repository/xsls/order.xsl")));
        assertTrue(!Files.exists(node.resolve("other.txt")) && !Files.exists(node.resolve("deploy.zip")));
    }

    /**
     * Writes one log file into ua1's logs folder, one given line per line of the file.
     */
    static void log(String name, String... lines) throws Exception {
        Files.write(agent.node("ua", "ua1").resolve("logs/" + name), Arrays.asList(lines));
    }

    /**
     * Only trace files of the day asked for come back, newest first, each followed by "|". Files
     * of the day before and the day after, and an error file of the same day, are left out.
     */
    @Test
    void seeLogListsTheLogsOfTheDays() throws Exception {
        log("trace.20261130_2300.log", "x");
        log("trace.20261201_0900.log", "x");
        log("trace.20261201_1000.log", "x");
        log("trace.20261202_0000.log", "x");
        log("error.20261201_0900.log", "x");
        UAgentCommand see = (UAgentCommand) UAgentClient.seeLog("ua1", "trace", "20261201", "20261201", Agent.HOST, agent.port, 0, 1);
        assertEquals("trace.20261201_1000.log|trace.20261201_0900.log|", see.getMsg());
    }

    /**
     * Uses a second agent started with TimeOut=3, on which no node named nobody was created. Both
     * calls must come back with a message starting "1|" within 30 seconds; the preemptive timeout
     * fails the test if either call hangs.
     */
    @Test
    void seeLogAndSeeEigDeployFileOfAnUnknownNodeEnd() throws Exception {
        try (Agent other = Agent.start("TimeOut=3")) {
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                UAgentCommand see = (UAgentCommand) UAgentClient.seeLog("nobody", "trace", "20261201", "20261201", Agent.HOST, other.port, 0, 1);
                assertTrue(see.getMsg().startsWith("1|"), see.getMsg());
                see = (UAgentCommand) UAgentClient.seeEigDeployFile("nobody", Agent.HOST, other.port, 0);
                assertTrue(see.getMsg().startsWith("1|"), see.getMsg());
            });
        }
    }

    /**
     * Lines are chosen by their leading time stamp across several files. In the first case the
     * start at 10:15 drops c and the unstamped "  continued" line below it. The end at 11:00 keeps
     * f, stamped 11:00:00, but not g.
     */
    @Test
    void downloadTimeLogSendsTheLinesBetweenTheTimes() throws Exception {
        log("audit.20261201_0900.log", "2026-12-01 09:00:01 a", "2026-12-01 09:59:59 b");
        log("audit.20261201_1000.log", "2026-12-01 10:00:05 c", "  continued", "2026-12-01 10:15:00 d", "2026-12-01 10:30:00 e");
        log("audit.20261201_1100.log", "2026-12-01 11:00:00 f", "2026-12-01 11:20:00 g");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UAgentClient.downloadTimeLog("ua1", "TRACE_LOG", "audit", "2026-12-01 10:15", "2026-12-01 11:00", Agent.HOST, agent.port, 0, out, 1);
        assertEquals("2026-12-01 10:15:00 d\n2026-12-01 10:30:00 e\n2026-12-01 11:00:00 f\n", out.toString());

        // Error log stamps use slashes, yet the range is still given with dashes. From 09:10 to
        // 09:40 only b, at 09:30, falls inside.
        log("error.20261201_0900.log", "2026/12/01 09:00:01 a", "2026/12/01 09:30:00 b", "2026/12/01 09:45:00 c");
        out = new ByteArrayOutputStream();
        UAgentClient.downloadTimeLog("ua1", "ERROR_LOG", "error", "2026-12-01 09:10", "2026-12-01 09:40", Agent.HOST, agent.port, 0, out, 1);
        assertEquals("2026/12/01 09:30:00 b\n", out.toString());

        // A 12000-character line plus its 20-character stamp must come through whole.
        String longLine = "2026-12-01 12:00:00 " + "x".repeat(12000);
        log("audit.20261201_1200.log", longLine, "2026-12-01 12:00:01 h");
        out = new ByteArrayOutputStream();
        UAgentClient.downloadTimeLog("ua1", "TRACE_LOG", "audit", "2026-12-01 12:00", "2026-12-01 12:30", Agent.HOST, agent.port, 0, out, 1);
        assertEquals(longLine + "\n2026-12-01 12:00:01 h\n", out.toString(), "a line longer than the 10 KB buffer");
    }

    /**
     * Builds one environment entry. The param type decides how the agent uses the value, as the
     * two script tests show.
     */
    static EnvironmentInfo env(String key, String value, String type) {
        EnvironmentInfo info = new EnvironmentInfo();
        info.setEnvKey(key);
        info.setEnvValue(value);
        info.setParamType(type);
        return info;
    }

    /** Runs a generated script with sh, the way the start scripts run it, and returns what it printed. */
    static String sh(Path script) throws Exception {
        // UA_CP and UA_LIB are set in the environment because the generated scripts extend them,
        // and their values show up in what the script prints.
        ProcessBuilder builder = new ProcessBuilder("sh", script.toString()).redirectErrorStream(true);
        builder.environment().put("UA_CP", ".");
        builder.environment().put("UA_LIB", "/ua/libs");
        Process process = builder.start();
        String printed = new String(process.getInputStream().readAllBytes());
        // Exit code 0 is required so that a script error is not hidden behind a partial printout.
        assertEquals(0, process.waitFor());
        return printed;
    }

    /**
     * Both type 4 entries are appended, in the order sent, to UA_CP, which starts as "." and is
     * joined with ":". The space in the second path is kept.
     */
    @Test
    void hostEnvScriptPrintsTheClasspathSent() throws Exception {
        UAgentCommand create = (UAgentCommand) UAgentClient.createHostEnvParamFileCommand(Agent.HOST, agent.port,
                new ArrayList<Object>(Arrays.asList(env("ORDERS_LIB", "/opt/orders/lib/orders.jar", "4"), env("DRIVERS", "/opt/db/driver one.jar", "4"))));
        assertEquals(0, create.getResult());
        assertEquals("UA_CP=.:/opt/orders/lib/orders.jar:/opt/db/driver one.jar\n", sh(agent.home.resolve("bin/setclasspath.sh")));
    }

    @Test
    void nodeEnvScriptPrintsTheValuesSent() throws Exception {
        // The key-less entries of type 1, 2 and 3 supply the JVM parameters, LANG and a native
        // library path. The type 4 entry is appended to UA_CP.
        UAgentCommand create = (UAgentCommand) UAgentClient.createNodeEnvParamFileCommand(Agent.HOST, agent.port, "ua1", "1",
                new ArrayList<Object>(Arrays.asList(env("ORDERS_HOME", "/opt/orders", "4"))),
                new ArrayList<Object>(Arrays.asList(env(null, "-Xms64m  -Xmx256m", "1"), env(null, "en_US.UTF-8", "2"), env(null, "/opt/native", "3"))));
        assertEquals(0, create.getResult());
        String printed = sh(agent.node("ua", "ua1").resolve("bin/setNodeEnv.sh"));
        // The double space between the JVM options comes out as a single "#".
        assertTrue(printed.startsWith("JVM_PARAM=-Xms64m#-Xmx256m; JAVA_LIBRARY_PATH="), printed);
        // Only the ends of JAVA_LIBRARY_PATH are pinned: UA_LIB followed by /opt/native closes it.
        assertTrue(printed.endsWith(":/ua/libs:/opt/native; LANG=en_US.UTF-8; UA_CP=.:/opt/orders\n"), printed);
    }

    /**
     * The deploy file is uploaded to mb1 (type 2) and listed back as its name, a dash, a 14-digit
     * suffix and "|".
     */
    @Test
    void seeEigDeployFileListsTheUploadedDeployFiles() throws Exception {
        upload("mb1", 2, "zip".getBytes(), "/eig-deploy-file", "flows.zip");
        UAgentCommand see = (UAgentCommand) UAgentClient.seeEigDeployFile("mb1", Agent.HOST, agent.port, 0);
        assertTrue(see.getMsg().matches("flows\\.zip-\\d{14}\\|"), see.getMsg());
    }

    @Test
    void saveLastModDeployCopiesConfigAndRepository() throws Exception {
        // Puts a file in the repository so the backup has something beyond config to copy.
        Files.write(agent.node("mb", "mb1").resolve("repository/xsls/route.xsl"), "<xsl/>".getBytes());
        UAgentCommand save = (UAgentCommand) UAgentClient.saveLastModDeploy("mb1", Agent.HOST, agent.port, 0);
        assertEquals(0, save.getResult());
        Path backups = agent.node("mb", "mb1").resolve("eig-mb-deploy-bak");
        // The backup is polled every 100 ms for up to 10 s, since the copy may still be running
        // when the reply comes. The loop waits until the first folder under eig-mb-deploy-bak
        // holds both the repository file and messagebroker.ini.
        long end = System.currentTimeMillis() + 10000;
        Path copy = null;
        while (copy == null || !Files.exists(copy.resolve("repository/xsls/route.xsl")) || !Files.exists(copy.resolve("config/messagebroker.ini"))) {
            assertTrue(System.currentTimeMillis() < end, "the backup holds config and repository");
            Thread.sleep(100);
            // Files.list keeps the directory open until its stream is closed, hence the
            // try-with-resources.
            try (java.util.stream.Stream<Path> times = Files.list(backups)) {
                copy = times.findFirst().orElse(null);
            }
        }
        // The backup folder is named by 14 digits, and its messagebroker.ini must match the node's
        // byte for byte.
        assertTrue(copy.getFileName().toString().matches("\\d{14}"));
        assertArrayEquals(Files.readAllBytes(agent.node("mb", "mb1").resolve("config/messagebroker.ini")),
                Files.readAllBytes(copy.resolve("config/messagebroker.ini")));
    }
}
