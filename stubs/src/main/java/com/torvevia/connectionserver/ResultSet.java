package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.List;

/** The rows a job returned, with the description of their columns. */
public class ResultSet {
    private final DescriptionSet descriptions;
    private final List<Record> records;

    public ResultSet(DescriptionSet descriptions, List<Record> records) {
        this.descriptions = descriptions;
        this.records = records;
    }

    public DescriptionSet Descriptions() {
        return descriptions;
    }

    public List<Record> Records() {
        return records;
    }

    public void close() throws com.sap.connectivity.foundation.api.CSException {
        records.clear();
    }
}
