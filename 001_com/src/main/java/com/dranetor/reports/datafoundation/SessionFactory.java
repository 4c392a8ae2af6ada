package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFSession;
import com.dranetor.reports.queryengine.Session;

/**
 * A type-safe class for creating IDFSession instances.
 */
public class SessionFactory
{

    /**
     * Create a new IDFSession instance.
     * @return a new IDFSession instance.
     */
    public static IDFSession createSession()
    {
        // Each call returns a new query-engine Session. Nothing is cached or shared between calls.
        return new Session();
    }
}
