/*
 * Data holder for a link between two framework objects. It stores a source and a destination
 * location, the property named on each side, a free-form type string, and a flag for whether the
 * link runs both ways. It contains no logic or validation.
 */
package com.ralnoro.bi.dashboard.common;

public class Interaction implements BaseFrameworkEntity {
	private static final long serialVersionUID = 1L;
	
	private String type;
	private ObjectLocation source;
	private ObjectLocation destination;
	private String sourceProperty;
	private String destinationProperty;
	/**
	 * Defaults to false, so an interaction is one-way unless this is set.
	 */
	private boolean isBidirectional = false; 
	
	public ObjectLocation getSource() {
		return source;
	}
	public void setSource(ObjectLocation source) {
		this.source = source;
	}
	public ObjectLocation getDestination() {
		return destination;
	}
	public void setDestination(ObjectLocation destination) {
		this.destination = destination;
	}
	public String getSourceProperty() {
		return sourceProperty;
	}
	public void setSourceProperty(String sourceProperty) {
		this.sourceProperty = sourceProperty;
	}
	public String getDestinationProperty() {
		return destinationProperty;
	}
	public void setDestinationProperty(String destinationProperty) {
		this.destinationProperty = destinationProperty;
	}
	public boolean getIsBidirectional() {
		return isBidirectional;
	}
	public void setIsBidirectional(boolean isBidirectional) {
		this.isBidirectional = isBidirectional;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
