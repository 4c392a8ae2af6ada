package com.dranetor.reports.dataengine;

/**
 * Exception for an invalid data position
 *
 */
public class InvalidDataPositionException extends DataEngineException
{

    /**
     * Constructor
     *
     */
    public InvalidDataPositionException ()
    {
        // The message is looked up under the key "InvalidDataPosition" through the resource
        // factory.
        super (DataEngineResources.getFactory (), "InvalidDataPosition");
    }

    /**
     * The same exception, tagged with the error code of the place that raised it.
     */
    public InvalidDataPositionException (String errorCode)
    {
        super (errorCode, "", DataEngineResources.getFactory (), "InvalidDataPosition");
    }

}
