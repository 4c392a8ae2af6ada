package com.dranetor.sdk.exception;

/*
 * Stand-in for SDKException of the enterprise platform SDK (the server sign-in and session
 * services), which is not rebuilt here. Only the members the project calls.
 */
public class SDKException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SDKException(String message)
    {
        super(message);
    }
}
