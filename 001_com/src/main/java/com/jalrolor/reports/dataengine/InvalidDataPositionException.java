/*
 * Data engine exception built with the InvalidDataPosition message key from the data engine
 * resources.
 */
package com.jalrolor.reports.dataengine;

public class InvalidDataPositionException extends DataEngineException {
    public InvalidDataPositionException() {
        super(DataEngineResources.getFactory(), "InvalidDataPosition");
    }
}
