package com.dranetor.reports.common;

/**
 * <p>A base class from which Query Engine exceptions can derive.</p>
 */
public class QueryEngineException extends CrystalException {

    
    /**
     * <p>Initialize a new instance of this exception.</p>
     * @param aSubsystem IN: The subsystem in which the exception occurred.
     * @param aComponent IN: The component in which the exception occurred.
     * @param aFactory IN: An object providing access to the resources (that is, error messages) related to this exception.
     * @param aCode IN: A constant identifying the kind of exception being raised.
     */
    public QueryEngineException(String aSubsystem, String aComponent, CrystalResourcesFactory aFactory, String aCode) {
        // Passes every argument unchanged to CrystalException; this class adds no state of its
        // own.
        super(aSubsystem, aComponent, aFactory, aCode);
    }
    
    
    /**
     * <p>Initialize a new instance of this exception.</p>
     * @param aSubsystem IN: The subsystem in which the exception occurred.
     * @param aComponent IN: The component in which the exception occurred.
     * @param aFactory IN: An object providing access to the resources (that is, error messages) related to this exception.
     * @param aCode IN: A constant identifying the kind of exception being raised.
     * @param aCause IN: An Throwable object that must be encapsulated in this exception.
     */
    public QueryEngineException(String aSubsystem, String aComponent, CrystalResourcesFactory aFactory, String aCode, Throwable aCause) {
        // Keeps aCause as the underlying cause, so the original failure stays in the chain.
        super(aSubsystem, aComponent, aFactory, aCode, aCause);
    }
    
    
    /**
     * <p>Initialize a new instance of this exception.</p>
     * @param aSubsystem IN: The subsystem in which the exception occurred.
     * @param aComponent IN: The component in which the exception occurred.
     * @param aFactory IN: An object providing access to the resources (that is, error messages) related to this exception.
     * @param aCode IN: A constant identifying the kind of exception being raised.
     * @param aSource IN: An object from which helpful information about this exception can be extracted.
     */
    public QueryEngineException(String aSubsystem, String aComponent, CrystalResourcesFactory aFactory, String aCode, Object aSource) {
        // aSource is stored by the superclass to give context about the object involved when the
        // exception is reported.
        super(aSubsystem, aComponent, aFactory, aCode, aSource);
    }
    
    
    /**
     * <p>Initialize a new instance of this exception.</p>
     * @param aSubsystem IN: The subsystem in which the exception occurred.
     * @param aComponent IN: The component in which the exception occurred.
     * @param aFactory IN: An object providing access to the resources (that is, error messages) related to this exception.
     * @param aCode IN: A constant identifying the kind of exception being raised.
     * @param aSource IN: An object from which helpful information can be extracted about this exception.
     * @param aCause IN: An Throwable object that must be encapsulated in this exception.
     */
    public QueryEngineException(String aSubsystem, String aComponent, CrystalResourcesFactory aFactory, String aCode, Object aSource, Throwable aCause) {
        // Combines source context and cause in a single call.
        super(aSubsystem, aComponent, aFactory, aCode, aSource, aCause);
    }
    
    
    /**
     * <p>Initialize a new instance of this exception.</p>
     * @param aSubsystem IN: The subsystem in which the exception occurred.
     * @param aComponent IN: The component in which the exception occurred.
     * @param aCause IN: A CrystalException that must be encapsulated in this exception.
     */
    public QueryEngineException(String aSubsystem, String aComponent, CrystalException aCause) {
        // Wraps an existing CrystalException, so this form takes no resource factory or code.
        super(aSubsystem, aComponent, aCause);
    }
    
}
