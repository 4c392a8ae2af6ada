package com.jalrolor.reports.reportdefinition;

/**
 * Marker interface for objects which are stored in maps as keys.
 */
public interface IMapKey
{

}
