package com.torvevia.reports.jdbinterface.record;

/**
 * <p> implemented by classes which need to encapsulate a data source connection </p>
 */
public interface IRecord {}
