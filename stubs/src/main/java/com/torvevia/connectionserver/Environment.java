package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

/** The network layers and databases of one Connection Server, and the factory of its objects. */
public class Environment implements JobFactory, DictionaryFactory {
    private boolean closed = false;

    public NetworkLayerSet NetworkLayers() throws CSException {
        return new NetworkLayerSet();
    }

    public NetworkLayerObjectSet NetworkLayerObjects() throws CSException {
        return new NetworkLayerObjectSet();
    }

    public DataBaseSet DataBases(NetworkLayer networkLayer) throws CSException {
        return new DataBaseSet();
    }

    public JobDescriptor JobProfile(String networkLayer, String database) throws CSException {
        return new JobDescriptor();
    }

    public DictionaryDescriptor DictionaryProfile(String networkLayer, String database) throws CSException {
        return new DictionaryDescriptor();
    }

    public ConnectionManager CreateConnectionManager(String networkLayer, String database) throws CSException {
        return new ConnectionManager();
    }

    public Job CreateJob(String connectString, String networkLayer, String database, JobPropertySet properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public Dictionary CreateDictionary(String connectString, String networkLayer, String database, DictionaryPropertySet properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
