package com.jalrolor.sdk.prompting.report;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UtilException extends Exception
{
    /**
     * The cause is held here and shown by each printStackTrace override after a "Caused by" line.
     */
    private Throwable m_cause = null;
    
    /**
     * Creates basic util exception that does not have any causing exception
     */
    public UtilException(String message) {
        super(message);
    }    
    
    /**
     * Creates util exception with util specific message but with error that caused it.
     * This gives more information about the error that occured.
     */
    public UtilException(String s, Throwable cause) {
        super(s);
        m_cause = cause;
    }
    
    public Throwable getCause()
    {
        return m_cause;
    }

    public void printStackTrace()
    {
        super.printStackTrace(System.err);
        if (m_cause != null)
        {
            System.err.println("Caused by:");
            m_cause.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        
        if (m_cause != null)
        {
            // This overload prints "Caused by" without the colon the other two use.
            ps.println("Caused by");
            m_cause.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {        
        super.printStackTrace(pw);
        if (m_cause != null)
        {
            pw.println("Caused by:");
            m_cause.printStackTrace(pw);
        }
    }     
}
