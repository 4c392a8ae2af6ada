package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.TslvRecordNotFoundException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents a cross tab field grid in a report.
 */
public class CrossTabObject
  extends GridObject
  implements IGridDataProcessorKey
{
  static final String TYPE_NAME = "CrossTab";

  /**
   * The number the report gives this cross tab (generateCrossTabId); value grids and group name
   * fields refer to the cross tab by it.
   */
  private short crossTabId = 0;

  // the summary position that the next automatic placement (position -1) takes; -1 appends
  private int summaryResetIndex = -1;

  public short getCrossTabId()
  {
    return crossTabId;
  }

  /**
   * The position of the cross tab among the report's cross tabs, or -1 when the report does not
   * hold it.
   */
  static short indexOf(IReportDefinition report, CrossTabObject crossTab)
  {
    for (short i = 0; i < report.getNCrossTabObjects(); i++)
    {
      if (report.getCrossTabObject(i) == crossTab)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * The grid is processed at the group level of the area it sits in (0 in the report area).
   */
  @Override
  public int getProcessorId()
  {
    return getGroupLevel();
  }

  /**
   * One grouping dependency per row group and column group, as getGroupOptionsFor counts them.
   */
  @Override
  public int getDependencyFieldCount()
  {
    return getGroupCount();
  }

  //================================================================
  // Constructors
  //================================================================
  /**
   * Default constructor
   * @param section the section containing this CrossTabObject
   */
  CrossTabObject(Section section)
  {
    super(section);
  }

  /**
   * CrossTab constructor when information is available
   * @param section the section containing this CrossTabObject
   * @param reportObjectProperties the basic properties about the CrossTabObject
   * @param adornmentProperties the colour properties about the CrossTabObject
   */
  CrossTabObject(
    Section section,
    ReportObjectProperties reportObjectProperties,
    AdornmentProperties adornmentProperties
    )
  {
    super(section, reportObjectProperties, adornmentProperties);
  }

  /**
   * The number that the group name fields of this cross tab carry in the high byte of their
   * group index: the cross tab's id.
   * @return short the cross tab's id
   */
  public short getStyleIndex()
  {
    return getCrossTabId();
  }


  /**
   * Checks if this summary object is only displaying Count summary.
   *
   * @return true if the only summary is a count summary
   */
  public boolean isCountSummary()
  {
    // With two or more summaries this is never a count-only cross tab; with one,
    // getSummaryField(0) must exist.
    if (getSummaryCount() > 1)
    {
      return false;
    }

    FieldDefinition fieldDef = getSummaryField(0);
    assert fieldDef.isSummary();
    return ((SummaryFieldDefinition)fieldDef).getOperation() == SummaryOperation.COUNT;
  }


  /**
   * Return the font colour properties of the first format option of the first format
   * group
   * If there is no group, then return the default (null pointer)
   *
   * @return the first format font colour
   */
  @Override
  public FontColourProperties getFontColourProperties()
  {
    FontColourProperties resultValue = null;
    List formatList = getGridDefinition().getStyle().getObjectFormats();
    if (formatList != null && formatList.size() > 0)
    {
      ObjectInGridFormatOptions firstFormat = (ObjectInGridFormatOptions) formatList.get(0);
      resultValue = firstFormat.getFontColourProperties();
    }
    return resultValue;
  }


  //================================================================
  // Implemented abstract methods
  //================================================================
  @Override
  protected String getDefaultNameBase()
  {
    return TYPE_NAME;
  }


  /**
   * Returns a byte value in the range 0-255 that can be used by
   * serialized ReportObjectProperties to determine the type
   * of this ReportObject.
   */
  @Override
  protected int getNameStartIndex()
  {
    // type code of a cross tab
    return 8;
  }


  //================================================================
  // Constructors
  //================================================================

  /**
   * Construct a cross tab on a section with the given definition.
   *
   * @param section the section to which the cross tab will belong
   * @param definition the definition to use
   */
  CrossTabObject(Section section, CrossTabDefinition definition)
  {
    super(section, definition);

    // Register with report doc

    ReportDefinitionModel repCtx = getDefinition();
    if (repCtx != null)
    {
      repCtx.addCrossTab(this);

      // Store the id of the crosstab; the grid record saves it in its id byte (GridObject.saveTslv).
      crossTabId = repCtx.getCrossTabID(this);
    }
    displayMode = crossTabId;

    assert properties != null;
    // A cross tab can grow, since its size depends on data that is not known until the report
    // runs.
    properties.setExpand(true);

    if (section != null)
    {
      // getName() is called for its effect of assigning a name when the object sits in a section.
      getName();
    }
  }


  /**
   * Delete a cross tab object, freeing document caches
   */
  @Override
  public void delete()
  {
    // Listeners are told before the cross tab leaves the report context, so they can still reach
    // it.
    notifyChanged(ChangeType.toBeDeleted);

    // Unregister from report doc

    ReportDefinitionModel repCtx = getDefinition();
    if (repCtx != null)
    {
      repCtx.removeCrossTab(this);
    }

    if (!isEmpty() && repCtx != null)
    {
      // nothing else to do
    }


    // Pass the delete up to the superclass.
    super.delete();
  }

  //================================================================
  // Methods that return information about the grid
  //================================================================

  /**
   * Get the cross tab definition
   *
   * @return the cross tab definition
   */
  public CrossTabDefinition getGridDefinition()
  {
    return (CrossTabDefinition) definition;
  }

  //================================================================
  // Methods that modify the grid (without arrangement considerations)
  //================================================================

  /**
   * Modify the group options for a given row.
   *
   * @param level the row level
   * @param gpOps the new group options
   */
  void setRowGroupOptions(int level, GroupOptions gpOps)
  {
    CrossTabRow row = (CrossTabRow) getRowGroup(level);
    row.applyGroupOptions(gpOps);

    addRowPreservingSize(row, level + 1);

    updateLayout();
    notifyModified();
  }

  /**
   * Modify the group options for a given column.
   *
   * @param level the column level
   * @param gpOps the new group options
   */
  void setColumnGroupOptions(int level, GroupOptions gpOps)
  {
    CrossTabColumn column = (CrossTabColumn) getColumnGroup(level);
    column.applyGroupOptions(gpOps);

    addColumnPreservingSize(column, level + 1);

    updateLayout();
    notifyModified();
  }

  /**
   * Add a field definition to the cross tab.  The new field is added to
   * the list of row fields at the given index.
   *
   * @param fieldDef the field definition to add
   * @param index index within the list of the row values where to add the new field
   */
  void insertRowField(FieldDefinition fieldDef, int index)
  {
    // Index 0 is the total group, so new fields must go at index 1 or later.
    assert index != 0; // 0 - meaning the total group

    CrossTabDefinition crossTabDef = getGridDefinition();

    // The totals setting is read before the definition changes, since inserting a field can affect
    // it.
    boolean showTotals = isShowingTotals();

    // Insert the row and column value in the internal list in the definition
    crossTabDef.insertRow(fieldDef, index);

    // Adjust the Grid of Cell to reflect the change.
    CrossTabRow newRow = (CrossTabRow) getRowAt(index);
    // The new row gets the summaries that match the totals setting before it is placed in the
    // grid.
    newRow.initSummaries(getSummaryFieldsFor(showTotals), getSummaryObjectsFor(showTotals));

    addRowPreservingSize(newRow, index);

    // Cell sizes are recomputed before layout so the layout uses the new sizes.
    updateCellSizes();

    updateLayout();

    notifyModified();
  }



  /**
   * Add a field definition to the cross tab.  The new field is added to
   * the list of column fields at the given index.
   *
   * @param fieldDef the field definition to add
   * @param index index within the list of the column values where to add the new field
   */
  void insertColumnField(FieldDefinition fieldDef, int index)
  {
    // Index 0 is the total column group, so new fields must go at index 1 or later.
    assert index != 0; // 0 - meaning the total group

    CrossTabDefinition crossTabDef = getGridDefinition();

    boolean showTotals = isShowingTotals();

    // Insert the row and column value in the internal list in the definition
    crossTabDef.insertColumn(fieldDef, index);

    // Adjust the Grid of Cell to reflect the change.
    CrossTabColumn newColumn = (CrossTabColumn) getColumnAt(index);
    newColumn.initSummaries(getSummaryFieldsFor(showTotals), getSummaryObjectsFor(showTotals));

    addColumnPreservingSize(newColumn, index);

    updateCellSizes();

    updateLayout();

    notifyModified();
  }


  /**
   * Adds a row to the cross tab and attempts to ensure width is set correctly.
   *
   * @param newRow the row to add
   * @param index the index where to add the row
   */
  private void addRowPreservingSize(CrossTabRow newRow, int index)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();

    // Store current size, if it is set
    FieldObject rowField = newRow.getFieldObject();
    // The field size is saved before insertion and put back afterwards, because inserting the
    // group and resetting its summary tag can change the field's size.
    TwipSize rowSize = null;
    if (rowField != null)
    {
      rowSize = rowField.getSize();
    }

    // Format the new row for its level (the definition has already inserted it)
    crossTabDef.applyGroupFormat(index, newRow);

    // reset summary tag
    crossTabDef.resetSummaryTag(newRow);

    // reset size, if saved.
    FieldObject rowField2 = newRow.getFieldObject();
    if (rowSize != null)
    {
      rowField2.setHeight(rowSize.getHeight());
      rowField2.setWidth(rowSize.getWidth());
    }
  }

  /**
   * Adds a column to the cross tab and attempts to ensure width is set correctly.
   *
   * @param newColumn the column to add
   * @param index the index where to add the column
   */
  private void addColumnPreservingSize(CrossTabColumn newColumn, int index)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();

    // Store current size, if it is set
    FieldObject colField = newColumn.getFieldObject();
    // The column's field size is saved and restored around the insert in the same way as for rows.
    TwipSize colSize = null;
    if (colField != null)
    {
      colSize = colField.getSize();
    }

    // Format the new column for its level (the definition has already inserted it)
    crossTabDef.applyGroupFormat(index, newColumn);

    // reset summary tag
    crossTabDef.resetSummaryTag(newColumn);

    // reset size, if saved.
    FieldObject colField2 = newColumn.getFieldObject();
    if (colSize != null)
    {
      colField2.setHeight(colSize.getHeight());
      colField2.setWidth(colSize.getWidth());
    }
  }

  /**
   * Adds a field to the crosstab at the specified level
   * @param fieldDef the field to add
   * @param index the index to insert at, or -1 to append
   */
  void addField(FieldDefinition fieldDef, int index)
  {
    // Default position is at end of Crosstab
    int theIndex = index;
    // An index of -1 means append, with the current summary count as the end position.
    if (theIndex == -1)
    {
      theIndex = getSummaryCount();
    }

    // Insert field into given index.
    definition.insertField(fieldDef, theIndex);
  }

  /**
   * Removes the summary at the given position; the field object of that summary goes from every
   * cell.
   */
  void removeSummaryAt(int index)
  {
    getGridDefinition().removeFieldAt(index);
    notifyModified();
  }

  /**
   * Puts the summary at the given position in place of the one there, or appends it when the
   * position is the summary count.
   */
  void setSummaryAt(SummaryFieldDefinition summary, int position)
  {
    // An automatic placement takes the position a reset left, if any.
    if (position == -1 && summaryResetIndex != -1)
    {
      position = summaryResetIndex;
      summaryResetIndex = -1;
    }
    if (position >= 0 && position < getSummaryCount())
    {
      getGridDefinition().removeFieldAt(position);
    }
    addField(summary, position);
    notifyModified();
  }

  /**
   * Whether the cross tab holds only the placeholder summary it was created with.
   */
  boolean hasDefaultSummary()
  {
    return getSummaryCount() == 1
        && getSummaryField(0) instanceof SummaryFieldDefinition
        && ((SummaryFieldDefinition) getSummaryField(0)).getOperation() == SummaryOperation.PLACE_HOLDER;
  }

  /**
   * A summary placed automatically must take the place of the placeholder summary while that is
   * the only one.
   */
  boolean needsReset()
  {
    return hasDefaultSummary();
  }

  /**
   * Whether the cross tab's value grid may be shared by data contexts over the same root source
   * (ValueGridKey): it holds only the placeholder summary, or its summaries need nothing evaluated
   * while the records are printed. The com.jalrolor key (AnalysisObjectLoader.matches) makes the
   * same test at the same place.
   */
  public boolean isGridOrderingEnabled()
  {
    return hasDefaultSummary() || getGridDefinition().hasIndependentSummaries();
  }

  /**
   * Sets the summary position that the next automatic placement takes (replacing the summary
   * there).
   */
  void setRowIndex(int index)
  {
    summaryResetIndex = index;
  }

  /**
   * Inserts a row group on the field at the given group index (row groups come before the
   * column groups in the group order).
   */
  void insertGroupBefore(FieldDefinition fieldDef, int groupIndex)
  {
    insertRowField(fieldDef, groupIndex);
  }

  /**
   * Inserts a column group on the field at the given group index.
   */
  void insertGroupAfter(FieldDefinition fieldDef, int groupIndex)
  {
    insertColumnField(fieldDef, groupIndex);
  }

  /**
   * The summaries that each cell of a newly inserted group shows: all summaries of the cross tab,
   * in order (the total cells show the same summaries as the others).
   */
  List<FieldDefinition> getSummaryFieldsFor(boolean showTotals)
  {
    List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
    for (int i = 0, n = getSummaryCount(); i < n; i++)
    {
      fields.add(getSummaryField(i));
    }
    return fields;
  }

  /**
   * The formats of the summary objects of a newly inserted group: the grid's object formats while
   * totals are shown, none (each cell takes its own format) otherwise.
   */
  List<ObjectInGridFormatOptions> getSummaryObjectsFor(boolean showTotals)
  {
    List<ObjectInGridFormatOptions> formats = new ArrayList<ObjectInGridFormatOptions>();
    if (showTotals)
    {
      for (Object format : getGridDefinition().getStyle().getObjectFormats())
      {
        formats.add((ObjectInGridFormatOptions) format);
      }
    }
    return formats;
  }

  /**
   * Brings the layout up to date after the summaries changed.
   */
  void updateSummaries()
  {
    updateLayout();
    notifyModified();
  }

  /**
   * Whether the cross-tab can be calculated while the records are read: no formula that its
   * summaries and groups depend on is evaluated while the records are printed (its own summary and
   * group name fields are what it calculates, so they do not count).
   */
  public boolean canCalculateInFirstPass()
  {
    return !getGridDefinition().hasFlaggedFormulaDependency();
  }

  /**
   * Whether one of its row or column groups groups on specified values (value ranges).
   */
  public boolean hasSpecifiedValueGroup()
  {
    CrossTabDefinition def = getGridDefinition();
    for (int i = 0, n = def.getTotalGroupCount(); i < n; i++)
    {
      GroupOptions options = def.getGroupOptionsAt(i);
      if (options != null && options.getValueRanges() != null
          && options.getValueRanges().getValueRangeCount() > 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether one of its row or column groups groups hierarchically.
   */
  public boolean hasHierarchicalGroups()
  {
    CrossTabDefinition def = getGridDefinition();
    for (int i = 0, n = def.getTotalGroupCount(); i < n; i++)
    {
      GroupOptions options = def.getGroupOptionsAt(i);
      if (options != null && options.isGroupHierarchically())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The report objects the cross-tab's grid holds: the field objects of its cells, then those of
   * its rows and columns.
   */
  public List<ReportObject> getReportObjects()
  {
    List<ReportObject> objects = new ArrayList<ReportObject>();
    CrossTabDefinition def = getGridDefinition();
    for (int i = 0, n = def.getCellCount(); i < n; i++)
    {
      GridCell cell = def.getCell(i);
      for (int f = 0, m = cell.getFieldCount(); f < m; f++)
      {
        FieldObject fieldObject = cell.getFieldObject(f);
        if (fieldObject != null)
        {
          objects.add(fieldObject);
        }
      }
    }
    for (int i = 0, n = def.getRowCount(); i < n; i++)
    {
      FieldObject fieldObject = def.getRow(i).getFieldObject();
      if (fieldObject != null)
      {
        objects.add(fieldObject);
      }
    }
    for (int i = 0, n = def.getColumnCount(); i < n; i++)
    {
      FieldObject fieldObject = def.getColumn(i).getFieldObject();
      if (fieldObject != null)
      {
        objects.add(fieldObject);
      }
    }
    return objects;
  }

  /**
   * The locked state of the grid; an undo that reloads the grid's contents keeps it.
   */
  short lockedState = 0;

  short getLockedState()
  {
    return lockedState;
  }

  /**
   * Whether the cross-tab has calculated members.
   */
  public boolean hasCalculatedMembers()
  {
    return getGridDefinition().getCalculatedMemberCount() > 0;
  }


  /**
   * Add a summary field to the cross tab.
   *
   * @param fieldDef the field to add summary for
   * @param operation summary operation type
   * @param condFieldDef conditional field summary depends on
   * @param level group level to insert summary into
   */
  void addSummary(FieldDefinition fieldDef, SummaryOperation operation, FieldDefinition condFieldDef, int level)
  {
    addSummaryWithType(fieldDef, operation, condFieldDef, level, SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, (short) 0);
  }


  /**
   * Add a summary field to the cross tab.
   *
   * @param fieldDef the field to add summary for
   * @param operation summary operation type
   * @param condFieldDef conditional field summary depends on
   * @param level group level to insert summary into
   * @param summaryType the type of the summary
   * @param percentageType the percentage type of the summary
   */
  void addSummaryWithType(FieldDefinition fieldDef, SummaryOperation operation,
                          FieldDefinition condFieldDef, int level,
                          SummaryFieldDefinitionBase.SummaryType summaryType, short percentageType)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    // add the summary
    crossTabDef.addSummaryWithType(fieldDef, operation, condFieldDef, level, summaryType, percentageType);
  }


  /**
   * Calls <CODE>CrossTabDefinition.prepareLayout</CODE> to ensure that the
   * <CODE>CrossTabDefinition</CODE> is ready for layout.
   *
   */
  void prepareLayout()
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    crossTabDef.refresh();

    boolean empty = isEmpty();
    assert empty;
  }

  public int getTotalGroupCount()
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getTotalGroupCount();
  }

  /**
   * The field manager of the report definition this cross-tab belongs to; it owns the formulas
   * of the cross-tab's calculated members.
   */
  FieldDefinitionArchiver getFieldManager()
  {
    return (FieldDefinitionArchiver) getDefinition().getFieldManager();
  }

  public IGroupOptions getGroupOptions(int level)
  {
    return getGroupOptionsFor(level, true);
  }

  public IGroupOptions getGroupOptionsFor(int level, boolean bCreate)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    return crossTabDef.getGroupOptionsFor(level, bCreate);
  }

  @Override
  public int getRowGroupCount()
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;
    return crossTabDef.getGroupRowCount();
  }


  @Override
  public int getColumnGroupCount()
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getGroupColumnCount();
  }


  @Override
  public GridRow getRow(int level)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;
    return crossTabDef.getRow(level);
  }

  @Override
  public GridColumn getColumn(int level)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getColumn(level);
  }

  public IGroupOptions getRowOptions(int level)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getRowGroupOptions(level);
  }

  public IGroupOptions getColumnOptions(int level)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getColumnGroupOptions(level);
  }

  //================================================================
  // Methods that modify the grid (with arrangement considerations)
  //================================================================

  /**
   * The report's walk of its objects collects a cross tab's fields with its groups and calculated members.
   */
  @Override
  public void collectDependencies(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
  {
    addDependencyFields(fieldSet, options);
  }

  @Override
  public void addDependencyFields(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
  {
    super.collectDependencies(fieldSet, options);

    // insideGrid is set while the groups and calculated members add their dependencies and then
    // restored, so the caller's options come back unchanged.
    boolean oldVal = options.insideGrid;
    options.insideGrid = true;

    if (options.includeCrossTabGroups)
    {
      CrossTabDefinition cd = (CrossTabDefinition) definition;

      for (int i = 0; i < cd.getTotalGroupCount(); i++)
      {
        cd.getGroupOptionsAt(i).collectDependencies(fieldSet, options);
      }

      for (int i = 0; i < cd.getCalculatedMemberCount(); i++)
      {
        cd.getCalculatedMember(i).collectDependencies(fieldSet, options);
      }
    }

    options.insideGrid = oldVal;
  }

  /**
   * The cross tab shows totals while its style has grand totals.
   */
  boolean isShowingTotals()
  {
    return ((CrossTabStyle) getGridDefinition().getStyle()).hasGrandTotals();
  }

  /**
   * Returns whether the crosstab definition is valid.
   *
   * @return true if the definition is valid
   */
  boolean isValid()
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.isValid();
  }

  void clearDefinition()
  {
    // Get the definition
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    crossTabDef.clearAll();
  }

  /**
   * Creates a new CrossTabDefinition object with a new style, discarding any existing
   * CrossTab definition.
   */
  void initDefinition()
  {
    CrossTabStyle style = new CrossTabStyle();
    CrossTabDefinition def = new CrossTabDefinition(style);
    def.setGridObject(this);
    setDefinition(def);
  }

  FieldDefinition getFieldAt(int index)
  {
    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    return crossTabDef.getFieldDefinition(index);
  }

  /**
   * The number of summary fields of this cross tab.
   */
  public int getSummaryCount()
  {
    return getGridDefinition().getSummaryCount();
  }

  /**
   * The summary field at the given index.
   */
  public FieldDefinition getSummaryField(int index)
  {
    return getGridDefinition().getSummaryField(index);
  }

  /**
   * Handles changing the name, and updates cached group list
   *
   * @param newName the name to assign to the cross tab
   * @return true iff the name was updated successfully
   */
  @Override
  public  boolean applyNameChange(String newName)
  {
    boolean bSuccess = super.applyNameChange(newName);

    if (! bSuccess)
    {
      return false;
    }

    // Refresh GroupList cache, since may have changed during the change
    getGroupList().refresh();

    return true;
  }

  /**
   * Returns a newly created CrossTabObject with default settings.
   *
   * @param section the section for this object
   * @return the object
   */
  static CrossTabObject createDefault(Section section)
  {
    // A report can hold at most 255 cross tabs, matching the 0-255 range its ids must fit.
    if (section.getReportDefinition().getNCrossTabObjects() >= 255)
    {
      throw new IllegalArgumentException();
    }

    CrossTabStyle style = new CrossTabStyle();
    style.setRowLabelsSuppressed(false);
    style.setColumnLabelsSuppressed(false);
    style.setGrandTotals(false);

  // Create the definition
  CrossTabDefinition def = new CrossTabDefinition(style);

  // Create default object connected to the definition
  CrossTabObject crossTab = new CrossTabObject(section, def);

  // Connect the definition with the crossTab
  def.setGridObject(crossTab);

  // Set up default properties of the crosstab definition

  def.addRow(null);
  def.addColumn(null);
  crossTab.setArrangement(FieldGrid.FieldGridArrangementType.VERTICAL, false);


  ((CrossTabColumn) def.getColumnAt(0)).initTotalText(null);
  ((CrossTabColumn) def.getColumnAt(0)).createSummaryLabels((ObjectInGridFormatOptions) null);
  ((CrossTabRow) def.getRowAt(0)).createSummaryLabels((ObjectInGridFormatOptions) null);
  ((CrossTabRow) def.getRowAt(0)).initTotalText(null);

  return crossTab;
  }


  //================================================================
  // Default properties of the CrossTabObject
  //================================================================

  @Override
  public int getAvailableRowsHeight()
  {

    CrossTabDefinition def = (CrossTabDefinition)definition;
    assert def != null;

    GridStyle  style = def.getStyle();
    assert style != null;

    if (style.isFitted())
    {
      return getRowLabelsHeight();
    }

    // The band height is taken from width here, since the rows run across the band.
    int availBandHeight = getWidth(); // band available write size for object
    int userBandHeight = 0;  // as set by user

    int labelCount = 0;
    int detailCount = def.getGroupRowCount();
    // The last row group is left out of the loop, so only the groups before it count fixed label
    // sizes.
    for (int i = 0; i < (detailCount - 1); i++)
    {
      if (def.getRow(i).getCondition().hasFixedLabelSize())
      {
        userBandHeight += def.getRow(i).getLabelSize();
        labelCount++;
      }
    }

    // Each fixed label also takes one row label vertical line. For example, two fixed labels of
    // 300 and 200 twips with 20-twip lines leave width - 540.
    return availBandHeight - (userBandHeight +
                                             labelCount * getLineWidth(LineInGridType.rowLabelsVerticalLines));
  }


  int getRowLabelsHeight()
  {
    int labelCount = 0;
    int labelHeight = 0;

    CrossTabDefinition def = (CrossTabDefinition)definition;
    assert def != null;

    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;

    // Calculate the the following terms in the layout absolutely:
    // (rowLabel.cx + borderWidths + spacing)

    for (int i = 0; i < def.getRowCount(); i++)
    {
      GridRow groupLevel = def.getRowAt(i);
      int groupLevelHeight = 0;
      if (i == 0)
      {
        if (!style.isRowLabelsSuppressed())
        {
          groupLevelHeight = groupLevel.getTotalLabelSize();
          labelCount += 1;
        }
      }
      else
      {
        if (!groupLevel.getCondition().isLabelSuppressed())
        {
          groupLevelHeight = groupLevel.getLabelSize();
          labelCount += 1;
        }
      }
      // The label height is the tallest single label plus spacing for each label counted so far.
      // For example, labels of 400, 300 and 500 with spacing 50 give max(400, 350, 600) = 600.
      int spacing = style.getSpacing();
      if (labelCount > 0 &&
          groupLevelHeight > 0 &&
          (groupLevelHeight + spacing * (labelCount - 1)) > labelHeight)
         labelHeight = groupLevelHeight + spacing * (labelCount - 1);
    }

    int rowGridDataHeight = labelHeight +
      (getLineWidth(LineInGridType.rowLabelsLeftBorder) + getLineWidth(LineInGridType.rowLabelsRightBorder));


    // arrangement 0 keeps the summary labels in the rows
    if (style.hasGrandTotals() &&
        getArrangement().getValue() == 0)
    {
      CrossTabRow dataRow = (CrossTabRow) def.getRowAt(0);
      assert dataRow.hasSummaryLabels();
      rowGridDataHeight = rowGridDataHeight + dataRow.getLabelWidth(0) +
      getLineWidth(LineInGridType.rowLabelsVerticalLines);
    }
    return rowGridDataHeight;
  }

  @Override
  public int getAvailableColumnsWidth()
  {
    CrossTabDefinition def = (CrossTabDefinition)definition;
    assert def != null;

    // The band width is taken from height here, the opposite of getAvailableRowsHeight.
    int availBandWidth = getHeight();
    int userBandWidth = 0;

    int labelCount = 0;
    int detailCount = def.getGroupColumnCount();
    for (int i = 0; i < (detailCount - 1); i++)
    {
      if (def.getColumn(i).getCondition().hasFixedLabelSize())
      {
        userBandWidth += def.getColumn(i).getLabelSize();
        labelCount++;
      }
    }
    return availBandWidth - (userBandWidth +
                                           labelCount * getLineWidth(LineInGridType.columnLabelsHorizontalLines));
  }
  //================================================================
  // Operations
  //================================================================
  /**
   * Return the caption but if it is not defined, return the default.
   */
  @Override
  public String getCaption()
  {
    String captionValue = super.getCaption();
    if (captionValue == null || captionValue.equals(""))
    {
      captionValue = ReportDefinitionResources.loadString(getDefinition().getLocale(), "CROSSTABCAPITAL");
      setCaption(captionValue);
    }
    return captionValue;
  }


  /**
   * Get group level of the given GridGroup
   *
   * @param gridGroup the group to get level for
   *
   * @return level of the group
   */
  public int getGroupLevel(GridGroup gridGroup)
  {
    CrossTabDefinition def = (CrossTabDefinition) definition;
    assert def != null;
    return gridGroup.getLevel();
  }

  /**
   * Determines if the totals are placed on top.
   *
   * @return true if the totals are on top, false otherwise.
   */
  boolean isTotalsOnTop()
  {
    CrossTabDefinition def = (CrossTabDefinition) definition;
    assert def != null;
    return def.isTotalsOnTop();
  }

  /**
   *  Get the width for the border line specified in parameter
   *
   */
  @Override
  public int getLineWidth(LineInGridType line)
  {
    CrossTabDefinition def = (CrossTabDefinition) definition;
    assert def != null;

    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;

    int ret = super.getLineWidth(line);

    // If no label, then no label border.
    switch (line)
    {
      case columnLabelsHorizontalLines:
      case columnLabelsLeftBorder:
      case columnLabelsRightBorder:
      case columnLabelsVerticalLines:
         // Column label lines count as zero width only when labels are suppressed and neither
         // label nor cell vertical lines are visible.
         if ((style.isColumnLabelsSuppressed())
               && (!style.getFormattingOptions().isLineVisible(LineInGridType.columnLabelsVerticalLines))
               && (!style.getFormattingOptions().isLineVisible(LineInGridType.cellsVerticalLines)))
         {
           ret = 0;
         }
         break;
       case rowLabelsHorizontalLines:
       case rowLabelsLeftBorder:
       case rowLabelsRightBorder:
       case rowLabelsVerticalLines:
          // Row label lines count as zero width only when labels are suppressed and neither label
          // nor cell horizontal lines are visible.
          if ((style.isRowLabelsSuppressed())
                && (!style.getFormattingOptions().isLineVisible(LineInGridType.rowLabelsHorizontalLines))
                && (!style.getFormattingOptions().isLineVisible(LineInGridType.cellsHorizontalLines)))
          {
            ret = 0;
          }
          break;
       default:
          break;
    }

    return ret;
  }



  //-------------------------------------------------------------------------
  // Overrides from ReportObject
  //-------------------------------------------------------------------------
  @Override
  boolean placeObject(ReportObject object, TwipRect boundingRect)
  {
    // If the grid already handled the object, no summary label search is done.
    boolean isCellResized = super.placeObject(object, boundingRect);
    if (!isCellResized)
    {
      CrossTabDefinition def = (CrossTabDefinition)definition;
      assert def != null;

      CrossTabStyle style = (CrossTabStyle)def.getStyle();
      assert style != null;

      CrossTabRow row = null;
      CrossTabColumn col = null;
      int index = 0;
      int offsetX = 0;
      int offsetY = 0;
      if (style.hasGrandTotals())
      {
        // check if summary is being resized
        if (def.getArrangement().getValue() == 0)
        {
          TextObject textObject = null;
          int rowCount = getRowCount();
          for (int i =0; i < rowCount; i++)
          {
            CrossTabRow currentRow = (CrossTabRow)getRowAt(i);
            int colCount = currentRow.getSummaryLabelCount();
            for (int j = 0; j < colCount; j++)
            {
              textObject = currentRow.getSummaryLabel(j);
              assert textObject != null;
              if (textObject.equals(object))
              {
                isCellResized = true;
                row = currentRow;
                index = j;
                // For this arrangement the height change is kept in offsetX and the width change
                // in offsetY.
                offsetX = boundingRect.getHeight() - textObject.getHeight();
                offsetY = boundingRect.getWidth() - textObject.getWidth();
                // This break leaves only the inner loop, so the outer loop keeps going over the
                // rest of the rows.
                break;
              }
            }
          }

          // A width change to one summary label is applied to every label in every row, so they
          // stay the same width.
          if (isCellResized && (offsetY != 0))
          {
            rowCount = getRowCount();
            for (int i =0; i < rowCount; i++)
            {
              CrossTabRow currentRow = (CrossTabRow)getRowAt(i);
              int colCount = getSummaryCount();
              for (int j = 0; j < colCount; j++)
              {
                currentRow.getSummaryLabel(j).setWidth(boundingRect.getWidth());
              }

            }

          }

          if (isCellResized && (offsetX !=0))
          {
            // A height change resizes the matching summary object in the first cell of the row it
            // came from.
            ReportObject summaryObject = ((CrossTabCell)row.getCell(0)).getFieldObject(index);
            TwipRect resizedRect = summaryObject.getRect().growBy(0, offsetX);
            boolean resized = row.placeObject(summaryObject, resizedRect);
            assert resized;
          }
        }

        else if (def.getArrangement().getValue() == 1)
        {
          TextObject textObject= null;
          int colCount = getColumnCount();

          for (int i = 0; i < colCount; i++)
          {
            CrossTabColumn currentColumn = (CrossTabColumn)getColumnAt(i);
            int rowCount = currentColumn.getSummaryLabelCount();
            for (int j = 0; j < rowCount ; j++)
            {
              textObject = currentColumn.getSummaryLabel(j);
              assert textObject != null;
              if (textObject.equals(object))
              {
                isCellResized = true;
                col = currentColumn;
                index = j;
                offsetX = boundingRect.getHeight() - textObject.getHeight();
                offsetY = boundingRect.getWidth() - textObject.getWidth();
                break;
              }
            }
          }
          // In arrangement 1 a width change resizes the matching summary object in the column's
          // first cell.
          if (isCellResized && (offsetY !=0))
          {
            ReportObject summaryObject = ((CrossTabCell)col.getCell(0)).getFieldObject(index);
            TwipRect resizedRect = summaryObject.getRect().growBy(offsetY, 0);
            boolean resized = col.placeObject(summaryObject, resizedRect);
            assert resized;
          }
          // A height change is applied to every summary label in every column, so they stay the
          // same height.
          if (isCellResized && (offsetX != 0))
          {
            colCount = getColumnCount();
            for (int i = 0; i < colCount; i++)
            {
              CrossTabColumn currentRow = (CrossTabColumn)getColumnAt(i);
              int rowCount = getSummaryCount();
              for (int j = 0; j < rowCount; j++)
              {
                currentRow.getSummaryLabel(j).setHeight(boundingRect.getHeight());
              }
            }
          }
        }


      }
      if (isCellResized)
        updateLayout();
    }
    return isCellResized;
  }


  /**
   * Recompute and update layout of a crosstab object for a section: the grid's own layout
   * (layoutCells, which updateLayout, setRect, placeObject and invalidate run) plus the room for
   * the summary labels
   */
  @Override
  void layoutCells()
  {
    super.layoutCells();
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();

    CrossTabRow row = null;
    CrossTabColumn column = null;

    if (style.hasGrandTotals())
    {
      if (getRowCount() > 0)
      {
        row = (CrossTabRow)getRowAt(0);
      }
      if (getColumnCount() > 0)
      {
        column = (CrossTabColumn)getColumnAt(0);
      }

      int totalOffSetX = 0;
      int totalOffSetY = 0;
      switch (getArrangement().getValue())
      {
        // Arrangement 0 widens the object by one summary label, both label margins and paddings,
        // and a vertical line. For example, a 1440 label with margin 20 and padding 10 and a 15
        // line add 1515.
        case 0:
          if (row != null)
          {
            if (row.hasSummaryLabels())
            {
              totalOffSetX += row.getSummaryLabel(0).getWidth();
              totalOffSetX += 2 * (row.getLabelMargin() + row.getLabelPadding());
              totalOffSetX += getLineWidth(LineInGridType.rowLabelsVerticalLines);
            }
          }
          break;
        // Arrangement 1 grows the height in the same way from the column's summary label.
        case 1:
          if (column != null)
          {
            if (column.hasSummaryLabels())
            {
              totalOffSetY += column.getSummaryLabel(0).getHeight();
              totalOffSetY += 2 * (column.getLabelMargin() + column.getLabelPadding());
              totalOffSetY += getLineWidth(LineInGridType.columnLabelsHorizontalLines);
            }
          }
          break;
        default:
          break;
      }
      // size and the row label width / column label height all take the same offsets, so the
      // summary labels sit in the label area when finishLayout places the cells after it.
      size = new TwipSize(size.cx + totalOffSetX, size.cy + totalOffSetY);
      rowLabelsWidth += totalOffSetX;
      columnLabelsHeight += totalOffSetY;
    }

    this.finishLayout();
  }
  //---------------------------------------
  // Row label and Column label presence
  //---------------------------------------
  @Override
  public boolean hasColumnLabels()
  {
    boolean bResult = false;
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    bResult = !style.isColumnLabelsSuppressed();
    return bResult;
  }

  @Override
  public boolean hasRowLabels()
  {
    boolean bResult = false;
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    bResult = !style.isRowLabelsSuppressed();
    return bResult;
  }

  public boolean hasGrandTotals()
  {
    boolean bResult = false;
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    bResult = style.hasGrandTotals();
    return bResult;
  }

  //---------------------------------------
  // Modification of CrossTab Totals settings
  //---------------------------------------
  void setFirstColumnLabels(boolean bVisible)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    style.setColumnLabelsSuppressed(bVisible);
  }

  void setFirstRowLabels(boolean bVisible)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    style.setRowLabelsSuppressed(bVisible);
  }

  void setGrandTotalsEnabled(boolean bVisible)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle)def.getStyle();
    assert style != null;
    style.setGrandTotals(bVisible);
    // The style flag and the definition's grand total groups change together, so they stay in
    // step.
    if (bVisible)
      def.attachAllGroupTotals();
    else
      def.detachAllGroupTotals();
  }

  //---------------------------------------
  // Important Layout methods
  //---------------------------------------

  /**
   * Returns the background colour of the first column.
   */
  Color getColumnColour()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    return def.getColumnAt(0).getColour();
  }

  void setColumnColour(Color background)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    def.getColumnAt(0).setBackgroundColour(background);
  }

  /**
   * Returns the background colour of the first row.
   */
  Color getRowColour()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;

    return def.getRowAt(0).getColour();
  }

  void setRowColour(Color background)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;

    def.getRowAt(0).setBackgroundColour(background);
  }

  /**
   *
   * @return the width of the crosstab
   */
  @Override
  public int getLayoutWidth()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;

    return def.getLayoutWidth();
  }

  /**
   * Return the display height of this GridObject for use in laying out sections.
   *
   * @return the height
   */
  @Override
  int getDisplayHeight()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;

    return def.getDisplayHeight();
  }

  /**
   * Return the minimum height that this GridObject can have without being
   * redundant, for use in laying out sections.
   *
   * @return the height
   */
  @Override
  int getMinimumHeight()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;

    return def.getMinimumHeight();
  }

  //================================================================
  // Methods pertaining to layout flags
  //================================================================
  @Override
  int getIndent()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.getIndent();
  }

  @Override
  void setIndent(int newIndent)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setIndent(newIndent);
  }

  public int getSpacing()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.getSpacing();
  }

  void setSpacing(int newSpacing)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setSpacing(newSpacing);
  }

  boolean isInternalBorders()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.isInternalBorders();

  }

  void setInternalBorders(boolean value)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setInternalBorders(value);
  }

  boolean isOuterBorder()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.isOuterBorder();

  }

  void setOuterBorder(boolean value)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setOuterBorder(value);
  }

  boolean isNoRepeatLabels()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.isNoRepeatLabels();
  }

  void setNoRepeatLabels(boolean value)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setNoRepeatLabels(value);
  }


  boolean isHideDuplicates()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style.isHideDuplicates();
  }

  void setHideDuplicates(boolean value)
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    style.setHideDuplicates(value);
  }

  //================================================================
  // Formatting settings (kept in the cross-tab's style)
  //================================================================
  private CrossTabStyle getCrossTabStyle()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    CrossTabStyle style = (CrossTabStyle) def.getStyle();
    assert style != null;
    return style;
  }

  void setMinimumColumnWidth(int value)
  {
    getCrossTabStyle().setMinimumColumnWidth(value);
  }

  void setColumnLabelIndent(int value)
  {
    getCrossTabStyle().setColumnLabelIndent(value);
  }

  void setSuppressEmptyRows(boolean value)
  {
    getCrossTabStyle().setSuppressEmptyRows(value);
  }

  void setSuppressEmptyColumns(boolean value)
  {
    getCrossTabStyle().setSuppressEmptyColumns(value);
  }

  void setSuppressRowGrandTotals(boolean value)
  {
    getCrossTabStyle().setSuppressRowGrandTotals(value);
  }

  void setSuppressColumnGrandTotals(boolean value)
  {
    getCrossTabStyle().setSuppressColumnGrandTotals(value);
  }

  void setRepeatRowLabels(boolean value)
  {
    getCrossTabStyle().setRepeatRowLabels(value);
  }

  void setKeepColumnsTogether(boolean value)
  {
    getCrossTabStyle().setKeepColumnsTogether(value);
  }

  public boolean isRowTotalsOnTop()
  {
    return getCrossTabStyle().isRowTotalsOnTop();
  }

  public boolean isColumnTotalsOnLeft()
  {
    return getCrossTabStyle().isColumnTotalsOnLeft();
  }

  /**
   * Whether the labels of the summarized fields are shown.
   */
  public boolean isSummarizedFieldLabelShown()
  {
    return getCrossTabStyle().isShowSummaryLabels();
  }

  void setRowTotalsOnTop(boolean value)
  {
    getCrossTabStyle().setRowTotalsOnTop(value);
  }

  void setIndentColumnLabels(boolean value)
  {
    getCrossTabStyle().setIndentColumnLabels(value);
  }

  void setIndentRowLabels(boolean value)
  {
    getCrossTabStyle().setIndentRowLabels(value);
  }

  void setColumnTotalsOnLeft(boolean value)
  {
    getCrossTabStyle().setColumnTotalsOnLeft(value);
  }

  void setShowCellMargins(boolean value)
  {
    getCrossTabStyle().setShowCellMargins(value);
  }

  void setCellMargin(int value)
  {
    getCrossTabStyle().setCellMargin(value);
  }

  void setRowLabelIndent(int value)
  {
    getCrossTabStyle().setRowLabelIndent(value);
  }

  void setShowGridLines(boolean value)
  {
    getCrossTabStyle().setShowGridLines(value);
  }

  void setKeepColumnWidths(boolean value)
  {
    getCrossTabStyle().setKeepColumnWidths(value);
  }

  void setSuppressRowGrandTotalLabel(boolean value)
  {
    getCrossTabStyle().setSuppressRowGrandTotalLabel(value);
  }

  void setSuppressColumnGrandTotalLabel(boolean value)
  {
    getCrossTabStyle().setSuppressColumnGrandTotalLabel(value);
  }

  void setHorizontalSummaries(boolean value)
  {
    getCrossTabStyle().setHorizontalSummaries(value);
  }

  /**
   * Shown summary labels are one per summary on every row (or column, by the arrangement), as
   * insertField and removeFieldAt keep them: they are detached before the labels are hidden and
   * attached once they are shown.
   */
  void setShowSummaryLabels(boolean value)
  {
    if (!value)
    {
      getGridDefinition().detachAllGroupTotals();
    }
    getCrossTabStyle().setShowSummaryLabels(value);
    if (value)
    {
      getGridDefinition().attachAllGroupTotals();
    }
  }

  void setRowFormats(List value)
  {
    getCrossTabStyle().setRowFormats(value);
  }

  void setColumnFormats(List value)
  {
    getCrossTabStyle().setColumnFormats(value);
  }

  /**
   * A reset of the layout drops the layouts the grid keeps, so the next refresh lays it out anew.
   */
  void setResetLayout(boolean resetLayout)
  {
    if (resetLayout)
    {
      resetState();
    }
  }

  //================================================================
  // Arrangement Methods
  //================================================================
  /**
   * Get the arrangement setting for the grid
   *
   * @return the arrangement setting
   */
  public FieldGrid.FieldGridArrangementType getArrangement()
  {
    assert getGridDefinition() != null;
    return getGridDefinition().getArrangement();
  }

  /**
   * Set the arrangement setting for the grid
   *
   * @param arrangementType new arrangement to use
   * @param preserveSummaries flag indicating whether summaries should be preserved
   * or if they should be thrown away.
   */
  void setArrangement(FieldGrid.FieldGridArrangementType arrangementType,
                                  boolean preserveSummaries)
  {
    assert getGridDefinition() != null;
    getGridDefinition().setArrangement(arrangementType, preserveSummaries, true);
  }


  //================================================================
  // Miscellaneous methods
  //================================================================
  /**
   * Find out whether the grid contains any fields or not
   *
   * @return true if the grid does not contain any fields, otherwise false
   */
  public boolean isEmpty()
  {
    CrossTabDefinition def = getGridDefinition();
    assert def != null;
    return def.isEmpty();
  }


  //================================================================
  // Methods to handle archiving
  //================================================================
  @Override
  void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
  {
    final int archiveVersion = 2;

    CrossTabDefinition crossTabDef = getGridDefinition();
    assert crossTabDef != null;

    assert crossTabDef.isValid();

    // 8527 is the cross tab record, 8528 ends it
    archive.startRecord(8527, 3072, archiveVersion);

    super.saveTslv(archive, context);

    // find our style
    CrossTabStyle style = (CrossTabStyle) crossTabDef.getStyle();
    assert style != null;

    // Save the style of this CrossTab
    archive.storeBoolean(style.isRowLabelsSuppressed());
    archive.storeBoolean(style.isColumnLabelsSuppressed());
    archive.storeInt32(style.getIndent());
    archive.storeInt32(style.getSpacing());
    archive.storeBoolean(style.isInternalBorders());
    archive.storeBoolean(style.isOuterBorder());
    archive.storeBoolean(style.isNoRepeatLabels());
    archive.storeBoolean(style.isHideDuplicates());

    // version 2
    archive.storeBoolean(style.hasGrandTotals());
    archive.endRecord();

    // save the grid components
    saveLayoutRecords(archive, context, crossTabDef);

    // An empty end record closes the cross tab; loadRecords expects it either directly or after
    // the calculated members record.
    archive.startRecord(8528, 3072, 0);
    archive.endRecord();
  }

  /**
   * Save off the components of the crosstab.
   *
   * @param archive the archive to save to
   * @param context the current reportobject saving context
   * @param definition the definition of the crosstab
   * @throws SaveLoadException problems saving off this crosstab
   */
  protected void saveLayoutRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel context, CrossTabDefinition definition)
    throws SaveLoadException, ArchiveException
  {
    saveGridComponents(archive, context);

    // save off the calculated members.
    saveGridRecords(archive, context, definition);
  }


  /**
   * Save the calculated members of the cross tab, followed by their end record.
   *
   * @throws SaveLoadException
   * @throws ArchiveException
   */
  private void saveGridRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel context, CrossTabDefinition definition)
    throws SaveLoadException, ArchiveException
  {
    // 9382 is the calculated members record, 9383 ends it
    archive.startRecord(9382, 3072, 2);

    int numOfCalMembers = definition.getCalculatedMemberCount();
    archive.storeInt32(numOfCalMembers);

    for (int i = 0; i < numOfCalMembers; i++)
    {
      definition.getCalculatedMember(i).saveToArchive(archive);
    }

    archive.endRecord();

    // The empty end record after the calculated members is what loadCalculatedMembers checks for
    // next.
    archive.startRecord(9383, 3072, 0);
    archive.endRecord();
  }

  static ReportObject loadCrossTab(ITslvInputRecordArchive archive, ReportDefinitionModel context,Section section)
   throws SaveLoadException, ArchiveException
   {
   ReportObject ret = null;
   CrossTabObject crossTab = new CrossTabObject(section);
   // If loading fails the half-built cross tab is deleted, so it is removed from the report
   // context before the exception passes on.
   try
   {
     crossTab.loadRecords(archive, section, context, null);
   }
   catch (ArchiveException exc)
   {
     ExceptionLogger.logError(exc);
     crossTab.delete();
     throw exc;
   }
   catch (SaveLoadException exc)
   {
     ExceptionLogger.logError(exc);
     crossTab.delete();
     throw exc;
   }

   // Remove the placeholder summaries when there is more than one summary
    int numFields = crossTab.getSummaryCount();

    if (numFields > 1)
    {
      // After a removal the loop index steps back with the count, so the summary that moves into
      // slot i is checked next.
      for (int i = 0; i < numFields;i++)
      {
        final FieldDefinition summaryFieldDef = crossTab.getSummaryField(i);
        if (summaryFieldDef instanceof SummaryFieldDefinitionBase)
        {

          SummaryFieldDefinitionBase summaryField =
            (SummaryFieldDefinitionBase) summaryFieldDef;
          if (summaryField.getOperation() == SummaryOperation.PLACE_HOLDER)
          {
            crossTab.getGridDefinition().removeFieldAt(i);
            numFields--;
            i--;
          }
        }
      }

    }
    // Group names are made unique only after all rows and columns are loaded, so renaming sees the
    // full set.
    makeGroupNamesUnique(crossTab);

    ret = crossTab;

    return ret;
  }

  void loadRecords(ITslvInputRecordArchive archive, Section section, ReportDefinitionModel context, AreaPair.GroupAreaPair groupPair)
   throws SaveLoadException, ArchiveException
   {
   initDefinition();

   super.loadObjectRecords(archive, context);
   // The saved id, which the group name fields of its rows and columns carry; registered now so
   // that they find this cross tab while its components load.
   crossTabId = displayMode;
   context.addCrossTab(this);

   boolean rowCellBorder = archive.loadBoolean();
   boolean columnCellBorders = archive.loadBoolean();

   int rowCellLeftIndent = -1;
   int columnCellTopIndent = -1;

   boolean summaryRowsAboveTopBorder = false;
   boolean summaryRowsBelowBottomBorder = false;
   boolean summaryColumnsVerticalLeftBorder = false;
   boolean summaryColumnsRightBorder = false;

   boolean hasGrandTotals = false;

   // Each optional field is read only while bytes remain in the record, so records written with
   // fewer fields still load and the missing values keep their defaults (-1 for the indent and
   // spacing, false for the flags).
   if (archive.getNBytesLeftInRecord() > 0)
   {
     rowCellLeftIndent = archive.loadInt32();
   }
   if (archive.getNBytesLeftInRecord() > 0)
   {
     columnCellTopIndent = archive.loadInt32();
   }

   if (archive.getNBytesLeftInRecord() > 0)
   {
     summaryRowsAboveTopBorder = archive.loadBoolean();
     summaryRowsBelowBottomBorder = archive.loadBoolean();
     summaryColumnsVerticalLeftBorder = archive.loadBoolean();
     summaryColumnsRightBorder = archive.loadBoolean();
   }

   if (archive.getNBytesLeftInRecord() > 0)
   {
     hasGrandTotals = archive.loadBoolean();
   }

   // Skipping what is left keeps the reader aligned with the next record even if the record
   // carries fields this code does not read.
   archive.skipRestOfRecord();

   CrossTabDefinition xTabDef = this.getGridDefinition();
   assert xTabDef != null;
   CrossTabStyle style = (CrossTabStyle) xTabDef.getStyle();
   assert style != null;

   style.setRowLabelsSuppressed(rowCellBorder);
   style.setColumnLabelsSuppressed(columnCellBorders);
   style.setIndent(rowCellLeftIndent);
   style.setSpacing(columnCellTopIndent);
   style.setInternalBorders(summaryRowsAboveTopBorder);
   style.setOuterBorder(summaryRowsBelowBottomBorder);
   style.setNoRepeatLabels(summaryColumnsVerticalLeftBorder);
   style.setHideDuplicates(summaryColumnsRightBorder);
   style.setGrandTotals(hasGrandTotals);

   GridObjectFormattingOptions gridObjectFormattingOptions = style.getFormattingOptions();

   // virtual setter for backwards compatibility
   if (summaryRowsAboveTopBorder)
   {
     gridObjectFormattingOptions.setLineVisible(
       LineInGridType.rowGrandTotalCell,
       true);
   }
   if (summaryRowsBelowBottomBorder)
   {
     gridObjectFormattingOptions.setLineVisible(
       LineInGridType.rowGrandTotalLabel,
       true);
   }
   if (summaryColumnsVerticalLeftBorder)
   {
     gridObjectFormattingOptions.setLineVisible(
       LineInGridType.columnGrandTotalCell,
       true);
   }
   if (summaryColumnsRightBorder)
   {
     gridObjectFormattingOptions.setLineVisible(
       LineInGridType.columnGrandTotalLabel,
       true);
   }

   loadGridComponents(archive, section, context, groupPair);

   // The record after the grid components is either the cross tab end record or a calculated
   // members record; any other id means the archive is out of order and loading stops with an
   // exception.
   switch (archive.loadAnyRecord(new RecordInfo(), 3072).id)
   {
     case 8528:
       break;
     case 9382:
       loadCalculatedMembers(archive, context);
       // expect the end record of the cross tab
       archive.loadNextRecord(8528, 3072, 8001);
       break;
     default:
       throw new TslvRecordNotFoundException("JRC99999999");
   }

   archive.skipRestOfRecord();

   assert context != null;
   //  Register with report doc
   context.addCrossTab(this);
   // ensure all components in place
   this.updateLayout();
   }




  @Override
  public void saveToArchive(final IOutputArchive archive)
     throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.saveToArchive(archive);

    final CrossTabDefinition definition = getGridDefinition();

    // save off row fields
    final int rowFieldCount = definition.getGroupRowCount();
    archive.storeInt16u(rowFieldCount);
    for (int i = 0; i < rowFieldCount; i++)
    {
      definition.getGroupRow(i).getCondition().getGroupField().saveTo(archive);
    }

    // save off column fields
    final int colFieldCount = definition.getGroupColumnCount();
    archive.storeInt16u(colFieldCount);
    for (int i = 0; i < colFieldCount; i++)
    {
      definition.getGroupColumn(i).getCondition().getGroupField().saveTo(archive);
    }

    archive.storeEnum(getArrangement().getValue());

    final int summaryCount = definition.getSummaryCount();
    archive.storeInt16u(summaryCount);
    for (int i = 0; i < summaryCount; i++)
    {
      final SummaryFieldDefinition summary = (SummaryFieldDefinition) definition.getSummaryField(i);

      summary.getDataField().saveTo(archive);
      archive.storeEnum(summary.getOperation().getCode());

      // unused value, always 0
      archive.storeEnum(0);

      final FieldDefinition conditionFieldDef = summary.getSecondField();
      final boolean hasCondition = conditionFieldDef != null;
      archive.storeBoolean(hasCondition);
      if (hasCondition)
        conditionFieldDef.saveTo(archive);

      archive.storeInt16u(summary.getGroupLevel());

      archive.storeEnum(summary.getSummaryType().getCode());
      archive.storeInt16u(summary.getPercentageLevel());
    }

    // save row grid
    final int rowGridSize = definition.getRowCount();
    archive.storeInt16u(rowGridSize);
    for (int i = 0; i < rowGridSize; i++)
      definition.getRowAt(i).save(archive);

    // save column grid
    final int colGridSize = getColumnCount();
    archive.storeInt16u(colGridSize);
    for (int i = 0; i < colGridSize; i++)
      definition.getColumnAt(i).save(archive);

    // save cell grid
    for (int i = 0; i < rowGridSize; i++)
    {
      for (int j = 0; j < colGridSize; j++)
      {
        definition.getCellAt(i, j).saveContents(archive);
      }
    }

    //==================
    // save crosstab style
    //==================
    final CrossTabStyle crossTabStyle = (CrossTabStyle) definition.getStyle();

    archive.storeBoolean(crossTabStyle.isRowLabelsSuppressed());
    archive.storeBoolean(crossTabStyle.isColumnLabelsSuppressed());
    archive.storeInt16u(crossTabStyle.getIndent());
    archive.storeInt16u(crossTabStyle.getSpacing());
    archive.storeBoolean(crossTabStyle.hasGrandTotals());

  }

  @Override
  void loadFrom(final IInputArchive archive, IReportObjectContainer owner)
    throws ArchiveException, SaveLoadException
  {
    initDefinition();
    assert owner instanceof Section;
    super.loadFrom(archive, owner);

    final Section section = (Section) owner;
    final IFieldManager fieldManager = section.getReportDefinition().getFieldManager();

    // load row fields
    final int rowFieldCount = archive.loadInt16u();
    final CrossTabDefinition definition = getGridDefinition();
    // A null row field is added before the stored ones, because index 0 stands for the total group
    // and the archive holds only the real row fields.
    definition.addRow(null);
    for (int i = 0; i < rowFieldCount; i++)
    {
      definition.addRow(fieldManager.loadField(archive, section));
    }

    // load column fields
    final int colFieldCount = archive.loadInt16u();
    // As with rows, the column total group at index 0 is added as a null field ahead of the stored
    // column fields.
    definition.addColumn(null);
    for (int i = 0; i < colFieldCount; i++)
    {
      definition.addColumn(fieldManager.loadField(archive, section));
    }

    final FieldGrid.FieldGridArrangementType arrangement = FieldGrid.FieldGridArrangementType.fromValue(archive.loadEnum());
    definition.setArrangement(arrangement, false, false);


    // load summaries
    final int summaryCount = archive.loadInt16u();
    for (int i = 0; i < summaryCount; i++)
    {
      final FieldDefinition summaryField = fieldManager.loadField(archive, section);
      final SummaryOperation summaryOperation = SummaryOperation.fromCode(archive.loadEnum());

      // Skip unused enum value
      archive.loadEnum();

      final boolean hasCondition = archive.loadBoolean();
      FieldDefinition conditionFieldDef = null;
      if (hasCondition)
      {
        conditionFieldDef = fieldManager.loadField(archive, section);
      }
      // The arguments are evaluated left to right, so the level, summary type and percentage type
      // are read in the order writeCrossTab stored them.
      definition.addSummaryWithType(summaryField,
                   summaryOperation,
                   conditionFieldDef,
                   archive.loadInt16u(),
                   SummaryFieldDefinitionBase.SummaryType.fromCode(archive.loadEnum()),
                   archive.loadInt16u());
    }

    //==================
    // load row grid
    //==================

    final int rowOverallCount = archive.loadInt16u();
    // Only one null row is added when the stored row count is larger than the definition's, so the
    // stored count may exceed the current count by at most one.
    if (rowOverallCount > definition.getRowCount())
    {
      definition.addRow(null);
    }
    for (int i = 0; i < rowOverallCount; i++)
    {
      final GridRow currentRow = definition.getRowAt(i);
      currentRow.load(archive);
    }

    //==================
    // load column grid
    //==================

    final int colOverallCount = archive.loadInt16u();
    if (colOverallCount > definition.getColumnCount())
    {
      definition.addColumn(null);
    }
    for (int i = 0; i < colOverallCount; i++)
    {
      final GridColumn currentColumn = definition.getColumnAt(i);
      currentColumn.load(archive);
    }



    //==================
    // load cell grid
    //==================

    for (int i = 0; i < rowOverallCount; i++)
    {
      // The cell grid is read row by row, matching the order writeCrossTab uses, and needs both
      // row and column grids loaded first.
      for (int j = 0; j < colOverallCount; j++)
      {
        definition.getCellAt(i, j).loadContents(archive);
      }
    }


    //======================
    // load crosstab style
    //=======================

    CrossTabStyle crossTabStyle = (CrossTabStyle) definition.getStyle();

    // The style fields are read in the same order writeCrossTab stores them; changing one side
    // without the other shifts every later value.
    crossTabStyle.setRowLabelsSuppressed(archive.loadBoolean());
    crossTabStyle.setColumnLabelsSuppressed(archive.loadBoolean());
    crossTabStyle.setIndent(archive.loadInt16u());
    crossTabStyle.setSpacing(archive.loadInt16u());
    crossTabStyle.setGrandTotals(archive.loadBoolean());
  }


  //=====================================================================
  // Grid components Load
  //=====================================================================
  /**
   * Loads the grid components (columns, rows and cells) of the crosstab.
   *
   * @param archive the archive to load from
   * @param section the section of the crosstab
   * @param context the loading context
   * @param groupPair the group area pair, may be null
   */
  protected void loadGridComponents(ITslvInputRecordArchive archive, Section section, ReportDefinitionModel context, AreaPair.GroupAreaPair groupPair)
    throws SaveLoadException, ArchiveException
  {
    // call super
    super.loadBaseGridRecords(archive, context, section);


    // load the grid components
    final CrossTabDefinition definition = getGridDefinition();
    assert definition != null;

    // load the columns
    final int colCount = definition.getColumnCount();
    // and the rows;
    final int rowCount = definition.getRowCount();
    // and the cells
    final int cellCount = definition.getCellCount();

    // Each column and row is put in the definition before its records load (loadColumn, loadRow).
    for (int i = 0; i < colCount; i++)
    {
      final CrossTabColumn column = CrossTabColumn.loadColumn(archive, definition, groupPair, i);
      assert column != null;
    }
    for (int i = 0; i < rowCount; i++)
    {
      CrossTabRow.loadRow(archive, definition, groupPair, i);
    }
    for (int i = 0; i < cellCount; i++)
    {
      final CrossTabCell cell = CrossTabCell.load(archive, context,section,definition);
      assert cell != null;
      definition.getCells().set(i, cell);
    }
  }


  /**
   * Loads in the Calculated Members objects.
   *
   * @param archive to load from
   * @param context for loading
   * @throws SaveLoadException thrown if something goes wrong
   */
  private void loadCalculatedMembers(ITslvInputRecordArchive archive, ReportDefinitionModel context)
    throws SaveLoadException
  {
    final CrossTabDefinition crossTabDef = getGridDefinition();

    int numOfCalMembers = 0;
    // An empty calculated members record is read as zero members rather than failing.
    if (archive.getNBytesLeftInRecord() > 0)
    {
      numOfCalMembers = archive.loadInt32();
    }

    if (numOfCalMembers > 0)
    {
      for (int i = 0; i < numOfCalMembers; i++)
      {
        final CalculatedMemberDefinition calMemDef = new CalculatedMemberDefinition(this);
        calMemDef.loadFromArchive(archive, context);
        crossTabDef.addCalculatedMember(calMemDef);
      }
    }

    archive.skipRestOfRecord();

    // expect to do the cal memb end.
    archive.loadNextRecord(9383, 3072, 8528);

    archive.skipRestOfRecord();
  }

  /**
   * Ensure all the group names are unique for this crosstab.
   *
   * @param crossTab the crosstab whose groups get unique names
   */
  private static void makeGroupNamesUnique(CrossTabObject crossTab)
  {
    // Make sure each group name is unique. Rows come first, then the columns
    List allGroups = new ArrayList();

    final int numRowGroups = crossTab.getRowGroupCount();

    // Rows are taken first, then columns, so when names clash the row keeps the plain name and a
    // later column gets a suffix. For example, two groups named "Region" become "Region" and
    // "Region_0".
    for (int i = 0; i < crossTab.getTotalGroupCount(); i++)
    {
      GridGroup currentGroup;
      if (i < numRowGroups)
      {
        currentGroup = crossTab.getRow(i);
      }
      else
      {
        currentGroup = crossTab.getColumn(i - numRowGroups);
      }

      int suffix = 0;

      // Attempt the first name. If that is taken then keep adding numbers
      // to the name until we find a unique name
      String name = currentGroup.getText();
      String attemptedName = name;

      // Check to see if it is unique, if not then try to add a number
      // to the end to make it unique
      while (allGroups.contains(attemptedName))
      {
        // The name is not unique, so try adding a number to the end
        attemptedName = name + "_" + (suffix++);
      }
      if (!attemptedName.equals(name))
      {
        currentGroup.setFormulaText(attemptedName);
      }

      allGroups.add(attemptedName);
    }
  }

  static void applyDefaultFormat(ReportDefinitionModel repCtx, TextObject text)
  {
    ReportObjectProperties rop = text.getObjectProperties();

    // Can grow (expand) is turned off so the label keeps the size measured here.
    if (rop.isExpand())
    {
      rop.setExpand(false);
      text.setObjectProperties(rop);
    }

    text.setAlignment(AlignmentType.left);

    FontManager fontManager = repCtx.getFontManager();
    assert fontManager != null;

    TwipSize txtSize = repCtx.getLogicalFont(1).getStringSize(text.getTextDefinition().getText());

    text.setHeight(txtSize.getHeight());

    int width = txtSize.getWidth();

    // at least 1440 twips (one inch) wide
    width = (1440 > width) ? 1440 : width;


    text.setWidth(width);

  }

  //=================================================================================
  // Calculate column width/height
  //=================================================================================
  GridDimensions[] computeCellSizes()
  {
    final int detailCount = getSummaryCount();
    final int colCount = getColumnCount();
    final int rowCount = getRowCount();


    // There is one dimensions table per summary, each sized to the full column and row counts.
    final GridDimensions[] cellGrid = new GridDimensions[detailCount];

    for (int i = 0; i < detailCount; i++)
    {
      cellGrid[i] = new GridDimensions(colCount, rowCount);
    }

    // first compute column grid cell width/height
    for (int i = 0; i < rowCount; i++)
    {
      for (int j = 0; j < colCount; j++)
      {
        CrossTabCell cell = (CrossTabCell) getCellAt(i, j);

        for (int k = 0; k < detailCount; k++)
        {
          FieldObject field = cell.getFieldObject(k);

          if (field.getHeight() > cellGrid[k].rowHeights[i])
          {
            cellGrid[k].rowHeights[i] = field.getHeight();
          }
          if (field.getWidth() > cellGrid[k].columnWidths[j])
          {
            cellGrid[k].columnWidths[j] = field.getWidth();
          }
        }
      }
    }

    // regardless of the arrangement setting, ensure that each detail row/col has a consistent
    // row/col width
    boolean isManyToOneToCol = getArrangement() == FieldGrid.FieldGridArrangementType.VERTICAL;

    // In this arrangement the summaries sit side by side in a column, so each column gets the
    // widest width of all summaries. For example, widths 800 and 1200 both become 1200.
    if (isManyToOneToCol)
    {
      // calculate maximum width of each column
      for (int j = 0; j < colCount; j++)
      {
        int maxWidth = 0;
        for (int k = 0; k < detailCount; k++)
        {
          if (maxWidth < cellGrid[k].columnWidths[j])
          {
            maxWidth = cellGrid[k].columnWidths[j];
          }
        }

        // set each corresponding detail width in each column to the maximum column width
        for (int k = 0; k < detailCount; k++)
        {
          cellGrid[k].columnWidths[j] = maxWidth;
        }
      }
    }
    else
    {
      // calculate maximum height of each row
      for (int i = 0; i < rowCount; i++)
      {
        int maxHeight = 0;
        for (int k = 0; k < detailCount; k++)
        {
          if (maxHeight < cellGrid[k].rowHeights[i])
          {
            maxHeight = cellGrid[k].rowHeights[i];
          }
        }

        // set each corresponding detail height in each row to the maximum row height
        for (int k = 0; k < detailCount; k++)
        {
          cellGrid[k].rowHeights[i] = maxHeight;
        }
      }
    }

    return cellGrid;
  }


  // Adjust Height and Width Sizes
  public void updateCellSizes()
  {
    final int colCount = getColumnCount();
    final int rowCount = getRowCount();
    final int detailCount = getSummaryCount();

    // first compute column grid cell width/height
    GridDimensions[] cellGrid = computeCellSizes();


      boolean isManyToOneToCol = getArrangement() == FieldGrid.FieldGridArrangementType.VERTICAL;

    int grandTotalSize = 0;
    // Get Column Label Row height or Row Label Col Width.
    if (detailCount > 0)
    {
      if (hasGrandTotals())
      {
      if (isManyToOneToCol)
      {
        CrossTabRow firstRow = (CrossTabRow)getRowAt(0);
        grandTotalSize = firstRow.getSummaryLabel(0).getWidth();
      }
      else
      {
        CrossTabColumn firstCol = (CrossTabColumn)getColumnAt(0);
        grandTotalSize = firstCol.getSummaryLabel(0).getHeight();
      }
    }
    }

    // now adjust the size of each field inside of the cells
    for (int i = 0; i < rowCount; i++)
    {
      CrossTabRow row = (CrossTabRow)getRowAt(i);

      for (int j = 0; j < colCount; j++)
      {
        CrossTabColumn column = (CrossTabColumn)getColumnAt(j);
        for (int k = 0; k < detailCount; k++)
        {
          CrossTabCell cell = (CrossTabCell)getCellAt(i, j);
          FieldObject field = cell.getFieldObject(k);

          field.setWidth(cellGrid[k].columnWidths[j]);
          field.setHeight(cellGrid[k].rowHeights[i]);


          // Set Row/Col Size.
          if (hasGrandTotals())
          {
            if (isManyToOneToCol)
            {
              row.getSummaryLabel(k).setHeight(cellGrid[k].rowHeights[i]);
              row.getSummaryLabel(k).setWidth(grandTotalSize);
            }
            else
            {
              column.getSummaryLabel(k).setWidth(cellGrid[k].columnWidths[j]);
              column.getSummaryLabel(k).setHeight(grandTotalSize);
            }
          }

        }
      }
    }
  }




  //=================================================================================
  // Misc
  //=================================================================================

  /**
   * Finds an object in the Crosstab with the given name
   * @param objectName the name of the object to find
   * @return the object found, or null
   */
  public ReportObject findObjectByName(String objectName)
  {
    CrossTabDefinition definition = getGridDefinition();
    ReportObject obj = null;
    // Columns are searched before rows; the first match wins, with names compared ignoring case.
    for (Iterator it = definition.getColumns().iterator(); it.hasNext();)
    {
      GridColumn column = (GridColumn)it.next();
      obj = findObjectInGroup(column, objectName);
      if (obj != null)
      {
        return obj;
      }
    }
    // Check rows and the fields of their cells
    for (Iterator it = getGridDefinition().getRows().iterator(); it.hasNext();)
    {
      GridRow row = (GridRow)it.next();
      obj = findObjectInGroup(row, objectName);
      if (obj != null)
      {
        return obj;
      }
      for (int i = 0; i < row.getCellCount(); ++i)
      {
        CrossTabCell cell = (CrossTabCell)row.getCell(i);

        for (int j = 0; j < cell.getFieldCount(); ++j)
        {
          FieldObject rdi = cell.getFieldObject(j);
          if (rdi.getName().equalsIgnoreCase(objectName))
          {
            obj = rdi;
            return obj;
          }
        }
      }
    }
    return null;
  }

  private ReportObject findObjectInGroup(GridGroup group, String objectName)
  {
    // Groups can have 2 objects: The group name, and the field (from actual data)
    TextObject gntext = group.getLabelObject();
    if (gntext != null)
    {
      if (gntext.getName().equalsIgnoreCase(objectName))
      {
        return gntext;
      }
    }

    FieldObject groupFieldObj = group.getFieldObject();
    if (groupFieldObj != null)
    {
      if (groupFieldObj.getName().equalsIgnoreCase(objectName))
      {
        return groupFieldObj;
      }
    }


    // Check for values (aggregates)
    if (group instanceof CrossTabRow)
    {
      CrossTabRow row = (CrossTabRow)group;
      for (int j = 0; j < row.getSummaryLabelCount(); ++j)
      {
        TextObject value = row.getSummaryLabel(j);
        if (value.getName().equalsIgnoreCase(objectName))
        {
          return value;
        }
      }
    }
    else
    {
      // Column
      assert group instanceof CrossTabColumn;
      CrossTabColumn column = (CrossTabColumn)group;
      for (int j = 0; j < column.getSummaryLabelCount(); ++j)
      {
        TextObject value = column.getSummaryLabel(j);
        if (value.getName().equalsIgnoreCase(objectName))
        {
          return value;
        }
      }
    }



    return null; // not found
  }


  /**
   * Gets the value type used to display the given group.
   * @param grp a group in the grid
   * @return the value type of the group
   */
  public static ValueType getGroupValueType(GridGroup grp)
   throws FormulaException
  {
    assert grp != null;

    GridGroupCondition gc = grp.getCondition();
    if (gc.getGroupNameField() != null)
    {
      assert gc.getGroupNameField() instanceof GroupNameFieldDefinition;
      FormulaFieldDefinition ffd =
        ((GroupNameFieldDefinition)gc.getGroupNameField()).getFormulaField();
      if (ffd != null)
      {
        // A formula that is not yet compiled is compiled first, since the result type is only
        // known afterwards.
        if (! ffd.isCodeValid())
        {
          ffd.compile(gc.getGroupField().getFieldManager().getReportDefinition().getReportDocument().getNullFormulaContext());
        }
        // A group name formula with no result type is shown as a string.
        if (! ffd.hasResultType())
        {
          return ValueType.string;
        }
      }
    }

    return getGroupDefaultValueType(grp);
  }

  /**
   * Gets the default value type used to display the given group.
   * @param grp a group in the grid
   * @return the default value type of the group
   */
  public static ValueType getGroupDefaultValueType(GridGroup grp)
  {
    assert grp != null;

    GridGroupCondition gc = grp.getCondition();
    // Groups shown by name always display as strings; others use the condition field's type.
    if (gc.usesGroupNames())
    {
      return ValueType.string;
    }
    else
    {
      return gc.getGroupField().getValueType();
    }
  }

  /**
   * Marks the report as changed after a group option change.
   */
  private void notifyModified()
  {
    getReportDocument().setModified(true);
  }

  /**
   * The widest field of each column and the tallest field of each row of one summary.
   */
  static final class GridDimensions
  {
    final int[] columnWidths;
    final int[] rowHeights;

    GridDimensions(int columnCount, int rowCount)
    {
      columnWidths = new int[columnCount];
      rowHeights = new int[rowCount];
    }
  }
  // Formatter queries that the cross-tab style answers.

  @Override
  public boolean isRowLabelsShown()
  {
    return hasRowLabels() && !getCrossTabStyle().isRowLabelsSuppressed();
  }

  @Override
  public boolean isColumnLabelsShown()
  {
    return hasColumnLabels() && !getCrossTabStyle().isColumnLabelsSuppressed();
  }

  @Override
  public int getRowLabelIndent()
  {
    return getCrossTabStyle().getRowLabelIndent();
  }

  @Override
  public int getColumnLabelIndent()
  {
    return getCrossTabStyle().getColumnLabelIndent();
  }

  /** Indented row labels stand in one label column, one level under the other. */
  @Override
  public boolean hasInlineRowLabels()
  {
    return getCrossTabStyle().isIndentRowLabels();
  }

  @Override
  public boolean hasInlineColumnLabels()
  {
    return getCrossTabStyle().isIndentColumnLabels();
  }

  @Override
  public boolean keepColumnsTogether()
  {
    return getCrossTabStyle().isKeepColumnsTogether();
  }

  @Override
  public boolean repeatRowLabels()
  {
    return getCrossTabStyle().isRepeatRowLabels();
  }

  @Override
  public boolean showsGridLines()
  {
    return getCrossTabStyle().isShowGridLines();
  }

  /**
   * The label columns before the cells and the label rows above them, as the formatter numbers
   * them: CrossTabFormatter puts the rows' summary labels in the last label column (the columns'
   * in the last label row) and the first row's after getColumnLevelCount label rows
   */
  @Override
  public int getRowLevelCount()
  {
    return getColumnLabelStart();
  }

  @Override
  public int getColumnLevelCount()
  {
    return getRowLabelStart();
  }

  /**
   * The rows' summary labels take a label column of their own, the columns' a label row
   */
  @Override
  public int getLabelDepth(final boolean includeHidden)
  {
    boolean labels = getRowCount() > 0 && ((CrossTabRow) getRowAt(0)).hasSummaryLabels();
    return super.getLabelDepth(includeHidden) + (labels ? 1 : 0);
  }

  @Override
  public int getLabelSpan(final boolean includeHidden)
  {
    boolean labels = getColumnCount() > 0 && ((CrossTabColumn) getColumnAt(0)).hasSummaryLabels();
    return super.getLabelSpan(includeHidden) + (labels ? 1 : 0);
  }

  @Override
  public boolean suppressRowGrandTotals()
  {
    return getCrossTabStyle().isSuppressRowGrandTotals();
  }

  @Override
  public boolean suppressColumnGrandTotals()
  {
    return getCrossTabStyle().isSuppressColumnGrandTotals();
  }

  public boolean isRowGrandTotalFirst()
  {
    return isRowTotalsOnTop();
  }

  public boolean isColumnGrandTotalFirst()
  {
    return isColumnTotalsOnLeft();
  }

  @Override
  public boolean isRowFooterEmpty()
  {
    return isRowTotalsOnTop();
  }

  @Override
  public boolean isColumnFooterEmpty()
  {
    return isColumnTotalsOnLeft();
  }

  public boolean isRowGrandTotalHidden()
  {
    return suppressRowGrandTotals();
  }

  public boolean isColumnGrandTotalHidden()
  {
    return suppressColumnGrandTotals();
  }

  /**
   * Whether the style suppresses the label of the column grand total (set through
   * setSuppressColumnGrandTotalLabel); FormattedCrossTabObject then draws no line for it.
   */
  public boolean isColumnGrandTotalLabelHidden()
  {
    return getCrossTabStyle().isSuppressColumnGrandTotalLabel();
  }

  public boolean showsGrandTotals()
  {
    return hasGrandTotals();
  }

  /**
   * The style's suppress-empty-rows flag: CrossTabFormatter hides an empty row when it is set.
   */
  public boolean hasRowPageBreaks()
  {
    return getCrossTabStyle().isSuppressEmptyRows();
  }

  /**
   * The style's suppress-empty-columns flag: CrossTabFormatter hides an empty column when it is
   * set.
   */
  public boolean hasColumnPageBreaks()
  {
    return getCrossTabStyle().isSuppressEmptyColumns();
  }

  public int getSummarizedFieldCount()
  {
    return getSummaryCount();
  }
}
