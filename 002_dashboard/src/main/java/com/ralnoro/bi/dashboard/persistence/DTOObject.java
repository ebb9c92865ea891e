/*
 * A DTO here only has to be Serializable, nothing else.
 */
package com.ralnoro.bi.dashboard.persistence;

import java.io.Serializable;

public interface DTOObject extends Serializable {

}
