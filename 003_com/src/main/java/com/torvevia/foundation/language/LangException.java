package com.torvevia.foundation.language;

/**
 * The installed languages could not be determined.
 */
public class LangException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LangException(String message)
    {
        super(message);
    }
}
