package com.ralnoro.bi.dashboard.model;

/**
 * MutableIndicatorModel is an indicator model that can be built via 
 * mutation.
 *
 */
public interface MutableIndicatorModel extends IndicatorModel
{

}
