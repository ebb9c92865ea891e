/*
 * Serializable container for a list of LocalizableTextList objects.
 */
package com.ralnoro.bi.dashboard.domain.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalizableTextBundle implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Starts as an empty list, but the setter stores the given reference as is, so passing null
    * makes the getter return null.
    */
   private List<LocalizableTextList> localizedTextLists = new ArrayList<LocalizableTextList>();

   public void setLocalizedTextLists(
      List<LocalizableTextList> texts)
   {
      localizedTextLists = texts;
   }

   public List<LocalizableTextList> getLocalizedTextLists()
   {
      return localizedTextLists;
   }
}
