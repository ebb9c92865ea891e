/*
 * Holds the fixed, per-class persistence settings for the dashboard metadata types as static
 * lookup tables keyed by Class, one table per kind of setting, each read by one override of
 * ClassesMap. Each table is filled once in a double-brace initializer when ClassesMapImpl is
 * initialized, and no code in this class writes to a table after that, so every instance sees the
 * same data. Lookups match the exact Class object, so a subclass or an unlisted class gets null
 * from every getter except getCachingType, which falls back to NONE. A persisted type usually has
 * entries spread over several tables (mapping files, folder string, root folder, caching type,
 * extension, public type, entry class, smart object class), and nothing here checks one table
 * against another, so a new type must be added to each table that applies.
 */
package com.ralnoro.bi.dashboard.config.impl;

import com.ralnoro.bi.dashboard.alert.EmailTemplate;
import com.ralnoro.bi.dashboard.audit.LogonAudit;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardTemplate;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.MobileProperties;
import com.ralnoro.bi.dashboard.common.MobileSettings;
import com.ralnoro.bi.dashboard.config.AppIdentifiers;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.contribution.ContributorDefinition;
import com.ralnoro.bi.dashboard.indicator.EventGenWork;
import com.ralnoro.bi.dashboard.indicator.Gtml;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.link.LinkHandlerDefs;
import com.ralnoro.bi.dashboard.metadata.DashboardUtil;
import com.ralnoro.bi.dashboard.metadata.OMRAlertEmailTemplateWrapperEntry;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardComponentEntry;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardDisplayDefinitionEntry;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardDisplayEnvironmentEntry;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardEntry;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardTemplateEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorConfigurationEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorDataEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorDataSourceEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorGaugeDefinitionEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorGraphicsHandlerEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorViewDefinitionEntry;
import com.ralnoro.bi.dashboard.metadata.OMRRangeEntry;
import com.ralnoro.bi.dashboard.metadata.SmartAlertEmailTemplateWrapper;
import com.ralnoro.bi.dashboard.metadata.SmartDashboard;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardComponent;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardDisplayDefinition;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardDisplayEnvironment;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardTemplate;
import com.ralnoro.bi.dashboard.metadata.SmartIndicator;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorConfiguration;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorData;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorDataSource;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorGaugeDefinition;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorGraphicsHandler;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorViewDefinition;
import com.ralnoro.bi.dashboard.metadata.SmartRange;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.prompt.PromptContent;
import com.ralnoro.bi.dashboard.provider.DataSourceDef;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the classes map.
 */
