package com.dranetor.threedg.converter;

import com.dranetor.reports.common.ErrorCode;
import com.dranetor.reports.common.ReportException;

/**
 * Wraps converter failures in the report exception type and only forwards each constructor to its
 * super.
 */
public class ConverterException extends ReportException {

    public ConverterException(ErrorCode errorCode, String userMessage) {
        super(errorCode, userMessage);
    }

    public ConverterException(ErrorCode errorCode, String userMessage,
                              Throwable excp) {
        super(errorCode, userMessage, excp);
    }

    public ConverterException(ErrorCode errorCode, String messageID,
                              Object messageParams) {
        super(errorCode, messageID, messageParams);
    }

    public ConverterException(ErrorCode errorCode, String messageID,
                              Object messageParams, Throwable excp) {
        super(errorCode, messageID, messageParams, excp);
    }

    public ConverterException(ReportException excp) {
        super(excp);
    }
}
