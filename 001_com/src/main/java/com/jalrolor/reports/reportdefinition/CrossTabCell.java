/*
 * Models one cell of a cross-tab grid whose content is a FieldGrid of field objects, and passes
 * counts, lookups, sizing and positioning through to that grid. After each change to the grid's
 * content or geometry, layout() resizes the cell to the grid size plus spacing on each side and
 * clears the position cache. Field objects get the suppress-if-duplicate flag when the cell's row
 * or column group condition suppresses repeated values. A cell is saved as a 215 header record
 * around the superclass record, then the grid's own records, then an empty 216 end record.
 * loadCell reads these back in the same order into a cell made with the private constructor.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/*****************************************************************************
 * A CrossTabCell is a GridCell used in a cross tab.
 *
 ****************************************************************************/
public class CrossTabCell extends GridCell
{
  /**
   * Both constructors create the grid, so the methods that use it don't check for null except
   * afterLoad and resetState.
   */
  private FieldGrid fieldGrid = null; // grid of field objects in this cell

  // used when the cell is loaded from an archive
  private CrossTabCell()
  {
    // The grid starts with the INVALID arrangement, and its contents are filled in later by
    // fieldGrid.load in loadFromArchive.
    fieldGrid = new FieldGrid(FieldGrid.FieldGridArrangementType.INVALID);
  }

  CrossTabCell(GridObjectDefinition objectDefinition, GridRow row, GridColumn column,
    FieldGrid.FieldGridArrangementType arrangementType)
  {
    // The superclass stores the definition, row and column; hasSuppressedGroup later reads
    // conditions from that row and column.
    super(objectDefinition, row, column);

    fieldGrid = new FieldGrid(arrangementType);

  }

  /*************************************************************************************
   Passes the after-load step on to the field grid.
  *************************************************************************************/
  @Override
  void afterLoad()
  {
    // The whole grid is refreshed once after loading, when all of its field objects are in place.
    if(fieldGrid != null)
    {
      fieldGrid.updateAll();
    }
  }

  /*************************************************************************************
   Creates the field object. If the row or column group suppresses repeated values,
   the new field is set to the suppressed state as well.
  *************************************************************************************/
  @Override
  protected FieldObject createFieldObject(FieldDefinition fieldDefinition,
                                          ObjectInGridFormatOptions formatOptions )
  {
    // The superclass builds the object, and this override then adds the suppression flag, so
    // fields created by addFieldAt start with the group's current state.
    FieldObject fieldObject = super.createFieldObject(fieldDefinition, formatOptions);
    boolean suppressGroupRepeatedValues = this.hasSuppressedGroup();
  
    if( suppressGroupRepeatedValues == true )
    {                                                                    
      //Applying the suppressed flag formatting to the field.
      FieldProperties fieldProperties = fieldObject.getFieldProperties();
      // The properties are set back on the object after the change, and the same get, modify and
      // set sequence is used in applyGroupFormatting.
      fieldProperties.setSuppressIfDuplicate(suppressGroupRepeatedValues);
      fieldObject.setFieldProperties(fieldProperties);

    }
    return fieldObject;
  }
  
  /*************************************************************************************
    Applies the current suppressed state of the row and column groups to every field
    in the cell.
  *************************************************************************************/
  void applyGroupFormatting()
  {
    // The group state is read once and applied to every field, so all fields in the cell end up
    // with the same flag. For example, if only the column group suppresses repeated values, every
    // field gets true.
    boolean suppressGroupRepeatedValues = this.hasSuppressedGroup(); 
    int fieldCount = this.getFieldCount();
  
    //Applying the suppressed flag formatting to the each field.
    for( int index = 0; index < fieldCount; index++)
    {
      //Updating the suppressFieldWhenRepeated value to the current group state
      FieldObject fieldObject = this.getFieldObject(index);
      FieldProperties fieldProperties = fieldObject.getFieldProperties();
      fieldProperties.setSuppressIfDuplicate(suppressGroupRepeatedValues);
      fieldObject.setFieldProperties(fieldProperties);
    }
  }

