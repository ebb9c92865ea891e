/*
 * Reads a table registered in metadata through a workspace server session and returns its rows as
 * dashboard model data. getSourceData takes the query string as the table's metadata id and opens
 * a platform connection for the user, or for the admin context when that flag is set. It looks up
 * the table and its library, submits the library assignment when the library is not preassigned,
 * and builds the column table model with getColumnTableModel. That model feeds updateAuxParams,
 * which seeds per-column statistic and group defaults, and getSQLQuery, which turns those
 * parameters into a SELECT run over JDBC on the same workspace. Column indices 5 to 8 of the model
 * (id, type, physical name, format) are the shared contract read by the other methods.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.context.DashboardServicesException;
import com.ralnoro.bi.dashboard.link.LinkInfo;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.OmrTreeNode;
import com.ralnoro.bi.dashboard.model.PropertyMapping;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.services.information.metadata.OMRSASLibrary;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.RelationalSchemaInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.text.SASFormat;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Provider that connects to a SAS workspace server using a
 * UserContext, queries a SAS table registered in metadata and returns
 * the result as model data.
 */
public class OMRTableProvider extends JdbcProvider {

	private static final String NAME_PREFIX = "_NAME_FOR_";
	private static final String LABEL_PREFIX = "_LABEL_FOR_";
	private static final String GROUP_PREFIX = "_GROUP";
	private static final String LINK_PREFIX = "_LINK_FOR_";
	@SuppressWarnings("unused")
	private static final String NAME = "NAME";
	public static final String AUX_PARAM_COLUMNS = "COLUMNS"; // constant for name of auxiliary query parameter.
	/**
	 * Statistic names listed in the summary dropdown that getColumnTableModel builds for numeric
	 * columns; the entry equal to the column's current statistic, ignoring case, is marked
	 * selected.
	 */
	private static final String[] SUM_STATS_NUM = {"SUM","AVG","MEAN","COUNT","FREQ","N","MAX","MIN","RANGE","NMISS","VAR","STD","CV","STDERR","USS","CSS","T","PRT","SUMWGT"};
	/**
	 * Shorter statistic list offered in the dropdown for non-numeric columns.
	 */
	private static final String[] SUM_STATS_CAT = {"COUNT","N","MAX","MIN","NMISS"};

	/**
	 * Cached on this instance across calls; it is fetched when null and fetched again when a
	 * getConnection call on it fails.
	 */
	private PlatformConnectionFactoryInterface connFactory = null;
	private OMRTableDataSourceDef dataSourceDef = null;


