package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.UniqueFileNameException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStore;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Bean class that manages Gauge and Range definitions.
 * <br><br>
 * @see com.ralnoro.bi.dashboard.range.GaugeAppearanceDef
 * @see com.ralnoro.bi.dashboard.range.RangeDefinition
 */
public class RangeManager extends AbstractDashboardFrameworkManager {
    
    private String resourceRoot = null;
    private List gaugeDefDirStrs = null;
    private List rangeDefDirStrs = null;
    private XMLBindFactory gaugeDefs = new XMLBindFactory();
    private static RangeManager singleton = null;
    private ShadowedObjectStore rangeDefs = null;


    /**
     * Get the singleton instance of RangeManager.
     * @return The singleton instance of RangeManager
     */
    public static synchronized RangeManager getInstance() {
        // Lazily created under the class lock, so concurrent first calls share one instance.
        // init() must still be called before any lookup, since the directory lists stay null until
        // then.
        if (singleton == null) {
            singleton = new RangeManager();
        }
        return singleton;
    }

    /**
     * Initialize the range manager.
     * This sets up all internal data structures for gauge and range definitions.
     * @param props The Properties object for the dashboard
     * @exception Exception 
     */
    public void init(Properties props,
            ShadowObjectBridge bridge,
            String shadowRootPath,
            String adminGroupName,
            String userGroupName,
            boolean cacheOnStart) throws Exception {
        
        // Copied onto every gauge definition returned by getGaugeDef, where it serves as the base
        // URL for resolving relative image URLs.
        this.resourceRoot = props.getProperty("Resource.root");
        
        // set up Gauge XML data stores
        List dirs = DashboardUtil.getSearchOrder(props);
        // The order of these directory lists is the search order: loads take the first directory
        // that holds the id, and new definitions without a path go into the first entry.
        this.gaugeDefDirStrs = DashboardUtil.getDirStrs("gaugeDefs", dirs);
        this.rangeDefDirStrs = DashboardUtil.getDirStrs("rangeDefs", dirs);
        
        this.gaugeDefs.setDefaultCastorMapping("GaugeAppearanceDefMapping.xml");
        this.gaugeDefs.setDefaultClass(Class.forName("com.ralnoro.bi.dashboard.range.GaugeAppearanceDef"));
       
        String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");
        this.gaugeDefs.setCharEncoding(xmlCharEncodingProp);

        
        // set up range XML data store
        XMLBindFactory rangeXmlStore = new XMLBindFactory();
        rangeXmlStore.setDefaultCastorMapping("RangeDefinitionMapping.xml");
        rangeXmlStore.setDefaultClass(Class.forName("com.ralnoro.bi.dashboard.range.RangeDefinition"));
        rangeXmlStore.setParentPaths(rangeDefDirStrs);
        rangeXmlStore.setDefaultExtension("rdx");
        rangeXmlStore.setCharEncoding(xmlCharEncodingProp);
        
        // Range definitions are also kept in a shadow store under a "Ranges" folder beneath the
        // shadow root. Access there is controlled by the admin and user group names.
        String dashboardFolderPath = shadowRootPath + shadowPathSeperator + "Ranges";
        this.rangeDefs =    makeShadowedObjectStore(bridge,
                                                    rangeXmlStore,
                                                    dashboardFolderPath,
                                                    adminGroupName,
                                                    userGroupName,
                                                    cacheOnStart);
    }

    
    /**
     * Get the GaugeAppearanceDef object associated with the given id.
     * @param id The gauge's id.
     * @return The associated GaugeAppearanceDef object.
     */
    public GaugeAppearanceDef getGaugeDef(String id) {
        if (id == null) return null;
        GaugeAppearanceDef gAD = loadGaugeDef(id);
        if (gAD == null) return null;
        // Gauge definitions come back from the bind factory without these back-references, so the
        // resource root and each config's parent are set again on every load.
        gAD.setResourceRoot(resourceRoot);
        //more fixing up
        List gICs = gAD.getGaugeInfoConfigs();
        if (gICs != null) {
            Iterator itor = gICs.iterator();
            GaugeInfoConfig gIC;
            while (itor.hasNext()) {
                gIC = (GaugeInfoConfig)itor.next();
                gIC.setParentGaugeAppearanceDef(gAD);
            }
        }
        return gAD;
    }
    
    
    /**
     * Get the RangeDefinition object associated with the given id.
     * @param id The range definition's id.
     * @param ctx The current dashboard context used to determine if this user
     *            can access only permitted ranges
     * @return The associated RangeDefinition object.
     */
    public RangeDefinition getRangeDef(String id, DashboardContext ctx) {
        return getRangeDef(id, ctx, false);
    }

