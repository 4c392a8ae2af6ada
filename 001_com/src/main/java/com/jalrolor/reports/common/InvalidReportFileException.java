/*
 * Exception for a report file that cannot be used, built on SaveLoadException; each constructor
 * passes its arguments on to the matching superclass constructor. One group takes a resource
 * factory and an error code, with an optional parameter and cause. A second group takes the same
 * with a leading name and nameType, and the last two constructors wrap a CrystalException or an
 * IOException.
 */
package com.jalrolor.reports.common;

import java.io.IOException;

public class InvalidReportFileException extends SaveLoadException
{
    /**
     * Fixed serialization version, so serialized instances stay compatible while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 5692935242612274970L;
    
    public InvalidReportFileException(final CrystalResourcesFactory factory, final String errorCode) {
        super(factory, errorCode);
    }
    
    public InvalidReportFileException(final CrystalResourcesFactory factory, final String errorCode, final Throwable cause) {
        super(factory, errorCode, cause);
    }
    
    public InvalidReportFileException(final CrystalResourcesFactory factory, final String errorCode, final Object parameter) {
        super(factory, errorCode, parameter);
    }
    
    public InvalidReportFileException(final CrystalResourcesFactory factory, final String errorCode, final Object parameter, final Throwable cause) {
        super(factory, errorCode, parameter, cause);
    }
    
    public InvalidReportFileException(final CrystalException cause) {
        super(cause);
    }
    
    /**
     * Lets input and output failures be raised as this exception type.
     */
    public InvalidReportFileException(final IOException cause) {
        super(cause);
    }
    
    /**
     * Puts name and nameType before the factory and error code and passes both unchanged to
     * SaveLoadException.
     */
    public InvalidReportFileException(final String name, final String nameType, final CrystalResourcesFactory factory, final String errorCode) {
        super(name, nameType, factory, errorCode);
    }
    
    public InvalidReportFileException(final String name, final String nameType, final CrystalResourcesFactory factory, final String errorCode, final Throwable cause) {
        super(name, nameType, factory, errorCode, cause);
    }
    
    public InvalidReportFileException(final String name, final String nameType, final CrystalResourcesFactory factory, final String errorCode, final Object parameter) {
        super(name, nameType, factory, errorCode, parameter);
    }
    
    public InvalidReportFileException(final String name, final String nameType, final CrystalResourcesFactory factory, final String errorCode, final Object parameter, final Throwable cause) {
        super(name, nameType, factory, errorCode, parameter, cause);
    }
    
    public InvalidReportFileException(final String name, final String nameType, final CrystalException cause) {
        super(name, nameType, cause);
    }
}
