package com.torvevia.priterio.viewer.core;

/**
 * Marker interface for core records.
 */
public interface CoreRecord {

}
