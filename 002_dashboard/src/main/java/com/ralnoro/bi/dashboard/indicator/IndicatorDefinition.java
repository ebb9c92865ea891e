/*
 * Holds the stored definition of a dashboard indicator: where its config, view definition, model
 * config and prompt content live, per-setting edit permissions, auxiliary query parameters, info
 * graph configs and table config. When saved as metadata, update writes width, height, a
 * has-prompts flag and the view id onto a SmartIndicator, and read pulls the has-prompts flag
 * back. The prompt group, prompt model id and info graph maxima are filled lazily on first get.
 * Permission checks use the write-authorization check for the "global" store and the local flags
 * for any other store.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.MetadataUpdatingEntity;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedShadowedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.metadata.PropertySetter;
import com.ralnoro.bi.dashboard.metadata.SmartIndicator;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.param.DashboardParamSet;
import com.ralnoro.bi.dashboard.prompt.PromptContent;
import com.ralnoro.bi.dashboard.prompt.PromptManager;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.form.PromptLoader;
import com.ralnoro.svcs.form.dto.GroupDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The
 * class providing the Indicator for the spring bean for loading a smart indicator metadata object.
 */

public class IndicatorDefinition extends PersistedShadowedDashboardFrameworkEntity implements MetadataUpdatingEntity {    
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared by all instances; used only by update to log failed property writes as warnings.
     */
    private static Logger logger = Logger.getLogger(IndicatorDefinition.class);

    private ObjectLocation indicatorConfigLocation = null;

    private ObjectLocation indicatorViewDefinitionLocation = null;

    private ObjectLocation indicatorModelConfigLocation = null;

    /**
     * A non-null, non-empty location here is what update reports as has-prompts, and what
     * loadPrompt reads the prompt XML from.
     */
    private ObjectLocation promptContentLocation = null;

    private boolean useParams;
    
    //    Permissions for the Config settings
    
    private boolean configEditPerm = true; //Config Menu
//    Permissions for Config settings of SmartIndicator      
    private boolean configNameEditPerm = true;
    /**
     * The per-setting flags all default to true; each hasConfig...Permission method returns its
     * flag unless the target store is "global".
     */
    private boolean configSizeEditPerm = true;
    private boolean configUrlTemplateEditPerm = true;
    private boolean configLinkTargetEditPerm = true;
    private boolean configGaugeIntervalValueEditPerm = true;
    private boolean configGaugeAppearanceEditPerm = true;
    
    private boolean configFormatEditPerm = true; //Format contextual menu on indicator renderer
    
    private boolean configSortPerm = true;

    private boolean configAlertsPerm = true;

    /**
     * Stays null until set or until setAuxiliaryParameter adds the first entry; the lookups return
     * null while it is null.
     */
    private List<AuxiliaryQueryParameter> auxiliaryParameters;

    private DashboardParamSet paramSet = new DashboardParamSet();

    /**
     * Starts as an empty list, so the lookups and setInfoGraphConfig work before any setter is
     * called.
     */
    private List<InfoGraphConfig> infoGraphConfigs = new ArrayList<InfoGraphConfig>();

    // Alert templates allowed to create an alert action
    private List<String> allowedAlertTemplates = new ArrayList<String>();

    private TableConfig tableConfig;

    private IndicatorModelConfig modelConfig = null;

    /**
     * Its id is written as the display type in update.
     */
    private IndicatorViewDefinition viewDef = null;

    /**
     * When set, update takes width and height from it instead of looking a config up by location.
     */
    private IndicatorConfig indicatorConfig = null;

    /**
     * Transient, so it is null after deserialization and loadPrompt fetches it again from the
     * Spring context.
     */
    private transient PromptManager promptManager = null;

    /**
     * Also transient; getPromptGroup rebuilds it from the prompt content whenever it is null.
     */
    private transient GroupDTO promptGroup = null; // client prompt object

    /**
     * getPromptModelId replaces a null or empty value with the prompt group's internal id.
     */
    private String promptModelId = null;
    
    /**
     * -1 means not yet computed; the max getters fill this and the height field from the info
     * graph configs.
     */
    private int maxInfoGraphWidth = -1;

    private int maxInfoGraphHeight = -1;
    
    private String guid = null;

    public IndicatorDefinition() {
    }

    public void setIndicatorConfigLocation(ObjectLocation location){
        indicatorConfigLocation = location;
    }

