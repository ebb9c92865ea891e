/*
 * Keeps a static registry of email templates in three collections: a list in add order, a map
 * keyed by ObjectLocation and a map keyed by the short name from the location path. Add and remove
 * are synchronized, while the lookups are not, and the list getter returns the live list.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailTemplates {
	
	private static List<EmailTemplate> emailTemplateList = new ArrayList<EmailTemplate>();
	private static Map<ObjectLocation, EmailTemplate> emailTemplateMap = new HashMap<ObjectLocation, EmailTemplate>();
	private static Map<String, EmailTemplate> emailTemplateStrMap = new HashMap<String, EmailTemplate>();
	
	protected static synchronized void
	addEmailTemplate(EmailTemplate template) 
	{
		emailTemplateList.add(template);
		ObjectLocation loc = template.getLocation();
		emailTemplateMap.put(loc, template);
		// A path with no '/' gives a null name, so such a template goes only into the list and the
		// location map.
		String name = getName(loc.getPath());
		if (name != null) {
			emailTemplateStrMap.put(name, template);
		}
	}
	
	protected static synchronized void
	removeEmailTemplate(EmailTemplate template)
	{
		emailTemplateList.remove(template);
		ObjectLocation loc = template.getLocation();
		try {
    		emailTemplateMap.remove(loc);
		}
		catch (Exception e)
		{
		}

		String name = getName(loc.getPath());
		if (name != null) {
			try {
	    		emailTemplateStrMap.remove(name);
			}
			catch (Exception e)
			{
				
			}
		}
	}

	public static List<EmailTemplate> 
	getEmailTemplateList()
	{
		return emailTemplateList;
	}

	public static EmailTemplate
	getEmailTemplate(ObjectLocation location)
	{
		// On a miss the lookup tries the full path as a name key, then its short name; for
		// "a/b/Report.etx" it tries the location, then "a/b/Report.etx", then "Report".
		EmailTemplate et = emailTemplateMap.get(location);
		if (et == null)
		{
			String path = location.getPath();
			if (path != null)
			{
				et = emailTemplateStrMap.get(path);
			}
			if (et == null)
			{
				path = getName(path);
				if (path != null)
				{
					et = emailTemplateStrMap.get(path);
				}
			}
		}
		return et;
	}
	
	private static String getName(String path) 
	{
		// Name after the last '/', with anything from ".etx" on removed
		String name = null;
		if (path != null)
		{
			int pos = path.lastIndexOf('/');
			if (pos >= 0) {
				name = path.substring(pos+1);
				pos = name.indexOf(".etx");
				if (pos >= 0) {
					name = name.substring(0, pos);
				}
			}
		}
		return name;
	}
}
