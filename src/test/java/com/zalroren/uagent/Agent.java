package com.zalroren.uagent;

import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.UAgentCommand;

import java.io.File;
import java.io.IOException;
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

    private Agent(Path home, int port, Process process) {
        this.home = home;
        this.port = port;
        this.process = process;
    }

    /** Starts an agent on a new copy of the shipped home; each setting is a "Key=value" line of uagent.ini. */
    static Agent start(String... settings) throws Exception {
        return start(copyHome(), settings);
    }

    static Agent start(Path home, String... settings) throws Exception {
        int port = freePort();
        List<String> all = new ArrayList<String>(List.of(settings));
        all.add("ListenerPort=" + port);
        configure(home.resolve("config/uagent.ini"), all);
        ProcessBuilder builder = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
                "com.zalroren.uagent.service.ProxyService", home.toString());
        builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("agent.log").toFile()));
        Agent agent = new Agent(home, port, builder.start());
        agent.awaitPing();
        return agent;
    }

    /** A copy of the shipped home in a new temporary folder. */
    static Path copyHome() throws IOException {
        Path source = Paths.get("home").toAbsolutePath();
        Path target = Files.createTempDirectory("uagent-home").toRealPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target;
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

    static String java() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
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

    String log() throws IOException {
        File file = home.resolve("agent.log").toFile();
        return file.exists() ? Files.readString(file.toPath(), StandardCharsets.ISO_8859_1) : "";
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        try (Stream<Path> paths = Files.walk(home)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
