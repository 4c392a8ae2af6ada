/*
 * Data engine exception carrying the fixed message key for missing parameter values.
 */
package com.dranetor.reports.dataengine;

public class ParameterFieldException extends DataEngineException {

    public ParameterFieldException() {
        super(DataEngineResources.getFactory(), "MissingParameterValues");
    }
}
