package com.ralnoro.bi.dashboard.nls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalizedTextBundle {
	private ArrayList localizedTextLists= new ArrayList();
	private String lang= null;
    private String country= null;
    private String variant= null;
    private HashMap langMap= null;
    private HashMap langCountryMap= null;
    private HashMap langCountryVariantMap= null;
    private ArrayList keyList= null;
    
	/**
	 * The maps are not rebuilt here, so lookups keep serving the old lists until
	 * setLocalizedTextList is called.
	 */
	public void setLocalizedTextLists(ArrayList localizedTextLists) {
		this.localizedTextLists= localizedTextLists;
	}
	public void setLocalizedTextList(LocalizedTextList list) {
		if ( list== null )
			return;
		
		String localeId= list.getLocaleId();
		boolean listSet= false;
		for ( int i= 0; i< localizedTextLists.size(); i++ ) {
			LocalizedTextList someList= (LocalizedTextList) localizedTextLists.get(i);
			// A list with a null locale ID never matches, so each such list is appended rather
			// than replacing an earlier one.
			if ( localeId!= null && localeId.equals(someList.getLocaleId()) ) {
				localizedTextLists.set(i, list);		// Replace list that matches locale
				listSet= true;
				break;
			}
		}
		if ( ! listSet )
			localizedTextLists.add(list);
		// Rebuilds every map from the whole list so later lists win when several share an ID, and
		// lists without any locale go to keyList.
		buildLocaleMaps();
	}
	/**
	 * Sets a text string in the <code>LocalizedTextList</code> for the default <code>Locale</code>.
	 * <br/>The <code>String</code> is placed using the <code>setText(Locale, String, String)</code> method.
	 * @param textId
	 * @param text
	 */
	public void setText(String textId, String text) {
		setText(Locale.getDefault(), textId, text);
	}
	/**
	 * Sets a text string in the <code>LocalizedTextList</code> for a given <code>Locale</code>.
	 * <br/>If the matching <code>LocalizedTextList</code> is found, then the <code>String</code>
	 * is placed using the <code>LocalizedTextList.setText()</code> method.
	 * <br/>Otherwise, a new <code>LocalizedTextList</code> is created, with the input <code>textId</code>
	 * and <code>text</code> added and hooked into the bundle using the <code>setLocalizedTextList</code>
	 * method.
	 * @param locale
	 * @param textId
	 * @param text
	 */
	public void setText(Locale locale, String textId, String text) {
		// The lookup falls back to the list of the language alone, so only a list of this very
		// locale takes the text; else a new list is made instead of writing into another's.
		LocalizedTextList tList= getLocalizedTextList(locale, false);
		if ( tList== null || locale!= null
				&& !new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant()).toString().equals(tList.getLocaleId()) ) {
			// We have to create the text list and set the text in it
			tList= new LocalizedTextList();
			tList.setLocale(locale);
			// Register the new text list with the bundle
			setLocalizedTextList(tList);
		}
		tList.setText(textId, text);
	}
	public ArrayList getLocalizedTextLists() {
		return localizedTextLists;
	}
	public List getLocaleIds() {
		if ( localizedTextLists== null )
			return null;
		ArrayList localeIds= new ArrayList();
		Iterator itor= localizedTextLists.iterator();
		while ( itor.hasNext() ) {
			LocalizedTextList tList= (LocalizedTextList) itor.next();
			String id= tList.getLocaleId();
			if ( id!= null )
				localeIds.add(tList.getLocaleId());
		}
		return localeIds;
	}
	/**
	 * Returns the <code>LocalizedTextList</code> for the given locale. Or, if
	 * none exists for the given locale, then return one of the others. 
	 * @param locale
	 */
	public LocalizedTextList getLocalizedTextList(Locale locale) {
		return getLocalizedTextList(locale, true);
	}
	public LocalizedTextList getLocalizedTextList(Locale locale, boolean avoidReturnNull) {
		// The maps are built lazily; any later change through setLocalizedTextList rebuilds them.
		if ( langMap== null ) {
			buildLocaleMaps();
		}
		if ( locale== null )
			locale= Locale.getDefault();
		
		if ( locale!= null ) {
			String langId= locale.getLanguage();
			// Locale.toString() style IDs, e.g. language "en", country "US", variant "" give "en",
			// "en_US" and "en_US_", so the three-part lookup only hits when a variant is set.
			String langCountryId= langId+ "_"+ locale.getCountry();
			String langCountryVariantId= langCountryId+ "_"+ locale.getVariant();
			
			// Tries the most specific ID first and falls back to country and then language alone,
			// returning the first list that is registered under that ID.
			LocalizedTextList tList= (LocalizedTextList) langCountryVariantMap.get(langCountryVariantId);
			if ( tList!= null )
				return tList;
			tList= (LocalizedTextList) langCountryMap.get(langCountryId);
			if ( tList!= null )
				return tList;
			tList= (LocalizedTextList) langMap.get(langId);
			if ( tList!= null )
				return tList;
		}
		if ( avoidReturnNull ) {
			// Get the default locale's text list
			LocalizedTextList tList= getLocalizedTextList(Locale.getDefault(), false);
			if ( tList!= null )
				return tList;
			if ( localizedTextLists!= null && localizedTextLists.size()> 0 )
				// There is at least one text list - Gimme one!
				return (LocalizedTextList) localizedTextLists.get(0);
			// Reached only after the maps have been built above, so keyList is never null here; it
			// holds the lists that carry no language.
			if ( keyList.size()> 0 )
				return (LocalizedTextList) keyList.get(0);
		}
		return null;
	}
	/**
	 * Returns the text string for the given localized text ID, in the best
	 * fit text list for the given locale. And, failing that, one of the others... 
	 * @param locale
	 * @param textId
	 * @param avoidReturnNull
	 */
	private String getLocalizedText(Locale locale, String textId, boolean avoidReturnNull) {
		if ( langMap== null ) {
			buildLocaleMaps();
		}
		
		if ( locale== null )
			locale= Locale.getDefault();
		
		if ( locale!= null ) {
			String langId= locale.getLanguage();
			String langCountryId= langId+ "_"+ locale.getCountry();
			String langCountryVariantId= langCountryId+ "_"+ locale.getVariant();
			
			LocalizedTextList tList= (LocalizedTextList) langCountryVariantMap.get(langCountryVariantId);
			if ( tList!= null ) {
				String text= tList.getText(textId);	// No locale, because we have a
													// text list for this locale
				if ( text!= null )
					return text;
			}
			
			// Try the next closest 
			tList= (LocalizedTextList) langCountryMap.get(langCountryId);
			if ( tList!= null ) {
				String text= tList.getText(textId);
				if ( text!= null )
					return text;
			}
			
			// Try the next closest 
			tList= (LocalizedTextList) langMap.get(langId);
			if ( tList!= null ) {
				String text= tList.getText(textId);
				if ( text!= null )
					return text;
			}
			
			// Try the plain key text list
			if ( keyList.size()> 0 ) {
				tList= (LocalizedTextList) keyList.get(0);
				if ( tList!= null ) {
					// Only this lookup passes the locale, so a text that has a resource key is
					// resolved through the resource bundle for that locale.
					String text= tList.getText(textId, locale);
					if ( text!= null )
						return text;
				}
			}
		}
		
		if ( avoidReturnNull ) {
			// Try the default locale
			LocalizedTextList tList= getLocalizedTextList(Locale.getDefault(), false);
			if ( tList!= null ) {
				String text= tList.getText(textId);
				if ( text!= null )
					return text;
			}
			
			// Get the first available text list... 
			tList= (localizedTextLists!= null && localizedTextLists.size()> 0) 
				? (LocalizedTextList) localizedTextLists.get(0)
				: null;
			// ..and get the text from it
			if ( tList!= null ) {
				String text= tList.getText(textId);
				if ( text!= null )
					return text;
			}
		}
		return null;
	}
	/**
	 * Returns the <code>String</code> text for the given text name (id). Or, if no text
	 * is defined for the default locale's text list, then return one of the text fields
	 * from the others. 
	 * @param name
	 * @param avoidReturnNull
	 */
	public String getText(String name, boolean avoidReturnNull) {
		// The typed local variable picks the Locale overload rather than the Enumeration one; a
		// null locale then means the default locale.
		Locale nullLocale= null;
		return getText(nullLocale, name, avoidReturnNull);
	}
	/**
	 * Returns the <code>String</code> text for the given locale and text name (id). Or,
	 * if no text is defined for the closest match in <code>LocalizedTextList</code>, then 
	 * return one of the text fields from the others. 
	 * @param locale
	 * @param name
	 * @param avoidReturnNull
	 */
	public String getText(Locale locale, String name, boolean avoidReturnNull) {
		return getLocalizedText(locale, name, avoidReturnNull);
	}
	/**
	 * Takes the first preferred locale that has a list, or the fallback list when none has one.
	 */
	public String getText(Enumeration prefLocales, String name) {
		LocalizedTextList list= null;
		
		if ( prefLocales!= null ) {
			while ( prefLocales.hasMoreElements() ) {
				Locale locale= (Locale) prefLocales.nextElement();
				list= getLocalizedTextList(locale, false);
				if ( list!= null )
					break;
			}
			if ( list== null )
				list= getLocalizedTextList(Locale.getDefault());
		} else {
			// Without preferences the first registered list is used, with no locale matching.
			list= (LocalizedTextList) (localizedTextLists.size()> 0 ? localizedTextLists.get(0) : null);
		}
		return (list== null ? null : list.getText(name));
	}
	public void removeLocalizedTextList(String localeId) {
		// Only the list of this very locale id is removed, not the list of its language that the
		// lookup falls back to; if no list matches localeId, nothing is removed.
		LocalizedTextList lTL= getLocalizedTextList(makeLocaleFromLocaleId(localeId), false);
		if ( lTL== null || !localeId.equals(lTL.getLocaleId()) )
			return;
		localizedTextLists.remove(lTL);
		removeFromMap(lTL, langMap);
		removeFromMap(lTL, langCountryMap);
		removeFromMap(lTL, langCountryVariantMap);
	}
	private void removeFromMap(Object o, Map map) {
		if ( map== null )
			return;
		// Drop every entry whose value is the given text list
		map.values().removeAll(Collections.singleton(o));
	}

	private void buildLocaleMaps() {
		// maps will contain the "closest" matching text list for each
		// locale ID
		langMap= new HashMap();
		langCountryMap= new HashMap();
		langCountryVariantMap= new HashMap();
		keyList= new ArrayList();
		
		if ( localizedTextLists!= null ) {
			Iterator itor= localizedTextLists.iterator();
			while ( itor.hasNext() ) {
				LocalizedTextList list= (LocalizedTextList) itor.next();
				addTextListToMaps(list);
			}
		}
	}
	private void addTextListToMaps(LocalizedTextList list) {
		String id= list.getLangCountryVariantId();
		if ( id!= null ) {
			langCountryVariantMap.put(id, list);
		}
		id= list.getLangCountryId();
		if ( id!= null ) {
			langCountryMap.put(id, list);
		}
		id= list.getLangId();
		// A list of a country never takes the language key from the list of the language alone.
		if ( id!= null && (langMap.get(id)== null || !id.equals(((LocalizedTextList) langMap.get(id)).getLocaleId())) ) {
			langMap.put(id, list);
		}
		// The three IDs are null together exactly when the language is null, since both compound
		// IDs need a language.
		if ( list.getLangCountryId()== null && list.getLangCountryVariantId()== null &&
			 list.getLangId()== null ) {
			// This text list has no locale Id.  It is the default text list.
			keyList.add(list);
		}
	}
	
	
	public static Locale makeLocaleFromLocaleId(String localeId) {
		// A leading underscore gives an empty first part, for example "_US" becomes language ""
		// and country "US".
		String[] parts= localeId.split("_");
		Locale locale= null;
		// split never returns null, and it returns an empty array only for inputs that are all
		// underscores.
		if ( parts== null || parts.length == 0 )
			return null;
		if ( parts.length == 1 ) {
			locale= new Locale(parts[0]);
		} else if ( parts.length == 2 ) {
			locale= new Locale(parts[0], parts[1]);
		} else if ( parts.length == 3 ) {
			locale= new Locale(parts[0], parts[1], parts[2]);
		} else {
			// Invalid # of locale parts!
			return null;
		}
		return locale;
	}
}
