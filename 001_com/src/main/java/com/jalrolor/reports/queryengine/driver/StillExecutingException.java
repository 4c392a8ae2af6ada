/*
 * Query-engine error built from the resource factory under the "StillExecuting" key; logon
 * declares it alongside QueryEngineException.
 */
package com.jalrolor.reports.queryengine.driver;

import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;

public class StillExecutingException extends QueryEngineException
{
    public StillExecutingException() {
        super(QueryEngineResources.getFactory(), "StillExecuting");
    }
}
