package com.ralnoro.bi.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of metadata libraries and their tables shown by the OMR table query editor:
 * the id of the metadata object (a table's entity key), its label, description and image, and
 * its child nodes.
 */
public class OmrTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String label;

	private String description = null;

	private String image = null;

	/**
	 * Starts as an empty list, so a leaf gives an empty list, not null. After setChildren(null),
	 * addChild throws a NullPointerException.
	 */
	private List<OmrTreeNode> children = new ArrayList<OmrTreeNode>();

	public OmrTreeNode() {
	}

	/**
	 * Description and image stay null until they are set.
	 */
	public OmrTreeNode(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<OmrTreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<OmrTreeNode> children) {
		this.children = children;
	}

	public void addChild(OmrTreeNode child) {
		children.add(child);
	}
}
