package com.ralnoro.bi.dashboard.timestamp;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

import java.util.Map;

/**
 * Interface for timestamped objects handled by the TimestampManager.
 */
public interface Timestamped {

    /** Value used by TimestampManager when timestamp is unknown. */
    public static final long TIMESTAMP_UNKNOWN = -1L;

    /**
     * Returns the type of the entity (a constant from {@link TimestampedObjectTypes}).
     *
     * @return the type of the entity.
     */
    String getType();

    /**
     * Returns the timestamp associated with this object.
     *
     * @return the timestamp associated with this object.
     */
    Long getTimestamp();

    /**
     * Sets the timestamp associated with this object. The timestamp is used for comparison with the timestamp of the
     * entity in the database.
     *
     * @param timestamp the new timestamp, or {@link #TIMESTAMP_UNKNOWN} if the entity has been removed.
     */
    void setTimestamp(Long timestamp);

    /**
     * Returns the location of the entity.
     *
     * @return the location of the entity.
     */
    ObjectLocation getLocation();

    /**
     * Returns the parameter map describing the view of an indicator or model.
     *
     * @return the parameter map describing the view of an indicator or model.
     */
    Map<String, String> getParameterMap();

    /**
     * Sets or resets the removed value, indicating whether the entity has been removed or exists.
     *
     * @param removed whether the entity has been removed.
     */
    void setRemoved(boolean removed);

    /**
     * Returns whether the entity has been removed.
     *
     * @return whether the entity has been removed.
     */
    boolean isRemoved();

}
