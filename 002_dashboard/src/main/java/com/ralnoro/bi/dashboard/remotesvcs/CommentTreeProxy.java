/*
 * Converts a comment tree from the comment manager into a bean of plain properties for the
 * JavaScript side. The constructor copies the tree's author, admin flag and any error, keeps the
 * caller's object location, and turns each direct child of the tree's root into a
 * CommentThreadProxy. After construction every property can be replaced through its setter, and
 * toString renders all of them for debug logging.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.svcs.comments.manager.model.CommentNode;
import com.ralnoro.svcs.comments.manager.model.CommentTree;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The comments proxy to import comments to JavaScript.
 * 
 * @see CommentThreadProxy
 */
public class CommentTreeProxy {
    
    private final static String COMMA = ",";
    private final static String NULL = "<null>";
	
	private static Logger logger = Logger.getLogger(CommentTreeProxy.class);
		
	/**
	 * Comment tree.
	 */
	private String                     author;
	private boolean                    userAdmin;
	private ObjectLocation             location;
	private ArrayList<CommentThreadProxy> threads;
	/**
	 * Left null unless the source tree reports an error or setError is called; toString then
	 * prints <null> for it.
	 */
	private CommentManagerExceptionProxy error		 = null;
	
	/**
	 * Creates a CommentTreeProxy from this tree, by wrapping each top-level
	 * node of the tree in a CommentThreadProxy.
	 * 
	 * @param tree the tree to be converted to JavaScript proxies object
	 * @param location the location of the commented object
	 */
	public CommentTreeProxy(final CommentTree tree, final ObjectLocation location) {
		logger.debug("CommentTreeProxy constructor start");
		this.author    	 = tree.getAuthor();
		this.userAdmin 	 = tree.isUserAdmin();
		this.location  	 = location;
		if (tree.getError() != null) {
			this.error = new CommentManagerExceptionProxy(tree.getError());
		}
		
		// A missing root, or a root with null children, leaves this list empty but non-null, so
		// getThreads returns a zero-length array. Each child must be a topic node:
		// CommentThreadProxy throws IllegalArgumentException for any other type, and that aborts
		// this constructor.
		this.threads     = new ArrayList<CommentThreadProxy>();
		final CommentNode root = tree.getRoot();
		if (root != null && root.getChildren() != null) {
		    for (final CommentNode thread : root.getChildren() ) {
		        this.threads.add(new CommentThreadProxy(thread));
		    }
		}
		if (logger.isDebugEnabled()) {
		    logger.debug(this.toString());
		}
		logger.debug("CommentTreeProxy constructor end");
	}
		
	/**
	 * Returns a newly built array, so changing its elements leaves the stored list unchanged.
	 */
	public CommentThreadProxy[] getThreads() {
		return threads.toArray(new CommentThreadProxy[0]);
	}
	/**
	 * Copies the given array into a new ArrayList, so later writes to the caller's array do not
	 * reach this proxy.
	 */
	public void setThreads(CommentThreadProxy[] threads) {
		this.threads = new ArrayList<CommentThreadProxy>(Arrays.asList(threads));		
	}	
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}
	public boolean isUserAdmin() {
		return userAdmin;
	}
	public void setUserAdmin(final boolean userAdmin) {
		this.userAdmin = userAdmin;
	}
	
	public void setError(final CommentManagerExceptionProxy error) {
		this.error = error;
	}

	public ObjectLocation getLocation() {
		return location;
	}

	public void setLocation(final ObjectLocation location) {
		this.location = location;
	}
	
	public CommentManagerExceptionProxy getError() {
		return error;
	}

	public String toString() {
		final StringBuffer sb = new StringBuffer(100);
		sb.append("author=");
		if (this.author == null) {
		    sb.append(NULL).append(COMMA);
		} else {
		    sb.append(this.author).append(COMMA);
		}
		String val;
		if (this.userAdmin) {
		    val = "true";
		} else {
		    val = "false";
		}
		sb.append("userAdmin=").append(val).append(COMMA);
	    // Threads are joined with commas, and no comma follows the last one. For example, two
	    // threads print as (t1,t2), and a null entry prints as <null>. With no threads a fresh
	    // tree reads author=a,userAdmin=false,threads=<null>,error=<null>,location=<null>.
	    sb.append("threads=(");
	    if (threads != null && threads.size() > 0) {
		    Iterator iter 				= threads.iterator();
	        CommentThreadProxy cp      	= null;
	        int i = 0;
	        while (iter.hasNext()) {
	            cp = (CommentThreadProxy)iter.next();
	            if (cp != null) {
	                sb.append(cp.toString());
	            } else {
	            	sb.append(NULL);
	            }
		        if (i < (threads.size() - 1)) {
		            sb.append(COMMA);
		        }
		        i++;
	        }
		    sb.append(")").append(COMMA);
	    } else {
            sb.append(NULL).append(COMMA);
	    }
	    sb.append("error=");
	    if (error != null) {
		    sb.append(error.toString()).append(COMMA);
	    } else {
		    sb.append(NULL).append(COMMA);
	    }
	    sb.append("location=");
	    if (location != null) {
		    sb.append(location.toString());
	    } else {
		    sb.append(NULL);
	    }
		
		return sb.toString();
	}	
	
	
}
