package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for SystemException of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public class SystemException extends RuntimeException
{
    public SystemException(String reason)
    {
        super(reason);
    }
}
