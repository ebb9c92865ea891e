package com.ralnoro.bi.dashboard.cache;

import org.springframework.beans.factory.FactoryBean;

/**
 * Spring factory that resolves a configuration string from a JVM system property, falling back to
 * a fixed default.
 */
public class CacheConfigReader implements FactoryBean {

    public void setJvmConfig(String jvmConfig) {
        this.jvmConfig = jvmConfig;
    }

    public void setDefaultConfig(String defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    private boolean singleton = true;
    private String jvmConfig;
    private String defaultConfig;

    /**
     * Set if a singleton should be created, or a new object on each
     * request otherwise.
     */
    public final void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public final boolean isSingleton() {
        return this.singleton;
    }

    /**
     * Returns the value of the configured system property, or the default
     * configuration when the property is unset or empty.
     */
    public final Object getObject() {
        // jvmConfig names the system property to read, not the value itself.
        String configDir = System.getProperty(jvmConfig);
        // An empty property counts as unset, so "-Dname=" still yields the default.
        if (configDir == null || configDir.length() == 0) {
            configDir = defaultConfig;
        }
        return configDir;
    }

    public Class<?> getObjectType() {
        return String.class;
    }
}
