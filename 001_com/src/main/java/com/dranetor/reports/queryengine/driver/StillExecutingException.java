/*
 * Query engine exception built from the caller's message, an empty second argument, the query
 * engine resource factory and the resource key StillExecuting.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;

public class StillExecutingException extends QueryEngineException
{

    public StillExecutingException(String message) {
        super(message, "", QueryEngineResources.getFactory(), "StillExecuting");
    }

}
