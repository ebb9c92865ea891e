/*
 * Stand-in for the outside platform's collator factory: makes a SASCollator (a java.text.Collator) for the given
 * locale, or for the default locale.
 */
package com.ralnoro.nls.collator;

import java.util.Locale;

public final class SASCollatorFactory
{
    private SASCollatorFactory()
    {
    }

    public static SASStringComparator createCollator()
    {
        return new SASCollator(Locale.getDefault());
    }

    public static SASStringComparator createCollator(Locale locale)
    {
        return new SASCollator(locale);
    }
}
