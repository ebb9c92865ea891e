/*
 * Maps dashboard file extensions, public type names and transform roles to TYPE_KEY values, and
 * turns imported files or encoded names into repository entries. Static tables are built once at
 * class load and serve every lookup: supportedTypesSet resolves an extension, publicTypeKeys
 * resolves a type name, and the role tables feed OMRDashboardComponentEntry. tryCreateEntry(File)
 * picks a type from the file name and, for most types, parses the XML and requires its root tag to
 * agree before it creates a real entry in a DirectoryInterface or, with no OMRID, an OMRBogusEntry
 * named "file|publicType|role". tryCreateEntryInstantiator decodes such names back through
 * getOMRGeneralEntry. The repository root paths are looked up once and cached under a lock.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.EntryCreatorInterface;
import com.ralnoro.report.repository.EntryInstantiatorInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.PropertySetInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class exposes constants and utility method for the Dashboard plugin.
 */
public class DashboardUtil implements EntryCreatorInterface {

  public static final String MD_OBJ_TYPE = "Transformation";

  /**
   * DEFAULT has no entry in the public-type, role or extension tables. It serves only as the
   * fallback key of the usage-version maps, so getPublicType(DEFAULT) is null and
   * getTransformRole(DEFAULT) is an empty string.
   */
  public enum TYPE_KEY {
    DASHBOARD, INDICATOR, INDICATORDATA, RANGE, DASHBOARDDISPLAYDEFINITION, DASHBOARDTEMPLATE, INDICATORDATASOURCE, ALERTEMAILTEMPLATEWRAPPER, INDICATORGAUGEDEFINITION, INDICATORCONFIGURATION, INDICATORGRAPHICSHANDLER, DASHBOARDDISPLAYENVIRONMENT, INDICATORVIEWDEFINITION, DASHBOARDCOMPONENT, DEFAULT
  }

  /**
   * These names are the keys of publicTypeKeys and the middle token of placeholder names built by
   * the private createEntry. Lowercased inside parentheses, they also form the suffix of the OMR
   * extension keys, such as "dcx(dashboard)".
   */
  private final static String PUBLICTYPE_DASHBOARD = "Dashboard";
  private final static String PUBLICTYPE_INDICATOR = "Indicator";
  private final static String PUBLICTYPE_INDICATORDATA = "IndicatorData";
  private final static String PUBLICTYPE_RANGE = "Range";
  private final static String PUBLICTYPE_DASHBOARDDISPLAY = "DashboardDisplayDefinition";
  private final static String PUBLICTYPE_DASHBOARDTEMPLATE = "DashboardTemplate";
  private final static String PUBLICTYPE_INDICATORDATASOURCE = "IndicatorDataSource";
  private final static String PUBLICTYPE_ALERTEMAILTEMPLATEWRAPPER = "AlertEmailTemplateWrapper";
  private final static String PUBLICTYPE_INDICATORGAUGEDEFINITION = "IndicatorGaugeDefinition";
  private final static String PUBLICTYPE_INDICATORCONFIGURATION = "IndicatorConfiguration";
  private final static String PUBLICTYPE_INDICATORGRAPHICSHANDLER = "IndicatorGraphicsHandler";
  private final static String PUBLICTYPE_DASHBOARDDISPLAYENVIRONMENT = "DashboardDisplayEnvironment";
  private final static String PUBLICTYPE_INDICATORVIEWDEFINITION = "IndicatorViewDefinition";
  /**
   * DashboardComponent is shared by many extensions (bid, pcx, gtm, gtp, cdx, xml, cfg, crh, cth,
   * ser, lat), so its OMR suffix cannot tell those files apart. The extension prefix or the XML
   * root tag chooses their transform role instead.
   */
  private final static String PUBLICTYPE_DASHBOARDCOMPONENT = "DashboardComponent";

  /**
   * Each transform role equals its public type string, so for every mapped key getTransformRole
   * and getPublicType return the same text. Changing one of these constants alone would make the
   * two diverge.
   */
  private final static String TRANSFORMATION_ROLE_DASHBOARD = PUBLICTYPE_DASHBOARD;
  private final static String TRANSFORMATION_ROLE_INDICATOR = PUBLICTYPE_INDICATOR;
  private final static String TRANSFORMATION_ROLE_INDICATORDATA = PUBLICTYPE_INDICATORDATA;
  private final static String TRANSFORMATION_ROLE_RANGE = PUBLICTYPE_RANGE;
  private final static String TRANSFORMATION_ROLE_DASHBOARDDISPLAY = PUBLICTYPE_DASHBOARDDISPLAY;
  private final static String TRANSFORMATION_ROLE_DASHBOARDTEMPLATE = PUBLICTYPE_DASHBOARDTEMPLATE;
  private final static String TRANSFORMATION_ROLE_INDICATORDATASOURCE = PUBLICTYPE_INDICATORDATASOURCE;
  private final static String TRANSFORMATION_ROLE_ALERTEMAILTEMPLATEWRAPPER = PUBLICTYPE_ALERTEMAILTEMPLATEWRAPPER;
  private final static String TRANSFORMATION_ROLE_INDICATORGAUGEDEFINITION = PUBLICTYPE_INDICATORGAUGEDEFINITION;
  private final static String TRANSFORMATION_ROLE_INDICATORCONFIGURATION = PUBLICTYPE_INDICATORCONFIGURATION;
  private final static String TRANSFORMATION_ROLE_INDICATORGRAPHICSHANDLER = PUBLICTYPE_INDICATORGRAPHICSHANDLER;
  private final static String TRANSFORMATION_ROLE_DASHBOARDDISPLAYENVIRONMENT = PUBLICTYPE_DASHBOARDDISPLAYENVIRONMENT;
  private final static String TRANSFORMATION_ROLE_INDICATORVIEWDEFINITION = PUBLICTYPE_INDICATORVIEWDEFINITION;
  private final static String TRANSFORMATION_ROLE_DASHBOARDCOMPONENT = PUBLICTYPE_DASHBOARDCOMPONENT;

  /**
   * The character for the left parenthesis for the file extension.
   */
  private final static String EXT_LEFTCHAR = "(";

  /**
   * The character for the right parenthesis for the file extension.
   */
  private final static String EXT_RIGHTCHAR = ")";

  /**
   * The extension for the report object.
   */
  private final static String EXT_REPORT = EXT_LEFTCHAR + "report"
      + EXT_RIGHTCHAR;

  /**
   * The extension of a file that is used for identifying a BI Dashboard set of
   * applications.
   */
  public final static String EXT_APPIDENTIFIERS = "bid";

  /**
   * The type to associate with the App Identifiers extension.
   */
  public final static String EXT_APPIDENTIFIERS_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file that is used for identifying a Dashboard object.
   */
  public final static String EXT_DASHBOARD = "dcx";

  /**
   * The type to associate with the Dashboard extension.
   */
  public final static String EXT_DASHBOARD_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARD + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator object.
   */
  public final static String EXT_INDICATOR = "idx";

  /**
   * The type to associate with the Indicator extension.
   */
  public final static String EXT_INDICATOR_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATOR + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator Data object.
   */
  public final static String EXT_INDICATORDATA = "imx";

  /**
   * The type to associate with the Indicator Data extension.
   */
  public final static String EXT_INDICATORDATA_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORDATA + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Range object.
   */
  public final static String EXT_RANGE = "rdx";

  /**
   * The type to associate with the Range extension.
   */
  public final static String EXT_RANGE_OMR = EXT_LEFTCHAR + PUBLICTYPE_RANGE
      + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Display Definition
   * object.
   */
  public final static String EXT_DASHBOARDDISPLAY = "ddx";

  /**
   * The type to associate with the Dashboard Display Definition extension.
   */
  public final static String EXT_DASHBOARDDISPLAY_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDDISPLAY + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator Configuration
   * object.
   */
  public final static String EXT_INDICATORCONFIGURATION = "icx";

  /**
   * The type to associate with the Indicator Configuration extension.
   */
  public final static String EXT_INDICATORCONFIGURATION_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORCONFIGURATION + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Dashboard Template object.
   */
  public final static String EXT_DASHBOARDTEMPLATE = "dtx";

  /**
   * The type to associate with the Dashboard Template extension.
   */
  public final static String EXT_DASHBOARDTEMPLATE_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDTEMPLATE + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator Data Source
   * object.
   */
  public final static String EXT_INDICATORDATASOURCE = "dsx";

  /**
   * The type to associate with the Indicator Data Source extension.
   */
  public final static String EXT_INDICATORDATASOURCE_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORDATASOURCE + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator View Definition
   * object.
   */
  public final static String EXT_VIEWDEFINITION = "ivd";

  /**
   * The type to associate with the Indicator View Definition extension.
   */
  public final static String EXT_VIEWDEFINITION_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORVIEWDEFINITION + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Alert Email Template Wrapper
   * object.
   */
  public final static String EXT_EMAILTEMPLATE = "etx";

  /**
   * The type to associate with Alert Email Template Wrapper extension.
   */
  public final static String EXT_EMAILTEMPLATE_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_ALERTEMAILTEMPLATEWRAPPER + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator Graphics Handler
   * object.
   */
  public final static String EXT_PDVHANDLER = "phx";

  /**
   * The type to associate with Indicator Graphics Handler extension.
   */
  public final static String EXT_PDVHANDLER_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORGRAPHICSHANDLER + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Indicator Gauge Definition
   * object.
   */
  public final static String EXT_GAUGEDEFINITION = "gdx";

  /**
   * The type to associate with Indicator Gauge Definition extension.
   */
  public final static String EXT_GAUGEDEFINITION_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_INDICATORGAUGEDEFINITION + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying an Dashboard Component
   * containing Prompt Content.
   */
  public final static String EXT_PROMPTCONTENT = "pcx";

  /**
   * The type to associate with Dashboard Component Prompt Content.
   */
  public final static String EXT_PROMPTCONTENT_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Display
   * Environment object.
   */
  public final static String EXT_RUNTIME = "rtx";

  /**
   * The type to associate with the Dashboard Display Environment extension.
   */
  public final static String EXT_RUNTIME_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDDISPLAYENVIRONMENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing GTML Content.
   */
  public final static String EXT_GTMLCONTENT = "gtm";

