package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

/** The dictionary of a relational database, which also lists stored procedures. */
public class RDBMSDictionary extends Dictionary {
    public RDBMSDictionary(String database, DictionaryPropertySet properties) {
        super(database, properties);
    }

    public ProcedureSet Procedures() throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ProcedureSet Procedures(QualifierType qualifier) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ProcedureSet Procedures(OwnerType owner) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ProcedureSet Procedures(QualifierType qualifier, OwnerType owner) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ProcedureParamSet ProcedureParams(Procedure procedure) throws CSException {
        throw ConnectionServer.notAvailable();
    }
}