    /**
     * Get the RangeDefinition object associated with the given id.
     * @param id The range definition's id.
     * @param ctx The current dashboard context used to determine if this user
     *            can access only permitted ranges
     *            @param toEdit Is this object to be edited
     * @return The associated RangeDefinition object.
     */
    public RangeDefinition getRangeDef(String id, DashboardContext ctx, boolean toEdit) {
        if (id == null) return null;
        // The toEdit flag is passed through to the shadow store, which may hand back a different
        // object for editing than for viewing.
        RangeDefinition rangeDef = loadRangeDef(ctx, id, toEdit);
        if (rangeDef == null) return null;
        this.fixRange(rangeDef);
        return rangeDef;
    }

    
    /**
     * Get all gauge definitions.
     * @return A list of all GaugeAppearanceDef objects.
     */
    public List getGaugeDefs() {
        ArrayList gDefs = new ArrayList();
        
        List ids = getGaugeDefIdList();
        Iterator itor = ids.iterator();
        GaugeAppearanceDef gaugeDef;
        String id;
        
        while (itor.hasNext()) {
            id = (String)itor.next();
            
            // A null result is added as-is, so the returned list can hold nulls. That is why the
            // callers below skip null entries.
            gaugeDef = this.getGaugeDef(id);
            gDefs.add(gaugeDef);
        }
        return gDefs;
    }

    
    /**
     * Get all range definitions.
     * @param ctx The current dashboard context used in determining which
     *            range objects to return
     * @return A list of all RangeDefinition objects.
     */
    public List getRangeDefs(DashboardContext ctx) {
        ArrayList rDefs = new ArrayList();
        
        List ids = getRangeDefIdList();
        Iterator itor = ids.iterator();
        RangeDefinition rangeDef = null;
        String id;
        
        while (itor.hasNext()) {
            id = (String)itor.next();
            
            // Unlike getGaugeDefs, nulls are dropped here, so ranges the context cannot load do
            // not appear in the list.
            rangeDef = getRangeDef(id, ctx);
            if (rangeDef != null) {
                rDefs.add(rangeDef);
            }
        }
        return rDefs;
    }
    
    /**
     * Gets all distinct gauge codes.
     * @return A list of Strings
     */
    public List getDistinctGaugeCodes() {
        ArrayList distinctGaugeCodes = new ArrayList();
        List gDefs = getGaugeDefs();
        if (gDefs == null) {
            return distinctGaugeCodes;
        }
        Iterator itor = gDefs.iterator();
        GaugeAppearanceDef def;
        List codes;
        String code;
        Iterator codesItor;
        while (itor.hasNext()) {
            def = (GaugeAppearanceDef)itor.next();
            if (def == null) continue;
            codes = def.getCodes();
            // getCodes() is not null-checked, so a definition without codes throws here. Codes are
            // compared case-sensitively and keep the order they were first seen in.
            codesItor = codes.iterator();
            while (codesItor.hasNext()) {
                code = (String)codesItor.next();
                if (!distinctGaugeCodes.contains(code)) {
                    distinctGaugeCodes.add(code);
                }
            }
        }
        return distinctGaugeCodes;
    }

    public HashMap getDistinctGaugeTypeCodes() {
        return getDistinctGaugeTypeCodes(Locale.getDefault());
    }
    
    public HashMap getDistinctGaugeTypeCodes(Locale locale) {
        HashMap distinctGaugeTypes = new HashMap();
        List gDefs = getGaugeDefs();
        if (gDefs == null) {
            return distinctGaugeTypes;
        }
        Iterator itor = gDefs.iterator();
        GaugeAppearanceDef def;
        String typeCode;
        while (itor.hasNext()) {
            def = (GaugeAppearanceDef)itor.next();
            if (def == null) continue;
            typeCode = def.getTypeCode();
            // The map is keyed by localized text but checked by type code. Two type codes that
            // share a text, or a missing resource, can overwrite or duplicate entries.
            if (!distinctGaugeTypes.containsKey(typeCode)) {
                // The label key is built as "gaugedef.type.<typeCode>.txt". If no resource is
                // found, the raw type code is shown instead.
                String text = RB.getStringResource("gaugedef.type." + typeCode + ".txt", locale);
                if (text == null) {
                    text = typeCode;
                }
                distinctGaugeTypes.put(text, typeCode);
            }
        }
        return distinctGaugeTypes;
    }

