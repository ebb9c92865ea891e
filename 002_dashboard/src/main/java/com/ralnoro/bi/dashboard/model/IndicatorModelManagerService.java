package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.context.DashboardServicesException;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPointDTO;
import com.ralnoro.bi.dashboard.indicator.Column;
import com.ralnoro.bi.dashboard.indicator.DataSet;
import com.ralnoro.bi.dashboard.param.MultiValMapParamResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;
import com.ralnoro.bi.dashboard.provider.AbstractProvider;
import com.ralnoro.bi.dashboard.provider.DataSourceDef;
import com.ralnoro.bi.dashboard.provider.DataSourceDefDTO;
import com.ralnoro.bi.dashboard.provider.InfoMapProvider;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.provider.OMRTableProvider;
import com.ralnoro.bi.dashboard.provider.ProviderDataException;
import com.ralnoro.bi.dashboard.xmlbind.impl.util.SBIPUrlUtil;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.text.SASFormat;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IndicatorModelManagerService {
    private static Logger logger = Logger.getLogger(IndicatorModelManagerService.class);

    /**
     * This method returns a DataSet object, which contains a set of columns
     * 
     * @param modelConfigLocation
     *            The model location
     * @param params
     *            Map repsresenting the set of query parameters for this model
     * @return The DataSet object, which wraps the columns
     */
    public DataSet getDataSet(ObjectLocation modelConfigLocation, Map<String, Object> params) throws ModelCreationException,
            ModelInitException, ModelNotLoadedException, ModelNotReadyException {
        DataSet dataSet = new DataSet();

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            IndicatorModelManager modelManager = getIndicatorModelManager();

            if (modelConfigLocation != null) {
                // Get the IndicatorModelConfig object from the location that
                // was passed in
                IndicatorModelConfig modelConfig = modelManager.getIndicatorModelConfig(ctx, modelConfigLocation);

                if (modelConfig != null) {
                    ParamResolver resolver = new MultiValMapParamResolver(params);
                    IndicatorModel model = modelManager.getModel(modelConfig, resolver, ctx, false);

                    // A null model, or a model of any other type, leaves the DataSet empty rather
                    // than failing. A null location or config does the same.
                    if (model != null && model instanceof BasicIndicatorModelImpl) {
                        Column[] columns = model.getDataColumns();

                        // A BasicIndicatorModelImpl that yields no columns is treated as a
                        // creation failure, not as an empty DataSet.
                        if (columns == null) {
                            throw new ModelCreationException("Error getting columns for the dataset");
                        }

                        dataSet.setColumns(columns);
                    }
                }
            }
        } catch (ModelCreationException mce) {
            logger.error(mce.getMessage(), mce);
            throw mce;
        } catch (ModelInitException init) {
            logger.error(init.getMessage(), init);
            throw init;
        } catch (ModelNotLoadedException mnle) {
            logger.error(mnle.getMessage(), mnle);
            throw mnle;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        }

        return dataSet;
    }

    /**
     * This method returns a list of IndicatorModelConfig objects from the
     * server
     * 
     * @return A list of model configurations
     */
    public List<IndicatorModelConfig> getModelConfigs() throws LocalStoreException {

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            IndicatorModelManager manager = getIndicatorModelManager();
            return manager.getIndicatorModelConfigs(ctx);
        } catch (LocalStoreException lse) {
            logger.error(lse.getMessage(), lse);
            throw lse;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        }

    }

    /**
     * This method returns the Query text for a specifed model. Note that the
     * query will be a localized string
     * 
     * @param query
     *            The ModelQuery object to create a query string for
     * @return A string representing the query.
     */
    public String getDataSetQuery(ModelQuery query) {
        try {
            String dataSetQuery = null;

            if (query != null) {
                String modelProviderId = query.getModelProvider();
                IndicatorModelManager modelMgr = getIndicatorModelManager();
                ModelProvider provider = modelMgr.getModelProvider(modelProviderId);
                // Only the provider's own id is kept here; it is null when no provider matches.
                modelProviderId = provider != null ? provider.getId() : null;

                // getQueryLocaleIds is assumed non-null here, and a null list would throw before
                // the loop.
                List localeIds = query.getQueryLocaleIds();
                Iterator localeIdsItor = localeIds.iterator();

                while (localeIdsItor.hasNext()) {
                    String localeStr = (String) localeIdsItor.next();
                    String queryStr = query.getLocalizedQuery(localeStr);

                    String orgQueryStr = queryStr;
                    // Runs of spaces collapse to one and line breaks and double quotes are
                    // backslash-escaped, but this escaped string is never returned; only
                    // orgQueryStr below reaches the result.
                    queryStr = (queryStr != null) ? queryStr.replaceAll("\\x20+", " ") : "";
                    queryStr = (queryStr != null) ? queryStr.replaceAll("\\r\\n", "\\\\\\r\\\\\\n") : "";
                    queryStr = (queryStr != null) ? queryStr.replaceAll("\\n", "\\\\\\n") : "";
                    // Null cannot reach this branch, since the lines above already turned a null
                    // query into an empty string, so the single-quote fallback never applies.
                    queryStr = (queryStr != null) ? queryStr.replaceAll("\"", "\\\\\"") : "'"; // escape double quotes

                    // Each locale overwrites dataSetQuery, so the last locale with a non-null
                    // query wins. With no locales, or only null queries, the result is null.
                    if (orgQueryStr != null) {
                        orgQueryStr = orgQueryStr.replaceAll("\\x20+", " ");
                        // Newlines are removed outright rather than replaced with a space, so
                        // "a\nb" becomes "ab". A "\r" from a "\r\n" pair stays in place.
                        orgQueryStr = orgQueryStr.replaceAll("\\n", "");
                        // Double quotes become single quotes, so the returned text holds no double
                        // quote characters.
                        orgQueryStr = orgQueryStr.replaceAll("\"", "'");
                        dataSetQuery = orgQueryStr;
                    }
                }
            }
            return dataSetQuery;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        }

    }

    /**
     * This method returns a list of DataSourceDef objects from the server
     * 
     * @return List of data source definitions
     */
    public List<DataSourceDefDTO> getDataSourceDefs() {
        try {

            List<DataSourceDefDTO> dtos = new ArrayList<DataSourceDefDTO>();
            IndicatorModelManager modelManager = getIndicatorModelManager();
            List<ModelProvider> modelProviders = modelManager.getModelProviders();

            for (int i = 0; i < modelProviders.size(); i++) {
                AbstractProvider provider = (AbstractProvider) modelProviders.get(i);
                DataSourceDef dataSourceDef = provider.getDataSourceDef();

                DataSourceDefDTO dto = makeDataSourceDefDtos(dataSourceDef, provider);
                dtos.add(dto);
            }

            return dtos;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        }

    }

    /**
     * This method returns an IndicatorModelDTO given the IndicatorModelConfig
     * object
     * 
     * @param modelConfig
     *            The IndicatorModelConfig to create the IndicatorModelDTO for
     * @return IndicatorModelDTO representing the IndicatorModel for the
     *         indicatorConfig
     */
    public IndicatorModelDTO getIndicatorModel(IndicatorModelConfig modelConfig)
            throws ModelCreationException, ModelInitException, ModelNotLoadedException, ModelNotReadyException {
        try {
            IndicatorModelDTO dto = null;

            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            IndicatorModelManager modelManager = getIndicatorModelManager();

            // The final true asks the manager to load the model now, unlike getDataSet, which
            // passes false.
            IndicatorModel model = modelManager.getModel(modelConfig, ctx, ctx, true);

            if (model != null && model instanceof BasicIndicatorModelImpl) {
                ModelMetaData modelMetaData = model.getUnionOfModelMetaData();
                // The metadata union is read from the model before the DTO is built and is then
                // set on the DTO, overriding any metadata the DTO already carries.
                dto = ((BasicIndicatorModelImpl) model).makeIndicatorModelDTO();
                dto.setModelMetaData(modelMetaData);
            }

            return dto;
        } catch (ModelCreationException mce) {
            logger.error(mce.getMessage(), mce);
            throw mce;
        } catch (ModelInitException init) {
            logger.error(init.getMessage(), init);
            throw init;
        } catch (ModelNotLoadedException mnle) {
            logger.error(mnle.getMessage(), mnle);
            throw mnle;
        } catch (ModelNotReadyException mnre) {
            logger.error(mnre.getMessage(), mnre);
            throw mnre;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        }
    }

    /**
     * This method returns an IndicatorModelConfig given the ObjectLocation.
     * 
     * @param location
     *            An ObjectLocation object that represents the location to
     *            load the model from
     * @return IndicatorModelConfig object represented by the ObjectLocation.
     */
    public IndicatorModelConfig getIndicatorModelConfig(ObjectLocation location) throws LocalStoreException {
        IndicatorModelConfig modelConfig = null;
        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            IndicatorModelManager manager = getIndicatorModelManager();
            modelConfig = manager.getIndicatorModelConfig(ctx, location);

            // set the list of filters defined in the underlying query so
            // that we are able to determine if the query itself controls
            // a particular filter
            ModelQuery query = modelConfig.getModelQuery(0);
            String providerId = query.getModelProvider();
            ModelProvider provider = getIndicatorModelManager().getModelProvider(providerId);
            
            List<String> availableFilters = provider.getAvailableFilters(query, ctx);
            query.setAvailableFilters(availableFilters);
            
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        } catch (ProviderDataException pde) {
            // ignore, just leave out the available filters info
        }

        return modelConfig;
    }

    /**
     * This method saves the param model configuration
     * 
     * @param modelConfig
     *            the model config to save
     * @return the saved model config
     */
    public IndicatorModelConfig saveIndicatorModelConfig(IndicatorModelConfig modelConfig) throws IndicatorModelSaveException,
            DuplicateNameException, DashboardServicesException, RemoteException, ServiceException, ModelCreationException,
            ModelInitException, ModelNotLoadedException, ProviderDataException {
        try {
            DashboardServices dboardServices = DashboardServices.getInstance();
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            IndicatorModelManager manager = getIndicatorModelManager();
            // Force a model load right here since we're going to ask for it
            // next

            IndicatorModel model = manager.getModel(modelConfig, ctx, ctx, true);

            if (model == null) {
                logger.warn("Saving modelConfig " + modelConfig.getName() + ". getModel Failed.");
            }

            ModelQuery query = modelConfig.getModelQuery(0);
            String providerId = query.getModelProvider();
            ModelProvider provider = getIndicatorModelManager().getModelProvider(providerId);

            // fill in the query name and path from the OMR table
            if ((provider instanceof OMRTableProvider) && ((query.getQueryName() == null) || (query.getQueryName().length() <= 0))) {
                String tableId = query.getQueryText();
                MetadataInterface iTable = dboardServices.getMetadataObjectByOMRId(ctx.getUserContext(), tableId);

                if (iTable instanceof PhysicalTableInterface) {
                    PhysicalTableInterface omrTable = (PhysicalTableInterface) iTable;

                    // The name is built as libref.tableName, for example "SASHELP" and "CLASS"
                    // give "SASHELP.CLASS".
                    StringBuilder queryName = new StringBuilder();
                    queryName.append(omrTable.getLibrary().getLibref());
                    queryName.append(".");
                    queryName.append(omrTable.getTableName());

                    query.setQueryName(queryName.toString());
                    query.setQueryPath(omrTable.getPathUrl().toString());
                }
            }
            
            // get the list of filter the query itself controls and set it on the query
            // so that it can be examined later on
            List<String> availableFilters = provider.getAvailableFilters(query, ctx);
            query.setAvailableFilters(availableFilters);

            // The config is persisted before caching, so a caching failure can never undo or block
            // the save.
            manager.saveIndicatorModelConfig(ctx, modelConfig, modelConfig.getLocation());
            try {
                // Every exception here is swallowed, and a null model from above is passed through
                // as it is.
                manager.cacheModel(modelConfig, model, ctx, ctx);
            } catch (Exception e) {
                // Ignore, caching is optional
            }
        } catch (ServiceException se) {
            logger.error(se.getMessage(), se);
            throw se;
        } catch (DashboardServicesException dse) {
            logger.error(dse.getMessage(), dse);
            throw dse;
        } catch (RemoteException re) {
            logger.error(re.getMessage(), re);
            throw re;
        } catch (IndicatorModelSaveException imse) {
            logger.error(imse.getMessage(), imse);
            throw imse;
        } catch (DuplicateNameException dne) {
            logger.error(dne.getMessage(), dne);
            throw dne;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        } catch (ProviderDataException pde) {
            logger.error(pde.getMessage(), pde);
            throw pde;
        }
        return modelConfig;
    }

    /**
     * This method creates and returns an InfoMapSetupData object representing
     * the root list of the infomap tree defined in the specified modelConfig
     * 
     * @param modelConfig
     *            The IndicatorModelConfig to create the InfoMapSetupData tree
     *            root for
     * @return InfoMapSetupData object that represents the root of the infomap
     *         tree
     */
    public InfoMapSetupData getInfoMapTreeData(IndicatorModelConfig modelConfig) throws ProviderDataException, ServiceException,
            RemoteException, MetadataException, DashboardServicesException {
        InfoMapSetupData infoMapData = null;

        try {
            ModelQuery query = modelConfig.getModelQuery(0);
            String providerId = query.getModelProvider();
            ModelProvider provider = getIndicatorModelManager().getModelProvider(providerId);
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();

            // A null result means the provider is not an InfoMapProvider and no tree applies.
            if (provider instanceof InfoMapProvider) {
                infoMapData = InfoMapSetupData.buildInfoMapSetupData(modelConfig, (InfoMapProvider) provider, ctx);
            }
        } catch (ProviderDataException pde) {
            logger.error(pde.getMessage(), pde);
            throw pde;
        } catch (RuntimeException rte) {
            logger.error(rte.getMessage(), rte);
            throw rte;
        } catch (Error err) { // blanket catch just for logging)
            logger.error(err.getMessage(), err);
            throw err;
        } catch (ServiceException se) {
            logger.error(se.getMessage(), se);
            throw se;
        } catch (RemoteException re) {
            logger.error(re.getMessage(), re);
            throw re;
        } catch (MetadataException me) {
            logger.error(me.getMessage(), me);
            throw me;
        } catch (DashboardServicesException dse) {
            logger.error(dse.getMessage(), dse);
            throw dse;
        }

        return infoMapData;
    }

    /**
     * This method returns the entity key based on the path
     * 
     * @param path
     *            The URL path for the OMR object to return the entityKey for
     * @return The entityKey for the corresponding path (or null if the path
     *         doesn't exist)
     */
    public String getEntityKey(String path) throws ServiceException, RemoteException {
        String key = null;
        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            MetadataInterface mi = SBIPUrlUtil.convertSBIPUrlToMetadataInterface(ctx.getUserContext(), path);

            // A path that does not resolve gives a null key rather than an exception.
            if (mi != null) {
                key = mi.getEntityKey();
            }
        } catch (IllegalStateException ise) {
            logger.error(ise.getMessage(), ise);
            throw ise;
        } catch (ServiceException se) {
            logger.error(se.getMessage(), se);
            throw se;
        } catch (RemoteException re) {
            logger.error(re.getMessage(), re);
            throw re;
        }

        return key;
    }

    /**
     * This method creates and returns an OmrTreeNode object representing the
     * root list of the OMR tree defined in the specified modelConfig
     * 
     * @param modelConfig
     *            The IndicatorModelConfig to create the tree root for
     * @return OmrTreeNode object that represents the root of the OMR tree
     */
    public OmrTreeNode getOmrTreeRoot(IndicatorModelConfig modelConfig) throws DashboardServicesException, RemoteException,
            ServiceException {
        OmrTreeNode treeRoot = null;

        try {
            ModelQuery query = modelConfig.getModelQuery(0);

            if (query != null) {
                String providerId = query.getModelProvider();
                ModelProvider provider = getIndicatorModelManager().getModelProvider(providerId);
                DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();

                if (provider instanceof OMRTableProvider) {
                    treeRoot = ((OMRTableProvider) provider).getOMRTreeData(ctx);
                }
            }
        } catch (NullPointerException npe) {
            logger.error(npe.getMessage(), npe);
            throw npe;
        } catch (ServiceException se) {
            logger.error(se.getMessage(), se);
            throw se;
        } catch (RemoteException re) {
            logger.error(re.getMessage(), re);
            throw re;
        } catch (DashboardServicesException dse) {
            logger.error(dse.getMessage(), dse);
            throw dse;
        }

        return treeRoot;
    }

    /**
     * This method returns the columns for a given table in OMR.
     * 
     * @param modelConfig
     *            The model config whose provider must be an OMR table provider
     * @param tableId
     *            The OMR id of the table
     */
    public List<Column> getOmrTableColumns(IndicatorModelConfig modelConfig, String tableId) throws ServiceException,
            RemoteException, DashboardServicesException {
        List<Column> columns = new ArrayList<Column>();

        try {
            DashboardServices dboardServices = DashboardServices.getInstance();
            ModelQuery query = modelConfig.getModelQuery(0);

            if (query != null) {
                String providerId = query.getModelProvider();
                ModelProvider provider = getIndicatorModelManager().getModelProvider(providerId);
                DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();

                if (provider instanceof OMRTableProvider) {
                    MetadataInterface iTable = dboardServices.getMetadataObjectByOMRId(ctx.getUserContext(), tableId);

                    if (iTable instanceof PhysicalTableInterface) {
                        PhysicalTableInterface omrTable = (PhysicalTableInterface) iTable;
                        logger.debug("Got OMRPhysicalTable for table ID: " + tableId + " (" + omrTable + ")");

                        List tableColumns = omrTable.getColumns();

                        // The loop index i becomes the column level, so levels follow the table's
                        // column order. Entries that are not ColumnInterface are skipped, which
                        // leaves gaps in the level numbers.
                        for (int i = 0; i < tableColumns.size(); i++) {
                            Object colObj = tableColumns.get(i);

                            if (colObj instanceof ColumnInterface) {
                                ColumnInterface omrColumn = (ColumnInterface) colObj;
                                Column column = new Column();

                                SASFormat columnFormat = StringExpressionUtil.getSASFormat(omrColumn.getColumnAttributes()
                                        .getSasFormat(), ctx.getLocale());
                                boolean isNumeric = "N".equals(omrColumn.getColumnAttributes().getSasColumnType());
                                // A date, time or datetime format takes priority over the numeric
                                // "N" type, so a numeric date column gets type 2. Anything that is
                                // neither counts as a string.
                                boolean isDateColumn = (columnFormat == null) ? false : columnFormat.isDateFormat()
                                        || columnFormat.isTimeFormat() || columnFormat.isDateTimeFormat();

                                // 1 = string, 2 = date, 0 = numeric
                                int columnType = 1;

                                if (isDateColumn) {
                                    columnType = 2;
                                } else if (isNumeric) {
                                    columnType = 0;
                                }

                                column.setType(columnType);
                                column.setName(omrColumn.getName());
                                // The format name is taken from the SAS column name attribute, not
                                // the SAS format, and the label is taken from the repository id,
                                // not a display label.
                                column.setFormatName(omrColumn.getColumnAttributes().getSasColumnName());
                                column.setLabel(omrColumn.getReposId());
                                column.setLevel(i);

                                columns.add(column);
                            }
                        }
                    }
                }
            }
        } catch (ServiceException se) {
            logger.error(se.getMessage(), se);
            throw se;
        } catch (RemoteException re) {
            logger.error(re.getMessage(), re);
            throw re;
        } catch (DashboardServicesException dse) {
            logger.error(dse.getMessage(), dse);
            throw dse;
        }

        return columns;
    }

    /**
     * Deletes an indicator given an object location
     * 
     * @param location
     *            The location where the indicator resides
     */
    public void deleteModelConfig(ObjectLocation location) throws IndicatorModelDeleteException {
        // The context and manager are fetched outside the try block, so failures here are not
        // logged by this method.
        DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
        IndicatorModelManager manager = getIndicatorModelManager();

        try {
            IndicatorModelConfig modelConfig = manager.getIndicatorModelConfig(ctx, location);

            // If no config exists at the location, nothing is deleted and no exception is thrown.
            if (modelConfig != null) {
                manager.deleteIndicatorModelConfig(ctx, modelConfig);
            }
        } catch (IndicatorModelDeleteException imde) {
            logger.error(imde.getMessage(), imde);
            throw imde;
        }
    }

    /**
     * Creates a data source definition DTO object from the provider.
     * 
     * @param dataSourceDef
     *            The data source definition object to create the DTO for.
     * @param provider
     *            The provider responsible for the data source definition.
     * @return A new DataSourceDefDTO object that represents provider. An
     *         asociation between a provider and a contribution is also created
     *         here.
     */
    protected DataSourceDefDTO makeDataSourceDefDtos(DataSourceDef dataSourceDef, AbstractProvider provider) {
        DataSourceDefDTO dto = new DataSourceDefDTO();

        dto.setId(dataSourceDef.getId());
        dto.setName(dataSourceDef.getName());
        dto.setDescription(dataSourceDef.getDescription());
        dto.setProviderClass(dataSourceDef.getProviderClass());
        // The contribution id comes from the provider, which links this DTO to a contribution as
        // well as to the definition.
        dto.setContributionId(provider.getContributionId());
        dto.setUseDefaultLabels(provider.useDefaultLabels());

        return dto;
    }

    /**
     * Every element must be a MutableDataPoint or the cast fails. Each DTO carries exactly one
     * value, plus a one-slot fields array that is left null.
     */
    protected ArrayList makeDataPointDTOs(List dataPoints) {
        ArrayList dataPointDTOs = new ArrayList();

        for (int i = 0; i < dataPoints.size(); i++) {
            MutableDataPoint dataPoint = (MutableDataPoint) dataPoints.get(i);
            ClassifiedDataPointDTO dp = new ClassifiedDataPointDTO();

            TypedValue value = dataPoint.getValue();
            DataValueDTO dataValue = new DataValueDTO(value);

            DataValueDTO[] dataValues = new DataValueDTO[1];
            dataValues[0] = dataValue;
            dp.setValues(dataValues);
            dp.setFields(new String[1]);
            dp.setGroup(dataPoint.getGroup());
            dataPointDTOs.add(dp);
        }

        return dataPointDTOs;
    }

    /**
     * @return The IndicatorModelManager that is defined in spring
     */
    protected IndicatorModelManager getIndicatorModelManager() {
        // The manager is looked up from the Spring bean "modelManager" on every call rather than
        // kept in a field.
        return (IndicatorModelManager) SpringApplicationContext.getBean("modelManager");
    }

    /**
     * Builds InfoMapTreeObject objects for each of the tree nodes passed in
     * 
     * @param treeNodes
     *            List of TreeNode objects to create equivalent
     *            InfoMapTreeObjects for
     * @return List of InfoMapTreeObjects that represent the list of TreeNode
     *         objects passed in
     */
    protected List<InfoMapTreeObject> getInfoMapTreeObjects(Vector<TreeNode> treeNodes) {
        List<InfoMapTreeObject> objects = new ArrayList<InfoMapTreeObject>();

        // One InfoMapTreeObject is built per node, in the same order. A null vector throws a
        // NullPointerException.
        for (TreeNode node : treeNodes) {
            InfoMapTreeObject treeObject = new InfoMapTreeObject(node);
            objects.add(treeObject);
        }

        return objects;
    }
}
