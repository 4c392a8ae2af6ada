/*
 * Checked exception that carries an integer error code next to its message, with an optional cause
 * kept in its own field and returned by getCause. The superclass constructor gets only the
 * message, so the three printStackTrace overrides print the cause themselves: this trace first,
 * then, when a cause is set, a "Caused by" line and the cause's trace on the same destination. The
 * static helpers build and throw in one call, and toString appends the name of the PromptingError
 * that the code maps to.
 */
package com.dranetor.sdk.prompting;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PromptingException extends java.lang.Exception
{
    public PromptingException(int errorCode, String text)
    {
        super(text);
        m_errorCode = errorCode;
    }

    public PromptingException(int errorCode, String message,
                              Throwable cause)
    {
        super(message);
        m_errorCode = errorCode;
        m_throwable = cause;
    }

    public int errorCode(){
        return m_errorCode;
    }

    /**
     * {@inheritDoc}
     */
    public Throwable getCause() {
        // Null after the two-argument constructor, because only the three-argument constructor
        // stores a cause.
        return m_throwable;
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (m_throwable != null) {
            System.err.println("Caused by:"); //$NON-NLS-1$
            m_throwable.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
        if (m_throwable != null) {
            stream.println("Caused by"); //$NON-NLS-1$
            m_throwable.printStackTrace(stream);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        if (m_throwable != null) {
            writer.println("Caused by:"); //$NON-NLS-1$
            m_throwable.printStackTrace(writer);
        }
    }

    static public void throwPromptingException(int errorCode, String text)
            throws PromptingException
    {
        throw new PromptingException(errorCode, text);
    }

    static public void throwPromptingException(int errorCode, String text, Throwable t)
            throws PromptingException
    {
        throw new PromptingException(errorCode, text, t);
    }

    public PromptingError getSDKError(){
        // The mapping from code to PromptingError is done by PromptingError.from_int; toString
        // relies on it for the error-code name.
        return PromptingError.from_int(errorCode());
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Starts from Throwable.toString, which is the class name and message, so the error-code
        // name follows the standard text.
        StringBuffer ret = new StringBuffer(super.toString());
        ret.append(" Error code name:");//$NON-NLS-1$
        ret.append(getSDKError().toString());
        return ret.toString();
    }


    /**
     * Both constructors overwrite this default, so 0 is never seen by callers.
     */
    private int m_errorCode    = 0;
    private java.lang.Throwable m_throwable = null;

}