    /**
     * Gets all gauge definitions for the given type code.
     * @param typeCode The gauge's type code.
     * @return A list of all GaugeAppearanceDef objects with the given type
     *         code.
     */
    public List getGaugeDefsByTypeCode(String typeCode) {
        ArrayList retDefs = new ArrayList();
        List gDefs = getGaugeDefs();
        if (gDefs == null) {
            return retDefs;
        }
        Iterator itor = gDefs.iterator();
        GaugeAppearanceDef def;
        while (itor.hasNext()) {
            def = (GaugeAppearanceDef)itor.next();
            // A null typeCode argument throws NullPointerException; matching ignores case.
            if (def != null && typeCode.equalsIgnoreCase(def.getTypeCode())) {
                retDefs.add(def);
            }
        }
        return retDefs;
    }    

    /**
     * Delete the given gauge definition.
     * @param gaugeDef The GaugeAppearanceDef to delete.
     */
    public void deleteGaugeDef(GaugeAppearanceDef gaugeDef) throws RangeSaveException {
        String path;
        try {
            if (gaugeDef == null) {
                throw new RangeSaveException("Can't delete null GaugeAppearanceDef");
            }
        
        
            path = gaugeDef.getPath();
            if (path == null || path.length() == 0) {
                // With no stored path, the first directory in the search order is used. This
                // throws if no directories were configured, and that error is rethrown as a
                // RangeSaveException.
                path = (String)gaugeDefDirStrs.get(0);
            }
            // The path is joined by plain concatenation, so each directory string must already end
            // with a separator.
            path += gaugeDef.getId() + ".gdx";
            gaugeDefs.deleteObject(path, gaugeDef);
        } catch(Exception e) {
            // Every failure, including the null check above, is wrapped again here, so the message
            // gets a second prefix.
            throw new RangeSaveException("Can't delete GaugeAppearanceDef: " + e.getMessage());
        }
    }

    /**
     * Delete the given range definition.
     * @param ctx The current dashboard context used to determine delete access else where.
     * @param rangeDef The RangeDefinition to delete.
     */
    public void deleteRangeDef(DashboardContext ctx, RangeDefinition rangeDef) throws RangeSaveException {
        String path;
        try {
            if (rangeDef == null) {
                throw new RangeSaveException("Can't delete null RangeDefinition");
            }
        
            path = rangeDef.getPath();
            if (path == null || path.length() == 0) {
                path = (String)rangeDefDirStrs.get(0);
            }
            path += rangeDef.getId() + ".rdx";
            rangeDefs.deleteObject(ctx, rangeDef, path);
        } catch(Exception e) {
            throw new RangeSaveException("Can't delete RangeDefinition: " + e.getMessage());
        }
    }

    /**
    * Saves the given gauge definition.
    * @param gaugeDef The GaugeAppearanceDef to save.
    */
    public void saveGaugeAppearanceDef(GaugeAppearanceDef gaugeDef, DashboardContext ctx) throws RangeSaveException {
        if (gaugeDef == null) {
            throw new RangeSaveException("Can't save null GaugeAppearanceDef");
        }
        try {
            String path = gaugeDef.getPath();
            if (path == null || path.length() == 0) {
                path = (String)gaugeDefDirStrs.get(0);
            }
            String id = gaugeDef.getId();
            if (id == null || id.length() == 0) {
                // The new id is generated from the name and must be unique among the .gdx files in
                // the target directory. It is stored on the object before the duplicate-name
                // check, so that check can tell this definition apart from others.
                id = DashboardUtil.makeUniqueFileName(path, "gdx", gaugeDef.getName());
                gaugeDef.setId(id);
            }
            // Every gauge definition is loaded just to check names. The lookup uses
            // ctx.getLocale(), so ctx must not be null.
            checkForDuplicateName(getGaugeDefs(), gaugeDef, ctx.getLocale());
            path += gaugeDef.getId() + ".gdx";
            gaugeDefs.saveObject(path, gaugeDef);
        } catch (Exception e) {
            throw new RangeSaveException("RangeSaveException: " + e.getMessage(), e);
        }
    }


