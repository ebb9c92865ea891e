package com.ralnoro.bi.dashboard.nls;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import org.apache.commons.lang.SerializationUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class maintains a localized resource bundle of text string resources.
 * This class contains a list of {@link LocalizedTextList} instances which
 * contain a set of {@link LocalizedText} instances.
 * <p>
 * This instance can be populated from the Locale set in each embedded
 * {@link LocalizedTextList} instance's Locale.
 * <p>
 * When a {@link LocalizedTextList} is added to this bundle, the locale id
 * of the embedded Locale is used as the key. If a key already exists,
 * then it's previous text list is replaced with the one added.
 * <p>
 * This class provides methods for getting a localized text instance based on
 * a requested Locale. If no text list matches the Locale exactly, then a list
 * matching the language and country or just the language is used.
 *
 * @see LocalizedText
 * @see LocalizedTextList
 */
public class LocalizedTextBundle implements BaseFrameworkEntity, Cloneable
{
   private static final long serialVersionUID = 1L;
   private List<LocalizedTextList> localizedTextLists = new ArrayList<LocalizedTextList>();
   /**
    * Lookup indexes derived from localizedTextLists. They are rebuilt whenever a list is added
    * through setLocalizedTextList; after other direct changes to the lists they can be stale.
    */
   private Map<String, LocalizedTextList> langMap = null;
   private Map<String, LocalizedTextList> langCountryMap = null;
   private Map<String, LocalizedTextList> langCountryVariantMap = null;
   /**
    * Lists that have no language, which serve as a locale-independent key list.
    */
   private List<LocalizedTextList> keyList = null;

   public void setLocalizedTextLists(List<LocalizedTextList> localizedTextLists)
   {
      // Does not rebuild the lookup maps; only a lookup made while the maps are still unbuilt will
      // reflect the new lists.
      this.localizedTextLists = localizedTextLists;
   }

   public List<LocalizedTextList> getLocalizedTextLists()
   {
      return this.localizedTextLists;
   }

   /**
    * Sets the localized text list for its specified Locale. If this Locale
    * matches an existing list's Locale, then the new list replaces the
    * existing one.
    *
    * @param list the localized text list.
    */
   public void setLocalizedTextList(LocalizedTextList list)
   {
      if (list == null)
         return;

      String localeId = list.getLocaleId();
      boolean listSet = false;

      ListIterator<LocalizedTextList> itor = localizedTextLists.listIterator();
      while (itor.hasNext())
      {
         LocalizedTextList someList = itor.next();
         // A list with a null locale id never replaces an existing list and is always appended.
         if (localeId != null && localeId.equals(someList.getLocaleId()))
         { //replace
            itor.set(list);
            listSet = true;
            break;
         }
      }

      //if the locale id was not found on the existing lists
      if (!listSet)
         localizedTextLists.add(list);

      // Rebuilt from scratch so that a replaced list is not left behind in the maps.
      buildLocaleMaps(); //reset the maps for searching through the lists.
   }

   /**
    * Sets the localized text string with the specified id and default Locale.
    *
    * @param id the id for the localized text.
    * @param value the localized text string.
    */
   public void setText(String id, String value)
   {
      setText(Locale.getDefault(), id, value);
   }

