/*
 * Wraps log4j behind two styles of call. Instances made by the constructors or getLogger(Class)
 * hold one log4j logger and forward each level method to it. The static methods instead look up a
 * log4j logger in the shared loggers cache, keyed either by a Class or by a name string. They set
 * that logger's level from defaultLogLevel when it is first created and pass each message through
 * contextualize. setLogfile keeps the properties and log file paths in static state so later
 * name-keyed lookups repeat the file setup, and setLogLevel changes one logger's level as well as
 * the default for loggers created afterwards.
 */
package com.ralnoro.bi.dashboard.common;

import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.NullEnumeration;

/**
 * Logger class using log4j.
 *
 */
public class Logger
{
    private static final boolean add_ClassMethodLineNumber = false;

    /**
     * Only WARNING and DEBUG pick their own branch in log(String, int, String); ERROR and any
     * other int fall to its default and log at error level.
     */
    public static final int LOG_LEVEL_TRACE = 10000;
    public static final int LOG_LEVEL_DEBUG = 10000;
    public static final int LOG_LEVEL_WARNING = 30000;
    public static final int LOG_LEVEL_ERROR = 40000;

    // for now, per class name / logger
    private static HashMap loggers = new HashMap();
    /**
     * Default name of the package logger, used by the no-argument constructor, log(int, String),
     * setLogfile(String, String) and setLogLevel when its name is null.
     */
    private static String loggerPackageName = "com.ralnoro.bi.dashboard";
    /**
     * Level given to each logger the static lookups create; setLogLevel replaces it, but loggers
     * already in the cache keep the level they got when created.
     */
    private static Level defaultLogLevel = Level.WARN;

    /**
     * Set only by setLogfile(String, String); once log4jPropsPath is non-null, every new
     * name-keyed logger reruns the file setup.
     */
    private static String logFilePath = null;
    private static String log4jPropsPath = null;

    // the log4j logger behind an instance made by getLogger(Class)
    private final org.apache.log4j.Logger log4jLogger;

    // the package logger
    public Logger()
    {
        // Instance loggers skip the cache and defaultLogLevel, so their level comes from the log4j
        // configuration or an ancestor.
        log4jLogger = org.apache.log4j.Logger.getLogger(loggerPackageName);
    }

    public Logger(Class clazz)
    {
        log4jLogger = org.apache.log4j.Logger.getLogger(clazz);
    }

    /**
     * Builds a new wrapper on each call; log4j itself returns the same underlying logger for the
     * same class.
     */
    public static Logger getLogger(Class clazz)
    {
        return new Logger(clazz);
    }

    public void debug(Object msg)
    {
        log4jLogger.debug(msg);
    }

    public void debug(Object msg, Throwable t)
    {
        log4jLogger.debug(msg, t);
    }

    public void info(Object msg)
    {
        log4jLogger.info(msg);
    }

    public void info(Object msg, Throwable t)
    {
        log4jLogger.info(msg, t);
    }

    public void warn(Object msg)
    {
        log4jLogger.warn(msg);
    }

    public void warn(Object msg, Throwable t)
    {
        log4jLogger.warn(msg, t);
    }

    public void error(Object msg)
    {
        log4jLogger.error(msg);
    }

    public void error(Object msg, Throwable t)
    {
        log4jLogger.error(msg, t);
    }

    public void fatal(Object msg)
    {
        log4jLogger.fatal(msg);
    }

    public void fatal(Object msg, Throwable t)
    {
        log4jLogger.fatal(msg, t);
    }

    public boolean isDebugEnabled()
    {
        return log4jLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return log4jLogger.isInfoEnabled();
    }

    public boolean isWarnEnabled()
    {
        return log4jLogger.isEnabledFor(Priority.WARN);
    }

    public boolean isErrorEnabled()
    {
        return log4jLogger.isEnabledFor(Priority.ERROR);
    }

    public static void debug(String msg, String classname)
    {
        // With two String arguments a call resolves to this overload rather than debug(Object,
        // String), so the message comes first and the second string names the logger, looked up in
        // the name-keyed cache.
        getLogger(classname).debug(contextualize(msg));
    }

