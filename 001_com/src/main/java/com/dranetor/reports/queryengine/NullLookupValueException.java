/*
 * Rowset exception carrying the caller's message id and the fixed NullLookupValue resource key.
 */
package com.dranetor.reports.queryengine;

public class NullLookupValueException extends RowsetException {

    public NullLookupValueException(String messageId) {
        super(messageId, "", QueryEngineResources.getFactory(), "NullLookupValue");
    }
}