  /*************************************************************************************
  Checks whether the row group or the column group suppresses repeated values.
  *************************************************************************************/
  private boolean hasSuppressedGroup()
  {
    //Getting the row and column groups.
    CrossTabGroupCondition crossTabRowGroupCondition = (CrossTabGroupCondition) row.getCondition();
    // Both conditions are cast to CrossTabGroupCondition, so the row and column must carry that
    // condition type or a ClassCastException is thrown.
    CrossTabGroupCondition crossTabColumnGroupCondition = (CrossTabGroupCondition) column.getCondition();

    //Checking both group levels to see if either or both are supressed.
    return (crossTabRowGroupCondition.isSuppressRepeatedValues() ||
            crossTabColumnGroupCondition.isSuppressRepeatedValues() );

  }

  //FieldGrid methods.

  @Override
  protected int getContentWidth()
  {
    return fieldGrid.getVerticalGap();
  }

  @Override
  protected int getContentHeight()
  {
    return fieldGrid.getHorizontalGap();
  }

  @Override
  protected void resizeFields(int left)
  {
    fieldGrid.setVerticalGap(left);
  }

  @Override
  protected void clearField(int fieldIndex)
  {
    fieldGrid.setHorizontalGap( fieldIndex );
  }

  /**
   * The gap between two neighbouring summary objects of this cell.
   */
  int getSpacing()
  {
    return fieldGrid.getHorizontalGap();
  }

  int getNewRowCount()
  {
    // Reports the grid's row count.
    return fieldGrid.getRowCount();
  }

  FieldGrid.FieldGridArrangementType getArrangementType()
  {
    return fieldGrid.getArrangement();
  }

  void setArrangementType(FieldGrid.FieldGridArrangementType arrangementType)
  {
    fieldGrid.setArrangement(arrangementType);
  }

  @Override
  public int getCellCount()
  {
    return fieldGrid.getRowCount();
  }

  @Override
  public int getColumnCount()
  {
    return fieldGrid.getColumnCount();
  }

  @Override
  public int getFieldCount()
  {
    return fieldGrid.getObjectCount();
  }

  @Override
  protected FieldObject getFieldObjectAt(int rowNumber, int columnNumber)
  {
    return fieldGrid.getFieldObject(rowNumber, columnNumber);
  }

  @Override
  public FieldObject getFieldObject(int fieldIndex)
  {
    CrystalAssert.assertTrue(fieldIndex < getFieldCount());
    FieldObject result = fieldGrid.getFieldObjectAt(fieldIndex);
    CrystalAssert.assertTrue(result != null);
    return result;
  }

  @Override
  public FieldDefinition getFieldDefinition(int fieldIndex)
  {
    return getFieldObject(fieldIndex).getFieldDefinition();
  }

  @Override
  protected void createField( FieldDefinition fieldDefinition,
        ObjectInGridFormatOptions formatOptions )
  {
    // Appending uses index getFieldCount(), so a cell with 3 fields inserts the new one at index
    // 3.
    addFieldAt(fieldDefinition, getFieldCount(), formatOptions);
  }

  protected void addFieldAt(FieldDefinition fieldDefinition, int fieldIndex,
      ObjectInGridFormatOptions formatOptions )
  {
        //  Create a field object and insert it in the field grid.

    FieldObject fieldObject = createFieldObject(fieldDefinition, formatOptions);
    // Insertion is followed by layout() so the cell size matches the larger grid.
    CrystalAssert.assertTrue(fieldObject != null);
    fieldGrid.insertFieldObject(fieldObject, fieldIndex);

        layout();
  }

  @Override
  protected void layout()
  {
    TwipSize fieldGridSize = fieldGrid.getSize();
    // The cell is the grid size padded on both sides. For a 1000 by 500 grid with rowSpacing 40
    // and columnSpacing 30, the cell becomes 1080 by 560.
    setSize(new TwipSize(fieldGridSize.cx + (2 * rowSpacing), fieldGridSize.cy + (2 * columnSpacing)));

    // Cached positions depend on the old size, so they are cleared after every resize.
    clearPositionCache();
  }