  /**
   * The type to associate with the Dashboard Component GTML Content.
   */
  public final static String EXT_GTMLCONTENT_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing GTML Template.
   */
  public final static String EXT_GTMLTEMPLATE = "gtp";

  /**
   * The type to associate with the Dashboard Component GTML Template.
   */
  public final static String EXT_GTMLTEMPLATE_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Contributor Definition.
   */
  public final static String EXT_CONTRIBUTORDEFINITION = "cdx";

  /**
   * The type to associate with the Dashboard Component Contributor Definition.
   */
  public final static String EXT_CONTRIBUTORDEFINITION_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing XML content.
   */
  public final static String EXT_XML = "xml";

  /**
   * The type to associate with the Dashboard Component XML content.
   */
  public final static String EXT_XML_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Mobile Properties data.
   */
  public final static String EXT_CFG = "cfg";

  /**
   * The type to associate with the Dashboard Component Mobile Properties data.
   */
  public final static String EXT_CFG_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Event Generator Framework Reference Handler data.
   */
  public final static String EXT_EGF_CRH = "crh";

  /**
   * The type to associate with the Dashboard Component Event Generator Framework
   * Reference Handler data.
   */
  public final static String EXT_EGF_CRH_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Event Generator Framework Type Handler data.
   */
  public final static String EXT_EGF_CTH = "cth";

  /**
   * The type to associate with the Dashboard Component Event Generator Framework
   * Type Handler data.
   */
  public final static String EXT_EGF_CTH_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Event Generator Framework Work data.
   */
  public final static String EXT_EGF_WRK = "ser";

  /**
   * The type to associate with the Dashboard Component Event Generator Framework
   * Work data.
   */
  public final static String EXT_EGF_WRK_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * The extension of a file used for identifying a Dashboard Component
   * containing Mobile Logon data.
   */
  public final static String EXT_LAT = "lat";

  /**
   * The type to associate with the Dashboard Component Mobile Logon data.
   */
  public final static String EXT_LAT_OMR = EXT_LEFTCHAR
      + PUBLICTYPE_DASHBOARDCOMPONENT + EXT_RIGHTCHAR;

  /**
   * Keyed by TYPE_KEY and read only by getTransformRole, which turns a missing key into an empty
   * string.
   */
  private final static Map<TYPE_KEY, String> transformRoles;

  static {
    // Filled once at class load with fourteen entries, one for each TYPE_KEY except DEFAULT.
    transformRoles = new HashMap<TYPE_KEY, String>();
    transformRoles.put(TYPE_KEY.DASHBOARD, TRANSFORMATION_ROLE_DASHBOARD);
    transformRoles.put(TYPE_KEY.INDICATOR, TRANSFORMATION_ROLE_INDICATOR);
    transformRoles
        .put(TYPE_KEY.INDICATORDATA, TRANSFORMATION_ROLE_INDICATORDATA);
    transformRoles.put(TYPE_KEY.RANGE, TRANSFORMATION_ROLE_RANGE);
    transformRoles.put(TYPE_KEY.DASHBOARDDISPLAYDEFINITION,
        TRANSFORMATION_ROLE_DASHBOARDDISPLAY);
    transformRoles.put(TYPE_KEY.DASHBOARDTEMPLATE,
        TRANSFORMATION_ROLE_DASHBOARDTEMPLATE);
    transformRoles.put(TYPE_KEY.INDICATORDATASOURCE,
        TRANSFORMATION_ROLE_INDICATORDATASOURCE);
    transformRoles.put(TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER,
        TRANSFORMATION_ROLE_ALERTEMAILTEMPLATEWRAPPER);
    transformRoles.put(TYPE_KEY.INDICATORGAUGEDEFINITION,
        TRANSFORMATION_ROLE_INDICATORGAUGEDEFINITION);
    transformRoles.put(TYPE_KEY.INDICATORCONFIGURATION,
        TRANSFORMATION_ROLE_INDICATORCONFIGURATION);
    transformRoles.put(TYPE_KEY.INDICATORGRAPHICSHANDLER,
        TRANSFORMATION_ROLE_INDICATORGRAPHICSHANDLER);
    transformRoles.put(TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT,
        TRANSFORMATION_ROLE_DASHBOARDDISPLAYENVIRONMENT);
    transformRoles.put(TYPE_KEY.INDICATORVIEWDEFINITION,
        TRANSFORMATION_ROLE_INDICATORVIEWDEFINITION);
    transformRoles.put(TYPE_KEY.DASHBOARDCOMPONENT,
        TRANSFORMATION_ROLE_DASHBOARDCOMPONENT);

  };

  /**
   * Holds uppercased role texts so that isValidTransformRoleOfDashboardComponent can compare
   * without regard to case by uppercasing its argument as well.
   */
  private final static Set<String> dashboardComponentTransformRoles;

