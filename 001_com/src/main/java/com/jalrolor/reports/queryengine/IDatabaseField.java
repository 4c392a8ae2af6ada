package com.jalrolor.reports.queryengine;

/**
 * A field that belongs to a table and can be compared with another database field.
 */
public interface IDatabaseField extends IField {
  ITable getTable();
  int compareToField(IDatabaseField field) throws QueryEngineException;
}
