/*
 * Implements the dashboard metadata object on top of SmartDashboardFramework: it reads display
 * properties with fallbacks and supplies the dependency hooks used when dashboards are exported
 * and imported. Each hook first turns the stored XML document into a Dashboard through
 * MappingBinder, using the repository obtained from the framework. On export,
 * verifyDependentObjects and getDependentObjects gather indicator definition references from the
 * dashboard and from each runtime dashboard config, turning relative paths into full repository
 * paths. On import, fixImportedObjectContent rebinds indicator, runtime definition, interaction
 * and layout references to promoted targets or to existing repository objects. It re-marshals the
 * document only when at least one reference changed.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.domain.Dashboard;
import com.ralnoro.bi.dashboard.domain.Interaction;
import com.ralnoro.bi.dashboard.domain.LayoutElement;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.domain.RuntimeDashboard;
import com.ralnoro.entities.GUID;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.DefaultImportItem;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.PublicObjectInterface;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
* This class provides a framework for the SAS Dashboard object.
*/
public class SmartDashboard extends SmartDashboardFramework implements SmartDashboardInterface {

  /**
  * The automatically generated serialization id.
  */
	private static final long serialVersionUID = 1L;
	
  /**
   * Shared by all instances; getDependentObjects and fixImportedObjectContent use it to record
   * lookups they skip.
   */
  private static Logger logger = Logger.getLogger(SmartDashboard.class); 

  /**
   * Returned by getTypeKey so framework code can tell this object is a dashboard rather than
   * another framework subtype.
   */
  private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARD;

  /**
   * Property names passed to PropertySetter.getProperty by the getters below.
   */
  public static String PROPERTY_WIDTH = "width";
  public static String PROPERTY_HEIGHT = "height";
  public static String PROPERTY_HAS_PROMPTS = "hasPrompts";
  /**
   * Holds a comma separated list of runtime dashboards, returned unparsed by getRuntimes.
   */
  public static String PROPERTY_RUNTIMES = "runtimes";
  /**
   * Fallbacks used when a property is absent or its lookup throws.
   */
  public static String PROPERTY_WIDTH_DEFAULT = "0";
  public static String PROPERTY_HEIGHT_DEFAULT = "0";
  public static boolean PROPERTY_HAS_PROMPTS_DEFAULT = false;
  
	/**
	* Constructor for a default dashboard framework.
  * 
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboard() throws java.rmi.RemoteException {
		// Each constructor only passes its argument to the matching SmartDashboardFramework
		// constructor and adds no state of its own.
		super();
	}
	
	/**
	* Constructor for a default dashboard framework.
  * 
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboard(Transformation transformation) throws java.rmi.RemoteException {
		// Overloads for the interface, implementation and stub forms of Transformation let callers
		// holding any of the three build a dashboard without a cast.
		super(transformation);
	}

	/**
	* Constructor for a default dashboard framework.
  * 
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboard(TransformationImpl transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

	/**
	* Constructor for a default dashboard framework.
  * 
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboard(TransformationImpl_Stub transformation) throws java.rmi.RemoteException {
		super(transformation);
	}
  
  /**
  * Get the dashboard type key value.
  *
  * @return The dashboard type key.
  */
	@Override
  public DashboardUtil.TYPE_KEY getTypeKey() {
		return type_key;
	}

	/**
  * Returns the class name of the dashboard entry.
  *
  * @return The OMRDashboardEntry class.
  */
  @Override
  public Class<?> getServiceObjectClass() {
      // Ties this dashboard type to its OMRDashboardEntry service class.
      return OMRDashboardEntry.class;
  }

  /** 
  * Gets the default width for the display of the dashboard content.
  *
  * @return A width that is the default width for the display of the dashboard content.
  */
  @Override
  public String getWidth() {
    try {
      // A null value and any exception both produce the default, so with the declared fields the
      // method returns "0" rather than null.
      String val = PropertySetter.getProperty(this, PROPERTY_WIDTH);
      return (val == null ? PROPERTY_WIDTH_DEFAULT : val);
    } catch (Exception e) {
      return PROPERTY_WIDTH_DEFAULT;
    }
  }

