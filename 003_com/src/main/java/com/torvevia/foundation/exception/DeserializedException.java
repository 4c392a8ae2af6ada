/*
 * Checked exception built from a supplied message map whose stack-trace printing and setting are
 * routed to the ExceptionWorker instead of Throwable's own trace.
 */
package com.torvevia.foundation.exception;

import java.io.PrintStream;
import java.util.HashMap;

// Referenced classes of package com.torvevia.foundation.exception:
//            CheckedException, ExceptionWorker

public class DeserializedException extends CheckedException
{

    protected DeserializedException(Object params[], Throwable cause, String errorCode, HashMap deserializedMessages)
    {
        super(params, cause, errorCode, deserializedMessages);
        // Keeps its own reference because the parent's worker field is private and getWorker is
        // the accessor it exposes.
        m_worker = getWorker();
    }

    protected DeserializedException(Object params[], String errorCode, HashMap deserializedMessages)
    {
        super(params, errorCode, deserializedMessages);
        m_worker = getWorker();
    }

    public void printStackTrace()
    {
        // Does not call the superclass, so the output is whatever the worker prints.
        m_worker.printStackTrace();
    }

    public void printStackTrace(PrintStream s)
    {
        m_worker.printStackTrace(s);
    }

    protected void setStackTrace(String stack)
    {
        // Passes the stack trace text to the worker, the same object both printStackTrace
        // overrides call.
        m_worker.setStackTrace(stack);
    }

    private ExceptionWorker m_worker;
}
