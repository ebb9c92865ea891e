package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.metadata.SmartDashboard;
import com.ralnoro.bi.dashboard.metadata.SmartIndicator;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorConfiguration;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorData;
import com.ralnoro.bi.dashboard.metadata.SmartRange;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper class used to load a smart object and resolve it to it's corresponding object mapping file
 */
public class ObjectMapping
{
    /**
     * Prefix for classpath resources. It has no leading slash because the names are resolved with
     * ClassLoader.getResourceAsStream.
     */
    private static final String CONFIG_CASTOR_PATH = "com/ralnoro/bi/dashboard/domain/mapping/";

    /**
     * Lists the Castor mapping files loaded for each top-level class, in order. Shared base-type
     * mappings come first and the file for the class itself comes last. A class with no entry here
     * cannot be bound.
     */
    private static final Map<Class<?>, String[]> CASTOR_MAPPING_FILES = new HashMap<Class<?>, String[]>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(SmartDashboard.class, new String[]
            { "ObjectLocationMapping.xml", "LocalizeableTextBundleMapping.xml", "DomainEntityObjectMapping.xml", "VersionedDomainEntityObjectMapping.xml",
                    "SecuredDomainEntityObjectMapping.xml", "HyperlinkTemplateMapping.xml", "LayoutElementMapping.xml", "InteractionMapping.xml",
                    "DashboardTextFormatMapping.xml", "BaseDashboardMapping.xml", "RuntimeDashboardMapping.xml", "DashboardMapping.xml" });

            put(SmartIndicator.class, new String[]
            { "ObjectLocationMapping.xml", "LocalizeableTextBundleMapping.xml", "DomainEntityObjectMapping.xml", "VersionedDomainEntityObjectMapping.xml",
                    "SecuredDomainEntityObjectMapping.xml", "DashboardParamMapping.xml", "GraphDataSeriesRoleMapping.xml", "GraphGaugeRoleMapping.xml",
                    "AxisFormatMapping.xml", "AxisPolicyMapping.xml", "ExtendedAttributeMapping.xml", "GroupByConfigMapping.xml", "InfoGraphConfigMapping.xml",
                    "TableConfigMapping.xml", "RangeMapping.xml", "AuxiliaryQueryParameterMapping.xml", "IndicatorMapping.xml" });

            put(SmartIndicatorConfiguration.class, new String[]
            { "ObjectLocationMapping.xml", "LocalizeableTextBundleMapping.xml", "DomainEntityObjectMapping.xml", "VersionedDomainEntityObjectMapping.xml",
                    "AlertConfigMapping.xml", "DashboardParamMapping.xml", "DynamicGaugePreferencesMapping.xml", "RangeMapping.xml",
                    "HyperlinkTemplateMapping.xml", "IndicatorConfigMapping.xml" });

            put(SmartIndicatorData.class, new String[]
            { "ObjectLocationMapping.xml", "LocalizeableTextBundleMapping.xml", "DomainEntityObjectMapping.xml", "VersionedDomainEntityObjectMapping.xml",
                    "SecuredDomainEntityObjectMapping.xml", "TimingCacheDirectiveMapping.xml", "AuxiliaryQueryParameterMapping.xml", "IndicatorDataMapping.xml" });

            put(SmartRange.class, new String[]
            { "ObjectLocationMapping.xml", "LocalizeableTextBundleMapping.xml", "DomainEntityObjectMapping.xml", "VersionedDomainEntityObjectMapping.xml",
                    "SecuredDomainEntityObjectMapping.xml", "RangeDefinitionMapping.xml" });
        }
    };

    /**
     * Get the Castor mapping file from Smart Object
     * 
     * @param clazz
     *            - the object class (eg., SmartIndicator.class) to find the mapping file for
     * @return the Castor mapping file for the given SmartObject class
     */
    public String[] getMappingFile(Class<?> clazz)
    {
        // The array is cloned so that adding the prefix does not change the shared table. For
        // example, "RangeMapping.xml" becomes
        // "com/ralnoro/bi/dashboard/domain/mapping/RangeMapping.xml". An unmapped class throws a
        // NullPointerException here.
        String[] mappings = (CASTOR_MAPPING_FILES.get(clazz)).clone();

        for (int i = 0; i < mappings.length; i++)
        {
            mappings[i] = CONFIG_CASTOR_PATH + mappings[i];
        }

        return mappings;
    }

    /**
     * maps a smart object to a configuration file
     */
    private static final Map<Class<?>, Class<?>> SMARTOBJECT_MAPPING_FILES = new HashMap<Class<?>, Class<?>>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(SmartDashboard.class, Dashboard.class);
            put(SmartIndicator.class, Indicator.class);
            put(SmartIndicatorConfiguration.class, IndicatorConfig.class);
            put(SmartIndicatorData.class, IndicatorData.class);
            put(SmartRange.class, RangeDefinition.class);

        }
    };

    /**
     * Get the configuration file associated with the given object class
     * 
     * @param clazz
     *            - the object class (eg., SmartIndicator.class) to map to it's corresponding configuration file class eg., Dashboard.class
     * 
     * @return the class of the configuration file
     */
    public Class<?> getDomainObjectClass(Class<?> clazz)
    {
        // Returns null for any class that has no entry in the table above.
        return (SMARTOBJECT_MAPPING_FILES.get(clazz));
    }
}
