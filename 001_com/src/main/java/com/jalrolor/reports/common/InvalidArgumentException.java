/*
 * Exception for invalid arguments; its constructors pass a resource factory, an error code and an
 * optional parameter or cause on to CrystalException.
 */
package com.jalrolor.reports.common;

public class InvalidArgumentException extends CrystalException
{
    /**
     * Without arguments it uses the common resource factory and the InvalidArgumentError code.
     */
    public InvalidArgumentException() {
        this(CommonResources.getFactory(), "InvalidArgumentError");
    }
    
    public InvalidArgumentException(final CrystalResourcesFactory factory, final String errorCode) {
        super(factory, errorCode);
    }
    
    public InvalidArgumentException(final CrystalResourcesFactory factory, final String errorCode, final Throwable cause) {
        super(factory, errorCode, cause);
    }
    
    public InvalidArgumentException(final CrystalResourcesFactory factory, final String errorCode, final Object parameter) {
        super(factory, errorCode, parameter);
    }
    
    public InvalidArgumentException(final CrystalResourcesFactory factory, final String errorCode, final Object parameter, final Throwable cause) {
        super(factory, errorCode, parameter, cause);
    }
    
    /**
     * Wraps another CrystalException as the cause.
     */
    public InvalidArgumentException(final CrystalException cause) {
        super(cause);
    }
}
