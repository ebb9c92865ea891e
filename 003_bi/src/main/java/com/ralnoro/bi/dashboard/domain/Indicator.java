/*
 * Holds an indicator's definition: the locations of its config, view definition, model config and
 * prompt content, a parameter switch, a set of user edit permissions, auxiliary query parameters,
 * dashboard parameters, info graph configs, a table config, the allowed alert template names and a
 * guid. Every accessor stores or returns its field directly, with no validation or copying. All
 * the edit permission flags start true, so a new indicator grants every edit until a caller turns
 * it off. The parameter set and the two lists start as empty containers rather than null, while
 * the auxiliary parameters and the table config start null.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;

public class Indicator extends SecuredDomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    /**
     * The four locations start null; nothing here checks that they are set or that they point to
     * existing objects.
     */
    private ObjectLocation indicatorConfigLocation = null;
    private ObjectLocation indicatorViewDefinitionLocation = null;
    private ObjectLocation indicatorModelConfigLocation = null;
    private ObjectLocation promptContentLocation = null;
    
    /**
     * As a primitive it defaults to false, so getUseParams returns false until setUseParams(true)
     * is called.
     */
    private boolean useParams;

    /**
     * Each flag starts true and is independent of the others. Clearing configEditPerm leaves finer
     * flags such as configNameEditPerm unchanged, so any combining of them is left to callers.
     */
    private boolean configEditPerm = true;
    private boolean configNameEditPerm = true;
    private boolean configSizeEditPerm = true;
    private boolean configUrlTemplateEditPerm = true;
    private boolean configLinkTargetEditPerm = true;
    private boolean configGaugeIntervalValueEditPerm = true;
    private boolean configGaugeAppearanceEditPerm = true;
    private boolean configFormatEditPerm = true;
    private boolean configSortPerm = true;
    private boolean configAlertsPerm = true;
   
    /**
     * Null until set, unlike the lists below, so readers must handle a null auxiliary parameter
     * list.
     */
    private List<AuxiliaryQueryParameter> auxiliaryParameters;

    /**
     * Starts as an empty set, so getDashboardParamSet returns non-null on a fresh instance;
     * setDashboardParamSet(null) can still make it null.
     */
    private DashboardParamSet paramSet = new DashboardParamSet();
    /**
     * Starts empty; setInfoGraphConfigs replaces the list itself rather than copying into it, so
     * the caller's list becomes shared.
     */
    private List<InfoGraphConfig> infoGraphConfigs = new ArrayList<InfoGraphConfig>();
    
    /**
     * Null until setTableConfig is called.
     */
    private TableConfig tableConfig;
    
    /**
     * Starts as an empty list of template names. getAllowedAlertTemplates returns this very list,
     * so adding to the result changes the indicator.
     */
    private List<String> allowedAlertTemplates = new ArrayList<String>();

    /**
     * Starts null and is never generated here.
     */
    private String guid = null;
    
    public Indicator() {
        super();
    }

    public void setIndicatorConfigLocation(ObjectLocation location) {
        indicatorConfigLocation = location;
    }

    public ObjectLocation getIndicatorConfigLocation() {
        return indicatorConfigLocation;
    }

    public void setIndicatorViewDefinitionLocation(ObjectLocation location) {
        indicatorViewDefinitionLocation = location;
    }

    public ObjectLocation getIndicatorViewDefinitionLocation() {
        return indicatorViewDefinitionLocation;
    }

    public void setIndicatorModelConfigLocation(ObjectLocation location) {
        indicatorModelConfigLocation = location;
    }

    public ObjectLocation getIndicatorModelConfigLocation() {
        return indicatorModelConfigLocation;
    }

    public void setPromptContentLocation(ObjectLocation promptContentLocation) {
        this.promptContentLocation = promptContentLocation;
    }

    public ObjectLocation getPromptContentLocation() {
        return promptContentLocation;
    }
    
    public void setUseParams(boolean useParams) {
        this.useParams = useParams;
    }
    
    public boolean getUseParams() {
        return this.useParams;
    }

    public void setUserCanEditConfig(boolean configEditPerm) {
        this.configEditPerm = configEditPerm;
    }
  
    public boolean getUserCanEditConfig() {
        return configEditPerm;
    }
 
    public void setUserCanEditConfigName(boolean b) {
        configNameEditPerm = b;
    }

    public boolean getUserCanEditConfigName() {
        return configNameEditPerm;
    }
    
    public void setUserCanEditConfigSize(boolean b) {
        configSizeEditPerm = b;
    }

    public boolean getUserCanEditConfigSize() {
        return configSizeEditPerm;
    }
 
    public void setUserCanEditConfigUrlTemplate(boolean b) {
        configUrlTemplateEditPerm = b;
    }

    public boolean getUserCanEditConfigUrlTemplate() {
        return configUrlTemplateEditPerm;
    }
    
    public void setUserCanEditLinkTarget(boolean b) {
        configLinkTargetEditPerm = b;
    }

    public boolean getUserCanEditLinkTarget() {
        return configLinkTargetEditPerm;
    }
    
    public void setUserCanEditConfigGaugeIntervalValue(boolean b) {
        configGaugeIntervalValueEditPerm = b;
    }

    public boolean getUserCanEditConfigGaugeIntervalValue() {
        return configGaugeIntervalValueEditPerm;
    }
 
    public void setUserCanEditConfigGaugeAppearance(boolean b) {
        configGaugeAppearanceEditPerm = b;
    }

    public boolean getUserCanEditConfigGaugeAppearance() {
        return configGaugeAppearanceEditPerm;
    }

    public void setUserCanEditConfigFormat(boolean configFormatEditPerm) {
        this.configFormatEditPerm = configFormatEditPerm;
    }

    public boolean getUserCanEditConfigFormat() {
        return configFormatEditPerm;
    }

    public void setUserCanSortConfig(boolean configSortPerm) {
        this.configSortPerm = configSortPerm;
    }

    public boolean getUserCanSortConfig() {
        return this.configSortPerm;
    }
    
    /**
     * Unlike the other permission accessors, this pair keeps the field's own name instead of a
     * UserCan name.
     */
    public void setConfigAlertsPerm(boolean configAlertsPerm){
    	this.configAlertsPerm = configAlertsPerm;
    }
    
    public boolean getConfigAlertsPerm(){
    	return this.configAlertsPerm;
    }

    public void setAuxiliaryParameters(List<AuxiliaryQueryParameter> auxiliaryParameters) {
        this.auxiliaryParameters = auxiliaryParameters;
    }
    
    public List<AuxiliaryQueryParameter> getAuxiliaryParameters() {
        return this.auxiliaryParameters;
    }
    
    public void setDashboardParamSet(DashboardParamSet paramSet) {
        this.paramSet = paramSet;
    }

    public DashboardParamSet getDashboardParamSet() {
        return paramSet;
    }
   
    public void setInfoGraphConfigs(List<InfoGraphConfig> infoGraphConfigs) {
        this.infoGraphConfigs = infoGraphConfigs;
    }

    public List<InfoGraphConfig> getInfoGraphConfigs() {
        return infoGraphConfigs;
    }

    public void setTableConfig(TableConfig tableConfig) {
        this.tableConfig = tableConfig;
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    public List<String> getAllowedAlertTemplates() {
        return allowedAlertTemplates;
    }

    public void setAllowedAlertTemplates(List<String> allowedAlertTemplates) {
        this.allowedAlertTemplates = allowedAlertTemplates;
    }
    
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

}
