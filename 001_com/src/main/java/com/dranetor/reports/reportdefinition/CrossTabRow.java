package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * a row of a cross-tab grid, together with its summary labels
 * (contrast with {@link CrossTabColumn})
 *
 */
public class CrossTabRow extends GridRow
{
  // constructor used when loading a row from a report
  private CrossTabRow(IReportDefinition reportDefinition)
  {
    super();

    super.condition = new CrossTabGroupCondition(reportDefinition);
    assert super.condition != null;
  }


  /** create a new group in an existing CT */
  CrossTabRow(CrossTabDefinition ctd, short level)
  {
    super(ctd, level);

    super.condition = new CrossTabGroupCondition(ctd.getReportDefinition());
    assert super.condition != null;
  }


  /**
   * create a new group from an existing CT group column
   */
  CrossTabRow(CrossTabColumn ctc)
  {
    super();

    // The condition object is shared with the column, not copied.
    super.condition = ctc.getCondition();

    // cells
    int cc = ctc.getCellCount();

    for (int c = 0; c < cc; c++)
    {
      // The cells are added by reference from the column.
      super.cells.add(ctc.getCell(c));
    }

    // the cells point to this row
    attachCells();

    // info
    super.objectDefinition = ctc.getObjectDefinition();

    // objects
    super.setFieldObject((FieldObject) ReportObject.cloneObject((ReportObject) ctc.getFieldObject()));
    super.setTextObject((TextObject) ReportObject.cloneObject((ReportObject) ctc.getTextObject()));

    // size
    super.width = ctc.width;
    super.height = ctc.height;
    // Sizes are reset after the content size is set and before position and size are copied.
    super.resetSizes();

    // position
    super.level = ctc.getLevel();
    super.position = ctc.getPosition();
    super.size = ctc.getSize();

    // display
    super.active = ctc.isActive();

    // visibility formula
    super.text = ctc.getText();

    // colour of the group
    super.colour = ctc.getColour();
  }


  /** override: refresh the added cell */
  @Override
  void addCell(GridCell gc)
  {
    super.addCell(gc);

    // Each added cell is refreshed right away so it picks up the current group options.
    refreshCell((CrossTabCell) gc);
  }

  @Override
  void release() {
    // The summary labels are disposed before the base release runs.
    clearSummaryLabels();
    super.release();
  }

  /**
   * Gives each cell of this new group that shows no summary yet one field object per summary, in
   * the cell's own grid format when the grid has object formats.
   */
  void initSummaries(List<FieldDefinition> fields, List<ObjectInGridFormatOptions> formats)
  {
    GridObject grid = objectDefinition.getGridObject();
    for (int c = 0, n = getCellCount(); c < n; c++)
    {
      GridCell cell = getCell(c);
      if (cell.getFieldCount() != 0)
      {
        continue;
      }
      ObjectInGridFormatOptions format = formats.isEmpty() ? null : grid.getObjectFormat(cell);
      for (int i = 0; i < fields.size(); i++)
      {
        cell.insertField(fields.get(i), format, i);
      }
    }
  }

  /** get the group condition object */
  private CrossTabGroupCondition getGroupCondition()
  {
    assert (super.condition != null);

    return ((CrossTabGroupCondition) super.condition);
  }

  /** set the group condition object and apply its group options */
  @Override
  void setCondition(GridGroupCondition i)
  {
    super.setCondition(i);
    // Assumes the condition is a CrossTabGroupCondition; any other type throws ClassCastException
    // here.
    applyGroupOptions(((CrossTabGroupCondition) i).getOptionsImpl());
  }

  /** get the group options object */
  GroupOptions getGroupOptions()
  {
    return this.getGroupCondition().getOptionsImpl();
  }

  /**
   * The flag CrossTabFormatter's group hook reads (isRowGroupHidden: the subtotal rows of the
   * group above a level are hidden when that group has it): the group's "suppress subtotal"
   * option.
   */
  @Override
  public boolean isKeepTogether()
  {
    return getGroupOptions().isSuppressRowColumnTotals();
  }

  /**
   * Whether the totals (subtotal summaries) of this row group are shown: not suppressed by its
   * "suppress subtotal" option. The row form of CrossTabColumn.isTotalVisible
   * (FormattedCrossTabRow.isSummaryVisible sits where FormattedCrossTabColumn.isTotalVisible
   * does).
   */
  public boolean isSummaryVisible()
  {
    return !getGroupOptions().isSuppressRowColumnTotals();
  }

