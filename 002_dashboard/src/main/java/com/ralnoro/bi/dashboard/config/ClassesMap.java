package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.metadata.OMRDashboardComponentEntry;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;

import java.util.Map;

/**
 * Call back methods with default implementation that will be overriden by subclasses that
 * need more flexibility to define their properties.
 */
public abstract class ClassesMap {

    /**
     * Returns the file where the class mappings are located.
     * 
     * @param mappedClass Class to get the mapping file for.
     * 
     * @return Array of paths where the mapping file is located in the classpath.
     */
    public String[] getMappingFile(Class<?> mappedClass) {
        // Every method in this class returns null by default, and callers must treat null as "not
        // configured for this class".
        return null;
    }

    /**
     * Returns the root folder for an object. Root folder is just the folder where the root entry object
     * is supposed to be stored.
     * 
     * @param theClass Class to get the root folder for.
     * 
     * @return Folder root for the entry object 
     */
    public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> theClass) {
        return null;
    }

    /**
     * Method to return the caching type of an object of class theClass.
     * 
     * @param theClass Class type to get the caching type for.
     * 
     * @return Caching type.
     */
    public Persistor.CACHING_TYPE getCachingType(Class<?> theClass) {
        return null;
    }
    
    /**
     * Returns the folder name to scan for files.
     * 
     * @param theClass Class type to get the object folder for.
     * 
     * @return Folder name for the objects of type theClass.
     */
    public String getObjectFolder(Class<?> theClass) {
        return null;
    }

    /**
     * Method to returned presentation name of object class type. Overriding implementations of ClassesMap should
     * return a translatable resource object.
     * 
     * @param theClass Class type to get the object public type for.
     * 
     * @return Key to the translatable message bundle text entry.
     */
    public String getObjectPublicType(Class<?> theClass) {
        return null;
    }
    
    /**
     * Returns the file extensions configured per object class.
     * 
     * @return Map of object classes to file extensions.
     */
    public Map<Class<?>, String> getObjectExtensions() {
        // Null here means no extension map is configured, not an empty map.
        return null;
    }

    /**
     * Returns the file extensions configured for a given object class.
     * 
     * @param theClass Class of object to file extension for.
     * 
     * @return File extension.
     */
    public String getObjectExtension(Class<?> theClass) {
        return null;
    }

    /**
     * Returns the scanned file name for an entry in a smart file type.
     * 
     * @param theEntryClass Class type of the entry type.
     * 
     * @return File with a reference to specified entry type.
     */
    public String getObjectFile(Class<?> theEntryClass) {
        return null;
    }
        
    /**
     * Returns the cache check timestamp for an entry in a smart file type.
     * 
     * @param theEntryClass Class type of the entry type.
     * 
     * @return Cache check timestamp for the specified entry type.
     */
    public String getObjectCacheCheckTimestamp(Class<?> theEntryClass) {
        return null;
    }
    
    /**
     * Returns the cache key with a reference to map entry type and content.
     * 
     * @param theClass Class type of the cache key.
     * 
     * @return Key to specified entry type.
     */
    public Persistor.CACHE_KEY getSelectedCacheKey(Class<?> theClass) {
        return null;
    }
    
    /**
     * Returns the entry class contained in a smart file type.
     * 
     * @param theClass Class type whose entry class is needed.
     * 
     * Returns the class supposed to handle a configuration entry in a file.
     */
    public Class<?> getEntryClass(Class<?> theClass) {
        // Null means the class has no entry class configured.
        return null;
    }

    /**
     * Returns the array of pairs containing the class  of an Smart Object and its associated Smart Object Class.
     * 
     * @return Map of classes associating each class of a smart obje to the smart object.
     */
    public Map<Class<?>, Class<?>> getSmartObjectClasses() {
        // Null means no smart object pairs are configured.
        return null;
    }
    /**
     * Find the Smart Object class a particular object class belongs to.
     * 
     * @param entryClass Entry class belonging to a smart object.
     * 
     * @return Smart object bean class of the entry class.
     */
    public Class<?> getSmartObjectClass(Class<?> entryClass) {
        return null;
    }
    
    /**
     * Returns the role an object has for transformation.
     * 
     * @return Object class to transform role mapping
     */
    public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(Class<?> theClass) {
        return null;
    }
    
    /**
     * Returns whether objects of the class are editable.
     * 
     * @return Object class to editable flag yes/no/null. The default implementation returns null.
     */
    public Boolean isEditableClass(Class<?> theClass) {
        // The Boolean allows three states; null means the editability is not configured, and it is
        // distinct from false.
        return null;
    }

    /**
     * Returns the name of the xslt file to use when reading a class entry.
     * 
     * @param theClass Class type for the entry in a smart object.
     * 
     * @return Name of the xslt file to use when reading the entry.
     */
    public String getReadTransformXslt(Class<?> theClass) {
        // Null means no read transform is applied.
        return null;
    }

    /**
     * Returns the name of the xslt file to use when writing a class entry.
     * 
     * @param theClass Class type for the entry in a smart object.
     * 
     * @return Name of the xslt file to use when writing the entry.
     */
    public String getWriteTransformXslt(Class<?> theClass) {
        // Null means no write transform is applied.
        return null;
    }
}
