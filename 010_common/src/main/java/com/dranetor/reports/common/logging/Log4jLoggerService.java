/*
 * Implements the logging facade on top of a log4j Logger, with a PrintStream as fallback. Every
 * logging method follows the same route: a set log4j logger receives the message at the matching
 * level, otherwise the alternate stream prints it on its own line, and if neither is set the
 * message is dropped. Each message first passes through applyPrefix, which writes into one buffer
 * owned by the instance, so all calls on an instance share that buffer. A setLogger or
 * setAlternateToLogger call must come first for anything to be written.
 */
package com.dranetor.reports.common.logging;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class Log4jLoggerService implements ILoggerService
{
    /**
     * Stays null until a setLogger call; while null, every message goes to alternateStream
     * instead.
     */
    private Logger log4jLogger = null;
    private PrintStream alternateStream = null;
    private Object logPrefix = null;
    private static final String PREFIX_SEPARATOR = ": ";
    /**
     * Reused by applyPrefix on every call: it is cleared, refilled and returned as the message
     * object.
     */
    private final StringBuffer prefixBuffer = new StringBuffer();
    /**
     * Handed out by getSharedStringBuffer, and also cleared and refilled by logCurrentMemoryInfo,
     * so any text a caller left in it is lost when memory info is logged.
     */
    private final SharedStringBuffer sharedBuffer = new SharedStringBuffer(1024);

    public void setLogger(Class theClass)
    {
        setLogger(theClass.getName());
    }

    public void setLogger(String className)
    {
        // log4j returns the logger registered under this name, creating it if needed; it replaces
        // any logger set earlier.
        log4jLogger = Logger.getLogger(className);
    }

    public void setLogger(Object theLogger) throws ClassCastException
    {
        // instanceof is false for null, so passing null throws ClassCastException rather than
        // clearing the logger.
        if (!(theLogger instanceof org.apache.log4j.Logger)) {
            throw new ClassCastException("An object of type other than org.apache.log4j.Logger was passed to setLogger()");
        }
        log4jLogger = (Logger) theLogger;
    }

    public Object getLogger()
    {
        return log4jLogger;
    }

    public void setAlternateToLogger(OutputStream out) {
        // if we are given a PrintStream, set our "alternate" stream to
        // it directly - that gives us the entire PrintStream interface,
        // not just the 'write' methods of OutputStream.  If we're not
        // given a PrintStream, set our alternate stream to the PrintStream
        // that wraps it.  We don't want to wrap a PrintStream in another
        // one - that's just overkill.
        if (null != out)
        {
            if (out instanceof PrintStream)
                alternateStream = (PrintStream)out;
            else
                alternateStream = new PrintStream(out);
        }
        else
            alternateStream = null;
    }
    public OutputStream getAlternateToLogger() {
        return alternateStream;
    }


    public void logInfo( Object oMessage )
    {
        // When neither target is set the message is dropped; the alternate stream gets no level
        // marker, so lines of different levels look alike there.
        if( null != log4jLogger )
            log4jLogger.log( Level.INFO, applyPrefix(oMessage) );
        else if( null != alternateStream )
            alternateStream.println(applyPrefix(oMessage));
    }

    public void logWarning( Object oMessage )
    {
        if( null != log4jLogger )
            log4jLogger.log( Level.WARN, applyPrefix(oMessage) );
        else if( null != alternateStream )
            alternateStream.println(applyPrefix(oMessage));
    }

    public void logError( Object oMessage )
    {
        if( null != log4jLogger )
            log4jLogger.log( Level.ERROR, applyPrefix(oMessage) );
        else if( null != alternateStream )
            alternateStream.println( applyPrefix(oMessage) );
    }

    public void logFatal( Object oMessage )
    {
        if( null != log4jLogger )
            log4jLogger.log( Level.FATAL, applyPrefix(oMessage) );
        else if( null != alternateStream )
            alternateStream.println(applyPrefix(oMessage));
    }

    public void logDebugMessage( Object oMessage )
    {
        if( null != log4jLogger )
            log4jLogger.log( Level.DEBUG, applyPrefix(oMessage) );
        else if( null != alternateStream )
            alternateStream.println(applyPrefix(oMessage));
    }

    public void logThrowable( Object oMessage, Throwable throwable )
    {
        // The prefix is applied on both the log4j path and the alternate stream.
        if( null != log4jLogger )
            log4jLogger.log( Level.ERROR, applyPrefix(oMessage), throwable );
        else if( null != alternateStream )
        {
            alternateStream.println( applyPrefix(oMessage) );
            // A null throwable makes this line throw NullPointerException on the fallback path.
            throwable.printStackTrace( alternateStream );
        }
    }

    public boolean isEnabled(LogLevel level) {
        // Without log4j, every level counts as enabled whenever an alternate stream is set,
        // matching the fallback the log methods use; with neither set, nothing is enabled.
        if (null == log4jLogger)
            return null != alternateStream;

        switch (level.getValue()) {
            case LogLevel.DEBUG_VALUE: return log4jLogger.isDebugEnabled();
            case LogLevel.INFO_VALUE:  return log4jLogger.isInfoEnabled();
            case LogLevel.WARNING_VALUE:  return log4jLogger.isEnabledFor(Priority.WARN);
            case LogLevel.ERROR_VALUE: return log4jLogger.isEnabledFor(Priority.ERROR);
            case LogLevel.FATAL_VALUE: return log4jLogger.isEnabledFor(Priority.FATAL);
            // Reached only by a level outside the five known values (LogLevel.fromValue can make one).
            default: return false;
        }
    }

    public void log(LogLevel level, Object oMessage) {
        if( null != log4jLogger )
            log4jLogger.log( toPriority(level), applyPrefix(oMessage));
        else if( null != alternateStream )
            alternateStream.println(applyPrefix(oMessage));
    }

    public void log(LogLevel level, Object oMessage, Throwable throwable) {
        if( null != log4jLogger )
            log4jLogger.log( toPriority(level), applyPrefix(oMessage), throwable );
        else if( null != alternateStream )
        {
            alternateStream.println(applyPrefix(oMessage));
            throwable.printStackTrace( alternateStream );
        }
    }

    /**
     * Maps a level to its log4j Priority for the log methods; a value outside the five cases falls
     * back to DEBUG instead of failing.
     */
    protected Priority toPriority(LogLevel level) {
        switch (level.getValue()) {
            case LogLevel.DEBUG_VALUE: return Priority.DEBUG;
            case LogLevel.INFO_VALUE:  return Priority.INFO;
            case LogLevel.WARNING_VALUE:  return Priority.WARN;
            case LogLevel.ERROR_VALUE: return Priority.ERROR;
            case LogLevel.FATAL_VALUE: return Priority.FATAL;
            default: return Priority.DEBUG;
        }
    }
    
    public ScratchBufferProvider getSharedStringBuffer()
    {
        return sharedBuffer; 
    }

    public void logCurrentMemoryInfo()
    {
        logCurrentMemoryInfo(null);
    }
    
    public void logCurrentMemoryInfo(String sTitle)
    {
        // Returns before reading memory when INFO is disabled, so the Runtime calls and buffer
        // work are skipped.
        if (!isEnabled(LogLevel.INFO)) return;

        if (null != sTitle && sTitle.length() > 0)
            logInfo(sTitle);
        else
            logInfo("Memory Info ==============");

        Runtime jvmRuntime = Runtime.getRuntime();
        long nFreeMem = jvmRuntime.freeMemory();
        long nMaxMem = jvmRuntime.maxMemory();
        long nTotalMem = jvmRuntime.totalMemory();

        // This local shadows the field; getClearedBuffer empties the buffer, so the figures start
        // fresh. For 2048 bytes free it yields 'FreeMem = 2048(2.0K)', since 2048 / 1024f is 2.0.
        StringBuffer sharedBuffer = this.sharedBuffer.getClearedBuffer();
        sharedBuffer.append("  FreeMem = ").append(nFreeMem).append("(").append(nFreeMem / 1024f).append("K)");
        sharedBuffer.append("  MaxMem = ").append(nMaxMem).append("(").append(nMaxMem / 1024f).append("K)");
        sharedBuffer.append("  TotalMem = ").append(nTotalMem).append("(").append(nTotalMem / 1024f).append("K)");

        // The buffer object itself is passed; when a prefix is set, applyPrefix copies its text
        // into the prefix buffer.
        logInfo(sharedBuffer);
    }
    
    public void setLogPrefix(Object oLogPrefix)
    {
        this.logPrefix = oLogPrefix;
    }


    /**
     * Returns the message unchanged when no prefix is set, otherwise the
     * reused prefix buffer holding "prefix: message".
     */
    private Object applyPrefix(Object oMessage)
    {
        // For prefix 'Report' and message 'done' the result reads 'Report: done'. Every call
        // returns the same buffer object, so its text changes on the next logging call.
        if (null == logPrefix) return oMessage;

        prefixBuffer.delete(0, prefixBuffer.length());
        prefixBuffer.append(logPrefix);
        prefixBuffer.append(PREFIX_SEPARATOR);
        prefixBuffer.append(oMessage);

        return prefixBuffer;
    }
}
