/*
 * Represents a dashboard indicator as repository metadata: it reads display properties with fixed
 * fallbacks and takes part in promotion (export and import). On export, the indicator's own XML is
 * unmarshalled into an Indicator. Its model config, its indicator configuration (found by name
 * under the system root) and that configuration's range definitions are then resolved to
 * repository paths. Those paths are used to check that the objects are in the promotion, to list
 * them as dependent objects, or to stream their content. On import, fixImportedObjectContent reads
 * the streams under the same keys that getDependentObjectsByStream produced, writes renamed copies
 * of the configuration and prompt content into the target repository, and repoints reference paths
 * and keys to target objects before re-marshalling the indicator.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.domain.AlertConfig;
import com.ralnoro.bi.dashboard.domain.Indicator;
import com.ralnoro.bi.dashboard.domain.IndicatorConfig;
import com.ralnoro.bi.dashboard.domain.InfoGraphConfig;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.domain.NotificationConfig;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.domain.Range;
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
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.OMRID;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.report.repository.adapter.BaseMetadataAdapter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.PublicObjectInterface;
import com.ralnoro.text.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SmartIndicator extends SmartDashboardFramework implements SmartIndicatorInterface {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SmartIndicator.class);

	// The object type.
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATOR;

	// Property keys
	public static String PROPERTY_WIDTH = "width";
	public static String PROPERTY_HEIGHT = "height";
	public static String PROPERTY_HAS_PROMPTS = "hasPrompts";
	public static String PROPERTY_DISPLAY_TYPE = "displayType";

	// Property default values
	public static String PROPERTY_WIDTH_DEFAULT = "0";
	public static String PROPERTY_HEIGHT_DEFAULT = "0";
	/**
	 * Used when hasPrompts has no stored value or the lookup throws; the width and height defaults
	 * are the string "0" because those getters return the raw property string.
	 */
	public static boolean PROPERTY_HAS_PROMPTS_DEFAULT = false;

	/**
	 * SmartIndicator constructor.
	 */
	public SmartIndicator() throws RemoteException {
		super();
	}

	/**
	 * @param parent Transformation
	 * @throws RemoteException
	 */
	public SmartIndicator(Transformation parent) throws RemoteException {
		super(parent);
	}

	/**
	 * Constructor
	 * 
	 * @param parent  TransformationImpl
	 * @throws RemoteException
	 */
	public SmartIndicator(TransformationImpl parent) throws RemoteException {
		super(parent);
	}

	/**
	 * Constructor
	 * 
	 * @param parent  TransformationImpl_Stub
	 * @throws RemoteException
	 */
	public SmartIndicator(TransformationImpl_Stub parent) throws RemoteException {
		super(parent);
	}

	/**
	 * Gets the Type Key for the object.
	 * 
	 * @return Type
	 */
	public DashboardUtil.TYPE_KEY getTypeKey() {
		// Always INDICATOR, taken from the static type_key shared by all instances.
		return type_key;
	}

	/**
	 * Drains the stream into memory in 8192-byte chunks until read returns -1; an empty stream
	 * yields an empty array. The stream is not closed here, so callers close it in their finally
	 * blocks.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	/**
	 * Gets the service object's Class.
	 * 
	 * @return Class
	 */
	public Class<?> getServiceObjectClass() {
		// The service object class is the repository entry type OMRIndicatorEntry, not this class.
		return OMRIndicatorEntry.class;
	}

	public String getWidth() {
		String val;
		try {
			// The stored string is returned unchanged, so a non-numeric width passes through; only
			// a missing value or a failing lookup falls back to "0".
			val = PropertySetter.getProperty(this, PROPERTY_WIDTH);
			if (val == null) {
				val = PROPERTY_WIDTH_DEFAULT;
			}
		} catch (Exception e) {
			val = PROPERTY_WIDTH_DEFAULT;
		}
		return val;
	}

	public String getHeight() {
		String val;
		try {
			// As in getWidth, both a missing value and a failing lookup end up as "0".
			val = PropertySetter.getProperty(this, PROPERTY_HEIGHT);
			if (val == null) {
				val = PROPERTY_WIDTH_DEFAULT;
			}
		} catch (Exception e) {
			val = PROPERTY_HEIGHT_DEFAULT;
		}
		return val;
	}

	public boolean hasPrompts() {
		boolean rtn;
		try {
			String val = PropertySetter.getProperty(this, PROPERTY_HAS_PROMPTS);
			if (val == null) {
				rtn = PROPERTY_HAS_PROMPTS_DEFAULT;
			} else {
				// Only a case-insensitive "true" gives true; "TRUE" does too, but "yes" or "1"
				// give false.
				rtn = ("true".equalsIgnoreCase(val)) ? true : false;
			}
		} catch (Exception e) {
			rtn = PROPERTY_HAS_PROMPTS_DEFAULT;
		}
		return rtn;
	}

	public String getDisplayType() {
		String rtn = null;
		try {
			// There is no default for the display type: a missing value or any lookup failure
			// returns null, so callers must handle null.
			rtn = PropertySetter.getProperty(this, PROPERTY_DISPLAY_TYPE);
		} catch (Exception e) {
			rtn = null;
		}
		return rtn;
	}

	/*
	 * Validates the included (dependent) objects. (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#verifyDependentObjects
	 * (com.ralnoro.metadata.promotion.ExportOperationInterface,
	 * java.util.ResourceBundle, java.lang.String) If the object's depedencies are
	 * not met, return false. Otherwise, return true.
	 */
	protected boolean verifyDependentObjects(ExportOperationInterface operation, ResourceBundle bundle, String key) {
		// Checks the model config first and then each range definition of the indicator's
		// configuration. Returns false at the first one the export operation does not hold as a
		// promotion item, after logging the bundle message formatted with the missing path and
		// this indicator's path.
		try {
			Document doc = this.getDocument();
			// The indicator's own XML is unmarshalled to reach the locations it references.
			Object o = com.ralnoro.bi.dashboard.domain.MappingBinder.getInstance().unmarshall(SmartIndicator.class, doc);
			Indicator i = (Indicator) o;
			RepositoryInterface repository = this.getRepository();
			ObjectLocation mcLoc = i.getIndicatorModelConfigLocation();
			if (mcLoc != null) {
				String p = mcLoc.getPath();
				if (!p.startsWith("SBIP://"))
					p = DashboardUtil.getProductRootPath(repository) + "ModelConfigs/" + p + "." + "imx" + "(IndicatorData)";
				PathUrl purl;
				if (operation.getPromotionItem(purl = new PathUrl(p)) == null) {
					operation.getLogger().warn(Message.format(bundle, key, purl.getDisplayPath(), this.getPathUrl().getDisplayPath()));
					return false;
				}
			}
			// The configuration is located not by a stored path but by the custom name of its
			// location, under the system root rather than the product root, e.g. custom "Sales"
			// gives "IndicatorConfigs/Sales.icx(IndicatorConfiguration)".
			String icName = i.getIndicatorConfigLocation().getCustom() + "." + "icx";
			String path = DashboardUtil.getSystemRootPath(repository) + "IndicatorConfigs/" + icName + "(IndicatorConfiguration)";
			MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
			Document icDoc = ((SmartDashboardFramework) mi).getDocument();
			o = MappingBinder.getInstance().unmarshall(SmartIndicatorConfiguration.class, icDoc);
			IndicatorConfig icO = (IndicatorConfig) o;
			List<Range> ranges = icO.getRanges();
			if (ranges != null) {
				ObjectLocation rLoc;
				String p;
				String basePath = DashboardUtil.getProductRootPath(repository) + "RangeDefinitions/";
				for (Range range : ranges) {
					rLoc = range.getRangeDefinitionLocation();
					// Ranges without a definition location or with an empty path have nothing to
					// check and are skipped.
					if (rLoc == null)
						continue;
					p = rLoc.getPath();
					if (p == null || p.length() == 0)
						continue;
					// Bare range names resolve under RangeDefinitions with the .rdx extension and
					// the (Range) suffix.
					if (!p.startsWith("SBIP://"))
						p = basePath + p + "." + "rdx" + "(Range)";
					PathUrl purl;
					if (operation.getPromotionItem(purl = new PathUrl(p)) == null) {
						operation.getLogger().warn(Message.format(bundle, key, purl.getDisplayPath(), this.getPathUrl().getDisplayPath()));
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	/*
	 * Returns the included InputStream objects. (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#getDependentObjectsByStream
	 * (com.ralnoro.metadata.promotion.ExportOperationInterface)
	 */
	protected Map<String, InputStream> getDependentObjectsByStream(ExportOperationInterface operation) {
		// Stays null when neither stream is found; the keys used here (the configuration's public
		// type and "PromptContent") are the ones fixImportedObjectContent looks up on import.
		Map<String, InputStream> map = null;
		Document doc;
		Object o;
		try {
			doc = this.getDocument();
			o = MappingBinder.getInstance().unmarshall(SmartIndicator.class, doc);
			Indicator i = (Indicator) o;
			RepositoryInterface repository = this.getRepository();
			String basePath = DashboardUtil.getSystemRootPath(repository) + "IndicatorConfigs/";
			String path;
			String icName = i.getIndicatorConfigLocation().getCustom() + "." + "icx";
			path = basePath + icName + "(IndicatorConfiguration)";
			MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
			// Configuration content is read from the same system-root path that
			// verifyDependentObjects and getDependentObjects build.
			InputStream iStream = ((SmartDashboardFramework) mi).getInputStream();
			if (iStream != null) {
				map = new HashMap<String, InputStream>();
				map.put(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION), iStream);
			}
			ObjectLocation prmLoc = i.getPromptContentLocation();
			if (prmLoc != null) {
				path = prmLoc.getPath();
				if (path != null && path.length() > 0) {
					mi = repository.getObjectByPath(new PathUrl(path));
					iStream = ((SmartDashboardFramework) mi).getInputStream();
					if (map == null)
						map = new HashMap<String, InputStream>();
					// The prompt stream is stored under this key even if getInputStream returned
					// null.
					map.put("PromptContent", iStream);
				}
			}
			logger.warn("Failed to get dependent objects using stream (SmartIndicator).");
		} catch (Exception e) {
			logger.warn("Failed to get dependent objects using stream (SmartIndicator).", e);
		}
		return map;
	}

	/*
	 * Returns the included objects. (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#getDependentObjects
	 * (com.ralnoro.metadata.promotion.ExportOperationInterface)
	 */
	protected List<SimpleLogicalObjectInterface> getDependentObjects(ExportOperationInterface operation) {
		// Lists the model config and the range definitions as SimpleLogicalObjects (name,
		// identifier, public type) so the export can include them. Any whose path string equals
		// that of an object already being exported is left out. Returns null when none are added.
		List<SimpleLogicalObjectInterface> result = null;
		try {
			Document doc = this.getDocument();
			Object o = MappingBinder.getInstance().unmarshall(SmartIndicator.class, doc);
			Indicator i = (Indicator) o;
			RepositoryInterface repository = this.getRepository();
			Factory factory = Factory.getInstance();
			String path;
			MetadataInterface mi;
			List<PublicObjectInterface> expObjs = operation.getExportedObjects();
			ObjectLocation mcLoc = i.getIndicatorModelConfigLocation();
			if (mcLoc != null) {
				String mcPath = mcLoc.getPath();
				if (!mcPath.startsWith("SBIP://"))
					mcPath = DashboardUtil.getProductRootPath(repository) + "ModelConfigs/" + mcPath + "." + "imx" + "(IndicatorData)";
				if (expObjs != null) {
					for (PublicObjectInterface expObj : expObjs) {
						String p = expObj.getPathUrl().toString();
						if (p.equals(mcPath)) {
							// Setting mcPath to null marks the model config as already exported,
							// which skips the lookup below.
							mcPath = null;
						}
					}
				}
				if (mcPath != null) {
					// A failed lookup drops only the model config; the ranges are still gathered.
					try {
						MetadataInterface mcMI = repository.getObjectByPath(new PathUrl(mcPath));
						TypeInterface ti = factory.getTypeInterface(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORDATA));
						SimpleLogicalObject object = new SimpleLogicalObject(mcMI.getName(), mcMI.getIdentifier(), ti);
						result = new ArrayList<SimpleLogicalObjectInterface>();
						result.add(object);
					} catch (Exception e) {
						logger.warn("Failed to add dependent object: " + mcPath);
					}
				}
			}
			String icName = i.getIndicatorConfigLocation().getCustom() + "." + "icx";
			path = DashboardUtil.getSystemRootPath(repository) + "IndicatorConfigs/" + icName + "(IndicatorConfiguration)";
			mi = repository.getObjectByPath(new PathUrl(path));
			Document icDoc = ((SmartDashboardFramework) mi).getDocument();
			o = MappingBinder.getInstance().unmarshall(SmartIndicatorConfiguration.class, icDoc);
			IndicatorConfig icO = (IndicatorConfig) o;
			List<Range> ranges = icO.getRanges();
			// A set, so a range definition used by several ranges is listed once; its iteration
			// order decides the order in which ranges follow the model config in the result.
			Set<String> depRanges = new HashSet<String>();
			String basePath = DashboardUtil.getProductRootPath(repository) + "RangeDefinitions/";
			if (ranges != null) {
				for (Range range : ranges) {
					ObjectLocation rLoc = range.getRangeDefinitionLocation();
					if (rLoc == null)
						continue;
					path = rLoc.getPath();
					if (path == null || path.length() == 0)
						continue;
					if (!path.startsWith("SBIP://"))
						path = basePath + path + "." + "rdx" + "(Range)";
					if (!depRanges.contains(path)) {
						depRanges.add(path);
					}
				}
			}
			if (expObjs != null) {
				// Ranges already among the exported objects are removed before any repository
				// lookups.
				for (PublicObjectInterface expObj : expObjs) {
					String p = expObj.getPathUrl().toString();
					if (depRanges.contains(p))
						depRanges.remove(p);
				}
			}
			Iterator<String> paths = depRanges.iterator();
			if (paths != null) {
				TypeInterface ti = factory.getTypeInterface(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.RANGE));
				while (paths.hasNext()) {
					String p = paths.next();
					// Each range lookup fails on its own: a missing object is logged and the rest
					// are still added.
					try {
						mi = repository.getObjectByPath(new PathUrl(p));
						SimpleLogicalObject object = new SimpleLogicalObject(mi.getName(), mi.getIdentifier(), ti);
						if (result == null)
							result = new ArrayList<SimpleLogicalObjectInterface>();
						result.add(object);
					} catch (Exception e) {
						logger.warn("Unable to get dependent object: " + p, e);
					}
				}
			}
		} catch (Exception e) {
			// A failure outside the inner guards, such as the configuration not resolving, returns
			// whatever was collected so far, possibly null.
			logger.warn("Failed to get dependent objects (SmartIndicator).", e);
		}
		return result;
	}

	/*
	 * Makes sure the fields are correct and have the right values. (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#fixImportedObjectContent
	 * (org.w3c.dom.Document, java.lang.String[], java.lang.String[],
	 * java.util.Map, com.ralnoro.metadata.promotion.ImportOperationInterface)
	 */
	protected Document fixImportedObjectContent(Document doc, String[] srcPath, String[] destPath, Map<String, InputStream> inputStreamMap, ImportOperationInterface operation) {
		// The result stays null unless some reference changed (icUpdated) and no step outside the
		// inner guarded blocks throws; only then is the updated indicator marshalled.
		Document result = null;
		String idefPath = null;
		try {
			// This object's identifier feeds the renamed configuration and prompt content names,
			// so each imported indicator gets its own copies.
			String idefId = getIdentifier();
			idefPath = this.getPathUrl().toString();
			Object o = MappingBinder.getInstance().unmarshall(SmartIndicator.class, doc);
			Indicator i = (Indicator) o;
			// The fresh id and guid set here are written out only when icUpdated ends up true.
			i.setId(GUID.newGUID());
			i.setGuid(GUID.newGUID());
			ObjectLocation icLoc = i.getIndicatorConfigLocation();
			String icName = icLoc.getCustom();
			boolean isICContentAvailable = false;
			try {
				// A null inputStreamMap throws here and is read as no content available.
				isICContentAvailable = inputStreamMap.containsKey(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION));
			} catch (Exception e1) {
			}
			boolean icUpdated = false;
			if (icName != null && isICContentAvailable) {
				int oldIcNameLen = icName.length();
				// An inherited name ends in a 17-character id suffix with '_' at length-18 and
				// length-9, e.g. "Sales_A1B2C3D4_B5E6F7G8" (length 23, '_' at 5 and 14); it
				// becomes "Sales_" plus this object's identifier with '.' turned into '_'. Names
				// shorter than 18 characters cannot end in such a suffix and are kept.
				if (oldIcNameLen >= 18 && icName.charAt(oldIcNameLen - 18) == '_' && icName.charAt(oldIcNameLen - 9) == '_') {
					icName = icName.substring(0, (oldIcNameLen - 17)) + idefId.replace('.', '_');
					icLoc.setCustom(icName);
					icUpdated = true;
				}
			}
			RepositoryInterface repository = this.getRepository();
			FolderInterface icFolder = getFolder(DashboardUtil.getSystemRootPath(repository) + "IndicatorConfigs");
			DefaultImportItem dii;
			if (icFolder != null) {
				DirectoryInterface dir = (DirectoryInterface) icFolder.newServiceObject();
				OMRID omrid = ((OMRReportDirectory) dir.getMetadataObject()).getOMRID();
				String tokenName = null;
				// The token name depends on the directory: with no OMRID and a BaseMetadataAdapter
				// it is the name with .icx plus the public type twice, separated by '|'; otherwise
				// it is just the name with .icx.
				if (omrid == null && dir instanceof BaseMetadataAdapter) {
					tokenName = icName + "." + "icx" + "|" + DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION) + "|" + DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION);
				} else
					tokenName = icName + "." + "icx";
				OMRIndicatorConfigurationEntry instantiator = new OMRIndicatorConfigurationEntry(omrid);
				// No entry is created without incoming configuration content, and the block below
				// then writes nothing.
				EntryInterface icEntry = isICContentAvailable ? dir.createEntry(tokenName, instantiator) : null;
				OutputStream outStr = null;
				InputStream icInpStr = null;
				ByteArrayInputStream bais = null;
				InputSource inpSrc = null;
				try {
					if (isICContentAvailable) {
						outStr = icEntry.getOutputStream();
						icInpStr = inputStreamMap.get(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION));
						// The bytes are read fully first so the original content can still be
						// written if parsing yields null or re-marshalling returns null.
						byte[] icData = readAll(icInpStr);
						bais = new ByteArrayInputStream(icData);
						inpSrc = new InputSource(bais);
						// The source is marked as UTF-8 before the configuration is unmarshalled.
						inpSrc.setEncoding("UTF-8");
						IndicatorConfig ic = (IndicatorConfig) MappingBinder.getInstance().unmarshall(SmartIndicatorConfiguration.class, inpSrc);
						if (ic != null) {
							ic.setId(GUID.newGUID());
							ObjectLocation dLoc = ic.getIndicatorDefinitionLocation();
							if (dLoc != null) {
								String path = dLoc.getPath();
								// The key is cleared first so that a failed lookup leaves no
								// source-repository key behind. Only full paths containing '/' are
								// remapped through the promotion item, whose target ID and path
								// replace the source ones.
								dLoc.setKey(null);
								if (path != null && path.length() > 0 && path.contains("/")) {
									try {
										dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
										dLoc.setKey(dii.getTargetID());
										dLoc.setPath(fixImportedObjectPath(idefPath, dii.getTargetPath(), dii.getName(), "(Indicator)"));
									} catch (Exception e) {
										logger.warn("Unable to fix indicator def reference [" + path + "] for indicator: " + idefPath);
									}

								}
							}
							List<Range> ranges = ic.getRanges();
							if (ranges != null) {
								for (Range range : ranges) {
									ObjectLocation rLoc = range.getRangeDefinitionLocation();
									if (rLoc == null) {
										continue;
									}
									String path = rLoc.getPath();
									rLoc.setKey(null);
									if (path != null && path.length() > 0 && path.contains("/")) {
										try {
											dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
											rLoc.setKey(dii.getTargetID());
											rLoc.setPath(fixImportedObjectPath(idefPath, dii.getTargetPath(), dii.getName(), "(Range)"));
										} catch (Exception e) {
											logger.warn("Unable to fix range reference [" + path + "] for indicator: " + idefPath);
										}
									}
									ObjectLocation gLoc = range.getGaugeAppearanceDefLocation();
									if (gLoc == null) {
										continue;
									}
									// fix43SystemPath is called before the OR so it runs even when
									// icUpdated is already true; a true result marks the document
									// as changed.
									icUpdated = fix43SystemPath(gLoc) || icUpdated;
									path = gLoc.getPath();
									gLoc.setKey(null);
									if (path != null && path.length() > 0 && path.contains("/")) {
										try {
											// Gauge definitions are resolved by path in the target
											// repository, not through the promotion items.
											MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
											gLoc.setKey(mi.getIdentifier());
										} catch (Exception e) {
											logger.warn("Unable to fix gauge def reference [" + path + "] for indicator: " + idefPath);
										}
									}
								}
							}
							List<AlertConfig> alertConfigs = ic.getAlertConfigs();
							if (alertConfigs != null) {
								for (AlertConfig alertConfig : alertConfigs) {
									NotificationConfig notificationConfig = alertConfig.getNotificationConfig();
									if (notificationConfig != null) {
										ObjectLocation etLoc = notificationConfig.getEmailTemplateLocation();
										if (etLoc != null) {
											icUpdated = fix43SystemPath(etLoc) || icUpdated;
										}
										// Only email templates that already had a key are
										// re-keyed; a failed lookup leaves the key null.
										if (etLoc != null && etLoc.getKey() != null) {
											etLoc.setKey(null);
											try {
												MetadataInterface etMI = repository.getObjectByPath(new PathUrl(etLoc.getPath()));
												etLoc.setKey(etMI.getIdentifier());
											} catch (Exception e) {
											}
										}
									}
								}
							}
							// If marshalling returns null, the unmodified bytes are written
							// instead.
							byte[] newIcData = MappingBinder.getInstance().marshallToByteArray(SmartIndicatorConfiguration.class, ic);
							if (newIcData != null) {
								icData = newIcData;
							}
						}// end ic != null
						// When ic is null, the copied bytes go out unchanged.
						outStr.write(icData);
					}
				} finally {
					// Each close has its own try, so a failure closing one stream does not skip
					// the others.
					try {
						if (outStr != null)
							outStr.close();
					} catch (Exception e) {
					}
					try {
						if (icInpStr != null)
							icInpStr.close();
					} catch (Exception e) {
					}
					try {
						if (bais != null)
							bais.close();
					} catch (Exception e) {
					}
				}
			} else {
				// Without the IndicatorConfigs folder nothing is written, and the flag is reset,
				// so a rename made above is not marshalled unless a later step sets it again.
				icUpdated = false;
			} // end of icFolder != null
			// Handle prompt content
			boolean isPCContentAvailable = false;
			try {
				isPCContentAvailable = inputStreamMap.containsKey("PromptContent");
			} catch (Exception e) {
			}
			ObjectLocation prmLoc = i.getPromptContentLocation();
			if (prmLoc != null) {
				String path = prmLoc.getPath();
				if (path != null && path.length() > 0 && path.contains("/")) {
					InputStream prmpInpStr = null;
					OutputStream prmpOutStr = null;
					try {
						icFolder = getFolder(DashboardUtil.getSystemRootPath(repository) + "PromptContents");
						if (icFolder != null) {
							if (isPCContentAvailable) {
								prmpInpStr = inputStreamMap.get("PromptContent");
								byte[] prmData = readAll(prmpInpStr);
								// Takes the last path segment and strips the dot and pcx
								// extension, e.g. ".../P_A1B2C3D4_B5E6F7G8.pcx" gives
								// "P_A1B2C3D4_B5E6F7G8"; a segment without "pcx" throws and ends
								// in the warning below.
								String newName = path.substring(path.lastIndexOf('/') + 1);
								newName = newName.substring(0, newName.indexOf("pcx") - 1);
								int newNameLen = newName.length();
								// This is the same suffix rule as for the configuration name: the
								// example has length 19 with '_' at 1 and 10, so it becomes "P_"
								// plus the identifier with '.' turned into '_'.
								if (newNameLen >= 18 && newName.charAt(newNameLen - 18) == '_' && newName.charAt(newNameLen - 9) == '_') {
									newName = newName.substring(0, (newNameLen - 17)) + idefId.replace('.', '_');
								}
								DirectoryInterface dir = (DirectoryInterface) icFolder.newServiceObject();
								OMRID omrid = ((OMRReportDirectory) dir.getMetadataObject()).getOMRID();
								String tokenName = null;
								if (omrid == null && dir instanceof BaseMetadataAdapter) {
									tokenName = newName + "." + "pcx" + "|" + DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT) + "|" + OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT;
								} else
									tokenName = newName + "." + "pcx";
								OMRDashboardComponentEntry instantiator = new OMRDashboardComponentEntry(omrid, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT);
								EntryInterface prmEntry = dir.createEntry(tokenName, instantiator);
								prmpOutStr = prmEntry.getOutputStream();
								prmpOutStr.write(prmData);
								MetadataInterface mi = prmEntry.getMetadataObject();
								// The prompt location now points at the new entry's path and
								// identifier.
								prmLoc.setPath(mi.getPathUrl().toString());
								prmLoc.setKey(mi.getIdentifier());
								icUpdated = true;
							} else {
								try {
									// Without incoming content, the existing object at the source
									// path supplies the key, if one is found.
									MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
									prmLoc.setKey(mi.getIdentifier());
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {
						logger.warn("Unable to fix indicator data reference [" + path + "] for indicator: " + idefPath);
					} finally {
						try {
							if (prmpInpStr != null)
								prmpInpStr.close();
						} catch (Exception e) {
						}
						try {
							if (prmpOutStr != null)
								prmpOutStr.close();
						} catch (Exception e) {
						}
					}
				}
			}
			ObjectLocation mcLoc = i.getIndicatorModelConfigLocation();
			if (mcLoc != null) {
				String path = mcLoc.getPath();
				if (path != null && path.length() > 0 && path.contains("/")) {
					try {
						// A promotion item maps the model config to its target; otherwise the
						// object at the source path, if present, supplies the key.
						if ((dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path))) != null) {
							mcLoc.setKey(dii.getTargetID());
							mcLoc.setPath(fixImportedObjectPath(idefPath, dii.getTargetPath(), dii.getName(), "(IndicatorData)"));
							icUpdated = true;
						} else {
							try {
								MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
								mcLoc.setKey(mi.getIdentifier());
								icUpdated = true;
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						logger.warn("Unable to fix indicator data reference [" + path + "] for indicator: " + idefPath);
					}
				}
			}
			ObjectLocation vLoc = i.getIndicatorViewDefinitionLocation();
			if (vLoc != null) {
				icUpdated = fix43SystemPath(vLoc) || icUpdated;
				String path = vLoc.getPath();
				// The view definition and info-graph handler locations follow the gauge pattern:
				// fix43SystemPath first, then the key is cleared and re-resolved by path in the
				// target repository.
				vLoc.setKey(null);
				if (path != null && path.length() > 0 && path.contains("/")) {
					try {
						MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
						vLoc.setKey(mi.getIdentifier());
						icUpdated = true;
					} catch (Exception e) {
						logger.warn("Unable to fix view definition reference [" + path + "] for indicator: " + idefPath);
					}
				}
			}
			List<InfoGraphConfig> infoGraphs = i.getInfoGraphConfigs();
			if (infoGraphs != null) {
				for (InfoGraphConfig config : infoGraphs) {
					ObjectLocation pLoc = config.getPdvHandlerConfigLocation();
					if (pLoc != null) {
						icUpdated = fix43SystemPath(pLoc) || icUpdated;
						String path = pLoc.getPath();
						pLoc.setKey(null);
						if (path != null && path.length() > 0 && path.contains("/")) {
							try {
								MetadataInterface mi = repository.getObjectByPath(new PathUrl(path));
								pLoc.setKey(mi.getIdentifier());
								icUpdated = true;
							} catch (Exception e) {
								logger.warn("Unable to fix view definition reference [" + path + "] for indicator: " + idefPath);
							}
						}
					}
				}
			}
			if (icUpdated) {
				// Marshalled only when some reference changed; otherwise null is returned.
				result = MappingBinder.getInstance().marshall(SmartIndicator.class, i);
			}
		} catch (Exception e) {
			// Errors here leave the result null and are logged with the indicator's path.
			logger.error("Failed to include importing indicator config of indicator: " + idefPath);
		}
		return result;
	}
}
