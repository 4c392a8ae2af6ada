/*
 * Declares a cloneable batch of records with a record count, a first record key, capacity control,
 * clearing of all records and cursor creation.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IRecordBatch extends IClone {
  ICursor createCursor(CursorType cursorType, int count);

  void ensureCapacity(int capacity);

  int getFirstRecordKey();

  int getRecordCount();

  void removeAll();

  void setFirstRecordKey(int firstRecordKey);
}
