/*
 * Stand-in for the maker's base library class Base64, which can't be had here: encodes without line
 * breaks and decodes ignoring line breaks, through java.util.Base64.
 */
package com.zalroren.base.codec.binary;

public class Base64 {

	public byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
