/*
 * Concrete engine for cross tabs: createResult looks up the CrossTabModel registered for the
 * cross-tab object, builds a CrosstabGrid of the given width and height, and binds the reader's
 * storage to the ResultBuilder at offset 0. fetchSummaries and fillRecord read per-cell summary
 * data from a DataReader into SummaryValues, and release does nothing. One builder, passed to the
 * constructor, is shared by every grid this engine creates.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.buffer.DataReader;
import com.dranetor.reports.common.io.Storage;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.GridCellReader;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.model.CrossTabModel;
import com.dranetor.reports.totaller.model.ModelRegistry;
import com.dranetor.reports.totaller.result.ResultBuilder;

/**
 * Summary engine that builds cross tab grids.
 *
 */
class SummaryReportEngine extends AbstractSummaryEngine implements GridCellReader
{


  private ModelRegistry summaryData;
  private ResultBuilder builder;

  SummaryReportEngine(ModelRegistry summaryData, ResultBuilder builder)
  {
    this.summaryData = summaryData;
    this.builder = builder;
  }

  public void release(Grid grid)
  {
    //nothing to do
  }


  /**
  * Fetch the summaries of a cell.
  * @return the cell
   * @throws ReportException
   */
  public CellValue fetchSummaries(DataReader reader,
                                  GridAxis header, int index)
      throws ReportException
  {
    // create the new value
    SummaryValues value =  new SummaryValues((SummaryAxis) header, index);
    CrystalAssert.check(value != null);
    
    // read the flag bits
    try {
      // The first byte read holds the cell's flags; it is widened to int before initialize runs on
      // the new value.
      value.setFlags((int) reader.readByte());
      value.initialize();
      return value;

    } catch (Exception e) {
      // Any failure while reading or initializing is wrapped in a ReportException.
      throw new ReportException(TotallerResources.getFactory(),
          "Failed to fetch summaries", e);
    }
  }

  public Grid createResult(ReportGridBase rpt, int width, int height,
                            DataReader reader)
      throws ReportException
  {
    
    CrystalAssert.check(rpt instanceof CrossTabObject);
    CrossTabObject object = (CrossTabObject) rpt;

    // The model is found by the cross-tab object in the registry passed to the constructor.
    CrossTabModel data = summaryData.findModel(
        (CrossTabObject)rpt);

    CrosstabGrid result = new CrosstabGrid(object, data, null, builder);
    CrystalAssert.check(result != null);

    // set up the bounds
    result.setSize(width, height);

    // Each call rebinds the shared builder to this reader's storage, so the latest createResult
    // decides what the builder reads.
    applySettings(data, reader.getStorage());

    return result;

}

  /**
  * apply the settings of the model to the builder
  */
  private void applySettings(CrossTabModel summaryInfoFull,
      Storage container)
      throws ReportException
  {
    builder.bindStorage(summaryInfoFull, container);
    // The builder's offset for this model is reset to 0 on every call.
    builder.setOffset(summaryInfoFull, 0);

  }


  /**
   *
   * @throws TotallerException
   */
  public void fillRecord(DataReader reader, SummaryRecord record)
       throws TotallerException
  {
    // The record must be a SummaryValues; any other SummaryRecord fails this cast with a
    // ClassCastException.
    SummaryValues value  =(SummaryValues) record;

    value.read(reader);

  }

}
