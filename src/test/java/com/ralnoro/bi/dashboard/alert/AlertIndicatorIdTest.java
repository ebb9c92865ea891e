package com.ralnoro.bi.dashboard.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;

/**
 * The id an indicator's alerts carry (AlertService.getCandidateIndicatorList makes it; the event generator sends it back
 * to getAlertIndicators, which reads the store level from it, and the alert handler reads the indicator id from it).
 */
public class AlertIndicatorIdTest
{
    /**
     * A null definition id leaves the config without any definition.
     */
    private static IndicatorConfig config(IndicatorConfig.STORE store, String definitionId)
    {
        IndicatorConfig config = new IndicatorConfig();
        config.setStore(store);
        if (definitionId != null) {
            IndicatorDefinition definition = new IndicatorDefinition();
            definition.setId(definitionId);
            config.setIndicatorDefinition(definition);
        }
        return config;
    }

    @Test
    public void theStoreLevelAndTheDefinitionIdComeBackFromTheAlertId()
    {
        // The id is made from the store level and the definition id, and both must come back
        // intact.
        String id = AlertsManager.makeAlertIndicatorId(config(IndicatorConfig.STORE.USER, "A5_def_1"));
        assertEquals("user", AlertsManager.extractAlertLevel(id));
        // an underscore in the definition id stays in it
        assertEquals("A5_def_1", AlertsManager.extractIndicatorId(id));
    }

    @Test
    public void anIdWithoutAStorePrefixIsItsOwnIndicatorIdAndHasNoLevel()
    {
        // An id without a store prefix is taken whole as the indicator id.
        assertEquals("A5_def", AlertsManager.extractIndicatorId("A5_def"));
        assertNull(AlertsManager.extractAlertLevel("A5_def"));
    }

    @Test
    public void anIndicatorWithoutADefinitionHasNoAlertId()
    {
        // Without a definition there is nothing to identify, so the result is null and not a
        // partial id.
        assertNull(AlertsManager.makeAlertIndicatorId(config(IndicatorConfig.STORE.USER, null)));
    }
}
