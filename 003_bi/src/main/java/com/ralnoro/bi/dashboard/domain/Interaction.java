/*
 * Describes one interaction linking a source location to a destination location, with a property
 * name on each side, a free-form type string and a bidirectional flag. Fields are stored as given
 * with no checks, so any of them may be null until set.
 */
package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class Interaction extends DomainEntityObject {

	private static final long serialVersionUID = 1L;
	private String type;
	private ObjectLocation source;
	private ObjectLocation destination;
	private String sourceProperty;
	private String destinationProperty;
	/**
	 * Defaults to false, so a newly built interaction runs one way only unless
	 * setIsBidirectional(true) is called.
	 */
	private boolean isBidirectional = false;
	
	/**
	 * The empty constructor leaves every reference field null; callers fill the object through the
	 * setters.
	 */
	public Interaction() {
	}

	public ObjectLocation getSource() {
		return source;
	}
	public void setSource(ObjectLocation source) {
		this.source=source;
	}

	public ObjectLocation getDestination() {
		return destination;
	}
	public void setDestination(ObjectLocation destination) {
		this.destination=destination;
	}

	public String getSourceProperty() {
		return sourceProperty;
	}
	public void setSourceProperty(String sourceProperty) {
		this.sourceProperty=sourceProperty;
	}
	
	public String getDestinationProperty() {
		return destinationProperty;
	}
	public void setDestinationProperty(String destinationProperty) {
		this.destinationProperty=destinationProperty;
	}

	/*
	 * If a parameter interaction is bi-directional, then synchronize changes from destination to source as well.
	 */
	public boolean getIsBidirectional() {
		return isBidirectional;
	}
	public void setIsBidirectional(boolean isBidirectional) {
		this.isBidirectional=isBidirectional;
	}

	/*
	 * Type of interaction: it can be parameter interaction or URL or SAS program
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