  /**
   * apply group options to the enclosed group condition object, set to the default formula text and
   * refresh the cells accordingly
   */
  void applyGroupOptions(GroupOptions options)
  {
    // first set the group options on the group condition
    this.getGroupCondition().setOptions(options, this);

    // ensure formula text does not conflict with another name in the cross-tab
    String baseName = super.condition.getGroupField().getBaseName();
    String suffix = baseName;
    int serial = 0;

    // Tries the base name, then base_0, base_1 and so on until a name is not in use. For example,
    // if "Region" and "Region_0" are taken, the result is "Region_1".
    while (CrossTabDefinition.isNameTaken((CrossTabDefinition) super.objectDefinition, suffix, this.getLevel() + 1, true))
    {
      suffix = baseName + "_" + (serial++);
    }

    setFormulaText(suffix);

    // refresh the cells to pick up any changes
    refreshCells();
  }

  /** refresh the cells */
  private void refreshCells()
  {
    int nc = getCellCount();

    for (int c = 0; c < nc; c++)
    {
      refreshCell((CrossTabCell) getCell(c));
    }
  }


  /** refresh a single cell */
  private void refreshCell(CrossTabCell ctc)
  {
    ctc.refresh();
  }

  /** test for whether to render a row or column */
  public boolean shouldRender(int nVisibleLevels)
  {
    // the last row level is rendered only when there are column levels
    CrossTabDefinition ctDef = (CrossTabDefinition) objectDefinition;
    return ((nVisibleLevels != ctDef.getGroupRowCount() - 1) || ctDef.getGroupColumnCount() != 0);
  }

  // also look in the summary labels
  @Override
  protected boolean containsObject(ReportObject fo)
  {
    int nSummaryLabel = getSummaryLabelCount();
    for (int i = 0; i < nSummaryLabel; i++)
    {
      // A null object never matches a label; the search falls through to the base class.
      if (fo == null || !fo.equals(getSummaryLabel(i)))
      {
        continue;
      }
      else
      {
        return true;
      }
    }
    return super.containsObject(fo);
  }

  // also look in the summary labels
  @Override
  protected boolean resolveReference(ReportObject fo, ReportObjectReference ror)
  {
    int nSummaryLabel = getSummaryLabelCount();
    for (int i = 0; i < nSummaryLabel; i++)
    {
      if (fo == null || !fo.equals(getSummaryLabel(i)))
      {
        continue;
      }
      // Reference slots 0 and 1 belong to the base objects, so label i is stored as i + 2.
      // getObjectByReference undoes this offset.
      ror.labelNumber = i + 2;
      return true;
    }

    return super.resolveReference(fo, ror);
  }

  // references from 2 on point to the summary labels
  @Override
  protected ReportObject getObjectByReference(ReportObjectReference ror)
  {
    if (ror.labelNumber < 2)
    {
      return super.getObjectByReference(ror);
    }
    else if (ror.labelNumber - 2 >= getSummaryLabelCount())
    {
      return null;
    }
    else
    {
      return getSummaryLabel(ror.labelNumber - 2);
    }
  }


  // position the summary labels, then the other objects
  @Override
  protected void layoutObjects(TwipPoint point)
  {
    TwipPoint point2 = point;
    // Position the label(s) to the left of the object
    int nSummaryLabels = summaryLabels.size();
    if (nSummaryLabels > 0)
    {
      GridObject gridobject = this.getObjectDefinition().getGridObject();
      assert gridobject != null;

      int numberOfBorders = getTopPadding() + getBottomPadding();

      int totalPadding = getLeftPadding() + getRightPadding();
      // The point is first moved left by the horizontal padding.
      point2 = point2.addXOffset(-1 * totalPadding);
      int labelHeight = 0;

      TextObject label1 = summaryLabels.get(0);
      assert label1 != null;
      // The first label's width is used as the column width for every label. computeSize makes all
      // label widths equal.
      int textHeight = label1.getWidth();
      labelHeight = point2.x - textHeight;
      // Labels are stacked downward from the row top plus the vertical padding. Each later label
      // starts below the previous one's height plus the bottom padding.
      int nextStartYPoint = position.y + numberOfBorders;
      for (int loop = 0; loop < nSummaryLabels; loop++)
      {
        TextObject label = summaryLabels.get(loop);
        assert label != null;
        label.setX(labelHeight);
        label.setY(nextStartYPoint);

        nextStartYPoint = nextStartYPoint + getBottomPadding() + label.getHeight();
      }//for ends

      // The point then moves left again by the padding, the label width and the vertical divider
      // line, so the base objects are laid out to the left of the labels.
      point2 = point2.addXOffset(-1 * (totalPadding + textHeight));
      point2 = point2.addXOffset(-1 * gridobject.getLineWidth(LineInGridType.rowLabelsVerticalLines));
    }//if ends
    super.layoutObjects(point2);
  }//layoutObjects ends



