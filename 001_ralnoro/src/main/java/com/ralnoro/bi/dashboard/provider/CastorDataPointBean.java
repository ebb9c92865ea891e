/*
 * Holds one data point's id, name and value labels, raw value with an optional explicit type
 * string, hyperlink URL and target, image URL, and a list of property objects, each through a
 * plain getter and setter.
 */
package com.ralnoro.bi.dashboard.provider;

import java.util.ArrayList;
import java.util.HashMap;

public class CastorDataPointBean {

	private String id = null;
	private String nameLabel = null;
	private Object rawValObj = null;
	private String explicitType = null;
	private String valueLabel = null;
	private String hyperlinkUrl = null;
	/**
	 * Links open with the target `_blank` unless a caller sets another value.
	 */
	private String hyperlinkTarget = "_blank";
	private String imageUrl = null;
	private HashMap propsMap = new HashMap();
	/**
	 * `getPropertyObjects` returns this list itself and `setPropertyObjects` replaces it without
	 * copying, so callers share the same instance.
	 */
	private ArrayList propsList = new ArrayList();


	public void setNameLabel(String s) {
		this.nameLabel = s;
	}

	public String getNameLabel() {
		return nameLabel;
	}

	public void setValueLabel(String s) {
		this.valueLabel = s;
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public void setHyperlinkUrl(String s) {
		this.hyperlinkUrl = s;
	}

	public String getHyperlinkUrl() {
		return hyperlinkUrl;
	}

	public void setImageUrl(String s) {
		this.imageUrl = s;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setHyperlinkTarget(String s) {
		this.hyperlinkTarget = s;
	}

	public String getHyperlinkTarget() {
		return hyperlinkTarget;
	}

	public void setId(String s) {
		this.id = s;
	}

	public String getId() {
		return id;
	}

	public Object getValueObject() {
		return rawValObj;
	}

	public void setValueObject(Object obj) {
		this.rawValObj = obj;
	}

	public String getValueType() {
		return this.explicitType;
	}

	public void setValueType(String type) {
		this.explicitType = type;
	}

	public ArrayList getPropertyObjects() {
		return this.propsList;
	}

	public void setPropertyObjects(ArrayList props) {
		this.propsList = props;
	}

	/**
	 * Always null; no meta name is stored on this bean.
	 */
	public String getMetaName() {
		return null;
	}
}
