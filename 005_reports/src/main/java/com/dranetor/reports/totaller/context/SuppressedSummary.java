/*
 * Builds the level-0 summary of a running summary and records which columns of its cross-tab use
 * merged values. The base class first loads the cells owned by that cross-tab, then this class
 * scans the columns. It reports no summary cells.
 */
package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail-level summary of a running summary that records which
 * columns use merged values.
 */
public class SuppressedSummary extends SummaryBuilder
{
  // Indices of the running summary's columns that use merged values.
  private List suppressedIndices = new ArrayList();

  private SuppressedSummary() {super();}

  /**
   * At level 0, the base marking step loads every cell from level 1 whenever the cross-tab has at
   * least one cell.
   */
  public int getLevel() {
    return 0;
  }

  static SuppressedSummary createForRunning(ReportDefinition reportDef, ReportContext running) {
    SuppressedSummary inst = new SuppressedSummary();
    CrystalAssert.assertTrue(inst != null);
    inst.initFromRunningSummary(reportDef, running);
    return inst;
  }

  protected void initFromRunningSummary(ReportDefinition reportDef, ReportContext running) {
    CrystalAssert.assertTrue(running != null);

    // Must run first, because it sets the running summary that the next line reads.
    super.initFromRunningSummary(reportDef, running);

    CrossTabObject xto = getRunningSummary().getDefinition();
    // With three columns where only the last merges values, the list becomes [2].
    for (int i = 0; i < xto.getCellCount(); i++) {
      GroupDefinition2 cell = xto.getColumnAt2(i);
      if (cell.usesMergeValues())
        suppressedIndices.add(new Integer(i));
    }
  }

  public int getSuppressedCount() {
    return suppressedIndices.size();
  }

  public int getSuppressedIndex(int ix) {
    return ((Integer)suppressedIndices.get(ix)).intValue();
  }

  public boolean supportsSummaryCells() {
    return false;
  }
}
