package com.dranetor.reports.dataengine;

/**
 * Thrown when a data position does not match the underlying datasource.
 */
public class InvalidDataPositionException extends DataEngineException
{

    /**
     * Default constructor
     */
    public InvalidDataPositionException()
    {
        // The message key is resolved through the data engine resource factory.
        super(DataEngineResources.getFactory(), "InvalidDataPosition");

    }
}
