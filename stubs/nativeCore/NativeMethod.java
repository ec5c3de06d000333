/*
 * Stand-in for the native reader of the licence file config/LICENSE. The licence check stays in
 * force: this stand-in reads no licence and knows no key, so every check made through it fails.
 */
package nativeCore;

import java.io.IOException;

public class NativeMethod {

	public static void readFile(String path) throws IOException {
		throw new IOException("the licence reader is not available: " + path + " was not read");
	}

	/** No licence was read, so there is no value for any key. */
	public static String getInfo(int key) {
		return null;
	}
}