	/**
	 * (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.provider.JdbcProvider#getSourceData(com.ralnoro.bi.dashboard.model.ModelQuery,
	 * 		com.ralnoro.bi.dashboard.param.ParamResolver,
	 * 		com.ralnoro.bi.dashboard.context.DashboardContext)
	 */
	@Override
	public ModelSourceData getSourceData(ModelQuery query, 
			ParamResolver paramResolver, DashboardContext ctx)
	throws ProviderDataException {
		DashboardServices dboardServices = DashboardServices.getInstance();
		ModelSourceData modelSourceData = null;
		ConnectionInterface cx = null;
		// Clears messages left by an earlier run so that only this call's warnings and errors stay
		// on the query.
		query.clearMessages();

		// The query string is the table's metadata id; a blank id means no table is chosen, so the
		// call returns null without an error.
		String tableId = getQueryString(ctx, query);
		if (tableId == null || tableId.trim().length() == 0)
			return null;

		try {
                    // With the admin flag set, every later lookup and the connection use the admin
                    // context in place of the caller's.
                    if (this.alwaysConnectAsAdminUser) {
                        ctx = DashboardServices.getInstance().getAdminDashboardContext();
                        Logger.debug(this, "Always Connect As Admin User: " + this.alwaysConnectAsAdminUser);
                    }
			Logger.debug(this, "Table ID processing: " + tableId);
			if (tableId == null)
				throw new ProviderDataException(
				"Table ID is null.");
			
			// Without a user context no connection can be requested, so this returns null with
			// only a warning.
			UserContextInterface cxfUser = ctx.getUserContext();
			if (cxfUser == null) {
				Logger.warn(this, "UserContextInterface is null.");
				return null;
			}

			if (connFactory == null)
				connFactory = dboardServices.getPlatformConnectionFactory(ctx);
			if (connFactory == null)
				throw new ProviderDataException(
				"PlatformConnectionFactoryInterface is null.");
			
			// A null list becomes an empty one so that updateAuxParams can fill in defaults.
			List auxRoleParams = query.getAuxiliaryQueryParameters();
			if (auxRoleParams == null)
				auxRoleParams = new ArrayList();
			
			
			// A failed getConnection gets one retry with a freshly fetched factory, which also
			// replaces the cached one; if the retry fails, a localized message goes on the query,
			// cx stays null and the call returns null below.
			try {
				if (cx == null)
					cx = connFactory.getConnection(cxfUser);
			} catch (Exception e1) {
				try {
					connFactory = dboardServices.getPlatformConnectionFactory(ctx);
					cx = connFactory.getConnection(cxfUser);
				} catch (Exception e2) {
					Logger.log(this, e2);
					query.addMessage(DashboardUtil.getLocalizedString(
							"model.editor.novalue.error.txt", ctx.getLocale()));
				}
			}
			Logger.debug(this, "Connection: " + cx);
			if (cx == null)
				return null;
			
			// The connection's CORBA object is narrowed to the workspace interface, which then
			// serves both the language service and the JDBC connection.
			org.omg.CORBA.Object obj = cx.getObject();
			IWorkspace iWorkspace = IWorkspaceHelper.narrow(obj);
			Logger.debug(this, "iWorkspace: " + iWorkspace);

			String libName = null;
			String libRef = null;
			// Starts true, so no library statement is submitted when the metadata object is not a
			// physical table in a SAS library.
			boolean isLibPreassigned = true;
			String tableName = null;
			MetadataInterface iTable = dboardServices.getMetadataObjectByOMRId(cxfUser, tableId);
			if (iTable instanceof OMRPhysicalTable) {
				OMRPhysicalTable omrTable = (OMRPhysicalTable) iTable;
				tableName = omrTable.getPhysicalTableAttributes().getSasTableName();
				RelationalSchemaInterface iSchema = omrTable.getSchema();
				if (iSchema instanceof OMRSASLibrary) {
					OMRSASLibrary omrLib = (OMRSASLibrary) iSchema;
					libName = omrLib.getLibref();
					libRef = omrLib.generateLibref();
					isLibPreassigned = omrLib.isPreassigned();
					Logger.debug(this, "Library name: " + libName);
					Logger.debug(this, "Library is pre-assigned: " + isLibPreassigned);
					Logger.debug(this, "Library statement: " + libRef);
					
					// The display name is libref.table, e.g. SALES.ORDERS, stored under the locale
					// key; a failure reading the path URL is ignored so the name is still kept.
					query.setLocalizedQueryName(ctx.getLocale().toString(), libName + "." + tableName);
					try {
						String queryPathStr = omrTable.getPathUrl().toString();
						query.setLocalizedQueryPath(ctx.getLocale().toString(), queryPathStr);
					} catch (Exception ex) {}
				} else
					Logger.debug(this, "iSchema is not OMRSASLibrary: " + iSchema.getClass());
			} else
				Logger.debug(this, "iTable is not OMRPhysicalTable: " + iTable.getClass());

			// A library that is not preassigned must be assigned with the generated libref
			// statement before the SQL below can refer to libName.tableName.
			if (!isLibPreassigned) {
				ILanguageService sasLanguage = iWorkspace.LanguageService();
				sasLanguage.Submit(libRef);
			} else
				Logger.debug(this, "Library " + libName + " is already assigned.");

			
			// Built with a null query, so the HTML controls show only type defaults; only cells 5
			// to 8 of each row are read here.
			TableModel columnTableModel = getColumnTableModel(ctx, tableId, null);
			// Seeds defaults only when the list is empty; the list is then stored back on the
			// query, because getSQLQuery reads its parameters from the query and not from this
			// local list.
			updateAuxParams(auxRoleParams, columnTableModel);
			query.setAuxiliaryQueryParameters(auxRoleParams);
			
			// Get the SQL query based on the column table model.
			String sqlQuery = getSQLQuery(query, libName, tableName, columnTableModel);
			
			if (sqlQuery != null) {
				                // The JDBC connection runs in the same workspace session as the
				                // library assignment above.
				                Connection connection = new MVAConnection(iWorkspace, new java.util.Properties());
				Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				// Limits the result to 1000 rows; any rows past that are not returned.
				s.setMaxRows(1000);
				try {
					ResultSet rs = s.executeQuery(sqlQuery);
					ResultSetMetaData rsMeta = rs.getMetaData();
					
					// Convert java.sql.ResultSet to model data.
					modelSourceData = processResultSet(query, rs, rsMeta);
					
					rs.close();
					s.close();
					connection.close();
				} catch (Exception e) {
					Logger.log(this, e);
					modelSourceData = new ModelSourceData();
					modelSourceData.setDataPoints(new ArrayList());
					query.addMessage(e.getMessage());
				}
			}
			else {
				// send model with empty data array 
				modelSourceData = new ModelSourceData();
				modelSourceData.setDataPoints(new ArrayList());
				query.addMessage("Invalid SQL query. Please check column & filter selection.");
			}
			
			// handle column table model (named columns)
			ArrayList fieldNames = new ArrayList();
			
			// Field names are the physical column names (cell 7) of every metadata column in
			// order, not just the visible ones; a null model gives an empty list.
			for (int r=0; columnTableModel != null && r<columnTableModel.getRowCount(); r++) {
					String columbProperty = (String) columnTableModel.getValueAt(r, 7);
					fieldNames.add(columbProperty);
			}
			modelSourceData.setFieldNames(fieldNames);			
			modelSourceData.setAuxiliaryParameters(auxRoleParams);
			
			// Parameter logging and the workspace log fetch run only when debug logging is on.
			if (Logger.isDebugEnabled(this)) {
				if (auxRoleParams != null) {
					Iterator selectedFiltersIter = auxRoleParams.iterator();
					while (selectedFiltersIter.hasNext()) {
						AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter)
								selectedFiltersIter.next();
						Logger.debug(this, "AuxiliaryQueryParameter " +
								auxQueryParam.getKey() + "=" + 
								auxQueryParam.getValue() + " (" +
								auxQueryParam.getGroup() + ")");
					}
				}			
				StringBuffer log = getSASLog(iWorkspace);
				Logger.debug(this, "SAS LOG: " + log.toString());
			}
		} catch (Exception e) {
			Logger.log(this, e);
			query.addMessage(e.getMessage());
			throw new ProviderDataException("ProviderDataException: " + 
					e.getMessage());
		} finally {
			// Closes the platform connection whenever one was obtained, on every exit from the
			// try, including the early null returns.
			try {
				if (cx != null) {
					cx.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return modelSourceData;
	}

	/**
	 * Converts query model and column table model to SQL query.
	 * 
	 * @param modelQuery ModelQuery for model data properties.
	 * @param libName String library name.
	 * @param tableName String table name.
	 * @param columns TableModel for table columns 
	 * @return String SQL query.
	 */
	private String getSQLQuery(ModelQuery modelQuery, String libName, String tableName, TableModel columns) {
		// COLUMNS parameters give each column id a statistic or GROUP; the filter parameter's
		// value is copied as written into the WHERE clause.
		List params = modelQuery.getAuxiliaryQueryParameters(AUX_PARAM_COLUMNS);
		List filters = modelQuery.getAuxiliaryQueryParameters("EDITOR_QUERY_FILTER");

		// The fallback query selects distinct values of the first column only, or * when the model
		// is empty; it is returned when there are no column parameters or no column is visible.
		// E.g. library SALES, table ORDERS and first column REGION give SELECT DISTINCT REGION
		// FROM SALES.ORDERS.
		String defaultColumn = "*";
		if (columns != null && columns.getRowCount() > 0)
			defaultColumn = (String) columns.getValueAt(0, 7);
					
		String query = "SELECT DISTINCT " + defaultColumn + " FROM " + libName + "." + tableName;
		

		if (params != null && params.size() >0) {
			String groupColumns = "";
			String selectColumns = "";
			// Iterate through columns and add to query string.
			for (int r=0; columns != null && r<columns.getRowCount(); r++) {
				String columnId = (String) columns.getValueAt(r, 5);
				String columnName = (String) columns.getValueAt(r, 7);
				String columnFormat = (String) columns.getValueAt(r, 8);
				String columnStat = "";
				// verify if field is visible (if there are no query property mappings, all are visible)
				boolean isVisible = modelQuery.getNameMappingForProperty(columnName) != null || modelQuery.getPropertyMappings().size() == 0;
				boolean groupColumn = false;
				// Lookup aux. params for stats & group by
				Iterator paramIter = params.iterator();
				// Every matching parameter is applied: with duplicates the last statistic wins,
				// and a GROUP entry turns grouping on without clearing a statistic set by another
				// entry.
				while (paramIter.hasNext()) {
					AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter) paramIter.next();
					if (columnId.equalsIgnoreCase(auxQueryParam.getKey())) {
						if ("GROUP".equalsIgnoreCase(auxQueryParam.getValue()))
							groupColumn = true;
						else
							columnStat = auxQueryParam.getValue();
					}
				}
				if (isVisible) {
					if (columnFormat != null && columnFormat.trim().length() > 0)
						columnFormat = " FORMAT=" + columnFormat;
					else
						columnFormat = "";
					// E.g. column AMOUNT with statistic SUM and format DOLLAR12.2 adds ",
					// SUM(AMOUNT) FORMAT=DOLLAR12.2 as AMOUNT"; with no statistic and no format it
					// adds ", AMOUNT as AMOUNT".
					if (columnStat.trim().length() != 0)
						selectColumns += ", " + columnStat + "(" + columnName + ")" + columnFormat + " as " + columnName;
					else
						selectColumns += ", " + columnName + columnFormat + " as " + columnName;
					// For group by copy SQL statement.
					if (groupColumn)
						groupColumns += "," + columnName;
				}
			}
			
			// substring(1) drops the leading comma of the first select item, and this SELECT
			// replaces the fallback query.
			if (selectColumns.trim().length() > 0) {
				query = "SELECT DISTINCT " + selectColumns.substring(1) + " FROM " + libName + "." + tableName;
				// Where
				if (filters != null && filters.size() > 0) {
					// Only the first filter parameter is used; a null or blank value adds no WHERE
					// clause.
					AuxiliaryQueryParameter filterParam = (AuxiliaryQueryParameter) filters.get(0);
					String filter = (filterParam != null) ? filterParam.getValue() : null;				
					if (filter != null && filter.trim().length() > 0)
						query += " WHERE " + filter;
				}
				// E.g. groupColumns ",REGION,YEAR" becomes " GROUP BY REGION,YEAR", so a full
				// query reads SELECT DISTINCT REGION as REGION, SUM(AMOUNT) as AMOUNT FROM
				// SALES.ORDERS GROUP BY REGION.
				if (groupColumns.trim().length() != 0) {
					query += " GROUP BY " + groupColumns.substring(1); 
				}
			}			
		}
		Logger.debug(this, "Generated SQL query: " + query);
		return query;
	}


	/**
	 * Fills an empty auxiliary parameter list with defaults for each column
	 * (SUM for numeric, GROUP otherwise) and an empty query filter.
	 */
	public void updateAuxParams(List auxRoleParams, TableModel columns) {
		
			// Acts only on an empty list, so parameters the query already has are left as they
			// are; columns with a blank id get no entry. E.g. REGION of type C and AMOUNT of type
			// N give GROUP and SUM entries, then the filter entry.
			if (auxRoleParams.size() == 0) {
				for (int r=0; columns != null && r<columns.getRowCount(); r++) {
					String columnId = (String) columns.getValueAt(r, 5);
					// Type is compared with N ignoring case; any other type, such as C, defaults
					// to GROUP.
					boolean isNumeric = "N".equalsIgnoreCase((String) columns.getValueAt(r, 6));

					if (columnId != null && columnId.trim().length() > 0) {
						AuxiliaryQueryParameter auxQueryParam = new AuxiliaryQueryParameter(AUX_PARAM_COLUMNS, columnId, 
								isNumeric ? "SUM" : "GROUP");
						auxRoleParams.add(auxQueryParam);
					}
				}
				// Empty filter entry with the same group name getSQLQuery queries; getSQLQuery
				// skips it while its value is blank.
				AuxiliaryQueryParameter auxQueryFilterParam = new AuxiliaryQueryParameter("EDITOR_QUERY_FILTER","EDITOR_QUERY_FILTER","");		
				auxRoleParams.add(auxQueryFilterParam);
			}
	}


	/**
	 * Returns SAS Log as a string.
	 * @param iWorkspace IWorkspace instance.
	 * @return StringBuffer SAS Log.
	 */
	private StringBuffer getSASLog(IWorkspace iWorkspace)
	throws GenericError {
		StringBuffer saslog = new StringBuffer();
		ILanguageService sasLanguage = iWorkspace.LanguageService();
		CarriageControlSeqHolder ccsh = new CarriageControlSeqHolder();
		LineTypeSeqHolder ltsh = new LineTypeSeqHolder();
		StringSeqHolder ssh = new StringSeqHolder();
		// Asks for up to Integer.MAX_VALUE lines in one call; only the text holder is read, and
		// each line is added after a newline.
		sasLanguage.FlushLogLines(java.lang.Integer.MAX_VALUE, ccsh, ltsh, ssh);

		for (int i=0; i<ssh.value.length; i++) 
			saslog.append("\n" + ssh.value[i]);
		return saslog;
	}

	
	/**
	 * Builds a browse tree: a root, one node per portal Library item whose metadata object is a
	 * SAS library, keyed by repository id, and under it one node per physical table, keyed by
	 * entity key. Null items and other object types are skipped, and each node's title is a
	 * multi-line tooltip with description, id and counts.
	 */
	public TreeNode getOMRTree(DashboardContext ctx) 
	throws DashboardServicesException, RemoteException, ServiceException {
		DashboardServices dboardServices = DashboardServices.getInstance();

		TreeNode root = new TreeNode("lib_root", DashboardUtil.getLocalizedString("omr.query.designer.libtree.txt", 
				ctx.getLocale()));
		root.setDefaultImage("FolderOpen2.gif");
		
		List libraries = dboardServices.getPortalItems(ctx, "Library", true);
		for (int l=0; l<libraries.size(); l++) {
			LinkInfo infoObj = (LinkInfo) libraries.get(l);
			MetadataInterface libObj = infoObj != null ? infoObj.getMetadataObject() : null;
			if (libObj instanceof OMRSASLibrary) {
				OMRSASLibrary omrLibrary = (OMRSASLibrary) libObj;
				TreeNode libNode = new TreeNode(omrLibrary.getReposId(), 
						omrLibrary.getName());
				libNode.setDescription(omrLibrary.getDescription());
				libNode.setTitle(
					DashboardUtil.getLocalizedString("DESCRIPTION.txt", ctx.getLocale()) + ": "+ omrLibrary.getDescription() + "\n"
					+ "Id: "+ omrLibrary.getReposId() + "\n"
					+ DashboardUtil.getLocalizedString("omr.query.designer.libtree.tooltip.tables.txt", ctx.getLocale()) + ": " + omrLibrary.getTables().size() + "\n"
					+ DashboardUtil.getLocalizedString("omr.query.designer.libtree.tooltip.libref.txt", ctx.getLocale()) + ": " + omrLibrary.getLibref());
				libNode.setDefaultImage("Library.gif");
				root.add(libNode);
								
				List tables = omrLibrary.getTables();
				for (int t=0; t<tables.size(); t++) {
					Object tableObj = tables.get(t);
					if (tableObj instanceof OMRPhysicalTable) {
						OMRPhysicalTable omrTable = (OMRPhysicalTable) tableObj;
						// Table nodes take the entity key as value while library nodes take the
						// repository id; a table's repository id appears only in its tooltip.
						TreeNode tableNode = new TreeNode(omrTable.getEntityKey(), 
								omrTable.getName());
						tableNode.setDescription(omrTable.getDescription());
						tableNode.setTitle(
							DashboardUtil.getLocalizedString("DESCRIPTION.txt", ctx.getLocale()) + ": " + omrTable.getDescription() + "\n"
							+ "Id: " + omrTable.getReposId() + "\n"
							+ DashboardUtil.getLocalizedString("omr.query.designer.libtree.tooltip.columns.txt", ctx.getLocale()) + ": " + omrTable.getColumns().size() + "\n"
							+ "DBMS: " + omrTable.getPhysicalTableAttributes().getDbmsType());
						
								
						tableNode.setDefaultImage("Table_metadata.gif");
						libNode.add(tableNode);
					}
				}
			}
		}
		return root;
	}

	/**
	 * The tree of getOMRTree as transfer objects for the query editor: the root, the libraries
	 * (by metadata id) and their tables (by entity key).
	 */
	public OmrTreeNode getOMRTreeData(DashboardContext ctx)
	throws DashboardServicesException, RemoteException, ServiceException {
		return toOmrTreeNode(getOMRTree(ctx));
	}

	/**
	 * Recursively copies each node's value, label, description and default image, then its
	 * children in order; the tooltip title is not copied.
	 */
	private OmrTreeNode toOmrTreeNode(TreeNode node) {
		OmrTreeNode data = new OmrTreeNode(node.getValue(), node.getLabel());
		data.setDescription(node.getDescription());
		data.setImage(node.getDefaultImage());
		for (int c=0; c<node.getChildCount(); c++)
			data.addChild(toOmrTreeNode((TreeNode) node.getChildAt(c)));
		return data;
	}

	/**
	 * Get TreeNode by name.
	 * 
	 * @param rootNode TreeNode to start searching from.
	 * @param name String name of tree node.
	 * @return TreeNode.
	 */
	public TreeNode getTreeNodeByName(TreeNode rootNode, String name) {
		// Depth-first, pre-order search comparing trimmed names without case; it returns the first
		// match or null, and the loop stops once a direct child or a recursive call sets parent.
		// name must not be null, since it is trimmed.
		TreeNode parent = null;
		if (rootNode == null)
			return null;
		else if (rootNode.getName().trim().equalsIgnoreCase(name.trim()))
			return rootNode;
		else if (rootNode.getChildCount() == 0)
			return null;
		else {
	        for (TreeNode node = (TreeNode)rootNode.getFirstChild();
                node != null && parent == null;
                node = (TreeNode)rootNode.getChildAfter(node)) {
	        	if (node.getName().trim().equalsIgnoreCase(name.trim()))
                    parent = node;
	            else
	        		parent = getTreeNodeByName(node, name);
	        }
		}
		return parent;
	}


	/**
	 * Builds one row per column of the table named by tableId, or returns null when the id does
	 * not resolve to a physical table. Cells 0 to 4 hold HTML for the editor grid (type icon,
	 * name, statistic select, group checkbox, visibility checkbox) and cells 5 to 8 hold column
	 * id, SAS type, physical name and format. A given query supplies the property mappings that
	 * set visibility and the COLUMNS parameters that override type defaults.
	 */
	public DefaultTableModel getColumnTableModel(DashboardContext ctx, String tableId, ModelQuery query)
	throws ServiceException, RemoteException, DashboardServicesException {
		DashboardServices dboardServices = DashboardServices.getInstance();

		final int COLUMN_COUNT = 9;
		String themeRoot = ctx.getThemeRoot();
		// Falls back to the default theme path when the context gives none, so image URLs still
		// resolve to a path.
		if (themeRoot == null)
			themeRoot = "SASTheme_default/themes/default/";
		List params = (query != null) ? query.getAuxiliaryQueryParameters(AUX_PARAM_COLUMNS) : null;
		
		MetadataInterface iTable = dboardServices.getMetadataObjectByOMRId(ctx.getUserContext(), tableId);
		DefaultTableModel dtm = null;
		if (iTable instanceof PhysicalTableInterface) {
			PhysicalTableInterface omrTable = (PhysicalTableInterface) iTable;
			Logger.debug(this, "Got OMRPhysicalTable for table ID: " + tableId + " (" + omrTable + ")");
			List columns = omrTable.getColumns();
			String[][] dataArray = new String[columns.size()][COLUMN_COUNT];
			// Only headers 0 to 4 are set; the headers of data columns 5 to 8 stay null.
			String[] columnNameArray = new String[COLUMN_COUNT];
			columnNameArray[0] = DashboardUtil.getLocalizedString("TYPE.txt", ctx.getLocale());
			columnNameArray[1] = DashboardUtil.getLocalizedString("omr.query.designer.columns.name.txt", ctx.getLocale());
			columnNameArray[2] = DashboardUtil.getLocalizedString("omr.query.designer.columns.summary.txt", ctx.getLocale());
			columnNameArray[3] = DashboardUtil.getLocalizedString("omr.query.designer.columns.group.txt", ctx.getLocale());			
			columnNameArray[4] = "<input type=\"checkbox\" onClick=\"toggleFieldVisibilities(this.checked)\"" + 
			" title=\"" + DashboardUtil.getLocalizedString("omr.query.designer.columns.enabled.txt", ctx.getLocale()) + "\">";
			
			// Property ids from the query's mappings; a column's visibility box is checked when
			// its display name is among them.
			List propIdArray = new ArrayList();
			if (query != null) {
				List propertyMappings = query.getPropertyMappings(); 
				for (int i=0; propertyMappings != null && i<propertyMappings.size();i++) {
					PropertyMapping propMapping = (PropertyMapping)propertyMappings.get(i);
					if (propMapping != null && propMapping.getPropertyId() != null)
						propIdArray.add(propMapping.getPropertyId());
				}			
			}
			for (int i=0;i<columns.size();i++) {
				Object colObj = columns.get(i);
				if (colObj instanceof ColumnInterface) {
					ColumnInterface omrColumn = (ColumnInterface) colObj;
			
					String columnId = omrColumn.getReposId();
					String optionsTag = "<option value=''>" + DashboardUtil.getLocalizedString("model.bracket.none.txt", ctx.getLocale()) + "</option>";
					String colTypeImage = themeRoot + "images/";
					String columnTitle =
						DashboardUtil.getLocalizedString("DESCRIPTION.txt", ctx.getLocale()) + ": " + omrColumn.getDescription() + "\n"
						+ "Id: " + omrColumn.getReposId() + "\n"
						+ DashboardUtil.getLocalizedString("TYPE.txt", ctx.getLocale()) + ": " + omrColumn.getColumnAttributes().getSasColumnType() + "\n"
						+ DashboardUtil.getLocalizedString("omr.query.designer.libtree.tooltip.length.txt", ctx.getLocale()) + ": " + omrColumn.getColumnAttributes().getSasColumnLength();
					boolean isNumeric = "N".equals(omrColumn.getColumnAttributes().getSasColumnType());
					SASFormat columnFormat = StringExpressionUtil.getSASFormat(omrColumn.getColumnAttributes().getSasFormat(), ctx.getLocale());
					boolean isDateColumn = (columnFormat == null)? false: columnFormat.isDateFormat() || columnFormat.isTimeFormat() || columnFormat.isDateTimeFormat();			
					// Same defaults as updateAuxParams: numeric columns use SUM and others are
					// grouped; matching parameters then override, and a GROUP entry can only turn
					// grouping on.
					String columnStat = isNumeric ? "SUM" : "";
					boolean groupColumn = !isNumeric;
					// With a null query this list is empty, so every visibility box starts
					// unchecked.
					boolean isVisible = propIdArray.contains(omrColumn.getName());
					// Lookup aux. params for stats & group by
					if (params != null) {
						Iterator paramIter = params.iterator();
						while (paramIter.hasNext()) {
							AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter) paramIter.next();
							if (columnId.equalsIgnoreCase(auxQueryParam.getKey())) {
								if ("GROUP".equalsIgnoreCase(auxQueryParam.getValue()))
									groupColumn = true;
								else
									columnStat = auxQueryParam.getValue();
							}
						}
					}
					if (isNumeric) {
						// A numeric column with a date, time or datetime format gets the date icon
						// but still the numeric statistic list.
						colTypeImage += isDateColumn ? "DateTime.gif" : "MeasureItemType.gif";
						for (int s=0; s<SUM_STATS_NUM.length; s++) {
							optionsTag += "<option " + (SUM_STATS_NUM[s].equalsIgnoreCase(columnStat) ? "selected" : "") + " value='" + 
								SUM_STATS_NUM[s] + "'>" + SUM_STATS_NUM[s] + "</option>";
						}
					} else { 
						colTypeImage += "CategoryItemType.gif";
						for (int s=0; s<SUM_STATS_CAT.length; s++) {
							optionsTag += "<option "+ (SUM_STATS_CAT[s].equalsIgnoreCase(columnStat) ? "selected" : "") + " value='" + 
								SUM_STATS_CAT[s] + "'>" + SUM_STATS_CAT[s] + "</option>";
						}
					}
					String[] dataRow = new String[COLUMN_COUNT];
				
					dataRow[0] = "<img src='" + colTypeImage + "'" + " alt='" + columnTitle + "' border='0'/>";
					dataRow[1] = omrColumn.getName();
					// Element ids embed the column id, e.g. _col_sum_ plus the id, so each
					// column's controls have distinct ids that are passed to the named handlers;
					// the statistic select is disabled while the column is grouped.
					dataRow[2] = "<select id='_col_sum_" + columnId + "' " + 
						(groupColumn ? "disabled" : "") + " class='spm_lowertoolbarcombo' style='width:120px;'" +
						" onchange='updatedGroupSelection(\"" + columnId + "\");'" +
						">" + optionsTag + "</select>";
					dataRow[3] = "<input id='_col_group_" + columnId + "' " + 
						(groupColumn ? "checked" : "") +
						" type='checkbox'" + 
						" onClick='updatedSumSelection(\"" + columnId + "\")'" + 
						"/>";
					dataRow[4] = "<input name='" + omrColumn.getColumnAttributes().getSasColumnName() + "' id='_col_show_" + columnId + "' " + 
						(isVisible ? "checked" : "") +
						" type='checkbox'" + 
						" onClick='updatedVisibleSelection(\"" + columnId + "\")'" + 
						"/>"; 
					dataRow[5] = columnId;
					dataRow[6] = omrColumn.getColumnAttributes().getSasColumnType();
					dataRow[7] = omrColumn.getColumnAttributes().getSasColumnName();
					dataRow[8] = omrColumn.getColumnAttributes().getSasFormat();

					dataArray[i] = dataRow;
				}
				else
					Logger.debug(this, "Column is not OMRColumn: " + colObj.getClass());
			}
		
			dtm = new DefaultTableModel(dataArray,columnNameArray);
		}

		return dtm;
	}

	/**
	 * Returns the location of the query editor JSP tile.
	 */
	@Override
	public String getQueryEditorTile() {
		return "/tiles-components/omrQueryPane.jsp";
	}


	/**
	 * Maps a JDBC type code to DATE, NUMERIC or STRING; any code not listed, such as BOOLEAN or
	 * BLOB, gives null.
	 */
	private String deriveType(int type) {
		String sType = null;
		switch (type) {
			case java.sql.Types.DATE:
			case java.sql.Types.TIMESTAMP:
			case java.sql.Types.TIME: { sType = "DATE"; break; }
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.REAL:
			case java.sql.Types.INTEGER:
			case java.sql.Types.BIGINT:
			case java.sql.Types.BIT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.TINYINT: {sType = "NUMERIC"; break; }
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR: {sType = "STRING"; break; }
		}
		return sType;
	}

}
