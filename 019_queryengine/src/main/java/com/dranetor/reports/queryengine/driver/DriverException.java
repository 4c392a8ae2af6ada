/*
 * Query engine exception whose constructor always passes the engine's resource factory and the
 * fixed message key "StillExecuting" to its base class.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;

public class DriverException extends QueryEngineException
{
    public DriverException()
    {
        super(QueryEngineResources.getFactory(), "StillExecuting");
    }
}
