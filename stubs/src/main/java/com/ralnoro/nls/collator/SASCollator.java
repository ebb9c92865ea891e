/*
 * Stand-in for the outside platform's collator: compares strings with a java.text.Collator for the locale it
 * was made for, at the strength the caller sets (java.text.Collator's PRIMARY, SECONDARY, TERTIARY, IDENTICAL).
 */
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SASCollator implements SASStringComparator, Comparator<String>
{
    private final Collator collator;

    SASCollator(Locale locale)
    {
        collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
    }

    public void setStrength(int strength)
    {
        collator.setStrength(strength);
    }

    public int compare(String s1, String s2)
    {
        return collator.compare(s1, s2);
    }
}
