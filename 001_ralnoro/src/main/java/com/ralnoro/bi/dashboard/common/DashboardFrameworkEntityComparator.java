package com.ralnoro.bi.dashboard.common;

import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

// Sort names by locale instead of default binary sort
public class DashboardFrameworkEntityComparator implements Comparator {
	/**
	 * Set once; a null here is replaced on the first compare and then kept, so later changes to
	 * the JVM default locale are not seen.
	 */
	Locale locale = null;

	public DashboardFrameworkEntityComparator(Locale locale) {
		this.locale = locale;
	}

    /**
     * Nulls, non-entities and entities with a null name compare equal to everything, so they keep
     * no defined position in a sort.
     */
    public int compare(Object o1, Object o2) { 
        if ((o1 == null) || (o2 == null) ||
		    !(o1 instanceof DashboardFrameworkEntity) || 
			!(o2 instanceof DashboardFrameworkEntity)) { 
            return 0; 
        } 
        DashboardFrameworkEntity dE1 = (DashboardFrameworkEntity)o1; 
        DashboardFrameworkEntity dE2 = (DashboardFrameworkEntity)o2; 

		// Locale can be null if not passed in the constructor.  Use backup plan.
		if (locale == null) {
			locale = Locale.getDefault();
		}

        String name1 = dE1.getName(locale); 
        String name2 = dE2.getName(locale); 

        if ((name1 == null) || (name2 == null)) { 
            return 0; 
        } 
		// Attempt to use SAS Locale Colator first, then java.text if fail
        SASStringComparator comparator = SASCollatorFactory.createCollator(locale);
        if (comparator instanceof SASCollator) {
            SASCollator _colator = (SASCollator)comparator; 
            _colator.setStrength(0); 
            return _colator.compare(name1, name2); 
        } else {
            // Unlike the SAS collator above, this one keeps the Collator default strength.
            Collator _colator = Collator.getInstance(locale);
			return _colator.compare(name1, name2);
        } 
    } 
}
