/*
 * Stand-in for the maker's base library class ResUUIDGenFactory, which can't be had here: hands
 * out a generator of unique ids, backed by java.util.UUID.
 */
package com.zalroren.base.util.UUID;

public class ResUUIDGenFactory {

	private static final UUIDGen GEN = new UUIDGen();

	public static UUIDGen getUUIDGen() {
		return GEN;
	}

	public static class UUIDGen {

		public String uuidgen() {
			return java.util.UUID.randomUUID().toString();
		}
	}
}
