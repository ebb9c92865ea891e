package com.ralnoro.bi.dashboard.model;

import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A node of the information map tree shown by the query editor: its text, the kind of node and
 * its child nodes. Built from the tree nodes of the information map provider.
 */
public class InfoMapTreeObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text = null;

	private String type = null;

	private List<InfoMapTreeObject> children = null;

	public InfoMapTreeObject() {
	}

	/**
	 * Mirrors the tree node and, recursively, its children. The node's image names its kind
	 * (for example crosstabColumns or filter).
	 * @param node the tree node
	 */
	public InfoMapTreeObject(TreeNode node) {
		text = node.getLabel();
		type = node.getDefaultImage();
		Enumeration<?> nodes = node.children();
		while (nodes.hasMoreElements()) {
			addChild(new InfoMapTreeObject((TreeNode) nodes.nextElement()));
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<InfoMapTreeObject> getChildren() {
		return children;
	}

	public void setChildren(List<InfoMapTreeObject> children) {
		this.children = children;
	}

	public void addChild(InfoMapTreeObject child) {
		if (children == null) {
			children = new ArrayList<InfoMapTreeObject>();
		}
		children.add(child);
	}
}
