/*
 * Serializable holder for one text entry, made of an id, a key and the text itself.
 */
package com.ralnoro.bi.dashboard.domain.text;

import java.io.Serializable;

public class LocalizableText implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String id;
   /**
    * The text is stored in this field but written and read through setText and getText.
    */
   private String value;
   private String key;

   public void setId(String id)
   {
      this.id = id;
   }

   public void setText(String text)
   {
      this.value = text;
   }

   public void setKey(String key)
   {
      this.key = key;
   }

   public String getId()
   {
      return this.id;
   }

   public String getText()
   {
      return this.value;
   }

   public String getKey()
   {
      return this.key;
   }

}