  //Computes the size, then the sizes of the summary labels.
  @Override
  protected void computeSize()
  {
    //compute the base size first
    super.computeSize();

    CrossTabCell ctc = (CrossTabCell) getCell(0);

    // A row with no first cell keeps its base size, and its labels are left untouched.
    if (ctc == null)
      return;

    //Get all the Summary objects width. All summary labels for a row needs to be
    //of the same width to make sense. So find the largest summary label from the
    //set of labels in that row and and set the width of all the other labels to equal
    //to be that size.
    int maxWidth = 0;
    int nestedLabels = getSummaryLabelCount();
    for (int i = 0; i < nestedLabels; i++)
    {
      // Label heights are taken from the first cell's summary objects, which is only valid for a
      // cell of type 0.
      assert ctc.getArrangement().getValue() == 0;

      int height = ctc.getFieldObject(i).getHeight();
      TextObject tObj = getSummaryLabel(i);
      if (tObj.getWidth() > maxWidth)
      {
        maxWidth = tObj.getWidth();
      }
      // Each label's height is matched to the summary it names.
      getSummaryLabel(i).setHeight(height);

    }

    //Loop thru the labels and set the largest width.
    int nSummaryLabelCount = getSummaryLabelCount();
    for (int i = 0; i < nSummaryLabelCount; i++)
    {
      getSummaryLabel(i).setWidth(maxWidth);
    }
  }


  // --------------------------------------------------------------------------
  // available summary fields
  // --------------------------------------------------------------------------


  /** get the summary labels, which may be empty */
  public List<TextObject> getSummaryLabels()
  {
    return summaryLabels;
  }


  /** create text objects for the summary fields, and automatically add them to the row */
  void createSummaryLabels(ObjectInGridFormatOptions options)
  {
    // wipe out any existing labels
    clearSummaryLabels();
    // get summary count fields
    CrossTabDefinition ctDef = (CrossTabDefinition) this.getObjectDefinition();
    assert ctDef != null;

    CrossTabObject ctObject = (CrossTabObject) ctDef.getGridObject();
    assert ctObject != null;

    int nSummaryLabels = ctDef.getSummaryCount();
    for (int loop = 0; loop < nSummaryLabels; loop++)
    {
      // get the summarized field
      SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition) ctDef.getSummaryField(loop);
      FieldDefinition fd = sumFieldDef.getDataField();
      assert fd != null;
      // create a text object
      TextObject label = TextObject.createInGrid(ctObject, fd.getDisplayName(), options);
      CrossTabObject.applyDefaultFormat(ctObject.getDefinition(), label);
      summaryLabels.add(label);
    }//for ends

