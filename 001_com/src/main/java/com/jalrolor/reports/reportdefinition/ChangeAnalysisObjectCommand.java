/*
 * Base for undoable commands that change an analysis object's value grid. prepare runs validate,
 * then saves the grid's type and contents into an in-memory archive and keeps the result as a
 * stream. undo reads that stream, builds a new grid of the saved type, installs it on the object's
 * definition and marks the report modified, so prepare must run before the change and before undo.
 * A failure on either path surfaces as ReportModificationException with the key
 * ReportModificationError3 and the command name. The nested Validator holds static checks on a
 * chart's value grid and group settings.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

public abstract class ChangeAnalysisObjectCommand extends ChangeObjectCommand
{
  /**
   * Snapshot made by prepare; undo reads it and then closes it.
   */
  private InputStream contents;
  
  @Override
  protected void prepare() throws CrystalException
  {
    // Validation runs before anything is saved, so a rejected command leaves no snapshot.
    validate();

    RandomAccessMemoryFile randomAccessMemoryFile = new RandomAccessMemoryFile();
    IOutputArchive objectOutputArchive = new TslvOutputRecordArchive(randomAccessMemoryFile, 1792);
    try
    {
      try
      {
        // Any exception while saving becomes ReportModificationException, which carries only the
        // command name and not the original exception.
        saveAnalysisObject((AnalysisObject)getReportObject(), objectOutputArchive);
        this.contents = randomAccessMemoryFile.toInputStream();
      }
      catch (Exception e)
      {
        String[] params = { getName() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", params);
      }
      finally
      {
        // The archive is reset before the file is closed, and both run whether or not saving
        // succeeded.
        if (objectOutputArchive != null)
          objectOutputArchive.reset();
      }
    }
    finally {
      try {
        // A close failure also becomes ReportModificationException and replaces any exception
        // already thrown from the inner block.
        if (randomAccessMemoryFile != null)
          randomAccessMemoryFile.close();
      } catch (IOException ioEx) {
        String[] params = { getName() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", params);
      }
    }
  }
  

  protected void saveAnalysisObject(AnalysisObject op, IOutputArchive objectOutputArchive)
    throws ArchiveException, SaveLoadException
  {
    AnalysisObjectDefinition definition = op.getDefinition();
    // The grid type goes first so loading can build the right grid class before reading its
    // contents. writeTag writes the four bytes that loadAnalysisObject's readLength reads (the
    // pair the grids' own saveTo/readFrom use); writeLength writes a one- or two-byte flags value.
    objectOutputArchive.writeTag(definition.getValueGridType().getValue());
    definition.getValueGridDefinition().saveTo(objectOutputArchive);
  }
  
  @Override
  protected void undo() throws CrystalException
  {
    try
    {
      // reset is called on the snapshot stream before reading; an IOException from it is reported
      // the same way as any other failure.
      this.contents.reset();
    } catch (IOException ioEx) {
      String[] params = { getName() };
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", params);
    }
    // Reads with the same 1792 argument that prepare's output archive was created with.
    IInputArchive objectInputArchive = new TslvInputRecordArchive(this.contents, 1792);
    try
    {
      try
      {
        loadAnalysisObject((AnalysisObject)getReportObject(), objectInputArchive);
        ReportDefinition reportContext = getCurrentReportDefinition();
        // The report is marked modified only after the grid has been loaded and set without an
        // exception.
        reportContext.markModified();
      }
      catch (Exception e)
      {
        String[] params = { getName() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", params);
      }
      finally
      {
        if (objectInputArchive != null)
          objectInputArchive.reset();
      }
    }
    finally {
      try {
        // The stream is closed after this undo whatever the outcome.
        if (this.contents != null)
          this.contents.close();
      } catch (IOException ioEx) {
        String[] params = { getName() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", params);
      }
    }
  }
  

  protected void loadAnalysisObject(AnalysisObject op, IInputArchive objectInputArchive)
    throws ArchiveException, SaveLoadException
  {
    AnalysisObjectDefinition definition = op.getDefinition();
    // The grid is created from the type read first, then fills itself from the rest of the stream
    // and replaces the definition's grid.
    ValueGridDefinition vgd = ValueGridDefinition.create(ValueGridType.fromValue(objectInputArchive.readLength()), op.getReportDefinition());
    vgd.readFrom(objectInputArchive);
    definition.setValueGrid(vgd);
  }
  
  ChangeAnalysisObjectCommand(ReportDocument reportDocument, String name, ReportObject object)
  {
    super(reportDocument, name, object);
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  /**
   * Static checks that throw InvalidArgumentException with a resource key when a chart does not
   * meet a command's needs.
   */
  protected static class Validator
  {
    public static void requireSupportedValueGrid(ChartObject chart) throws InvalidArgumentException
    {
      ValueGridDefinition vgd = chart.getChartDefinition().getValueGridDefinition();
      // Accepts standard, cross-tab and group grids; any other grid type is rejected.
      if ((!(vgd instanceof StandardValueGridDefinition)) && 
        (!(vgd instanceof CrossTabValueGridDefinition)) && 
        (!(vgd instanceof GroupValueGridDefinition)))
      {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidValueGridTypeForChartOperation");
      }
    }
    
    public static void requireStandardValueGrid(ChartObject chart) throws InvalidArgumentException
    {
      ValueGridDefinition vgd = chart.getChartDefinition().getValueGridDefinition();
      if (!(vgd instanceof StandardValueGridDefinition)) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidValueGridTypeForChartOperation");
      }
    }
    
    public static void requireDetailValueGrid(ChartObject chart) throws InvalidArgumentException
    {
      ValueGridDefinition vgd = chart.getChartDefinition().getValueGridDefinition();
      if (!(vgd instanceof DetailValueGridDefinition)) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidValueGridTypeForChartOperation");
      }
    }
    

    public static void requireGroupValueGrid(ChartObject chart)
      throws InvalidArgumentException
    {
      ValueGridDefinition vgd = chart.getChartDefinition().getValueGridDefinition();
      if (!(vgd instanceof GroupValueGridDefinition)) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidValueGridTypeForChartOperation");
      }
    }
    

    public static void requireSingleGroup(ChartObject chart)
      throws InvalidArgumentException
    {
      // The cast is unchecked, so the grid must already be a DetailValueGridDefinition, which
      // validateGroupChart ensures by calling requireDetailValueGrid first; e.g. 2 groups throw,
      // while 0 or 1 pass.
      DetailValueGridDefinition vgd = (DetailValueGridDefinition)chart.getChartDefinition().getValueGridDefinition();
      if (vgd.getGroupCount() > 1) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "TooManyGroupsInChart");
      }
    }
    

    public static void requireGroupOptions(ChartObject chart, boolean isSeries)
      throws InvalidArgumentException
    {
      ChartDefinition chartDefinition = chart.getChartDefinition();
      DetailValueGridDefinition vgd = 
        (DetailValueGridDefinition)chartDefinition.getValueGridDefinition();
      int gd = vgd.findGroupOptions(isSeries, chartDefinition.getStyle().getType());
      // A negative result means no matching group or series options exist for the chart's style
      // type; the assertion fires before the exception is thrown.
      if (gd < 0) {
        CrystalAssert.assertTrue(false, "Can't change chart groupOptions." + " Unable to find original " + (isSeries ? "Series Options" : "GroupOptions"));
        

        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "GroupOptionModificationError");
      }
    }
    

    /**
     * The chart must hold a chart definition with its style, as the com.dranetor validator asks
     * the visualization for its definition and graphic.
     */
    public static void validateChartObject(ChartObject chart)
      throws InvalidArgumentException
    {
      ChartDefinition chartDefinition = chart.getChartDefinition();
      if ((chartDefinition == null) || (chartDefinition.getStyle() == null)) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidChartObject");
      }
    }
    
    /**
     * A group goes only into a detail grid that holds at most one group so far.
     */
    public static void validateGroupChart(ChartObject chart)
      throws InvalidArgumentException
    {
      requireDetailValueGrid(chart);
      requireSingleGroup(chart);
    }
    

    public static void requireGroupCondition(int condition)
      throws InvalidArgumentException
    {
      // Valid conditions are 0 to 12 inclusive; e.g. 12 passes, while 13 or -1 throws.
      if ((condition < 0) || (condition > 12)) {
        throw new InvalidArgumentException(
          ReportDefinitionResources.getFactory(), 
          "InvalidGroupCondition");
      }
    }
  }
}
