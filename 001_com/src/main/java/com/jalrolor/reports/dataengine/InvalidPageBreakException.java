/*
 * Data engine exception built with the InvalidPageBreakLocation message key from the data engine
 * resources.
 */
package com.jalrolor.reports.dataengine;

public class InvalidPageBreakException extends DataEngineException {
    public InvalidPageBreakException() {
        super(DataEngineResources.getFactory(), "InvalidPageBreakLocation");
    }
}
