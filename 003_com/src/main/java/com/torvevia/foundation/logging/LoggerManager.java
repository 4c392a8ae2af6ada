package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.log4j.Log4jProvider;
import com.torvevia.foundation.logging.spi.ILoggingProvider;

/**
 * Hands out loggers by name. The loggers come from the log4j provider, which reads its
 * configuration the first time a logger is asked for.
 */
public final class LoggerManager
{
    private static ILoggingProvider s_provider;

    private LoggerManager()
    {
    }

    private static synchronized ILoggingProvider getProvider()
    {
        if (s_provider == null)
        {
            ILoggingProvider provider = new Log4jProvider();
            provider.initializeConfiguration();
            s_provider = provider;
        }
        return s_provider;
    }

    public static ILogger getLogger(String name)
    {
        return getProvider().getLogger(name);
    }

    public static ILogger getLogger(Class c)
    {
        return getLogger(c.getName());
    }
}
