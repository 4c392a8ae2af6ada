/*
 * Collects horizontal metrics for an output font and writes them as one block: every full metric
 * record in the order add received them, then every standalone left side bearing in the order
 * addLeftSideBearing received them. Calls to the two methods may be interleaved, but the output is
 * not, because the two lists are written one after the other.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class HorizontalMetricsTableBuilder
{
  private final ArrayList<HorizontalMetricsTable.LongHorMetrics> metrics = new ArrayList<HorizontalMetricsTable.LongHorMetrics>();
  private final ArrayList<Short> leftSideBearings = new ArrayList<Short>();

  public void add(HorizontalMetricsTable.LongHorMetrics metric)
  {
    metrics.add(metric);
  }

  public void addLeftSideBearing(short bearing)
  {
    leftSideBearings.add(bearing);
  }

  public void write(OutputStream os) throws IOException
  {
    for (HorizontalMetricsTable.LongHorMetrics m : metrics)
      m.write(os);
    for (short b : leftSideBearings)
      SignedShort.write(b, os);
  }
}
