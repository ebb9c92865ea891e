package com.ralnoro.bi.dashboard.common;

import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.NullEnumeration;

/**
 * Class used for dashboard logging.
 */
public class Logger {

    private static final boolean add_ClassMethodLineNumber = false;

    /**
     * Log levels to use with the methods:
     * 
     * 		public static void log(int nLogLevel, String msg)
     * 		public static void log(Object obj, int nLogLevel, String msg)
     * 		public static void log(String classname, int nLogLevel, String msg)
     * 
     * For all 3 methods, if message level is ...
     * 		LOG_LEVEL_TRACE == LOG_LEVEL_DEBUG, then log.debug(message)
     * 		LOG_LEVEL_WARNING, then log.warn(message)
     * 		All others, then log.error(message)
     */
    public static final int LOG_LEVEL_TRACE 	= 10000;
    /**
     * TRACE and DEBUG share a value, so one switch case serves both. Giving TRACE its own value
     * would send trace messages to the default error case.
     */
    public static final int LOG_LEVEL_DEBUG 	= 10000;
    public static final int LOG_LEVEL_WARNING 	= 30000;
    public static final int LOG_LEVEL_ERROR 	= 40000;
    
    private static HashMap loggers = new HashMap();
    public static void debug(String msg, String classname) { getLogger(classname).debug(contextualize(msg)); }
    public static void debug(Object o, String msg) { getLogger(o).debug(contextualize(msg)); }
    public static void debug(Object o, String msg, Throwable t) { getLogger(o).debug(contextualize(msg), t); }
    public static void info(Object o, String msg) { getLogger(o).info(contextualize(msg)); }
    public static void info(Object o, String msg, Throwable t) { getLogger(o).info(contextualize(msg), t); }
    public static void warn(Object o, String msg) { getLogger(o).warn(contextualize(msg)); }
    public static void warn(Object o, String msg, Throwable t) { getLogger(o).warn(contextualize(msg), t); }
    public static void error(Object o, String msg) { getLogger(o).error(contextualize(msg)); }
    public static void error(Object o, String msg, Throwable t) { getLogger(o).error(contextualize(msg), t); }
    public static void fatal(Object o, String msg) { getLogger(o).fatal(contextualize(msg)); }
    public static void fatal(Object o, String msg, Throwable t) { getLogger(o).fatal(contextualize(msg), t); }
 
    /**
     * Log a message programmatically.  The following levels will be logged ...
     * 		LOG_LEVEL_DEBUG
     * 		LOG_LEVEL_ERROR
     * 		LOG_LEVEL_WARNING
     * 
     * @param logLevel
     * @param msg
     */
    public static void log(int logLevel, String msg) {
    	log(Logger.class.getName(), logLevel, msg);
    }
    
    /**
     * Log a message programmatically.  The following levels will be logged ...
     * 		LOG_LEVEL_DEBUG
     * 		LOG_LEVEL_ERROR
     * 		LOG_LEVEL_WARNING
     * 
     * @param classObj The Object who is logging a message. A null value for
     * 				"classObj" is allowed.
     * @param logLevel
     * @param msg
     */
    public static void log(Object classObj, int logLevel, String msg) {
    	// The name is wrapped in parentheses, for example "(com.x.Foo)". That gives a different
    	// log4j logger from the one getLogger(Object) returns for the same class. A null object
    	// gives the empty name.
    	String classname = (classObj != null) ? ("(" + classObj.getClass().getName() + ")") : "";
    	log(classname, logLevel, msg);
    }
    
    /**
     * Log a message programmatically.  The following levels will be logged ...
     * 		LOG_LEVEL_DEBUG
     * 		LOG_LEVEL_ERROR
     * 		LOG_LEVEL_WARNING
     * 
     * @param classname The explicit classname of the object who is making
     * 				the logging call.
     * @param logLevel
     * @param msg
     */
    public static void log(String classname, int logLevel, String msg) {
    	switch(logLevel) {
    	case LOG_LEVEL_DEBUG:
    		getLogger(classname).debug(contextualize(msg));
    		break;
    	case LOG_LEVEL_WARNING:
    		getLogger(classname).warn(contextualize(msg));
    		break;
    	// LOG_LEVEL_ERROR and any unknown level are both logged as error.
    	default:
    		getLogger(classname).error(contextualize(msg));
    		break;
    	}
    }
    
