/*
 * Holds the setup of one dashboard indicator: its model config, view definition, parameter set,
 * info-graph configs, alert templates and a group of edit permission flags. Auxiliary query
 * parameters and info-graph configs sit in untyped lists, and lookups, replacements and appends by
 * key or id scan those lists in order. The largest info-graph width and height are computed on
 * first read and cached in fields that start at -1. Most has...Permission methods share one rule:
 * with a context and the target store "global", the inherited isWriteAuthorized decides; otherwise
 * a stored flag decides.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.param.DashboardParamSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the basic, stateless, shareable, class for defining a dashboard indicator.
 * 
 * Use these definitions in conjunction with IndicatorConfigs to create UI and
 * to fetch fresh data for indicators.
 * 
 * This information includes:
 *  - the indicator model config (for fetching data for the value),
 *  - the view (the UI for how the value is represented),
 *  - the parameter set (which tells the dashboard how the value/view can be changed by the user),
 *  - user permissions
 *  - metadata about the indicator view
 */
public class IndicatorDefinition extends DashboardFrameworkEntity {
    
    /**
     * Fully qualified class name of the model config type. It defaults to IndicatorModelConfig
     * itself and is only stored and returned here.
     */
    private String indicatorModelConfigClassname = "com.ralnoro.bi.dashboard.model.IndicatorModelConfig";
    private IndicatorModelConfig modelConfig = null;
    private IndicatorViewDefinition viewDef = null;
    
    /**
     * These ids are kept apart from modelConfig and viewDef, and nothing here keeps an id and its
     * object in step.
     */
    private String indicatorModelId = null;
    private String indicatorViewDefId = null;

    /*  ---------------- begin advanced viz  --------------------------   */
    
    /** infoGraph configs list*/
        private ArrayList infoGraphConfigs = new ArrayList();
        
        private ArrayList allowedAlertTemplates = new ArrayList();
        
    /** the max width for all the infoGraph views **/
        private int maxInfoGraphWidth = -1;
        
    /** the max height for all the infoGraphs **/
        private int maxInfoGraphHeight = -1;
         
    /** parameters defined for a view*/
        private DashboardParamSet paramSet = new DashboardParamSet();
    
    //flag that indicates usage of dashboard parameters
        private Boolean useParams = null;
        
    /** permission to edit name on a configuration */
        private Boolean configNameEditPerm = Boolean.TRUE;
        
        /**
         * Each configXxxEditPerm flag starts TRUE and is the fallback answer of its
         * has...Permission method when the global-store check does not apply. If a setter stores
         * null, that method fails with a NullPointerException when it unboxes the flag.
         */
        private Boolean configSizeEditPerm = Boolean.TRUE;
        
        private Boolean configUrlTemplateEditPerm = Boolean.TRUE;
        
        private Boolean configLinkTargetEditPerm = Boolean.TRUE;
        
        private Boolean configGaugeIntervalValueEditPerm = Boolean.TRUE;
        
        private Boolean configGaugeAppearanceEditPerm = Boolean.TRUE;
           
        private Boolean configEditPerm = Boolean.TRUE;
        /**
         * The format, sort and alerts flags have no has...Permission method here and are read only
         * through their getters.
         */
        private Boolean configFormatEditPerm = Boolean.TRUE;
        private Boolean configSortPerm = Boolean.TRUE;
        private Boolean configAlertsPerm = Boolean.TRUE;
        
    /** parameters defined as allowed by the view */
        private ArrayList auxiliaryParameters;
        
    /**
     * Returns the stored list itself, which stays null until a setter or setAuxiliaryParameter
     * creates one.
     */
    public ArrayList getAuxiliaryParameters() {
        return auxiliaryParameters;
    }
    
    public void setAuxiliaryParameters(ArrayList auxiliaryParameters) {
        this.auxiliaryParameters = auxiliaryParameters;
    }
    
        /**
         * Runs the first-match search, so it returns the earliest matching entry. It returns null
         * when the list is null, the key is null or nothing matches. Keys are compared after
         * trimming both sides, so the key " rate" finds a stored "rate ".
         */
        public AuxiliaryQueryParameter getAuxiliaryParameter (String key) {
            List list = this.getAuxiliaryParameters(key, true);
            AuxiliaryQueryParameter param = null;
            if (list != null && list.size() != 0) {
                param = (AuxiliaryQueryParameter) list.get(0);
            }
            return param;
        }
        
