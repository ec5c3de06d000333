package com.zalroren.uagent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The stand-in monitor server, run as its own process on a free port. */
final class MonitorServerProcess implements AutoCloseable {

    final int port;
    private final Path output;
    private final Process process;

    MonitorServerProcess() throws Exception {
        port = Agent.freePort();
        output = Files.createTempFile("monitor", ".log");
        process = Agent.javaMain("monitor.MonitorServer", String.valueOf(port)).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        awaitLine("listening");
    }

    String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    List<String> lines() throws Exception {
        return new ArrayList<String>(Files.readAllLines(output, StandardCharsets.UTF_8));
    }

    /** The lines that hold every one of the parts. */
    List<String> lines(String... parts) throws Exception {
        List<String> found = new ArrayList<String>();
        for (String line : lines()) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                found.add(line);
            }
        }
        return found;
    }

    /** Waits up to 30 seconds for a line that holds every one of the parts, and returns it. */
    String awaitLine(String... parts) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (lines(parts).isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no line with " + List.of(parts) + " in:\n" + String.join("\n", lines()));
            }
            Thread.sleep(200);
        }
        return lines(parts).get(0);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        Files.deleteIfExists(output);
    }
}