    /**
     * A Class argument is used as is, and any other object is looked up by its runtime class. o
     * must not be null.
     */
    private static org.apache.log4j.Logger getLogger(Object o) {
    	Class cls = o instanceof Class ? (Class)o : o.getClass();
    	// Class and String keys share one map. A Class never equals a String, so the two overloads
    	// do not collide.
    	org.apache.log4j.Logger logger = (org.apache.log4j.Logger)loggers.get(cls);
    	if (logger == null) {
    		logger = org.apache.log4j.Logger.getLogger(cls);
    		loggers.put(cls, logger);
    	}
    	return logger;
    }
    
    private static org.apache.log4j.Logger getLogger(String className) {
    	org.apache.log4j.Logger logger = (org.apache.log4j.Logger)loggers.get(className);
    	if (logger == null) {
    		logger = org.apache.log4j.Logger.getLogger(className);
    		loggers.put(className, logger);
    	}
    	return logger;
    }
    
	public static void log(Object obj, Throwable t)
    {
		// Only the message goes through log4j. The stack trace goes to standard error.
		error(obj, "ERROR: Exception thrown: " + t.getMessage());
		t.printStackTrace();
    }
        public static boolean isDebugEnabled(Object o) { return getLogger(o).isDebugEnabled(); }
        public static boolean isInfoEnabled(Object o) { return getLogger(o).isInfoEnabled(); }
        public static boolean isWarnEnabled(Object o) { return getLogger(o).isEnabledFor(Priority.WARN); }
        public static boolean isErrorEnabled(Object o) { return getLogger(o).isEnabledFor(Priority.ERROR); }
        public static boolean isFatalEnabled(Object o) { return getLogger(o).isEnabledFor(Priority.FATAL); }
        private static String contextualize(String msg) {
            // Every level method passes through here, and the message is currently returned
            // unchanged.
            return msg;
        }
        
        /**
         * Configures log4j from the given properties file and points the file
         * appenders of the dashboard logger (or its nearest ancestor with
         * appenders) to the given log file.
         */
        public static void setLogfile(String log4jProps, String logFile) {
        	try {
        		// configureAndWatch also keeps watching the properties file and reloads it when it
        		// changes.
        		PropertyConfigurator.configureAndWatch(log4jProps);
                org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("com.ralnoro.bi.dashboard");
                Enumeration apds = logger.getAllAppenders();
                // Climbs to the nearest ancestor that has appenders. log4j returns a
                // NullEnumeration when a logger has none. The root has no parent, so the loop
                // ends.
                while (apds instanceof NullEnumeration && logger.getParent() != null) {
                	logger = (org.apache.log4j.Logger) logger.getParent();
                	apds = logger.getAllAppenders();
                }
                while (apds.hasMoreElements()) {
                	Object ap = apds.nextElement();
                	// Only file appenders are retargeted. activateOptions opens the new file name.
                	if (ap instanceof FileAppender) {
                		((FileAppender) ap).setFile(logFile);
                		((FileAppender) ap).activateOptions();
                	}
                }
        	} catch (Throwable t) {
        		t.printStackTrace();
        	}
        }
        
        /**
         * Sets the level of the dashboard logger.
         * 
		 * @param logLevelIn log4j level name (ALL, DEBUG, INFO, WARN, ERROR, FATAL, OFF);
		 * 				null sets INFO, unknown names are ignored
		 */
        public static void setLogLevel(String logLevelIn) {
        	
        	if (logLevelIn == null) {
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.INFO);
        		return;
        	}
        	// Names match in any case, so "Warn" sets WARN.
        	if (logLevelIn.equalsIgnoreCase("ALL")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.ALL);
        	} else if (logLevelIn.equalsIgnoreCase("DEBUG")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.DEBUG);
        	} else if (logLevelIn.equalsIgnoreCase("INFO")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.INFO);
        	} else if (logLevelIn.equalsIgnoreCase("WARN")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.WARN);
        	} else if (logLevelIn.equalsIgnoreCase("ERROR")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.ERROR);
        	} else if (logLevelIn.equalsIgnoreCase("FATAL")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.FATAL);
        	} else if (logLevelIn.equalsIgnoreCase("OFF")) { 
        		getLogger("com.ralnoro.bi.dashboard").setLevel(Level.OFF);
        	}
        }

}
