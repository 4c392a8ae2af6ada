package com.torvevia.foundation.logging.spi;

import com.torvevia.foundation.logging.ILogger;

/**
 * This interface is used internally by the logging framework to provide an
 * abstraction from the underlying logging implementation. It should be
 * implemented once for each such implementation.
 * 
 */
public interface ILoggingProvider
{

    /**
     * Tells this provider to initialize itself, thereby reading any
     * configuration information supplied.
     */
    void initializeConfiguration();

    /**
     * Disposes of any internal state this provider has, shutting down any
     * dependent services (e.g. file loggers). For some providers, this method
     * may do nothing.
     */
    void dispose();

    /**
     * Given a name for the logger to be returned (such as what class it is
     * being used by), this method will return an appropriate logger to be
     * used.
     * 
     * @param name
     *            the name (possibly a class name) for the logger to be used.
     * @return a logger associated with the name.
     */
    ILogger getLogger(String name);

    /**
     * Returns a nested diagnostic context interface the application server
     * may use to push, pop or peek at the logging stack.
     * 
     * @return a {@link INDC nested diagnostic context} interface for the
     *         underlying logging implementation.
     */
    INDC getNDCInterface();

    /**
     * Tells this provider to reinitialize its configuration information - and
     * thereby to reconfigure itself. This method is useful when the
     * configuration information has changed, but no new configuration files
     * have been added to the class path. This method may do nothing for some
     * providers.
     */
    void reconfigure();
}
