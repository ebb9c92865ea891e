package com.ralnoro.bi.dashboard.config;

/**
 * Base class for application configuration readers.
 */
public abstract class AbstractAppConfigReader implements AppConfigReader {

}
