package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.common.components.SpringComponentFacade;
import com.ralnoro.svcs.attachments.client.Attachment;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.client.CommentServiceInterface;
import com.ralnoro.svcs.comments.manager.CommentManagerException;
import com.ralnoro.svcs.comments.manager.CommentServiceFacade;
import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;
import com.ralnoro.svcs.comments.manager.model.CommentTree;

import java.rmi.Remote;
import java.util.ArrayList;

/**
 * A <code>CommentServiceFacade</code> proxy for Dashboard application.
 * 
 * @see CommentServiceFacade
 */
public class CommentServiceFacadeProxy implements Remote {
	
    /**
     * A missing service or facade is only logged here, so a failed lookup shows up later as a
     * NullPointerException in the first call that uses it.
     */
    private static Logger logger = Logger.getLogger(CommentServiceFacadeProxy.class);
	
	public static final String IS_COMMENT_LEAF = "_commentIsALeaf";
	
	private CommentServiceInterface service;
	private CommentServiceFacade    facade;
	
	// **************************************
	// Constructors
	// **************************************
	public CommentServiceFacadeProxy() {
		logger.debug("CommentServiceFacadeProxy constructor start");
		try {
			// look up the comment service from the spring factory
			this.service = (CommentServiceInterface)
			    SpringComponentFacade.getInstance().getComponent("commentService");
		    // create facade
			this.facade  = new CommentServiceFacade();
		} catch(Exception e) {
			logger.error(e);
		}
		logger.debug("CommentServiceFacadeProxy constructor end");
	}
	
	/**
	 * Adds a comment, or a reply to a comment. If the parent ID of the comment is 0, the comment is added
	 * as a top-level comment.
	 * 
	 * @param comment the comment object that will be added
	 * @return the CommentTree or null if unsuccesufull
	 */
	public CommentTree addComment(final Comment comment) throws Exception {
		return facade.addComment(comment);
	}
	
	/**
	 * Adds a comment, or a reply to a comment. If the parent ID of the comment is 0, the comment is added
	 * as a top-level comment. No new CommentTree is returned.
	 * 
	 * @param c the comment object that will be added
	 * @return the comment id or -1
	 */
	public long addCommentNoTree(final Comment c) throws Exception {
		logger.debug("addCommentNoTree start");
		// A null comment returns -1 without calling the service.
		if (c == null) return -1;
        long id = -1;
		try {
		    // Attachment holders must be turned into Attachment objects before create or addReply
		    // sends the comment.
		    fromAttachemntHolder2Attachment(c);
		    // A parent ID of zero or less means a top-level comment; a positive ID means a reply
		    // to that parent.
		    if (c.getParentId() <= 0) {
		        id = service.create   (c);
		    } else {
		        id = service.addReply (c.getParentId(), c);
		    }
		} catch (Exception t) {
			logger.error(t);
			// Any failure is logged and rethrown wrapped in a CommentManagerException, so the
			// "end" debug line is not logged.
			throw new CommentManagerException(t);
		}
		logger.debug("addCommentNoTree end");
		return id;
	}

	/**
	 * Constructs a tree model representing all top-level comments belonging to the 
	 * specified object identifier and type. A top-level comment is a comment which is not
	 * a reply to another comment. 
	 * 
	 * @param objType 
	 * @param objId
	 * @return the tree model
	 */
	public CommentTree getCommentTree(final long objType, final String objId) throws Exception {
		return facade.getCommentTree(objType, objId);
	}
	
	
	/**
	 * Returns boolean value that indicates whether user is admin.
	 * 
	 * @return true if the user is an administrator, false otherwise
	 */
	public boolean isUserAdmin() {
		return facade.isUserAdmin();
	}
	
	
	/**
	 * Returns the comment with the specific ID.
	 * 
	 * @param commentId the comment ID
	 * @return the comment
	 */
	public Comment getCommentById(final long commentId) throws Exception {
		return facade.getCommentById(commentId);
	}

	/**
	 * Deletes the specified comments.
	 * 
	 * @param comment the comment object to delete
	 * @return the CommentTree or null if unsuccesufull
	 */
	public CommentTree deleteComment(final Comment comment) throws Exception {
		return facade.deleteComment(comment);
	}

	/**
     * Updates an existing comment in a comment tree.
     * 
	 * @param comment
	 * @return the CommentTree or null if unsuccesufull
	 */
	public CommentTree updateComment(final Comment comment) throws Exception {
		return facade.updateComment(comment);
	}
	
    /**
     * Finds the comments of the specified object that match the given text.
     * 
	 * @param objType the type of object this tree represents
	 * @param objId the identifier of the object this tree represents
     * @param subjectLike the text to search for
     * @return the tree of matching comments
	 * @throws Exception
	 */
	public CommentTree find(final long objType, final String objId, final String subjectLike) throws Exception {
		return facade.find(objType, objId, subjectLike);
	}	

    /*
     * Returns the id of the root ancestor of the given Comment, i.e. the first one without a parent ID.
     */
	private long getParentId(final Comment comment) {
		if ( 0 >= comment.getParentId() ) {
			return comment.getId();
		}
		return getParentId( service.getById(comment.getParentId()) );
	}	
	
	/**
	 * Converts the list of class <code>AttachmentHolder</code> belonging to the comment, to a list of 
	 * <code>Attachment</code> objects.
	 * 
	 * @param comment The comment
	 */
	private void fromAttachemntHolder2Attachment(final Comment comment) {
	    // A comment without attachments is left as it is.
	    if (!comment.hasAttachments()) {
	        return;
	    }
	    ArrayList<Attachment> attachlist = 
	        new ArrayList<Attachment>(comment.getAttachments().size());
	    for (AttachmentHolder holder : comment.getAttachments()) {
            // Each holder gets the comment's object ID and type before conversion, so its
            // attachment belongs to the same object.
            holder.setObjectId(comment.getObjectId());
            holder.setObjectType(comment.getObjectType());
	        attachlist.add(holder.toAttachment());
	    }
	    // Replaces the holder list on the comment with the converted Attachment list.
	    comment.setAttachments(attachlist);
	}
}
