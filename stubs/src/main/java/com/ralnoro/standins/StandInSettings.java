/*
 * Stand-in support for the outside platform (not part of the project's own code): reads the one settings file,
 * stand-ins.properties on the class path, that seeds the platform stand-ins in stubs/ (users and groups,
 * application settings, servers and URL roots on this machine); then, when the system property standins.extra names
 * a properties file, that file's settings on top (e.g. extra metadata content for a run).
 */
package com.ralnoro.standins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StandInSettings
{
    public static final String RESOURCE = "stand-ins.properties";
    public static final String EXTRA = "standins.extra";

    private static Properties props;

    private StandInSettings()
    {
    }

    private static synchronized Properties props()
    {
        if (props == null) {
            Properties p = new Properties();
            InputStream in = StandInSettings.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in != null) {
                try {
                    p.load(in);
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + RESOURCE, e);
                }
            }
            if (System.getProperty(EXTRA) != null) {
                try {
                    InputStream extra = new FileInputStream(System.getProperty(EXTRA));
                    p.load(extra);
                    extra.close();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + System.getProperty(EXTRA), e);
                }
            }
            props = p;
        }
        return props;
    }

    public static String get(String key)
    {
        return props().getProperty(key);
    }

    public static String get(String key, String defaultValue)
    {
        return props().getProperty(key, defaultValue);
    }

    /** A file named relative to the folder of the extra settings file (the working folder without one). */
    public static File file(String name)
    {
        String extra = System.getProperty(EXTRA);
        return new File(extra == null ? null : new File(extra).getAbsoluteFile().getParentFile(), name);
    }

    /** The comma-separated values of key, trimmed; empty when the key is absent. */
    public static List<String> list(String key)
    {
        List<String> values = new ArrayList<String>();
        String value = get(key);
        if (value != null) {
            for (String v : value.split(",")) {
                if (v.trim().length() > 0) {
                    values.add(v.trim());
                }
            }
        }
        return values;
    }

    /** Every key that starts with prefix, with the prefix cut off, in no set order. */
    public static Map<String, String> withPrefix(String prefix)
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String key : props().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                values.put(key.substring(prefix.length()), props().getProperty(key));
            }
        }
        return values;
    }
}
