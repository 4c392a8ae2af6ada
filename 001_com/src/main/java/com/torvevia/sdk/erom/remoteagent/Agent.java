package com.torvevia.sdk.erom.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/////////////////////////////////////
// Agent: This performs agent services.
// Currently it just communicates with the
// server by sending requests and response.
//
/////////////////////////////////////

public interface Agent
{
    /**
     * Execution fills in the command's output in place instead of returning a value.
     */
    public abstract void execute (Command command) throws ReportSDKException;
    public abstract Locale getLocale();
    /**
     * Looks up an internal object by type, optionally narrowed by a key.
     */
    public abstract <T> T getInternal(Class<T> cls);
    public abstract <T> T getInternal(String key, Class<T> cls);
}