        /**
         * Replaces the first entry whose key equals the given key exactly, or appends the
         * parameter if none does. This match does not trim, unlike the lookup, so "rate" and "rate
         * " are stored as two entries that the lookup treats as one key.
         */
        public void setAuxiliaryParameter(String key, AuxiliaryQueryParameter auxParam) {
            // first check that the thing we are adding is a valid object (and a valid check key)
            if (key == null || auxParam == null) {
                return;
            }
            // The key is written into the caller's object before storing it, so later lookups by
            // key can find it.
            auxParam.setKey(key);
            
            // initialize the auxParams array if need be
            if (auxiliaryParameters == null) {
                // The list is created here on first use, so callers of the list getter can see
                // null until then.
                auxiliaryParameters = new ArrayList();
            }
            AuxiliaryQueryParameter someQueryParam;
            
            // if id already exists, replace
            for (int i = 0; i < auxiliaryParameters.size(); i++) {
                someQueryParam = (AuxiliaryQueryParameter) auxiliaryParameters.get(i);
                String someKey = someQueryParam.getKey();
                if (someKey != null && someKey.equals(key)) {
                    // Only the first match is replaced, in place. Duplicates loaded earlier
                    // through setAuxiliaryParameters stay in the list.
                    auxiliaryParameters.set(i, auxParam);
                    return;
                }
            }
            auxiliaryParameters.add(auxParam);
        }
        
        /**
         * Returns all auxiliary parameters whose key matches the given key,
         * or null if there are no parameters or the key is null.
         */
        public List getAuxiliaryParameters(String key) {
            // When the list exists but nothing matches, the result is an empty list rather than
            // null.
            return getAuxiliaryParameters(key, false);
        }
        
        
        /**
         * A shared scan for both public lookups. Null entries and entries with a null key are
         * skipped, and with firstOnly the loop stops after the first hit.
         */
        private List getAuxiliaryParameters (String key, boolean firstOnly) {
            ArrayList retList = new ArrayList();
            AuxiliaryQueryParameter param;
            // first, lets make sure the arraylist and the key we are looking for exist
            if (auxiliaryParameters == null || key == null) {
                // Returning null here, not an empty list, lets callers tell "no parameters at all"
                // apart from "no match".
                return null;
            }
            Iterator itor = auxiliaryParameters.iterator();
            while(itor.hasNext()) {
                param = (AuxiliaryQueryParameter) itor.next();
                if (param == null || param.getKey() == null || 
                    !param.getKey().trim().equals(key.trim())) {
                    // no key means this does not match
                    // go to next param
                    continue;
                }
                //otherwise, add to list
                retList.add(param);
                if (firstOnly) {
                    break;
                }
            }
            return retList;
        }
        
        
    /*  ---------------- end advanced viz  --------------------------   */
    
    
    public IndicatorModelConfig getModelConfig() {
        return this.modelConfig;
    }
    
    public void setModelConfig(IndicatorModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }
    
    public IndicatorViewDefinition getIndicatorViewDefinition() {
        return this.viewDef;
    }
    
    public void setIndicatorViewDefinition(IndicatorViewDefinition viewDef) {
        this.viewDef = viewDef;
    }
    
    public void setIndicatorModelConfigClassname(String name) {
        this.indicatorModelConfigClassname = name;
    }
    
    public String getIndicatorModelConfigClassname() {
        return this.indicatorModelConfigClassname;
    }

    
    public String getIndicatorModelId() {
        return indicatorModelId;
    }

    
    public void setIndicatorModelId(String indicatorModelId) {
        this.indicatorModelId = indicatorModelId;
    }

    
    public String getIndicatorViewDefId() {
        return indicatorViewDefId;
    }

    
    public void setIndicatorViewDefId(String indicatorViewDefId) {
        this.indicatorViewDefId = indicatorViewDefId;
    }
    
    public void setDashboardParamSet (DashboardParamSet paramSet) {
        this.paramSet = paramSet;
    }
    
    public DashboardParamSet getDashboardParamSet() {
        return this.paramSet;
    }
    
    /**
     * A null list and an empty list both count as having no info graphs.
     */
    public boolean hasInfoGraphs() {
        return (this.infoGraphConfigs != null) && (this.infoGraphConfigs.size() > 0);
    }
    
