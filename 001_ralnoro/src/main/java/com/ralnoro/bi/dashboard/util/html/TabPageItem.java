/*
 * Renders one tab as an HTML table cell holding a two-row inner table with left and right corner
 * images, a tiled top edge and a labelled button. A script then registers the button's enabled
 * state and creates a client-side tab object. Every element id and the script variable are the tab
 * id plus a suffix, so the id must be unique on the page and valid as a script identifier. The
 * selected value is only stored here; the enclosing tab strip reads it when it builds this tab's
 * onclick script.
 */
package com.ralnoro.bi.dashboard.util.html;

import com.ralnoro.servlet.tbeans.html.Button;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A tab page item used to construct <code>TabPages</code>.
 */
public class TabPageItem extends Button
	{
	
	/**
	 * Written on the outer table and each inner cell, and passed to the script as both the enabled
	 * and the disabled center style.
	 */
	private String hackClass = "dataEntryBG";
	/**
	 * Image names are printed right after getImageLocation() with nothing between, so the location
	 * must carry its own trailing separator.
	 */
	private String upperLeftImg = "tabButtonLeft.gif";
	private String upperTopImg = "tabButtonCenter.gif";
	private String upperRightImg = "tabButtonRight.gif";

	

	/**
	 * Constructs a tab page item.
	 */
	public TabPageItem()
		{
		this(null);
		}

	/**
	 * Constructs a tab page item with the specified id.
	 * @param id <code>String</code> id.
	 */
	public TabPageItem(String id)
		{
		super(id);
		setId(id);
		setVerifyEnabled(true);
		}

	/**
	 * Constructs a tab page item with the specified id and selected value.
	 * @param id <code>String</code> id.
	 * @param value <code>String</code> selected value.
	 */
	public TabPageItem(String id, String value)
		{
		super(id);
		setId(id);
		setSelectedValue(value);
		setVerifyEnabled(true);
		}

	/**
	 * Writes out the html associated with this tab page item.
	 * @param out <code>PrintWriter</code>.
	 * @see java.io.PrintWriter
	 */
	public void write(PrintWriter out) throws IOException
		{
		out.print("    <td nowrap=\"nowrap\" id=\"");
		out.print(getId());
		out.println("_TabCell\">");

		// Reset on every write, so corner images set earlier through the inherited setters are
		// replaced.
		setTopLeftImage(upperLeftImg);
		setTopImage(upperTopImg);
		setTopRightImage(upperRightImg);

		out.print("      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"");
		out.print(getId());
		out.print("\" class=\"");
		out.print(hackClass);
		out.println("\"");
		// The wrapped onclick runs only while the tab is neither disabled nor active, so clicking
		// the current tab does nothing.
		out.print("         onclick=\"if (!this.disabled && !this.active) { ");
		out.print(getOnClick());
		out.println(" }\">");
		out.println("        <tr>");
		out.print("          <td id=\"");
		out.print(getId());
		out.print("_l\" rowspan=\"2\" valign=\"top\" align=\"left\" class=\"");
		out.print(hackClass);
		out.print("\"><img id=\"");
		out.print(getId());
		out.print("_l_img\" src=\"");
		out.print(getImageLocation());
		out.print(getTopLeftImage());
		out.println("\" border=\"0\"/></td>");
		// A 1px-high cell tiled horizontally with the center image forms the tab's top edge.
		out.print("          <td nowrap=\"nowrap\" style=\"height:1px;background-image:url(");
		out.print(getImageLocation());
		out.print(getTopImage());
		out.println(");background-repeat:repeat-x;\"><table></table></td>");
		out.print("          <td id=\"");
		out.print(getId());
		out.print("_r\" rowspan=\"2\" valign=\"top\" align=\"right\" class=\"");
		out.print(hackClass);
		out.print("\"><img id=\"");
		out.print(getId());
		out.print("_r_img\" src=\"");
		out.print(getImageLocation());
		out.print(getTopRightImage());
		out.println("\" border=\"0\"/></td>");
		out.println("        </tr>");
		out.println("        <tr>");
		out.print("          <td nowrap=\"nowrap\" id=\"");
		out.print(getId());
		out.print("_c\" class=\"");
		out.print(hackClass);
		out.print("\" align=\"center\" valign=\"top\"><button id=\"");
		out.print(getId());
		out.print("_button\" type=\"button\" style=\"background-color: transparent;border-style: none; cursor: pointer;\"><span id=\"");
		out.print(getId());
		out.print("_label\" style=\"font-size:x-small;\">");
		out.print(getLabel());
		out.println("</span></button></td>");
		out.println("        </tr>");
		out.println("      </table>");

		out.println("      <script type=\"text/javascript\">");
		// The active flag is printed as a literal true or false.
		out.print("        sas_Button_setEnabledStatus({name:'");
		out.print(getId());
		out.print("',id:'");
		out.print(getId());
		out.print("',status:sas_Button_setState.ENABLED,style:'button',imageLocation:'");
		out.print(getImageLocation());
		out.print("',dynamicButton:false,centerStyle:'");
		out.print(hackClass);
		out.print("',centerDisabledStyle:'");
		out.print(hackClass);
		out.print("',centerId:'");
		out.print(getId());
		out.print("_c',dynamicRoot:'");
		out.print(getDynamicRootName());
		out.print("',active:");
		out.print(String.valueOf(isActive()));
		out.println("});");
		// The tab strip's addTab and selectTab calls refer to this global by the same id plus _Obj
		// name.
		out.print("        ");
		out.print(getId());
		out.print("_Obj = new sas_TabButton('");
		out.print(getId());
		out.println("');");
		out.println("      </script>");
		out.println("    </td>");
		}
		
	/**
	 * Return the selected value
	 */
	public String getSelectedValue()
	{
		return selectedValue;
	}
	
	/**
	 * Set the selected value
	 */
	public void setSelectedValue(String value)
	{
		this.selectedValue = value;
	}
	
	/**
	 * Passed to paintTabTitle by the tab strip's onclick script; null becomes an empty string
	 * there.
	 */
	private String selectedValue = null;
	}