  static {
    // Adding a role to TRANSFORM_ROLE_KEY does not make it valid for
    // isValidTransformRoleOfDashboardComponent; it must also be added to this set.
    dashboardComponentTransformRoles = new HashSet<String>();
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.FORMATDESCRIPTORS
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.IDENTIFIERS
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.LINKHANDLERS
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLCONTENT
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLTEMPLATE
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.CONTRIBUTORDEFINITION
        .getText().toUpperCase());
    dashboardComponentTransformRoles.add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REFHANDLER
        .getText().toUpperCase());
    dashboardComponentTransformRoles
        .add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REQUESTHANDLER
            .getText().toUpperCase());
    dashboardComponentTransformRoles
        .add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_TYPEHANDLER
            .getText().toUpperCase());
    dashboardComponentTransformRoles
        .add(OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK.getText()
            .toUpperCase());
  }

  /**
   * Forward map used by getPublicType and, through it, by the placeholder-name builder.
   * publicTypeKeys below is its inverse, and the two must be kept in step when a type is added.
   */
  private final static Map<TYPE_KEY, String> publicTypes;

  static {
    publicTypes = new HashMap<TYPE_KEY, String>();
    publicTypes.put(TYPE_KEY.DASHBOARD, PUBLICTYPE_DASHBOARD);
    publicTypes.put(TYPE_KEY.INDICATOR, PUBLICTYPE_INDICATOR);
    publicTypes.put(TYPE_KEY.INDICATORDATA, PUBLICTYPE_INDICATORDATA);
    publicTypes.put(TYPE_KEY.RANGE, PUBLICTYPE_RANGE);
    publicTypes.put(TYPE_KEY.DASHBOARDDISPLAYDEFINITION,
        PUBLICTYPE_DASHBOARDDISPLAY);
    publicTypes.put(TYPE_KEY.DASHBOARDTEMPLATE, PUBLICTYPE_DASHBOARDTEMPLATE);
    publicTypes.put(TYPE_KEY.INDICATORDATASOURCE,
        PUBLICTYPE_INDICATORDATASOURCE);
    publicTypes.put(TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER,
        PUBLICTYPE_ALERTEMAILTEMPLATEWRAPPER);
    publicTypes.put(TYPE_KEY.INDICATORGAUGEDEFINITION,
        PUBLICTYPE_INDICATORGAUGEDEFINITION);
    publicTypes.put(TYPE_KEY.INDICATORCONFIGURATION,
        PUBLICTYPE_INDICATORCONFIGURATION);
    publicTypes.put(TYPE_KEY.INDICATORGRAPHICSHANDLER,
        PUBLICTYPE_INDICATORGRAPHICSHANDLER);
    publicTypes.put(TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT,
        PUBLICTYPE_DASHBOARDDISPLAYENVIRONMENT);
    publicTypes.put(TYPE_KEY.INDICATORVIEWDEFINITION,
        PUBLICTYPE_INDICATORVIEWDEFINITION);
    publicTypes.put(TYPE_KEY.DASHBOARDCOMPONENT, PUBLICTYPE_DASHBOARDCOMPONENT);
  };

  /**
   * Inverse of publicTypes. Lookups are case-sensitive, so "Dashboard" resolves to DASHBOARD while
   * "dashboard" resolves to nothing.
   */
  private final static Map<String, TYPE_KEY> publicTypeKeys;

  static {
    publicTypeKeys = new HashMap<String, TYPE_KEY>();
    publicTypeKeys.put(PUBLICTYPE_DASHBOARD, TYPE_KEY.DASHBOARD);
    publicTypeKeys.put(PUBLICTYPE_INDICATOR, TYPE_KEY.INDICATOR);
    publicTypeKeys.put(PUBLICTYPE_INDICATORDATA, TYPE_KEY.INDICATORDATA);
    publicTypeKeys.put(PUBLICTYPE_RANGE, TYPE_KEY.RANGE);
    publicTypeKeys.put(PUBLICTYPE_DASHBOARDDISPLAY,
        TYPE_KEY.DASHBOARDDISPLAYDEFINITION);
    publicTypeKeys.put(PUBLICTYPE_DASHBOARDTEMPLATE,
        TYPE_KEY.DASHBOARDTEMPLATE);
    publicTypeKeys.put(PUBLICTYPE_INDICATORDATASOURCE,
        TYPE_KEY.INDICATORDATASOURCE);
    publicTypeKeys.put(PUBLICTYPE_ALERTEMAILTEMPLATEWRAPPER,
        TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER);
    publicTypeKeys.put(PUBLICTYPE_INDICATORGAUGEDEFINITION,
        TYPE_KEY.INDICATORGAUGEDEFINITION);
    publicTypeKeys.put(PUBLICTYPE_INDICATORCONFIGURATION,
        TYPE_KEY.INDICATORCONFIGURATION);
    publicTypeKeys.put(PUBLICTYPE_INDICATORGRAPHICSHANDLER,
        TYPE_KEY.INDICATORGRAPHICSHANDLER);
    publicTypeKeys.put(PUBLICTYPE_DASHBOARDDISPLAYENVIRONMENT,
        TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT);
    publicTypeKeys.put(PUBLICTYPE_INDICATORVIEWDEFINITION,
        TYPE_KEY.INDICATORVIEWDEFINITION);
    publicTypeKeys.put(PUBLICTYPE_DASHBOARDCOMPONENT,
        TYPE_KEY.DASHBOARDCOMPONENT);
  };

  /**
   * Flat list of every accepted extension form, handed out as is by getSupportedTypes.
   * supportedTypesSet holds the same keys together with their TYPE_KEY.
   */
  private static List<String> supportedTypes;

  static {
    // Each extension is added in three forms: bare ("dcx"), with the lowercased OMR suffix
    // ("dcx(dashboard)") and with the report suffix ("dcx(report)"). That gives 72 strings for the
    // 24 extensions.
    supportedTypes = new ArrayList<String>();
    supportedTypes.add(EXT_APPIDENTIFIERS);
    supportedTypes.add((EXT_APPIDENTIFIERS + EXT_APPIDENTIFIERS_OMR
        .toLowerCase()));
    supportedTypes.add((EXT_APPIDENTIFIERS + EXT_REPORT));
    supportedTypes.add(EXT_DASHBOARD);
    supportedTypes.add((EXT_DASHBOARD + EXT_DASHBOARD_OMR.toLowerCase()));
    supportedTypes.add((EXT_DASHBOARD + EXT_REPORT));
    supportedTypes.add(EXT_INDICATOR);
    supportedTypes.add((EXT_INDICATOR + EXT_INDICATOR_OMR.toLowerCase()));
    supportedTypes.add((EXT_INDICATOR + EXT_REPORT));
    supportedTypes.add(EXT_INDICATORDATA);
    supportedTypes
        .add((EXT_INDICATORDATA + EXT_INDICATORDATA_OMR.toLowerCase()));
    supportedTypes.add((EXT_INDICATORDATA + EXT_REPORT));
    supportedTypes.add(EXT_RANGE);
    supportedTypes.add((EXT_RANGE + EXT_RANGE_OMR.toLowerCase()));
    supportedTypes.add((EXT_RANGE + EXT_REPORT));
    supportedTypes.add(EXT_DASHBOARDDISPLAY);
    supportedTypes.add((EXT_DASHBOARDDISPLAY + EXT_DASHBOARDDISPLAY_OMR
        .toLowerCase()));
    supportedTypes.add((EXT_DASHBOARDDISPLAY + EXT_REPORT));
    supportedTypes.add(EXT_INDICATORCONFIGURATION);
    supportedTypes.add((EXT_INDICATORCONFIGURATION + EXT_INDICATORCONFIGURATION_OMR
        .toLowerCase()));
    supportedTypes.add((EXT_INDICATORCONFIGURATION + EXT_REPORT));
    supportedTypes.add(EXT_DASHBOARDTEMPLATE);
    supportedTypes
        .add((EXT_DASHBOARDTEMPLATE + EXT_DASHBOARDTEMPLATE_OMR.toLowerCase()));
    supportedTypes.add((EXT_DASHBOARDTEMPLATE + EXT_REPORT));
    supportedTypes.add(EXT_INDICATORDATASOURCE);
    supportedTypes.add((EXT_INDICATORDATASOURCE + EXT_INDICATORDATASOURCE_OMR
        .toLowerCase()));
    supportedTypes.add((EXT_INDICATORDATASOURCE + EXT_REPORT));
    supportedTypes.add(EXT_VIEWDEFINITION);
    supportedTypes
        .add((EXT_VIEWDEFINITION + EXT_VIEWDEFINITION_OMR.toLowerCase()));
    supportedTypes.add((EXT_VIEWDEFINITION + EXT_REPORT));
    supportedTypes.add(EXT_EMAILTEMPLATE);
    supportedTypes
        .add((EXT_EMAILTEMPLATE + EXT_EMAILTEMPLATE_OMR.toLowerCase()));
    supportedTypes.add((EXT_EMAILTEMPLATE + EXT_REPORT));
    supportedTypes.add(EXT_PDVHANDLER);
    supportedTypes.add((EXT_PDVHANDLER + EXT_PDVHANDLER_OMR.toLowerCase()));
    supportedTypes.add((EXT_PDVHANDLER + EXT_REPORT));
    supportedTypes.add(EXT_GAUGEDEFINITION);
    supportedTypes
        .add((EXT_GAUGEDEFINITION + EXT_GAUGEDEFINITION_OMR.toLowerCase()));
    supportedTypes.add((EXT_GAUGEDEFINITION + EXT_REPORT));
    supportedTypes.add(EXT_PROMPTCONTENT);
    supportedTypes
        .add((EXT_PROMPTCONTENT + EXT_PROMPTCONTENT_OMR.toLowerCase()));
    supportedTypes.add((EXT_PROMPTCONTENT + EXT_REPORT));
    supportedTypes.add(EXT_GTMLCONTENT);
    supportedTypes.add((EXT_GTMLCONTENT + EXT_GTMLCONTENT_OMR.toLowerCase()));
    supportedTypes.add((EXT_GTMLCONTENT + EXT_REPORT));
    supportedTypes.add(EXT_GTMLTEMPLATE);
    supportedTypes.add((EXT_GTMLTEMPLATE + EXT_GTMLTEMPLATE_OMR.toLowerCase()));
    supportedTypes.add((EXT_GTMLTEMPLATE + EXT_REPORT));
    supportedTypes.add(EXT_CONTRIBUTORDEFINITION);
    supportedTypes.add((EXT_CONTRIBUTORDEFINITION + EXT_CONTRIBUTORDEFINITION_OMR
        .toLowerCase()));
    supportedTypes.add((EXT_CONTRIBUTORDEFINITION + EXT_REPORT));
    supportedTypes.add(EXT_RUNTIME);
    supportedTypes.add((EXT_RUNTIME + EXT_RUNTIME_OMR.toLowerCase()));
    supportedTypes.add((EXT_RUNTIME + EXT_REPORT));
    supportedTypes.add(EXT_XML);
    supportedTypes.add((EXT_XML + EXT_XML_OMR.toLowerCase()));
    supportedTypes.add((EXT_XML + EXT_REPORT));
    supportedTypes.add(EXT_CFG);
    supportedTypes.add((EXT_CFG + EXT_CFG_OMR.toLowerCase()));
    supportedTypes.add((EXT_CFG + EXT_REPORT));
    supportedTypes.add(EXT_EGF_CRH);
    supportedTypes.add((EXT_EGF_CRH + EXT_EGF_CRH_OMR.toLowerCase()));
    supportedTypes.add((EXT_EGF_CRH + EXT_REPORT));
    supportedTypes.add(EXT_EGF_CTH);
    supportedTypes.add((EXT_EGF_CTH + EXT_EGF_CTH_OMR.toLowerCase()));
    supportedTypes.add((EXT_EGF_CTH + EXT_REPORT));
    supportedTypes.add(EXT_EGF_WRK);
    supportedTypes.add((EXT_EGF_WRK + EXT_EGF_WRK_OMR.toLowerCase()));
    supportedTypes.add((EXT_EGF_WRK + EXT_REPORT));
    supportedTypes.add(EXT_LAT);
    supportedTypes.add((EXT_LAT + EXT_LAT_OMR.toLowerCase()));
    supportedTypes.add((EXT_LAT + EXT_REPORT));
  }

  /**
   * Resolves a lowercased extension form to its TYPE_KEY. tryCreateEntry,
   * tryCreateEntryInstantiator and the file filter all depend on it, so an extension absent here
   * is rejected in all three places.
   */
  private static Map<String, TYPE_KEY> supportedTypesSet;

  static {
    // Keys are built exactly as in supportedTypes; for example, "idx", "idx(report)" and
    // "idx(indicator)" all map to INDICATOR. Eleven extension groups share DASHBOARDCOMPONENT and
    // are told apart later by extension prefix or XML root tag.
    supportedTypesSet = new HashMap<String, TYPE_KEY>();

    // 1
    supportedTypesSet.put(EXT_APPIDENTIFIERS, TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_APPIDENTIFIERS + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_APPIDENTIFIERS + EXT_APPIDENTIFIERS_OMR
        .toLowerCase()), TYPE_KEY.DASHBOARDCOMPONENT);

    // 2
    supportedTypesSet.put(EXT_DASHBOARD, TYPE_KEY.DASHBOARD);
    supportedTypesSet.put(EXT_DASHBOARD + EXT_REPORT, TYPE_KEY.DASHBOARD);
    supportedTypesSet.put((EXT_DASHBOARD + EXT_DASHBOARD_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARD);

    // 3
    supportedTypesSet.put(EXT_INDICATOR, TYPE_KEY.INDICATOR);
    supportedTypesSet.put(EXT_INDICATOR + EXT_REPORT, TYPE_KEY.INDICATOR);
    supportedTypesSet.put((EXT_INDICATOR + EXT_INDICATOR_OMR.toLowerCase()),
        TYPE_KEY.INDICATOR);
    // 4
    supportedTypesSet.put(EXT_INDICATORDATA, TYPE_KEY.INDICATORDATA);
    supportedTypesSet.put(EXT_INDICATORDATA + EXT_REPORT,
        TYPE_KEY.INDICATORDATA);
    supportedTypesSet.put((EXT_INDICATORDATA + EXT_INDICATORDATA_OMR
        .toLowerCase()), TYPE_KEY.INDICATORDATA);

    // 5
    supportedTypesSet.put(EXT_RANGE, TYPE_KEY.RANGE);
    supportedTypesSet.put(EXT_RANGE + EXT_REPORT, TYPE_KEY.RANGE);
    supportedTypesSet.put((EXT_RANGE + EXT_RANGE_OMR.toLowerCase()),
        TYPE_KEY.RANGE);

    // 6
    supportedTypesSet.put(EXT_DASHBOARDDISPLAY,
        TYPE_KEY.DASHBOARDDISPLAYDEFINITION);
    supportedTypesSet.put(EXT_DASHBOARDDISPLAY + EXT_REPORT,
        TYPE_KEY.DASHBOARDDISPLAYDEFINITION);
    supportedTypesSet.put((EXT_DASHBOARDDISPLAY + EXT_DASHBOARDDISPLAY_OMR
        .toLowerCase()), TYPE_KEY.DASHBOARDDISPLAYDEFINITION);

    // 7
    supportedTypesSet.put(EXT_INDICATORCONFIGURATION,
        TYPE_KEY.INDICATORCONFIGURATION);
    supportedTypesSet.put(EXT_INDICATORCONFIGURATION + EXT_REPORT,
        TYPE_KEY.INDICATORCONFIGURATION);
    supportedTypesSet.put((EXT_INDICATORCONFIGURATION + EXT_INDICATORCONFIGURATION_OMR
        .toLowerCase()), TYPE_KEY.INDICATORCONFIGURATION);

    // 8
    supportedTypesSet.put(EXT_DASHBOARDTEMPLATE,
        TYPE_KEY.DASHBOARDTEMPLATE);
    supportedTypesSet.put(EXT_DASHBOARDTEMPLATE + EXT_REPORT,
        TYPE_KEY.DASHBOARDTEMPLATE);
    supportedTypesSet.put((EXT_DASHBOARDTEMPLATE + EXT_DASHBOARDTEMPLATE_OMR
        .toLowerCase()),
        TYPE_KEY.DASHBOARDTEMPLATE);

    // 9
    supportedTypesSet.put(EXT_INDICATORDATASOURCE,
        TYPE_KEY.INDICATORDATASOURCE);
    supportedTypesSet.put(EXT_INDICATORDATASOURCE + EXT_REPORT,
        TYPE_KEY.INDICATORDATASOURCE);
    supportedTypesSet.put((EXT_INDICATORDATASOURCE + EXT_INDICATORDATASOURCE_OMR
        .toLowerCase()), TYPE_KEY.INDICATORDATASOURCE);

    // 10
    supportedTypesSet.put(EXT_VIEWDEFINITION,
        TYPE_KEY.INDICATORVIEWDEFINITION);
    supportedTypesSet.put(EXT_VIEWDEFINITION + EXT_REPORT,
        TYPE_KEY.INDICATORVIEWDEFINITION);
    supportedTypesSet.put((EXT_VIEWDEFINITION + EXT_VIEWDEFINITION_OMR
        .toLowerCase()), TYPE_KEY.INDICATORVIEWDEFINITION);

    // 11
    supportedTypesSet.put(EXT_EMAILTEMPLATE,
        TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER);
    supportedTypesSet.put(EXT_EMAILTEMPLATE + EXT_REPORT,
        TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER);
    supportedTypesSet.put((EXT_EMAILTEMPLATE + EXT_EMAILTEMPLATE_OMR
        .toLowerCase()), TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER);

    // 12
    supportedTypesSet.put(EXT_PDVHANDLER,
        TYPE_KEY.INDICATORGRAPHICSHANDLER);
    supportedTypesSet.put(EXT_PDVHANDLER + EXT_REPORT,
        TYPE_KEY.INDICATORGRAPHICSHANDLER);
    supportedTypesSet.put((EXT_PDVHANDLER + EXT_PDVHANDLER_OMR.toLowerCase()),
        TYPE_KEY.INDICATORGRAPHICSHANDLER);

    // 13
    supportedTypesSet.put(EXT_GAUGEDEFINITION,
        TYPE_KEY.INDICATORGAUGEDEFINITION);
    supportedTypesSet.put(EXT_GAUGEDEFINITION + EXT_REPORT,
        TYPE_KEY.INDICATORGAUGEDEFINITION);
    supportedTypesSet.put((EXT_GAUGEDEFINITION + EXT_GAUGEDEFINITION_OMR
        .toLowerCase()), TYPE_KEY.INDICATORGAUGEDEFINITION);

    // 14
    supportedTypesSet.put(EXT_PROMPTCONTENT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_PROMPTCONTENT + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_PROMPTCONTENT + EXT_PROMPTCONTENT_OMR
        .toLowerCase()), TYPE_KEY.DASHBOARDCOMPONENT);

    // 15
    supportedTypesSet.put(EXT_GTMLCONTENT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_GTMLCONTENT + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_GTMLCONTENT + EXT_GTMLCONTENT_OMR
        .toLowerCase()), TYPE_KEY.DASHBOARDCOMPONENT);

    // 16
    supportedTypesSet.put(EXT_GTMLTEMPLATE,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_GTMLTEMPLATE + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_GTMLTEMPLATE + EXT_GTMLTEMPLATE_OMR
        .toLowerCase()), TYPE_KEY.DASHBOARDCOMPONENT);

    // 17
    supportedTypesSet.put(EXT_CONTRIBUTORDEFINITION,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_CONTRIBUTORDEFINITION + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_CONTRIBUTORDEFINITION + EXT_CONTRIBUTORDEFINITION_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 18
    supportedTypesSet.put(EXT_RUNTIME,
        TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT);
    supportedTypesSet.put(EXT_RUNTIME + EXT_REPORT,
        TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT);
    supportedTypesSet.put((EXT_RUNTIME + EXT_RUNTIME_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT);

    // 19
    supportedTypesSet.put(EXT_XML,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_XML + EXT_REPORT, TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_XML + EXT_XML_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 20
    supportedTypesSet.put(EXT_CFG,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_CFG + EXT_REPORT, TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_CFG + EXT_CFG_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 21
    supportedTypesSet.put(EXT_EGF_CRH,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_EGF_CRH + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_EGF_CRH + EXT_EGF_CRH_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 22
    supportedTypesSet.put(EXT_EGF_CTH,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_EGF_CTH + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_EGF_CTH + EXT_EGF_CTH_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 23
    supportedTypesSet.put(EXT_EGF_WRK,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_EGF_WRK + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_EGF_WRK + EXT_EGF_WRK_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);

    // 24
    supportedTypesSet.put(EXT_LAT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put(EXT_LAT + EXT_REPORT,
        TYPE_KEY.DASHBOARDCOMPONENT);
    supportedTypesSet.put((EXT_LAT + EXT_LAT_OMR.toLowerCase()),
        TYPE_KEY.DASHBOARDCOMPONENT);
  }

  private final static UsageVersion OLDEST_VERSION_1_0 = new UsageVersion(1, 0); // 1.0

  private final static UsageVersion CURRENT_VERSION_2_0 = new UsageVersion(2, 0); // 2.0

  /**
   * Both maps hold only a DEFAULT entry, so a per-type lookup in the getters always falls back to
   * it unless a specific key is added in the block below.
   */
  private static Map<TYPE_KEY, UsageVersion> oldestUsageVersionMap, currentUsageVersionMap;

  static {
    // The getters look up the requested key before DEFAULT, so a per-type override only needs a
    // put into these maps.
    oldestUsageVersionMap = new HashMap<DashboardUtil.TYPE_KEY, UsageVersion>();
    currentUsageVersionMap = new HashMap<DashboardUtil.TYPE_KEY, UsageVersion>();
    oldestUsageVersionMap.put(TYPE_KEY.DEFAULT, OLDEST_VERSION_1_0);
    currentUsageVersionMap.put(TYPE_KEY.DEFAULT, CURRENT_VERSION_2_0);
  }

  /**
   * Returns the oldest usage version for the specified type.
   * 
   * @param typeKey The type key whose version is to be returned
   * @return Returns the oldest usage version for the type, or the default one
   */
  public static UsageVersion getOldestUsageVersion(TYPE_KEY typeKey) {
    // A null key is treated as DEFAULT, and an unmapped key such as RANGE falls back to the
    // DEFAULT entry. With the current map every call therefore returns version 1.0.
    if (typeKey == null)
      typeKey = TYPE_KEY.DEFAULT;
    UsageVersion uv = oldestUsageVersionMap.get(typeKey);
    if (uv == null)
      uv = oldestUsageVersionMap.get(TYPE_KEY.DEFAULT);
    return uv;
  }

  /**
   * Returns the current usage version for the specified type.
   * 
   * @param typeKey The type key whose version is to be returned
   * @return Returns the current usage version for the type, or the default one
   */
  public static UsageVersion getCurrentUsageVersion(TYPE_KEY typeKey) {
    // Uses the same fallback as getOldestUsageVersion: getCurrentUsageVersion(TYPE_KEY.DASHBOARD)
    // finds no DASHBOARD entry and returns the DEFAULT value, version 2.0.
    if (typeKey == null)
      typeKey = TYPE_KEY.DEFAULT;
    UsageVersion uv = currentUsageVersionMap.get(typeKey);
    if (uv == null)
      uv = currentUsageVersionMap.get(TYPE_KEY.DEFAULT);
    return uv;
  }

  /**
   * Returns a List of supported types for the dashboard.
   * 
   * @return a List of supported types
   */
  public static List<String> getSupportedTypes() {
    // Returns the static list itself, not a copy, so any change a caller makes is seen by every
    // later caller.
    return supportedTypes;
  }

  /**
   * Returns a set of supported types with their key for the dashboard.
   * 
   * @return a set of supported types with their key
   */
  public static Map<String, TYPE_KEY> getSupportedTypesSet() {
    // Returns the shared lookup map itself; the file filter and both entry builders read this same
    // instance.
    return supportedTypesSet;
  }

  /**
   * Returns a description of the supported types in the dashboard.
   * 
   * @return a description of the supported types in the dashboard
   */
  public static String getSupportedTypesDescription() {
    // Builds the text shown by the file chooser, such as "Dashboard types
    // (*.bid,*.dcx,...,*.ser)". It is assembled from the extension constants, so renaming a
    // constant changes the text with it.
    return "Dashboard types (*."
        + DashboardUtil.EXT_APPIDENTIFIERS
        + "," + "*." + DashboardUtil.EXT_DASHBOARD + ","
        + "*." + DashboardUtil.EXT_DASHBOARDDISPLAY + ","
        + "*." + DashboardUtil.EXT_DASHBOARDTEMPLATE + ","
        + "*." + DashboardUtil.EXT_INDICATOR + ","
        + "*." + DashboardUtil.EXT_INDICATORCONFIGURATION + ","
        + "*." + DashboardUtil.EXT_VIEWDEFINITION + ","
        + "*." + DashboardUtil.EXT_INDICATORDATA + ","
        + "*." + DashboardUtil.EXT_RANGE + ","
        + "*." + DashboardUtil.EXT_INDICATORDATASOURCE + ","
        + "*." + DashboardUtil.EXT_EMAILTEMPLATE + ","
        + "*." + DashboardUtil.EXT_PDVHANDLER + ","
        + "*." + DashboardUtil.EXT_GAUGEDEFINITION + ","
        + "*." + DashboardUtil.EXT_PROMPTCONTENT + ","
        + "*." + DashboardUtil.EXT_GTMLCONTENT + ","
        + "*." + DashboardUtil.EXT_GTMLTEMPLATE + ","
        + "*." + DashboardUtil.EXT_CONTRIBUTORDEFINITION + ","
        + "*." + DashboardUtil.EXT_RUNTIME + ","
        + "*." + DashboardUtil.EXT_XML + ","
        + "*." + DashboardUtil.EXT_CFG + ","
        + "*." + DashboardUtil.EXT_EGF_CRH + ","
        + "*." + DashboardUtil.EXT_EGF_CTH + ","
        + "*." + DashboardUtil.EXT_EGF_WRK + ")";
  }

  /**
   * A no-op.
   * 
   * @return always false
   */
  public static boolean bogusMethodForHudson() {
    return false;
  }

  // =============================
  // File and Folder utilities
  // =============================

  /**
   * Determines whether the specified name contains an invalid character.
   * 
   * @param name The name to evaluate
   * @return the result of the evaluation
   */
  public static boolean doesNameContainInvalidCharacter(String name) {
    // A null name is reported as containing no invalid character, so callers that must reject null
    // have to check for it themselves.
    if (name == null) {
      return false;
    }
    // Scans the twelve characters in INVALID_CHAR_ARRAY. For example, "Q1/Q2" returns true on '/',
    // while "Q1-Q2" passes every check and returns false.
    for (int i = 0; i < INVALID_CHAR_ARRAY.length; i++) {
      if (name.indexOf(INVALID_CHAR_ARRAY[i]) != -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shared parser for all XML imports. It is created in the static block below and stays null if
   * creation fails; tryCreateEntry(File) then returns null at once. It must stay declared above
   * that block, because an initializer placed after the block would run later and discard the
   * built parser.
   */
  private static DocumentBuilder _db = null;

  /**
   * Filled by the static block below. Like _db, its null initializer runs before that block only
   * because it is declared earlier in the class.
   */
  private static char[] INVALID_CHAR_ARRAY = null;

  static {
    // Feature setting and builder creation have separate try blocks. A factory that rejects these
    // features still yields a builder, only without the entity settings.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // imported files must not pull in external entities
    try {
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
    }
    try {
      _db = dbf.newDocumentBuilder();
    } catch (Exception e) {
    }

    // The characters are copied into a char array once, so doesNameContainInvalidCharacter loops
    // over primitives. Adding a character to this list is enough to forbid it in names.
    List<Character> invalidCharList = new ArrayList<Character>();
    invalidCharList.add(new Character('\\'));
    invalidCharList.add(new Character('/'));
    invalidCharList.add(new Character(':'));
    invalidCharList.add(new Character('*'));
    invalidCharList.add(new Character('?'));
    invalidCharList.add(new Character('"'));
    invalidCharList.add(new Character('<'));
    invalidCharList.add(new Character('>'));
    invalidCharList.add(new Character('|'));
    invalidCharList.add(new Character('@'));
    invalidCharList.add(new Character('&'));
    invalidCharList.add(new Character('#'));
    INVALID_CHAR_ARRAY = new char[invalidCharList.size()];
    int i = 0;
    for (Character c : invalidCharList) {
      INVALID_CHAR_ARRAY[i++] = c.charValue();
    }
    // pathToken is declared further down without an initializer, so this assignment survives. An
    // explicit "= null" on that declaration would run after this block and leave getSystemRootPath
    // locking on null.
    pathToken = new Object();
  }

  /**
   * public type identifiers
   * 
   * @param typeKey the Transformation object type
   * @return the string type of a dashboard object
   */
  public static String getPublicType(TYPE_KEY typeKey) {
    // Returns null for a null key and for DEFAULT, which has no public type. The result becomes
    // the middle token of placeholder names.
    return (typeKey == null) ? null : publicTypes.get(typeKey);
  }

  /**
   * validate the public type from its string value
   * 
   * @param publicType the public type
   * @return true, when the public type is valid. Otherwise, return false.
   */
  public static boolean isPublicTypeValid(String publicType) {
    // Checks the exact, case-sensitive type name against publicTypeKeys; null is rejected without
    // a lookup.
    return (publicType == null) ? false : publicTypeKeys
        .containsKey(publicType);
  }

  /**
   * Retrieves the corresponding transform role for a type key.
   * 
   * @param typeKey The type key
   * @return The transform role for a type key as a string
   */
  public static String getTransformRole(TYPE_KEY typeKey) {
    // Never returns null: a null key, or one without a role such as DEFAULT, yields an empty
    // string, which then appears as the last token of a placeholder name.
    String role = (typeKey == null) ? "" : transformRoles.get(typeKey);
    if (role == null)
      role = "";
    return role;
  }

  /**
   * Validates whether a transform role belongs to the list of supported
   * transform roles for the Dashboard Component objects.
   * 
   * @param role The transform role to validate
   * @return Whether the transform role is valid
   */
  public static boolean isValidTransformRoleOfDashboardComponent(String role) {
    // Uppercases the argument to match the uppercased set, so any letter case of a stored role is
    // accepted. role must not be null, or toUpperCase throws.
    return dashboardComponentTransformRoles.contains(role.toUpperCase());
  }

  /**
   * Returns null for a name that is not an exact public type; getOMRGeneralEntry sends such a null
   * to its final, role-less branch.
   */
  public static TYPE_KEY getTypeKey(String publicType) {
    return publicTypeKeys.get(publicType);
  }

  /**
   * Lock object guarding the lazy lookup of both root paths; rootSystemPath and rootProductPath
   * are assigned only while it is held.
   */
  private static Object pathToken;

  /**
   * Cached after the first lookup, whether that lookup succeeded or fell back. Once non-null,
   * later calls return it without searching the repository again.
   */
  private static String rootSystemPath = null;

  /**
   * Set by the same lookup as rootSystemPath; getProductRootPath triggers that lookup when this is
   * still null.
   */
  private static String rootProductPath = null;

  /**
   * Finds the system root lazily, once per class load. It searches the repository for software
   * components that match the filter, skips those whose names mention config data or the event
   * generator, and reads the properties of the first remaining one. Two properties supply the
   * system and product roots, and each one that is missing gets a fixed fallback path.
   */
  public static String getSystemRootPath(RepositoryInterface repository) {
    // Holding the lock across the whole lookup makes concurrent first callers wait and then reuse
    // the cached value instead of searching twice.
    synchronized (pathToken) {
      if (rootSystemPath == null) {
        try {
          // The filter values are passed to the repository search as they are. Each result is cast
          // to SoftwareComponentInterface, so only such objects may come back.
          Filter filter = new Filter("Name", 2, "BI Dashboard");
          filter.setType("SoftwareComponent");
          List<?> searchList = repository.search(filter);
          List<PropertyInterface> props = null;
          Iterator<?> iterator = searchList.iterator();
          while (iterator.hasNext()) {
            SoftwareComponentInterface sci = (SoftwareComponentInterface) iterator.next();
            String sciName = sci.getName();
            // Components whose names contain either marker are skipped. The loop breaks at the
            // first other component, so at most one property set is read.
            if (sciName.contains("Config Data")
                || sciName.contains("Event Generator")) {
              continue;
            }
            // Only the first property set of that component is used. An empty property-set list
            // throws here and lands in the catch below.
            PropertySetInterface psi = (PropertySetInterface) sci.getPropertySets().get(0);
            props = psi.getSetProperties();
            break;
          }

          // With no usable properties, both roots take their fixed defaults and the method returns
          // early, still inside the lock, so the defaults are cached.
          if ((props == null) || (props.size() == 0)) {
            rootSystemPath = "SBIP://METASERVER/System/Applications/SAS BI Dashboard/BI Dashboard 4.4/";
            rootProductPath = "SBIP://METASERVER/Products/BI Dashboard 4.3/";
            return rootSystemPath;
          }

          // Counts how many of the two wanted properties have been seen, so the loop can stop once
          // both are read.
          int totalFound = 0;

          Iterator<PropertyInterface> it = props.iterator();
          while (it.hasNext()) {
            PropertyInterface pi = it.next();
            String name = pi.getName();
            if (name == null)
              continue;
            if (name.equalsIgnoreCase("bid.DashboardRootSystemLocation")) {
              String path = pi.getValue();
              int pos = path.indexOf("report=");
              path = path.substring(pos + 7);
              pos = path.indexOf(";");
              // pos > 0 keeps the whole remainder when no ';' follows, and also when ';' is the
              // first character of the remainder.
              if (pos > 0)
                path = path.substring(0, pos);
              rootSystemPath = "SBIP://METASERVER" + path + "/";
              totalFound++;
            } else if (name.equalsIgnoreCase("bid.DashboardRootProductsLocation")) {
              // Parsed the same way as the system location, but stored as the product root.
              String path = pi.getValue();
              int pos = path.indexOf("report=");
              path = path.substring(pos + 7);
              pos = path.indexOf(";");
              if (pos > 0)
                path = path.substring(0, pos);
              rootProductPath = "SBIP://METASERVER" + path + "/";
              totalFound++;
            }
            if (totalFound == 2)
              break;
          }
          // A property that was absent leaves its root null. Each root is then filled with its own
          // default, independently of the other.
          if (rootSystemPath == null)
            rootSystemPath = "SBIP://METASERVER/System/Applications/SAS BI Dashboard/BI Dashboard 4.4/";
          if (rootProductPath == null)
            rootProductPath = "SBIP://METASERVER/Products/BI Dashboard 4.3/";
        } catch (Exception e) {
          // On any exception only the system root gets its default; rootProductPath keeps whatever
          // value the loop had set before the exception.
          rootSystemPath = "SBIP://METASERVER/System/Applications/SAS BI Dashboard/BI Dashboard 4.4/";
        }
      }
    }

    // The cached value is never reset, so it stays fixed for the life of the loaded class.
    return rootSystemPath;
  }

  /**
   * Runs the shared lookup when the product root is unset, then returns whatever that lookup
   * stored.
   */
  public static String getProductRootPath(RepositoryInterface repository) {
    if (rootProductPath == null)
      getSystemRootPath(repository);
    return rootProductPath;
  }

  /**
   * Builds a new Swing filter on each call. It accepts directories so the user can browse into
   * them, and accepts files whose extension is a key of supportedTypesSet.
   */
  public FileFilter getFileFilter() {
    return new FileFilter() {
      /*
       * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
       */
      public boolean accept( File f ) {
        if (f.isDirectory()) {
          return true;
        }
        String name = f.getName();

        // Takes the text after the last dot, which is lowercased before the lookup: "Sales.DCX"
        // gives "DCX" and matches "dcx", and "Sales.dcx(report)" matches as well. With no dot,
        // lastIndexOf gives -1 and the whole name is used, so a file named exactly "xml" is
        // accepted.
        String extension = name.substring(name.lastIndexOf('.') + 1);

        if (extension != null) {
          return (supportedTypesSet.containsKey(extension.toLowerCase()));
        }
        return false;
      }

      /*
       * @see javax.swing.filechooser.FileFilter#getDescription()
       */
      public String getDescription() {
        // Reuses the text built by getSupportedTypesDescription.
        return getSupportedTypesDescription();
      }
    };
  }

  /**
   * Interface entry point for naming an existing entry; it forwards to the static tryCreateEntry,
   * which reads the type from newName.
   */
  public EntryInterface createEntry(OMRID omrid, DirectoryInterface dir, String oldPath, String newName) {
    return tryCreateEntry(omrid, dir, oldPath, newName);
  }

  /**
   * Expects newName in the placeholder form "name|publicType|role". At least two '|'-separated
   * parts are needed, because getOMRGeneralEntry reads the second part unguarded. The typed
   * instance built from the tokens is passed with the trimmed old name to dir.getEntry.
   */
  public static EntryInterface tryCreateEntry(OMRID omrid, DirectoryInterface dir, String oldPath, String newName) {
    String[] newTokens = newName.split("\\|");
    OMRGeneralEntry oge = getOMRGeneralEntry(omrid, newTokens);
    if (oge != null) {
      // Strips a trailing "(type)" suffix and then any folder part: "/Shared/Sales.dcx(Dashboard)"
      // becomes "/Shared/Sales.dcx" and then "Sales.dcx". A '(' or '/' at index 0 is left in
      // place, because only pos > 0 counts.
      int pos = oldPath.lastIndexOf('(');
      if (pos > 0) {
        oldPath = oldPath.substring(0, pos);
      }
      pos = oldPath.lastIndexOf('/');
      if (pos > 0) {
        oldPath = oldPath.substring(pos + 1);
      }
      // A failing directory lookup is reported as null, the same result as an unknown type.
      try {
        return dir.getEntry(oldPath, oge);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Interface entry point for importing a file; all the work is done by the static tryCreateEntry.
   */
  public EntryInterface createEntry(OMRID omrid, DirectoryInterface dir, File file, String importFilename) {
    return tryCreateEntry(omrid, dir, file, importFilename);
  }

  /**
   * Makes the same call as createEntry. Whether a placeholder or a real entry results depends only
   * on whether omrid is null.
   */
  public EntryInterface createBogusEntry(OMRID omrid, DirectoryInterface dir, File file, String importFilename) {
    return tryCreateEntry(omrid, dir, file, importFilename);
  }

  /**
   * Chooses the TYPE_KEY from importFilename rather than from file, trying the last extension
   * first and then the one before it. Five component extensions are settled without parsing. Every
   * other case parses file as XML, and the root tag must match the chosen type, or null is
   * returned. With a null omrid, a placeholder is returned instead of an entry created in dir.
   */
  public static EntryInterface tryCreateEntry(OMRID omrid, DirectoryInterface dir, File file, String importFilename) {

    // A null parser means the static setup failed, so no file can be imported.
    if ((dir == null) || (file == null) || (importFilename == null) || (_db == null)) {
      return null;
    }
    int pos = importFilename.lastIndexOf('.');
    // Names without a dot, or ending in a dot, carry no extension and are rejected.
    if ((pos < 0) || (pos == (importFilename.length() - 1))) {
      return null;
    }
    // Lowercased before the lookup, so "Sales.DCX" resolves to DASHBOARD and "Sales.dcx(Report)"
    // matches the key "dcx(report)".
    String ext = importFilename.substring(pos + 1).toLowerCase();
    TYPE_KEY tk = supportedTypesSet.get(ext);
    if (tk == null) {

      // When the last extension is unknown, the previous one is tried. For "Sales.dcx.bak",
      // searching back from pos - 1 finds the earlier dot and yields "dcx", which is looked up
      // without lowercasing.
      int pos2 = importFilename.lastIndexOf('.', pos - 1);
      if (pos2 < 0) {
        return null;
      }
      ext = importFilename.substring(pos2 + 1, pos);
      tk = supportedTypesSet.get(ext);
    }

    // For the bid, cfg, lat, pcx and ser extensions, the role comes from the extension alone and
    // the file is not parsed. If building that entry throws, the exception is dropped and control
    // falls through to the XML parse below.
    if ((tk != null) && (tk == TYPE_KEY.DASHBOARDCOMPONENT)) {
      // startsWith lets suffixed forms such as "bid(report)" take the same branch as plain "bid".
      if (ext.startsWith(EXT_APPIDENTIFIERS)) {
        // bid
        try {
          // A null omrid selects a placeholder named "file|DashboardComponent|role" rather than a
          // real directory entry; every branch below makes the same choice.
          if (omrid == null) {
            return createEntry(file, importFilename, null, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.IDENTIFIERS
                .getText());
          } else {
            // No document was parsed on this path, so the private createEntry receives null for
            // doc.
            return createEntry(dir, new OMRDashboardComponentEntry(omrid,
                OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.IDENTIFIERS), file, importFilename, null, tk);
          }
        } catch (Exception e) {
        }
      } else if (ext.startsWith(EXT_CFG)) {
        // cfg
        try {
          if (omrid == null) {
            return createEntry(file, importFilename, null, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_PROPERTIES
                .getText());
          } else {
            return createEntry(dir, new OMRDashboardComponentEntry(omrid,
                OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_PROPERTIES), file, importFilename, null, tk);
          }
        } catch (Exception e) {
        }
      } else if (ext.startsWith(EXT_LAT)) {
        // lat
        try {
          if (omrid == null) {
            return createEntry(file, importFilename, null, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_LOGON
                .getText());
          } else {
            return createEntry(dir,
                new OMRDashboardComponentEntry(omrid, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_LOGON), file,
                importFilename, null, tk);
          }
        } catch (Exception e) {
        }
      } else if (ext.startsWith(EXT_PROMPTCONTENT)) {
        // pcx
        try {
          if (omrid == null) {
            return createEntry(file, importFilename, null, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT
                .getText());
          } else {
            return createEntry(dir,
                new OMRDashboardComponentEntry(omrid, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT), file,
                importFilename, null, tk);
          }
        } catch (Exception e) {
        }
      } else if (ext.startsWith(EXT_EGF_WRK)) {
        // ser
        try {
          if (omrid == null) {
            return createEntry(file, importFilename, null, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK
                .getText());
          } else {
            return createEntry(dir, new OMRDashboardComponentEntry(omrid,
                OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK), file, importFilename, null, tk);
          }
        } catch (Exception e) {
        }
      }
    }

    // Every remaining case needs the document. A file that cannot be parsed, or that has no root
    // element or tag name, yields null.
    Document doc = null;
    try {
      // parse(File) reads the import file itself. importFilename chooses the type, and the content
      // must then confirm it.
      doc = _db.parse(file);
    } catch (Exception e) {
    }
    if (doc == null) {
      return null;
    }
    Element e = doc.getDocumentElement();
    if (e == null) {
      return null;
    }
    String tag = e.getTagName();
    if (tag == null) {
      return null;
    }
    // Root tags are matched without regard to case. Each branch accepts the document only when its
    // TYPE_KEY equals the one chosen from the extension; for example, an IndicatorDefinition root
    // in a file named "x.rdx" is refused.
    if (tag.equalsIgnoreCase("DashboardConfig")) {
      // A dashboard document saved with the indicator extension is accepted and renamed:
      // "Sales.idx" becomes "Sales.dcx", and the type becomes DASHBOARD before the entry is made.
      if (tk == TYPE_KEY.INDICATOR) {
        importFilename = importFilename.replace("." + EXT_INDICATOR, "." + EXT_DASHBOARD);
        tk = TYPE_KEY.DASHBOARD;
      } else if (tk != TYPE_KEY.DASHBOARD) {
        return null;
      }
      try {
        if (omrid == null) {
          // Placeholder whose role is getTransformRole(tk), giving for example
          // "Sales.dcx|Dashboard|Dashboard".
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          // The dashboard entry receives importFilename, already renamed if it came from an idx
          // file. The private createEntry then records the runtimes listed in doc.
          return createEntry(dir, new OMRDashboardEntry(omrid, importFilename), file, importFilename, doc, tk);
        }
      } catch (Exception e1) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorDefinition")) {
      // Only a file whose extension maps to INDICATOR passes; a DashboardConfig root under idx was
      // already handled above.
      if (tk != TYPE_KEY.INDICATOR) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorModelConfig")) {
      // An IndicatorModelConfig root is expected for imx files, the extension that maps to
      // INDICATORDATA.
      if (tk != TYPE_KEY.INDICATORDATA) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorDataEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("RangeDefinition")) {
      // The remaining pairs of root tag and extension are RangeDefinition with rdx,
      // DashboardDisplayConfig with ddx, DashboardTemplate with dtx, DataSourceDef with dsx,
      // EmailTemplate with etx, GaugeAppearanceDef with gdx, IndicatorConfig with icx,
      // PdvHandlerConfig with phx, RuntimeDefinition with rtx and IndicatorViewDefinition with
      // ivd. Any other pairing returns null.
      if (tk != TYPE_KEY.RANGE) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRRangeEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DashboardDisplayConfig")) {
      // The display definition root is DashboardDisplayConfig, which is a different tag from
      // DashboardConfig in the first branch, although equalsIgnoreCase is used for both.
      if (tk != TYPE_KEY.DASHBOARDDISPLAYDEFINITION) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRDashboardDisplayDefinitionEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DashboardTemplate")) {
      if (tk != TYPE_KEY.DASHBOARDTEMPLATE) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRDashboardTemplateEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DataSourceDef")) {
      if (tk != TYPE_KEY.INDICATORDATASOURCE) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorDataSourceEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EmailTemplate")) {
      if (tk != TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRAlertEmailTemplateWrapperEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("GaugeAppearanceDef")) {
      if (tk != TYPE_KEY.INDICATORGAUGEDEFINITION) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorGaugeDefinitionEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorConfig")) {
      if (tk != TYPE_KEY.INDICATORCONFIGURATION) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorConfigurationEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("PdvHandlerConfig")) {
      if (tk != TYPE_KEY.INDICATORGRAPHICSHANDLER) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorGraphicsHandlerEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("RuntimeDefinition")) {
      // RuntimeDefinition as the root tag marks an environment file. The dashboard path looks for
      // the same tag name nested inside RuntimeDefinitions instead.
      if (tk != TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRDashboardDisplayEnvironmentEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorViewDefinition")) {
      if (tk != TYPE_KEY.INDICATORVIEWDEFINITION) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, getTransformRole(tk));
        } else {
          return createEntry(dir, new OMRIndicatorViewDefinitionEntry(omrid), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("FormatDescriptors")) {
      // From here on, roots map to DASHBOARDCOMPONENT entries whose transform role is fixed by the
      // tag. Any extension that maps to DASHBOARDCOMPONENT is accepted, because the extension
      // alone does not tell these component kinds apart.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.FORMATDESCRIPTORS
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.FORMATDESCRIPTORS), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("LinkHandlerDefs")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.LINKHANDLERS
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.LINKHANDLERS), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("ColorStyle")) {
      // ColorStyle and settings roots give the mobile color-style and mobile settings roles; no
      // dedicated extension exists for them, so they arrive under a shared component extension
      // such as xml.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_COLORSTYLE
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_COLORSTYLE), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("settings")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_SETTINGS
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_SETTINGS), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateRefHandlerConfig")) {
      // The three event-candidate roots map to the EGF handler roles. crh and cth files always
      // reach these branches through the parse, since neither extension is settled before it.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REFHANDLER
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REFHANDLER), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateRequestHandlerConfig")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REQUESTHANDLER
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REQUESTHANDLER), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateTypeHandlerConfig")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_TYPEHANDLER
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_TYPEHANDLER), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("PromptGroup") || ext.startsWith(EXT_PROMPTCONTENT)) {
      // Branches are tested in order, so a pcx file whose root is, for example, FormatDescriptors
      // has already taken that role. This branch also catches a pcx file whose unparsed attempt
      // above threw, whatever its root tag.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT
              .getText());
        } else {
          return createEntry(dir,
              new OMRDashboardComponentEntry(omrid, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT), file,
              importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("ContributorDefinition") || ext.startsWith(EXT_CONTRIBUTORDEFINITION)) {
      // cdx files are never settled before parsing, so a parseable cdx file whose root tag no
      // earlier branch claims lands here, whatever that tag is.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.CONTRIBUTORDEFINITION
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.CONTRIBUTORDEFINITION), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("StatGraph") || ext.startsWith(EXT_GTMLCONTENT)) {
      // The same rule applies to gtm: once no earlier tag matched, the extension decides, so
      // "x.gtm" with any unclaimed root becomes GTMLCONTENT.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLCONTENT
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLCONTENT), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("GtmlTemplate") || ext.startsWith(EXT_GTMLTEMPLATE)) {
      // The same rule applies to gtp, which becomes GTMLTEMPLATE when no earlier tag claimed the
      // document.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
      try {
        if (omrid == null) {
          return createEntry(file, importFilename, doc, tk, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLTEMPLATE
              .getText());
        } else {
          return createEntry(dir, new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLTEMPLATE), file, importFilename, doc, tk);
        }
      } catch (Exception e2) {
        return null;
      }
    } else {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }
    }
    // Reached when no branch matched the root tag; every branch that matches returns on its own.
    return null;
  }

  /**
   * Creates the entry in the directory; for dashboards, also records the
   * runtimes referenced by the document.
   */
  private static EntryInterface createEntry(DirectoryInterface dir, OMRGeneralEntry oge, File file, String importFilename,
      Document doc, TYPE_KEY tk) {
    // If the name trimming or dir.createEntry throws, result stays null. If reading the runtimes
    // throws afterwards, the entry already created in dir is still returned, possibly without its
    // runtimes property.
    EntryInterface result = null;
    try {
      // A "(...)" suffix is dropped only when it follows the last dot: "Sales.dcx(dashboard)"
      // becomes "Sales.dcx", while "My(1).dcx" is kept whole.
      int pos = importFilename.lastIndexOf('(');
      if (pos > importFilename.lastIndexOf('.')) {
        importFilename = importFilename.substring(0, pos);
      }
      // The folder part is cut at the platform's File.separatorChar, so "C:\dir\Sales.dcx" becomes
      // "Sales.dcx" only where '\' is the separator. A separator at index 0 is left in place.
      pos = importFilename.lastIndexOf(File.separatorChar);
      if (pos > 0) {
        importFilename = importFilename.substring(pos + 1);
      }
      result = dir.createEntry(importFilename, oge);
      // Only dashboard entries get the runtimes property; every other entry is returned as
      // created.
      if (result instanceof OMRDashboardEntry) {
        String runtimes = null;
        if (doc != null) {
          // Walks each RuntimeDefinitions element, reads only the first RuntimeDefinition inside
          // it, and collects the path attribute of every Location under that definition.
          NodeList rtdefsList = doc.getElementsByTagName("RuntimeDefinitions");
          if ((rtdefsList != null) && (rtdefsList.getLength() > 0)) {
            for (int i = 0; i < rtdefsList.getLength(); i++) {
              Element rtdefs = (Element) rtdefsList.item(i);
              NodeList rtdefList = rtdefs.getElementsByTagName("RuntimeDefinition");
              if ((rtdefList != null) && (rtdefList.getLength() > 0)) {
                Element rtdef = (Element) rtdefList.item(0);
                NodeList locationList = rtdef.getElementsByTagName("Location");
                if ((locationList != null) && (locationList.getLength() > 0)) {
                  for (int j = 0; j < locationList.getLength(); j++) {
                    Element location = (Element) locationList.item(j);
                    // DOM getAttribute returns an empty string for a missing attribute, so empty
                    // values are skipped along with null.
                    String lpath = location.getAttribute("path");
                    if (lpath == null || lpath.length() == 0)
                      continue;
                    // Keeps the last path segment without its ".rtx" suffix:
                    // "/System/Runtimes/flex.rtx" gives "flex". A path without any '/' is used
                    // whole.
                    int loc = lpath.lastIndexOf('/');
                    if (loc >= 0) {
                      lpath = lpath.substring(loc + 1);
                      loc = lpath.indexOf(".rtx");
                      lpath = lpath.substring(0, loc);
                    }
                    // Names are joined with commas. A name already present as a substring of the
                    // joined text is not added again, so "flex,html" followed by "flex" stays
                    // unchanged.
                    if (runtimes == null)
                      runtimes = lpath;
                    else {
                      if (runtimes.indexOf(lpath) < 0)
                        runtimes += ("," + lpath);
                    }
                  }
                }
              }
            }
          }
        }
        // A dashboard that lists no runtimes, or that was created without a document, gets "flex"
        // as its runtimes value.
        if (runtimes == null)
          runtimes = "flex";
        // The entry's metadata object is cast to SmartDashboard, so an OMRDashboardEntry created
        // here must carry one. The runtimes text is then written through PropertySetter.
        SmartDashboard sd = (SmartDashboard) result.getMetadataObject();
        PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_RUNTIMES, runtimes);
      }
    } catch (Exception e1) {
    }
    return result;
  }

  /**
   * Creates a placeholder entry whose name holds the file name, public type
   * and transform role, separated by '|'.
   */
  private static EntryInterface createEntry(File file, String importFilename, Document doc, TYPE_KEY tk,
      String transformRole) {
    // No file or document content is kept; the entry is only a name such as
    // "Sales.idx|Indicator|Indicator". tryCreateEntryInstantiator and the rename form of
    // tryCreateEntry later split that name on '|' to rebuild the type.
    return new OMRBogusEntry(importFilename + "|" + getPublicType(tk) + "|" + transformRole);
  }

  /**
   * Interface method that forwards to tryCreateEntryInstantiator; the returned OMRGeneralEntry
   * serves as the EntryInstantiatorInterface.
   */
  public EntryInstantiatorInterface extryExists(OMRID omrid, String filePath) {
    return tryCreateEntryInstantiator(omrid, filePath);
  }

  /**
   * Static form of the same call. Its declared return type is EntryInterface, so the
   * OMRGeneralEntry returned must satisfy that type too.
   */
  public static EntryInterface tryEntryExistsInstantiator(OMRID omrid, String filePath) {
    return tryCreateEntryInstantiator(omrid, filePath);
  }

  /**
   * Builds an empty entry from decoded tokens: tokens[1] is the public type, and tokens[2] is the
   * role for dashboard components. An unknown type falls to the last branch and gives a component
   * entry with no role. Any constructor failure yields null.
   */
  private static OMRGeneralEntry getOMRGeneralEntry(OMRID omrid, String[] tokens) {
    // The lookup is exact-case. "dashboard" does not match and would produce the role-less
    // component entry of the final branch; an array with fewer than two tokens throws here,
    // outside any try.
    TYPE_KEY tk = publicTypeKeys.get(tokens[1]);
    if (tk == TYPE_KEY.DASHBOARD) { // dcx
      try {
        return new OMRDashboardEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATOR) { // idx
      try {
        return new OMRIndicatorEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORDATA) { // imx
      try {
        return new OMRIndicatorDataEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.RANGE) { // rdx
      try {
        return new OMRRangeEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.DASHBOARDDISPLAYDEFINITION) { // ddx
      // <tag>DashboardDisplayConfig</tag>
      try {
        return new OMRDashboardDisplayDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.DASHBOARDTEMPLATE) { // dtx
      // <tag>DashboardTemplate</tag>
      try {
        return new OMRDashboardTemplateEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORDATASOURCE) { // dsx
      // <tag>DataSourceDef</tag>
      try {
        return new OMRIndicatorDataSourceEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER) { // etx
      // <tag>EmailTemplate</tag>
      try {
        return new OMRAlertEmailTemplateWrapperEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORGAUGEDEFINITION) { // gdx
      // <tag>GaugeAppearanceDef</tag>
      try {
        return new OMRIndicatorGaugeDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORCONFIGURATION) { // icx
      // <tag>IndicatorConfig</tag>
      try {
        return new OMRIndicatorConfigurationEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORGRAPHICSHANDLER) { // phx
      // <tag>PdvHandlerConfig</tag>
      try {
        return new OMRIndicatorGraphicsHandlerEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT) { // rtx
      // <tag>RuntimeDefinition</tag>
      try {
        return new OMRDashboardDisplayEnvironmentEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.INDICATORVIEWDEFINITION) { // ivd
      // <tag>IndicatorViewDefinition</tag>
      try {
        return new OMRIndicatorViewDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tk == TYPE_KEY.DASHBOARDCOMPONENT) {
      try {
        // The role text is turned back into a TRANSFORM_ROLE_KEY. A missing third token throws
        // ArrayIndexOutOfBoundsException, which this catch turns into null.
        return new OMRDashboardComponentEntry(omrid, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.getEnum(tokens[2]));
      } catch (Exception e2) {
        return null;
      }
    } else {
      try {
        return new OMRDashboardComponentEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    }
  }

  /**
   * Interface method; forwards to the static tryCreateEntryInstantiator.
   */
  public EntryInstantiatorInterface createEntryInstantiator(OMRID omrid, String filepath) {
    return tryCreateEntryInstantiator(omrid, filepath);
  }

  /**
   * Works out an empty entry of the right class for filepath without creating anything in a
   * directory. A three-part "name|type|role" string is decoded directly. Otherwise the type comes
   * from the last extension: five component extensions are settled by name, and the rest need
   * filepath parsed as XML with a root tag that matches the type.
   */
  public static OMRGeneralEntry tryCreateEntryInstantiator(OMRID omrid, String filepath) {
    if (filepath == null) {
      return null;
    }

    // names of the form name|publicType|transformRole carry their type
    // directly
    final String reg = "\\|";
    String[] parts = filepath.split(reg);
    // Exactly three parts are required. A name with one or two '|' falls through to extension
    // handling, where the '|' characters stay part of the path.
    if (parts.length == 3) {
      return getOMRGeneralEntry(omrid, parts);
    }

    int pos = filepath.lastIndexOf('.');
    if ((pos < 0) || (pos == (filepath.length() - 1))) {
      return null;
    }

    String ext = filepath.substring(pos + 1);
    // Only the last extension is tried, lowercased. Unlike tryCreateEntry, there is no retry with
    // an earlier extension, so "Sales.dcx.bak" leaves tk null and every tag branch below then
    // returns null.
    TYPE_KEY tk = supportedTypesSet.get(ext.toLowerCase());
    if ((tk != null) && (tk == TYPE_KEY.DASHBOARDCOMPONENT)) {
      // These prefix tests use ext as written, not lowercased, so "Data.BID" resolves to
      // DASHBOARDCOMPONENT but skips this branch and is decided by parsing.
      if (ext.startsWith(EXT_APPIDENTIFIERS)) {
        // bid
        try {
          return new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.IDENTIFIERS);
        } catch (Exception e2) {
        }
      }

      // Each prefix test stands alone. When a constructor throws, the exception is dropped and
      // control moves on toward the XML parse.
      if (ext.startsWith(EXT_CFG)) {
        // cfg
        try {
          return new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_PROPERTIES);
        } catch (Exception e2) {
        }
      }

      if (ext.startsWith(EXT_LAT)) {
        // lat
        try {
          return new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_LOGON);
        } catch (Exception e2) {
        }
      } else if (ext.startsWith(EXT_PROMPTCONTENT)) {
        // pcx
        try {
          return new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.PROMPTCONTENT);
        } catch (Exception e2) {
        }
      } else if (ext.startsWith(EXT_EGF_WRK)) {
        // ser
        try {
          return new OMRDashboardComponentEntry(omrid,
              OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK);
        } catch (Exception e2) {
        }
      }
    }

    Document doc = null;
    try {
      // parse(String) treats filepath as a URI, so the path must be in a form the parser can
      // resolve. Any parse failure makes the method return null.
      doc = _db.parse(filepath);
    } catch (Exception e) {
    }

    if (doc == null) {
      return null;
    }
    Element e = doc.getDocumentElement();
    if (e == null) {
      return null;
    }
    String tag = e.getTagName();
    if (tag == null) {
      return null;
    }
    if (tag.equalsIgnoreCase("DashboardConfig")) {
      // A DashboardConfig root is accepted under either the dashboard or the indicator extension.
      if ((tk != TYPE_KEY.INDICATOR) && (tk != TYPE_KEY.DASHBOARD)) {
        return null;
      }
      try {
        // An indicator-named dashboard gets a name with its last three characters replaced by
        // "dcx": "/a/Sales.idx" becomes "/a/Sales.dcx". endsWith is case-sensitive, so "Sales.IDX"
        // keeps its name.
        if (filepath.endsWith("." + EXT_INDICATOR)) {
          return new OMRDashboardEntry(omrid, filepath.substring(0, filepath.length() - 3) + DashboardUtil.EXT_DASHBOARD);
        } else {
          return new OMRDashboardEntry(omrid);
        }

      } catch (Exception e1) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorDefinition")) {
      if (tk != TYPE_KEY.INDICATOR) {
        return null;
      }
      try {
        return new OMRIndicatorEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorModelConfig")) {
      if (tk != TYPE_KEY.INDICATORDATA) {
        return null;
      }
      try {
        return new OMRIndicatorDataEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("RangeDefinition")) {
      if (tk != TYPE_KEY.RANGE) {
        return null;
      }
      try {
        return new OMRRangeEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DashboardDisplayConfig")) {
      if (tk != TYPE_KEY.DASHBOARDDISPLAYDEFINITION) {
        return null;
      }

      try {
        return new OMRDashboardDisplayDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DashboardTemplate")) {
      if (tk != TYPE_KEY.DASHBOARDTEMPLATE) {
        return null;
      }

      try {
        return new OMRDashboardTemplateEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("DataSourceDef")) {
      if (tk != TYPE_KEY.INDICATORDATASOURCE) {
        return null;
      }

      try {
        return new OMRIndicatorDataSourceEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EmailTemplate")) {
      if (tk != TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER) {
        return null;
      }

      try {
        return new OMRAlertEmailTemplateWrapperEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("GaugeAppearanceDef")) {
      if (tk != TYPE_KEY.INDICATORGAUGEDEFINITION) {
        return null;
      }

      try {
        return new OMRIndicatorGaugeDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorConfig")) {
      if (tk != TYPE_KEY.INDICATORCONFIGURATION) {
        return null;
      }

      try {
        return new OMRIndicatorConfigurationEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("PdvHandlerConfig")) {
      if (tk != TYPE_KEY.INDICATORGRAPHICSHANDLER) {
        return null;
      }

      try {
        return new OMRIndicatorGraphicsHandlerEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("RuntimeDefinition")) {
      if (tk != TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT) {
        return null;
      }

      try {
        return new OMRDashboardDisplayEnvironmentEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("IndicatorViewDefinition")) {
      if (tk != TYPE_KEY.INDICATORVIEWDEFINITION) {
        return null;
      }

      try {
        return new OMRIndicatorViewDefinitionEntry(omrid);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("FormatDescriptors")) {
      // The component roots map to the same fixed roles as in tryCreateEntry, but here the root
      // tag alone decides the role; the extension plays no part after parsing.
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.FORMATDESCRIPTORS);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("LinkHandlerDefs")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.LINKHANDLERS);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("ContributorDefinition")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.CONTRIBUTORDEFINITION);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("ColorStyle")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_COLORSTYLE);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("settings")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.MOBILE_SETTINGS);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("StatGraph")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLCONTENT);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("GtmlTemplate")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.GTMLTEMPLATE);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateRefHandlerConfig")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REFHANDLER);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateRequestHandlerConfig")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REQUESTHANDLER);
      } catch (Exception e2) {
        return null;
      }
    } else if (tag.equalsIgnoreCase("EventCandidateTypeHandlerConfig")) {
      if (tk != TYPE_KEY.DASHBOARDCOMPONENT) {
        return null;
      }

      try {
        return new OMRDashboardComponentEntry(omrid,
            OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_TYPEHANDLER);
      } catch (Exception e2) {
        return null;
      }
    } else {
      // Any root tag not named above gives null, whatever the extension.
      return null;
    }
  }

  /**
   * These static wrappers let callers holding only this utility reach SmartDashboardFramework;
   * each one forwards its arguments and returns the framework's result as is.
   */
  public static List<SimpleLogicalObjectInterface> getDependentObjects(
      SmartDashboardFramework sdf,
      ExportOperationInterface operation) {
    return sdf.getDependentObjects(operation);
  }

  /**
   * Same delegation, returning the framework's map of input streams keyed by string.
   */
  public static Map<String, InputStream> getDependentObjectsByStream(
      SmartDashboardFramework sdf,
      ExportOperationInterface operation) {
    return sdf.getDependentObjectsByStream(operation);
  }

  /**
   * Returns the framework's verdict; the resource bundle and key are handed to the framework for
   * its own use.
   */
  public static boolean verifyDependentObjects(SmartDashboardFramework sdf,
      ExportOperationInterface operation,
      ResourceBundle bundle, String key) {
    return sdf.verifyDependentObjects(operation, bundle, key);
  }

  /**
   * Returns whatever document the framework produces; it receives doc, both path arrays, the
   * stream map and the import operation unchanged.
   */
  public static Document fixImportedObjectContent(SmartDashboardFramework sdf,
      Document doc, String[] srcPath, String[] destPath, Map<String, InputStream> inputStreamMap, ImportOperationInterface operation) {
    return sdf.fixImportedObjectContent(doc, srcPath, destPath, inputStreamMap, operation);
  }
}
