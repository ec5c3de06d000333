/*
 * Stand-in for the maker's node runtimes, which can't be had here: the adapter's UAShell, and
 * through its subclasses the broker's ServerShell, HttpShell and FlowShell. It runs no service; it
 * does what the agent relies on. Run in a node's bin folder with the node's
 * config/environment.ini as its first argument, it writes every second the status line
 * "yyyy/MM/dd HH:mm:ss <node> ON <pid> R" into .status, and when one of the stop files
 * shutdown.ua.* or shutdown.mb.* (sock, mq, soap) appears there, it deletes that file, writes an
 * OFF line and exits.
 */
package com.zalroren.ua.startup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UAShell {

	private static final String[] STOP_FILES = { "shutdown.ua.sock", "shutdown.ua.mq", "shutdown.ua.soap",
			"shutdown.mb.sock", "shutdown.mb.mq", "shutdown.mb.soap" };

	public static void main(String[] args) throws Exception {
		File bin = new File(System.getProperty("user.dir"));
		String node = args.length > 0 ? new File(args[0]).getAbsoluteFile().getParentFile().getParentFile().getName() : bin.getName();
		long written = 0;
		while (true) {
			for (int i = 0; i < STOP_FILES.length; i++) {
				File stop = new File(bin, STOP_FILES[i]);
				if (stop.exists()) {
					stop.delete();
					writeStatus(bin, node, "OFF");
					return;
				}
			}
			if (System.currentTimeMillis() - written >= 1000) {
				writeStatus(bin, node, "ON");
				written = System.currentTimeMillis();
			}
			Thread.sleep(100);
		}
	}

	/** Replaces .status in one step, so that a reader never sees half a line. */
	private static void writeStatus(File bin, String node, String status) throws IOException {
		String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " + node + " " + status + " "
				+ ProcessHandle.current().pid() + " R\n";
		File temp = new File(bin, ".status." + ProcessHandle.current().pid());
		Files.write(temp.toPath(), line.getBytes("ISO-8859-1"));
		Files.move(temp.toPath(), new File(bin, ".status").toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}
}
