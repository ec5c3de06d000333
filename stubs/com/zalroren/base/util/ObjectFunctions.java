/*
 * Stand-in for the maker's base library class ObjectFunctions, which can't be had here: reads back
 * an object written as Base64 of its Java serialization.
 */
package com.zalroren.base.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Base64;

public class ObjectFunctions {

	public static Object deSerialized(String text) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
