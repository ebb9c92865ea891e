/*
 * Carries the name, document type, size and id of a comment attachment as plain fields copied from
 * an AttachmentHolder. The static factory fills them in, and toString renders them for logging.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;

/**
 * Contains information about comment attachments.
 *
 * @see AttachmentHolder
 * 
 */
public class AttachmentInfo {
	private static final String COMMA = ",";
	private static final String NULL = "<null>";
	private String name;
	private String docType;
	private int size;
	private long id;

	/**
	 * Copies the four holder values once; reassigning values on the holder afterward does not
	 * change this object. id has no setter, so this factory is the only place it is filled in.
	 */
	public static AttachmentInfo createAttachmentInfo(AttachmentHolder holder)
	{
		AttachmentInfo a = new AttachmentInfo();
	
		a.name = holder.getName();
		a.docType = holder.getDocType();
	
		a.size = holder.getSize();
	
		a.id = holder.getId();

		return a;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDocType() {
		return this.docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public int getSize() {
		return this.size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getId() {
		return this.id;
	}

	/**
	 * Writes the fields in a fixed order and puts <null> in place of a missing name or docType.
	 */
	public String toString()
	{	
		StringBuffer sb = new StringBuffer(100);
		
		//name
		sb.append("Name=");
		if (name != null) {
			sb.append(this.name);
		}else {
			sb.append(NULL);
		}

		//docType
		sb.append("Doctype=");
		if (docType != null) {
			sb.append(COMMA).append(this.docType);
		}else {
			sb.append(COMMA).append(NULL);
		}

		//size
		sb.append(COMMA).append(this.size);

		sb.append(COMMA).append("Id=").append(this.id);

		return sb.toString();
	}
}
