package com.ralnoro.bi.dashboard.nls;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import com.ralnoro.bi.dashboard.i18n.RB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * This class holds a list of localized text that is associated with a specific
 * locale. The localized text instances are encapsulated in {@link LocalizedText}
 * instances.
 * <p>
 * The locale is identified by a Java Locale made up of a language, country,
 * and variant. The language portion of the locale must be provided to identify
 * a specific locale.
 * <p>
 * This text list can then be added to a {@link LocalizedTextBundle}
 * instance for holding all the localized lists for various different locales.
 *
 * @see LocalizedText
 * @see LocalizedTextBundle
 */
public class LocalizedTextList implements BaseFrameworkEntity
{
   private static final long serialVersionUID = 1L;
   private List<LocalizedText> localizedTexts = new ArrayList<LocalizedText>();
   private String lang = null;
   private String country = null;
   private String variant = null;
   private Locale langLocale = null;
   private Locale langCountryLocale = null;
   private Locale langCountryVariantLocale = null;

   /**
    * Set the 2 letter {@link Locale} language code.
    *
    * @param langStr a 2 letter language code fro the locale.
    */
   public void setLanguage(String langStr)
   {
      // Empty strings are stored as null so that a missing part behaves the same for ids and
      // key-list detection.
      lang = (langStr == null || langStr.length() == 0) ? null : langStr;
   }

   /**
    *
    * @return Returns the 2 letter language for this locale.
    */
   public String getLanguage()
   {
      return lang;
   }

   /**
    * Set the 2 letter {@link Locale} country code.
    *
    * @param countryStr a 2 letter country code fro the locale.
    */
   public void setCountry(String countryStr)
   {
      country = (countryStr == null || countryStr.length() == 0) ? null : countryStr;
   }

   /**
    *
    * @return Returns the 2 letter country for this locale.
    */
   public String getCountry()
   {
      return country;
   }

   /**
    * Set the {@link Locale} variant code.
    *
    * @param variantStr a variant code for the locale.
    */
   public void setVariant(String variantStr)
   {
      variant = (variantStr == null || variantStr.length() == 0) ? null : variantStr;
   }

   /**
    *
    * @return Returns the variant code for this locale.
    */
   public String getVariant()
   {
      return variant;
   }

   /**
    * Set the {@link Locale} to use for the localization of the texts in this
    * list.
    *
    * @param locale the locale used in localization.
    */
   public void setLocale(Locale locale)
   {
      // A null locale leaves the current language, country and variant unchanged.
      if (locale != null)
      {
         setLanguage(locale.getLanguage());
         setCountry(locale.getCountry());
         setVariant(locale.getVariant());
      }
   }

   /**
    * @return Returns the best locale Id string for this list. If Country and
    * variant are set, then it will return the lang_country_variant string. If
    * lang and country are set, then it will return the lang_country
    * string and so on.
    */
   public String getLocaleId()
   {
      // The most specific id that all the set parts allow is returned; the country is ignored
      // without a language. Example: en, US and POSIX gives en_US_POSIX.
      if (lang != null && country != null && variant != null)
      {
         return getLangCountryVariantId();
      }
      else if (lang != null && country != null)
      {
         return getLangCountryId();
      }
      else if (lang != null)
      {
         return getLangId();
      }
      return null;
   }

   /**
    * @return Returns the lang part of the Locale id string.
    */
   public String getLangId()
   {
      if (lang == null)
         return null;

      // Built from the current language on each call, so changing the language is reflected.
      langLocale = new Locale(lang);
      return langLocale.toString();
   }

   /**
    * @return Returns the lang_country part of the Locale id string.
    */
   public String getLangCountryId()
   {
      if (lang == null || country == null)
         return null;

      // Built on each call, so later changes to the language or country are reflected.
      langCountryLocale = new Locale(lang, country);
      return langCountryLocale.toString();
   }

    /**
    * @return Returns the full lang_country_variant part of the Locale id string.
    */
   public String getLangCountryVariantId()
   {
      if (lang == null || country == null || variant == null)
         return null;

      // Built on each call, so later changes to the language, country or variant are
      // reflected.
      langCountryVariantLocale = new Locale(lang, country, variant);
      return langCountryVariantLocale.toString();
   }

   /**
    * Set the localized text string instances to use.
    *
    * @param localizedTexts the list of localized text strings.
    */
   public void setLocalizedTexts(List<LocalizedText> localizedTexts)
   {
      // The texts are held by reference, not copied, so later changes to the caller's list show up
      // here.
      this.localizedTexts = localizedTexts;
   }

   /**
    *
    * @return Return the list of localized text string instances.
    */
   public List<LocalizedText> getLocalizedTexts()
   {
      return localizedTexts;
   }

   /**
    * Set the LocalizedText string for the specified id.  If exists, replace it.
    *
    * @param id LocalizedText identifier
    * @param text the localized text string.
    */
   public void setText(String id, String text)
   {
      if (id != null && text != null)
      {
         // Ids and texts are trimmed on store, and lookups trim the requested id too. A null id or
         // text is ignored silently.
         id = id.trim();
         text = text.trim();

         for (LocalizedText someText : localizedTexts)
         {
            // Replacing changes only the text; a key already set on the entry still takes
            // precedence when reading.
            if (id.equals(someText.getId()))
            { //replace
               someText.setText(text);
               return;
            }
         }
         //create a new LocalizedText
         LocalizedText lText = new LocalizedText();
         lText.setId(id);
         lText.setText(text);
         localizedTexts.add(lText);
      }
   }

   /**
    * Get the localized text string for the specified identifier. This uses
    * the default Locale.
    *
    * @param id the localized text string identifier.
    * @return The localized string for the specified identifier.  Returns null
    * if the identifier is not found in the list.
    */
   public String getText(String id)
   {
      return getText(id, null);
   }

   /**
    * Get the localized text string for the specified identifier and Locale.
    *
    * @param id the localized text string identifier.
    *
    * @param locale the Locale the localized text should be for. This is used
    * to retrieve the localized text value from a resource bundle if this
    * LocalizedText instance was added using key value. If null the default
    * Locale is used.
    *
    * @return The localized string for the specified identifier.  Returns null
    * if the identifier is not found in the list. If the LocalizedText has a
    * key set, a localized resource bundle will be searched for the key; if
    * the key is not found there, the key itself is returned.
    */
   public String getText(String id, Locale locale)
   {
      if (id == null)
         return null;
      // The first entry with a matching id decides the result.
      id = id.trim();
      String val = null;
      for (LocalizedText text : localizedTexts)
      {
         if (id.equals(text.getId()))
         {
            if ( text.getKey() != null )
            {
               try
               {
                  // A null locale resolves the key in the default locale of RB.
                  if ( locale != null )
                     val = RB.getString(text.getKey(), locale);
                  else
                     val = RB.getString(text.getKey());

               }
               catch (MissingResourceException mre)
               { //fall back to the key
                  // A key missing from the resource bundle returns the key itself, so a keyed
                  // entry never yields null.
                  val = text.getKey();
               }
               return val;
            }
            else
            {
               return text.getText();
            }
         }
      }
      return null;
   }
}
