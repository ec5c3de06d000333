/*
 * Stand-in for the native Windows service manager. There are no Windows services to manage here:
 * starting and stopping fail, the status is unknown (-1), and the start mode is left unchanged.
 */
package service;

public class NativeService {

	public static String startService(String serviceName) {
		return "START_FAIL";
	}

	public static String stopService(String serviceName) {
		return "STOP_FAIL";
	}

	public static String getStatus(String serviceName) {
		return "-1";
	}

	public static void changeStartMode(String serviceName, int startMode) {
	}
}
