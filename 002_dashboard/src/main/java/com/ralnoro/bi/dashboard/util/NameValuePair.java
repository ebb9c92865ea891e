package com.ralnoro.bi.dashboard.util;

/**
 * A name with a value, for example a parameter handed to a style sheet.
 *
 * @param <T> the type of the value
 */
public class NameValuePair<T> {

	/**
	 * Both are fixed at construction, and the value may be null.
	 */
	private final String name;

	private final T value;

	public NameValuePair(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}
}
