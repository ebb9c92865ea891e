package com.ralnoro.bi.dashboard.domain;

import java.io.Serializable;

/**
 * Package-private, so subclasses must live in this package; serialization behaviour comes from
 * Serializable alone.
 */
abstract class DomainObject implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /*
     * Empty serializable base class marking the domain entities of this package.
     */
}
