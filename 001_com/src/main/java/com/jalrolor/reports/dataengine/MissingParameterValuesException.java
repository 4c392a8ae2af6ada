package com.jalrolor.reports.dataengine;

public class MissingParameterValuesException extends DataEngineException {
    /**
     * Data engine exception built with the MissingParameterValues message key from the data engine
     * resources.
     */
    public MissingParameterValuesException() {
        super(DataEngineResources.getFactory(), "MissingParameterValues");
    }
}
