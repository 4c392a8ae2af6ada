/*
 * Signals a cancelled request, using the RequestCancelled message from DataEngineResources.
 */
package com.jalrolor.reports.dataengine;

public class ProcessingCancelledException extends DataEngineException
{
    public ProcessingCancelledException()
    {
        super(DataEngineResources.getFactory(), "RequestCancelled");
    }
}