  @Override
  protected void removeFieldAt(int fieldIndex)
  {
    CrystalAssert.assertTrue(fieldIndex < getFieldCount());
    // After removal, the summary definition is unlinked only if it has no field objects left, and
    // the object's name is unregistered. layout() runs even if nothing was removed.
    FieldObject fieldObject = fieldGrid.removeFieldObjectAt(fieldIndex);

    if(fieldObject != null)
    {
      CrystalAssert.assertTrue(fieldObject.getFieldDefinition() instanceof SummaryFieldDefinition);

      SummaryFieldDefinition sfd = (SummaryFieldDefinition)fieldObject.getFieldDefinition();


      //if no field objects are left, clear the linked definition
      if (sfd.getFieldObjects().size() == 0 && sfd.getLinkedDefinition() != null)
      {
        sfd.setLinkedDefinition(null);
      }

      fieldObject.unregisterName();
    }
    layout();

  }

  @Override
  protected void removeFieldObject(FieldObject fieldObject)
  {
    FieldObject tempFieldObject = fieldGrid.removeFieldObject(fieldObject);
    // The grid must return either nothing or the same object that was asked for.
    CrystalAssert.assertTrue(tempFieldObject == null || tempFieldObject.equals(fieldObject));

    if(tempFieldObject != null)
    {
      CrystalAssert.assertTrue(tempFieldObject.getFieldDefinition() instanceof SummaryFieldDefinition);
      SummaryFieldDefinition summaryFieldDefinition =
          (SummaryFieldDefinition) tempFieldObject.getFieldDefinition();

      summaryFieldDefinition.addFieldObject(tempFieldObject);
      if(summaryFieldDefinition.getLinkedDefinition() != null)
      {
        summaryFieldDefinition.setLinkedDefinition(null);
      }
      tempFieldObject.unregisterName();
    }
    layout();
  }

  @Override
  public void setFieldCount(int fieldCount)
  {
    fieldGrid.setTotalHeight(fieldCount);
    // Every grid-sizing setter here is followed by layout(), so the cell size never lags behind
    // the grid.
    layout();
  }

  @Override
  public void setLayoutWidth(int newTotalWidth)
  {
    fieldGrid.setTotalWidth(newTotalWidth);
    layout();
  }

  @Override
  protected RowColNumberPair findCellAt(ReportObject reportObject, TwipRect calculatedLocation)
  {
    // The grid returns null when no cell matches, and in that case the layout is left unchanged.
    RowColNumberPair rowColNumberPair = fieldGrid.setCellSize(reportObject, calculatedLocation);
    if(rowColNumberPair != null)
    {
      layout();
    }
    return rowColNumberPair;
  }

  @Override
  protected boolean positionFields(TwipRect currentPlace, int specificCellNumber,
    int specificRowNumber, boolean findRow)
  {
    // With findRow set, the row at specificCellNumber takes the rectangle's height; otherwise the
    // column at specificRowNumber takes its width. Either way the method returns true.
    if(findRow == true)
    {
      fieldGrid.setRowHeight(specificCellNumber, currentPlace.getHeight());
    }
    else
    {
      fieldGrid.setColumnWidth(specificRowNumber, currentPlace.getWidth());
    }
    layout();

    return true;
  }

  @Override
  void setPositionX(int positionX)
  {
      super.setPositionX( positionX );
      
      // The grid is offset by the same rowSpacing that layout adds to the width, so the fields sit
      // inside the cell's padding; setPositionY does the same with columnSpacing.
      fieldGrid.setLeft(positionX + rowSpacing);
  }

  @Override
  void setPositionY(int positionY)
  {
    super.setPositionY( positionY );

    fieldGrid.setTop(positionY + columnSpacing);
  }

  @Override
  protected boolean containsObject(ReportObject reportObject)
  {
    return fieldGrid.contains(reportObject);
  }