   /**
    * Sets the localized text string with the specified locale and id. This
    * method will either add or update an existing LocalizedText
    * object in the list of LocalizedTexts in the LocalizedTextList
    * for the specified locale. If no LocalizedTextList exists for the
    * specified locale, it will be created.
    *
    * @param locale the locale for the text string.
    * @param id the id for the text string.
    * @param value the localized text string.
    */
   public void setText(Locale locale, String id, String value)
   {
      if (locale == null)
         locale = Locale.getDefault();
      // The lookup falls back to the list of the language alone, so only a list of this very
      // locale takes the text; else a new list is created rather than writing into another's.
      LocalizedTextList tList = getLocalizedTextList(locale, false);
      if ( tList == null || !new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant()).toString().equals(tList.getLocaleId()) )
      {
         tList = new LocalizedTextList();
         tList.setLocale(locale);
         setLocalizedTextList(tList);
      }
      tList.setText(id, value);
   }

   /**
    * Returns a list of all the locale ids that have an existing LocalizedText
    * list set on this bundle.
    *
    * @return a list of all the locale ids that have an existing LocalizedText
    * list.
    */
   public List<String> getLocaleIds()
   {
      if (localizedTextLists == null)
         return null;

      List<String> localeIds = new ArrayList<String>();
      for (LocalizedTextList tList : localizedTextLists)
      {
         String id = tList.getLocaleId();
         if (id != null)
            localeIds.add(id);
      }

      return localeIds;
   }

   /**
    * For the specified Locale this will return a LocalizedTextList that matches
    * the Locale's language and country and variant or language and country or
    * just a language. If no match is found using these 3 or 2 parts then the
    * list for the default Locale or the first list is returned.
    *
    * @param locale the Locale to match agains the embedded LocalizedTextList
    * instances in this Bundle.
    *
    * @return a LocalizedTextList that best matches the Locale, or null if
    * there is no list to return.
    */
   public LocalizedTextList getLocalizedTextList(Locale locale)
   {
      return getLocalizedTextList(locale, true);
   }

   public LocalizedTextList getLocalizedTextList(Locale locale, boolean avoidReturnNull)
   {
      if (langMap == null)
         buildLocaleMaps();

      if (locale == null)
      {
         // A null locale turns off the fallback search, since the default locale is then already
         // the one being looked up.
         avoidReturnNull = false;
         locale = Locale.getDefault();
      }
      if (locale != null)
      {
         LocalizedTextList tList = null;
         String langId = locale.getLanguage();
         // Keys match Locale.toString of the lists. Example: en, US and an empty variant give the
         // keys en, en_US and en_US_; the last one never matches a stored key because lists drop
         // empty variants.
         String langCountryId = langId + "_" + locale.getCountry();
         String langCountryVariantId = langCountryId + "_" + locale.getVariant();

         //search by locale lang+country+variant
         tList = langCountryVariantMap.get(langCountryVariantId);
         if (tList != null)
            return tList;

         //search for locale lang+country
         tList = langCountryMap.get(langCountryId);
         if (tList != null)
            return tList;

         //search for locale lang
         tList = langMap.get(langId);
         if (tList != null)
            return tList;
      }
      //try to ensure something is returned
      if (avoidReturnNull)
      {
         //try the default Locale
         LocalizedTextList tList = getLocalizedTextList(Locale.getDefault(), false);
         if (tList != null)
            return tList;
         //try the first list in the list.
         if (localizedTextLists != null && localizedTextLists.size() > 0)
            return localizedTextLists.get(0);
         else if (keyList.size() > 0)
            return keyList.get(0);
      }
      return null;
   }

   private String getLocalizedText(Locale locale, String name)
   {
      if (langMap == null)
         buildLocaleMaps();

      if (locale == null)
         return getText(name);
      if (locale != null)
      {
         LocalizedTextList tList = null;
         String text = null;
         String langId = locale.getLanguage();
         String langCountryId = langId + "_" + locale.getCountry();
         String langCountryVariantId = langCountryId + "_" + locale.getVariant();

         //search by locale lang+country+variant
         tList = langCountryVariantMap.get(langCountryVariantId);
         // Unlike the list lookup, each level falls through to the next less specific list when
         // its list lacks the id, not only when the list is missing.
         if (tList != null)
         {
            text = tList.getText(name);
            if (text != null)
               return text;
         }
         //search for locale lang+country
         tList = langCountryMap.get(langCountryId);
         if (tList != null)
         {
            text = tList.getText(name);
            if (text != null)
               return text;
         }
         //search for locale lang
         tList = langMap.get(langId);
         if (tList != null)
         {
            text = tList.getText(name);
            if (text != null)
               return text;
         }
         //try the non Locale list in the list.
         if (keyList.size() > 0)
         {
            tList = keyList.get(0);
            if (tList != null)
            {
               text = tList.getText(name, locale);  
               if (text != null)
                  return text;
            }
         }
      }
      return null;
   }

   /**
    * Get the localized text string for the default Locale, for the
    * specified id.
    *
    * @param name the id for the localized text to get.
    *
    * @return the localized text string for the specified name and the
    * default Locale.
    */
   public String getText(String name)
   {
      return getText((Locale)null, name);
   }

   /**
    * Get the localized text string for the specified Locale and identifier.
    * Looks for a LocalizedTextList that matches the Locale language and country
    * or both and then tries to find a LocalizeText instance in that list with
    * the specified id.  If the text is not found in the specific list then it
    * looks for a list with null language, country, and variant (keys list).
    *
    * @param locale the Locale the localized text should be for.
    *
    * @return the localized text string for the specified Locale with the
    * specified identifier, or null if one was not found.
    */
   public String getText(Locale locale, String name)
   {
      return getText(locale, name, false);
   }

   /**
    * Get the localized text string for the specified Locale and identifier.
    * Looks for a LocalizedTextList that matches the Locale language and country
    * or both and then tries to find a LocalizeText instance in that list with
    * the specified id.  If the text is not found in the specific list then it
    * looks for a list with null language, country, and variant (keys list).
    * If the text is still not found and avoidReturnNull is true, then all the
    * lists are searched in order and the first text found is used.
    *
    * @param locale the Locale the localized text should be for. If null then
    * the default Locale is assumed.
    * @param name the id for the localized text to get.
    * @param avoidReturnNull set this to true to search all the lists if no
    * text is found for the specified Locale.
    *
    * @return the localized text string for the specified Locale with the
    * specified identifier. If no text was found to match the parameters of
    * the search then null will be returned.
    */
   public String getText(Locale locale, String name, boolean avoidReturnNull)
   {
      String text = null;

      if (locale == null)
      {
         text = getLocalizedText(Locale.getDefault(), name);
      }
      else
      {
         text = getLocalizedText(locale, name);
      }
      if (text == null)
      {
         // Every key list is scanned without stopping early, so the last key list checked decides
         // the result, which may be null.
         for (LocalizedTextList localizedTextList : localizedTextLists)
         {
            if (localizedTextList.getCountry() == null
                  && localizedTextList.getLanguage() == null
                  && localizedTextList.getVariant() == null)
            {
               if (locale == null)
               {
                  text = localizedTextList.getText(name);
               }
               else
               {
                  text = localizedTextList.getText(name, locale);
               }
            }
         }
      }
      if (text == null && avoidReturnNull)
      {
         // Last resort: the first list in insertion order that has the id wins, whatever its
         // locale.
         for (LocalizedTextList localizedTextList : localizedTextLists)
         {
            text = localizedTextList.getText(name, locale);
            if (text == null)
            {
               text = localizedTextList.getText(name);
            }
            if (text != null)
            {
               break;
            }
         }
      }
      return text;
   }

   /**
    * Get the localized text string for the specified enumeration of Locale
    * instances and identifier.  This method assumes that the Locale elements
    * in the enumeration are listed in order of preference and iterates over
    * them finding the first LocalizedTextList that matches.
    * <p>
    * The text string from the first matching list is returned.  If the
    * enumeration is null or empty, the default Locale is used.
    *
    * @param prefLocales an enumeration of java.util.Locale.
    * The Locale may be empty.
    *
    * @param name the id for the localized text to get.
    *
    * @return the localized text string for the specified Locale with the
    * specified identifier. If no text string was found to match the
    * parameters of the search then null will be returned.
    */
   public String getText(Enumeration<Locale> prefLocales, String name)
   {
      LocalizedTextList list;

      // Use the default locale
      if (prefLocales == null || !prefLocales.hasMoreElements())
      {
         return getText((Locale)null, name);
      }

      // Iterate over the preferred Locale values
      while (prefLocales.hasMoreElements())
      {
         Locale locale = prefLocales.nextElement();
         // The fallback list lookup is not used, so a preferred locale without a matching list
         // passes on to the next preference.
         list = getLocalizedTextList(locale, false);

         // Return the first item encountered that matches an entry from
         // the preferred locale list
         if (list != null)
         {
            // Only that list is searched; a missing id returns null with no further fallback.
            return list.getText(name);
         }
      }

      // No preferred locale has a list: the default locale's list, or else the first one, is used.
      list = getLocalizedTextList(Locale.getDefault());
      return (list == null) ? null : list.getText(name);
   }

   /**
    * Removes the localized text list with the specified locale from this
    * bundle.
    *
    * @param localeId the locale id for the localized text list to remove.
    */
   public void removeLocalizedTextList(String localeId)
   {
      // Only the list of this very locale id is removed, not the list of its language that the
      // lookup falls back to; an unknown locale id removes nothing. A null localeId throws
      // NullPointerException.
      Locale locale = makeLocaleFromLocaleId(localeId);
      if (locale == null)
         return;
      LocalizedTextList lTL = getLocalizedTextList(locale, false);
      if (lTL == null || !locale.toString().equals(lTL.getLocaleId()))
         return;
      localizedTextLists.remove(lTL);
      removeFromMap(lTL, langMap);
      removeFromMap(lTL, langCountryMap);
      removeFromMap(lTL, langCountryVariantMap);
   }

   private void removeFromMap(Object o, Map<String, LocalizedTextList> map)
   {
      if (map != null)
      {
         Set<Map.Entry<String, LocalizedTextList>> entries = map.entrySet();
         if (entries != null)
         {
            // drop every entry whose value is the removed list
            Iterator<Map.Entry<String, LocalizedTextList>> entryItor = entries.iterator();
            while (entryItor.hasNext())
            {
               // Compared by identity because the maps hold the same list objects.
               if (entryItor.next().getValue() == o)
                  entryItor.remove();
            }
         }
      }
   }

   private void buildLocaleMaps()
   {
      langMap = new HashMap<String, LocalizedTextList>();
      langCountryMap = new HashMap<String, LocalizedTextList>();
      langCountryVariantMap = new HashMap<String, LocalizedTextList>();
      keyList = new ArrayList<LocalizedTextList>();

      if (localizedTextLists != null)
      {
         for (LocalizedTextList list : localizedTextLists)
         {
            addTextListToMaps(list);
         }
      }
   }

   private void addTextListToMaps(LocalizedTextList list)
   {
      // One list can be indexed under up to three keys; a later list with the same key replaces an
      // earlier one in that map, but a list of a country never takes the language key from the
      // list of the language alone.
      String id = list.getLangCountryVariantId();
      if (id != null)
         langCountryVariantMap.put(id, list);

      id = list.getLangCountryId();
      if (id != null)
         langCountryMap.put(id, list);

      id = list.getLangId();
      if (id != null && (langMap.get(id) == null || !id.equals(langMap.get(id).getLocaleId())))
         langMap.put(id, list);

      if ((list.getLangCountryId() == null) && (list.getLangCountryVariantId() == null) && (list.getLangId() == null))
         keyList.add(list);
   }

   /**
    * Makes a java.util.Locale from a string representing a locale.
    * This does not require an actual ISO code.  The string can have
    * one, two, or three parts separated by "_".  These represent the
    * language, country/region, and variant.  The strings combined in
    * the correct order can be used to resolve the required variables for
    * the java.util.Locale instance using the corresponding constructor.
    *
    * If the string contains more than three delimited parts,
    * then null is returned.  The string elements are not checked
    * for validity since this is handled by the
    * java.util.Locale(String, String, String) constructor.
    *
    * For more details, see the java.util.Locale class documentation
    * for building language and country parts of a Locale.
    *
    * @param localeId the Locale string to convert to the Locale instance.
    *
    * @return a Locale instance based on the input string. If the input string
    * is not valid null is returned.
    *
    */
   public static Locale makeLocaleFromLocaleId(String localeId)
   {
      // split drops trailing empty parts, so "en_" is treated as the single part en. More than
      // three parts return null.
      String [] parts = localeId.split("_");
      if (parts == null || parts.length == 0)
         return null;
      else if (parts.length == 1)
         return new Locale(parts[0]);
      else if (parts.length == 2)
         return new Locale(parts[0], parts[1]);
      else if (parts.length == 3)
         return new Locale(parts[0], parts[1], parts[2]);
      return null;
   }

   @Override
   @edu.umd.cs.findbugs.annotations.SuppressWarnings(
      value = "CN_IDIOM_NO_SUPER_CALL", justification = "Clone by serialization")
   public Object clone() throws CloneNotSupportedException
   {
      // Deep copy through serialization; every contained list and text must be serializable.
      return SerializationUtils.clone(this);
   }
}
