/*
 * Exception type that adds no fields or behaviour of its own to ReportException. Each constructor
 * hands its arguments unchanged to the matching superclass constructor. Callers can pass a direct
 * user message, or a message ID with parameters, either one optionally with a cause. A further
 * constructor wraps an existing ReportException.
 */
package com.dranetor.threedg.converter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ConverterException extends ReportException {

    public ConverterException(CrystalResourcesFactory factory, String userMessage) {
        super(factory, userMessage);
    }

    public ConverterException(CrystalResourcesFactory factory, String userMessage,
                              Throwable excp) {
        super(factory, userMessage, excp);
    }

    public ConverterException(CrystalResourcesFactory factory, String messageID,
                              Object messageParams) {
        super(factory, messageID, messageParams);
    }

    public ConverterException(CrystalResourcesFactory factory, String messageID,
                              Object messageParams, Throwable excp) {
        super(factory, messageID, messageParams, excp);
    }

    public ConverterException(ReportException excp) {
        super(excp);
    }
}
