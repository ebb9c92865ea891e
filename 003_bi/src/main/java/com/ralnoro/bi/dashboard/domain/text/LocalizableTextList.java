/*
 * Serializable group of LocalizableText entries tagged with language, country and variant strings.
 * Each locale setter turns an empty string into null, so the matching getter returns either null
 * or a non-empty string.
 */
package com.ralnoro.bi.dashboard.domain.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalizableTextList implements Serializable
{
   private static final long serialVersionUID = 1L;
   /**
    * Starts empty; setLocalizedTexts replaces the reference as given, null included.
    */
   private List<LocalizableText> localizedTexts = new ArrayList<LocalizableText>();
   private String lang = null;
   private String country = null;
   private String variant = null;

   public void setLanguage(String lang)
   {
      // For example, setLanguage("") and setLanguage(null) both leave getLanguage() returning
      // null.
      this.lang = (lang == null || lang.length() == 0) ? null : lang;
   }

   public void setCountry(String country)
   {
      this.country = (country == null || country.length() == 0) ? null : country;
   }

   public void setVariant(String variant)
   {
      this.variant = (variant == null || variant.length() == 0) ? null : variant;
   }

   public String getLanguage()
   {
      return this.lang;
   }

   public String getCountry()
   {
      return this.country;
   }

   public String getVariant()
   {
      return this.variant;
   }

   public void setLocalizedTexts(List<LocalizableText> texts)
   {
      localizedTexts = texts;
   }
   public List<LocalizableText> getLocalizedTexts()
   {
      return localizedTexts;
   }
}