  /** 
  * Gets the default height for the display of the dashboard content.
  *
  * @return A height that is the default height for the display of the dashboard content.
  */
  public String getHeight() {
    try {
      // As with width, a missing value or a failed lookup both give "0" with the declared
      // defaults.
      String val = PropertySetter.getProperty(this, PROPERTY_HEIGHT);
      return (val == null ? PROPERTY_WIDTH_DEFAULT : val);
    } catch (Exception e) {
      return PROPERTY_HEIGHT_DEFAULT;
    }
  }
  
  /** 
  * Check to see if the dashboard has prompts.
  *
  * @return The presence (true) or absence (false) of prompts in the dashboard.
  */
  public boolean hasPrompts() {
    try {
      String val = PropertySetter.getProperty(this, PROPERTY_HAS_PROMPTS);
      // Only a case-insensitive "true" counts; any other stored value, such as "yes" or "1", gives
      // false, as do a missing value and an exception.
      return (val == null ? PROPERTY_HAS_PROMPTS_DEFAULT : ("true".equalsIgnoreCase(val)));
    } catch (Exception e) {
      return PROPERTY_HAS_PROMPTS_DEFAULT;
    }
  }
  
  /** 
  * Gets the comma (,) separated list of runtime dashboards associated with the dashboard.
  *
  * @return The comma separated list of runtime dashboards associated with the dashboard.
  */
  public String getRuntimes() {
    try {
      // Returns null both when the property is absent and when the lookup throws, so callers
      // cannot tell the two cases apart and must handle null.
      return PropertySetter.getProperty(this, PROPERTY_RUNTIMES);
    } catch (Exception e) {
      return null;
    }
  }
  
	/**
  * Verify dependent objects for the dashboard instance.
  *
	* @param operation The export operation object.
	* @param messages The ResourceBundle used to generate export warning messages.
	* @param warningMessageKey The warning message identifier.
	* @return True if all the expected dependent objects are promoted or are already a part of the systems being target; or if there are no dependent objects; and false if one or more dependent objects are not promoted and are not already part of the systems being targeted.
	*/
	@Override
  protected boolean verifyDependentObjects(ExportOperationInterface operation, ResourceBundle messages, String warningMessageKey) {
		try {
			Document doc = this.getDocument();
      // Rebuilds the domain model from this object's stored XML; the cast throws if the binder
      // yields anything other than a Dashboard, and that is handled by the catch below.
      Object o = MappingBinder.getInstance().unmarshall(SmartDashboard.class, doc);
      Dashboard d = (Dashboard) o;
      RepositoryInterface repository = getRepository();
      String basePath = DashboardUtil.getProductRootPath(repository) + "IndicatorDefinitions/";
      PathUrl purl;
      String p;
      List<ObjectLocation> iLocList = d.getIndicatorDefinitionLocations();
      if (iLocList != null) {
        for (ObjectLocation loc: iLocList) {
          p = loc.getPath();
          if (!p.startsWith("SBIP://")) { 
            p = basePath + p + "." + "idx" + "(Indicator)";
          }
          purl = new PathUrl(p);
    	    // A reference that is not among the operation's promotion items logs a warning naming
    	    // both the indicator and this dashboard, then fails the check at once; later
    	    // references are not examined.
    	    if (operation.getPromotionItem(purl) == null) {
    	    	operation.getLogger().warn(Message.format(messages, warningMessageKey, purl.getDisplayPath(), this.getPathUrl().getDisplayPath()));
    	      return false;
    	    }
        }
      }
      // Runtime dashboard configs carry their own indicator lists, which are normalized and
      // checked in the same way as the dashboard-level list.
      List<RuntimeDashboard> rtdList = d.getRuntimeDashboardConfigs();
      if (rtdList != null) {
        for (RuntimeDashboard rtd: rtdList) {
          iLocList = rtd.getIndicatorDefinitionLocations();
          if (iLocList != null) {
            for (ObjectLocation loc: iLocList) {
              p = loc.getPath();
              if (!p.startsWith("SBIP://")) { 
                p = basePath + p + "." + "idx" + "(Indicator)";
              }
              purl = new PathUrl(p);
              if (operation.getPromotionItem(purl) == null) {
            	operation.getLogger().warn(Message.format(messages, warningMessageKey, purl.getDisplayPath(), this.getPathUrl().getDisplayPath()));
            	return false;
              }
            }
          }
        }
      }
			// Reached when every reference is promoted or there are no references at all.
			return true;
		} catch (Exception e) {
			// Any exception, including an unmarshalling or cast failure, makes the check pass
			// instead of blocking the export.
			return true;
		}
	}

