/*
 * Forwards each lookup to the wrapped report definition. Fields are found and written through its
 * data source, formula fields are fetched by index, and a cross-tab's offset is its field id.
 */
package com.dranetor.reports.totaller.context;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.stream.FieldName;
import com.dranetor.reports.common.stream.GridStream;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.io.IOException;

/**
 * Gives access to lookups on the report definition.
 */
public class ReportAccessor
{
  /**
   * Set once by the constructor and read by every method, so a null report fails on the first
   * call.
   */
  ReportDefinition report = null;

  public ReportAccessor(ReportDefinition report) {
    this.report = report;
  }

  public CellValue lookupField(FieldName name) throws ReportException, ArchiveException {
    return report.getDataSource().findField(name);
  }

  public GridSection getElement(short index) {
    return report.getFormulaField(index);
  }

  public void writeField(CellValue source, GridStream stream) throws IOException {
    report.getDataSource().writeField(source, stream);
  }

  /**
   * The definition's field id for the cross-tab comes back as an int offset.
   */
  public int getOffset(CrossTabObject running) {
    return report.getFieldId(running);
  }
}
