package com.ralnoro.bi.dashboard.nls;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;

/**
 * This class supports holding a text string that is localized to a specific
 * locale. This class is used with the {@link LocalizedTextList} and
 * {@link LocalizedTextBundle} classes. The {@link LocalizedTextList} class
 * contains a list of {@link LocalizedText} instances and a specific locale.
 * {@link LocalizedTextBundle} contains a list of {@link LocalizedTextList}
 * instances.
 *
 * @see LocalizedTextList
 * @see LocalizedTextBundle
 */
public class LocalizedText implements BaseFrameworkEntity
{
   /**
    * Holds one text entry with an id. When a key is set, the owning list reads the text from a
    * resource bundle using that key, and the stored text is not used.
    */
   private static final long serialVersionUID = 1L;
   private String id;
   private String value;
   private String key;

   /**
    * Sets an identification for this text instance.
    *
    * @param id an identification for this text instance.
    */
   public void setId(String id)
   {
      // Ids are matched exactly by the owning list, so the id should already be trimmed.
      this.id = id;
   }

   /**
    * Sets the localized string for this instance. The value set in this method
    * must be localized to a specific locale. The locale must be set from the
    * parent {@link LocalizedTextList} instance.
    *
    * @param value a localized string for this instance.
    */
   public void setText(String value)
   {
      this.value = value;
   }

   /**
    *
    * @return Returns the text identifier.
    */
   public String getId()
   {
      return this.id;
   }

   /**
    *
    * @return Returns the localized string.
    */
   public String getText()
   {
      return this.value;
   }

   /**
    * Returns the key to use if using local resource bundle.
    *
    * @return the key to the local resource bundle containing
    * the localized text.
    *
    */
   public String getKey()
   {
      return key;
   }

   /**
    * Sets the key value to use if using local resource bundle.
    *
    * @param key the key to the local resource bundle containing
    * the localized text.
    */
   public void setKey(String key)
   {
      // A non-null key takes precedence over the text value in LocalizedTextList.getText.
      this.key = key;
   }
}
