package com.ralnoro.bi.dashboard.common;

/**
 * A persisted object that is put into force ("cast") when the persistor loads it, and taken out of
 * force when the persistor drops it from its cache. It may ask the persistor to keep a copy of the
 * stored content, so that the content can be read again in another form.
 */
public interface Castable {

	/**
	 * @return true when the persistor is to hand over a copy of the stored content
	 */
	public boolean isContentCopied();

	/**
	 * Receives the copy of the stored content.
	 * @param content the bytes as stored
	 */
	public void setContentCopy(byte[] content);

	/**
	 * @return the copy of the stored content, or null when none is kept
	 */
	public byte[] getContentCopy();

	/**
	 * Puts the loaded object into force.
	 */
	public void cast();

	/**
	 * Takes the object out of force; it has been removed or replaced.
	 */
	public void removeCast();
}
