/*
 * Form bean for the range editor; it carries the range definition, its code intervals, two
 * combo-box models, and the page's title, name, description, interval, edit mode and command.
 * Validation never reports errors, and reset leaves every field as it was. The command property
 * resists change once it holds "saveError", unless the caller forces it.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.range.RangeDefinition;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class RangeForm extends ActionForm
{
	private RangeDefinition rangeDefinition;
	private List codeIntervals;
	/**
	 * Swing's DefaultComboBoxModel is used here only as a list holder; nothing in this class reads
	 * its contents.
	 */
	private DefaultComboBoxModel codeModel;
	private DefaultComboBoxModel codeModelDesc;
	
	
    private   String pageTitle = null;
	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	/**
	 * Struts calls reset before populating, so with an empty body any property missing from the
	 * request keeps its earlier value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
	}

	/**
	 * The returned collection is always empty, so Struts never routes back to the input page on
	 * validation grounds.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();
		
		return errors;
	}
	
	public DefaultComboBoxModel getCodeModel() {
		return codeModel;
	}

	public void setCodeModel(DefaultComboBoxModel codeModel) {
		this.codeModel = codeModel;
	}

	public DefaultComboBoxModel getCodeModelDesc() {
		return codeModelDesc;
	}

	public void setCodeModelDesc(DefaultComboBoxModel codeModelDesc) {
		this.codeModelDesc = codeModelDesc;
	}
	
	public RangeDefinition getRangeDefinition() {
		return rangeDefinition;
	}
	
	public void setRangeDefinition(RangeDefinition rd){
		this.rangeDefinition = rd;
	}

	public List getCodeIntervals() {
		return codeIntervals;
	}

	public void setCodeIntervals(List codeIntervals) {
		this.codeIntervals = codeIntervals;
	}
	

	private String rangeDescription;
	public String getRangeDescription() {
		return rangeDescription;
	}

	public void setRangeDescription(String rangeDescription) {
		this.rangeDescription = rangeDescription;
	}

	private String rangeName;
	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

	private String command;
	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		// This is the setter Struts uses when it populates the form from request parameters, so a
		// submitted command cannot displace a pending "saveError".
		setCommand(command, false);
	}

	/**
	 * Example: with command "saveError", setCommand("save") leaves it as "saveError", while
	 * setCommand("save", true) changes it to "save"; any other current value, or null, is replaced
	 * either way.
	 */
	public void setCommand(String command, boolean force)
	{
		if (force) {
			this.command = command;
		} else {
			// if we are not forcing the command we don't let it change if it has an error
	    	if (this.command == null || !"saveError".equals(this.command)) {
		    	this.command = command;
	    	}
		}
	}
	
	private String interval;
	public String getInterval()
	{
		return interval;
	}

	public void setInterval(String interval)
	{
		this.interval = interval;
	}
	
	private String editMode;
	public String getEditMode()
	{
		return editMode;
	}

	public void setEditMode(String mode)
	{
		this.editMode = mode;
	}
	


}
