package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.publish.DatasetEntryInterface;
import com.ralnoro.services.publish.EntryInterface;
import com.ralnoro.services.publish.RemoteResultSet;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionException;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class implements the Provider interface, providing the
 * capability to retrieve data from a SAS Stored Process.
 */
public class StoredProcessProvider extends AbstractProvider {

    /**
     * The class name is used as the session lock name, so all instances of this provider share one
     * lock per session.
     */
    private static final String LOCK_NAME = StoredProcessProvider.class.getName();

    /** The group name for parameters which are shown in the tile */
    private static final String MAIN_PARAMETER_GROUP = "main";
    private static final String RESULT_NAME_PARAMETER_KEY = "resultDataSetName";
    private static final String LOG_ON_SERVER_PARAMETER_KEY = "logOnServer";
    // This parameter is currently not used
    private static final String RETURN_LOG_PARAMETER_KEY = "returnLog";

    /** The group name for parameters which are not shown in the tile */
    private static final String ALL_NAMES_PARAMETER_GROUP = "allNames";
    // Used as a key for parameters in the "allNames" group
    private static final String ALL_NAMES_PARAMETER_KEY = "";

    /**
     * Caps how many SAS log lines are copied into the server log when logOnServer is true.
     */
    private static final int MAX_SAS_LOG_LINES = 1000;

    private static Logger logger = Logger.getLogger(StoredProcessProvider.class);

    private DashboardServices dashboardServices = null;
    private JDBCDataSourceDef dataSourceDef;
    private StoredProcessServiceInterface storedProcessService;
    private boolean alwaysConnectAsAdminUser;

    @Override
    public void init(IndicatorModelManager mgr, DataSourceDef dataSourceDef) throws ProviderInitException {
        super.init(mgr, dataSourceDef);

        // Only JDBC data source definitions are accepted. Any other type, or null, fails
        // initialization before any field is set.
        if (!(dataSourceDef instanceof JDBCDataSourceDef)) {
            throw new ProviderInitException("dataSourceDef: " + dataSourceDef
                    + " not instanceof JDBCDataSourceDef");
        }
        this.dataSourceDef = (JDBCDataSourceDef) dataSourceDef;

        dashboardServices = DashboardServices.getInstance();
        storedProcessService = dashboardServices.getLocalStoredProcessService();
        Boolean configObject = ((JDBCDataSourceDef) dataSourceDef).getAlwaysConnectAsAdminUser();
        // A null setting keeps the field's current value, which is false unless set before, so a
        // missing config does not force admin connections.
        this.alwaysConnectAsAdminUser = configObject != null ? configObject.booleanValue()
                : this.alwaysConnectAsAdminUser;
    }

    @Override
    public String[] getMapping() {
        return new String[] { "ObjectLocationMapping.xml",
                "LocalizedTextBundleMapping.xml",
                "DashboardFrameworkEntityMapping.xml",
                "PersistedDashboardFrameworkEntityMapping.xml",
                "TimingCacheDirectiveMapping.xml",
                "JDBCDataSourceDefMapping.xml", };
    }

    @Override
    public Class<? extends DataSourceDef> getDataSourceDefClass() {
        return JDBCDataSourceDef.class;
    }

    @Override
    public String getQueryEditorTile() {
        // There is no query editor for a Stored Process Data Source
        return null;
    }

    public String getProviderName(Locale locale) {
        return dataSourceDef != null ? dataSourceDef.getName(locale) : null;
    }

    public String getProviderDescription(Locale locale) {
        return dataSourceDef != null ? dataSourceDef.getDescription(locale) : null;
    }

