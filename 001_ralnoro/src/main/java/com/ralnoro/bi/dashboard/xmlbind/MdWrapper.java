/*
 * Pairs a metadata object with a fetch timestamp; both are set in the constructor and exposed
 * through read-only getters.
 */
package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.services.information.metadata.MetadataInterface;

class MdWrapper
{
  MetadataInterface md =  null;
  long fetchTime = -1;
  
  MdWrapper( MetadataInterface md, long fetchTime )
  {
    this.md = md;
    this.fetchTime = fetchTime;
  }
  
  MetadataInterface getMetadata()
  {
    return md;
  }
  
  long getFetchTime()
  {
    return fetchTime;
  }
}
