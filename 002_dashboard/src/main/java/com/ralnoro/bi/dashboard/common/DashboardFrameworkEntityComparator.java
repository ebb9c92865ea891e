/*
 * Orders entities by their name in a given locale, using a collator. When either entity or either
 * name is null, the pair counts as equal.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class DashboardFrameworkEntityComparator implements Comparator<DashboardFrameworkEntity> {
	private Locale locale = null;
	public DashboardFrameworkEntityComparator(Locale locale) {
		this.locale = locale;
	}
	
	public int compare(DashboardFrameworkEntity o1, DashboardFrameworkEntity o2) {
		if (o1 == null || o2 == null) return 0;

		// A null locale is replaced with the default on the first compare and stored, so later
		// calls reuse it.
		if (locale == null)
			locale = Locale.getDefault();

		String name1 = o1.getName(locale);
		String name2 = o2.getName(locale);
		
		if (name1 == null || name2 == null) return 0;

		// JobPerformanceIndicator and jobPerformanceIndicator are equivalent
		SASStringComparator comparator = SASCollatorFactory.createCollator(locale);
		// When the factory returns a collator of this type, its strength is lowered before
		// comparing. Otherwise a JDK Collator for the locale is used with its default strength.
		if (comparator instanceof SASCollator) {
			SASCollator _colator = (SASCollator )comparator;
			_colator.setStrength(0);
			return _colator.compare(name1,name2);
		}
		Collator _colator = Collator.getInstance(locale);
		return _colator.compare(name1, name2);
	}
}
