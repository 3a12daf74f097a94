/*
 * Static wrapper over log4j, configured through LogConfigurator. configure sets and applies the
 * file name, pattern, backup count and size limit. info writes only when BJIMManager reports TEST
 * or BETA mode, while warn and error write in every mode.
 */
package com.baijiahulian.hermes.utils;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Logger;

public class LogHelper {
    static LogConfigurator _logConfigurator = new LogConfigurator();

    /**
     * Each call overwrites the shared configurator's settings and applies them again, so this
     * should run before anything is logged.
     */
    public static void configure(String filename, String filePattern, int maxBackupSize, long maxFileSize) {
        _logConfigurator.setFileName(filename);
        _logConfigurator.setFilePattern(filePattern);
        _logConfigurator.setMaxBackupSize(maxBackupSize);
        _logConfigurator.setMaxFileSize(maxFileSize);
        _logConfigurator.configure();
    }

    public static void info(Class<?> cls, String msg){
       if(BJIMManager.getInstance().getDebugMode() == IMConstants.IMSERVER_ENVIRONMENT.TEST ||
               BJIMManager.getInstance().getDebugMode() == IMConstants.IMSERVER_ENVIRONMENT.BETA){
           Logger  log = Logger.getLogger(cls);
           log.info(msg);
       }
    }

    public static void warn(Class<?> cls, String msg){
        Logger  log = Logger.getLogger(cls);
        log.debug(msg);
    }

    public static void error(Class<?> cls, Exception ex){
        Logger  log = Logger.getLogger(cls);
        // Passes the exception along with its message so the stack trace is written too.
        log.error(ex.getMessage(),ex);
    }
}