    public static void debug(Object o, String msg)
    {
        // The Object-keyed lookup uses o itself when it is a Class and otherwise its runtime
        // class, so passing this from SqlConnectionPool logs under that class's logger; these
        // loggers never rerun the file setup.
        getLogger(o).debug(contextualize(msg));
    }

    public static void debug(Object o, String msg, Throwable t)
    {
        getLogger(o).debug( contextualize(msg), t);
    }

    public static void info(Object o, String msg)
    {
        getLogger(o).info( contextualize(msg));
    }

    public static void info(Object o, String msg, Throwable t)
    {
        getLogger(o).info( contextualize(msg), t);
    }

    public static void warn(Object o, String msg)
    {
        getLogger(o).warn(contextualize(msg));
    }

    public static void warn(Object o, String msg, Throwable t)
    {
        getLogger(o).warn(contextualize(msg), t);
    }

    public static void error(Object o, String msg)
    {
        getLogger(o).error(contextualize(msg));
    }

    public static void error(Object o, String msg, Throwable t)
    {
        getLogger(o).error(contextualize(msg), t);
    }

    public static void fatal(Object o, String msg)
    {
        getLogger(o).fatal(contextualize(msg));
    }

    public static void fatal(Object o, String msg, Throwable t)
    {
        getLogger(o).fatal(contextualize(msg), t);
    }

    public static void log(int level, String msg) {
        // Names the logger by package, e.g. "com.ralnoro.bi.dashboard.common.Logger", and depends on
        // setLoggerPackageName having run first.
        log(loggerPackageName + ".common.Logger", level, msg);
    }

    public static void log(Object obj, int level, String msg)
    {
        String classname = "";
        if (obj != null){
            // The parentheses make a name such as
            // "(com.ralnoro.bi.dashboard.context.SqlConnectionPool)" that is not a child of the
            // package in log4j's dotted hierarchy, so its level comes from defaultLogLevel at
            // creation, not from the package logger. A null obj leaves an empty name.
            classname = "(" + obj.getClass().getName() + ")";
        }
        log(classname, level, msg);
    }

    // LOG_LEVEL_TRACE and LOG_LEVEL_DEBUG share one value
    public static void log(String classname, int level, String msg)
    {
        // For example LOG_LEVEL_ERROR (40000) and an unlisted value such as 20000 both reach the
        // default branch and log at error level.
        switch (level) {
            case LOG_LEVEL_WARNING:
                getLogger(classname).warn(contextualize(msg));
                break;
            case LOG_LEVEL_DEBUG:
                getLogger(classname).debug(contextualize(msg));
                break;
            default:
                getLogger(classname).error(contextualize(msg));
                break;
        }
    }

    private static org.apache.log4j.Logger getLogger(Object o) {
        Class clazz = (o instanceof Class) ? ((Class)o) : o.getClass();
        // Class keys and the name strings used by getLogger(String) share one map without
        // colliding, since a Class never equals a String.
        org.apache.log4j.Logger logger = (org.apache.log4j.Logger)loggers.get( clazz );
        if (logger == null) {
            logger = org.apache.log4j.Logger.getLogger(clazz);
            logger.setLevel( defaultLogLevel);
            loggers.put(clazz, logger);
        }
        return logger;
    }

    /**
     * Once setLogfile has given a properties path, calls setLogfile on every first use of a name,
     * which calls configureAndWatch again; before that the new logger uses log4j's configuration.
     */
    private static org.apache.log4j.Logger getLogger(String className) {
        org.apache.log4j.Logger logger = (org.apache.log4j.Logger)loggers.get(className);
        if (logger == null) {
            logger = org.apache.log4j.Logger.getLogger(className);
            logger.setLevel(defaultLogLevel);
            if (log4jPropsPath != null) {
                Logger.setLogfile(log4jPropsPath, logFilePath, logger);
            }
            loggers.put(className, logger);
        }
        return logger;
    }

    public static void log(Object obj, Throwable t)
    {
        Logger.error(obj, "ERROR: Exception thrown: " + t.getMessage());
        // The logged message carries only getMessage(); the full trace goes to standard error
        // through printStackTrace, not through log4j.
        t.printStackTrace();
    }

