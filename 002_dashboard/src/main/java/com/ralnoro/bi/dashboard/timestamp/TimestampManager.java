package com.ralnoro.bi.dashboard.timestamp;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Timestamp manager.
 */
public class TimestampManager {

    /**
     * Logger for the class.
     */
    private static Logger logger = Logger.getLogger(TimestampManager.class);

    /**
     * Reference to the DashboardManager. Initialized via Spring.
     */
    private DashboardManager dashboardManager;
    /**
     * Reference to the IndicatorManager. Initialized via Spring.
     */
    private IndicatorManager indicatorManager;
    /**
     * Reference to the IndicatorModelManager. Initialized via Spring.
     */
    private IndicatorModelManager indicatorModelManager;
    /**
     * Reference to the RangeManager. Initialized via Spring.
     */
    private RangeManager rangeManager;

    /**
     * Returns an instance of this manager from the Spring context.
     *
     * @return an instance of the TimestampManager.
     */
    public static synchronized TimestampManager getInstance() {
        return (TimestampManager) SpringApplicationContext.getBean("timestampManager");
    }

    /**
     * Sets the dashboard manager property (via Spring).
     *
     * @param dashboardManager the dashboard manager.
     */
    public void setDashboardManager(final DashboardManager dashboardManager) {
        this.dashboardManager = dashboardManager;
    }

    /**
     * Sets the indicator manager property (via Spring).
     *
     * @param indicatorManager the indicator manager.
     */
    public void setIndicatorManager(final IndicatorManager indicatorManager) {
        this.indicatorManager = indicatorManager;
    }

    /**
     * Sets the indicator model manager property (via Spring).
     *
     * @param indicatorModelManager the indicator model manager.
     */
    public void setIndicatorModelManager(final IndicatorModelManager indicatorModelManager) {
        this.indicatorModelManager = indicatorModelManager;
    }

    /**
     * Sets the range manager property (via Spring).
     *
     * @param rangeManager the range manager.
     */
    public void setRangeManager(final RangeManager rangeManager) {
        this.rangeManager = rangeManager;
    }

    /**
     * Retrieves only the Timestamped objects that have changed compared to the latest entity in the database (either
     * because the latest entity timestamp > current timestamp or because the entity no longer exists).
     *
     * @param ctx the dashboard context.
     * @param objects the objects to check.
     * @return only the Timestamped objects that have changed compared to the latest entity in the database.
     */
    public List<Timestamped> checkStaleness(final DashboardContext ctx, final List<Timestamped> objects) {
        // A null list returns null rather than an empty list, so callers have to handle both.
        if (objects == null) {
            return null;
        }

        List<Timestamped> result = new ArrayList<Timestamped>();

        // Every object is changed in place: its removed flag and timestamp are overwritten with
        // the current values, whether or not it is added to the result.
        for (Timestamped object : objects) {
            String type = object.getType();
            ObjectLocation location = object.getLocation();

            boolean addToResult = false;

            // The constant is on the left of equals, so a null type reaches the warning branch
            // without an exception. An unrecognized type is never returned.
            if (TimestampedObjectTypes.DASHBOARD.equals(type)) {
                DashboardConfig config = dashboardManager.getDashboardConfig(ctx, location);
                addToResult = checkEntityStaleness(config, object);
            } else if (TimestampedObjectTypes.INDICATOR_DATA.equals(type)) {
                // The two indicator types look up the config through different manager methods.
                // The staleness helpers document that the config must not come from cache.
                IndicatorConfig config = indicatorManager.getIndicator(ctx, location);
                addToResult = checkIndicatorDataStaleness(ctx, config, object);
            } else if (TimestampedObjectTypes.INDICATOR_CONFIG.equals(type)) {
                IndicatorConfig config = indicatorManager.getIndicatorConfigByLocation(ctx, location);
                addToResult = checkIndicatorConfigStaleness(ctx, config, object);
            } else if (TimestampedObjectTypes.INDICATOR.equals(type)) {
                IndicatorDefinition def = indicatorManager.getIndicatorDef(ctx, location);
                addToResult = checkEntityStaleness(def, object);
            } else if (TimestampedObjectTypes.DATA_MODEL.equals(type)) {
                IndicatorModelConfig config = indicatorModelManager.getIndicatorModelConfig(ctx, location);
                addToResult = checkEntityStaleness(config, object);
            } else if (TimestampedObjectTypes.RANGE.equals(type)) {
                RangeDefinition def = rangeManager.getRangeDef(ctx, location);
                addToResult = checkEntityStaleness(def, object);
            } else {
                logger.warn("Unexpected entity type in staleness check: " + type);
            }

            if (addToResult) {
                result.add(object);
            }
        }

        return result;
    }

    /**
     * Checks staleness of indicator data.
     *
     * @param ctx the dashboard context.
     * @param config the indicator config. This should not be fetched from cache.
     * @param object the object to update.
     * @return true if the object is stale or has been removed.
     */
    private boolean checkIndicatorDataStaleness(final DashboardContext ctx, final IndicatorConfig config,
            final Timestamped object) {
        boolean result = false;

        // A missing config counts as stale, and the stored timestamp becomes TIMESTAMP_UNKNOWN
        // (-1).
        object.setRemoved(config == null);
        Map<String, String> parameters = object.getParameterMap();
        long currentTimestamp;
        if (config == null) {
            currentTimestamp = Timestamped.TIMESTAMP_UNKNOWN;
            result = true;
        } else {
            currentTimestamp = getIndicatorDataTimestamp(ctx, config, parameters);
            // This uses inequality, not greater-than, so a change in either direction is reported.
            // An UNKNOWN current value is always stale. object.getTimestamp() must be non-null
            // here.
            if (currentTimestamp == Timestamped.TIMESTAMP_UNKNOWN
                    || currentTimestamp != object.getTimestamp().longValue()) {
                result = true;
            }
        }

        object.setTimestamp(currentTimestamp);

        return result;
    }

