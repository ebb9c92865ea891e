/*
 * Immutable pair of pool limits: a maximum pool size and a maximum wait for a pooled connection,
 * both fixed at construction.
 */
package com.ralnoro.bi.dashboard.context;

/**
 * Settings to be applied to a Connection Pool.
 *
 */
public class ConnectionPoolSettings {

	private int maxPoolSize;

	private long maxWaitForPoolSize;

	public ConnectionPoolSettings(int maxPoolSize, long maxWaitForPoolSize) {
		super();
		this.maxPoolSize = maxPoolSize;
		this.maxWaitForPoolSize = maxWaitForPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public long getMaxWaitForPoolSize() {
		return maxWaitForPoolSize;
	}

}
