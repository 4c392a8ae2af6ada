package com.jalrolor.reports.queryengine;

/**
 * A field that belongs to a table. updateFrom copies another database field's properties into this
 * one and tells what changed.
 */
public interface IDatabaseField extends IField {
  ITable getTable();

  int updateFrom(IDatabaseField field) throws QueryEngineException;

  boolean isTableBased();
}
