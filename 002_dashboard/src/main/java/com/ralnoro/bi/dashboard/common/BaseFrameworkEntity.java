package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * This base interface defines a header for all Dashboard Framework entities.
 */
public interface BaseFrameworkEntity extends Serializable {

}
