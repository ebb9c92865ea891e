package com.ralnoro.bi.dashboard.comment;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * The comments kept on one commented object: the object type and id the comment service files
 * them under, the location of the object in the dashboard, and how many comments there are.
 */
public class CommentGroup {

	/**
	 * CommentManager always passes 0 here, its DASHBOARD_OBJECT_TYPE.
	 */
	private final long typeId;

	private final String objectId;

	private final ObjectLocation location;

	/**
	 * Counts comments, not threads.
	 */
	private final int count;

	public CommentGroup(long typeId, String objectId, ObjectLocation location, int count) {
		this.typeId = typeId;
		this.objectId = objectId;
		this.location = location;
		this.count = count;
	}

	public long getTypeId() {
		return typeId;
	}

	public String getObjectId() {
		return objectId;
	}

	public ObjectLocation getLocation() {
		return location;
	}

	public int getCount() {
		return count;
	}
}
