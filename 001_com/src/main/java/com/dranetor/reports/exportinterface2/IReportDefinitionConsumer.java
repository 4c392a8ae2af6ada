package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.reportdefinition.IReportDefinition;

/**
 * Indicates that an export job accepts a report definition.
 */
public interface IReportDefinitionConsumer
{
	/**
   * Sets a report definition for this consumer to consume.
   *
   * @param repDef The definition of the report that we want to consume
   * @throws ExportException If a biz logic error occurs
   */
  void setReportDefinition(IReportDefinition repDef) throws ExportException;
}
