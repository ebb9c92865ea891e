package com.ralnoro.bi.dashboard.provider;

/**
 * Data source definition of the stock quote provider: the proxy, if any, its requests go through.
 */
public class YahooStockDataSourceDef extends DataSourceDef {
	private static final long serialVersionUID = 1L;

	/**
	 * Null leaves the proxy unset.
	 */
	private String proxyHost = null;

	/**
	 * An Integer rather than an int, so an unset port stays null instead of 0.
	 */
	private Integer proxyPort = null;

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}
}
