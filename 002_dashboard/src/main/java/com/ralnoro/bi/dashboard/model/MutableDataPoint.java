package com.ralnoro.bi.dashboard.model;

/**
 * MutableDataPoint is a data point for a particular model type.
 *
 */
public interface MutableDataPoint extends DataPoint
{
        /**
         * Sets the type manager.
         * 
         * @param typeManager
         */
        public void setTypeManager(TypeManager typeManager);
        
		/**
		 * Called by ModelSourceData.activate on each point that is not empty.
		 */
		public void activate(ModelQuery query) throws ActivateDataException;


        public boolean isReady();
        
        public void setId(String id);

        public void setGroup(String group);

		public void setHyperlinkTarget(String hyperlinkTarget);

		public void setImageUrl(String imageUrl);

        /**
         * 
         * Register properties will set the object in a generic property 
         * named <b>id</b> on the data point.
         * 
         * Register properties will set attributes specific to the general property named <b>id</b>
         * 
         * @param id  property Id 
         * @param obj  value
         * @param nameLabel  dataValue.nameLabel
         * @param valueLabel dataValue.valueLabel
         * @param valueLinkUrl dataValue.hyperLinkURL
         * @param metaName  fully qualified meta name
         * 
         */
		public void setPropertyObject(String id, Object obj, String nameLabel, 
                                      String valueLabel, String valueLinkUrl, String metaName, 
                                      String formatName);

		/**
		 * Empty points are dropped by ModelSourceData.activate before activation.
		 */
		public boolean isEmpty();
}
