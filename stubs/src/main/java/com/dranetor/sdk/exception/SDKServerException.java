package com.dranetor.sdk.exception;

/*
 * Stand-in for SDKServerException of the enterprise platform SDK: the failure reported when the
 * enterprise server cannot serve a request. Only the members the project calls.
 */
public class SDKServerException extends SDKException
{
    private static final long serialVersionUID = 1L;

    public SDKServerException(String message)
    {
        super(message);
    }
}
