/*
 * Contract for a string-keyed store of string values, with map-style operations.
 */
package com.ixrerix.device.identification;

public interface KeyValueStore {
	int size();

	boolean isEmpty();

	boolean contains(String key);

	String get(String key);

	String put(String key, String value);

	String remove(String key);

	void clear();

	int hashCode();
}
