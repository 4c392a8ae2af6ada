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
  private List d = new ArrayList();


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
    E();
    super.do_ = row.t();
    super.definition = row.getDefinition();
    super.if_ = row.char_();
    super.new_ = row.if_();
    super.for_ = row.d();
    super.a = row.D();
    super.case_ = row.f();
    super.c = row.e();
    super.goto_ = row.k();
    super.char_ = row.A();
    super.long_ = row.q();

    // We need to re-compute a whole pile of things.

    try__2();
  }


  @Override
  void addCell(GridCell pasteee)
  {
    super.addCell(pasteee);

    a((CrossTabCell)pasteee);
  }


  @Override
  void releaseObjects()
  {
    // Text objects are released before the base class cleanup runs.
    F();
    super.releaseObjects();
  }


  @Override
  void setCondition(GridGroupCondition groupCondition)
  {
    super.setCondition(groupCondition);

    // These group options are going to be applied to all the cells in this
    // column also.
    a groupOptions = ((CrossTabGroupCondition)groupCondition).sw();

    a(groupOptions);
  }


  a K()
  {
    return this.M().sw();
  }


  void a(a newData)
  {
    this.M().a(newData, this);

    FieldDefinition sortField = this.condition.ss();
    String firstName = sortField.getName();
    String tempName = firstName;
    int tempIndx = 0;
    // Tries the sort field's name first, then appends "_0", "_1" and so on until no clash is
    // found. If "Sum" and "Sum_0" are both taken, the name becomes "Sum_1".
    while (CrossTabDefinition.a((CrossTabDefinition)definition, tempName, q() + 1, false))
    {
      // Name is already taken - so we need to try again
      tempName = firstName + "_" + tempIndx++;
    }

    a(tempName);


    // Runs after the rename, so every cell picks up the updated group data.
    G();
  }


  private void G()
  {
    // Make sure all the cells in the column have this group's information
    int count = getCellCount();
    for (int i = 0; i < count; i++)
    {
      CrossTabCell cell = (CrossTabCell)getCell(i);
      a(cell);
    }

  }


  private void a(CrossTabCell pasteee)
  {

    pasteee.e();
  }


  @Override
  protected void finishObjects()
  {
    int count = I();

    for (int i = 0; i < count; i++)
    {
      TextObject textObject = e(i);

      // Slots can still be null placeholders during loading, so they are skipped.
      if (textObject != null)
      {
        textObject.bc();
      }
    }


    super.finishObjects();
  }


  @Override
  protected void prepareText()
  {
    int count = I();

    for (int i = 0; i < count; i++)
    {
      TextObject textObject = e(i);

      if (textObject != null)
      {
        textObject.bn();
      }
    }


    super.prepareText();
  }


  @Override
  protected boolean containsObject(ReportObject checkee)
  {
    int count = I();

    for (int i = 0; i < count; i++)
    {
      ReportObject testee = e(i);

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
    int count = I();

    for (indx = 0; indx < count; indx++)
    {
      ReportObject testee = e(indx);

      if (object.equals(testee))
      {
        // Text object references are stored offset by 2, so values 0 and 1 stay with the base
        // class. For example, the text object at index 3 is recorded as 5.
        reference.objectNumber = indx + 2;

        return true;
      }
    }


    return super.matchReference(object, reference);
  }


  @Override
  protected ReportObject getObjectByReference(ReportObjectReference ref)
  {
    // This is the reverse of the mapping above: values below 2 go to the base class, and a value
    // of 2 or more selects text object do_ - 2.
    if (ref.objectNumber < 2)
    {
      return super.getObjectByReference(ref);
    }


    CrystalAssert.assertTrue(ref.objectNumber - 2 < I());

    // The assert alone does not stop execution, so an out-of-range reference still fails here
    // instead of reaching e(), which would return null.
    if (ref.objectNumber - 2 >= I())
    {
      throw new IndexOutOfBoundsException();
    }


    return e(ref.objectNumber - 2);
  }


  @Override
  protected void setPosition(TwipPoint reference)
  {
    int count = d.size();

    if (count > 0)
    {
      GridObject obj = getDefinition().getGridObject();
      CrystalAssert.assertTrue(obj != null);

      int tlge = getTopPadding() + getBottomPadding();
      int tlge2 = getLeftPadding() + getRightPadding();

      reference = reference.translateY(-1 * tlge);


      TextObject obj1 = (TextObject)d.get(0);
      CrystalAssert.assertTrue(obj1 != null);
      int baseHeight = obj1.getBaseHeight();

      int position = reference.y - baseHeight;
      int top = tlge2 + this.position.x;

      int space = getRightPadding();

      // A zero or negative cell value adds no extra spacing.
      if (this.L() > 0)
      {
        space += this.L();
      }

      // Place the text objects one after another, separated by the spacing.
      for (int i = 0; i < count; i++)
      {
        TextObject obj2 = (TextObject)d.get(i);
        CrystalAssert.assertTrue(obj2 != null);

        obj2.setLeft(top);
        obj2.setTop(position);

        // Each object starts below the previous one by the spacing plus its be(). With getRightPadding()=20,
        // L()=40 and be()=200, the tops are top, top+260 and top+520.
        top += space + obj2.getBaseWidth();
      }


      // This shift is applied on top of the one at 266 before the point reaches the base class.
      reference = reference.translateY(-1 * (tlge + baseHeight));
      reference = reference.translateY(-1 * obj.if__12(GridObjectFormattingOptions.LineInGridObjectType.r));
    }


    super.setPosition(reference);
  }


  public int L()
  {
    if (getCellCount() == 0)
    {
      return 0;
    }
    CrossTabCell cell = (CrossTabCell)cells.get(0);
    CrystalAssert.assertTrue(cell != null);
    return cell.h();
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


    int count = this.I();

    for (int i = 0; i < count; i++)
    {
      CrystalAssert.assertTrue(cell.g().a() == 1);

      int width = cell.int__2(i).getBaseWidth();

      // Also - I will snag the height while I am at it.
      TextObject obj = this.e(i);

      if (obj.getBaseHeight() > maxHeight)
      {
        maxHeight = obj.getBaseHeight();
      }


      this.e(i).t(width);
    }
    count = this.I();

    // A second pass is needed because the maximum is known only after every object has been seen;
    // all text objects then share that value.
    for (int i = 0; i < count; i++)
    {
      this.e(i).s(maxHeight);
    }

  }


  public List J()
  {
    return d;
  }


  private void a(TextObject object, int i)
  {

    ReportObjectProperties properties = object.getProperties();

    if (properties.vW())
    {
      properties = properties.bH(false);
      object.setProperties(properties);
    }

    object.a(AlignmentType.c);

    int width = 0;
    if (getCellCount() > 0)
    {

      FieldObject summary = getCell(0).int__2(i);

      if (summary != null)
      {
        width = summary.getBaseWidth();
      }
    }


    CrystalAssert.assertTrue(else__2() != null);

    x context = (x)getDefinition().h();

    TwipSize firstSize = context.bA(1).a(object.getTextDefinition().ht());
    int lines = 1;
    // lines is fixed at 1, so this is just firstSize's height. With 2 lines and a height of 240 it
    // would be 490, allowing 10 per extra gap.
    object.s(firstSize.getHeight() * lines + (lines - 1) * 10);
    // Uses the larger of the label width and the summary field width.
    object.t(firstSize.getWidth() > width ? firstSize.getWidth() : width);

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
        FieldObject field = cell.int__2(i);
        field.t(firstSize.getWidth());
      }
    }

  }


  void do__2(ObjectInGridFormatOptions properties)
  {
    // Rebuilds the list from scratch with one text object per summary field, in summary order.
    d.clear();
    CrossTabDefinition def = (CrossTabDefinition)getDefinition();
    CrystalAssert.assertTrue(def != null);
    CrossTabObject crossTabObject = (CrossTabObject)def.for_();
    CrystalAssert.assertTrue(crossTabObject != null);
    TextObject obj;

    int count = def.l();

    for (int i = 0; i < count; i++)
    {

      SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)def.goto_(i);

      FieldDefinition myfieldDef = summaryFieldDef.jM();
      CrystalAssert.assertTrue(myfieldDef != null);

      obj = TextObject.a(crossTabObject, myfieldDef.getPlainName(), properties);

      a(obj, i);

      d.add(obj);
    }

  }


  void a(List objects)
  {
    d.clear();
    int c = objects.size();

    for (int i = 0; i < c; i++)
    {
      TextObject obj = (TextObject)objects.get(i);

      // all cross-tab objects have these attributes
      a(obj, i);

      d.add(obj);
    }

  }


  /**
   * Insert a new text object into the column's text object list. 
* @param index int  the index in the list. 
* @param properties ObjectInGridFormatOptions
   */
  void a(int index, ObjectInGridFormatOptions properties)
  {
    CrossTabDefinition def = (CrossTabDefinition)getDefinition();
    CrystalAssert.assertTrue(def != null);
    CrossTabObject crossTabObject = (CrossTabObject)def.for_();
    CrystalAssert.assertTrue(crossTabObject != null);

    SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)def.goto_(index);
    FieldDefinition myfieldDef = summaryFieldDef.jM();
    CrystalAssert.assertTrue(myfieldDef != null);

    TextObject obj = TextObject.a(crossTabObject, myfieldDef.getPlainName(), properties);

    CrossTabObject.a(((x)def.h()), obj);

    if (d.size() > 0)
    {
      // Copies the first existing object's aT() so every text object shares the same value.
      obj.s(((TextObject)d.get(0)).getBaseHeight());
    }


    // Later objects move up one index; index must be between 0 and size().
    d.add(index, obj);
  }


  /**
   * Remove a text object from the column's text object list. 
* @param index int  the index (0 based) or the text object.
   */
  void f(int index)
  {
    // Only an assert; an index that is out of range is still rejected by List.remove.
    CrystalAssert.assertTrue(index < d.size());

    ReportObject obj = (ReportObject)d.remove(index);

    obj.az();
  }


  void F()
  {
    Iterator iter = d.iterator();

    while (iter.hasNext())
    {
      ReportObject obj = (ReportObject)iter.next();
      // The object is taken out of the list before az() runs on it.
      iter.remove();

      obj.az();
    }

  }


  /**
   * Does this object have any text objects. 
* @return boolean true if the there are text objects, false otherwise.
   */
  public boolean H()
  {
    if (I() == 0)
    {
      return false;
    }
    return true;
  }


  public int I()
  {
    return d.size();
  }


  /**
   * Get a text object at a specified index from the cross-tab's text object
   * cache. 
* @param index int  the numeric index ( 0 based ).
* @return TextObject
   */
  public TextObject e(int index)
  {
    // Returns null for any index past the end, but a negative index still throws from List.get.
    if (index >= d.size())
    {
      return null;
    }

    return (TextObject)d.get(index);
  }


  @Override
  final ReportObject findObjectByFormula(FormatFormulaFieldDefinition formulaFieldDefinition, String formulaName)
  {
    ReportObject formula = super.findObjectByFormula(formulaFieldDefinition, formulaName);
    if (formula != null)
    {
      return formula;
    }

    for (int i = 0; i < this.I(); i++)
    {
      TextObject cellTextObject = e(i);
      if (cellTextObject != null)
      {
        FormatFormulaFieldDefinition formulaDefinition = cellTextObject.getProperties().ao(formulaName);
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
  public int c(int columnIndex)
  {
    TextObject obj = e(columnIndex);
    if (obj != null)
    {
      // Adds margins on both sides. With aT()=1000, getTopPadding()=30 and getBottomPadding()=15 the result is 1090.
      int columnWidth = obj.getBaseHeight() + 2 * getTopPadding() + 2 * getBottomPadding();
      return columnWidth;
    }
    return 0;
  }


  /**
   * Get the object's height. 
   * @param columnIndex int  the repeating objects index pair value.
* @return int
   */
  public int d(int columnIndex)
  {
    TextObject obj = e(columnIndex);
    if (obj != null)
    {
      // With be()=200 and getRightPadding()=20 the result is 240.
      int objHeight = obj.getBaseWidth() + 2 * getRightPadding();
      return objHeight;
    }
    return 0;
  }

  /**
   * Get the width of the column's first cell. 
* @return int
   */
  public int N()
  {
    if (getCellCount() == 0)
    {
      return 0;
    }

    CrossTabCell cell = (CrossTabCell)cells.get(0);
    CrystalAssert.assertTrue(cell != null);

    int cellWidth = cell.do_().getWidth();

    return cellWidth;
  }


  private CrossTabGroupCondition M()
  {
    CrystalAssert.assertTrue(this.condition != null);
    CrossTabGroupCondition condition = (CrossTabGroupCondition)this.condition;

    return condition;
  }


  @Override
  public boolean canPrintOnPage(int rowIndx)
  {
		// Returns false only for the last row index, and only when definition.e() is non-zero.
		if ((rowIndx == (this.definition.if_() - 1))
		    && (this.definition.e() != 0))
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

    int count = d.size();
    // The count comes before the objects so the reader can reserve that many slots.
    writer.writeCount(count);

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
    int count = d.size();
    // Objects are written in list order; the reader puts them back into the same positions.
    while (current < count)
    {
      TextObject textObject = (TextObject)d.get(current);
      current++;
      textObject.a(writer, context);
    }
  }


  @Override
  public void save(IOutputArchive writer) throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.save(writer);

    int count = d.size();
    writer.writeCount(count);

    // Writes the count first, then for each object three parts in this fixed order.
    for (int i = 0; i < count; i++)
    {
      TextObject obj = (TextObject)d.get(i);

      obj.saveContentsIn(writer);
      obj.bU().a(writer);
      obj.a6().saveContentsIn(writer);
    }

  }


  static CrossTabColumn if__4(ITslvInputRecordArchive reader, GridObjectDefinition gridObjectInfo,
	AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException
  {
    CrossTabColumn column = new CrossTabColumn(gridObjectInfo.h());
    CrystalAssert.assertTrue(column != null);
    column.a(reader, gridObjectInfo, groupAreaPair);

    return column;
  }


  void a(ITslvInputRecordArchive reader, GridObjectDefinition gridObjectDefinition, AreaPair.GroupAreaPair groupAreaPair)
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
    // The count is read only when g() is positive; otherwise no text objects are expected.
    if (reader.g() > 0)
    {
      count = reader.readCount();
    }

    for (int i = 0; i < count; i++)
    {
      // Slots stay null until the read at 764 replaces them, so e(i) returns null in the meantime.
      d.add(null);
    }

    // Mark the object as ready for the read of text objects.
    reader.endRecord();
    // Must come after the placeholders are added, because the override below sizes its read loop
    // from I().
    a(reader, groupAreaPair);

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
      obj.a(reader, gridObject);
      // ay() is called only when the name resolves to this same instance.
      if (obj.getName() != null)
      {
        IReportDefinition rpt = gridObject.bE();
        if (rpt.lookupNamedObject(obj.getName()) == obj)
        {
          obj.ay();
        }
      }

      obj.a(TwipPoint.readFrom(reader));

      obj.setSize(TwipSize.LoadFrom(reader));
      d.add(obj);
    }

  }

  @Override
  protected void readObjects(ITslvInputRecordArchive reader, AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException
  {
    super.readObjects(reader, groupAreaPair);

    // if there are any placeholders on the textObject list, replace them
    // with real objects.
    int textObjectCount = I();
    if (textObjectCount > 0)
    {
      // read the objects
      GridObjectDefinition gridObjectDefinition = getDefinition();
      CrystalAssert.assertTrue(gridObjectDefinition != null);
      GridObject gridObject = gridObjectDefinition.getGridObject();
      CrystalAssert.assertTrue(gridObject != null);
      x context = gridObject.aE();

      for (int i = 0; i < textObjectCount; i++)
      {
        TextObject textObject = (TextObject)TextObject.a(reader, context, (IReportObjectContainer)gridObject);
        // Fills the placeholder slot at the same index it was reserved in.
        d.set(i, textObject);
      }

    }

  }

  @Override
  public void addDependenciesWithOptions(Set depSet, DependencyFieldSetOptions dependencyOptions)
  {
    super.addDependenciesWithOptions(depSet, dependencyOptions);

    int count = this.I();
    for (int i = 0; i < count; i++)
    {
      TextObject textObject = this.e(i);
      textObject.addDependentFields(depSet, dependencyOptions);
    }
  }
}
