/*
 * Prints failed runtime conditions to the standard error stream instead of throwing. Each check
 * creates a PdfAssert only to capture the stack and find its caller. buildMessage then formats
 * that file and line, plus any quoted message.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * A simple class to perform some run time assert and display
 * assert messages on the err stream.
 */


public class PdfAssert extends Exception
{
    private PdfAssert()
    {
        super();
    }
    
    private PdfAssert(String msg)
    {
        super(msg);
    }
    
    public static void check(boolean isCorrect, String message)
    {
        if(!enabled)
            return;
        
        PdfAssert pa = null;
        if(!isCorrect)
        {
            String display = buildMessage(new PdfAssert(message));
            
            System.err.println(display);
        }
    }
    
    public static void check(boolean isCorrect)
    {
        if(!enabled)
            return;
        
        PdfAssert pa = null;
        if(!isCorrect)
        {
            String display = buildMessage(new PdfAssert());
            
            System.err.println(display);
        }
    }
    
    private static String buildMessage(PdfAssert pa)
    {
        StringBuilder sb = new StringBuilder("PdfAssertion failed at ");
        // The exception is built inside check, so stack[1] is the frame that called check. For
        // example, the output reads PdfAssertion failed at Foo.java:42 - "msg".
        StackTraceElement[] stack = pa.getStackTrace();
        sb.append(stack[1].getFileName());
        sb.append(':');
        sb.append(stack[1].getLineNumber());
        String temp = pa.getMessage();
        // The no-argument check leaves the message null, so only the location is printed.
        if(null != temp)
        {
            sb.append(' ');
            sb.append('-');
            sb.append(' ');
            sb.append('"');
            sb.append(temp);
            sb.append('"');
        }
        
        return sb.toString();
    }
    
    
    private static boolean enabled = true;
    
}
