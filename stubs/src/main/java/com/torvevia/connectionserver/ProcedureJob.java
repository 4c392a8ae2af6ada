package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

/** A job that calls stored procedures. */
public class ProcedureJob extends Job {
    public ProcedureJob(JobPropertySet properties) {
        super(properties);
    }

    public DescriptionSet Describe(Procedure procedure) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public DescriptionSet Describe(Procedure procedure, ParameterSet parameters) throws CSException {
        throw ConnectionServer.notAvailable();
    }
}