    @Override
    public ModelSourceData getSourceData(ModelQuery query, ParamResolver paramResolver, DashboardContext dContext) throws ProviderDataException {

        logger.debug("getSourceData");
        if (query == null) {
            logger.debug("Can't getSourceData with null query");
            return null;
        }
        if (dContext == null) {
            logger.debug("Can't getSourceData with null DashboardContext");
            return null;
        }

        String url = query.getLocalizedQuery(dContext.getLocale());
        if (url == null) {
            logger.debug("Stored Process path not specified");
            return null;
        }

        String userSpecifiedResultName = null;
        boolean returnLog = false;
        List<AuxiliaryQueryParameter> params = query.getAuxiliaryQueryParameters(MAIN_PARAMETER_GROUP);
        // If a key appears more than once, the last value wins. A value that is not exactly "true"
        // (case ignored) leaves returnLog false.
        for (AuxiliaryQueryParameter param : params) {
            final String paramKey = param.getKey();

            if (RESULT_NAME_PARAMETER_KEY.equals(paramKey)) {
            // Get the result data set name if specified
            userSpecifiedResultName = param.getValue();
            } else if (LOG_ON_SERVER_PARAMETER_KEY.equals(paramKey)) {
                returnLog = Boolean.parseBoolean(param.getValue());
            }
        }

        ResultSet rs = null;
        StoredProcessFacade spFacade = null;
        ModelSourceData sourceData = null;

        try {
            DashboardContext connectionContext = dContext;
            // When the data source is set to always connect as the admin user, the stored process
            // runs in the admin context instead of the caller's. The lock, session and user all
            // come from that context.
            if (this.alwaysConnectAsAdminUser == true) {
               connectionContext = dashboardServices.getAdminDashboardContext();
            }
            
            PromptValueSetter promptParams = new PromptValueSetter(paramResolver);

            // The facade comes back with its connection already disconnected and its session
            // unlocked. Its stored process objects live on until closeFacade in the finally block,
            // so the result package can still be read after execution.
            spFacade = executeStoredProcess(connectionContext, url, returnLog, promptParams);

            // Save all the data set names returned in the results of the stored process
            List<String> resultNames = new ArrayList<String>();

            // resultNames is filled with every data set entry's name, including ones after the
            // match, so the UI can list all choices.
            rs = getResultDataSet(userSpecifiedResultName, spFacade, resultNames);

            // Get data from the result data set...
            sourceData = new ModelSourceData();
            // A null result set, meaning no package or no matching name, still returns an empty
            // ModelSourceData with the names and used parameters, not null.
            if (rs != null) {
                ResultSetConverter converter = new ResultSetConverter(this);
                converter.convertToSourceData(query, rs, sourceData, rs.getMetaData());
            }

            // Also return the names of all the available data sets
            List<AuxiliaryQueryParameter> auxParams = new ArrayList<AuxiliaryQueryParameter>();
            for (String name : resultNames) {
                // Add parameters for all data set names. The key is empty, because
                // we are not interested in mapping this data to any data view parameter.
                auxParams.add(new AuxiliaryQueryParameter(ALL_NAMES_PARAMETER_GROUP, ALL_NAMES_PARAMETER_KEY, name));
            }
            sourceData.setAuxiliaryParameters(auxParams);

            sourceData.setParamsUsed(promptParams.getUsedParameters());
        } catch (ServiceException ex) {
            handleSourceDataException(ex);
        } catch (ExecutionException ex) {
            handleSourceDataException(ex);
        } catch (IOException ex) {
            handleSourceDataException(ex);
        } catch (InterruptedException ex) {
            handleSourceDataException(ex);
        } catch (SQLException ex) {
            handleSourceDataException(ex);
        } catch (DashboardException ex) {
            handleSourceDataException(ex);
        } catch (InvalidPromptValueException ex) {
            handleSourceDataException(ex);
        } finally {
            // Clean up resources
            ProviderUtil.closeResultSet(rs);
            closeFacade(spFacade);
        }
        return sourceData;
    }