    public static boolean isDebugEnabled(Object o) {
        return getLogger(o).isDebugEnabled();
    }

    public static boolean isInfoEnabled(Object o) {
        return getLogger(o).isInfoEnabled();
    }

    public static boolean isWarnEnabled(Object o) {
        return getLogger(o).isEnabledFor(Priority.WARN);
    }

    public static boolean isErrorEnabled(Object o) {
        return getLogger(o).isEnabledFor(Priority.ERROR);
    }

    public static boolean isFatalEnabled(Object o) {
        return getLogger(o).isEnabledFor(Priority.FATAL);
    }


    /**
     * Returns the message unchanged; every static logging method routes its message through here,
     * so a change affects all of them at once.
     */
    private static String contextualize(String msg) {
        return msg;
    }

    public static void setLoggerPackageName(String name) {
        loggerPackageName = name;
    }

    // for example, configs/default.dashboard-service/log4j.properties
    // and the log file location /path/to/log/file
    public static void setLogfile(String log4jProps, String logFile) {
        logFilePath = logFile;
        log4jPropsPath = log4jProps;
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(loggerPackageName);
        Logger.setLogfile(log4jPropsPath, logFilePath, logger);
    }

    public static void setLogfile(String log4jProps, String logFile, org.apache.log4j.Logger logger) {
        try{
            // configureAndWatch loads the properties file and also starts log4j's watchdog that
            // rereads it on change, so the properties are applied again before the appenders are
            // searched.
            PropertyConfigurator.configureAndWatch(log4jProps);
            Enumeration appenders = logger.getAllAppenders();
            // walk up to the nearest ancestor that has appenders
            while ((appenders instanceof NullEnumeration) && (logger.getParent() != null) ) {
                logger = (org.apache.log4j.Logger) logger.getParent();
                appenders = logger.getAllAppenders();
            }
            // Only the FileAppenders of the one logger found are redirected, each reopened on
            // logFile by activateOptions; other appenders, and any further up, stay as configured.
            // For example, if the properties attach appenders only to the root logger, the walk
            // climbs from the package logger to root and root's file appenders move to logFile.
            while (appenders.hasMoreElements()){
                Object appender = appenders.nextElement();
                if (appender instanceof FileAppender) {
                    ((FileAppender)appender).setFile(logFile);
                    ((FileAppender)appender).activateOptions();
                }
            }
        }catch(Throwable t){
            // Any failure is printed and swallowed, so callers of getLogger(String) and setLogfile
            // never see it.
            t.printStackTrace();
        }
    }

    // accepts ALL, DEBUG, INFO, WARN, ERROR, FATAL or OFF; anything else means INFO
    // level DEBUG should print out logs from Logger.debug calls
    public static void setLogLevel(String name, String logLevelIn) {
        name = (name == null) ? loggerPackageName : name;
        Level level = null;
        if (logLevelIn == null) {
            level = Level.INFO;
        } else if (logLevelIn.equalsIgnoreCase("ALL")) {
            level = Level.ALL;
        } else if (logLevelIn.equalsIgnoreCase("DEBUG")) {
            level = Level.DEBUG;
        } else if (logLevelIn.equalsIgnoreCase("INFO")) {
            level = Level.INFO;
        } else if (logLevelIn.equalsIgnoreCase("WARN")) {
            level = Level.WARN;
        } else if (logLevelIn.equalsIgnoreCase("ERROR")) {
            level = Level.ERROR;
        } else if (logLevelIn.equalsIgnoreCase("FATAL")) {
            level = Level.FATAL;
        } else if (logLevelIn.equalsIgnoreCase("OFF")) {
            level = Level.OFF;
        } else {
            level = Level.INFO;
        }

        // A null name targets the package logger. getLogger(name) may first create the logger at
        // the old default, and rerun the file setup if a properties path is set, before the new
        // level applies; defaultLogLevel changes only afterwards. For example, setLogLevel(null,
        // "debug") sets the package logger to DEBUG and makes DEBUG the level for loggers created
        // next.
        getLogger(name).setLevel(level);
        defaultLogLevel = level;
    }

}
