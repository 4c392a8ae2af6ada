/*
 * Abstract checked exception base for record errors; its four constructors pass message and cause
 * straight through to Exception unchanged.
 */
package com.dranetor.reports.exporters.excel.libs.biff;

abstract class RecordException extends Exception
{

    public RecordException() {
        super();
    }

    public RecordException(String message) {
        super(message);
    }

    public RecordException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecordException(Throwable cause) {
        super(cause);
    }
}
