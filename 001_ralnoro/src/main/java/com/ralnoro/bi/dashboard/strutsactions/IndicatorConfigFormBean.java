/*
 * Form bean that is itself an IndicatorConfig, so request parameters populate its fields directly;
 * reset only writes a debug line and leaves every inherited field as it was.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * IndicatorConfigFormBean populates the IndicatorConfig from the request
 */
public class IndicatorConfigFormBean extends IndicatorConfig {
  public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
    Logger.debug(this, "reset called");
  }
}
