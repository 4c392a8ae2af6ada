/*
 * Base for checked SDK exceptions. Each carries an int error code and keeps an optional cause in
 * its own field, which getCause returns. The printStackTrace variants print the standard trace and
 * then the cause's trace, and toString appends the code in decimal.
 */
package com.jalrolor.sdk.occa.report.lib;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class ReportSDKExceptionBase extends Exception
{
    private int         m_ErrorCode = 0;
    /**
     * Set only by the three-argument constructor; otherwise it stays null.
     */
    private Throwable   m_Cause = null;

    public ReportSDKExceptionBase(int errorCode, String message)
    {
        super(message);

        m_ErrorCode = errorCode;
    }

    public ReportSDKExceptionBase(int errorCode, String message, Throwable cause)
    {
        super(message);

        m_ErrorCode = errorCode;
        m_Cause = cause;
    }

    public int errorCode()
    {
        return m_ErrorCode;
    }

    public Throwable getCause()
    {
        return m_Cause;
    }

    public void printStackTrace()
    {
        super.printStackTrace();

        if (m_Cause != null)
        {
            System.err.println("Caused by:");
            m_Cause.printStackTrace();
        }

    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);

        if (m_Cause != null)
        {
            s.println("Caused by");
            m_Cause.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);

        if (m_Cause != null)
        {
            pw.println("Caused by:");
            m_Cause.printStackTrace(pw);
        }
    }

    public String toString()
    {
        StringBuilder   buffer = new StringBuilder(super.toString());
        buffer.append("---- Error code:");
        // The code is written in decimal, so a code such as 0x80041803 appears as -2147215357.
        buffer.append(String.valueOf(m_ErrorCode));

        return buffer.toString();
    }

}
