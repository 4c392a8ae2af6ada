package com.dranetor.sdk.framework;

/*
 * Stand-in for IEnterpriseSession of the enterprise platform SDK: a signed-in session on an
 * enterprise server. Only the members the project calls.
 */
public interface IEnterpriseSession
{
    /** The session in the text form another process can resume it from. */
    String getSerializedSession();
}
