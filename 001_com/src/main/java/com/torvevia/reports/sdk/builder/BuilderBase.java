package com.torvevia.reports.sdk.builder;

import org.apache.log4j.Logger;

/**
 * A base class for builders.  Encapsulates logging behavior.
 */
public class BuilderBase
{
    /**
     * The logger for classes in this package.  Actually,
     * it is the logger for ConnectionRequestHandler, so that
     * the log traffic for all builder operations goes to the
     * same place as the connection request handling.
     */
    protected static Logger logger = Logger.getLogger("com.torvevia.reports.sdk.ConnectionRequestHandler");

    /**
     * Package-private, so only classes in this package can extend or create a BuilderBase.
     */
    BuilderBase()
    {
    }
}
