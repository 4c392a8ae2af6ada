/*
 * Declares a query object exposing its rowset, source column definition and current value.
 */
package com.dranetor.reports.queryengine;

public interface ColumnEntry extends QueryObject
{

	IRowset getRowset();

	ColumnDefinition getSource();

	com.dranetor.reports.common.value.CrystalValue getValue() throws QueryEngineException;
}
