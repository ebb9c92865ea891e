/*
 * Wraps an info graph configuration and hands out its resolved GTML text. The constructors only
 * choose where the configuration comes from: an indicator's, a given one, or a new empty one.
 * getGtml reads it on each call, and a null configuration or null resolved value yields an empty
 * string rather than null.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.IndicatorDTO;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;

import java.io.UnsupportedEncodingException;

/**
 * Provides the resolved GTML of an info graph configuration.
 */
public class GTML {

    private static Logger logger = Logger.getLogger(GTML.class);
    
    private InfoGraphConfig config;
    
    /**
     * @param indicator the indicator whose info graph configuration is used
     */
    public GTML(IndicatorDTO indicator) {
        this.config = indicator.getInfoGraphConfig();
    }

    public GTML(InfoGraphConfig config) {
        this.config = config;
    }
    
    public GTML() {
        this.config = new InfoGraphConfig();
    }

    public String getGtml() throws UnsupportedEncodingException {
        String gtmlString = "";
        logger.debug("getGtml start");
        if (config != null && config.getResolvedGtml() != null) {
            gtmlString = config.getResolvedGtml();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("gtmlString=" + gtmlString);
        }
        logger.debug("getGtml end");
        return gtmlString;
    }    
    
}
