/*
 * Pairs a fetched metadata interface with the time it was fetched; both are set once at
 * construction and read within the package.
 */
package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.services.information.metadata.MetadataInterface;

class MdWrapper {
	
	MetadataInterface md = null;
	long fetchTime = -1;

    MdWrapper(MetadataInterface mdi, long time) {
        md = mdi;
        fetchTime = time;
    }
    
    MetadataInterface getMetadata() { return md; }    
    long getFetchTime() { return fetchTime; }
}
