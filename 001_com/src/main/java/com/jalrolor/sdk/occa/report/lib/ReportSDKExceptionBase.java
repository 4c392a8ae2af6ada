/*
 * Base checked exception pairing an int error code with a message and an optional cause, which it
 * holds in its own field. getCause and the three printStackTrace overloads read that field and
 * print the cause's trace after this one. toString adds the code to the standard text.
 */
package com.jalrolor.sdk.occa.report.lib;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class ReportSDKExceptionBase extends Exception
{
    private int errorCodeValue = 0;
    /**
     * The cause is kept here rather than passed to super, so getCause must read this field.
     */
    private Throwable cause = null;

    public ReportSDKExceptionBase(int errorCode, String message)
    {
        super(message);
        this.errorCodeValue = errorCode;
    }

    public ReportSDKExceptionBase(int errorCode, String message, Throwable cause)
    {
        super(message);
        this.errorCodeValue = errorCode;
        this.cause = cause;
    }

    public int errorCode()
    {
        return this.errorCodeValue;
    }

    @Override
    public Throwable getCause()
    {
        return this.cause;
    }

    @Override
    public void printStackTrace()
    {
        super.printStackTrace();
        // With no cause, only this exception's own trace is printed.
        if (this.cause != null)
        {
            System.err.println ( "Caused by:" );
            this.cause.printStackTrace();
        }

    }

    @Override
    public void printStackTrace(PrintStream stream)
    {
        super.printStackTrace( stream );
        if (this.cause != null)
        {
            // This overload prints "Caused by" without the colon the other two use.
            stream.println("Caused by");
            this.cause.printStackTrace( stream );
        }

    }

    @Override
    public void printStackTrace(PrintWriter writer)
    {
        super.printStackTrace( writer );
        if (this.cause != null)
        {
            writer.println("Caused by:");
            this.cause.printStackTrace( writer );
        }

    }

    @Override
    public String toString()
    {
        // Throwable's text is the class name and message; for code 5 the result ends with "----
        // Error code:5".
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append ( "---- Error code:" );
        builder.append ( String.valueOf ( this.errorCodeValue ) );
        return builder.toString();
    }
}
