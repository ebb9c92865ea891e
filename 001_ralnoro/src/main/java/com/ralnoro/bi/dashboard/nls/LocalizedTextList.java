/*
 * Stores the texts of one locale as a list of id and text pairs, where the locale is kept as
 * separate language, country and variant parts. Setters turn empty parts into null, and the id
 * getters build a Locale string only from the parts that are present, with getLocaleId choosing
 * the most specific one. Writes and reads both trim the id, so lookups match regardless of
 * surrounding blanks. A read may translate an entry through its resource key when a locale is
 * given.
 */
package com.ralnoro.bi.dashboard.nls;

import com.ralnoro.bi.dashboard.i18n.RB;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

public class LocalizedTextList {
	private ArrayList localizedTexts= new ArrayList();
	private String lang= null;
    private String country= null;
    private String variant= null;
    
    private Locale langLocale= null;
    private Locale langCountryLocale= null;
    private Locale langCountryVariantLocale= null;
    
	public void setLocale(Locale locale) {
		if ( locale!= null ) {
			setLanguage(locale.getLanguage());
			setCountry(locale.getCountry());
			setVariant(locale.getVariant());
		}
	}
    public void setCountry(String countryStr) {
        // An empty part counts as unset, so the id getters below skip it rather than build an id
        // with a blank part.
        countryStr= (countryStr== null || countryStr.length() == 0) ? null : countryStr;
        country= countryStr;
    }
    public void setLanguage(String langStr) {
        langStr= (langStr== null || langStr.length() == 0) ? null : langStr;
        lang= langStr;
    }
    public void setVariant(String variantStr) {
        variantStr= (variantStr== null || variantStr.length() == 0) ? null : variantStr;
        variant= variantStr;
    }
	public void setLocalizedTexts(ArrayList localizedTexts) {
		this.localizedTexts= localizedTexts;
	}
	public void setText(String textId, String text) {
		// Null ids or texts are ignored. An existing id has its text replaced in place, so each id
		// appears at most once when added through this method.
		if ( textId== null || text== null )
			return;
		textId= textId.trim();
		text= text.trim();
		for ( int i= 0; i< localizedTexts.size(); i++ ) {
			LocalizedText someText= (LocalizedText) localizedTexts.get(i);
			if ( textId.equals(someText.getId()) ) {
				someText.setText(text);
				return;
			}
		}
		// The text didn't exist yet.  Add a new LocalizedText and put it in place.
		LocalizedText lText= new LocalizedText();
		lText.setId(textId);
		lText.setText(text);
		localizedTexts.add(lText);
	}
	public String getLocaleId() {
        // A variant without a country is dropped: language "en" with variant "X" and no country
        // yields "en". No language yields null, whatever else is set.
        if ( lang!= null && country!= null && variant!= null )
        	return getLangCountryVariantId();
        else if ( lang!= null && country!= null )
        	return getLangCountryId();
        else if ( lang!= null )
        	return getLangId();
        // The locale ID wasn't found.  The text list ISN'T part of a specific locale.
        return null;
	}
    public String getLangCountryVariantId() {
        if ( lang!= null && country!= null && variant!= null ) {
        	// The Locale is rebuilt on each call, so later changes to the language, country or
        	// variant are reflected.
        	langCountryVariantLocale= new Locale(lang, country, variant);
        	return langCountryVariantLocale.toString();
        }
        return null;
    }
    public String getLangCountryId() {
        if ( lang!= null && country!= null ) {
        	langCountryLocale= new Locale(lang, country);
        	return langCountryLocale.toString();
        }
        return null;
    }
    public String getLangId() {
        if ( lang== null )
        	return null;
    	langLocale= new Locale(lang);
        return langLocale.toString();
    }
    public String getCountry() {
        return country;
    }
    public String getLanguage() {
        return lang;
    }
    public String getVariant() {
        return variant;
    }
	public ArrayList getLocalizedTexts() {
		return localizedTexts;
	}
	public String getText(String id) {
		return getText(id, null);
	}
	public String getText(String id, Locale locale) {
		if ( id== null )
			return null;
		id= id.trim();
		String val= null;
		for ( int i= 0; i< localizedTexts.size(); i++ ) {
			LocalizedText text= (LocalizedText) localizedTexts.get(i);
			if ( id.equals(text.getId()) ) {
				// The resource key is looked up only when a locale is passed, so getText(id)
				// always returns the stored text. A missing resource returns the key itself.
				if (text.getKey()!= null && locale!= null ) {
					try {
						val= RB.getStringResource(text.getKey(), locale);
					}catch ( MissingResourceException mre ) {
						val= text.getKey();
					}
				}
				if ( val!= null ) {
					return val;
				} else {
					return text.getText();
				}
			}
		}
		return null;
	}
}