    @Override
    public List<String> getAvailableFilters(ModelQuery modelQuery, DashboardContext dContext) throws ProviderDataException {
        
        logger.debug("getAvailableFilters");
        if (modelQuery == null) {
            logger.debug("Can't get filters with null query");
            return null;
        }
        
        if (dContext == null) {
            logger.debug("Can't get filters with null DashboardContext");
            return null;
        }
        
        String url = modelQuery.getLocalizedQuery(dContext.getLocale());
        if (url == null) {
            logger.debug("Stored Process path not specified");
            return null;
        }
        
        StoredProcessConnection spConnection = null;
        SessionContextInterface sessionContext = null;
        Object lockID = null;
        StoredProcessFacade spFacade = null;
        List<String> availableFilterIds = new ArrayList<String>();
        try {
            sessionContext = dContext.getSessionContext();
            // Same lock as executeStoredProcess, so filter lookup and execution never hold a
            // stored process connection on one session at the same time.
            lockID = sessionContext.lock(LOCK_NAME);

            // This facade's stored process objects and its connection are both cleaned up in the
            // finally block.
            spFacade = getStoredProcessFacade(dContext, url, sessionContext);
            spConnection = spFacade.getConnection();
            // Get a prompt group for the stored process
            PromptValuesInterface promptVals = spFacade.getPromptValues();
            // Passing true to getPromptDefinitions is the same call setParameters makes. An empty
            // or null list gives an empty filter list, not null.
            List<PromptDefinitionInterface> promptDefs = promptVals.getPromptGroup().getPromptDefinitions(true);
            if (promptDefs != null) {
                for (PromptDefinitionInterface promptDef : promptDefs) {
                    availableFilterIds.add(promptDef.getPromptName());
                }
            }
        } catch (ServiceException e) {
            handleGetFiltersException(e);
        } catch (RemoteException e) {
            handleGetFiltersException(e);    
        } catch (DashboardException e) {
            handleGetFiltersException(e);
        } finally {
            closeFacade(spFacade);
            closeStoredProcessConnection(spConnection);
            ProviderUtil.unlockSessionContext(sessionContext, lockID);
        }
        
        return availableFilterIds;
    }
    
    /**
     * Always throws. The return type is void only so each catch block can share this wrapping.
     */
    private void handleSourceDataException(Exception ex) throws ProviderDataException {
        throw new ProviderDataException("Unable to get source data", ex);
    }

    private void handleGetFiltersException(Exception ex) throws ProviderDataException {
        throw new ProviderDataException("Unable to get available filters", ex);        
    }

    @Override
    public String getContributionId() {
        return "com.ralnoro.bi.dashboard.client.builder.datamodel.ui.SASStoredProcessPanel";
    }

    public String getId() {
        return dataSourceDef != null ? dataSourceDef.getId() : null;
    }

    public boolean isPropertyMappingSupported() {
        // SAS Stored Processes support property mapping
        return true;
    }

    public String makeDefaultNameMapping(String txtPropertyId) {
        return "Name For " + txtPropertyId;
    }
    
    public String makeDefaultLabelMapping(String txtPropertyId) {
        return "Label For " + txtPropertyId;
    }
    
    public String makeDefaultLinkMapping(String txtPropertyId) {
        return "Link For " + txtPropertyId;
    }
    
    @Override
    public String getUniversalDefaultNameMapping() {
        // For SAS Stored Processes, return the same mapping for all Text Properties.
        // This will be string "Name", with no table name.
        return "Name";
    }


