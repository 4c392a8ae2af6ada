/*
 * One placed instance of a report object with its index list, formula values and summary values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public interface IObjectInstance {
   ReportObject getReportObject();

   List<Integer> getIndexList();

   List<CrystalValue> getFormulaValues();

   List<CrystalValue> getSummaryValues();
}
