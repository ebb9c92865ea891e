/*
 * Mutable holder for the image URL, style and view template tied to one class code. Every field
 * starts null, and each getter returns whatever its setter last stored.
 */
package com.ralnoro.bi.dashboard.indicator;

public class ClassCodePreferences {
	private String imageUrl = null;
	private String style = null;
	private String code = null;
	private String viewTemplate = null;

	public ClassCodePreferences() {
		super();
	}
        
	public void setClassCode(String code) {
		this.code = code;	
	}	

	public String getClassCode() {
		return code;	
	}	

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}	

	public String getImageUrl() {
		return imageUrl;
	}	

	public void setStyle(String style) {
		this.style = style;
	}	

	public String getStyle() {
		return style;
	}	
	
	public String getViewTemplate() {
		return viewTemplate;
	}

	public void setViewTemplate(String viewTemplate) {
		this.viewTemplate = viewTemplate;
	}
}
