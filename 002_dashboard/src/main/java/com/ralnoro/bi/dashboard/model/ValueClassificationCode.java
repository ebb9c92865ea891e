package com.ralnoro.bi.dashboard.model;

/**
 * Indicates the classification for a DataValue instance. This is used to
 * identify issues with formatting or other problems when mapping the data
 * to the visualization model.
 *
 */
public interface ValueClassificationCode
{
}
