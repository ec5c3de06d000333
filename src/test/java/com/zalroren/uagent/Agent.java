package com.zalroren.uagent;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.UAgentCommand;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The agent as users run it: ProxyService.main in its own JVM, on a temporary copy of the shipped
 * home, listening on a free port.
 */
final class Agent implements AutoCloseable {

    static final String HOST = "127.0.0.1";

    final Path home;
    final int port;
    final Process process;
    boolean ownsHome;

    private Agent(Path home, int port, Process process) {
        this.home = home;
        this.port = port;
        this.process = process;
    }

    /**
     * Starts an agent on a new copy of the shipped home, which it deletes when closed; each setting
     * is a "Key=value" line of uagent.ini.
     */
    static Agent start(String... settings) throws Exception {
        return startOnCopy(false, settings);
    }

    /** As start, with the node runtimes laid out in the home (see installRuntime). */
    static Agent startWithRuntime(String... settings) throws Exception {
        return startOnCopy(true, settings);
    }

    private static Agent startOnCopy(boolean runtime, String... settings) throws Exception {
        Path home = copyHome();
        if (runtime) {
            installRuntime(home);
        }
        Agent agent = start(home, settings);
        agent.ownsHome = true;
        return agent;
    }

    /** Starts an agent on the given home, which it leaves in place when closed. */
    static Agent start(Path home, String... settings) throws Exception {
        int port = freePort();
        List<String> all = new ArrayList<String>(List.of(settings));
        all.add("ListenerPort=" + port);
        configure(home.resolve("config/uagent.ini"), all);
        return launch(home, port);
    }

    /** Starts an agent on the home as it is configured, which listens on the given port. */
    static Agent launch(Path home, int port) throws Exception {
        ProcessBuilder builder = javaMain("com.zalroren.uagent.service.ProxyService", home.toString());
        builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("agent.log").toFile()));
        Agent agent = new Agent(home, port, builder.start());
        agent.awaitPing();
        return agent;
    }

    /** A copy of the shipped home in a new temporary folder, without the runtime a README step lays out. */
    static Path copyHome() throws IOException {
        Path source = Paths.get("home").toAbsolutePath();
        Path target = Files.createTempDirectory("uagent-home").toRealPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path relative = source.relativize(path);
                if (!relative.startsWith("jre") && !relative.startsWith("libs")) {
                    Files.copy(path, target.resolve(relative.toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target;
    }

    /**
     * Lays out what an installed product has for its node runtimes: HOME/jre, a link to this JDK,
     * and HOME/libs with a jar of the project's classes and stand-ins.
     */
    static void installRuntime(Path home) throws Exception {
        Files.createSymbolicLink(home.resolve("jre"), Paths.get(System.getProperty("java.home")));
        Files.createDirectories(home.resolve("libs"));
        Process jar = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "jar").toString(), "cf",
                home.resolve("libs/uagent.jar").toString(), "-C", "target/classes", ".").inheritIO().start();
        if (jar.waitFor() != 0) {
            throw new IllegalStateException("jar failed");
        }
    }

    /** Sets each "Key=value" line in an ini file, adding the missing ones to its first section. */
    static void configure(Path ini, List<String> settings) throws IOException {
        List<String> lines = new ArrayList<String>(Files.readAllLines(ini, StandardCharsets.ISO_8859_1));
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf('=') + 1);
            int at = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith(key)) {
                    at = i;
                }
            }
            if (at >= 0) {
                lines.set(at, setting);
            } else {
                lines.add(1, setting);
            }
        }
        Files.write(ini, lines, StandardCharsets.ISO_8859_1);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A project main class in its own JVM, on this test run's class path. */
    static ProcessBuilder javaMain(String main, String... args) {
        List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }

    /** Waits until the agent answers a ping, or fails when it has exited. */
    void awaitPing() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                UAgentCommand ping = (UAgentCommand) UAgentClient.pingHost(HOST, port, 0);
                if (ping.getResult() == 0 && ping.getMsg() != null) {
                    return;
                }
            } catch (IOException notYet) {
                // not listening yet
            }
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the agent did not start:\n" + log());
            }
            Thread.sleep(200);
        }
    }

    static final String UA_INI = "[Business Domain]\nBusinessEntityName=Orders\nServiceName=OrderService\n"
            + "AppRegistryKey_1=soaSock\nCategory=1101\n\n[soaSock]\nTransportInUse=SOCKET\n\n"
            + "[Monitor]\nOpenSystemMonitor=1\nReportFrequency=30\n";

    static final String MB_INI = "[Business Domain]\nBusinessEntityName=Payments\nServiceName=PayService\n"
            + "ServiceDispatchPattern=route\nAppRegistryKey_1=mbSock\nShutdownName=/bin/shutdown.mb\n\n"
            + "[mbSock]\nTransportInUse=SOCKET\n\n[Monitor]\nOpenSystemMonitor=0\nReportFrequency=60\n";

    static final String SP_INI = "[Business Domain]\nBusinessEntityName=Gateway\nServiceName=GatewayService\n";

    /** Creates a socket uadapter of category 1101 with UA_INI as its uadapter.ini. */
    UAgentCommand createUa(String name) throws Exception {
        return (UAgentCommand) UAgentClient.createUa(name, HOST, port, 0, "1101", "Orders", "2", "0", stream(UA_INI));
    }

    /** Creates a socket broker with MB_INI as its messagebroker.ini. */
    UAgentCommand createMb(String name) throws Exception {
        return (UAgentCommand) UAgentClient.createMb(name, HOST, port, 0, "Payments", "No", stream(MB_INI));
    }

    static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A node's folder: kind is ua, mb or sp. */
    Path node(String kind, String name) {
        return home.resolve("servicenodes/" + kind + "/" + name);
    }

    String status(String name, int type) throws Exception {
        return UAgentClient.getServiceNodeStatus(HOST, port, name, type, 0);
    }

    /** Waits until the agent reports the node's status as expected, or fails after 30 seconds. */
    void awaitStatus(String name, int type, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(status(name, type))) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException(name + " is not " + expected + ":\n" + log());
            }
            Thread.sleep(250);
        }
    }

    String log() throws IOException {
        File file = home.resolve("agent.log").toFile();
        return file.exists() ? Files.readString(file.toPath(), StandardCharsets.ISO_8859_1) : "";
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        if (!ownsHome) {
            return;
        }
        // a node runtime still running exits once its bin folder is gone
        try (Stream<Path> paths = Files.walk(home)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
