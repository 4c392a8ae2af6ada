package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.Status;

/**
 * A statement runner on one connection. This stand-in has no server to send statements to, so
 * describing or executing one fails with a CSException.
 */
public class Job {
    private final JobPropertySet properties;
    private boolean closed = false;

    public Job(JobPropertySet properties) {
        this.properties = properties;
    }

    public JobPropertySet Properties() throws CSException {
        return properties;
    }

    public DescriptionSet Describe(String statement) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ResultSet Execute(String statement, DescriptionSet description) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ResultSet Execute(DescriptionSet description) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    /** Nothing runs, so there is nothing to stop: the abort always succeeds. */
    public Status Abort() throws CSException {
        return Status.Success;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