    /**
    * Saves the given range definition.
    * @param rangeDef The RangeDefinition to save.
    */
    public void saveRangeDefinition(RangeDefinition rangeDef, DashboardContext ctx) throws RangeSaveException, DuplicateNameException {
        if (rangeDef == null) {
            throw new RangeSaveException("Can't save null RangeDefinition");
        }
        try {
            String path = rangeDef.getPath();
            if (path == null || path.length() == 0) {
                path = (String)rangeDefDirStrs.get(0);
            }
            String id = rangeDef.getId();
            if (id == null || id.length() == 0) {
                id = DashboardUtil.makeUniqueFileName(path, "rdx", rangeDef.getName());
                rangeDef.setId(id);
            }
            // The name check covers only ranges this context can see. Any DuplicateNameException
            // it throws passes straight to the caller.
            checkForDuplicateName(getRangeDefs(ctx), rangeDef, ctx.getLocale());
            path += rangeDef.getId() + ".rdx";
            rangeDefs.saveObject(ctx, rangeDef, path);
        } catch (UniqueFileNameException e) {
            throw new RangeSaveException("RangeSaveException: " + e.getMessage(), e);
        } catch (ShadowObjectException e) {
            throw new RangeSaveException("RangeSaveException: " + e.getMessage(), e);
        }
    }

    
    //=========================================================================
    
    private GaugeAppearanceDef loadGaugeDef(String id) {
        GaugeAppearanceDef thisDef = null;
        try {
            String baseDir, path;
            for (int i = 0; i < gaugeDefDirStrs.size(); i++) {
                baseDir = (String)gaugeDefDirStrs.get(i);
                path = baseDir + id + ".gdx";
                Logger.debug("Loading GaugeDef: " + path, getClass().getName());
                // The first directory that yields a binding wins. Its directory is stored as the
                // path, so later saves and deletes go back to the same place.
                thisDef = (GaugeAppearanceDef)gaugeDefs.getBindingByPath(path);
                if (thisDef != null) {
                    thisDef.setPath(baseDir);
                    return thisDef;
                }
            }
            return thisDef;
        } catch (XMLBindFactoryException e) {
            // Bind errors are logged and reported as "not found" (null) instead of being thrown.
            Logger.log(this, e);
            return null;
        }
    }
    
    private RangeDefinition loadRangeDef(DashboardContext ctx,
                                         String id,
                                         boolean toEdit) {
        RangeDefinition thisDef = null;
        Object obj =null;
        try {
            String baseDir, path;
            for (int i = 0; i < rangeDefDirStrs.size(); i++) {
                baseDir = (String)rangeDefDirStrs.get(i);
                path = baseDir + id + ".rdx";
                Logger.debug("Loading RangeDef: " + path, getClass().getName());
        
                // This result is discarded. The store is queried twice for each directory, and the
                // second call supplies the value.
                obj = rangeDefs.getObjectByPath(ctx, path, toEdit);

                thisDef = (RangeDefinition)rangeDefs.getObjectByPath(ctx, path, toEdit);
                if (thisDef != null) {
                    thisDef.setPath(baseDir);
                    return thisDef;
                }
            }
            return thisDef;
        } catch (ShadowObjectException e) {
            Logger.log(this, e);
            return null;
        }
    }

    public List getGaugeDefIdList() {
        return DashboardUtil.getIdList(gaugeDefDirStrs, "gdx");
    }
    
    public List getRangeDefIdList() {
        return DashboardUtil.getIdList(rangeDefDirStrs, "rdx");
    }

    public boolean isRangeDefsEmpty() {
        return DashboardUtil.isEmpty(rangeDefDirStrs, "rdx");
    }
    
    /**
     * Sets the parent RangeDefinition for each Interval.
     * @param rangeDef
     */
    private void fixRange(RangeDefinition rangeDef) {
        // Each interval gets a back-reference to its range after loading, the same as gauge info
        // configs do.
        ArrayList intervals = rangeDef.getIntervals();
        if (intervals == null) return;
        Iterator iItor = intervals.iterator();
        Interval interval;
        while (iItor.hasNext()) {
            interval = (Interval)iItor.next();
            interval.setParentRangeDef(rangeDef);
        }
    }
}
