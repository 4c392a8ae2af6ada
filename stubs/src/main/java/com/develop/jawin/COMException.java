package com.develop.jawin;

/*
 * Stand-in for COMException of com.develop.jawin, the Java/COM bridge library (Windows COM calls
 * from Java) that no Maven registry serves and no machine here has. A COM call that fails raises it.
 * Only the members the project uses.
 */
public class COMException extends Exception
{
    public COMException()
    {
        super();
    }

    public COMException(String message)
    {
        super(message);
    }
}