    public ObjectLocation getIndicatorConfigLocation(){
        return this.indicatorConfigLocation;
    }

    public void setIndicatorViewDefinitionLocation(ObjectLocation location){
        indicatorViewDefinitionLocation = location;
    }

    public ObjectLocation getIndicatorViewDefinitionLocation(){
        return this.indicatorViewDefinitionLocation;
    }

    public void setIndicatorModelConfigLocation(ObjectLocation location){
        indicatorModelConfigLocation = location;
    }

    /**
     * Sets the local config copy that update prefers over the one found by location.
     */
    protected void setIndicatorConfig(IndicatorConfig indicatorConfig) {
        this.indicatorConfig = indicatorConfig;
    }
    
    public ObjectLocation getIndicatorModelConfigLocation(){
        return this.indicatorModelConfigLocation;
    }
    
    public void setPromptContentLocation( ObjectLocation promptContentLocation ){
        this.promptContentLocation = promptContentLocation;
    }

    public ObjectLocation getPromptContentLocation(){
        return this.promptContentLocation;
    }

    public void setUseParams( boolean useParams ){
        this.useParams = useParams;
    }

    public boolean getUseParams(){
        return this.useParams;
    }
    
    public void setUserCanEditConfig(boolean configEditPerm) {
        this.configEditPerm = configEditPerm;
    }

    /**
     * Gates the config menu, and is the answer of hasConfigEditPermission for any store other than
     * "global".
     */
    public boolean getUserCanEditConfig() {
        return this.configEditPerm;
    }

    public void setUserCanEditConfigName(boolean editPerm) {
        this.configNameEditPerm = editPerm;
    }

    public boolean getUserCanEditConfigName() {
        return this.configNameEditPerm;
    }
    
    public void setUserCanEditConfigSize(boolean editPerm) {
        this.configSizeEditPerm = editPerm;
    }
    
    public boolean getUserCanEditConfigSize() {
        return this.configSizeEditPerm;
    }
    
    public void setUserCanEditConfigUrlTemplate(boolean editPerm) {
        this.configUrlTemplateEditPerm = editPerm;
    }
    
    public boolean getUserCanEditConfigUrlTemplate() {
        return this.configUrlTemplateEditPerm;
    }
    
    public void setUserCanEditLinkTarget(boolean editPerm) {
        this.configLinkTargetEditPerm = editPerm;
    }
    
    public boolean getUserCanEditLinkTarget() {
        return this.configLinkTargetEditPerm;
    }
    
    public void setUserCanEditConfigGaugeIntervalValue(boolean editPerm) {
        this.configGaugeIntervalValueEditPerm = editPerm;
    }
    
    public boolean getUserCanEditConfigGaugeIntervalValue() {
        return this.configGaugeIntervalValueEditPerm;
    }
    
    public void setUserCanEditConfigGaugeAppearance(boolean editPerm) {
        this.configGaugeAppearanceEditPerm = editPerm;
    }
    
    public boolean getUserCanEditConfigGaugeAppearance() {
        return this.configGaugeAppearanceEditPerm;
    }

    public void setUserCanEditConfigFormat(boolean configFormatEditPerm) {
        this.configFormatEditPerm = configFormatEditPerm;
    }

    public boolean getUserCanEditConfigFormat() {
        return this.configFormatEditPerm;
    }

    public void setUserCanSortConfig(boolean configSortPerm) {
        this.configSortPerm = configSortPerm;
    }

    public boolean getUserCanSortConfig() {
        return this.configSortPerm;
    }

    public void setConfigAlertsPerm(boolean configAlertsPerm) {
        this.configAlertsPerm = configAlertsPerm;
    }

    public boolean getConfigAlertsPerm() {
        return this.configAlertsPerm;
    }

    public void setAuxiliaryParameters(List<AuxiliaryQueryParameter> auxiliaryParameters) {
        this.auxiliaryParameters = auxiliaryParameters;
    }
    
    public List<AuxiliaryQueryParameter> getAuxiliaryParameters() {
        return auxiliaryParameters;
    }

    public void setDashboardParamSet(DashboardParamSet paramSet) {
        this.paramSet = paramSet;
    }

    public DashboardParamSet getDashboardParamSet() {
        return paramSet;
    }
    
    public void setInfoGraphConfigs( List<InfoGraphConfig> infoGraphConfigs ){
        this.infoGraphConfigs = infoGraphConfigs;
    }

