package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.svcs.comments.manager.model.CommentNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The comment thread proxy to import comment thread to JavaScript.
 * 
 * @see CommentTreeProxy
 */
public class CommentThreadProxy {
    
    private final static String COMMA = ",";
    private final static String NULL = "<null>";
	
	private static Logger logger = Logger.getLogger(CommentThreadProxy.class);
		
	/**
	 * Comment thread.
	 */
	private String subject;
	private ArrayList<CommentProxy> comments;
	
	/**
	 * Creates a CommentThreadProxy from this topic node, by wrapping each of its
	 * child comments in a CommentProxy.
	 * 
	 * @param node the topic CommentNode to be converted to JavaScript proxy objects
	 */
	public CommentThreadProxy(final CommentNode node) {
	    final String emsg = "CommentNode must be a TOPIC node";
		logger.debug("CommentThreadProxy constructor start");
		// type 1 is a topic node
		if (node.getType() != 1) {
			logger.error(emsg);
			throw new IllegalArgumentException(emsg);
		}
		// A topic node with no children makes this throw an IndexOutOfBoundsException.
		this.subject 	= node.getChildren().get(0).getData().getSubject();
		logger.debug(subject);
		this.comments 	= new ArrayList<CommentProxy>();
		for (final CommentNode child : node.getChildren()) {
		    final CommentProxy comment = new CommentProxy(child);
			if (logger.isDebugEnabled()) {
	            logger.debug(comment.toString());
			}
	        comments.add(comment);
		}
		logger.debug("CommentThreadProxy constructor end");
	}
		
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}	
	public CommentProxy[] getComments() {
		return comments.toArray(new CommentProxy[0]);
	}
	/**
	 * Replaces the current list, and a null array throws a
	 * NullPointerException.
	 */
	public void setComments(CommentProxy[] comments) {
		this.comments.clear();
		for (final CommentProxy comment : comments) {
			this.comments.add(comment);
		}
		
	}
	
	public String toString() {
	    final StringBuffer sb = new StringBuffer(100);
	    sb.append("subject=");
		if (this.subject != null) {
		    sb.append(this.subject).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}
	    sb.append("comments=");
	    if (comments != null && comments.size() > 0) {
	        sb.append("(");
		    Iterator<CommentProxy> iter = comments.iterator();
	        CommentProxy cp            = null;
	        int i = 0;
	        while (iter.hasNext()) {
	            cp = iter.next();
	            if (cp != null) {
	                sb.append(cp.toString());
	            } else {
	            	sb.append(NULL);
	            }
		        // Adds a comma after every entry except the last, for example "(a,b,c)" for three
		        // comments.
		        if (i < (comments.size() - 1)) {
		            sb.append(COMMA);
		        }
		        i++;
	        }
	        sb.append(")");
	    } else {
            sb.append(NULL);
	    }                
		return sb.toString();
	}		
}