	/**
  * Gets the dependent objects from the dashboard instance.
  *
	* @param operation The export operation object.
	* @return The returned list includes one or more dependency objects of the export object; and null if the export object does not have any dependent objects.
	*/
	@Override
  protected List<SimpleLogicalObjectInterface> getDependentObjects(ExportOperationInterface operation) {
		List<SimpleLogicalObjectInterface> result = null;
		try {
			Document doc = this.getDocument();
      Object o = MappingBinder.getInstance().unmarshall(SmartDashboard.class, doc);
      Dashboard d = (Dashboard) o;
      // A set, so an indicator referenced both by the dashboard and by one or more runtime configs
      // is listed only once.
      Set<String> depIndicators = new HashSet<String>();
      RepositoryInterface repository = getRepository();
      // Uses the same normalization as verifyDependentObjects, so both methods see identical path
      // strings for a reference.
      String basePath = DashboardUtil.getProductRootPath(repository) + "IndicatorDefinitions/";
      String p;
      List<ObjectLocation> iLocList = d.getIndicatorDefinitionLocations();
      if (iLocList != null) {
        for (ObjectLocation loc: iLocList) {
          p = loc.getPath();
          if (!p.startsWith("SBIP://")) { 
            p = basePath + p + "." + "idx" + "(Indicator)";
          }
          if (!depIndicators.contains(p)) {
            depIndicators.add(p);
          }
        }
      }
      List<RuntimeDashboard> rtdList = d.getRuntimeDashboardConfigs();
      if (rtdList != null) {
        for (RuntimeDashboard rtd : rtdList) {
          iLocList = rtd.getIndicatorDefinitionLocations();
          if (iLocList != null) {
            for (ObjectLocation loc: iLocList) {
              p = loc.getPath();
              if (!p.startsWith("SBIP://")) { 
                p = basePath + p + "." + "idx" + "(Indicator)";
              }
              if (!depIndicators.contains(p)) {
                depIndicators.add(p);
              }
            }
          }
        }
      }
      // Drops indicators that the operation already exports, by comparing the string form of each
      // exported PathUrl with the normalized path; only identical strings match.
      List<PublicObjectInterface> expObjs = operation.getExportedObjects();
      if (expObjs != null) {
        for (PublicObjectInterface expObj : expObjs) {
          p = expObj.getPathUrl().toString();
          if (depIndicators.contains(p)) {
            depIndicators.remove(p);
          }
        }
      }
      Iterator<String> paths = depIndicators.iterator();
      if (paths != null) {
        Factory factory = Factory.getInstance();
        // The indicator type interface is looked up once and shared by every dependent object
        // built below.
        String pbtp = DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.INDICATOR);
        TypeInterface ti = factory.getTypeInterface(pbtp);
        while (paths.hasNext()) {
          p = paths.next();
          try {
            // Each remaining path is resolved in the repository so its name and identifier can
            // describe the dependent object.
            MetadataInterface mi = repository.getObjectByPath(new PathUrl(p));
            SimpleLogicalObject object = new SimpleLogicalObject(mi.getName(),mi.getIdentifier(),ti);
            // The list is created lazily, so the method returns null rather than an empty list
            // when no dependency resolves.
            if (result == null) { 
              result = new ArrayList<SimpleLogicalObjectInterface>(); 
            }
            result.add(object);
          } catch (Exception e) {
            // A failed lookup skips just that path; the other dependencies are still collected.
            logger.warn("Unable to get dependent object: " + p, e);
          }
        }
      }
		} catch (Exception e) {
      // An exception before the loop leaves result null, so the caller sees no dependencies.
      logger.warn("Failed to get dependent objects (SmartDashboard).", e);
		}
		return result;
	}

	/**
  * Process dependent objects for the imported dashboard instance.
  *
  * @param doc The content of the imported dashboard object.
  * @param srcPath The path to the imported dashboard object.
  * @param destPath The path to the deployed or base object.
  * @param inputStreamMap A map of the resource input streams for the file names and input streams of the imported dashboard.
  * @param operation The import operation object.
  * @return The changed document to represent the referenced promoted or extant indirectly referenced objects.
  */
	@Override
	protected org.w3c.dom.Document fixImportedObjectContent(org.w3c.dom.Document doc, String[] srcPath, String[] destPath, java.util.Map<String,java.io.InputStream> inputStreamMap, com.ralnoro.metadata.promotion.ImportOperationInterface operation) {
		org.w3c.dom.Document result = null;
		String dashPath = null;
    String path, newPath, newKey;
    List<ObjectLocation> locs;
    boolean doSave;
    DefaultImportItem dii;
    MetadataInterface mi;
    try {
      // Kept outside the try so the log messages below can name the dashboard even after a
      // failure.
      dashPath = this.getPathUrl().toString();
      Object o = MappingBinder.getInstance().unmarshall(SmartDashboard.class, doc);
      Dashboard d = (Dashboard) o;
      // The imported dashboard gets fresh id and guid values; these only reach the output if some
      // reference change later sets doSave.
      d.setId(GUID.newGUID());
      d.setGuid(GUID.newGUID());
      RepositoryInterface repository = this.getRepository();
      locs = d.getIndicatorDefinitionLocations();
      // Set whenever a location's key or path is rewritten; it decides whether a new document is
      // produced at all.
      doSave = false;
      if (locs != null) {
        for (ObjectLocation loc: locs) {
          path = loc.getPath();
          loc.setKey(null);
          // Only non-empty paths containing "/" are treated as repository references; a bare name
          // such as "Margin" is left with its path and a null key.
          if ((path != null) && (path.length() != 0) && path.contains("/")) {
            dii = null;
            try {
              // A reference promoted in this operation takes the target path and target ID of its
              // import item.
              dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
              loc.setKey(null);
              if (dii != null) {
                // This call passes the reference path itself as the first argument, as do the other
                // calls below.
                newPath = this.fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                newKey = dii.getTargetID();
                loc.setKey(newKey);
                loc.setPath(newPath);
                doSave = true;
              } else {
                try {
                  // If the reference was not promoted, an object already at that path in the
                  // target repository supplies the key and the path is kept; a failed lookup is
                  // ignored and leaves the key null.
                  mi = repository.getObjectByPath(new PathUrl(path));
                  loc.setKey(mi.getIdentifier());
                  doSave = true;
                } catch (Exception e) { }
              }
            } catch (Exception e) {
              // Reached, for example, when the promotion item is not a DefaultImportItem or the
              // path cannot form a PathUrl; the key stays null and the loop goes on.
              logger.warn("Unable to fix indicator reference [" + path + "] for dashboard: " + dashPath);
            }
          }
        }
      }
      // Runtime definition locations are not filtered on "/"; each one is first passed to
      // fix43SystemPath and then looked up by path.
      locs = d.getRuntimeDefinitionLocations();
      if (locs != null) {
        for (ObjectLocation loc: locs) {
          loc.setKey(null);
          // The call is placed before "||" so fix43SystemPath runs for every location; with doSave
          // first, a true doSave would short-circuit and skip the path fix.
          doSave = fix43SystemPath(loc) || doSave;
          path = loc.getPath();
          try {
            // A failed lookup leaves the key null, though doSave may already be true from the path
            // fix.
            mi = repository.getObjectByPath(new PathUrl(path));
            loc.setKey(mi.getIdentifier());
            doSave = true;
          } catch (Exception e) { }
        }
      }
      // Each runtime dashboard config repeats the rebinding for its runtime definitions,
      // interaction ends, indicator list and layout children.
      List<RuntimeDashboard> rtdList = d.getRuntimeDashboardConfigs();
      if (rtdList != null) {
        for (RuntimeDashboard rtd : rtdList) {
          locs = rtd.getRuntimeDefinitionLocations();
          if (locs != null) {
            for (ObjectLocation loc: locs) {
              loc.setKey(null);
              doSave = fix43SystemPath(loc) || doSave;
              path = loc.getPath();
              try {
                mi = repository.getObjectByPath(new PathUrl(path));
                loc.setKey(mi.getIdentifier());
                doSave = true;
              } catch (Exception e) { }
            }
          }
          List<ObjectLocation> iLocList = rtd.getIndicatorDefinitionLocations();
          List<Interaction> interactions = rtd.getInteractions();
          if (interactions != null) {
            for (Interaction interaction: interactions) {
              // An interaction's source and destination are resolved independently with the same
              // rule: promoted target first, then an existing repository object.
              ObjectLocation sourceLoc = interaction.getSource();
              if (sourceLoc != null) {
                path = sourceLoc.getPath();
                sourceLoc.setKey(null);
                if (path.contains("/")) {
                  dii = null;
                  try {
                    dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                    if (dii != null) {
                      newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                      newKey = dii.getTargetID();
                      sourceLoc.setKey(newKey);
                      sourceLoc.setPath(newPath);
                      doSave = true;
                    } else {
                      try {
                        mi = repository.getObjectByPath(new PathUrl(path));
                        sourceLoc.setKey(mi.getIdentifier());
                        doSave = true;
                      } catch (Exception e) { }
                    }
                  } catch (Exception e) {
                    logger.warn("Unable to fix source indicator reference in interaction [" + path + "] for dashboard: " + dashPath);
                  }
                }
              }
              ObjectLocation destinationLoc = interaction.getDestination();
              if (destinationLoc != null) {
                path = destinationLoc.getPath();
                destinationLoc.setKey(null);
                if (path.contains("/")) {
                  dii = null;
                  try {
                    dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                    if (dii != null) {
                      newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                      newKey = dii.getTargetID();
                      destinationLoc.setKey(newKey);
                      destinationLoc.setPath(newPath);
                      doSave = true;
                    } else {
                      try {
                        mi = repository.getObjectByPath(new PathUrl(path));
                        destinationLoc.setKey(mi.getIdentifier());
                        doSave = true;
                      } catch (Exception e) { }
                    }
                  } catch (Exception e) {
                    logger.warn("Unable to fix destination indicator reference in interaction [" + path + "] for dashboard: " + dashPath);
                  }
                }
              }
            }
          }
          // Uses the same filter and resolution order as the dashboard-level indicator list.
          if (iLocList != null) {
            for (ObjectLocation loc: iLocList) {
              path = loc.getPath();
              loc.setKey(null);
              if ((path != null) && (path.length() != 0) && path.contains("/")) {
                  dii = null;
                  try {
                    dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                    if (dii != null) {
                      newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                      newKey = dii.getTargetID();
                      loc.setKey(newKey);
                      loc.setPath(newPath);
                      doSave = true;
                    } else {
                      try {
                        mi = repository.getObjectByPath(new PathUrl(path));
                        loc.setKey(mi.getIdentifier()); 
                        doSave = true;
                      } catch (Exception e) { }
                    }
                  } catch (Exception e) {
                    logger.warn("Unable to fix indicator reference [" + path + "] for dashboard: " + dashPath);
                  }
                  
              }
            }
          }
          LayoutElement rootLE = rtd.getRootLayoutElement();
          if (rootLE != null) {
            // Only the root's direct children are visited; layout elements nested deeper are not
            // scanned here, and children with no indicator location are skipped.
            List<LayoutElement> LEs = rootLE.getChildren();
            if (LEs != null) {
              ObjectLocation iLoc;
              for (LayoutElement LE: LEs) {
                iLoc = LE.getIndicatorDefinitionLocation();
                if (iLoc == null) { continue; }
                path = iLoc.getPath();
                iLoc.setKey(null);
                if ((path != null) && (path.length() != 0) && path.contains("/")) {
                  dii = null;
                  try {
                    dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                    if (dii != null) {
                      newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                      newKey = dii.getTargetID();
                      iLoc.setKey(newKey);
                      iLoc.setPath(newPath);
                      doSave = true;
                    } else {
                      try {
                        mi = repository.getObjectByPath(new PathUrl(path));
                        iLoc.setKey(mi.getIdentifier());   
                        doSave = true;
                      } catch (Exception e) { }
                    }
                  } catch (Exception e) {
                    logger.warn("Unable to fix indicator reference [" + path + "] for dashboard: " + dashPath);
                  }
                  
                }
              }
            }
          }
        }
      }
      // Dashboard-level interactions are handled after all runtime configs, with the same source
      // and destination rules.
      List<Interaction> interactions = d.getInteractions();
      if (interactions != null) {
        for (Interaction interaction: interactions) {
          ObjectLocation sourceLoc = interaction.getSource();
          if (sourceLoc != null) {
            path = sourceLoc.getPath();
            sourceLoc.setKey(null);
            if (path.contains("/")) {
              dii = null;
              try {
                dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                if (dii != null) {
                  newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                  newKey = dii.getTargetID();
                  sourceLoc.setKey(newKey);
                  sourceLoc.setPath(newPath);
                  doSave = true;
                } else {
                  try {
                    mi = repository.getObjectByPath(new PathUrl(path));
                    sourceLoc.setKey(mi.getIdentifier());
                    doSave = true;
                  } catch (Exception e) { }
                }
              } catch (Exception e) {
                logger.warn("Unable to fix source indicator reference in interaction [" + path + "] for dashboard: " + dashPath);
              }
            }
          }
          ObjectLocation destinationLoc = interaction.getDestination();
          if (destinationLoc != null) {
            path = destinationLoc.getPath();
            destinationLoc.setKey(null);
            if (path.contains("/")) {
              dii = null;
              try {
                dii = (DefaultImportItem) operation.getPromotionItem(new PathUrl(path));
                if (dii != null) {
                  newPath = fixImportedObjectPath(path, dii.getTargetPath(), dii.getName(), "(Indicator)");
                  newKey = dii.getTargetID();
                  destinationLoc.setKey(newKey);
                  destinationLoc.setPath(newPath);
                  doSave = true;
                } else {
                  try {
                    mi = repository.getObjectByPath(new PathUrl(path));
                    destinationLoc.setKey(mi.getIdentifier());
                    doSave = true;
                  } catch (Exception e) { }
                }
              } catch (Exception e) {
                logger.warn("Unable to fix destination indicator reference in interaction [" + path + "] for dashboard: " + dashPath);
              }
            }
          }
        }
      }
      // Re-marshals only when something changed; otherwise result stays null.
      if (doSave) {
        result = MappingBinder.getInstance().marshall(SmartDashboard.class, d);
      }
    } catch (Exception e) {
      // Any unhandled failure leaves result null, discarding every change made so far.
      logger.error("Failed to adjust references to indicators of dashboard: " + dashPath);
    }
		return result;
  }
  
}