    public List<InfoGraphConfig> getInfoGraphConfigs(){
        return this.infoGraphConfigs;
    }

    public List<String> getAllowedAlertTemplates() {
        return allowedAlertTemplates;
    }

    public void setAllowedAlertTemplates(List<String> allowedAlertTemplates) {
        this.allowedAlertTemplates = allowedAlertTemplates;
    }

    /**
     * Copies size, prompt and display-type state onto a SmartIndicator; null and other metadata
     * types are ignored.
     */
    public void update( DashboardContext ctx, MetadataInterface metadata ) {

        // set the width and height to SmartIndicator in the metadata
        if( metadata != null && metadata instanceof SmartIndicator ){
        	
        	int _width = 0;
        	int _height = 0;
        	// The local config wins; only without it is a config looked up through the
        	// indicatorManager bean by location, and a missing bean, location or config leaves
        	// both sizes at 0.
        	if (indicatorConfig != null){
        		//use local copy if exists
                _width = indicatorConfig.getWidth();
                _height = indicatorConfig.getHeight();
        	}
        	else {
	            ObjectLocation location = getIndicatorConfigLocation();
	            if (location != null){
	            
		            IndicatorManager indicatorManager = (IndicatorManager)SpringApplicationContext.getBean("indicatorManager");
	                if( indicatorManager != null ){
	                    IndicatorConfig config = indicatorManager.getIndicatorConfigByLocation(ctx, location);
	                    if( config != null ){
	                        _width = config.getWidth();
	                        _height = config.getHeight();
	                    }
	                }
	            }
        	}
            // Any non-positive size becomes 300, so with no config the indicator is written as 300
            // by 300; a config with width 640 and height 0 gives 640 by 300.
            if (_width <= 0){
            	_width = 300;
            }
            if (_height <= 0){
            	_height = 300;
            }
            
            SmartIndicator si = (SmartIndicator)metadata;
            
            // Each property is written in its own try block, so a failure is logged and the later
            // properties are still written.
            try {
                PropertySetter.setProperty(si, SmartIndicator.PROPERTY_WIDTH, String.valueOf(_width));
            } catch(Exception e){
            	logger.warn("Failed to update the width property of smart indicator.", e);
            }

            try {
                PropertySetter.setProperty(si, SmartIndicator.PROPERTY_HEIGHT, String.valueOf(_height));
            } catch(Exception e){
            	logger.warn("Failed to update the height property of smart indicator.", e);
            }

            // The flag is kept on this object as well as on the metadata, so hasPrompts reflects
            // the last update or read.
            _hasPrompts = promptContentLocation != null && !promptContentLocation.isNull();
            try {
                PropertySetter.setProperty(si, SmartIndicator.PROPERTY_HAS_PROMPTS, String.valueOf(_hasPrompts));
            } catch(Exception e){
                logger.warn("Failed to update the hasPrompts property of smart indicator.", e);
            }

            try {
                // Without a view definition the display type property is left as it was.
                if( viewDef != null ){

                    String displayType = viewDef.getId();

                    PropertySetter.setProperty(si, SmartIndicator.PROPERTY_DISPLAY_TYPE, displayType );
                }
            } catch(Exception e){
                logger.warn("Failed to update the displayType property of smart indicator.", e);
            }
        }
    }

    /**
     * Reverse of the prompt part of update: only the has-prompts flag is read back from a
     * SmartIndicator.
     */
    public void read( DashboardContext ctx, MetadataInterface metadata ) {
        if( metadata != null && metadata instanceof SmartIndicator ) {        
        	SmartIndicator si = (SmartIndicator)metadata;
            _hasPrompts = si.hasPrompts();
        }
    } 

    /**
     * Same value as getUseParams under the is-prefixed name.
     */
    public boolean isUseParams() {
        return getUseParams();
    }

    /**
     * Changed only by update and read; false until one of them runs.
     */
    private boolean _hasPrompts = false;

    public boolean hasPrompts(){
        return _hasPrompts;
    }

    public void setModelConfig( IndicatorModelConfig modelConfig ){
        this.modelConfig = modelConfig;
    }

    public IndicatorModelConfig getModelConfig(){
        return this.modelConfig;
    }

    public void setIndicatorViewDefinition( IndicatorViewDefinition viewDef ){
        this.viewDef = viewDef;
    }

    public IndicatorViewDefinition getIndicatorViewDefinition(){
        return this.viewDef;
    }

    public void setPromptModelId( String id ){
        this.promptModelId = id;
    }