  @Override
  protected boolean containsReference(ReportObject reportObject,
      ReportObjectReference reportObjectReference)
  {
    // Check the field grid to see if the field object is in it

    CrystalAssert.assertTrue(reportObject != null);
    int fieldCount = getFieldCount();
    // A linear search by equals; on a match the index is stored in summaryNumber, which findObject
    // later uses to get the same object back.
    for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
    {
      FieldObject fieldObject = fieldGrid.getFieldObjectAt(fieldIndex);
      CrystalAssert.assertTrue(fieldObject != null);
      if(fieldObject.equals(reportObject))
      {
        reportObjectReference.summaryNumber = fieldIndex;
        return true;
      }
    }
    return false;
  }

  @Override
  protected ReportObject findObject(ReportObjectReference reportObjectReference)
  {
    CrystalAssert.assertTrue(reportObjectReference.summaryNumber < getFieldCount());
    // Reverses containsReference: summaryNumber is used as the field index in the grid.
    return fieldGrid.getFieldObjectAt(reportObjectReference.summaryNumber);
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
  {
    // write the cross tab cell header
    archive.writeRecordInfo(215, 1792, 1);

    // write the object defn record
    super.writeRecord(archive, reportDefinition);

    archive.endRecord();

    // The grid writes its own records after the header record is closed, and loadFromArchive reads
    // them at the same point.
    fieldGrid.store(archive, reportDefinition);

    // write an empty end record
    archive.writeRecordInfo(216, 1792, 0);
    archive.endRecord();
  }
  
  @Override
  public void writeTo(IOutputArchive archive) throws SaveLoadException,
    ArchiveException, NotImplementedException
  {
    super.writeTo(archive);
        
    // Superclass properties are written first and the grid after them, matching the order in
    // readFrom.
    this.fieldGrid.writeTo(archive);
  }

  static CrossTabCell loadCell(ITslvInputRecordArchive archive, ReportDefinition reportDefinition,
    Section section, GridObjectDefinition parentDefinition) throws SaveLoadException, ArchiveException
  {
    CrossTabCell cell = new CrossTabCell();
    CrystalAssert.assertTrue(cell != null);
    // The cell is made with the INVALID-arrangement constructor and filled entirely from the
    // archive.
    cell.loadFromArchive(archive, reportDefinition, section, parentDefinition);

    return cell;
  }

  @Override
  void readFrom(IInputArchive archive) throws ArchiveException, SaveLoadException
  {
    //Read parent properties first
    super.readFrom(archive);

    // The grid needs the parent grid object, which is reached through objectDefinition, so that
    // definition must be set before readFrom runs.
    GridObject parent = objectDefinition.getGridObject();
    fieldGrid.readFrom(archive, parent);
  }



  void loadFromArchive(ITslvInputRecordArchive archive, ReportDefinition reportDefinition,
    Section section, GridObjectDefinition parentDefinition) throws SaveLoadException, ArchiveException
  {
    // link up our parent objectDefinition
    this.objectDefinition = parentDefinition;
    // objectDefinition is linked before any reading because the grid load below needs its grid
    // object.
    CrystalAssert.assertTrue(objectDefinition != null);

    // read the cross tab cell header
    archive.readRecordInfoAt(215,
                             1792, 101);

    // read the object defn record
    super.readRecord(archive);

    archive.endRecord();

    // Records are read in the order writeRecord writes them: the header, the superclass record,
    // the grid records, and then the empty end record.
    GridObject gridDefinition = objectDefinition.getGridObject();
    CrystalAssert.assertTrue(gridDefinition != null);
    fieldGrid.load(archive, reportDefinition, section, gridDefinition);

    // read an empty end record
    archive.readRecordInfoAt(216,
                             1792, 101);

    archive.endRecord();
  }

  @Override
  void resetState()
  {
    // The assertion expects a grid, and the null check still skips the reset if there is none.
    CrystalAssert.assertTrue(fieldGrid != null);

    if(fieldGrid != null)
    {
     fieldGrid.resetState();
    }

  }

}
