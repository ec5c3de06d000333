/*
 * Runs three command-line tools of the project, each in a child JVM started by run(), and checks
 * what they leave behind or print. Two tests build embedded Derby databases, shut them down so the
 * child can open them, describe them to MetaData in a databases.ini, and then read the copied
 * tables and rewritten node ini files back. The last test compares the number StatsReportListener
 * prints with a time parsed in this JVM.
 */
package com.zalroren.uagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** util.MetaData, the migration tool, and StatsReportListener's main. */
class ToolsTest {

    /**
     * Driver class written into DB.DriverClass for both connections of each databases.ini.
     */
    static final String DRIVER = "org.apache.derby.iapi.jdbc.AutoloadedDriver";

    /** Runs a main class of the project in its own JVM and returns what it printed. */
    static String run(String main, String... args) throws Exception {
        Process process = Agent.javaMain(main, args).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never stalls on a full pipe;
        // readAllBytes returns once the child closes its output.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return printed;
    }

    static Connection derby(Path folder) throws Exception {
        // create=true makes the database folder on first use; the same app user and password go
        // into databases.ini.
        return DriverManager.getConnection("jdbc:derby:" + folder + ";create=true", "app", "app");
    }

    /** Lets another JVM open the database. */
    static void shutdown(Path folder) {
        try {
            DriverManager.getConnection("jdbc:derby:" + folder + ";shutdown=true");
        } catch (SQLException shutDown) {
            // Derby reports a shutdown as an exception
        }
    }

    @Test
    void metaDataCopiesTheTablesAndMovesTheNodePaths(@TempDir Path work) throws Exception {
        try (Agent source = Agent.start()) {
            source.createUa("ua1");
            source.createMb("mb1");
            // The target home is a fresh copy, into which the node ini files are written by hand
            // below.
            Path out = Agent.copyHome();
            String in = source.home.toString();
            for (String node : new String[] { "ua/ua1/config/uadapter.ini", "mb/mb1/config/messagebroker.ini" }) {
                Path ini = out.resolve("servicenodes/" + node);
                Files.createDirectories(ini.getParent());
                // Each copied ini gets a [System] section whose WorkPath still names the source
                // home, with CRLF line ends, for MetaData to rewrite.
                Files.writeString(ini, Files.readString(source.home.resolve("servicenodes/" + node)) + "\r\n[System]\r\nWorkPath=" + in
                        + "/servicenodes/" + node + "\r\n", StandardCharsets.ISO_8859_1);
            }
            for (String db : new String[] { "in", "out" }) {
                // NODE_CONFIG must exist in both databases; only the IN one gets rows.
                try (Connection connection = derby(work.resolve(db)); Statement statement = connection.createStatement()) {
                    statement.execute("CREATE TABLE NODE_CONFIG (ID INT, NAME VARCHAR(20), CONFIGURATION_INFO VARCHAR(200))");
                }
            }
            try (Connection connection = derby(work.resolve("in"));
                    PreparedStatement insert = connection.prepareStatement("INSERT INTO NODE_CONFIG VALUES (?, ?, ?)")) {
                insert.setInt(1, 1);
                insert.setString(2, "ua1");
                insert.setString(3, "WorkPath=" + in + "/servicenodes/ua/ua1");
                insert.execute();
                insert.setInt(1, 2);
                insert.setString(2, "mb1");
                insert.setString(3, "WorkPath=" + in + "/servicenodes/mb/mb1");
                insert.execute();
            }
            Path ini = work.resolve("databases.ini");
            // TABLES names the table to copy, and the WorkPath section gives the home prefix to
            // replace, INDirectory, and its replacement, OUTDirectory.
            Files.writeString(ini, "[IN Connection]\nDB.DriverClass=" + DRIVER + "\nDB.URL=jdbc:derby:" + work.resolve("in") + "\nDB.UserId=app\n"
                    + "DB.Password=app\n\n[OUT Connection]\nDB.DriverClass=" + DRIVER + "\nDB.URL=jdbc:derby:" + work.resolve("out")
                    + "\nDB.UserId=app\nDB.Password=app\n\n[TABLES]\nNODE_CONFIG=1\n\n[WorkPath]\nINDirectory=" + in + "\nOUTDirectory=" + out + "\n");
            // Both databases are shut down so the MetaData JVM can open them; the out one is
            // reopened afterwards to read the result.
            shutdown(work.resolve("in"));
            shutdown(work.resolve("out"));
            run("com.zalroren.uagent.util.MetaData", ini.toString());

            List<String> rows = new ArrayList<String>();
            try (Connection connection = derby(work.resolve("out")); Statement statement = connection.createStatement();
                    ResultSet result = statement.executeQuery("SELECT ID, NAME, CONFIGURATION_INFO FROM NODE_CONFIG ORDER BY ID")) {
                while (result.next()) {
                    rows.add(result.getInt(1) + " " + result.getString(2) + " " + result.getString(3));
                }
            }
            // Each row's source home prefix is replaced by the new home, with IDs and names
            // unchanged.
            assertEquals(List.of("1 ua1 WorkPath=" + out + "/servicenodes/ua/ua1", "2 mb1 WorkPath=" + out + "/servicenodes/mb/mb1"), rows);
            String uadapter = Files.readString(out.resolve("servicenodes/ua/ua1/config/uadapter.ini"), StandardCharsets.ISO_8859_1);
            // The rewritten file equals Agent.UA_INI plus the [System] section, whose WorkPath now
            // names the new home.
            assertEquals(Agent.UA_INI + "\r\n[System]\r\nWorkPath=" + out + "/servicenodes/ua/ua1/config/uadapter.ini\r\n", uadapter);
            try (Agent moved = Agent.start(out)) {
                moved.ownsHome = true;
                // An agent started on the new home answers a status for both nodes, here OFF.
                assertEquals("OFF", moved.status("ua1", 1), "the rewritten node registers");
                assertEquals("OFF", moved.status("mb1", 2));
            }
        }
    }

