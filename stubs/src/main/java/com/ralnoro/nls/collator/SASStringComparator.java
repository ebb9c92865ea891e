/*
 * Stand-in for the outside platform's locale-aware string comparison: compares two strings in the order of the
 * locale it was made for (see SASCollatorFactory).
 */
package com.ralnoro.nls.collator;

public interface SASStringComparator
{
    int compare(String s1, String s2);
}
