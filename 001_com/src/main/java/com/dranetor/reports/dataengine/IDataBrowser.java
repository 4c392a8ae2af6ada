package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;

import java.util.List;

public interface IDataBrowser {
  boolean hasNext();

  boolean isEndOfData();

  List<FieldDefinition> getFields();

  /**
   * Opens the browser's data source and row set for reading (the jalrolor IDataBrowser's openRowset).
   */
  void open();

  void close();

  /**
   * Tries to move to the next row in the data set.
   *
   * @return true if successful.
   * @throws CrystalException
   */
  boolean moveNext() throws CrystalException;
  CrystalValue getFieldValue(IField field);

  /**
   * Like moveNext, counting rows can throw CrystalException.
   */
  int getRowCount() throws CrystalException;
}
