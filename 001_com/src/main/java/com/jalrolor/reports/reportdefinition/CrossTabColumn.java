package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CrossTabColumn extends GridColumn
{
  private List textObjects = new ArrayList();


  private CrossTabColumn(IReportDefinition reportDefinition)
  {
    this.condition = new CrossTabGroupCondition(reportDefinition);
    CrystalAssert.assertTrue(this.condition != null);

  }


  CrossTabColumn(CrossTabDefinition definition, short levels)
  {
    super(definition, levels);
    this.condition = new CrossTabGroupCondition(definition.getReportDefinition());
    CrystalAssert.assertTrue(this.condition != null);

  }


  CrossTabColumn(CrossTabRow row)
  {
    this.condition = row.getCondition();
    int count = row.getCellCount();

    for (int i = 0; i < count; i++)
    {
      cells.add(row.getCell(i));
    }


    // Runs before the row's settings are copied across.
    attachCells();
    super.fieldObject = row.getFieldObject();
    super.definition = row.getDefinition();
    super.textObject = row.getTextObject();
    super.innerWidth = row.getInnerWidth();
    super.innerHeight = row.getInnerHeight();
    super.position = row.getPosition();
    super.size = row.getSize();
    super.enabled = row.isEnabled();
    super.formulaText = row.getFormulaText();
    super.color = row.getColor();
    super.level = row.getLevel();

    // We need to re-compute a whole pile of things.

    updateLayout();
  }


  @Override
  void addCell(GridCell pasteee)
  {
    super.addCell(pasteee);

    updateCell((CrossTabCell)pasteee);
  }


  @Override
  void releaseObjects()
  {
    // Text objects are released before the base class cleanup runs.
    clearTextObjects();
    super.releaseObjects();
  }


  @Override
  void setCondition(GridGroupCondition groupCondition)
  {
    super.setCondition(groupCondition);

    // These group options are going to be applied to all the cells in this
    // column also.
    GroupSortSpec groupOptions = ((CrossTabGroupCondition)groupCondition).getCrossTabGroupOptions();

    setGroupOptions(groupOptions);
  }


  GroupSortSpec getGroupOptions()
  {
    return this.getCrossTabGroupCondition().getCrossTabGroupOptions();
  }


  void setGroupOptions(GroupSortSpec newData)
  {
    this.getCrossTabGroupCondition().setGroupOptions(newData, this);

    FieldDefinition sortField = this.condition.getSortFieldDefinition();
    String firstName = sortField.getName();
    String tempName = firstName;
    int tempIndx = 0;
    // Tries the sort field's name first, then appends "_0", "_1" and so on until no clash is
    // found. If "Sum" and "Sum_0" are both taken, the name becomes "Sum_1".
    while (CrossTabDefinition.hasDuplicateGroupName((CrossTabDefinition)definition, tempName, getLevel() + 1, false))
    {
      // Name is already taken - so we need to try again
      tempName = firstName + "_" + tempIndx++;
    }

    updateFormulaText(tempName);


    // Runs after the rename, so every cell picks up the updated group data.
    updateCells();
  }


  private void updateCells()
  {
    // Make sure all the cells in the column have this group's information
    int count = getCellCount();
    for (int i = 0; i < count; i++)
    {
      CrossTabCell cell = (CrossTabCell)getCell(i);
      updateCell(cell);
    }

  }


  private void updateCell(CrossTabCell pasteee)
  {

    pasteee.applyGroupFormatting();
  }


  @Override
  protected void finishObjects()
  {
    int count = getTextObjectCount();

    for (int i = 0; i < count; i++)
    {
      TextObject textObject = getTextObject(i);

      // Slots can still be null placeholders during loading, so they are skipped.
      if (textObject != null)
      {
        textObject.finish();
      }
    }


    super.finishObjects();
  }


  @Override
  protected void prepareText()
  {
    int count = getTextObjectCount();

    for (int i = 0; i < count; i++)
    {
      TextObject textObject = getTextObject(i);

      if (textObject != null)
      {
        textObject.updateText();
      }
    }


    super.prepareText();
  }


  @Override
  protected boolean containsObject(ReportObject checkee)
  {
    int count = getTextObjectCount();

    for (int i = 0; i < count; i++)
    {
      ReportObject testee = getTextObject(i);

      if (checkee.equals(testee))
      {
        return true;
      }
    }

    return super.containsObject(checkee);
  }


  @Override
  protected boolean matchReference(ReportObject object, ReportObjectReference reference)
  {
    int indx;
    int count = getTextObjectCount();

    for (indx = 0; indx < count; indx++)
    {
      ReportObject testee = getTextObject(indx);

      if (object.equals(testee))
      {
        // Text object references are stored offset by 2, so values 0 and 1 stay with the base
        // class. For example, the text object at index 3 is recorded as 5.
        reference.labelNumber = indx + 2;

        return true;
      }
    }


    return super.matchReference(object, reference);
  }


  @Override
  protected ReportObject getObjectByReference(ReportObjectReference ref)
  {
    // This is the reverse of the mapping above: values below 2 go to the base class, and a value
    // of 2 or more selects text object labelNumber - 2.
    if (ref.labelNumber < 2)
    {
      return super.getObjectByReference(ref);
    }


    CrystalAssert.assertTrue(ref.labelNumber - 2 < getTextObjectCount());

    // The assert alone does not stop execution, so an out-of-range reference still fails here
    // instead of reaching getTextObject(), which would return null.
    if (ref.labelNumber - 2 >= getTextObjectCount())
    {
      throw new IndexOutOfBoundsException();
    }


    return getTextObject(ref.labelNumber - 2);
  }


  @Override
  protected void setPosition(TwipPoint reference)
  {
    int count = textObjects.size();

    if (count > 0)
    {
      GridObject obj = getDefinition().getGridObject();
      CrystalAssert.assertTrue(obj != null);

      int tlge = getTopPadding() + getBottomPadding();
      int tlge2 = getLeftPadding() + getRightPadding();

      reference = reference.translateY(-1 * tlge);


      TextObject firstTextObject = (TextObject)textObjects.get(0);
      CrystalAssert.assertTrue(firstTextObject != null);
      int baseHeight = firstTextObject.getBaseHeight();

      int position = reference.y - baseHeight;
      int top = tlge2 + this.position.x;

      int space = getRightPadding();

      // A zero or negative cell value adds no extra spacing.
      if (this.getCellSpacing() > 0)
      {
        space += this.getCellSpacing();
      }

      // Place the text objects one after another, separated by the spacing.
      for (int i = 0; i < count; i++)
      {
        TextObject textObject = (TextObject)textObjects.get(i);
        CrystalAssert.assertTrue(textObject != null);

        textObject.setLeft(top);
        textObject.setTop(position);

        // Each object starts below the previous one by the spacing plus its getBaseWidth(). With getRightPadding()=20,
        // getCellSpacing()=40 and getBaseWidth()=200, the tops are top, top+260 and top+520.
        top += space + textObject.getBaseWidth();
      }


      // This shift is applied on top of the one at 266 before the point reaches the base class.
      reference = reference.translateY(-1 * (tlge + baseHeight));
      reference = reference.translateY(-1 * obj.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE));
    }


    super.setPosition(reference);
  }


  public int getCellSpacing()
  {
    if (getCellCount() == 0)
    {
      return 0;
    }
    CrossTabCell cell = (CrossTabCell)cells.get(0);
    CrystalAssert.assertTrue(cell != null);
    return cell.getSpacing();
  }

  @Override
  protected void updateLayout()
  {
    int maxHeight = 0;

    super.updateLayout();

    CrossTabCell cell = (CrossTabCell)getCell(0);

    // With no first cell there is nothing to size from, so the text objects are left unchanged.
    if (cell == null)
    {
      return;
    }
    CrystalAssert.assertTrue(cell != null);


    int count = this.getTextObjectCount();

    for (int i = 0; i < count; i++)
    {
      CrystalAssert.assertTrue(cell.getArrangementType().getValue() == 1);

      int width = cell.getFieldObject(i).getBaseWidth();

      // Also - I will snag the height while I am at it.
      TextObject obj = this.getTextObject(i);

      if (obj.getBaseHeight() > maxHeight)
      {
        maxHeight = obj.getBaseHeight();
      }


      this.getTextObject(i).setWidth(width);
    }
    count = this.getTextObjectCount();

    // A second pass is needed because the maximum is known only after every object has been seen;
    // all text objects then share that value.
    for (int i = 0; i < count; i++)
    {
      this.getTextObject(i).setHeight(maxHeight);
    }

  }


  public List getTextObjects()
  {
    return textObjects;
  }


  private void formatSummaryLabel(TextObject object, int i)
  {

    ReportObjectProperties properties = object.getProperties();

    if (properties.isExpand())
    {
      properties = properties.setExpand(false);
      object.setProperties(properties);
    }

    object.setAlignment(AlignmentType.right);

    int width = 0;
    if (getCellCount() > 0)
    {

      FieldObject summary = getCell(0).getFieldObject(i);

      if (summary != null)
      {
        width = summary.getBaseWidth();
      }
    }


    CrystalAssert.assertTrue(getFontManager() != null);

    ReportDefinition context = (ReportDefinition)getDefinition().getReportDefinition();

    TwipSize firstSize = context.getLogicalFont(1).measureString(object.getTextDefinition().getPlainText());
    int lines = 1;
    // lines is fixed at 1, so this is just firstSize's height. With 2 lines and a height of 240 it
    // would be 490, allowing 10 per extra gap.
    object.setHeight(firstSize.getHeight() * lines + (lines - 1) * 10);
    // Uses the larger of the label width and the summary field width.
    object.setWidth(firstSize.getWidth() > width ? firstSize.getWidth() : width);

    // Once we've set the height, we need to update the width of all the
    // summaries in this column.

    if (firstSize.getWidth() > width)
    {
      int columns = getCellCount();

      // make sure all are the same width.
      for (int j = 0; j < columns; j++)
      {
        CrossTabCell cell = (CrossTabCell)getCell(j);
        CrystalAssert.assertTrue(cell != null);
        FieldObject field = cell.getFieldObject(i);
        field.setWidth(firstSize.getWidth());
      }
    }

  }


  void createTextObjects(ObjectInGridFormatOptions properties)
  {
    // Rebuilds the list from scratch with one text object per summary field, in summary order.
    textObjects.clear();
    CrossTabDefinition def = (CrossTabDefinition)getDefinition();
    CrystalAssert.assertTrue(def != null);
    CrossTabObject crossTabObject = (CrossTabObject)def.getGridObject();
    CrystalAssert.assertTrue(crossTabObject != null);
    TextObject obj;

    int count = def.getFieldCount();

    for (int i = 0; i < count; i++)
    {

      SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)def.getFieldDefinition(i);

      FieldDefinition myfieldDef = summaryFieldDef.getField();
      CrystalAssert.assertTrue(myfieldDef != null);

      obj = TextObject.createGridTextObject(crossTabObject, myfieldDef.getPlainName(), properties);

      formatSummaryLabel(obj, i);

      textObjects.add(obj);
    }

  }


  void setTextObjects(List objects)
  {
    textObjects.clear();
    int c = objects.size();

    for (int i = 0; i < c; i++)
    {
      TextObject obj = (TextObject)objects.get(i);

      // all cross-tab objects have these attributes
      formatSummaryLabel(obj, i);

      textObjects.add(obj);
    }

  }


  /**
   * Insert a new text object into the column's text object list. 
* @param index int  the index in the list. 
* @param properties ObjectInGridFormatOptions
   */
  void insertTextObject(int index, ObjectInGridFormatOptions properties)
  {
    CrossTabDefinition def = (CrossTabDefinition)getDefinition();
    CrystalAssert.assertTrue(def != null);
    CrossTabObject crossTabObject = (CrossTabObject)def.getGridObject();
    CrystalAssert.assertTrue(crossTabObject != null);

    SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)def.getFieldDefinition(index);
    FieldDefinition myfieldDef = summaryFieldDef.getField();
    CrystalAssert.assertTrue(myfieldDef != null);

    TextObject obj = TextObject.createGridTextObject(crossTabObject, myfieldDef.getPlainName(), properties);

    CrossTabObject.formatTextObject(((ReportDefinition)def.getReportDefinition()), obj);

    if (textObjects.size() > 0)
    {
      // Copies the first existing object's getBaseHeight() so every text object shares the same value.
      obj.setHeight(((TextObject)textObjects.get(0)).getBaseHeight());
    }


    // Later objects move up one index; index must be between 0 and size().
    textObjects.add(index, obj);
  }


  /**
   * Remove a text object from the column's text object list. 
* @param index int  the index (0 based) or the text object.
   */
  void removeTextObject(int index)
  {
    // Only an assert; an index that is out of range is still rejected by List.remove.
    CrystalAssert.assertTrue(index < textObjects.size());

    ReportObject obj = (ReportObject)textObjects.remove(index);

    obj.dispose();
  }


  void clearTextObjects()
  {
    Iterator iter = textObjects.iterator();

    while (iter.hasNext())
    {
      ReportObject obj = (ReportObject)iter.next();
      // The object is taken out of the list before dispose() runs on it.
      iter.remove();

      obj.dispose();
    }

  }


  /**
   * Does this object have any text objects. 
* @return boolean true if the there are text objects, false otherwise.
   */
  public boolean hasTextObjects()
  {
    if (getTextObjectCount() == 0)
    {
      return false;
    }
    return true;
  }


  public int getTextObjectCount()
  {
    return textObjects.size();
  }


  /**
   * Get a text object at a specified index from the cross-tab's text object
   * cache. 
* @param index int  the numeric index ( 0 based ).
* @return TextObject
   */
  public TextObject getTextObject(int index)
  {
    // Returns null for any index past the end, but a negative index still throws from List.get.
    if (index >= textObjects.size())
    {
      return null;
    }

    return (TextObject)textObjects.get(index);
  }


  @Override
  final ReportObject findObjectByFormula(FormatFormulaFieldDefinition formulaFieldDefinition, String formulaName)
  {
    ReportObject formula = super.findObjectByFormula(formulaFieldDefinition, formulaName);
    if (formula != null)
    {
      return formula;
    }

    for (int i = 0; i < this.getTextObjectCount(); i++)
    {
      TextObject cellTextObject = getTextObject(i);
      if (cellTextObject != null)
      {
        FormatFormulaFieldDefinition formulaDefinition = cellTextObject.getProperties().getFormulaFieldDefinition(formulaName);
        if (formulaDefinition == formulaFieldDefinition)
        {
          return cellTextObject;
        }
      }
    }

    return null;
  }


  /**
   * Get the column's width. 
   * @param columnIndex int the repeating column index.
* @return int
   */
  public int getTextObjectHeight(int columnIndex)
  {
    TextObject obj = getTextObject(columnIndex);
    if (obj != null)
    {
      // Adds margins on both sides. With getBaseHeight()=1000, getTopPadding()=30 and getBottomPadding()=15 the result is 1090.
      return obj.getBaseHeight() + 2 * getTopPadding() + 2 * getBottomPadding();
    }
    return 0;
  }


  /**
   * Get the object's height. 
   * @param columnIndex int  the repeating objects index pair value.
* @return int
   */
  public int getTextObjectWidth(int columnIndex)
  {
    TextObject obj = getTextObject(columnIndex);
    if (obj != null)
    {
      // With getBaseWidth()=200 and getRightPadding()=20 the result is 240.
      return obj.getBaseWidth() + 2 * getRightPadding();
    }
    return 0;
  }

  /**
   * Get the width of the column's first cell. 
* @return int
   */
  public int getCellWidth()
  {
    if (getCellCount() == 0)
    {
      return 0;
    }

    CrossTabCell cell = (CrossTabCell)cells.get(0);
    CrystalAssert.assertTrue(cell != null);

    return cell.getSize().getWidth();
  }


  private CrossTabGroupCondition getCrossTabGroupCondition()
  {
    CrystalAssert.assertTrue(this.condition != null);
    return (CrossTabGroupCondition)this.condition;
  }


  @Override
  public boolean canPrintOnPage(int rowIndx)
  {
		// Returns false only for the last row index, and only when definition.countRows() is non-zero.
		if ((rowIndx == (this.definition.getRowCount() - 1))
		    && (this.definition.countRows() != 0))
    {
      return false;
    }

    return true;
  }


  @Override
  void writeRecord(ITslvOutputRecordArchive writer, ReportDefinition context) throws SaveLoadException, ArchiveException
  {
    // Record 206 opens this column and 207 closes it; the reader checks the same ids in the same
    // order.
    writer.startRecord(206, 1792, 1);

    // Write p supers data
    super.writeRecord(writer, context);

    int count = textObjects.size();
    // The count comes before the objects so the reader can reserve that many slots.
    writer.writeLength(count);

    // Mark the TextObject[] section.
    writer.endRecord();

    writeObjects(writer, context);

    writer.startRecord(207, 1792, 0);

    // Finished writing text objects.  Mark the end with an "end" marker.
    writer.endRecord();
  }


  @Override
  protected void writeObjects(ITslvOutputRecordArchive writer, ReportDefinition context) throws SaveLoadException, ArchiveException
  {
    super.writeObjects(writer, context);

    // Write the TextObjects.
    int current = 0;
    int count = textObjects.size();
    // Objects are written in list order; the reader puts them back into the same positions.
    while (current < count)
    {
      TextObject textObject = (TextObject)textObjects.get(current);
      current++;
      textObject.writeRecord(writer, context);
    }
  }


  @Override
  public void save(IOutputArchive writer) throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.save(writer);

    int count = textObjects.size();
    writer.writeLength(count);

    // Writes the count first, then for each object three parts in this fixed order.
    for (int i = 0; i < count; i++)
    {
      TextObject obj = (TextObject)textObjects.get(i);

      obj.saveContentsIn(writer);
      obj.getPosition().writeTo(writer);
      obj.getSize().saveContentsIn(writer);
    }

  }


  static CrossTabColumn loadColumn(ITslvInputRecordArchive reader, GridObjectDefinition gridObjectInfo,
	AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException
  {
    CrossTabColumn column = new CrossTabColumn(gridObjectInfo.getReportDefinition());
    CrystalAssert.assertTrue(column != null);
    column.readBody(reader, gridObjectInfo, groupAreaPair);

    return column;
  }


  void readBody(ITslvInputRecordArchive reader, GridObjectDefinition gridObjectDefinition, AreaPair.GroupAreaPair groupAreaPair)
    throws SaveLoadException, ArchiveException
  {
    this.definition = gridObjectDefinition;
    CrystalAssert.assertTrue(this.definition != null);

    reader.startRecord(206, 1792, 101);

    // Let the base class load the objects it can instantiate.
    super.readRecord(reader);

    // Now load the TextObjects.
    //  Add an empty placeholder per TextObject, so that the later read
    //  knows how many to expect.
    int count = 0;
    // The count is read only when getRemainingRecordLength() is positive; otherwise no text objects are expected.
    if (reader.getRemainingRecordLength() > 0)
    {
      count = reader.readCount();
    }

    for (int i = 0; i < count; i++)
    {
      // Slots stay null until the read at 764 replaces them, so getTextObject(i) returns null in the meantime.
      textObjects.add(null);
    }

    // Mark the object as ready for the read of text objects.
    reader.endRecord();
    // Must come after the placeholders are added, because the override below sizes its read loop
    // from getTextObjectCount().
    readObjects(reader, groupAreaPair);

    reader.startRecord(207, 1792, 101);

    reader.endRecord();
  }


  @Override
  void load(IInputArchive reader) throws SaveLoadException
  {
    // Let the base class load the objects it can instantiate.
    super.load(reader);

    // Now load the TextObjects.
    int count = reader.readCount();

    GridObject gridObject = definition.getGridObject();
    Section section = gridObject.getSection();

    for (int i = 0; i < count; i++)
    {
      TextObject obj = (TextObject)ReportObjectFactory.readObject(reader, section);
      obj.loadContentsFrom(reader, gridObject);
      // unregisterName() is called only when the name resolves to this same instance.
      if (obj.getName() != null)
      {
        IReportDefinition rpt = gridObject.getReportDefinition();
        if (rpt.getReportObjectByName(obj.getName()) == obj)
        {
          obj.unregisterName();
        }
      }

      obj.setPosition(TwipPoint.readFrom(reader));

      obj.setSize(TwipSize.LoadFrom(reader));
      textObjects.add(obj);
    }

  }

  @Override
  protected void readObjects(ITslvInputRecordArchive reader, AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException
  {
    super.readObjects(reader, groupAreaPair);

    // if there are any placeholders on the textObject list, replace them
    // with real objects.
    int textObjectCount = getTextObjectCount();
    if (textObjectCount > 0)
    {
      // read the objects
      GridObjectDefinition gridObjectDefinition = getDefinition();
      CrystalAssert.assertTrue(gridObjectDefinition != null);
      GridObject gridObject = gridObjectDefinition.getGridObject();
      CrystalAssert.assertTrue(gridObject != null);
      ReportDefinition context = gridObject.getReportDefinition();

      for (int i = 0; i < textObjectCount; i++)
      {
        TextObject textObject = (TextObject)TextObject.readObjectRecord(reader, context, (IReportObjectContainer)gridObject);
        // Fills the placeholder slot at the same index it was reserved in.
        textObjects.set(i, textObject);
      }

    }

  }

  @Override
  public void addDependenciesWithOptions(Set depSet, DependencyFieldSetOptions dependencyOptions)
  {
    super.addDependenciesWithOptions(depSet, dependencyOptions);

    int count = this.getTextObjectCount();
    for (int i = 0; i < count; i++)
    {
      TextObject textObject = this.getTextObject(i);
      textObject.addDependentFields(depSet, dependencyOptions);
    }
  }
}