    public String getPromptModelId(){
        // An empty or missing id is replaced by the group's internal id and kept for later calls.
        // The group is used only if already set or loaded; this method does not call loadPrompt.
        if( promptModelId == null || promptModelId.length()<=0 ){
            if( promptGroup != null ){
                promptModelId = promptGroup.internalId;
            }
        }
        return promptModelId;
    }

    public GroupDTO getPromptGroup(){
        // Loads on demand; if loading yields nothing the field stays null and the next call tries
        // again.
        if( promptGroup == null ){
            loadPrompt();
        }
        return promptGroup;
    }

    public void setPromptGroup( GroupDTO promptGroup ){
        this.promptGroup = promptGroup;
    }

    /**
     * Loads the prompt group from the stored prompt content XML.
     */
    private void loadPrompt(){

        // Each step can end the load quietly: no location, no manager bean, no content, empty
        // text, or XML that does not parse to a GroupDTO all leave promptGroup unchanged.
        if( promptContentLocation != null ){

            if( promptManager == null ){
                promptManager = (PromptManager)SpringApplicationContext.getBean("promptManager");
            }

            if( promptManager != null ){
                PromptContent prompt = promptManager.getPromptContent(promptContentLocation);
                if( prompt != null ){
                    String promptContent = prompt.getContent();
                    if( promptContent != null && promptContent.length()>0 ){
                        // Parsed with the string form of the JVM default locale, so the result can
                        // depend on the server's locale setting.
                        Object promptObject = PromptLoader.loadObjectFromXML(promptContent,null,Locale.getDefault().toString());
                        if( promptObject instanceof GroupDTO ){
                            promptGroup = (GroupDTO)promptObject;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean hasInfoGraphs() {
        return (infoGraphConfigs != null) && (infoGraphConfigs.size() > 0);
    }

    public int getMaxInfoGraphWidth() {
        // -1 triggers the scan; with a null or empty list, or every width at most -1, the value
        // stays -1 and the scan runs again on each call.
        if(maxInfoGraphWidth == -1) {
            findInfoGraphMaxes();
        }          
        return maxInfoGraphWidth;
    }
    
    public int getMaxInfoGraphHeight() {
        if(maxInfoGraphHeight == -1) {
            findInfoGraphMaxes();
        }        
        return maxInfoGraphHeight;
    }    
    
    /**
     * Fills both maxima in one pass. Example: configs sized 200 by 100 and 150 by 250 give width
     * 200 and height 250. Once computed, the values are kept even if the list later changes.
     */
    private void findInfoGraphMaxes() {

        if(infoGraphConfigs == null) {
            return;
        } 
        
        for(InfoGraphConfig iGC : infoGraphConfigs) {
            int widthI = iGC.getWidth();
            int heightI = iGC.getHeight();           
            
            if(widthI > maxInfoGraphWidth ) {
                maxInfoGraphWidth = widthI;
            }
            if(heightI > maxInfoGraphHeight ) {
                maxInfoGraphHeight = heightI;
            }                
        }
        
        return;            
    }
    

    /**
     * First parameter whose trimmed key equals the trimmed key, or null when nothing matches or
     * the list or key is null.
     */
    public AuxiliaryQueryParameter getAuxiliaryParameter(String key) {
        List<AuxiliaryQueryParameter> list = getAuxiliaryParameters(key, true);

        if(list != null && list.size() != 0) {
            return list.get(0);
        }

        return null;
    }

    public void setAuxiliaryParameter(String key, AuxiliaryQueryParameter auxParam) {
        // A null key or parameter is ignored; otherwise the parameter's own key is overwritten
        // with the given key before it is stored.
        if(key == null || auxParam == null) {
            return;
        }

        auxParam.setKey(key);
        if(auxiliaryParameters == null){
            auxiliaryParameters = new ArrayList<AuxiliaryQueryParameter>();
        }

        // Replaces the first entry whose key equals the key exactly, without the trimming the
        // lookups use, or else appends. Example: with an entry keyed " region",
        // getAuxiliaryParameter("region") finds it, but setAuxiliaryParameter("region", p) adds a
        // second entry.
        for (int i = 0; i< auxiliaryParameters.size(); i++){
            AuxiliaryQueryParameter someQueryParam = auxiliaryParameters.get(i);
            String someKey = someQueryParam.getKey();
            if(someKey != null && someKey.equals(key)) {
                auxiliaryParameters.set(i, auxParam);
                return;
            }
        }

        auxiliaryParameters.add(auxParam);
    }

    /**
     * All matches in list order; null if the list or key is null, an empty list if nothing
     * matches.
     */
    public List<AuxiliaryQueryParameter> getAuxiliaryParameters(String key) {
        return getAuxiliaryParameters(key, false);
    }

    private List<AuxiliaryQueryParameter> getAuxiliaryParameters(String key, boolean firstOnly) {
        if(auxiliaryParameters == null || key == null) {
            return null;
        }
        
        List<AuxiliaryQueryParameter> retList = new ArrayList<AuxiliaryQueryParameter>();
        for(AuxiliaryQueryParameter param : auxiliaryParameters) {
            // Null entries and entries without a key are skipped so trim is never called on null.
            if(param == null || param.getKey() == null) {
                continue;
            }
            // Both sides are trimmed, so "sales " and " sales" match.
            if(param.getKey().trim().equals(key.trim())) {
                retList.add(param);
                if(firstOnly) {
                    break;
                }
            }
        }

        
        return retList;
    }

    /**
     * Exact id match, first hit wins; null when the id or list is null or nothing matches.
     */
    public InfoGraphConfig getInfoGraphConfig(String id) {
        if(id == null || infoGraphConfigs == null) {
            return null;
        }

        for(InfoGraphConfig someIGC : infoGraphConfigs ) {
            String someId = someIGC.getId();
            if(someId != null && someId.equals(id)) {
                return someIGC;
            }
        }

        return null;
    }

    /**
     * The config's id is set before searching; the first entry with an equal id is replaced,
     * otherwise the config is appended. A null id never matches, so such configs are always
     * appended.
     */
    public void setInfoGraphConfig(String id, InfoGraphConfig iGC) {
        if(iGC == null) {
            return;
        }

        iGC.setId(id);

        for(int i=0; i < infoGraphConfigs.size(); i++){
            InfoGraphConfig someIGC = infoGraphConfigs.get(i);
            String someId = someIGC.getId();
            if(someId != null && someId.equals(id)) {
                infoGraphConfigs.set(i, iGC);
                return;
            }
        }

        infoGraphConfigs.add(iGC);
    }

    /**
     * Gives a Boolean only for the "global" store with a non-null context, holding the
     * write-authorization result; null tells callers to use their local flag. The config argument
     * is not read.
     */
    private Boolean globalConfigPermCheck(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = null;
        if (ctx != null && "global".equals(targetStore)) {
            globalPerm = new Boolean(isWriteAuthorized(ctx));
        }

        return globalPerm;
    }

    /**
     * Example: targetStore "global" returns the write-authorization result, any other value or
     * null returns configNameEditPerm. The size, URL template, link target and gauge checks below
     * work the same way.
     */
    public boolean hasConfigNameEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configNameEditPerm;
    }
    
    public boolean hasConfigSizeEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configSizeEditPerm;
    }
    
    public boolean hasConfigUrlTemplateEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configUrlTemplateEditPerm;
    }
    
    public boolean hasConfigLinkTargetEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configLinkTargetEditPerm;
    }
    
    public boolean hasConfigGaugeIntervalValueEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configGaugeIntervalValueEditPerm;
    }
    
    public boolean hasConfigGaugeAppearanceEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        Boolean globalPerm = globalConfigPermCheck(ctx, config, targetStore);
        return  (globalPerm != null) ? globalPerm.booleanValue() : configGaugeAppearanceEditPerm;
    }

    /**
     * Returns true for any arguments.
     */
    public boolean hasConfigRevertToGlobalPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {
        return true;
    }

    /**
     * Editing the definition itself depends only on write authorization, never on the local flags.
     */
    public boolean hasDefEditPermission(DashboardContext ctx) {
        return isWriteAuthorized(ctx);
    }


    /**
     * Unlike the per-setting checks, a null context or config refuses outright; "global" needs
     * write authorization and any other store uses configEditPerm.
     */
    public boolean hasConfigEditPermission(DashboardContext ctx, IndicatorConfig config, String targetStore) {

        if (ctx == null || config == null) {
            return false;
        }

        if ("global".equals(targetStore)) {
            return isWriteAuthorized(ctx);
        }

        return configEditPerm;
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    public void setTableConfig(TableConfig tableConfig) {
        this.tableConfig = tableConfig;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid(){
        return guid;
    }
    
}