    /**
     * Runs the SAS Stored Process specified by the given URL.
     */
    private StoredProcessFacade executeStoredProcess(DashboardContext dContext,
            String spUrl, boolean returnLog, PromptValueSetter promptParams) throws ServiceException,
            ExecutionException, IOException, InterruptedException, DashboardException, 
            InvalidPromptValueException {

        logger.debug("executeStoredProcess: url=" + spUrl);

        // Execute the stored process
        StoredProcessFacade spFacade = null;
        StoredProcessConnection spConnection = null;
        SessionContextInterface sessionContext = null;
        Object lockID = null;
        try {
            sessionContext = dContext.getSessionContext();
            // The session is locked under this class's name while the connection is open. The
            // finally block always disconnects and then unlocks, even when connect, prompt setting
            // or execution throws.
            lockID = sessionContext.lock(LOCK_NAME);

            spFacade = getStoredProcessFacade(dContext, spUrl, sessionContext);
            spConnection = spFacade.getConnection();

            // Parameterize the stored process
            setParameters(spFacade, promptParams);

            // Execute the stored process
            spFacade.executeStoredProcess(true);

            // Analyze the return status of the stored process
            handleExecutionStatus(spFacade);

            if (returnLog) {
                logger.info("SAS log for " + spUrl);
                // Write the SAS log to the server log
                String sasLog = spFacade.getSASLog(1, MAX_SAS_LOG_LINES);
                logger.info(sasLog);
            }

            return spFacade;
        } finally {
            closeStoredProcessConnection(spConnection);
            ProviderUtil.unlockSessionContext(sessionContext, lockID);
        }        
    }
    
    private StoredProcessFacade getStoredProcessFacade(DashboardContext dContext, String spUrl, SessionContextInterface sessionContext) throws ServiceException, RemoteException, DashboardException {
        UserContextInterface user = dContext.getUserContext();
        logger.debug("executeStoredProcess: user=" + user);

        StoredProcessConnection spConnection = new StoredProcessConnection(
                user, sessionContext, storedProcessService);
        spConnection.connect();

        boolean created = false;
        try {
            PathUrl path = new PathUrl(spUrl);
            StoredProcessFacade spFacade = new StoredProcessFacade(spConnection, path, null);

            // Make sure the stored process returns a result package
            // which we depend upon to retrieve its result data set.
            boolean packageCapable = spFacade.getStoredProcess()
                    .isPackageCapable();
            if (!packageCapable) {
                throw new DashboardException(
                        "The stored process does not create a result package: "
                                + spUrl);
            }
            created = true;
            return spFacade;
        } finally {
            if (!created) {
                closeStoredProcessConnection(spConnection);
            }
        }
    }

    private void closeFacade(StoredProcessFacade facade) {
        // Clean up stored process objects
        try {
            if (facade != null) {
                facade.destroyStoredProcessObjects();
            }
        } catch (Exception e) {
            logger.warn("Stored Process cleanup failed", e);
        }
    }
    
    private void closeStoredProcessConnection(StoredProcessConnection spConnection) {
        // Clean up stored process connection
        try {
            if (spConnection != null) {
                spConnection.disconnect();
            }
        } catch (Exception e) {
            logger.warn("Stored Process connection cleanup failed", e);
        }
    }

    /**
     * Adds stored process parameters to the given StoredProcessFacade, using
     * the given PromptValueSetter for values
     */
    private void setParameters(StoredProcessFacade spFacade, PromptValueSetter promptParams) throws ServiceException,
            RemoteException, DashboardException, InvalidPromptValueException {

        // Get a prompt group for the stored process
        PromptValuesInterface promptVals = spFacade.getPromptValues();

        // Make sure to add the prompt definitions as they are needed
        // to implement logic when parameters values are set
        List<PromptDefinitionInterface> promptDefs = promptVals
                .getPromptGroup().getPromptDefinitions(true);
        // When promptDefs is null, no definitions are added. setValues is still called on
        // promptParams below.
        if (promptDefs != null && promptParams != null) {
            for (PromptDefinitionInterface promptDef : promptDefs) {
                promptParams.addPromptDefinition(promptDef);
            }
        }
            
        // Set the prompts from the model's parameters, if any
        promptParams.setValues(promptVals);

        // Set the result name parameter to return a result package
        StoredProcess2Interface storedProcess = spFacade.getStoredProcess();
        // Setting "_result" to PACKAGE_TO_ARCHIVE makes the stored process write a result package
        // to a temporary archive. getResultDataSet reads its data from that package, so without
        // these three values there may be no package and no data.
        storedProcess.setParameterValue("_result", "PACKAGE_TO_ARCHIVE");
        storedProcess.setParameterValue("_ARCHIVE_PATH", "TEMPFILE");
        storedProcess.setParameterValue("_ARCHIVE_NAME", "");
    }

