package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;
import com.ralnoro.svcs.comments.manager.model.CommentNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A <code>Comment</code> proxy for the dashboard application.
 */
public class CommentProxy {
	
    private static Logger logger = Logger.getLogger(CommentProxy.class);
	
	private static final String COMMA = ",";
	private static final String NULL = "<null>";
	
	private Comment 				comment;
	private boolean 				deletable;
	private List<AttachmentInfo> 	attachments;
	
		
	/*
	 * Gets the Comment back to the back end.
	 */
	public static Comment toComment(final CommentProxy proxy) {
		// The proxy hands back its own wrapped Comment, so setters called on the proxy are already
		// applied to the returned object.
		return proxy.comment;
	}
	
	/**
	 * Constructs a CommentProxy from a CommentNode object.
	 * 
	 * @param anode the node holding the comment
	 */
	public CommentProxy(final CommentNode anode) {
		logger.debug("CommentProxy constructor start");
		// The proxy keeps the node's Comment and reads and writes through it; it does not hold a
		// separate copy of the comment's fields.
		comment 	= anode.getData();
		deletable 	= anode.isDeletable();
		attachments = new ArrayList<AttachmentInfo>();
		// Each attachment holder is turned into an AttachmentInfo up front, so later reads of the
		// attachment list never go back to the Comment.
		for (final AttachmentHolder holder : comment.getAttachments()) {
			final AttachmentInfo ai = AttachmentInfo.createAttachmentInfo(holder);
			if (logger.isDebugEnabled()) {
				logger.debug(ai.toString());
			}
			attachments.add(ai);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(this.toString());
		}
		logger.debug("CommentProxy constructor end");
	}
	
	/**
	 * No-argument form: it starts from an empty Comment, leaves deletable false and starts with an
	 * empty attachment list.
	 */
	public CommentProxy() {
		logger.debug("CommentProxy constructor start");
		comment 	= new Comment();
		// An empty list lets getAttachmentInfo on a proxy built this way return an empty array.
		attachments = new ArrayList<AttachmentInfo>();
		logger.debug("CommentProxy constructor end");
	}
	
	/**
	 * Returns a new array each call, so changing its elements' slots does not change the proxy's
	 * list.
	 */
	public AttachmentInfo[] getAttachmentInfo() {
		return attachments.toArray(new AttachmentInfo[0]);
	}
	
	/**
	 * The incoming array is ignored; attachments can only be set from the CommentNode constructor.
	 */
	public void setAttachmentInfo(AttachmentInfo[] attachments) {
		// no-op
	}
	
	/**
	 * Returns the author of this comment.
	 * 
	 * @return the author of this comment
	 */
	public String getAuthor() {
		return comment.getAuthor();
	}

	/**
	 * Sets the author of this comment.
	 * 
	 * @param author the login name of the author of this comment
	 */
	public void setAuthor(final String author) {
		comment.setAuthor(author);
	}

	/**
	 * Returns the unique identifier of this <code>Comment</code>.
	 * 
	 * @return the unique identifier of this <code>Comment</code>
	 */
	public long getId() {
		return comment.getId();
	}

	/**
	 * Sets the unique identifier of this <code>Comment</code>.
	 * 
	 * @param id the unique identifier of this <code>Comment</code>
	 */
	public void setId(final long id) {
		comment.setId(id);
	}

	/**
	 * Returns the subject of this comment.
	 * 
	 * @return the subject of this comment
	 */
	public String getSubject() {
		return comment.getSubject();
	}

	/**
	 * Sets the subject of this comment.
	 * 
	 * @param subject the subject of this comment
	 */
	public void setSubject(final String subject) {
		comment.setSubject(subject);
	}

	/**
	 * Returns the text of this comment.
	 * 
	 * @return the text of this comment
	 */
	public String getText() {
		return comment.getText();
	}

	/**
	 * Sets the text of this comment.
	 * 
	 * @param text the text of this comment
	 */
	public void setText(final String text) {
		comment.setText(text);
	}

	/**
	 * Returns the time this comment was created.
	 * 
	 * @return the time this comment was created in milliseconds since the epoch
	 */
	public long getCreatedOn() {
		// The Comment must have a creation date; a null date makes this throw a
		// NullPointerException.
		return comment.getCreatedOn().getTime();
	}

	/**
	 * Sets the creation time of this comment.
	 * 
	 * @param time the time this comment was created, in milliseconds since the epoch
	 */
	public void setCreatedOn(final long time) {
		comment.setCreatedOn(new Date(time));
	}

	/**
	 * Returns the object ID for this comment.
	 * 
	 * @return the object ID for this comment
	 */
	public String getObjectId() {
		return comment.getObjectId();
	}

	/**
	 * Sets the object ID of this comment.
	 * 
	 * @param id the object ID of this comment
	 */
	public void setObjectId(final String id) {
		comment.setObjectId(id);
	}

	/**
	 * Returns the type of the object this comment is associated with.
	 * 
	 * @return the type of the object this comment is associated with
	 */
	public long getObjectType() {
		return comment.getObjectType();
	}

	/**
	 * Sets the type of the object this comment is associated with.
	 * 
	 * @param type the type of the object this comment is associated with
	 */
	public void setObjectType(long type) {
		comment.setObjectType(type);
	}

	/**
	 * Returns the unique identifier of the parent comment 
	 * which this comments is replying to.
	 * 
	 * @return the unique identifier of the parent comment which this comments is replying to
	 */
	public long getParentId() {
		return comment.getParentId();
	}

	/**
	 * Sets the parent ID of this comment (if this comment is a reply to another comment).
	 * 
	 * @param id the parent ID of this comment
	 */
	public void setParentId(final long id) {
		comment.setParentId(id);
	}

	/**
	 * Returns the priority of this comment.
	 * 
	 * @return the priority of this comment
	 */
	public short getPriority() {
		return comment.getPriority();
	}

	/**
	 * Sets the priority of this comment.
	 * 
	 * @param p the priority of this comment
	 */
	public void setPriority(final short p) {
		comment.setPriority(p);
	}

	/**
	 * Returns true if this comment is deletable.
	 * 
	 * @return true if this comment is deletable
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * Sets the 'deletable' property.
	 * 
	 * @param deletable Value to set.
	 */
	public void setDeletable(final boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * Returns a String representation of this comment.
	 * The string is created by concatenating the values of its attributes.
	 *  
	 * @return a String representation of this comment
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Comment: ID=");
		sb.append(getId());
		sb.append(" [");
	    sb.append(" author=");
		if (getAuthor() != null) {
			sb.append(getAuthor());
		} else {
			sb.append(NULL);
		}
		sb.append(", subject=");
		if (getSubject() != null) {
			sb.append(getSubject());
		} else {
			sb.append(NULL);
		}
		sb.append(", text=");
		if (getText() != null) {
		    sb.append(getText());
		} else {
			sb.append(NULL);
		}
		sb.append(", objectId=");
		if (getObjectId() != null) {
		    sb.append(getObjectId());
		} else {
			sb.append(NULL);
		}
		sb.append(", objectType=");
	    sb.append(getObjectType());
		sb.append(", parentId=");
	    sb.append(getParentId());
		sb.append(", priority=");
	    sb.append(getPriority());
	    sb.append(", created=");
	    sb.append(NULL);
		sb.append(", retired=");
	    sb.append(NULL);
	    sb.append(']');
	    return sb.toString();
	}

	
	
}
