package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

/**
 * Entry point: hands out the environment of an implementation. No network layer is installed with
 * this stand-in, so an environment lists none and every call that needs a database fails with
 * the CSException made by notAvailable.
 */
public final class ConnectionServer {
    /** csEX runs in this process; csOCA talks to a remote server. */
    public enum ImplementationID {
        csEX, csOCA
    }

    /** Error number of the CSException thrown when no network layer can serve a call. */
    public static final int NOT_AVAILABLE = 1;

    private ConnectionServer() {
    }

    public static Environment getInstance(ImplementationID id) throws CSException {
        return id == ImplementationID.csOCA ? new CORBAEnvironment() : new Environment();
    }

    static CSException notAvailable() {
        return new CSException(NOT_AVAILABLE, "Connection Server: no network layer is installed");
    }
}
