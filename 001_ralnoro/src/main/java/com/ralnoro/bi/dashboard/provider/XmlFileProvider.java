/*
 * Serves dashboard model data read from XML files. The query string from getQueryString is used
 * directly as the file path and bound through a Castor mapping into a CastorModelBean, whose data
 * points are returned in a ModelSourceData. init must run first, since it configures the binding
 * and stores the manager and data-source definition; before that, the name, description and id
 * methods return null.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;

import java.util.Locale;

public class XmlFileProvider extends AbstractProvider {

  /**
   * Mapping file handed to the XMLBindFactory in init as the default mapping for the bindings it
   * performs.
   */
  private static String MODEL_MAPPING_FILE = "IndicatorModelMapping.xml";

  private IndicatorModelManager modelManager;
  private XMLBindFactory models = new XMLBindFactory();
  private DataSourceDef myDataSourceDef = null;


  public void init(IndicatorModelManager manager, DataSourceDef dataSourceDef)
     throws ProviderInitException {
    try {
       this.modelManager = manager;
       // Loading the bean class by name is the only step here that can fail; a
       // ClassNotFoundException is rethrown as a ProviderInitException naming the data-source
       // definition.
       models.setDefaultClass(Class.forName("com.ralnoro.bi.dashboard.provider.CastorModelBean"));
       models.setDefaultCastorMapping(MODEL_MAPPING_FILE);
       myDataSourceDef = dataSourceDef;
    } catch (ClassNotFoundException e) {
        throw new ProviderInitException("ProviderInitException for dataSourceDef: " +
                                        dataSourceDef + ": " + e.getMessage());
    }

  }

  public String getProviderName(Locale locale) {
     return myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
  }

  public String getProviderDescription(Locale locale) {
     return myDataSourceDef != null ? myDataSourceDef.getDescription(locale) : null;
  }

  public ModelSourceData getSourceData(ModelQuery query,ParamResolver paramResolver,
                                       DashboardContext ctx)
     throws ProviderDataException {
     String queryStr = getQueryString(ctx, query);
     // A null query string means there is nothing to load, so null is returned rather than an
     // empty ModelSourceData.
     if (queryStr == null) {
       return null;
     }
     Logger.debug("Get source data: " + queryStr, getClass().getName());

     ModelSourceData srcData = loadModelSourceData(queryStr);
     return srcData;
  }
  
  
  private ModelSourceData loadModelSourceData(String query) throws ProviderDataException {
    try {
         String fileName = query;
         CastorModelBean xmlData =
              (CastorModelBean)models.getBindingByPath(fileName);
         if( xmlData==null ) {
            return null;
         }
         // The manager is given to the bean before convertToDataPoints runs, so the conversion has
         // it in place.
         xmlData.setIndicatorModelManager(modelManager); // Need to do this manually
         xmlData.convertToDataPoints(); // Need to do this manually
         ModelSourceData sourceData = new ModelSourceData();
         sourceData.setDataPoints(xmlData.getDataPoints());
         return sourceData;
    } catch(Exception e){
        e.printStackTrace();
        throw new ProviderDataException("Couldn't parse XML data: " + e.getMessage());
    }
  }

  public String getId() {
    return myDataSourceDef != null ? myDataSourceDef.getId() : null;
  }

  /**
   * Property mapping is not supported, so the default-mapping methods below return null.
   */
  public boolean isPropertyMappingSupported() {
     return false;
  }
  
  public String makeDefaultNameMapping(String propId) {
    return null;
  }

  public String makeDefaultLabelMapping(String propId) {
    return null;
  }

  public String getUniversalDefaultNameMapping() {
    return null;
  }
  
  public String makeDefaultLinkMapping(String propId) {
    return null;
  }

}
