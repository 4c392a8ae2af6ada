package com.torvevia.sdk.erom.remoteagent.commands;

/////////////////////////////////////////////////////////////////
//
// CommandID: Constants that represent the CommandIDs
// Every request from the client to the server during report
// execution has a CommandID specifying the operation to carry
// out.
//
/////////////////////////////////////////////////////////////////

public final class CommandID
{
    /**
     * These IDs are passed as the request id to the report adapter, so client and server must
     * agree on each value; the range starts at 1000.
     */
    public static final int SET_PARAM_VALUES          = 1000;
    public static final int SET_REPORT_STATE          = 1001;
    public static final int SET_DB_CREDENTIAL         = 1002;
    public static final int SET_SELECTION_FORMULA     = 1003;
    public static final int RETRIEVE_INFOOBJECT_INFO  = 1004;


}
