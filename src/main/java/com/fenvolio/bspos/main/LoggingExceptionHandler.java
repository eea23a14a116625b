/*
 * Uncaught-exception handler that sends each uncaught throwable to one named logger as a SEVERE
 * record holding the thread name, the message and the full stack trace.
 */
package com.fenvolio.bspos.main;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Escribe en archivo de historico las excepciones no controladas
 */
class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    /**
     * Static, so every instance adds its own file handler to this same logger.
     */
    final static Logger LOGGER = Logger.getLogger("UncaughtExceptionHandler");

    public LoggingExceptionHandler() {
        try {
            // Files go to the user's home directory, named after AppContext.database plus a
            // generation number, and are appended across runs; the name is read here, so the
            // database must already be set. If the file cannot be opened, records still reach the
            // logger's parent handlers.
            FileHandler fh = new FileHandler(
                "%h/"+com.fenvolio.propsbs.context.AppContext.database+"_bs_uncaught%g.log", 
            true);
            fh.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(fh);
        } catch (IOException | SecurityException ex) {
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String msg = String.format("Thread %s: %s", t.getName(), e.getMessage());
        LogRecord record = new LogRecord(Level.SEVERE, msg);
        record.setThrown(e);
        LOGGER.log(record);
    }
}
