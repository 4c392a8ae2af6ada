package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

public interface JobFactory {
    Job CreateJob(String connectString, String networkLayer, String database, JobPropertySet properties) throws CSException;
}