    /**
     * Checks staleness of indicator config.
     *
     * @param ctx the dashboard context.
     * @param config the indicator config. This should not be fetched from cache.
     * @param object the object to update.
     * @return true if the object is stale or has been removed.
     */
    private boolean checkIndicatorConfigStaleness(final DashboardContext ctx, final IndicatorConfig config,
            final Timestamped object) {
        boolean result = false;

        object.setRemoved(config == null);
        long currentTimestamp;
        if (config == null) {
            currentTimestamp = Timestamped.TIMESTAMP_UNKNOWN;
            result = true;
        } else {
            // Same rule as for indicator data, but without the model and range timestamps.
            currentTimestamp = getIndicatorConfigTimestamp(config);
            if (currentTimestamp == Timestamped.TIMESTAMP_UNKNOWN
                    || currentTimestamp != object.getTimestamp().longValue()) {
                result = true;
            }
        }

        object.setTimestamp(currentTimestamp);

        return result;
    }

    /**
     * Returns the timestamp of latest change into indicator config.
     *
     * @param config the indicator to examine.
     * @return the timestamp, or {@link Timestamped#TIMESTAMP_UNKNOWN} if indicator config has been deleted.
     */
    public long getIndicatorConfigTimestamp(final IndicatorConfig config) {
        if (config == null) {
            return Timestamped.TIMESTAMP_UNKNOWN;
        }

        // The result is the latest of the config, its definition and a parent config. Example:
        // config 100, definition 250, parent 180 gives 250.
        long currentTimestamp = config.getTimestamp();

        IndicatorDefinition def = config.getIndicatorDefinition();
        if (def != null) {
            currentTimestamp = Math.max(currentTimestamp, def.getTimestamp());
        }
        IndicatorConfig parent = config.getParentIndicatorConfig();
        // The parent is skipped when it has no location, or when it holds the same location
        // reference as the config.
        if (parent != null && parent.getLocation() != null && parent.getLocation() != config.getLocation()) {
            currentTimestamp = Math.max(currentTimestamp, parent.getTimestamp());
        }

        return currentTimestamp;
    }

    /**
     * Returns the timestamp of latest change into indicator data.
     *
     * @param ctx the dashboard context.
     * @param config the indicator to examine.
     * @param parameters the parameters which identify the view of the data.
     * @return the timestamp, or {@link Timestamped#TIMESTAMP_UNKNOWN} if indicator config has been deleted.
     */
    public long getIndicatorDataTimestamp(final DashboardContext ctx, final IndicatorConfig config,
            final Map<String, String> parameters) {
        if (config == null) {
            return Timestamped.TIMESTAMP_UNKNOWN;
        }

        // Example: config 100, definition 120, model 300, range definitions 150 and 400 give 400.
        // A last model update of 500 then gives 500, and a null update gives -1.
        long currentTimestamp = config.getTimestamp();

        IndicatorDefinition def = config.getIndicatorDefinition();
        if (def != null) {
            currentTimestamp = Math.max(currentTimestamp, def.getTimestamp());
        }
        IndicatorModelConfig modelConfig = def != null ? def.getModelConfig() : null;
        if (modelConfig != null) {
            currentTimestamp = Math.max(currentTimestamp, modelConfig.getTimestamp());
        }
        // getRanges must not return null. Null ranges and ranges without a definition are skipped.
        List<Range> ranges = config.getRanges(ctx);
        for (Range range : ranges) {
            if (range != null) {
                RangeDefinition rangeDef = range.getRangeDefinition();
                if (rangeDef != null) {
                    currentTimestamp = Math.max(currentTimestamp, rangeDef.getTimestamp());
                }
            }
        }

        // Without a manager or a model, only entity timestamps count. A null last update replaces
        // everything with UNKNOWN, which the caller treats as stale.
        if (indicatorModelManager != null && modelConfig != null) {
            Long lastKnownDataUpdate = indicatorModelManager.getLastKnownModelUpdateTime(modelConfig.getLocation(),
                    parameters);
            if (lastKnownDataUpdate == null) {
                currentTimestamp = Timestamped.TIMESTAMP_UNKNOWN;
            } else {
                currentTimestamp = Math.max(currentTimestamp, lastKnownDataUpdate);
            }
        }

        return currentTimestamp;
    }

    /**
     * Compares the latest entity retrieved from the database to the timestamp in the object, updates the timestamp in
     * the object, and checks whether the client should be notified.
     *
     * @param entity the latest entity from the database.
     * @param object the object containing the current timestamp.
     * @return true if the client should be notified.
     */
    private boolean checkEntityStaleness(final PersistedDashboardFrameworkEntity entity, final Timestamped object) {
        boolean result = false;

        // The original timestamp is read before it is overwritten, and it must be non-null for the
        // comparison. Only a strictly newer entity is reported, but the object always takes the
        // entity's timestamp, even an older one.
        object.setRemoved(entity == null);
        Long originalTimestamp = object.getTimestamp();
        object.setTimestamp(entity == null ? Timestamped.TIMESTAMP_UNKNOWN : entity.getTimestamp());

        if (entity == null || entity.getTimestamp() > originalTimestamp) {
            result = true;
        }

        return result;
    }

}
