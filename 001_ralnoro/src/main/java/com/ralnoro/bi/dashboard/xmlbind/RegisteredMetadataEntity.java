package com.ralnoro.bi.dashboard.xmlbind;

/**
  Holds the metadata id of an object registered in metadata.
*/
public class RegisteredMetadataEntity
{
  /**
   * Null until an id is assigned, meaning the object is not yet registered.
   */
  private String metadataId = null;

  /**
    Sets the metadata id for the object instance this object represents.
    @param id  The metadata identifier.
  */
  public void setMetadataId( String id )
  {
    metadataId = id;
  }

  /**
    Gets the metadata id for the object instance this object represents.
    @return  The metadata identifier.
  */
  public String getMetadataId()
  {
    return metadataId;
  }
}
