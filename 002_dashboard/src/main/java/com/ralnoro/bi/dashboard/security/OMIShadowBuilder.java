/*
 * Replaces an object's shadow every time with an ObjectShadowImpl built from the given uri and
 * name and the time-to-live read from AppConfig.
 */
package com.ralnoro.bi.dashboard.security;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.persistence.MutableShadowableObject;
import com.ralnoro.bi.dashboard.persistence.ObjectShadowImpl;

public class OMIShadowBuilder implements ShadowBuilder {

    private AppConfig appConfig;

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public boolean ensureShadow(MutableShadowableObject obj, String uri, String name) {
        // appConfig must be injected through setAppConfig before this runs. Unlike
        // DummyShadowBuilder, any shadow already present is replaced.
        obj.setObjectShadow(new ObjectShadowImpl(uri, name, appConfig.getObjectShadowTimeToLive()));
        return true;
    }

}
