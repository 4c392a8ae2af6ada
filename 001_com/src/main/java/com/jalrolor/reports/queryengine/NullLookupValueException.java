package com.jalrolor.reports.queryengine;

/**
 * <p>Rowset exception reported for a null lookup value.
 *
 */
public class NullLookupValueException extends RowsetException
{

    public NullLookupValueException()
    {
        super(QueryEngineResources.getFactory(), "NullLookupValue");
    }
}