    /**
     * -1 marks "not computed yet". With no configs the maxes stay -1, so each call rescans and
     * returns -1. Values cached earlier are not reset when setInfoGraphConfigs replaces the list.
     */
    public int getMaxInfoGraphWidth() {
        if (this.maxInfoGraphWidth == -1) {
            this.findInfoGraphMaxes();
        }
        return this.maxInfoGraphWidth;
    }
    
    public int getMaxInfoGraphHeight() {
        if (this.maxInfoGraphHeight == -1) {
            this.findInfoGraphMaxes();
        }
        return this.maxInfoGraphHeight;
    }
    
    /**
     * Scans all configs once and raises both maxes, counting a null width or height as 0. For
     * example, widths 200, null and 350 give 350, and all-null widths give 0.
     */
    private void findInfoGraphMaxes(){
        if (this.infoGraphConfigs == null) {
            return;
        }
        Iterator itor = this.infoGraphConfigs.iterator();
        while (itor.hasNext()) {
            InfoGraphConfig iGC = (InfoGraphConfig) itor.next();
            
            Integer widthI = iGC.getWidth();
            Integer heightI = iGC.getHeight();
            int someWidth = widthI != null ? widthI.intValue() : 0;
            int someHeight = heightI != null ? heightI.intValue() : 0;
            
            // Starting from -1, even an all-zero set lifts the cached value to 0, so later calls
            // skip the rescan.
            this.maxInfoGraphHeight = someHeight > this.maxInfoGraphHeight ? someHeight : this.maxInfoGraphHeight;
            this.maxInfoGraphWidth = someWidth > this.maxInfoGraphWidth ? someWidth : this.maxInfoGraphWidth;
        }
    }

    public ArrayList getInfoGraphConfigs() {
        return infoGraphConfigs;
    }
    
    public void setInfoGraphConfigs(ArrayList infoGraphConfigs) {
        this.infoGraphConfigs = infoGraphConfigs;
    }
    
    /**
     * Returns the first config whose id equals the given id exactly, or null if none does.
     */
    public InfoGraphConfig getInfoGraphConfig(String id) {
        if (id == null || this.infoGraphConfigs == null) {
            return null;
        }
        InfoGraphConfig someIGC;
        for (int i = 0; i < this.infoGraphConfigs.size(); i++) {
            someIGC = (InfoGraphConfig) this.infoGraphConfigs.get(i);
            String someId = someIGC.getId();
            if (someId != null && someId.equals(id)) {
                return (InfoGraphConfig) this.infoGraphConfigs.get(i);
            }
        }
        return null;
    }
    
    /**
     * Writes the id into the config, then replaces the first config with that id or appends it. A
     * null id never matches, so that config is always appended. Unlike the lookup, this method
     * needs infoGraphConfigs to be non-null.
     */
    public void setInfoGraphConfig(String id, InfoGraphConfig iGC) {
        InfoGraphConfig someIGC;
        if (iGC == null) {
            return;
        }
        iGC.setId(id);
        for (int i = 0; i < this.infoGraphConfigs.size(); i++) {
            someIGC = (InfoGraphConfig) this.infoGraphConfigs.get(i);
            String someId = someIGC.getId();
            if (someId != null && someId.equals(id)) {
                this.infoGraphConfigs.set(i, iGC);
                return;
            }
        }
        this.infoGraphConfigs.add(iGC);
    }
    
