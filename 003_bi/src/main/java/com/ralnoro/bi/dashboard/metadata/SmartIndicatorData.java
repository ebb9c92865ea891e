package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.domain.IndicatorData;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.domain.ModelQuery;
import com.ralnoro.bi.dashboard.domain.text.LocalizableText;
import com.ralnoro.bi.dashboard.domain.text.LocalizableTextBundle;
import com.ralnoro.bi.dashboard.domain.text.LocalizableTextList;
import com.ralnoro.entities.GUID;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.DefaultImportItem;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.PublicObjectInterface;
import com.ralnoro.text.Message;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A simple wrapper class for the IndicatorDataEntry service object.
 */
public class SmartIndicatorData extends SmartDashboardFramework
	implements SmartIndicatorDataInterface
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(SmartIndicatorData.class);
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORDATA;

	/**
	 * Default constructor.
	 * @throws RemoteException if there is a problem with accessing the metadata object.
	 */
	public SmartIndicatorData()
		throws RemoteException
	{
		super();
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param transformation is the Transformation interface that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorData(Transformation transformation)
		throws RemoteException
	{
		super(transformation);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param impl is the TransformationImpl that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorData(TransformationImpl impl)
		throws RemoteException
	{
		super(impl);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param stub is the TransformationImpl_Stub that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorData(TransformationImpl_Stub stub)
		throws RemoteException
	{
		super(stub);
	}

	/**
	 * Verify that all dependent objects are also promoted.
	 * @param operation the export operation.
	 * @param bundle is the resource bundle for the error/warning messages.
	 * @param key is the key to the error/warning message.
	 * @return true when all dependent objects are also promoted.  Otherwise, false is returned.
	 */
	@Override
	protected boolean verifyDependentObjects(ExportOperationInterface operation, ResourceBundle bundle, String key)
	{
		try
		{
			Document doc = getDocument();

			// The stored XML is bound back into the domain model so the model queries can be
			// walked; any failure from here on is swallowed and the method reports true.
			Object object = MappingBinder.getInstance().unmarshall(SmartIndicatorData.class, doc);

			IndicatorData id = (IndicatorData)object;

			List<ModelQuery> queries = id.getModelQueries();
			// An entry with no model queries has no data source to depend on, so it passes.
			if (queries == null || queries.size() == 0) return true;

			for (ModelQuery query : queries)
			{
				String provider = query.getModelProvider();
				String p = null;

				boolean isInfomap = "infomap".equals(provider);
				boolean isSTP = "stp".equals(provider);
				boolean isOMR = "omr".equals(provider);

				// Only the infomap, stp and omr providers name a data source in metadata; queries
				// from other providers are not checked.
				if (isInfomap || isSTP || isOMR)
				{
					LocalizableTextBundle ltb = query.getLocalizedTextBundle();
					if (ltb == null) continue;

					List<LocalizableTextList> ltlList = ltb.getLocalizedTextLists();
					if (ltlList == null || ltlList.size() == 0) continue;

					String errpath = null;
					String metapath = null;
					String sbip = null;

					for (LocalizableTextList ltl : ltlList)
					{
						List<LocalizableText> ltList = ltl.getLocalizedTexts();
						if (ltList == null || ltList.size() == 0) continue;

						for (LocalizableText lt : ltList)
						{
							// The query name is display text, not a location, so it is never taken
							// as the data source path.
							if ("queryName".equals(lt.getId())) continue;

							p = lt.getText();
							if (p == null) continue;

							// A text already in SBIP form is used as is and ends the scan of this
							// text list; any other non-null text is kept as a candidate metadata
							// path, the last one seen winning.
							if (p.startsWith("SBIP"))
							{
								sbip = p;
								break;
							}
							else
							{
								metapath = p;
							}
						}

						// An SBIP found directly takes precedence over any metadata path lookup.
						if (sbip != null) break;

						if (metapath == null) continue;

						//We have a metadata path of the data source
						//If we can find the SBIP to the object using the metadata path then use the SBIP as a starting point
						errpath = metapath;
						try
						{
							MetadataInterface mi = getRepository().fetch(metapath);
							// A path the repository does not know moves on to the next text list
							// rather than failing the check.
							if (mi == null) continue;

							sbip = mi.getPathUrl().toString();
							break;
						}
						catch(Exception ex)
						{
							//Ignore this and move on to the next text list...
						}
					}

					if (sbip != null)
					{
						//ok now that we have the SBIP to the data source lets see if it will be promoted (is within the export list)
						PathUrl purl = new PathUrl(sbip);
						// The second argument asks for a lookup that also matches items implied by
						// the export, so only a data source truly outside the export list fails
						// here.
						if (operation.getPromotionItem(purl, true) == null)
						{
							//We didn't find it so lets create an error message for the user
							operation.getLogger().warn(Message.format(bundle, key, purl.getDisplayPath(), getPathUrl().getDisplayPath()));
							return false;
						}
					}
					else
					{
						//No data source could be resolved for the query, so let's create a warning message...
						operation.getLogger().warn(Message.format(bundle, key, errpath == null ? provider + "???" : errpath, getPathUrl().getDisplayPath()));
						// The first unresolved or unexported data source stops the check; later
						// queries are not examined.
						return false;
					}
				}
			}
		}
		catch(Exception ex)
		{
			//Verification failures are not treated as missing dependencies
		}

		return true;
	}

	/**
	 * Get the list of dependent objects.
	 * @param operation the export operation.
	 * @return the list of dependent objects.
	 */
	@Override
	protected List<SimpleLogicalObjectInterface> getDependentObjects(ExportOperationInterface operation)
	{
		// Stays null until a dependent is found, so callers get null rather than an empty list
		// when nothing needs adding.
		List<SimpleLogicalObjectInterface> result = null;

		try
		{
			Document doc = getDocument();

			Object object = MappingBinder.getInstance().unmarshall(SmartIndicatorData.class, doc);

			IndicatorData id = (IndicatorData)object;

			RepositoryInterface repository = getRepository();
			Factory factory = Factory.getInstance();

			//Get the exported objects list
			List<PublicObjectInterface> expObjs = operation.getExportedObjects();

			List<ModelQuery> queries = id.getModelQueries();
			if (queries == null || queries.size() == 0) return null;

			for (ModelQuery query : queries)
			{
				String provider = query.getModelProvider();
				String url = null;

				boolean isInfomap = "infomap".equals(provider);
				boolean isSTP = "stp".equals(provider);
				boolean isOMR = "omr".equals(provider);

				if (isInfomap || isSTP || isOMR)
				{
					LocalizableTextBundle ltb = query.getLocalizedTextBundle();
					if (ltb == null) continue;

					List<LocalizableTextList> ltlList = ltb.getLocalizedTextLists();
					if (ltlList == null || ltlList.size() == 0) continue;

					//Search the given query object for the dependent object
					for (LocalizableTextList ltl : ltlList)
					{
						List<LocalizableText> ltList = ltl.getLocalizedTexts();
						if (ltList == null || ltList.size() == 0) continue;

						for (LocalizableText lt : ltList)
						{
							// Infomap and omr queries keep their location under the id
							// "queryPath", stp queries under "query"; only these ids are read.
							if ((isInfomap || isOMR) && "queryPath".equals(lt.getId()) ||
								isSTP && "query".equals(lt.getId()))
							{
								url = lt.getText();
								// Only SBIP-form texts count as dependents; a later matching text
								// in the same list may still supply one.
								if (url.startsWith("SBIP") == false) url = null;
								else break;
							}
						}

						if (url != null) break;
					}
					
					if (url != null)
					{
						//Check the export object list to see if it is already part of it or not
						//If it is, we don't need to add it again
						if (expObjs != null)
						{
							for (PublicObjectInterface expObj : expObjs)
							{
								String p = expObj.getPathUrl().toString();
								// The scan continues after a match, so url ends null whenever any
								// exported object has the same path.
								if (p.equals(url)) url = null;
							}
						}

						if (url != null)
						{
							//Add it to the dependent list
							try
							{
								PathUrl pathUrl = new PathUrl(url);
								MetadataInterface mqMI = repository.getObjectByPath(pathUrl);
								// The logical object is built from the live metadata so it carries
								// the repository's own name, identifier and type.
								TypeInterface ti = factory.getTypeInterface(mqMI.getType());
								SimpleLogicalObject object2 = new SimpleLogicalObject(mqMI.getName(), mqMI.getIdentifier(), ti);

								if (result == null) result = new ArrayList<SimpleLogicalObjectInterface>();
								result.add(object2);
							}
							catch(Exception ex)
							{
								// One unresolvable data source is logged and skipped so the other
								// queries can still contribute dependents.
								logger.warn("Failed to add dependent object: " + url);
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.warn("Failed to get dependent objects (SmartIndicatorData).", ex);
		}

		return result;
	}

	/**
	 * A callback API to the service to provide an oppurtunity for fixing some content into the importing indicator data entry object.
	 * The fix is to ensure the model query link is updated with the configured data source in the import stage.
	 * @param doc the indicator data entry service formatted XML document.
	 * @param srcPath is the source paths of the importing objects.
	 * @param destPath is the destination paths of the importing objects to be created during the import operation.
	 * @param inputStreamMap is the resource files associated with each source path (the key).  These will also be imported.
	 * @param operation is the current import operation the importing current dashboard object.
	 * @return the updated document or null if no updated applied to the given document.
	 */
	@Override
	protected Document fixImportedObjectContent(Document doc, String[] srcPath, String[] destPath, Map<String, InputStream> inputStreamMap, ImportOperationInterface operation)
	{
		Document result = null;
		String idefPath = null;

		try
		{		
			idefPath = getPathUrl().toString();

			//Unmarshall the document...
			Object o = MappingBinder.getInstance().unmarshall(SmartIndicatorData.class, doc);
			IndicatorData id = (IndicatorData)o;

			//The ID must be unique
			id.setId(GUID.newGUID());

			List<ModelQuery> queries = id.getModelQueries();
			// Returning null here means no change is written, so the new GUID is also dropped when
			// there are no queries.
			if (queries == null || queries.size() == 0) return null;

			RepositoryInterface repository = getRepository();

			//Flag to identify whether or not the entry has been modified
			boolean isUpdated = true;

			for (ModelQuery query : queries)
			{
				String provider = query.getModelProvider();
				String url = null;

				boolean isInfomap = "infomap".equals(provider);
				boolean isSTP = "stp".equals(provider);
				boolean isOMR = "omr".equals(provider);

				if (isInfomap || isSTP || isOMR)
				{
					LocalizableTextBundle ltb = query.getLocalizedTextBundle();
					if (ltb == null) continue;

					List<LocalizableTextList> ltlList = ltb.getLocalizedTextLists();
					if (ltlList == null || ltlList.size() == 0) continue;

					//Search the given query object for the dependent object
					for (LocalizableTextList ltl : ltlList)
					{
						List<LocalizableText> ltList = ltl.getLocalizedTexts();
						if (ltList == null || ltList.size() == 0) continue;

						for (LocalizableText lt : ltList)
						{
							if ((isInfomap || isOMR) && "queryPath".equals(lt.getId()) ||
								isSTP && "query".equals(lt.getId()))
							{
								url = lt.getText();
								if (url.startsWith("SBIP") == false)
								{
									url = null;
								}
								else
								{
									try
									{
										//Get the associated promotion item for the source data path...
										PathUrl pathUrl = new PathUrl(url);
										// A data source that is part of the same import has a
										// promotion item giving its target location.
										DefaultImportItem pi = (DefaultImportItem)operation.getPromotionItem(pathUrl, true);

										String newUrl = null;

										if (pi == null)
										{
											//No promotion item for the data source, so keep the original path
											newUrl = url;
										}
										else
										{
											// The query path is rewritten to where the data source
											// will land, in the form built from the target path,
											// name and "(type)" suffix.
											newUrl = fixImportedObjectPath(idefPath, pi.getTargetPath(), pi.getName(), "(" + pathUrl.getType() + ")");
											lt.setText(newUrl);
										}

										// For infomap and omr the "query" text in the same list
										// holds the entity key, which must follow the new path;
										// stp has no such companion text.
										if (isInfomap || isOMR)
										{
											String ekey = null;
											try
											{
												MetadataInterface mi = repository.getObjectByPath(new PathUrl(newUrl));
												ekey = mi.getEntityKey();

												for (LocalizableText ltx : ltList)
												{
													if ("query".equals(ltx.getId()))
													{
														ltx.setText(ekey);
														break;
													}
												}
											}
											catch(Exception ex)
											{
												//Leave the query text unchanged if the entity key cannot be resolved.
											}
										}

										isUpdated = true;
									}
									catch(Exception ex)
									{
										logger.warn("Unable to fix source data reference [" + url + "] for indicator data: " + idefPath);
										// A failure on this text skips to the next text in the
										// list, leaving this query path unchanged.
										continue;
									}

									// Once one SBIP path is handled the rest of this text list is
									// not scanned; url being non-null also ends the outer loop.
									break;
								}
							}
						}

						if (url != null) break;
					}
				}
			}

			if (isUpdated == true)
			{
				result = MappingBinder.getInstance().marshall(SmartIndicatorData.class, id);
			}
		}
		catch(Exception ex)
		{
			// Any failure returns null, so the document is imported without the new id or path
			// fixes.
			logger.error("Failed to include importing indicator config of indicator: " + idefPath);
		}

		return result;
	}

	@Override
	public DashboardUtil.TYPE_KEY getTypeKey()
	{
		return type_key;
	}

	@Override
	public Class<?> getServiceObjectClass()
	{
		// Ties this wrapper to the indicator data entry service object used for (un)marshalling.
		return OMRIndicatorDataEntry.class;
	}
}
