/*
 * Reports rowset access errors as a QueryEngineException; each constructor passes a message
 * factory, a message key and an optional parameter or cause to the matching superclass
 * constructor, or wraps an existing ExceptionInfo.
 */
package com.dranetor.reports.queryengine;

/**
 *  Exception for Rowset access related errors.
 */

public class RowsetException extends QueryEngineException {
    /**
     * TreeCursor uses this form with keys such as MovePrevLastNotSupported and
     * UnrecognizedChildLookupType from QueryEngineResources.getFactory().
     */
    public RowsetException(com.dranetor.reports.common.MessageFactory factory_, 
            String message) {
        super(factory_, message);
    }

    public RowsetException(com.dranetor.reports.common.MessageFactory factory_, 
            String message, 
            Throwable throwable) {
        super(factory_, message, throwable);
    }
    
    public RowsetException(com.dranetor.reports.common.MessageFactory factory_, 
                           String message, 
                           Object parameter) {
        super(factory_, message, parameter);
    }

    public RowsetException(com.dranetor.reports.common.MessageFactory factory_, 
                           String message, 
                           Object parameter,
                           Throwable throwable) {
        super(factory_, message, parameter, throwable);
    }
    
    public RowsetException(com.dranetor.reports.common.ExceptionInfo ei) {
        super(ei);
    }
}
