package com.jalrolor.reports.common.logging;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Logger service backed by a log4j logger. When no logger is set, messages
 * go to an alternate output stream, if one is set.
 * </p>
 */
public class LoggerServiceProvider implements ILoggerService
{

    /**
     * This is an alternate output mechanism.  In such a case we will get a 
     * value which is not null in the call setAlternateToLogger()
     */
    private PrintStream alternateStream = null;

    /////////////////////
    //FIELDS
    /////////////////////
    private Logger logger = null;

    ////////////////////////////
    //// PREFIX FIELDS
    ////////////////////////////
    private Object prefix = null;
    private static final String PREFIX_SEPARATOR = ": ";
    /**
     * Reused for every prefixed message, so the builder returned by withPrefix is overwritten by
     * the next log call on this provider.
     */
    private final  StringBuilder prefixBuffer = new StringBuilder();

    
    
    ////////////////////////////
    //// Setters and Getters
    /////////////////////////////
    public LoggerServiceProvider()
    {
    }
    
    /**
     * The general class to which the logger is associated
     * @see #setLogger(String)
     */
    @Override
    public void setLogger(final Class clazz)
    {
        // A null class throws NullPointerException here.
        this.setLogger(clazz.getName());
    }
    
    /** 
     * Uses the logger of the given name. The name tells where to go in the
     * chain of loggers to get output handlers.
     */
    @Override
    public void setLogger(final String superLoggerName)
    {
        // LogManager returns the same logger for the same name, so loggers set by name are shared
        // with other users of that name.
        this.logger = LogManager.getLogger(superLoggerName);
    }
    
    /** 
     * Uses the given logger object, which must be a Logger.
     */
    @Override
    public void setLogger(final Object nameOrClassForLogger)
            throws  ClassCastException
    {
        // null also fails the instanceof test, so it throws ClassCastException rather than
        // clearing the logger.
        if(!(nameOrClassForLogger instanceof Logger))
        {
            throw new ClassCastException("An object of type other than org.apache.log4j.Logger was passed to "
                + "setLogger()"
            );
        }
        this.logger = (Logger)nameOrClassForLogger;
    }
    @Override
    public Object getLogger()
    {
        return this.logger;
    }

    ///////////////////////////
    ////  END SETTERS AND GETTERS
    ////////////////////////////

    /**
     * Sets a stream that receives the messages when no logger is set.
     * A stream that is not a PrintStream gets wrapped in one.
     */
    @Override
    public void setAlternateToLogger(final OutputStream os)
    {
        if( null != os)
        {
            // A PrintStream is used as is; any other stream is wrapped, so getAlternateToLogger
            // may return a different object than was passed.
            if(null != os &&  os instanceof PrintStream)
            {
                this.alternateStream = (PrintStream)os;
            }
            else
            {
                this.alternateStream =  new PrintStream(os);
            }
        }
        else
        {
            // null turns off output for the case where no logger is set.
            this.alternateStream = null;
        }
    }

    /**
     * @return the alternate output stream used when no logger is set.
     */
    @Override
    public OutputStream getAlternateToLogger()
    {
        return this.alternateStream; 
    }

