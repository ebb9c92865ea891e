/*
 * Creates and hands out named Cache instances backed by the selected cache manager. The
 * constructor stores the instance in a static field and points the ehcache disk store at a temp
 * folder, and the setters load the manager and implementation-class maps with lower-cased keys.
 * getCache resolves the selected manager name (default "ehcache"), loads the implementation class
 * by reflection, builds it through an (Object, String) constructor and memoizes it per cache name.
 * The static shutdown uses the most recently constructed factory to shut down an ehcache
 * CacheManager.
 */
package com.ralnoro.bi.dashboard.cache;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AppConfigInterface;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

public class CacheFactory {

    private static Logger logger = Logger.getLogger(CacheFactory.class);

    private AppConfigInterface appConfig = null;
    private Map<String, Object> cacheManagerMap;
    private Map<String, String> cacheImplementationClassMap;
    private Map<String, Cache> caches = null;
    /**
     * Most recently constructed factory; the static shutdown reads it, so it stays null until a
     * factory is built.
     */
    private static CacheFactory bean = null;

    public CacheFactory() {

        bean = this;

        // The ehcache disk store lives in a "bidcache" folder under the system temp directory
        String tmpDir = System.getProperty("java.io.tmpdir");
        String sep = File.separator;

        // Appends the separator only when it is missing, e.g. "/tmp/" and "/tmp" both give
        // "/tmp/bidcache".
        String tmpCacheDataFolder = tmpDir.endsWith(sep) ? (tmpDir + "bidcache") : (tmpDir + sep + "bidcache");
        File fTmpCacheDataFolder = new File(tmpCacheDataFolder);

        if (!fTmpCacheDataFolder.exists()) {
            boolean success = fTmpCacheDataFolder.mkdir();
            if (!success) {
                // Directory creation failed, please create the folder manually with read/write permission.
                logger.error("Please create manually this folder: " + tmpCacheDataFolder + " and allow create/read/write access to it.");
            }
        }

        // A JVM-wide system property, so the last factory constructed decides its value.
        System.setProperty("ehcache.disk.store.dir", tmpCacheDataFolder);
    }

    public void setAppConfig(AppConfigInterface appConfig) {
        this.appConfig = appConfig;
    }

    public void setCacheManagerMap(Map<String, Object> cacheManagerMap) {
        this.cacheManagerMap = new HashMap<String, Object>();
        // Keys are lower-cased so the selected manager matches regardless of case; entries
        // differing only in case collapse into one, and a null argument throws
        // NullPointerException.
        for (Map.Entry<String, Object> entry : cacheManagerMap.entrySet())
            this.cacheManagerMap.put(entry.getKey().toLowerCase(), entry.getValue());
    }

    public void setCacheImplementationClassMap(Map<String, String> cacheImplementationClassMap) {
        this.cacheImplementationClassMap = new HashMap<String, String>();
        // Lower-cased the same way as the manager map so both are looked up with one key.
        for (Map.Entry<String, String> entry : cacheImplementationClassMap.entrySet())
            this.cacheImplementationClassMap.put(entry.getKey().toLowerCase(), entry.getValue());
    }

    /**
     * Finds a cache.
     */
    public Cache getCache(String cacheName) {

        // Created on first lookup and kept for the factory's lifetime, so each cache name is built
        // at most once while creation succeeds.
        if (caches == null) {
            caches = new HashMap<String, Cache>();
        }

        Cache cache = caches.get(cacheName);

        if (cache == null) {

            // Falls back to "ehcache" when there is no config or no selection; a selection is
            // lower-cased to match the map keys.
            String selectedCacheManager = (appConfig == null ? null : appConfig.getSelectedCacheManager());
            if (selectedCacheManager != null) {
                selectedCacheManager = selectedCacheManager.toLowerCase();
            } else {
                selectedCacheManager = "ehcache";
            }

            // May be null when the selection has no entry; the constructor below receives it as
            // is.
            Object cacheManager = cacheManagerMap.get(selectedCacheManager);
            Constructor<?> cacheConstructor = null;

            try {

                String className = cacheImplementationClassMap.get(selectedCacheManager);
                Class<?> cacheClass = Class.forName(className);

                // Implementations must expose a public (Object manager, String name) constructor,
                // as EHCache_Cache does.
                cacheConstructor = cacheClass.getConstructor(Object.class, String.class);

            } catch (Exception e) {
                // ignore this, cacheConstructor stays null and the next step fails
            }

            try {
                // Any failure here, including a null constructor from the previous step, leaves
                // cache null and stores nothing, so the next call for the name tries again.
                cache = (Cache) cacheConstructor.newInstance(cacheManager, cacheName);
                caches.put(cacheName, cache);
            } catch (Exception e) {
                // ignore this, null is returned when the cache cannot be created
            }
        }

        // Null when the cache could not be created.
        return cache;
    }

    public static void shutdown() {

        // Returns quietly when no factory has been constructed.
        if (bean == null) {
            return;
        }

        // Resolves the selection the same way getCache does.
        String selectedCacheManager = bean.appConfig == null ? null : bean.appConfig.getSelectedCacheManager();
        selectedCacheManager = (selectedCacheManager == null) ? "ehcache" : selectedCacheManager.toLowerCase();

        Object cacheManager = bean.cacheManagerMap.get(selectedCacheManager);
        if (cacheManager != null) {
            // Only an ehcache CacheManager is shut down; other manager objects are left untouched.
            if (cacheManager instanceof CacheManager) {
                ((CacheManager) cacheManager).shutdown();
            }
        }
    }

}
