package com.dranetor.sdk.occa.report.lib;

/**
 * The ReportSDKExceptionBase class is the abstract base class for the exceptions thrown 
 * by the ReportSDK classes.
 */
@SuppressWarnings("serial")
public abstract class ReportSDKExceptionBase extends Exception
{
	
	/**
	 * Stays 0 only until a constructor runs; every constructor sets it.
	 */
	private int m_ErrorCode = 0;
	/**
	 * Set only by the two constructors that take rci; the others leave it null.
	 */
	private String m_RCI = null;
	
	/**
	 * Creates a new ReportSDKExceptionBase with a specified error code and detail message.
	 * 
	 * @param errorCode An integer denoting the error code.
	 * @param errorMsg The string containing the error detail message of this error.
	 */
	public ReportSDKExceptionBase(int errorCode, String errorMsg)
	{
		// errorMsg becomes the detail message returned by getMessage and may be null.
		super(errorMsg);
		m_ErrorCode = errorCode;
	}
    	
    /**
     * Creates a new ReportSDKExceptionBase with a specified error code, detail message, and
     * a cause. 
     * 
     * <p>This constructor can be used for wrapping undocumented Java Exceptions or another ReportSDKException.
     *
     * @param errorCode An integer denoting the error code.
     * @param errorMsg The string containing the error detail message of this error. May be <code> null </code>.
     * @param cause The cause of the exception. May be <code>null</code>.
     */
	public ReportSDKExceptionBase(int errorCode, String errorMsg, Throwable cause)
	{
		// Chains cause so getCause returns it; a null cause leaves the chain ending here.
		super(errorMsg,cause);
		m_ErrorCode = errorCode;
	}

    /**
     * Creates a new ReportSDKExceptionBase with a specified error code and error message
     * associated with the RootCauseIdentifier <code>rci</code>.
     * 
     * @param rci The RootCauseIdentifier of the error.
     * @param errorCode An integer error code for the exception.
     * @param errorMsg The error message for this error.
     */
    public ReportSDKExceptionBase( String rci, int errorCode, String errorMsg)
    {
    	super(errorMsg);
    	m_ErrorCode = errorCode;
    	m_RCI = rci;
    }

    /**
     * Creates a new ReportSDKExceptionBase with a specified error code, detail message, a
     * rootCauseIdentifier and a cause. 
     *
     * @param rci The RootCauseIdentifier of the error.
     * @param errorCode An integer denoting the error code.
     * @param errorMsg The string containing the error detail message of this error. May be <code> null </code>.
     * @param cause The cause of the exception. May be <code>null</code>.
     */
    public ReportSDKExceptionBase(String rci, int errorCode, String errorMsg, Throwable cause)
    {
        // The cause and the root cause identifier are both kept.
        super(errorMsg,cause);
        m_ErrorCode = errorCode;
        m_RCI = rci;
    }

    /**
     * Provides the error code return by this exception object.
     * 
     * @return the integer error code.
     */
	public int errorCode()
    {
		return m_ErrorCode;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // For example, code -2147215364 gives "<super text>---- Error code:-2147215364".
        StringBuffer buf = new StringBuffer( super.toString() ) ;
        buf.append("---- Error code:");
        buf.append(String.valueOf(this.m_ErrorCode));
        return buf.toString() ;
    }
	
    /**
     * Determines if this exception or any exception in its cause chain is an
     * instance of the class provided in the argument.
     * 
     * @param throwable the class to look for.
     * @return <code>true</code> if such an exception is found.
     */
    public <T extends Throwable> boolean isCausedByA(Class<T> throwable)
    {
        // True exactly when findCause finds a match; the result follows the same order and
        // stopping rule.
        return findCause(throwable) != null;
    }
    
    /**
     * Finds the first exception in the chain, starting with this one, that is an
     * instance of the given subclass of <code>Throwable</code>.
     * 
     * @param throwable the class to look for.
     * @return the first matching exception, or <code>null</code> if none is found.
     */
    public <T extends Throwable> T findCause(Class<T> throwable)
    {
        // Starts with this exception, so a class this one is an instance of always matches at
        // once.
        Throwable t = this;
        while (t != null)
        {
            // isInstance also accepts subclasses, so passing Throwable.class matches this
            // exception.
            if (throwable.isInstance(t))
            {
                return throwable.cast(t);
            }
            else
            {
                // The walk stops when getCause returns null; a chain that loops back on itself
                // would never end.
                t = t.getCause();
            }
        }
        return null;
    }

}
