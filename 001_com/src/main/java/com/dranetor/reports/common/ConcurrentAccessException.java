package com.dranetor.reports.common;

/**
 * Thrown when a thread calls into a resource that another thread is already using.
 */
public class ConcurrentAccessException extends RuntimeException
{
    /**
     * Stored as formatted by the caller.
     */
    private final String activeThread;
    private final String callingThread;
    /**
     * Null when no stack trace was given.
     */
    private final StackTraceElement[] activeStack;

    /**
     * Constructs ConcurrentAccessException from two thread names and a stack trace.
     * @param activeThread a formatted string representation of the
     * active thread (thread already executing).
     * @param callingThread a formatted string representation of the
     * calling thread (the thread contending with the active thread).
     * @param activeStack the stack trace of the active thread, or null.
     */
    public ConcurrentAccessException ( String activeThread,
                                       String callingThread,
                                       StackTraceElement[] activeStack)
    {
        this.activeThread = activeThread;
        this.callingThread = callingThread;
        this.activeStack = activeStack == null ? null : activeStack.clone(); // a copy that won't change
    }

    /**
     * Constructs ConcurrentAccessException from two thread names and no
     * additional information.
     * @param activeThread a formatted string representation of the
     * active thread (thread already executing).
     * @param callingThread a formatted string representation of the
     * calling thread (the thread contending with the active thread).
     */
    public ConcurrentAccessException ( String activeThread,
                                       String callingThread )
    {
        // With no stack, getMessage() leaves out the call stack section.
        this( activeThread, callingThread, null);
    }

    /**
     * Retrieves detail message for this exception, including
     * a stack trace if one was provided.
     * @return a String indicating the details of this exception
     */
    @Override
    public String getMessage()
    {
        // Built on each call, for example "active-thread: A; calling-thread: B".
        StringBuilder sb = new StringBuilder();
        sb.append( "active-thread: ");
        sb.append( activeThread);
        sb.append( "; calling-thread: ");
        sb.append( callingThread);

        // The stack section is added only when a trace was given.
        if ( activeStack != null )
        {
            sb.append( "\nactive-thread call stack:");
            appendStack( sb, activeStack);
        }
        return sb.toString();
    }  // getMessage()

    /**
     * Formats a stack trace into the provided string buffer.
     * @param sb StringBuilder where the stack trace should be formatted in.
     * @param stack the stack trace to format.
     */
    private static void appendStack( StringBuilder sb, StackTraceElement[] stack)
    {
        for ( StackTraceElement element : stack )
        {
            // Each frame goes on its own line, prefixed by a tab and "~"; the block ends with a
            // newline.
            sb.append("\n\t~");
            sb.append(element);
        }
        sb.append("\n");
    }

    /** Retrieves the name/id for the thread that was active when we got the call. */
    public String getActiveThread()
    {
        return this.activeThread;
    }

    /** Retrieves the name/id for the thread that caused this exception by calling. */
    public String getCallingThread()
    {
        return this.callingThread;
    }
}  // class ConcurrentAccessException
