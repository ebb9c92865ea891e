package com.ralnoro.bi.dashboard.util.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *	A tab pages transformation used to construct specialized dashboard pages.
 */
public class TabPages extends BaseTransformation
	{

	/**
	 * Constructs an empty tab pages transformation.
	 */
	public TabPages()
		{
		// Util.getName supplies a generated id when the caller gives none.
		this(Util.getName("tabpages"));
		}

	/**
	 * Constructs an empty tab pages transformation with the specified id.
	 * @param id <code>String</code> id.
	 */
	public TabPages(String id)
		{
		setId(id);
		// Default the current attribute to [id]_curTab
		this.setCurrentTabVariable(id + "_curTab");
		}

	/**
	 * Set the currently active tab
	 * @param tab the tab to set as active.
	 */
	public void setActiveTab(TabPageItem tab)
		{
		// Only a tab already added through add can be activated; any other tab is ignored.
		if(tabs != null && tabs.contains(tab))
			{
			tab.setActive(true);
			}
		}

	/**
	 * Adds the specified tab to the current tab pages and prepends the tab
	 * selection script to the tab's onclick handler.
	 * @param tab <code>TabPageItem</code>.
	 * @see TabPageItem
	 */
	public void add(TabPageItem tab)
		{
		if(tabs == null)
			{
			tabs = new ArrayList();
			}

		// Call after the tab's onclick and selected value are set; both are read here. Later
		// changes to the selected value are not reflected.
		String previousOnClick = tab.getOnClick();
		StringBuffer sb = new StringBuffer();
			sb.append(getId());
			sb.append(".selectTab('");
			sb.append(tab.getId());
			sb.append("_Obj");
			sb.append("');");
			// Selection runs before the caller's handler. For tab id "t1", value "A", the prefix
			// is "[id].selectTab('t1_Obj');paintTabTitle(t1_Obj,'A');". A null value gives ''.
			sb.append("paintTabTitle(");
			sb.append(tab.getId());
			sb.append("_Obj,'");
			if(tab.getSelectedValue() != null)
				{
				sb.append(tab.getSelectedValue());
				}
			sb.append("');");
			// A null previous handler is appended as the text "null".
			sb.append(previousOnClick);
			tab.setOnClick(sb.toString());
		tabs.add(tab);
		}

	/**
	 * Writes out the opening html associated with this tab pages transformation.
	 * @param out <code>PrintWriter</code>.
	 * @see java.io.PrintWriter
	 */
	public void writeTop(PrintWriter out) throws IOException
		{
		JavaScriptIncludeHandler jsh = new JavaScriptIncludeHandler(out, getRequest());
		// Mappings are registered statically, so each call registers them again for every
		// instance.
		JavaScriptIncludeHandler.addMapping("SAS_BUTTON_JS", "sas_Button.js");
		JavaScriptIncludeHandler.addMapping("SAS_TABBUTTON_JS", "sas_TabButton.js");
		JavaScriptIncludeHandler.addMapping("SAS_TABMENU_JS", "sas_TabMenu.js");
		jsh.writeIncludes("SAS_COMMON_JS");
		jsh.writeIncludes("SAS_BUTTON_JS");
		jsh.writeIncludes("SAS_TABBUTTON_JS");
		jsh.writeIncludes("SAS_TABMENU_JS");

		// Write hidden current tab variable
		if(_curTabVar != null)
			{
			out.print("<input type=\"hidden\" name=\"");
			out.print(_curTabVar);
			out.println("\" value=\"\"/>");
			}

		// Start Table and set style attributes
		out.print("<table id=\"");
			out.print(getId());
			out.print("_Table\" border=\"");
			out.print(getBorderWidth());
		// If both pixel and percent widths are set, two width attributes are written. The same
		// applies to height. The -1 defaults leave both out.
		if(getWidth() > 0)
			{
			out.print("\" width=\"");
			out.print(getWidth());
			}
		if(getWidthPercentage() > 0)
			{
			out.print("\" width=\"");
			out.print(getWidthPercentage());
			out.print("%");
			}
		if(getHeight() > 0)
			{
			out.print("\" height=\"");
			out.print(getHeight());
			}
		if(getHeightPercentage() > 0)
			{
			out.print("\" height=\"");
			out.print(getHeightPercentage());
			out.print("%");
			}
		out.print("\" cellspacing=\"");
			out.print(getCellSpacing());
			out.print("\" cellpadding=\"");
			out.print(getCellPadding());
			out.print("\"");
			out.print(" class=\"");
			out.print(getClassPrefix());
			out.print(getClassName());
			out.print("\"");
			out.println(">");
		out.println("  <tr>");

		// Iterate through tabs
		if(tabs != null)
			{
			Iterator i = tabs.iterator();
			while(i.hasNext())
				{
				TabPageItem tab = (TabPageItem)i.next();
				// Request, response, image location and dynamic root are pushed to each tab just
				// before it is written, so they must be set on this object before writeTop.
				tab.setRequest(getRequest());
				tab.setResponse(getResponse());
				// A null theme root produces the text "nullimages/".
				tab.setImageLocation(_themeRoot+"images/");
				tab.setDynamicRootName(_dynamicRoot);
				tab.write(out);
				}
			}
		out.print("    <td class=\"");
		out.print(hackClass);
		out.println(" boxBorderBottom\" style=\"width:100%;\"><table></table></td>");
		out.println("  </tr>");

		out.println("<script type=\"text/javascript\">");
		out.print("  var ");
		out.print(getId());
		out.print(" = new sas_TabMenu('");
			out.print(getId());
			out.println("','');");

		// Add tabs and potentially "select" the selected active tab
		String selectTabStr = null;
		if(tabs != null)
			{
			Iterator i = tabs.iterator();
			while(i.hasNext())
				{
				TabPageItem tab = (TabPageItem)i.next();
				out.print("  ");
				out.print(getId());
				out.print(".addTab('");
					out.print(tab.getId());
					out.println("_Obj');");
				// Only the first active tab in insertion order is selected and becomes _cur_tab_;
				// later active tabs are ignored.
				if(tab.isActive() && selectTabStr == null)
					{
					StringBuffer sb = new StringBuffer();
					sb.append("  ");
					sb.append(getId());
					sb.append(".selectTab('");
						sb.append(tab.getId());
						sb.append("_Obj');");
						selectTabStr = sb.toString();

					sb.setLength(0);
					sb.append("  var _cur_tab_ = ");
						sb.append(tab.getId());
						sb.append("_Obj;");
					sb.append('\n');
					sb.append("  ");
						sb.append(tab.getOnClick());
						// The active tab's onclick is stored for writeBottom, so it runs after the
						// tab content has been written.
						lastScript = sb.toString();

					}
				}
			if(selectTabStr != null)
				{
				out.println(selectTabStr);
				}
			}
		out.println("");

		out.print("  var _tbs = ");
		out.print(getId());
		out.println(".tabs;");
		out.println("  var _tb = null;");
		out.println("  for(var i=0; i<_tbs.length; i++)");
		out.println("  {");
		// The first inactive tab is used as the model whose cell class supplies the border style.
		out.println("    if(!eval(_tbs[i]).active)");
		out.println("    {");
		out.println("      _tb = _tbs[i];");
		out.println("      break;");
		out.println("    }");
		out.println("  }");
		out.println("");
		out.println("  var _cname = null;");
		out.println("  if (_tb != null)");
		out.println("  {");
		out.println("    _cname = \".\" + eval(_tb).tabCell.className;");
		out.println("  }");
		out.println("");
		out.println("  var _borderColor = null;");
		out.println("  function recursiveLook(ssht)");
		out.println("  {");
		out.println("    var rls = ssht.rules;");
		out.println("    var rl;");
		out.println("    for (var i=0; i<rls.length; i++)");
		out.println("    {");
		out.println("      rl = rls[i];");
		out.println("      if (rl.selectorText == _cname)");
		out.println("      {");
		out.println("        _borderColor = rl.style.borderBottom;");
		out.println("        return;");
		out.println("      }");
		out.println("    }");
		out.println("    rls = ssht.imports;");
		out.println("    for (var i=0; i<rls.length; i++)");
		out.println("    {");
		out.println("      rl = rls[i];");
		// Imported sheets whose href contains "LAYOUT" are skipped during the rule search.
		out.println("      if (rl.href.toUpperCase().indexOf(\"LAYOUT\") >= 0) continue;");
		out.println("      recursiveLook(rl);");
		out.println("      if (_borderColor != null) return;");
		out.println("    }");
		out.println("  }");
		out.println("");
		// With no inactive tab, the generic tab-cell class is used for the lookup.
		out.println("  if (_cname == null) _cname = \".tabMenuTabCell\";");
		out.println("  var _shts = document.styleSheets;");
		out.println("  var _sht;");
		out.println("  for (var i=0; i<_shts.length; i++)");
		out.println("  {");
		// This style sheet access and the rules, imports and addRule calls below depend on an
		// older browser object model.
		out.println("    _sht = _shts(i);");
		out.println("    recursiveLook(_sht);");
		out.println("    if (_borderColor != null) break;");
		out.println("  }");
		out.println("");
		// This fallback border is used when no matching rule is found.
		out.println("  if (_borderColor == null)");
		out.println("    _borderColor = \"1px solid #467CB1\";");
		out.println("  var _docrules = document.styleSheets[0];");
		out.println("  _docrules.addRule(\".boxBorderLeft\", \"border-left: \" + _borderColor, 0);");
		out.println("  _docrules.addRule(\".boxBorderRight\", \"border-right: \" + _borderColor, 0);");
		out.println("  _docrules.addRule(\".boxBorderBottom\", \"border-bottom: \" + _borderColor, 0);");
		out.println("");
		out.println("  function paintTabTitle(newtab,newvalue)");
		out.println("  {");
		if(_curTabVar != null)
			{
			out.println("    if (newvalue != null && newvalue.length > 0)");
			out.print("      document.getElementById(\"");
			out.print(_curTabVar);
			out.println("\").value = newvalue;");
			}
		// This needs _cur_tab_, which is defined only when some tab is active. With no active tab,
		// clicking any tab fails here.
		out.print("    document.getElementById(_cur_tab_.name + \"_label\").className = \"");
			out.print(_unselectedTabClass);
			out.println("\";");
		out.println("    document.getElementById(_cur_tab_.name + \"_button\").style.cursor = \"hand\"");
		out.print("    document.getElementById(newtab.name + \"_label\").className = \"");
			out.print(_selectedTabClass);
			out.println("\";");
		out.println("    document.getElementById(newtab.name + \"_button\").style.cursor = \"default\"");
		out.println("    _cur_tab_ = newtab;");
		out.println("  }");
		out.println("</script>");

		out.println("  <tr>");
		// colspan is the tab count plus one for the filler cell after the tabs, for example 3 tabs
		// give 4.
		out.println("    <td class=\"boxBorderLeft boxBorderRight boxBorderBottom\" colspan=\"" + String.valueOf((tabs != null ? tabs.size() : 0)+1) + "\">");

		}

	/**
	 * Writes out the closing html associated with this tab pages transformation.
	 * @param out <code>PrintWriter</code>.
	 * @see java.io.PrintWriter
	 */
	public void writeBottom(PrintWriter out) throws IOException
		{
		out.println("    </td>");
		out.println("  </tr>");
		out.println("</table>");

		if(lastScript != null)
			{
			out.println("<script type=\"text/javascript\">");
			out.println(lastScript);
			out.println("</script>");
			}

		// cleanUpResources runs here, and isClean stops write from running it a second time.
		cleanUpResources();
		isClean = true;
		}

	/**
	 * Writes out the html associated with this tab pages transformation.
	 * @param out <code>PrintWriter</code>.
	 * @see java.io.PrintWriter
	 */
	public void write(PrintWriter out) throws IOException
		{
		// Each call moves one step: the first writes the top, the second writes the bottom, and
		// later calls do nothing.
		if(_isTopPrinted)
			{
			if(_isBottomPrinted)
				{
				return;
				}
			else
				{
				writeBottom(out);

				if(!isClean)
				{
					cleanUpResources();
				}
				_isBottomPrinted = true;
				}
			}
		else
			{
			writeTop(out);
			_isTopPrinted = true;
			}
		}

	/**
	 * Sets the current theme root.
	 * @param theme <code>String</code> theme root.
	 */
	public void setThemeRoot(String theme)
		{
		this._themeRoot = theme;
		}

	/**
	 * @return Returns the borderWidth.
	 */
	public int getBorderWidth()
		{
		return _borderWidth;
		}

	/**
	 * @param bwidth The border width to set.
	 */
	public void setBorderWidth(int bwidth)
		{
		this._borderWidth = bwidth;
		}

	/**
	 * @return Returns the <code>Table</code> width.
	 */
	public int getWidth()
		{
		return _width;
		}

	/**
	 * @param width The <code>Table</code> width to set.
	 */
	public void setWidth(int width)
		{
		this._width = width;
		}

	/**
	 * @return Returns the <code>Table</code> width percentage.
	 */
	public int getWidthPercentage()
		{
		return _widthPercentage;
		}

	/**
	 * @param widthPct The <code>Table</code> width percentage to set.
	 */
	public void setWidthPercentage(int widthPct)
		{
		this._widthPercentage = widthPct;
		}

	/**
	 * @return Returns the <code>Table</code> height.
	 */
	public int getHeight()
		{
		return _height;
		}

	/**
	 * @param height The <code>Table</code> height to set.
	 */
	public void setHeight(int height)
		{
		this._height = height;
		}

	/**
	 * @return Returns the <code>Table</code> height percentage.
	 */
	public int getHeightPercentage()
		{
		return _heightPercentage;
		}

	/**
	 * @param heightPct The <code>Table</code> height percentage to set.
	 */
	public void setHeightPercentage(int heightPct)
		{
		this._heightPercentage = heightPct;
		}

	/**
	 * @return Returns the cell spacing.
	 */
	public int getCellSpacing()
		{
		return _cellSpacing;
		}

	/**
	 * @param cspacing The cell spacing to set.
	 */
	public void setCellSpacing(int cspacing)
		{
		this._cellSpacing = cspacing;
		}

	/**
	 * @return Returns the cell padding.
	 */
	public int getCellPadding()
		{
		return _cellPadding;
		}

	/**
	 * @param cpadding The cell padding to set.
	 */
	public void setCellPadding(int cpadding)
		{
		this._cellPadding = cpadding;
		}

	/**
	 * Returns the class prefix associated with this table.
	 * @return the class prefix associated with this table.
	 */
	public String getClassPrefix()
		{
		return _classPrefix;
		}

	/**
	 * Sets the class prefix associated with this table.
	 * @param prefix <code>String</code> class prefix to set.
	 */
	public void setClassPrefix(String prefix)
		{
		this._classPrefix = prefix;
		}

	/**
	 * Returns the class name associated with this table.
	 * @return the class name associated with this table.
	 */
	public String getClassName()
		{
		return _class;
		}

	/**
	 * Sets the class name associated with this table.
	 * @param cname <code>String</code> class name to set.
	 */
	public void setClassName(String cname)
		{
		this._class = cname;
		}

	/**
	 * Sets the root name used for button icons.
	 * @param rname Root name.
	 */
	public void setDynamicRoot(String rname)
		{
		_dynamicRoot = rname;
		}

	/**
	 * @return Returns the current tab variable.
	 */
	public String getCurrentTabVariable()
		{
		return _curTabVar;
		}

	/**
	 * @param curTabVar The current tab variable to set.
	 */
	public void setCurrentTabVariable(String curTabVar)
		{
		this._curTabVar = curTabVar;
		}

	/**
	 * @return Returns the class to use for the selected tab.
	 */
	public String getSelectedTabClass()
		{
		return _selectedTabClass;
		}

	/**
	 * @param cname The class to set for the selected tab.
	 */
	public void setSelectedTabClass(String cname)
		{
		this._selectedTabClass = cname;
		}

	/**
	 * @return Returns the class to use for the un-selected tab.
	 */
	public String getUnSelectedTabClass()
		{
		return _unselectedTabClass;
		}

	/**
	 * @param cname The class to set for the un-selected tab.
	 */
	public void setUnSelectedTabClass(String cname)
		{
		this._unselectedTabClass = cname;
		}

	private String _themeRoot  = null;
	private String _classPrefix = "";
	private String _class = "tabMenuTable";
	private String hackClass = "dataEntryBG";
	private boolean isClean = false;

	// Retaining script for "last tab selected"
	private String lastScript = null;

	private ArrayList tabs;
	private String _dynamicRoot;
	private String _curTabVar = null;
	private String _selectedTabClass = "stepText";
	private String _unselectedTabClass = "sas_groupboxLegend";

	private int _borderWidth = 0;
	private int _width = -1;
	private int _widthPercentage = -1;
	private int _height = -1;
	private int _heightPercentage = -1;

	private int _cellSpacing  = 0;
	private int _cellPadding = 0;

	private boolean _isTopPrinted = false;
	private boolean _isBottomPrinted = false;
	}
