package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.ArrayList;

public class ProcedureParamSet extends ArrayList<ProcedureParamInfo> {
    public void close() throws com.sap.connectivity.foundation.api.CSException {
        clear();
    }
}
