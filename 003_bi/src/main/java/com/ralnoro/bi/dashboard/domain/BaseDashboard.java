/*
 * Holds a dashboard's definition as plain state: a guid, a frame flag, the locations of its
 * template and of its indicator and runtime definitions, the root of its layout tree, its
 * interactions and its text formats. Each setter stores the given reference directly and each
 * getter returns it, with no copying or validation, so a list passed in stays shared with the
 * caller. All references start null and the frame flag starts false. Dashboard extends this class
 * with runtime dashboard configurations.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.List;

import com.ralnoro.bi.dashboard.common.DashboardTextFormat;
import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class BaseDashboard extends SecuredDomainEntityObject {
    
    private static final long serialVersionUID = 1L;
    
        /**
         * Starts null; nothing here generates or checks it, so the caller must assign a guid.
         */
        private String guid = null;
        
        private boolean indicatorFrameOn = false;
        private ObjectLocation dashboardTemplateLocation = null;
        private List<ObjectLocation> indicatorDefinitionLocations = null;
        private List<ObjectLocation> runtimeDefinitionLocations = null;
        /**
         * Top of the layout tree; it is null until set, so a freshly built dashboard has no
         * layout.
         */
        private LayoutElement rootLayoutElement = null;
        private List<Interaction> interactions = null;
        /**
         * Unlike the other fields it has no explicit initializer, but as an object reference it
         * still defaults to null.
         */
        private List<DashboardTextFormat> dashboardTextProperties;

        public BaseDashboard() {
            super();
        }
        
        public void setGuid(String guid) {
            this.guid = guid;
        }
        
        public String getGuid() {
            return guid;
        }

        public void setIndicatorFrameOn(boolean indicatorFrameOn) {
            this.indicatorFrameOn = indicatorFrameOn;
        }

        public boolean getIndicatorFrameOn() {
            return indicatorFrameOn;
        }

        public void setDashboardTemplateLocation(ObjectLocation location) {
            this.dashboardTemplateLocation = location;
        }

        public ObjectLocation getDashboardTemplateLocation() {
            return dashboardTemplateLocation;
        }

        public void setIndicatorDefinitionLocations(List<ObjectLocation> locations) {
            indicatorDefinitionLocations = locations;
        }

        public List<ObjectLocation> getIndicatorDefinitionLocations() {
            return indicatorDefinitionLocations;
        }

        public void setRuntimeDefinitionLocations(List<ObjectLocation> locations) {
            this.runtimeDefinitionLocations = locations;
        }

        public List<ObjectLocation> getRuntimeDefinitionLocations() {
            return runtimeDefinitionLocations;
        }

        public void setRootLayoutElement(LayoutElement rootLayoutElement) {
            this.rootLayoutElement = rootLayoutElement;
        }

        public LayoutElement getRootLayoutElement() {
            return rootLayoutElement;
        }

        public void setInteractions(List<Interaction> interactions) {
            this.interactions = interactions;
        }
        
        public List<Interaction> getInteractions() {
            return interactions;
        }

        public void setDashboardTextProperties(List<DashboardTextFormat> dashboardTextProperties) {
            this.dashboardTextProperties = dashboardTextProperties;
        }

        public List<DashboardTextFormat> getDashboardTextProperties() {
            return dashboardTextProperties;
        }
    
}
