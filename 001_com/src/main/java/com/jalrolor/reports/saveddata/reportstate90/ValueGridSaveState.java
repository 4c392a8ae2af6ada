package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;

import java.util.List;

/**
 * Base of the saved states of a value grid: one subclass per grid type, made by create from a grid
 * definition or by loadFrom from an archive.
 */
abstract class ValueGridSaveState
{
  /**
   * Set only by forType, so every state made there carries the type it was chosen for.
   */
  private ValueGridType gridType = null;

  ValueGridSaveState()
  {
  }

  /**
   * True if the grid differs from the stored state.
   */
  abstract boolean isGridChanged(ValueGridDefinition grid, List fieldsToHint);

  /**
   * True if the grid's first group field differs from the stored one.
   */
  abstract boolean isGroupFieldChanged(ValueGridDefinition grid, List fieldsToHint);

  /**
   * Fills the state from the grid definition.
   */
  abstract void initFromDefinition(ValueGridDefinition grid);

  /**
   * True if the grid has a date group.
   */
  boolean hasDateGroup()
  {
    return false;
  }

  /**
   * True for the state of a summary grid.
   */
  boolean isSummaryGrid()
  {
    return false;
  }

  ValueGridType getGridType()
  {
    return this.gridType;
  }

  /**
   * The state class of the grid type, or null for an unknown type.
   */
  private static ValueGridSaveState forType(ValueGridType gridType)
  {
    ValueGridSaveState state = null;
    switch (gridType.getValue())
    {
    case ValueGridType.DETAIL_CODE:
      state = new DetailGridSaveState();
      break;
    case ValueGridType.GROUP_CODE:
      state = new SummaryGridSaveState();
      break;
    case ValueGridType.CROSS_TAB_CODE:
      state = new CrossTabGridSaveState();
      break;
    case ValueGridType.OLAP_CODE:
      state = new OlapGridSaveState();
      break;
    default:
      break;
    }
    if (state != null)
    {
      state.gridType = gridType;
    }
    return state;
  }

  /**
   * The state of the grid, filled from its definition.
   */
  static ValueGridSaveState create(ValueGridDefinition grid)
  {
    ValueGridSaveState state = ValueGridSaveState.forType(grid.getType());
    state.initFromDefinition(grid);
    return state;
  }

  /**
   * The state of a grid of the given type, read from the archive.
   */
  static ValueGridSaveState loadFrom(ITslvInputRecordArchive reader, IReportDefinition definition, ValueGridType gridType, ValueGridDefinition grid)
    throws SaveLoadException
  {
    ValueGridSaveState state = ValueGridSaveState.forType(gridType);
    state.readFrom(reader, definition, grid);
    return state;
  }

  /**
   * Writes the two empty records that the subclasses write their data after; readFrom expects the
   * same pair.
   */
  protected void writeTo(ITslvOutputRecordArchive writer, IReportDefinition definition)
    throws SaveLoadException
  {
    writer.startRecord(82, 1793, 0);
    writer.endRecord();
    writer.startRecord(83, 1793, 0);
    writer.endRecord();
  }

  protected void readFrom(ITslvInputRecordArchive reader, IReportDefinition definition, ValueGridDefinition grid)
    throws SaveLoadException
  {
    reader.startRecord(82, 1793, 2);
    reader.endRecord();
    reader.startRecord(83, 1793, 2);
    reader.endRecord();
  }
}
