/*
 * Orders LinkHandler objects by the names they report for a locale, compared with a collator
 * created for that locale. Nulls, objects that are not LinkHandler, and handlers with null names
 * all compare as equal.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.link.LinkHandler;
import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LinkHandlerComparator implements Comparator {
    
    Locale locale = null;
    
    public LinkHandlerComparator(Locale locale) {
        this.locale = locale;
    }

    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null 
                || !(o1 instanceof LinkHandler)
                || !(o2 instanceof LinkHandler))
            return 0;

        LinkHandler handler1 = (LinkHandler) o1;
        LinkHandler handler2 = (LinkHandler)o2;
        
        // A null locale is replaced by the default locale on the first compare and kept for later
        // calls.
        if (locale == null)
            locale = Locale.getDefault();

        // use the link handlers' localized names to sort the list.
        String name1 = handler1.getName(locale);
        String name2 = handler2.getName(locale);
        
        if (name1 == null || name2 == null)
            return 0;
        
        SASStringComparator comparator = SASCollatorFactory.createCollator(locale);

        if (comparator instanceof SASCollator) {
            SASCollator _colator = (SASCollator) comparator;
            _colator.setStrength(0);
            return _colator.compare(name1, name2);
        }            

        // Fallback for factory results that are not SASCollator: the JDK collator at its default
        // strength.
        Collator _colator = Collator.getInstance(locale);
        return _colator.compare(name1, name2);
    }

}