    /**
     * Gets a ResultSet from the given StoredProcessFacade: the first data set
     * entry whose name matches resultDataSetName, or the first data set entry
     * if no name is given. Returns null if there is no match.
     */
    @SuppressWarnings("deprecation")
	private ResultSet getResultDataSet(String resultDataSetName, StoredProcessFacade spFacade, List<String> resultNames) throws RemoteException, TransportException {
        
        logger.debug("getResultDataSet: name=" + resultDataSetName);

        ResultSet rs = null;

        // An empty name counts as not specified, so the first data set entry is used.
        boolean dataSetNameSpecified = resultDataSetName != null && resultDataSetName.length() > 0;

        // Get the result package from the stored process
        ResultPackageInterface resultPackage = spFacade.getExecutionObject().getResultPackage();

        if (resultPackage == null) {
            // Stored process did not return any result data
            return null;
        }

        // Get the entries in the result package
        EntryInterface[] entries = resultPackage.getEntries();
        // Entries are checked in package order. Non-data-set entries are skipped, and only the
        // first match is opened as a result set. Later matches are recorded by name only.
        for (EntryInterface entry : entries) {

            if (entry instanceof DatasetEntryInterface) {
                // Check the result name if one is specified
                DatasetEntryInterface dataEntry = (DatasetEntryInterface) entry;
                String dataName = dataEntry.getMemberName();
                
                // Save all the result data set names
                resultNames.add(dataName);

                if (rs == null) {
                    // Name matching is exact and case-sensitive.
                    if (!dataSetNameSpecified || resultDataSetName.equals(dataName)) {
                        rs = RemoteResultSet.getResultSet(dataEntry);
                        logger.debug("getResultDataSet: match=" + dataName);
                    }
                }
            }
        }
        return rs;
    }

    /**
     * Looks at the results of the Stored Process execution to determine if any
     * errors have been produced. Throws the first ExecutionException if any error
     * conditions are found. Otherwise, the method is terminated normally.
     */
    private void handleExecutionStatus(StoredProcessFacade spFacade)
            throws RemoteException, ExecutionException {

        Execution2Interface storedProcessExecution = spFacade
                .getExecutionObject();

        // Check completion status
        int completionStatus = storedProcessExecution.getStatus();
        logger.debug("Stored process completion status: " + completionStatus);
        // Check return code
        int returnCode = storedProcessExecution.getSASConditionCode();
        logger.debug("Stored process return code: " + returnCode);
        // Status values 2 and 4 indicate an unsuccessful completion
        if (completionStatus == 2
                || completionStatus == 4) {
            ExecutionException[] exceptions = storedProcessExecution
                    .getExceptions();
            if (exceptions != null && exceptions.length > 0) {
                throw exceptions[0];
            }
        }
    }

    /**
     * Optionally implements support for a command by name and type.    
     * 
     * @param ctx - the current DashboardContext
     * @param commandType - the type of command to execute
     * @param commandName - the specific command to execute
     * @param parameters  - an object specific to the command type
     */
    @Override
    public Object executeCommand(DashboardContext ctx, String commandType, String commandName, Object parameters) {
        // The parameters object is cast to String, so any other type throws ClassCastException. A
        // null becomes "Hello, null".
        String param = (String)parameters;
        return ("Hello, " + param);
    }
 
    /**
     * Returns the command names which are supported by this provider
     * for the specified command type.
     */
    @Override
    public String[] getSupportedCommandNames(String commandType) {
        return new String[] {"myCommandName"};
    }
    
    /**
     * Gets the command types which are supported by this Provider.
     */
    @Override
    public String[] getSupportedCommandTypes() {
        return new String[] {"com.ralnoro.bi.dashboard.myCommandType"};
    }

}