    updateSummaryLabelNames();
  }


  /** insert a single summary label at a position into the row */
  void insertSummaryLabel(int position, ObjectInGridFormatOptions options)
  {
    // insert a label
    CrossTabDefinition ctDef = (CrossTabDefinition) this.getObjectDefinition();
    assert ctDef != null;

    CrossTabObject ctObject = (CrossTabObject) ctDef.getGridObject();
    assert ctObject != null;

    assert position < ctDef.getSummaryCount();

    // get the summarized field
    SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition) ctDef.getSummaryField(position);

    FieldDefinition fd = sumFieldDef.getDataField();
    assert fd != null;
    // create a text object
    TextObject label = TextObject.createInGrid(ctObject, fd.getDisplayName(), options);
    // This takes the report definition as the context, where createSummaryLabels uses the grid
    // object's report context.
    CrossTabObject.applyDefaultFormat((ReportDefinitionModel) ctDef.getReportDefinition(), label);

    // set width to match
    if (summaryLabels.size() > 0)
    {
      label.setWidth(summaryLabels.get(0).getWidth());
    }

    summaryLabels.add(position, label);
    updateSummaryLabelNames();
  }


  /** remove a single summary label from the summary labels in a row */
  void removeSummaryLabel(int index)
  {
    assert (index < summaryLabels.size());

    ReportObject obj = (ReportObject) summaryLabels.remove(index);
    obj.unregisterName();

    updateSummaryLabelNames();
  }


  /** remove all summary labels */
  void clearSummaryLabels()
  {
    Iterator it = summaryLabels.iterator();
    while (it.hasNext())
    {
      ReportObject label = (ReportObject) it.next();
      // Each label is removed before it is disposed, so the list never holds a disposed label.
      it.remove();
      label.unregisterName();
    }
    summaryLabels.clear();
  }


  /** if this row has labels */
  public boolean hasSummaryLabels()
  {
    if (summaryLabels.size() == 0)
    {
      return (false);
    }

    return (true);
  }


  /** get the number of summary labels */
  public int getSummaryLabelCount()
  {
    return (summaryLabels.size());
  }


  /**
   * get the summary label at a particular index
   * 
   * @return null if index out of range
   */
  public TextObject getSummaryLabel(int i)
  {
    // A negative index is not caught here and throws from the list.
    if (i >= summaryLabels.size())
    {
      return (null);
    }

    return (summaryLabels.get(i));
  }

  @Override
  final ReportObject findObjectByFormula(FormatFormulaFieldDefinition fd, ReportObjectPropertiesEnum formatKind)
  {

    // first look in base class
    ReportObject ro = super.findObjectByFormula(fd, formatKind);

    if (ro != null)
    {
      return (ro);
    }

    // look in summary labels
    int nl = this.getSummaryLabelCount();

    for (int l = 0; l < nl; l++)
    {
      // get the text object
      TextObject to = this.getSummaryLabel(l);

      // check for null: just in case
      if (to == null)
      {
        continue;
      }

      // compare the desired format
      if (to.getObjectProperties().getFormulaDefinition(formatKind) == fd)
      {
        return (to);
      }
    }

    // not found, so fail
    return (null);
  }


  /**
   * @return the height of a label within this row
   */
  public int getLabelHeight(int idx)
  {
    TextObject label = getSummaryLabel(idx);
    if (label != null)
    {
      // The padding is counted twice: 2 * bottom padding for the height, and 2 * (left + right)
      // padding for the width.
      return label.getHeight() + 2 * this.getBottomPadding();
    } // endif
    return 0;
  }


  /**
   * @return the width of a label within this row
   */
  public int getLabelWidth(int idx)
  {
    TextObject label = getSummaryLabel(idx);
    if (label != null)
    {
      return (label.getWidth() + 2 * getLeftPadding() + 2 * getRightPadding());
    } // endif
    return 0;
  }


  /**
   * @return the height of a cell within this row
   */
  public int getCellHeight()
  {
    CrossTabCell ctc = (CrossTabCell) cells.get(0);

    assert ctc != null;

    return ctc.getSize().getHeight();
  }


  /**
   * @return the content size of this row without the summary labels
   */
  @Override
  protected TwipSize getContentSize()
  {
    TwipSize ts = super.getContentSize();
    int contentWidth = ts.cx;

    GridObjectDefinition god = this.getObjectDefinition();
    assert god != null;

    GridObject go = god.getGridObject();

    assert go != null;

    if (this.hasSummaryLabels())
    {
      int labelWidth = this.getLabelWidth(0);
      int labelDivideWidth = go.getLineWidth(LineInGridType.rowLabelsVerticalLines);
      // The first label's width plus the divider line width is taken off the content width.
      contentWidth = contentWidth - (labelWidth + labelDivideWidth);
    }

    return (new TwipSize(contentWidth, ts.cy));

  }


  /**
   * save this group line to the report file
   * 
   * @throws ArchiveException
   */
  @Override
  void saveRecord(ITslvOutputRecordArchive oa, ReportDefinitionModel rc) throws SaveLoadException, ArchiveException
  {
    // write the header record
    oa.startRecord(8657, 3072, 1);

    super.saveRecord(oa, rc);
    // Stored as unsigned 16-bit, so more than 65535 labels would not round-trip.
    oa.storeInt16u(summaryLabels.size());

    oa.endRecord();

    // save the child records
    saveObjects(oa, rc);

    oa.startRecord(8658, 3072, 0);
    oa.endRecord();
  }

  @Override
  void load(IInputArchive ia) throws SaveLoadException
  {
    super.load(ia);

    int summaryCount = ia.loadInt16u();
    GridObject go = objectDefinition.getGridObject();

    Section s = go.getSection();

    for (int i = 0; i < summaryCount; i++)
    {
      TextObject to = (TextObject) ReportObjectFactory.readObject(ia, s);
      to.loadFrom(ia, go);
      to.setPosition(TwipPoint.LoadFrom(ia));
      to.setSize(TwipSize.LoadFrom(ia));
      // A loaded label that the document resolves by its own name is unregistered, so the
      // label is only held by this row.
      if ((to.getName() != null) && (go.getReportDocument().getObjectByName(to.getName()) == to))
      {
        to.unregisterName();
      }
      summaryLabels.add(to);
    }

    // adjust names
    updateSummaryLabelNames();
  }


  @Override
  public void save(IOutputArchive oa) throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.save(oa);

    int labelCount = summaryLabels.size();
    oa.storeInt16u(labelCount);

    for (int i = 0; i < labelCount; i++)
    {
      TextObject to = summaryLabels.get(i);
      to.saveToArchive(oa);
      to.getPosition().saveContentsIn(oa);
      to.getSize().saveContentsIn(oa);
    }

  }


  // save the cell records, then the summary label records
  @Override
  protected void saveObjects(ITslvOutputRecordArchive oa, ReportDefinitionModel rc) throws SaveLoadException,
    ArchiveException
  {
    super.saveObjects(oa, rc);

    int labelCount = summaryLabels.size();
    for (int i = 0; i < labelCount; i++)
    {
      TextObject to = summaryLabels.get(i);
      to.saveTslv(oa, rc);
    }
  }


  /**
   * load cross-tab row from the report file; the row is put at its index in the definition before
   * its records load, so the group name field it holds finds its group options there
   * 
   * @throws ArchiveException
   */
  static CrossTabRow loadRow(ITslvInputRecordArchive ia, GridObjectDefinition god, AreaPair.GroupAreaPair gap, int index) throws SaveLoadException, ArchiveException
  {
    CrossTabRow ctRow = new CrossTabRow(god.getReportDefinition());
    god.getRows().set(index, ctRow);

    ctRow.loadRecordsFrom(ia, god, gap);

    return (ctRow);
  }

  void loadRecordsFrom(ITslvInputRecordArchive ia, GridObjectDefinition god, AreaPair.GroupAreaPair gap) throws SaveLoadException, ArchiveException
  {
    this.objectDefinition = god;

    assert (objectDefinition != null);

    // load header
    ia.loadNextRecord(8657, 3072, 8001);

    super.loadRecord(ia);

    // reserve label slots
    int summaryCount = 0;
    // Older header records may end before the label count; in that case the row is loaded with no
    // labels.
    if (ia.getNBytesLeftInRecord() > 0)
    {
      summaryCount = ia.loadInt16u();
    }
    for (int i = 0; i < summaryCount; i++)
    {
      // Null placeholders reserve the slots; readRecordArea fills them in the same order
      // writeChildren wrote them.
      summaryLabels.add(null);
    }

    ia.skipRestOfRecord();

    // load the child records
    loadLayout(ia , gap);

    // load tail
    ia.loadNextRecord(8658, 3072, 8001);
    ia.skipRestOfRecord();
  }


  // load the cell records, then the summary label records
  @Override
  protected void loadLayout(ITslvInputRecordArchive ia , AreaPair.GroupAreaPair gap) throws SaveLoadException, ArchiveException
  {
    super.loadLayout(ia, gap);
    int nSummaryLabelCount = getSummaryLabelCount();

    if (nSummaryLabelCount > 0)
    {
      GridObjectDefinition grondef = this.getObjectDefinition();

      assert grondef != null;

      GridObject grobjdef = grondef.getGridObject();

      assert grobjdef != null;

      ReportDefinitionModel context = grobjdef.getDefinition();

      for (int j = 0; j < nSummaryLabelCount; j++)
      {
        // Label records come after the cell records, matching writeChildren.
        TextObject to = (TextObject) TextObject.load(ia, context, (IReportObjectContainer) grobjdef);
        summaryLabels.set(j, to);
      }

      updateSummaryLabelNames();
    }
  }


  /** collect the fields used directly or indirectly on this row */
  @Override
  public void collectDependencies(Set<FieldDefinition> deps, DependencyFieldSetOptions dfsOptions)
  {
    super.collectDependencies(deps, dfsOptions);

    // collect from row summary labels
    int sc = this.getSummaryLabelCount();

    for (int s = 0; s < sc; s++)
    {
      this.getSummaryLabel(s).collectDependencies(deps, dfsOptions);
    }
  }

  // fix up names, including the summary labels
  @Override
  void updateNames()
  {
    super.updateNames();
    updateSummaryLabelNames();
  }

  // fix up names, summary labels
  private void updateSummaryLabelNames()
  {
    // Names are position-based, e.g. "<row>_SummaryLabel0", so they are rebuilt after every insert
    // or removal. Null placeholders are skipped.
    String baseName = getBaseName() + "_SummaryLabel";

    for (int l = 0; l < getSummaryLabelCount(); l++)
    {
      TextObject to = this.getSummaryLabel(l);

      if (to == null)
      {
        continue;
      }

      to.setName(baseName + l);
    }
  }


  // the summary labels of this row
  private List<TextObject> summaryLabels = new ArrayList<>();

}