    @Override
    public void logInfo(
        final Object myLogMessage)
    {
        if( null != this.logger)
        {
            // While a logger is set the alternate stream is ignored. Text written to the stream
            // carries no level.
            this.logger.log(Level.INFO,withPrefix(myLogMessage));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
            }
        }

    }

    @Override
    public void logWarning(
        final Object myLogMessage)
    {
        if( null != this.logger)
        {
            this.logger.log(Level.WARN,withPrefix(myLogMessage));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
            }
        }
    }

    @Override
    public void logError(
        final Object myLogMessage)
    {
        if( null != this.logger)
        {
            this.logger.log(Level.ERROR,withPrefix(myLogMessage));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
            }
        }
    }

    @Override
    public void logFatal(
        final Object myLogMessage)
    {
        if( null != this.logger)
        {
            this.logger.log(Level.FATAL,withPrefix(myLogMessage));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
            }
        }
    }

    @Override
    public void logDebugMessage(
        final Object myLogMessage)
    {
        if( null != this.logger)
        {
            this.logger.log(Level.DEBUG,withPrefix(myLogMessage));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
            }
        }
    }

    /**
     * <B>Note: Do not wrap your exceptions inside another exception.
     * Only the root exception contains the proper stack trace.
     * Lower level stack traces do not contain the information.
     * we need.</B>
     * 
     */
    @Override
    public void logThrowable(
        final Object myLogMessage,
        final Throwable t)
    {
        if( null != this.logger)
        {
            // Unlike the level methods, the message reaches the logger without the prefix; the
            // throwable goes to the logging library to format.
            this.logger.log(Level.ERROR, myLogMessage, t);
        }
        else
        {
            // no logger: write to the alternate stream, if any
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(myLogMessage));
                t.printStackTrace(this.alternateStream);
            }
        }
    }
    
    /**
     * <code>isEnabled</code> returns <code>true</code> if
     * the specified logging level is enabled. Without a logger it
     * returns whether an alternate stream is set.
     * @param loggingLevel if this logging level is enabled, then
     * this method returns <code>true</code>, otherwise it returns
     * <code>false
     * </code>
     * @return <code>true</code> if this category is enabled for the
     * specified level. 
     */
    @Override
    public boolean isEnabled(final LogLevel loggingLevel)
    {
        boolean isEnabled=false;
        
        if( null == this.logger)
        {
             // Without a logger every level counts as enabled exactly when an alternate stream is
             // set.
             isEnabled = null != this.alternateStream;
        }
        else
        {   
            // loggingLevel must not be null once a logger is set; an unknown value reports false.
            switch( loggingLevel.getValue())
            {
                case LogLevel.DEBUG_VALUE:
                    isEnabled = this.logger.isDebugEnabled();
                    break;
                case LogLevel.INFO_VALUE:
                    isEnabled = this.logger.isInfoEnabled();
                    break;
                case LogLevel.WARN_VALUE:
                    isEnabled = this.logger.isEnabled(Level.WARN);
                    break;
                case LogLevel.ERROR_VALUE:
                    isEnabled = this.logger.isEnabled(Level.ERROR);
                    break;
                case LogLevel.FATAL_VALUE:
                    isEnabled = this.logger.isEnabled(Level.FATAL);
                    break;
                default:
                    // it will be false;
            }
        }

        return isEnabled;
    }
    
    /**
     * Write the specified message to the log based on the specified
     * loggingLevel.
     * @param loggingLevel
     * @param msg
     */
    @Override
    public void log(final LogLevel loggingLevel,
        final Object msg)
    {
        if(null != this.logger)
        {
            this.logger.log(this.toLog4jLevel(loggingLevel),withPrefix(msg));
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(msg));
            }
        }
    }

    /**
     * Write the specified message to the log based on the specified
     * loggingLevel. Include any additional information associated
     * with the specified exception.
     * @param loggingLevel
     *      The logging level to use when writing a message to the log.
     * @param msg
     *      The message to write to the log.
     * @param exception
     *      The exception to write with the message.
     */
    @Override
    public void log(final LogLevel loggingLevel,
        final Object msg,
        final Throwable exception
        )
    {
        if( null != this.logger)
        {   
            // As in logThrowable, the message goes to the logger without the prefix.
            this.logger.log(this.toLog4jLevel(loggingLevel), 
                msg, 
                exception);
        }
        else
        {
            if( null != this.alternateStream)
            {
                this.alternateStream.println(withPrefix(msg));
                exception.printStackTrace(this.alternateStream);
            }
        }
    }

    /**
     * @return The Log4j equivalent of the specified log level
     */
    protected Level toLog4jLevel(final LogLevel loggingLevel)
    {
        switch( loggingLevel.getValue())
        {
            case LogLevel.DEBUG_VALUE:
                return Level.DEBUG;
            case LogLevel.INFO_VALUE:
                return Level.INFO;
            case LogLevel.WARN_VALUE:
                return Level.WARN;
            case LogLevel.ERROR_VALUE:
                return Level.ERROR;
            case LogLevel.FATAL_VALUE:
                return Level.FATAL;
        }
        // Unknown values fall back to debug, the lowest level.
        return Level.DEBUG;
    }

    /**
     * One buffer per provider, shared by logCurrentMemoryInfo and by every caller of
     * getSharedStringBuffer.
     */
    private final StringBufferShareService sharedBuffer = 
        new StringBufferShareService(StringBufferShareService.DEFAULT_CAPACITY);
    @Override
    public  ISharedStringBuffer getSharedStringBuffer()
    {
        return this.sharedBuffer;
    }

    /**
     * Note: This method makes the call to determine currents state of the memory
     * and then report it to the logger. It may cause the application to slow
     * down. It is a good idea to have logging disabled in most cases when
     * you are working with any kind of memory related operations.
     */
    @Override
    public void logCurrentMemoryInfo()
    {
        this.logCurrentMemoryInfo(null);
    }
    
    /**
     * Note: This method makes the call to determine currents state of the memory
     * and then report it to the logger. It may cause the application to slow
     * down. It is a good idea to have logging disabled in most cases when
     * you are working with any kind of memory related operations.
     */
    @Override
    public void logCurrentMemoryInfo(final String memInfoDescriptor)
    {
        // Checked first so nothing happens, not even the runtime memory query, when info messages
        // would not be written.
        if (!this.isEnabled(LogLevel.INFO))
        {
            return;
        }

        if( null != memInfoDescriptor && memInfoDescriptor.length() > 0)
        {
            this.logInfo(memInfoDescriptor);
        }
        else
        {
            this.logInfo("Memory Info ==============");
        }

        // find memory info
        Runtime rt = Runtime.getRuntime();
        long freeMem = rt.freeMemory();
        long maxMem = rt.maxMemory();
        long totalMem = rt.totalMemory();
        // Clearing the shared buffer discards anything a caller left in it.
        StringBuilder buff = this.sharedBuffer.clearBuffer();

        // Each figure is given in bytes and in kilobytes; 2097152 free bytes prints as
        // 2097152(2048.0K).
        buff.append("  FreeMem = ")
            .append(freeMem)
            .append("(").append((float)freeMem / (float)1024).append("K)")
            .append("  MaxMem = ")
            .append(maxMem)
            .append("(").append((float)maxMem / (float)1024).append("K)")
            .append("  TotalMem = ")
            .append(totalMem)
            .append("(").append((float)totalMem / (float)1024).append("K)");
        
        this.logInfo(buff);
    }
    
    /**
     * Sets an object written in front of each logged message.
     */
    @Override
    public void setLogPrefix(Object prefix)
    {
        this.prefix = prefix;
    }

    private Object withPrefix(Object msg)
    {
        if( null == this.prefix)
        {
            return msg;
        }
        else
        {
            // The buffer is emptied before reuse; without a prefix the message is returned
            // unchanged.
            this.prefixBuffer.delete(0,this.prefixBuffer.length());
            this.prefixBuffer.append(this.prefix).append(PREFIX_SEPARATOR).append(msg);
            return this.prefixBuffer; 
        }
    }


}
