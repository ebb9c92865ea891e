package com.ralnoro.bi.dashboard.xmlbind;

/** An object graph that records the time at which it was loaded.
 */
public interface TimeStampable {
	/**
	 * XMLBindFactory sets this to the load time in milliseconds.
	 */
	public void setTimestamp(long time);
	public long getTimestamp();
}