public class ClassesMapImpl extends ClassesMap
{
    /**
     * Castor mapping files to use for the specified class.
     */
    private static final Map<Class<?>, String[]> CASTOR_MAPPING_FILES = new HashMap<Class<?>, String[]>() {
      
       // Double-brace initialization makes each map in this class an anonymous HashMap subclass.
       // HashMap is Serializable, so each of these subclasses declares its own serialVersionUID.
       // Because the map sits in a static final field, the instance initializer block that follows
       // runs exactly once, while ClassesMapImpl is being initialized.
       private static final long serialVersionUID = 1L;
        {            
            
            // Each value is an array of bare file names with no path, so resolving them is left to
            // whoever calls getMappingFile. Each array names the shared base mappings first and
            // ends with the mapping named after the class itself; here the last entry is
            // DashboardDisplayConfigMapping.xml.
            put(DashboardDisplayConfig.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "DashboardDisplayConfigMapping.xml"});
            
            
            // DashboardConfig lists twelve files. The DashboardTemplate list below holds all
            // twelve, with PersistedShadowedDashboardFrameworkEntityMapping.xml placed later. It
            // then adds DashboardTemplateMapping.xml after DashboardConfigMapping.xml, so a change
            // to one of the shared files affects both types.
            put(DashboardConfig.class, 
                new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                    "PersistedDashboardFrameworkEntityMapping.xml", "PersistedShadowedDashboardFrameworkEntityMapping.xml",
                    "HyperlinkTemplateMapping.xml", "LayoutElementMapping.xml", "InteractionMapping.xml", 
                    "DashboardTextFormatMapping.xml", "BaseDashboardConfigMapping.xml", "RuntimeDashboardConfigMapping.xml", 
                    "DashboardConfigMapping.xml"});
            
            
            // RangeMapping.xml and HyperlinkTemplateMapping.xml appear here and in other lists.
            // Each class carries its own complete array, so a file name added to one array is not
            // picked up by any other class.
            put(IndicatorConfig.class, 
                new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                    "PersistedDashboardFrameworkEntityMapping.xml", "AlertConfigMapping.xml", 
                    "DashboardParamMapping.xml", "DynamicGaugePreferencesMapping.xml", "RangeMapping.xml", "HyperlinkTemplateMapping.xml", 
                    "IndicatorConfigMapping.xml"});

            // IndicatorDefinition and IndicatorViewDefinition have the longest lists, with sixteen
            // files each. They share the graph role, axis, group-by, extended attribute and info
            // graph mappings, but each class keeps its own copy of those names.
            put(IndicatorDefinition.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                            "PersistedDashboardFrameworkEntityMapping.xml", "PersistedShadowedDashboardFrameworkEntityMapping.xml",
                            "DashboardParamMapping.xml", "GraphDataSeriesRoleMapping.xml", "GraphGaugeRoleMapping.xml",
                            "AxisFormatMapping.xml", "AxisPolicyMapping.xml", "ExtendedAttributeMapping.xml", 
                            "GroupByConfigMapping.xml", "InfoGraphConfigMapping.xml", "TableConfigMapping.xml", 
                            "RangeMapping.xml", "IndicatorDefinitionMapping.xml"});
            
            // After the shared files this list repeats the three files that follow them in the
            // RuntimeDefinition list below: RuntimeCapabilityMapping.xml,
            // DashboardTextFormatMapping.xml and RuntimeDefinitionMapping.xml. It then closes with
            // IndicatorViewDefMapping.xml.
            put(IndicatorViewDefinition.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                            "PersistedDashboardFrameworkEntityMapping.xml", "DynamicGaugePreferencesMapping.xml", 
                            "GraphDataSeriesRoleMapping.xml", "GraphGaugeRoleMapping.xml",
                            "AxisFormatMapping.xml", "AxisPolicyMapping.xml", "GroupByConfigMapping.xml", 
                            "ExtendedAttributeMapping.xml", "InfoGraphConfigMapping.xml", 
                            "RuntimeCapabilityMapping.xml", "DashboardTextFormatMapping.xml", 
                            "RuntimeDefinitionMapping.xml", "IndicatorViewDefMapping.xml"});
            
            // Seven lists start at LocalizedTextBundleMapping.xml and do not include
            // ObjectLocationMapping.xml: PdvHandlerConfig, LinkHandlerDefs, FormatDescriptors,
            // EmailTemplate, DataSourceDef, ContributorDefinition and ColorStyle. Every other list
            // here begins with ObjectLocationMapping.xml.
            put(PdvHandlerConfig.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "GraphDataSeriesRoleMapping.xml",
                            "GraphGaugeRoleMapping.xml",
                            "AxisFormatMapping.xml", "AxisPolicyMapping.xml", "ExtendedAttributeMapping.xml", 
                            "GroupByConfigMapping.xml", "PdvHandlerConfigMapping.xml"});
            
            // LinkHandlerDefs and FormatDescriptors have mapping files here and a fixed file name
            // in OBJECT_FILE. They have no folder string and no extension, so getObjectFolder and
            // getObjectExtension return null for them.
            put(LinkHandlerDefs.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "LinkHandlersMapping.xml"});
           
            put(FormatDescriptors.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "FormatDescriptorsMapping.xml"});
            
            put(EmailTemplate.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml",
                        "EmailTemplateMapping.xml"});
            
            // The class-specific file for DataSourceDef is VirtualDataSourceDefMapping.xml, so the
            // last name in an array does not always match the key's class name.
            put(DataSourceDef.class, 
                new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                    "PersistedDashboardFrameworkEntityMapping.xml",
                    "VirtualDataSourceDefMapping.xml"});
            
            // IndicatorModelConfig is the only class here that lists
            // TimingCacheDirectiveMapping.xml.
            put(IndicatorModelConfig.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "PersistedShadowedDashboardFrameworkEntityMapping.xml",
                        "TimingCacheDirectiveMapping.xml", "IndicatorModelConfigMapping.xml"});        
            
            put(GaugeAppearanceDef.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml",
                        "GaugeAppearanceDefMapping.xml"});             
            
            put(RangeDefinition.class, 
                new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                    "PersistedDashboardFrameworkEntityMapping.xml", "PersistedShadowedDashboardFrameworkEntityMapping.xml",
                    "RangeDefinitionMapping.xml"});  
            
            put(RuntimeDefinition.class, 
                new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                    "PersistedDashboardFrameworkEntityMapping.xml", "RuntimeCapabilityMapping.xml", 
                    "DashboardTextFormatMapping.xml", "RuntimeDefinitionMapping.xml"});              
            
            put(DashboardTemplate.class, 
                    new String[]{"ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "HyperlinkTemplateMapping.xml", 
                        "LayoutElementMapping.xml", "InteractionMapping.xml", 
                        "PersistedShadowedDashboardFrameworkEntityMapping.xml",
                        "DashboardTextFormatMapping.xml", "BaseDashboardConfigMapping.xml", "RuntimeDashboardConfigMapping.xml", 
                        "DashboardConfigMapping.xml", "DashboardTemplateMapping.xml"});

            put(ContributorDefinition.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml",
                        "ContributorDefinitionMapping.xml"});
            
            // Of the eleven classes mapped to OMRDashboardComponentEntry further down, only
            // ColorStyle, LinkHandlerDefs, FormatDescriptors and ContributorDefinition appear in
            // this table. AppIdentifiers, LogonAudit, MobileSettings, MobileProperties,
            // PromptContent, Gtml and EventGenWork get null from getMappingFile.
            put(ColorStyle.class, 
                    new String[]{"LocalizedTextBundleMapping.xml", "DashboardFrameworkEntityMapping.xml",  
                        "PersistedDashboardFrameworkEntityMapping.xml", "GtmlColorStyleMaping.xml"});
            
        } /* initializer */ };

        /** Return Castor mapping files to use for the specified class. */
		@Override
		public String[] getMappingFile(Class<?> clazz) {
			// The stored array is returned as is, not copied, so every caller shares the same
			// array and should treat it as read-only. A class with no entry gets null; for
			// example, getMappingFile(Gtml.class) returns null.
			return CASTOR_MAPPING_FILES.get(clazz);
		}
        
        /** Predefined map of system class with their folder properties. */
        private static final Map<Class<?>, String> OBJECT_FOLDER_MAPS = 
            new HashMap<Class<?>, String>() {
            private static final long serialVersionUID = 1L;
            {   
                // Each value is three comma-separated key:value pairs joined by compile-time
                // string concatenation. Here it reads
                // function:getBIDIdentifiersLocation,file:bidIdentifiers,report:Identifiers. How
                // the function, file and report parts are split and used is up to the caller of
                // getObjectFolder. The NON-NLS marker keeps string externalization tools from
                // flagging the literal.
                put(AppIdentifiers.class,
                    "function:getBIDIdentifiersLocation," +
                    "file:bidIdentifiers,report:Identifiers"); //$NON-NLS-1$
                
                // LogonAudit gets exactly the same string as MobileSettings, and ColorStyle gets
                // the same string as MobileProperties. Each of these pairs therefore resolves to
                // one identical folder value.
                put(LogonAudit.class,
                    "function:getMobileSettingsLocation," +
                    "file:platforms,report:Platforms"); //$NON-NLS-1$
                
                put(MobileSettings.class,  
                    "function:getMobileSettingsLocation," +
                    "file:platforms,report:Platforms"     //$NON-NLS-1$
                    );
                
                put(MobileProperties.class, 
                    "function:getMobilePropertiesLocation," +
                    "file:platforms,report:Platforms"      //$NON-NLS-1$
                    );
                
                put(ColorStyle.class, 
                    "function:getMobilePropertiesLocation," +
                    "file:platforms,report:Platforms"      //$NON-NLS-1$
                    );
                
                // From here on, each class has its own function name and its own file and report
                // folder names. The file part is in lower camel case and the report part starts
                // with a capital letter, e.g. promptContents and PromptContents.
                put(PromptContent.class, 
                    "function:getPromptContentLocation," +
                    "file:promptContents,report:PromptContents"      //$NON-NLS-1$
                    );
                
                put(DashboardDisplayConfig.class, 
                    "function:getDashboardDisplayConfigLocation," +
                    "file:dashboardDisplayConfigs,report:DashboardDisplayConfigs"      //$NON-NLS-1$
                    );
                
                put(DashboardConfig.class, 
                    "function:getDashboardConfigLocation," +
                    "file:dashboardConfigs,report:DashboardConfigs"    //$NON-NLS-1$
                    );
                
                put(IndicatorConfig.class, 
                    "function:getIndicatorConfigLocation," +
                    "file:indicatorConfigs,report:IndicatorConfigs"    //$NON-NLS-1$
                    );
                
                put(IndicatorDefinition.class, 
                    "function:getIndicatorDefinitionLocation," +
                    "file:indicatorDefs,report:IndicatorDefinitions"    //$NON-NLS-1$
                    );

                put(IndicatorViewDefinition.class, 
                    "function:getIndicatorViewDefinitionLocation," +
                    "file:viewDefs,report:ViewDefinitions"    //$NON-NLS-1$
                    );
                
                put(PdvHandlerConfig.class, 
                    "function:getPdvHandlerConfigLocation," +
                    "file:pdvHandlerConfigs,report:PdvHandlerConfigs"    //$NON-NLS-1$
                    );
                
                put(EmailTemplate.class, 
                    "function:getEmailTemplateConfigLocation," +
                    "file:emailTemplateConfigs,report:EmailTemplates"    //$NON-NLS-1$
                    );
                
                put(DataSourceDef.class, 
                    "function:getDataSourceDefinitionLocation," +
                    "file:dataSourceDefs,report:DataSourceDefinitions"    //$NON-NLS-1$
                    );
                
                put(IndicatorModelConfig.class, 
                    "function:getIndicatorModelConfigLocation," +
                    "file:modelConfigs,report:ModelConfigs"    //$NON-NLS-1$
                    );
                
                put(GaugeAppearanceDef.class, 
                    "function:getGaugeDefinitionLocation," +
                    "file:gaugeDefs,report:GaugeDefinitions"    //$NON-NLS-1$
                    );
                
                put(RangeDefinition.class, 
                    "function:getRangeDefinitionLocation," +
                    "file:rangeDefs,report:RangeDefinitions"    //$NON-NLS-1$
                    );
                
                put(RuntimeDefinition.class, 
                    "function:getRuntimeDefinitionLocation," +
                    "file:runtimeDefs,report:RuntimeDefinitions"    //$NON-NLS-1$
                    );
                
                put(DashboardTemplate.class, 
                        "function:getDashboardTemplateLocation," +
                        "file:dashboardTemplates,report:DashboardTemplates"    //$NON-NLS-1$
                        );
                
                put(ContributorDefinition.class, 
                        "function:getContributorDefinitionLocation," +
                        "file:contributorDefinitions,report:ContributorDefinitions"    //$NON-NLS-1$
                        );
                
                // Gtml and EventGenWork are the last two entries. With them the table holds
                // twenty-two classes, which are the same twenty-two that have an extension in
                // OBJECT_EXTENSION_MAPS.
                put(Gtml.class, 
                    "function:getGtmlLocation," +
                    "file:gtml,report:Gtml"    //$NON-NLS-1$
                    );
                // EventGenWork pairs this folder with the EVENTGEN root, the USER caching type and
                // the .ser extension in the tables below. Changing one of these settings does not
                // change the others.
                put(EventGenWork.class, 
                    "function:getEventGenWorkSystemLocation," +
                    "file:work,report:Work"    //$NON-NLS-1$
                    );
            }
        };
        
		/**
		 * Return the system folder for the specified class.
		 */
		@Override
		public String getObjectFolder(Class<?> clazz) {
			// Returns the raw folder string without parsing it. The result is null for
			// LinkHandlerDefs, FormatDescriptors and any class not listed above.
			return OBJECT_FOLDER_MAPS.get(clazz);
		}
	   
        /** Predefined map of system class with their root folder. */
        private static final Map<Class<?>, Persistor.ROOT_FOLDER> OBJECT_ROOT_FOLDER_MAPS = 
            new HashMap<Class<?>, Persistor.ROOT_FOLDER>() {
            private static final long serialVersionUID = 1L;
            {   
                // The table holds twenty-four classes. Five map to PRODUCTS, one (EventGenWork)
                // maps to EVENTGEN, and the remaining eighteen map to SYSTEM.
                put(AppIdentifiers.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(LogonAudit.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(MobileSettings.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(MobileProperties.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(ColorStyle.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(PromptContent.class, Persistor.ROOT_FOLDER.SYSTEM);
                // The PRODUCTS classes are DashboardDisplayConfig, DashboardConfig,
                // IndicatorDefinition, IndicatorModelConfig and RangeDefinition. Apart from these,
                // only IndicatorConfig is marked editable in EDITABLE_MAP, and its root here is
                // SYSTEM.
                put(DashboardDisplayConfig.class, Persistor.ROOT_FOLDER.PRODUCTS);
                put(DashboardConfig.class, Persistor.ROOT_FOLDER.PRODUCTS);
                put(IndicatorConfig.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(IndicatorDefinition.class, Persistor.ROOT_FOLDER.PRODUCTS);
                put(IndicatorViewDefinition.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(PdvHandlerConfig.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(EmailTemplate.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(DataSourceDef.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(IndicatorModelConfig.class, Persistor.ROOT_FOLDER.PRODUCTS);
                put(GaugeAppearanceDef.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(RangeDefinition.class, Persistor.ROOT_FOLDER.PRODUCTS);
                put(RuntimeDefinition.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(DashboardTemplate.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(ContributorDefinition.class, Persistor.ROOT_FOLDER.SYSTEM);
                // Unlike the folder table, this table does give LinkHandlerDefs and
                // FormatDescriptors a root folder.
                put(LinkHandlerDefs.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(FormatDescriptors.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(Gtml.class, Persistor.ROOT_FOLDER.SYSTEM);
                put(EventGenWork.class, Persistor.ROOT_FOLDER.EVENTGEN);
            }
        }; /* OBJECT_ROOT_FOLDER_MAPS */
        
		/**
		 * Return the root folder for the specified class.
		 */
		@Override
        public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
            // Unlisted classes get null, not a default root, so callers must handle null before
            // using the enum value in a switch.
            return OBJECT_ROOT_FOLDER_MAPS.get(clazz);
        }
		
        /** Map of objects caching type (persistor). */
        private static final Map<Class<?>, Persistor.CACHING_TYPE> CACHING_TYPE_MAPS = 
            new HashMap<Class<?>, Persistor.CACHING_TYPE>() {
            private static final long serialVersionUID = 1L;
            {
                // These two explicit NONE entries give the same result as leaving the two classes
                // out, because getCachingType also returns NONE for unmapped classes.
                put(AppIdentifiers.class, Persistor.CACHING_TYPE.NONE);
                put(LogonAudit.class, Persistor.CACHING_TYPE.NONE);
                put(MobileSettings.class, Persistor.CACHING_TYPE.CONFIG);
                put(MobileProperties.class, Persistor.CACHING_TYPE.CONFIG);
                put(ColorStyle.class, Persistor.CACHING_TYPE.CONFIG);
                // USER is used for PromptContent, DashboardDisplayConfig, DashboardConfig,
                // IndicatorConfig, IndicatorDefinition, IndicatorModelConfig, RangeDefinition and
                // EventGenWork. The other fourteen classes listed with a value other than NONE use
                // CONFIG.
                put(PromptContent.class, Persistor.CACHING_TYPE.USER);
                put(DashboardDisplayConfig.class, Persistor.CACHING_TYPE.USER);
                put(DashboardConfig.class, Persistor.CACHING_TYPE.USER);
                put(IndicatorConfig.class, Persistor.CACHING_TYPE.USER);
                put(IndicatorDefinition.class, Persistor.CACHING_TYPE.USER);
                put(IndicatorViewDefinition.class, Persistor.CACHING_TYPE.CONFIG);
                put(PdvHandlerConfig.class, Persistor.CACHING_TYPE.CONFIG);
                put(EmailTemplate.class, Persistor.CACHING_TYPE.CONFIG);
                put(DataSourceDef.class, Persistor.CACHING_TYPE.CONFIG);
                put(IndicatorModelConfig.class, Persistor.CACHING_TYPE.USER);
                put(GaugeAppearanceDef.class, Persistor.CACHING_TYPE.CONFIG);
                put(RangeDefinition.class, Persistor.CACHING_TYPE.USER);
                put(RuntimeDefinition.class, Persistor.CACHING_TYPE.CONFIG);
                put(DashboardTemplate.class, Persistor.CACHING_TYPE.CONFIG);
                put(ContributorDefinition.class, Persistor.CACHING_TYPE.CONFIG);
                put(LinkHandlerDefs.class, Persistor.CACHING_TYPE.CONFIG);
                put(FormatDescriptors.class, Persistor.CACHING_TYPE.CONFIG);
                put(Gtml.class, Persistor.CACHING_TYPE.CONFIG);
                put(EventGenWork.class, Persistor.CACHING_TYPE.USER);


            }
        };

        /** Return cachingType the specified class, NONE if not mapped. */
		@Override
        public Persistor.CACHING_TYPE getCachingType(Class<?> clazz) {
            // The containsKey check lets a class with no entry fall back to NONE instead of null.
            // For example, LinkHandlerDefs.class gives CONFIG and String.class gives NONE. No
            // entry here maps to null, so a mapped class never returns null.
            return CACHING_TYPE_MAPS.containsKey(clazz) ? CACHING_TYPE_MAPS.get(clazz)
                : Persistor.CACHING_TYPE.NONE;
            
        }
        
        /** Predefined map of system class with their file extensions. */
        private static final Map<Class<?>, String> OBJECT_EXTENSION_MAPS = 
            new HashMap<Class<?>, String>() { private static final long serialVersionUID = 1L;
                {
                    // Each extension includes its leading dot. MobileSettings and ColorStyle both
                    // use .xml, so one extension does not always identify exactly one class. The
                    // table holds twenty-two classes and leaves out LinkHandlerDefs and
                    // FormatDescriptors.
                    put(AppIdentifiers.class, ".bid");
                    put(LogonAudit.class, ".lat");
                    put(MobileSettings.class, ".xml");  
                    put(MobileProperties.class, ".cfg");
                    put(ColorStyle.class, ".xml");
                    put(PromptContent.class, ".pcx"); 
                    put(DashboardDisplayConfig.class, ".ddx"); 
                    put(DashboardConfig.class, ".dcx"); 
                    put(IndicatorConfig.class, ".icx");
                    put(IndicatorDefinition.class, ".idx");
                    put(IndicatorViewDefinition.class, ".ivd"); 
                    put(PdvHandlerConfig.class, ".phx"); 
                    put(EmailTemplate.class, ".etx"); 
                    put(DataSourceDef.class, ".dsx"); 
                    put(IndicatorModelConfig.class, ".imx");
                    put(GaugeAppearanceDef.class, ".gdx");
                    put(RangeDefinition.class, ".rdx");
                    put(RuntimeDefinition.class, ".rtx");
                    put(DashboardTemplate.class, ".dtx");
                    put(ContributorDefinition.class, ".cdx");
                    put(Gtml.class, ".gtm");
                    put(EventGenWork.class, ".ser");
                }
            };

		@Override
		public Map<Class<?>, String> getObjectExtensions() {
			// Returns the static map itself rather than a copy. Any change a caller makes to it
			// would also show up in getObjectExtension, which reads the same map.
			return OBJECT_EXTENSION_MAPS;
		}
        
		/** Get object extension of specified class. */
        @Override
        public String getObjectExtension(Class<?> clazz) {
            // Returns null for any class without an extension, including LinkHandlerDefs and
            // FormatDescriptors.
            return OBJECT_EXTENSION_MAPS.get(clazz);
        }
        
        
        /** Predefined map of system class with their public metadata types. */
        private static final Map<Class<?>, String> OBJECT_PUBLIC_TYPES = 
            new HashMap<Class<?>, String>() {
                    private static final long serialVersionUID = 1L;
                {
                    // Each value is computed by DashboardUtil.getPublicType once, while the static
                    // initializer runs. If that call throws, ClassesMapImpl itself fails to
                    // initialize. Eleven classes share the DASHBOARDCOMPONENT type: the six here
                    // plus LinkHandlerDefs, FormatDescriptors, ContributorDefinition, Gtml and
                    // EventGenWork.
                    put(AppIdentifiers.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(LogonAudit.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(MobileSettings.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(MobileProperties.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(ColorStyle.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(PromptContent.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    
                    // Each of the remaining thirteen classes gets its own TYPE_KEY. The key name
                    // matches the entry and smart object class chosen further down; for example,
                    // RuntimeDefinition maps to DASHBOARDDISPLAYENVIRONMENT here, to
                    // OMRDashboardDisplayEnvironmentEntry and to SmartDashboardDisplayEnvironment.
                    // These three tables need to change together.
                    put(DashboardConfig.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARD));
                    put(DashboardDisplayConfig.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDDISPLAYDEFINITION));
                    put(IndicatorDefinition.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATOR));
                    put(IndicatorConfig.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION));
                    put(IndicatorViewDefinition.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORVIEWDEFINITION));
                    put(PdvHandlerConfig.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORGRAPHICSHANDLER));
                    put(DataSourceDef.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORDATASOURCE));
                    put(IndicatorModelConfig.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORDATA));
                    put(GaugeAppearanceDef.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORGAUGEDEFINITION));
                    put(RangeDefinition.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.RANGE));
                    put(RuntimeDefinition.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT));
                    put(DashboardTemplate.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDTEMPLATE));
                    put(LinkHandlerDefs.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(FormatDescriptors.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(EmailTemplate.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER));
                    put(ContributorDefinition.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(Gtml.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                    put(EventGenWork.class, DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT));
                }
            };

    	/** Return the public metadata type of the specified class. */
    	@Override
    	public String getObjectPublicType(Class<?> clazz) {
    		// Returns the string computed when the class was initialized, or null for a class that
    		// is not listed.
    		return OBJECT_PUBLIC_TYPES.get(clazz);
    	}

        /** Predefined map of system class with their cache Keys. */
        private static final Map<Class<?>, Persistor.CACHE_KEY> SELECTED_CACHE_KEY = 
            new HashMap<Class<?>, Persistor.CACHE_KEY>() {
                            private static final long serialVersionUID = 1L;
                {
                    // PdvHandlerConfig is the only class given a selected cache key.
                    put(PdvHandlerConfig.class, Persistor.CACHE_KEY.ID);
                }
            };
    	/**
    	 * Return the selected key for caching the specified class or null.
    	 */
    	@Override
    	public Persistor.CACHE_KEY getSelectedCacheKey(Class<?> clazz) {
    		// Every other class gets null, so choosing the key for a null result is left to the
    		// caller.
    		return SELECTED_CACHE_KEY.get(clazz);
    	}
        
        /** Predefined map of system class with their simple marshaling file. */
        private static final Map<Class<?>, String> OBJECT_FILE = 
            new HashMap<Class<?>, String>() {
            private static final long serialVersionUID = 1L;

            {
                // Only these two classes have a fixed file name. They are also the two classes
                // with no folder string and no extension above.
                put(LinkHandlerDefs.class, "LinkHandlers.xml");
                put(FormatDescriptors.class, "FormatDescriptors.xml");

            }
        };

    	/**
    	 * Return the simple marshalling file name for the specified class or null.
    	 */
    	@Override
    	public String getObjectFile(Class<?> clazz) {
    		// Returns null for every class except LinkHandlerDefs and FormatDescriptors.
    		return OBJECT_FILE.get(clazz);
    	}
        
        /** Predefined map of entry classes. */
        private static final Map<Class<?>, Class<?>> ENTRY_CLASSES = 
            new HashMap<Class<?>, Class<?>>() {
                private static final long serialVersionUID = 1L;
                {
                    // The keys here are the same twenty-four classes as in SMARTOBJECT_CLASSES.
                    // The eleven classes that map to OMRDashboardComponentEntry are exactly the
                    // eleven that have a transform role in ROLES_MAP.
                    put(AppIdentifiers.class, OMRDashboardComponentEntry.class);
                    put(LogonAudit.class, OMRDashboardComponentEntry.class);
                    put(MobileSettings.class, OMRDashboardComponentEntry.class);
                    put(MobileProperties.class, OMRDashboardComponentEntry.class);
                    put(ColorStyle.class, OMRDashboardComponentEntry.class);
                    put(PromptContent.class, OMRDashboardComponentEntry.class);
                    
                    // Every class not of the component kind gets an entry class of its own, and
                    // none of those entry classes is shared.
                    put(DashboardConfig.class, OMRDashboardEntry.class);
                    put(DashboardDisplayConfig.class, OMRDashboardDisplayDefinitionEntry.class);
                    put(DashboardTemplate.class, OMRDashboardTemplateEntry.class);
                    put(IndicatorDefinition.class, OMRIndicatorEntry.class);
                    put(IndicatorConfig.class, OMRIndicatorConfigurationEntry.class);
                    put(IndicatorViewDefinition.class, OMRIndicatorViewDefinitionEntry.class);
                    put(RuntimeDefinition.class, OMRDashboardDisplayEnvironmentEntry.class);
                    put(PdvHandlerConfig.class, OMRIndicatorGraphicsHandlerEntry.class);
                    put(LinkHandlerDefs.class, OMRDashboardComponentEntry.class);
                    put(FormatDescriptors.class, OMRDashboardComponentEntry.class);
                    put(EmailTemplate.class, OMRAlertEmailTemplateWrapperEntry.class);
                    put(DataSourceDef.class, OMRIndicatorDataSourceEntry.class);
                    put(IndicatorModelConfig.class, OMRIndicatorDataEntry.class);
                    put(GaugeAppearanceDef.class, OMRIndicatorGaugeDefinitionEntry.class);
                    put(RangeDefinition.class, OMRRangeEntry.class);
                    put(ContributorDefinition.class, OMRDashboardComponentEntry.class);
                    put(Gtml.class, OMRDashboardComponentEntry.class);
                    put(EventGenWork.class, OMRDashboardComponentEntry.class);

                }
            };

        /** Get the entry class for the specified superclass entry. */
        @SuppressWarnings("unchecked")
		@Override
    	public Class<?> getEntryClass(Class<?> clazz) {
        	// The stored Class object is returned as is, and the result is null for a class that
        	// is not listed.
        	return ENTRY_CLASSES.get(clazz);
    	}
        
        /** Predefined map of smart object classes. */
        private static final Map<Class<?>, Class<?>> SMARTOBJECT_CLASSES = 
            new HashMap<Class<?>, Class<?>>() {
                private static final long serialVersionUID = 1L;
                {
                    // SmartDashboardComponent is shared by the same eleven component classes that
                    // share OMRDashboardComponentEntry. The other thirteen classes each map to a
                    // smart class whose name matches their entry class.
                    put(AppIdentifiers.class, SmartDashboardComponent.class);
                    put(LogonAudit.class, SmartDashboardComponent.class);
                    put(MobileSettings.class, SmartDashboardComponent.class);
                    put(MobileProperties.class, SmartDashboardComponent.class);
                    put(ColorStyle.class, SmartDashboardComponent.class);
                    put(PromptContent.class, SmartDashboardComponent.class);
                    put(DashboardConfig.class, SmartDashboard.class);
                    put(DashboardDisplayConfig.class, SmartDashboardDisplayDefinition.class);
                    put(DashboardTemplate.class, SmartDashboardTemplate.class);
                    put(IndicatorDefinition.class, SmartIndicator.class);
                    put(IndicatorConfig.class, SmartIndicatorConfiguration.class);
                    put(IndicatorViewDefinition.class, SmartIndicatorViewDefinition.class);
                    put(RuntimeDefinition.class, SmartDashboardDisplayEnvironment.class);
                    put(PdvHandlerConfig.class, SmartIndicatorGraphicsHandler.class);
                    put(LinkHandlerDefs.class, SmartDashboardComponent.class);
                    put(FormatDescriptors.class, SmartDashboardComponent.class);
                    put(EmailTemplate.class, SmartAlertEmailTemplateWrapper.class);
                    put(DataSourceDef.class, SmartIndicatorDataSource.class);
                    put(IndicatorModelConfig.class, SmartIndicatorData.class);
                    put(GaugeAppearanceDef.class, SmartIndicatorGaugeDefinition.class);
                    put(RangeDefinition.class, SmartRange.class);
                    put(ContributorDefinition.class, SmartDashboardComponent.class);
                    put(Gtml.class, SmartDashboardComponent.class);
                    put(EventGenWork.class, SmartDashboardComponent.class);
                    
                }
            };

		@Override
		public Map<Class<?>, Class<?>> getSmartObjectClasses() {
			// Returns the static map itself rather than a copy. getSmartObjectClass reads the same
			// map, so any change made through this reference would change its results too.
			return SMARTOBJECT_CLASSES;
		}

        /** Get the smart object class for the specified class. */
    	@Override
		public Class<?> getSmartObjectClass(Class<?> clazz) {
        	// Returns null for any class not among the twenty-four keys.
        	return SMARTOBJECT_CLASSES.get(clazz);
    	}
    	
        /** Predefined map of transform roles. */
        private static final Map<Class<?>, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY> ROLES_MAP = 
            new HashMap<Class<?>, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY>() {
              private static final long serialVersionUID = 1L;
                {
                    // Only the eleven component classes get a role. Each of them gets a different
                    // TRANSFORM_ROLE_KEY, even though all eleven share one entry class, one smart
                    // class and one public type.
                    put(AppIdentifiers.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.IDENTIFIERS);
                    put(LogonAudit.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_LOGON);
                    put(MobileSettings.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_SETTINGS);
                    put(MobileProperties.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_PROPERTIES);
                    put(ColorStyle.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_COLORSTYLE);
                    put(PromptContent.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT);
                    put(LinkHandlerDefs.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.LINKHANDLERS);
                    put(FormatDescriptors.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.FORMATDESCRIPTORS);
                    put(ContributorDefinition.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.CONTRIBUTORDEFINITION);
                    put(Gtml.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLCONTENT);
                    put(EventGenWork.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK);
                    
                }
            };

    	/**
    	 * Get the role for the specified superclass entry.
    	 */
    	@Override
    	public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(Class<?> clazz) {
        	// Returns null for classes with an entry type of their own, such as DashboardConfig or
        	// IndicatorDefinition.
        	return ROLES_MAP.get(clazz);
    	}
        
        /** Predefined map of editable classes. */
        private static final Map<Class<?>, Boolean> EDITABLE_MAP = 
            new HashMap<Class<?>, Boolean>() {
              private static final long serialVersionUID = 1L;
                {
                    // Only Boolean.TRUE is ever stored. isEditableClass therefore returns TRUE or
                    // null and never FALSE, and unboxing the result straight into a boolean throws
                    // NullPointerException for every class not listed.
                    put(DashboardConfig.class, Boolean.TRUE);
                    put(DashboardDisplayConfig.class, Boolean.TRUE);
                    put(IndicatorDefinition.class, Boolean.TRUE);
                    put(IndicatorConfig.class, Boolean.TRUE);
                    put(IndicatorModelConfig.class, Boolean.TRUE);
                    put(RangeDefinition.class, Boolean.TRUE);

                }
            };

    	/**
    	 * Returns TRUE if the specified class is editable, otherwise null.
    	 */
    	@Override
    	public Boolean isEditableClass(Class<?> clazz) {
        	// Compare the result with Boolean.TRUE rather than unboxing it, because any class that
        	// is not editable gets null.
        	return EDITABLE_MAP.get(clazz);
    	}
    	
        /** Base path of the internal xslt transforms. */
        private static final String XSLT_BASE_PATH2 = "/com/ralnoro/bi/dashboard/xmlbind/transform2/"; //$NON-NLS-1$
        /** Map of object to xslt read transform.*/ 
        @SuppressWarnings("nls")
        private static final Map<Class<?>, String> READ_XSLT_MAP = 
            new HashMap<Class<?>, String>() {
                private static final long serialVersionUID = 1L;    
                {
                    // The value is a classpath resource path built from the base path. Here it
                    // becomes "/com/ralnoro/bi/dashboard/xmlbind/transform2/fix43subscriber.xslt".
                    // IndicatorConfig is the only class with a read transform.
                    put(IndicatorConfig.class, XSLT_BASE_PATH2 + "fix43subscriber.xslt");
                }
            }; /* READ_XSLT_MAP */

    	/**
    	 * Returns the read transform xslt location for the specified class or null.
    	 */
    	@Override
    	public String getReadTransformXslt(Class<?> clazz) {
        	// The lookup matches the exact class, so a subclass of IndicatorConfig gets null.
        	return READ_XSLT_MAP.get(clazz);
    	}
    	
        /** Map of objects xslt write transform, none yet. */
        private static final Map<Class<?>, String> WRITE_XSLT_MAP = 
            new HashMap<Class<?>, String>() {
                // This subclass has no initializer block, so the map stays empty.
                private static final long serialVersionUID = 1L;
            };

    	/**
    	 * Returns the write transform xslt location for the specified class or null.
    	 */
    	@Override    	
    	public String getWriteTransformXslt(Class<?> clazz) {
        	// The map is empty, so this returns null for every class, including IndicatorConfig,
        	// which does have a read transform.
        	return WRITE_XSLT_MAP.get(clazz);
    	}
}
