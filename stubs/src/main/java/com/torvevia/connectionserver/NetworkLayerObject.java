package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A running network layer process. */
public class NetworkLayerObject {
    private final String name;
    private final String hostName;
    private final int processId;

    public NetworkLayerObject(String name, String hostName, int processId) {
        this.name = name;
        this.hostName = hostName;
        this.processId = processId;
    }

    public String Name() {
        return name;
    }

    public String HostName() {
        return hostName;
    }

    public int ProcessID() {
        return processId;
    }
}
