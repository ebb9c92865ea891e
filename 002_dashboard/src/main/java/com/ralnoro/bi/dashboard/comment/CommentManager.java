package com.ralnoro.bi.dashboard.comment;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.svcs.comments.manager.CommentServiceFacade;
import com.ralnoro.svcs.comments.manager.model.CommentNode;
import com.ralnoro.svcs.comments.manager.model.CommentTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the comments users keep on the objects of a dashboard. The comment service files comments
 * by object type and object id; the dashboard's comments carry no object type (0) and the id of
 * the commented object.
 */
public class CommentManager {

	/**
	 * The object type of the comments added by the dashboard, which set none.
	 */
	public static final long DASHBOARD_OBJECT_TYPE = 0L;

	private CommentServiceFacade facade = null;

	public CommentManager() {
	}

	/**
	 * Gives the id that the comments on the object at the location are filed under: the key of
	 * the stored object, or its path when the location has no key.
	 * @param ctx the request context
	 * @param location the location of the commented object
	 * @param runtimeLocation the location of the runtime the object is shown in
	 * @return the object id, or null when the location names no object
	 */
	public String getObjectGUID(DashboardContext ctx, ObjectLocation location, ObjectLocation runtimeLocation) {
		// ctx and runtimeLocation are not read.
		if (location == null) {
			return null;
		}
		// The key wins whenever it is non-null, even when it is empty; only then is the path used.
		return (location.getKey() != null) ? location.getKey() : location.getPath();
	}

	/**
	 * Gives the groups of comments kept on the object at the location, each with its count.
	 * @param ctx the request context
	 * @param location the location of the commented object
	 * @param runtimeLocation the location of the runtime the object is shown in
	 * @return the comment groups; empty when the location names no object
	 * @throws Exception when the comment service fails
	 */
	public List<CommentGroup> getCommentGroups(DashboardContext ctx, ObjectLocation location, ObjectLocation runtimeLocation) throws Exception {
		List<CommentGroup> groups = new ArrayList<CommentGroup>();
		String objectId = getObjectGUID(ctx, location, runtimeLocation);
		if (objectId == null) {
			return groups;
		}
		CommentTree tree = getFacade().getCommentTree(DASHBOARD_OBJECT_TYPE, objectId);
		int count = 0;
		// A missing tree or root gives a count of 0, not an error.
		CommentNode root = (tree == null) ? null : tree.getRoot();
		if (root != null && root.getChildren() != null) {
			// the root's children are the threads; a thread's children are its comments
			for (CommentNode thread : root.getChildren()) {
				// Threads themselves are not counted. For example, threads holding 2 and 3
				// comments give a count of 5.
				if (thread.getChildren() != null) {
					count += thread.getChildren().size();
				}
			}
		}
		// Always exactly one group once an id is found, even with no comments.
		groups.add(new CommentGroup(DASHBOARD_OBJECT_TYPE, objectId, location, count));
		return groups;
	}

	/**
	 * Synchronized so that concurrent first calls create only one facade per manager.
	 */
	private synchronized CommentServiceFacade getFacade() {
		if (facade == null) {
			facade = new CommentServiceFacade();
		}
		return facade;
	}

	/**
	 * Returns the Spring-managed bean named "commentManager"; no instance is created here.
	 */
	public static synchronized CommentManager getInstance() {
		return (CommentManager) SpringApplicationContext.getBean("commentManager");
	}
}