    @Test
    void metaDataMovesWindowsPathsInLongBlobsAndAHomeWithoutAdapters(@TempDir Path work) throws Exception {
        // The source prefix is in Windows form with backslashes; the new home is a plain folder
        // holding only a broker node.
        String in = "C:\\esb\\home";
        Path out = work.resolve("home");
        Path mb = out.resolve("servicenodes/mb/mb1/config/messagebroker.ini");
        Files.createDirectories(mb.getParent());
        Files.writeString(mb, "[System]\r\nWorkPath=" + in + "\\servicenodes\\mb\\mb1\r\n");
        // The WorkPath line is followed by 40000 padding characters, so the value MetaData reads
        // and writes is far longer than the path alone.
        String config = "WorkPath=" + in + "\\servicenodes\\mb\\mb1\n" + "#".repeat(40000);
        try (Connection connection = derby(work.resolve("in")); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE NODE_BLOB (CONFIGURATION_INFO BLOB(1M))");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO NODE_BLOB VALUES (?)")) {
                // The source column is a BLOB filled with ISO-8859-1 bytes, while the target is a
                // CLOB read back as a String.
                insert.setBytes(1, config.getBytes(StandardCharsets.ISO_8859_1));
                insert.execute();
            }
        }
        try (Connection connection = derby(work.resolve("out")); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE NODE_BLOB (CONFIGURATION_INFO CLOB(1M))");
        }
        shutdown(work.resolve("in"));
        shutdown(work.resolve("out"));
        Path ini = work.resolve("databases.ini");
        Files.writeString(ini, "[IN Connection]\nDB.DriverClass=" + DRIVER + "\nDB.URL=jdbc:derby:" + work.resolve("in") + "\nDB.UserId=app\n"
                + "DB.Password=app\n\n[OUT Connection]\nDB.DriverClass=" + DRIVER + "\nDB.URL=jdbc:derby:" + work.resolve("out")
                + "\nDB.UserId=app\nDB.Password=app\n\n[TABLES]\nNODE_BLOB=1\n\n[WorkPath]\nINDirectory=" + in + "\nOUTDirectory=" + out + "\n");
        run("com.zalroren.uagent.util.MetaData", ini.toString());

        try (Connection connection = derby(work.resolve("out")); Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery("SELECT CONFIGURATION_INFO FROM NODE_BLOB")) {
            assertTrue(result.next());
            // Only the prefix is swapped: the backslashes after it stay, and all the padding
            // arrives.
            assertEquals(config.replace(in, out.toString()), result.getString(1), "the whole blob, its path moved");
        }
        // The broker ini keeps its CRLF line ends and backslashes; only the home prefix changes.
        assertEquals("[System]\r\nWorkPath=" + out + "\\servicenodes\\mb\\mb1\r\n", Files.readString(mb), "no servicenodes/ua in the new home");
    }

    @Test
    void statsReportListenerMainPrintsTheEpochOfItsSampleDate() throws Exception {
        // The expected time is parsed in this JVM's default zone; trim drops surrounding
        // whitespace so only the printed number is compared.
        long expected = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2012/02/08 11:16:54").getTime();
        assertEquals(String.valueOf(expected), run("com.zalroren.uagent.report.StatsReportListener").trim());
    }
}
