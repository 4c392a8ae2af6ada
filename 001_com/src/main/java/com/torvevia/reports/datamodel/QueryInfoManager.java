package com.torvevia.reports.datamodel;

/**
 * Manages the query info objects of one report. It belongs to the provider of the report's in-use
 * fields, which the query info objects are built from.
 */
public final class QueryInfoManager {
    private final InUseFieldProvider provider;

    public QueryInfoManager(InUseFieldProvider provider) {
        this.provider = provider;
    }
}