    //checks if there is a ctx and that the target store is global
    private Boolean globalConfigPermCheck(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        // A three-way result: null means the global rule does not apply and the caller should use
        // its own flag, and a non-null value is the write-authorization answer.
        Boolean b = null;
        if (ctx != null &&
            "global".equals(targetStore)
            ) {
            b = new Boolean(this.isWriteAuthorized(ctx));
        }
        return b;
    }
    
    
    /**
     * Example: with a context and targetStore "global", isWriteAuthorized decides. With
     * targetStore "user", or a null context, configNameEditPerm decides, and it is TRUE unless it
     * was set otherwise.
     */
    public boolean hasConfigNameEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configNameEditPerm.booleanValue();
    }
    
    public boolean hasConfigSizeEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configSizeEditPerm.booleanValue();
    }
    
    public boolean hasConfigUrlTemplateEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configUrlTemplateEditPerm.booleanValue();
    }
    
    public boolean hasConfigLinkTargetEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configLinkTargetEditPerm.booleanValue();
    }
    
    public boolean hasConfigGaugeIntervalValueEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configGaugeIntervalValueEditPerm.booleanValue();
    }
    
    public boolean hasConfigGaugeAppearanceEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean b = this.globalConfigPermCheck(ctx, config, targetStore);
        return b != null ? b.booleanValue() : this.configGaugeAppearanceEditPerm.booleanValue();
    }
    
    /**
     * Grants the permission whatever the arguments are.
     */
    public boolean hasConfigRevertToGlobalPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        return true;
    }
    
    /**
     * Editing the definition itself depends only on write authorization, with no store or flag
     * involved.
     */
    public boolean hasDefEditPermission(DashboardContext ctx) {
        return this.isWriteAuthorized(ctx);
    }
    
    /**
     * Stricter than the other checks: a null context or a null config returns false. Outside the
     * "global" store, configEditPerm is unboxed and returned.
     */
    public boolean hasConfigEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        if (ctx != null && config != null) {
            if ("global".equals(targetStore)) {
                return this.isWriteAuthorized(ctx);
            }
            return configEditPerm;
        }
        return false;
    }
    
    /**
     * Getter and setter pairs below expose the raw flags that the permission methods fall back to,
     * and the setters accept null.
     */
    public Boolean getUserCanEditConfigName() {
        return this.configNameEditPerm;
    }
    public void setUserCanEditConfigName(Boolean b){
        this.configNameEditPerm = b;
    } 
    
    public Boolean getUserCanEditConfigSize() {
        return this.configSizeEditPerm;
    }
    public void setUserCanEditConfigSize(Boolean b) {
        this.configSizeEditPerm = b;
    }
    
    public Boolean getUserCanEditConfigUrlTemplate() {
        return this.configUrlTemplateEditPerm;
    }
    public void setUserCanEditConfigUrlTemplate(Boolean b) {
        this.configUrlTemplateEditPerm = b;
    }
    
    public Boolean getUserCanEditLinkTarget() {
        return this.configLinkTargetEditPerm;
    }
    public void setUserCanEditLinkTarget(Boolean b) {
        this.configLinkTargetEditPerm = b;
    }
    
    public Boolean getUserCanEditConfigGaugeIntervalValue() {
        return this.configGaugeIntervalValueEditPerm;
    }
    public void setUserCanEditConfigGaugeIntervalValue(Boolean b) {
        this.configGaugeIntervalValueEditPerm = b;
    }
    
    public Boolean getUserCanEditConfigGaugeAppearance() {
        return this.configGaugeAppearanceEditPerm;
    }
    public void setUserCanEditConfigGaugeAppearance(Boolean b) {
        this.configGaugeAppearanceEditPerm = b;
    }
    
    public Boolean getUserCanEditConfig() {
        return this.configEditPerm;
    }
    public void setUserCanEditConfig(Boolean configEditPerm) {
        this.configEditPerm = configEditPerm;
    }
    
    public Boolean getUserCanEditConfigFormat() {
        return this.configFormatEditPerm;
    }    
    public void setUserCanEditConfigFormat(Boolean configFormatEditPerm) {
        this.configFormatEditPerm = configFormatEditPerm;
    }
    
    public Boolean getUserCanSortConfig() {
        return this.configSortPerm;
    }
    public void setUserCanSortConfig(Boolean configSortPerm) {
        this.configSortPerm = configSortPerm;
    }
    
    public Boolean getUseParams() {
    	return useParams;
    }
    
    /**
     * Another name for getUseParams. It can return null because useParams starts unset.
     */
    public Boolean isUseParams() {
        return getUseParams();
    }
    
    public void setUseParams(Boolean useParams) {
    	this.useParams = useParams;
    }
    
    public Boolean getConfigAlertsPerm() {
        return configAlertsPerm;
    }
    
    public void setConfigAlertsPerm(Boolean configAlertsPerm) {
        this.configAlertsPerm = configAlertsPerm;
    }
    
    public ArrayList getAllowedAlertTemplates() {
        return allowedAlertTemplates;
    }

    public void setAllowedAlertTemplates(ArrayList allowedAlertTemplates) {
        this.allowedAlertTemplates = allowedAlertTemplates;
    }
}
