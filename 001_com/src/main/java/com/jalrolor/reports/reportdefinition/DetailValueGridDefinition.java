/*
 * Holds a detail value grid: at most two groups, summary fields with a parallel list of
 * per-summary Boolean flags, group and detail sort fields that point at those summaries, and an
 * optional each-record field. It is stored in two forms, saveTo/readFrom over plain archives and
 * writeRecord/loadRecord over record archives. In both, a sort field is written as the index of
 * its summary followed by its body with the field link cleared, so summaries must be loaded before
 * sort fields. onIndexChanged sets the group levels that groups are initialized with, and the
 * remaining methods answer sortability, total-row and sort-field queries.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.ChartEnums;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DetailValueGridDefinition extends StandardValueGridDefinition
  implements IGridDataProcessorKey
{

  /**
   * When true, values are computed on each record change; this picks the detail sort fields in
   * getSortField, makes the grid sortable with more than one group, and is asserted whenever a
   * non-null each-record field is set.
   */
  boolean calculateValueOnChangeOfRecord;
  /**
   * One Boolean per summary field, at the same index as summaryFields; the add, remove and clear
   * overrides keep the two lists aligned, and only addSummaryFieldFlagged adds a flag other than
   * false.
   */
  List summaryRecordFlags;

  /**
   * Each sort field's field is one of summaryFields, and it is saved as the index of that summary,
   * so the summary must still be in the list when the grid is saved.
   */
  List groupSortFields;
  List detailSortFields;

  /**
   * Report group levels for the first and second group, set by onIndexChanged to 2n and 2n+1 for
   * grid index n. While groupLevelFirst is 0, which is also what index 0 produces, insertGroup and
   * addGroup leave new groups uninitialized.
   */
  int groupLevelFirst;
  int groupLevelSecond;

  /**
   * Set only through setEachRecordField, which passes the old and new definitions to
   * FieldDefinition.swapDefinition; null when the grid has no such field.
   */
  FieldDefinition eachRecordField;
  List pendingSortFields;
  FieldDefinition pendingField;

  /** The index that identifies this grid's data processor; saved and loaded with the grid. */
  int gridIndex;

  DetailValueGridDefinition( ReportDefinition definition )
  {
    super( definition );
    this.calculateValueOnChangeOfRecord = false;
    this.summaryRecordFlags = new ArrayList();
    this.groupSortFields = new ArrayList();
    this.detailSortFields = new ArrayList();
    this.groupLevelFirst = 0;
    this.groupLevelSecond = 0;
    this.eachRecordField = null;
    this.pendingSortFields = new ArrayList();
    this.pendingField = null;
  }

  /**
   * The group sort fields are cleared before setEachRecordField runs, because that method asserts
   * the group sort field list is empty.
   */
  @Override
  void reset()
  {
    clearGroups();
    clearGroupSortFields();
    clearDetailSortFields();
    setEachRecordField( null );
    super.reset();
  }

  /**
   * A flag is added only when summaryFields now holds more entries than flags, so the lists stay
   * the same length even if the base call added nothing.
   */
  public void addSummaryFieldFlagged( SummaryFieldDefinition summaryDef, boolean sortFlag )
  {
    super.addSummaryField( summaryDef );
    if ( summaryFields.size() > summaryRecordFlags.size() )
      summaryRecordFlags.add( new Boolean( sortFlag ) );
  }

  @Override
  public void addSummaryField( SummaryFieldDefinition summaryDef )
  {
    super.addSummaryField( summaryDef );
    if ( summaryFields.size() > summaryRecordFlags.size() )
      summaryRecordFlags.add( new Boolean( false ) );
  }

  @Override
  public void removeSummaryField( int index )
  {
    super.removeSummaryField( index );
    // Removes the flag at the same index so the flags stay aligned with the remaining summaries.
    summaryRecordFlags.remove( index );
  }

  @Override
  public void clearSummaryFields()
  {
    super.clearSummaryFields();
    summaryRecordFlags.clear();
  }

  /**
   * Replaces, rather than inserts, the group at index 0 or 1: the old options are reset and marked
   * as not a mast copy, then the new group takes the slot. The slot must already exist, since
   * List.get and set do not grow the list. With levels known, index 0 gets groupLevelFirst and
   * index 1 groupLevelSecond.
   */
  @Override
  void insertGroup( int index, GroupOptions2 group )
  {
    if ( index > 1 )
    {
      CrystalAssert.assertWithMessage( false, "index > 1" );
      return;
    }
    CrystalAssert.assertTrue( group != null );

    if ( groupLevelFirst != 0 )
    {
      int level = (index == 0) ? groupLevelFirst : groupLevelSecond;
      group.initialize( GroupType.VALUE_GRID, level, reportDefinition, true );
    }

    GroupOptions2 options = (GroupOptions2)groupOptions.get( index );
    options.setMastCopy( false );
    options.reset();
    groupOptions.set( index, group );
  }

  /**
   * Stores a copy of group, not group itself, and ignores it once two groups exist. The level
   * depends on the count before the add: with none present it gets groupLevelFirst, with one
   * present groupLevelSecond.
   */
  @Override
  void addGroup( GroupOptions2 group )
  {
    CrystalAssert.assertWithMessage( groupOptions.size() < 2,
                        "Failed Assert: groupOptionsList.size () < 2" );

    if ( groupOptions.size() >= 2 )
      return;

    GroupOptions2 go = new GroupOptions2 ( group );
    CrystalAssert.assertTrue(go != null);

    if ( groupLevelFirst != 0 )
    {
      int level = groupOptions.size() == 0 ? groupLevelFirst : groupLevelSecond;
      go.initialize( GroupType.VALUE_GRID, level,reportDefinition, true );
    }

    groupOptions.add( go );
  }


  /**
   * Resets the removed options; a group that moves down a slot keeps the level it was initialized
   * with until onIndexChanged runs again.
   */
  @Override
  void removeGroup( int index )
  {
    ((GroupOptions2)(groupOptions.remove( index ))).reset();
  }
  /**
   * Reads what writeSortFields writes: a count, that many indexes into summaryFields, then that
   * many sort fields, each linked to the summary at the matching index. summaryFields must already
   * be loaded; an index outside it trips an assertion.
   */
  void readSortFields( IInputArchive ia, List fields ) throws  SaveLoadException , ArchiveException
  {
    int count = ia.readLength();

    // Phase 1 - Read the summary field index

    List summaries = new ArrayList();
    for ( int i = 0; i < count; i++ )
    {
      int index = ia.readLength();
      if ( index < 0 || index >= summaryFields.size() )
        CrystalAssert.assertTrue( false );

      summaries.add( summaryFields.get( index ) );
    }

    // Phase 2 - Read and attach sort field definitions

    for ( int i = 0; i < count; i++ )
    {
      SortField sortField = SortField.loadField( ia, getReportDefinition() );
      sortField.setField( (FieldDefinition)summaries.get( i ) );
      fields.add( sortField );
    }
  }
  /**
   * Each sort field's link is written as its summary's position in summaryFields, or -1 if indexOf
   * finds none. The field is detached while the body is saved so only the sort settings are
   * written, and the finally block puts it back even if saving throws.
   */
  void writeSortFields( IOutputArchive oa, List fields )  throws  SaveLoadException , ArchiveException
  {
    int count = fields.size();
    oa.writeTag( count );

    // Phase 1 - Save the summary field index

    for ( int i = 0; i < count; i++ )
    {
      SortField sortField = (SortField)fields.get( i );
      FieldDefinition f = sortField.getField();
      oa.writeTag( summaryFields.indexOf( f ) );
    }

    // Phase 2 - Save sort field definitions but NOT their linked field

    for ( int i = 0; i < count; i++ )
    {
      SortField sortField = (SortField)fields.get( i );
      FieldDefinition f = sortField.getField();

      sortField.setField( null );
      try
      {
        sortField.saveField( oa, getReportDefinition() );
      }
      finally
      {
        sortField.setField( f );
      }
    }
  }
  /**
   * Write order, which readFrom follows: grid index, groups, summary types, the per-record flag,
   * group then detail sort fields, the flags, hideWhenEmpty, then a null marker and the
   * each-record field. Summaries come before sort fields because sort fields refer to them by
   * index.
   */
  @Override
  public void saveTo( IOutputArchive oa )  throws  SaveLoadException , ArchiveException
  {
    oa.writeTag( gridIndex );

    oa.writeTag( groupOptions.size() );
    for ( int i = 0; i < groupOptions.size(); i++ )
      ((GroupOptions2)(groupOptions.get( i ))).writeState( oa );
    oa.writeTag( summaryFields.size() );
    for ( int i = 0; i < summaryFields.size(); i++ )
      ((SummaryFieldDefinition)(summaryFields.get( i ))).saveType( oa );

    oa.writeBoolean( calculateValueOnChangeOfRecord );
    writeSortFields( oa, groupSortFields );
    writeSortFields( oa, detailSortFields );

    // Only flags that have a summary are written; for example 3 flags and 2 summaries give a count
    // of 2 and two booleans.
    int count = Math.min( summaryRecordFlags.size(), summaryFields.size() );
    oa.writeTag( count );
    for ( int i = 0; i < count; i++ )
      oa.writeBoolean( (Boolean)summaryRecordFlags.get( i ) );

    oa.writeBoolean( hideWhenEmpty );

    // The marker is true when there is no field; readFrom loads a field only when it reads false.
    boolean nullField = (eachRecordField == null);
    oa.writeBoolean( nullField );
    if ( !nullField )
      eachRecordField.saveType( oa );
  }
  /**
   * Groups go through addGroup, so a third one is dropped and levels apply only if onIndexChanged
   * already ran. Each summary goes through addSummaryField, which adds a false flag, and the flag
   * list is then cleared and refilled from the archive.
   */
  @Override
  void readFrom( IInputArchive ia ) throws  SaveLoadException , ArchiveException
  {
    gridIndex = ia.readLength();

    IFieldManager fieldManager = getReportDefinition().getFieldManager();

    int count;

    count = ia.readLength();
    for ( int i = 0; i < count; i++ )
    {
       GroupOptions2 group = new GroupOptions2 ( getReportDefinition() );
	     group.readState( ia, fieldManager );
	     addGroup( group );
    }


    count = ia.readLength();
    for ( int i = 0; i < count; i++ )
    {
      addSummaryField( SummaryFieldDefinition.loadFromDetailValueGrid( ia, this, (FieldDefinitionArchiver)fieldManager ) );
    }

    calculateValueOnChangeOfRecord = ia.readBoolean();
    readSortFields( ia, groupSortFields );
    readSortFields( ia, detailSortFields );

    count = ia.readLength();
    summaryRecordFlags.clear();
    for ( int i = 0; i < count; i++ )
    {
      boolean flag = ia.readBoolean();
      summaryRecordFlags.add( new Boolean( flag ) );
    }

    hideWhenEmpty = ia.readBoolean();
    boolean isNull = ia.readBoolean();

    CrystalAssert.assertTrue(eachRecordField == null);
    if ( !isNull )
    {
    	// setEachRecordField asserts that the per-record flag read above is set whenever a field
    	// is loaded here.
    	setEachRecordField( fieldManager.loadFieldDefinition(ia, (Section) null)  );
    }

  }

  /**
   * Writes a header record with the summary and group counts, the per-record flag, a constant
   * true, the flags as 0 or 1 tags, hideWhenEmpty and the each-record field; then each summary's
   * record, each group's record, both sort field lists and a closing record. loadRecord uses the
   * two counts to know how many summary and group records follow.
   */
  @Override
  void writeRecord( ITslvOutputRecordArchive oa,  ReportDefinition rd) throws SaveLoadException , ArchiveException
  {
    oa.writeRecordInfo( 294, 1792, 4 );

    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
    CrystalAssert.assertTrue(fieldManager != null);
    oa.writeTag( summaryFields.size() );
    oa.writeTag( groupOptions.size() );

    oa.writeBoolean( calculateValueOnChangeOfRecord );

    // Written where loadRecord reads a boolean and discards it.
    oa.writeBoolean( true );

    int size = summaryRecordFlags.size();
    oa.writeInt( size );
    for ( int i = 0; i < size; i++ )
    {
      Boolean flag = (Boolean)summaryRecordFlags.get( i );
      int value = 0;
      if ( flag.booleanValue() == true )
        value = 1;
      oa.writeTag( value );
    }

    oa.writeBoolean( hideWhenEmpty );
    
    fieldManager.writeField( eachRecordField, oa );
    

    oa.endRecord();

    for ( int i = 0; i < summaryFields.size(); i++ )
    	getSummaryField( i ).writeRecord( oa );

    size = groupOptions.size();
    for ( int i = 0; i < size; i++ )
      getGroupOptions(i).save( oa, rd );

    writeSortFieldRecord( oa, rd, groupSortFields, summaryFields );
    writeSortFieldRecord( oa, rd, detailSortFields, summaryFields );

    oa.writeRecordInfo( 295, 1792, 4 );
    oa.endRecord();
  }
  /**
   * Record form of writeSortFields: one record holding the count and each sort field's summary
   * index, then each sort field saved with its field detached and restored in finally, then a
   * closing record. Every sort field needs a field found in pEnclosingSummaryFieldDefinitions, or
   * the assertion on the index fails.
   */
  public static void writeSortFieldRecord(
                       ITslvOutputRecordArchive oa,
                       IReportDefinition iReportDefinition,
                       List sortFields,
                       List pEnclosingSummaryFieldDefinitions ) throws SaveLoadException , ArchiveException
  {
    // Summary field index
    oa.writeRecordInfo( 319,
                        1792,
                        4 );
    int size = sortFields.size();
    oa.writeInt( size );
    for ( int i  = 0; i < size; i++ )
    {
      SortField sortField = (SortField)sortFields.get( i );
      CrystalAssert.assertTrue(sortField != null);
      FieldDefinition field = sortField.getField();
      CrystalAssert.assertTrue(field != null);
      // indexOf compares with equals, so the index of the first equal summary is written.
      short index = (short)pEnclosingSummaryFieldDefinitions.indexOf( field );
      CrystalAssert.assertWithMessage( index != -1, "SummaryField not in summaryFields" );
      oa.writeCount( index );
    }
    oa.endRecord();

    // Sort fields themselves
    for ( int i = 0; i < size; i++ )
    {
      SortField sortField = (SortField)sortFields.get( i );
      CrystalAssert.assertTrue(sortField != null);
      FieldDefinition field = sortField.getField();
      sortField.setField( null );
      try
      {
        sortField.save( oa, iReportDefinition );
      }
      finally
      {
        sortField.setField( field );
      }
    }
    oa.writeRecordInfo( 320,
                        1792,
                        1 );
    oa.endRecord();
  }
  /**
   * Reads writeRecord's layout. Each optional header part is read only when readRecordSize reports
   * data left, so shorter records still load: missing flags default to one false per summary, and
   * a missing hideWhenEmpty leaves the grid locked.
   */
  void loadRecord( ITslvInputRecordArchive ia, ReportDefinition rd)
			 throws SaveLoadException , ArchiveException
  {
    CrystalAssert.assertTrue(rd != null);
    IFieldManager iFieldManager = rd.getFieldManager();
    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)iFieldManager;
    CrystalAssert.assertTrue( fieldManager != null );


    int summaryCount = ia.readLength();
    int groupCount = ia.readLength();

    if ( ia.readRecordSize() > 0 )
    {
      calculateValueOnChangeOfRecord = ia.readBoolean();
      ia.readBoolean(); // value is read and ignored
    }

    summaryRecordFlags.clear();
    if ( ia.readRecordSize() > 0 )
    {
      // The flag count comes from the record itself and may differ from summaryCount.
      int count = ia.readByte();
      for ( int i = 0; i < count; i++ )
      {
        int tag = ia.readLength();
        Boolean flag;
        if ( tag == 0 )
          flag = new Boolean( false );
        else
          flag = new Boolean( true );
        summaryRecordFlags.add( flag );
      }
    }
    else
    {
      for ( int i = 0; i < summaryCount; i++ )
        summaryRecordFlags.add( new Boolean( false ) );
    }
    locked = true;  // must get cleared if hideWhenEmpty is loaded below.
    if ( ia.readRecordSize() > 0 )
    {
      hideWhenEmpty = ia.readBoolean();
      locked = false;
    }


    if ( ia.readRecordSize() > 0 )
    {
      FieldDefinition field = null;
      field = fieldManager.readField( ia );
      CrystalAssert.assertWithMessage( eachRecordField == null,
                          "Failed Assert: eachRecordField == null" );
      setEachRecordField( field );
    }

    ia.endRecord();
    for ( int i = 0; i < summaryCount; i++ )
    {
      // Summaries are loaded and attached to this grid before groups and sort fields, because
      // readSortFieldRecord resolves sort fields by index into summaryFields.
      SummaryFieldDefinition summary = SummaryFieldDefinition.loadSummary( ia, fieldManager, new ArrayList(), true );
      summary.setDetailValueGrid( this );
      addSummaryField( summary );
    }

    for ( int i = 0; i < groupCount; i++ )
    {
      // Groups are appended directly rather than through addGroup, so neither the two-group limit
      // nor level initialization applies here.
      GroupOptions2 group = new GroupOptions2( rd );

      // Read in everything including the area pair
      group.readFrom( ia, rd, group.getGroupAreaPair() );
      group.syncValueRangeFieldName();
      groupOptions.add( group );
    }

    // Group sort fields are read before detail sort fields, the same order writeRecord writes them
    // in.
    readSortFieldRecord( ia,
                         rd,
                         groupSortFields,
                         summaryFields,
                         295 );

    readSortFieldRecord( ia,
                         rd,
                         detailSortFields,
                         summaryFields,
                         295 );

    ia.readRecordInfoAt( 295,
                         1792,
                         285 );
    ia.endRecord();
  }

  /**
   * Builds an empty grid over rd and fills it from the record archive through loadRecord.
   */
  static DetailValueGridDefinition readRecord( ITslvInputRecordArchive ia,  ReportDefinition rd) throws SaveLoadException , ArchiveException
  {
    DetailValueGridDefinition dvgd = new DetailValueGridDefinition( rd );
    dvgd.loadRecord( ia, rd );
    return dvgd;
  }
/**
 * Reads writeSortFieldRecord's layout: an index record with the count and one summary index per
 * sort field, then the sort fields, each linked to the summary at its index, then the closing
 * record. The options value goes to both readRecordInfoAt calls.
 */
public static void readSortFieldRecord(
                      ITslvInputRecordArchive ia,
                      IReportDefinition iReportDefinition,
                      List sortFields,
                      List pEnclosingSummaryFieldDefinitions, int options ) throws SaveLoadException , ArchiveException
  {

    ia.readRecordInfoAt( 319,
                        1792,
                        options );

    int count = ia.readByte();

    // Phase 1 - Read the summary field index

    List summaries = new ArrayList();
    for ( int i = 0; i < count; i++ )
    {
      int index = ia.readUnsignedShort();
      CrystalAssert.assertWithMessage( index >= 0 && index < pEnclosingSummaryFieldDefinitions.size(),
          "Failed Assert: index >= 0 && index < summaryFields.size ()" );
      summaries.add( (SummaryFieldDefinition)pEnclosingSummaryFieldDefinitions.get( index ) );
    }
    ia.endRecord();
    // Phase 2 - Read the sort field definitions

    for ( int i = 0; i < count; i++ )
    {
      SortField sortField = SortField.load ( ia, iReportDefinition );
      sortField.setField( (FieldDefinition)summaries.get( i ) );
      sortFields.add( sortField );
    }
    ia.readRecordInfoAt( 320,
                        1792,
                        options );
    ia.endRecord();
  }
  @Override
  public ValueGridType getGridType()
  {
    return ValueGridType.DETAIL;
  }

  /**
   * Sortable only with exactly one summary and either a single group or per-record values; for
   * example two groups and one summary are sortable only when calculateValueOnChangeOfRecord is
   * true.
   */
  @Override
  public boolean isSortable()
  {
    int gridDepth = getGridDepth();
    int summaryCount = getSummaryCount();
    boolean eachRecordActive = getCalculateValueOnChangeOfRecord();

    return (((gridDepth == 1) || (eachRecordActive == true)) && summaryCount == 1);
  }
  /**
   * Returns true at the first non-null summary that is a percentage; null entries are skipped.
   */
  boolean hasPercentSummary()
  {
    for ( int i = 0; i < summaryFields.size(); i++ )
    {
      SummaryFieldDefinition field = (SummaryFieldDefinition)summaryFields.get( i );
      if ( (field != null) && (field.isPercentage() == true) )
        return true;
    }

    return false;
  }
  /**
   * Grid index n gives group levels 2n and 2n+1, so index 3 gives 6 and 7. A rebuild is forced
   * only when a level that was already nonzero changes; a first setting or an unchanged index does
   * not force one. Every existing group is then re-initialized with its level.
   */
  @Override
  void onIndexChanged( int pIndex )
  {
    int level1 = pIndex * 2;
    int level2 = pIndex * 2 + 1;

    boolean forceRebuild = false;
    if ( ( groupLevelFirst != 0 && ( level1 != groupLevelFirst ) ) ||
         ( groupLevelSecond != 0 && ( level2 != groupLevelSecond ) ) )
    {
      forceRebuild = true;
    }
    groupLevelFirst = level1;
    groupLevelSecond = level2;

    int listSize = groupOptions.size();
    CrystalAssert.assertWithMessage( listSize <= 2, "Failed Assert: listSize <= 2" );

    for ( int i = 0; i < listSize; i++ )
    {
      int level = i == 0 ? groupLevelFirst : groupLevelSecond;
      ((GroupOptions2)getGroupOptions( i )).initializeAndRefresh( GroupType.VALUE_GRID, level, reportDefinition, true, forceRebuild );
    }
  }
  /**
   * A chart over this grid shows totals (grand totals without groups, subtotals with them) unless
   * its values are calculated for each record.
   */
  public boolean isTotalsChart()
  {
    return !calculateValueOnChangeOfRecord;
  }

  /**
   * The number of groups of the grid.
   */
  public int getGroupCount()
  {
    return getGridDepth();
  }

  public boolean getCalculateValueOnChangeOfRecord()
  {
    return(calculateValueOnChangeOfRecord);
  }



  public void setCalculateValueOnChangeOfRecord( boolean flag )
  {
    calculateValueOnChangeOfRecord = flag;
  }



  public int getSummaryRecordFlagCount()
  {
    return(summaryRecordFlags.size());
  }


  public boolean getSummaryRecordFlag( int index )
  {
    return(((Boolean)summaryRecordFlags.get( index )).booleanValue());
  }


  public boolean getSummaryFlag( int index )
  {
    return getSummaryRecordFlag( index );
  }


  public void setSummaryRecordFlag( int index, boolean flag )
  {
    summaryRecordFlags.set( index, new Boolean( flag ) );
  }
  /**
   * Only index 0 is allowed, and that slot must exist since List.set does not add one; the
   * replaced sort field, if any, has its field cleared.
   */
  void setGroupSortField( int index, SortField field )
  {
    CrystalAssert.assertTrue( index == 0 && groupSortFields != null );
    SortField oldSortField = (SortField)groupSortFields.set( index, field );
    if ( oldSortField != null )
    {
      oldSortField.clearField();
    }
  }

  void setDetailSortField( int index, SortField field )
  {
    CrystalAssert.assertTrue( index == 0 && detailSortFields != null );
    SortField oldSortField = (SortField)detailSortFields.set( index, field );
    if ( oldSortField != null )
    {
      oldSortField.clearField();
    }
  }

  /**
   * Each entry is removed through the iterator and then has its field cleared, so the list ends
   * empty and every removed sort field is detached.
   */
  void clearGroupSortFields()
  {
    for ( Iterator iter = groupSortFields.iterator(); iter.hasNext(); )
    {
      SortField field = (SortField)iter.next();
      iter.remove();
      field.clearField();
    }
  }

  void clearDetailSortFields()
  {
    for ( Iterator iter = detailSortFields.iterator(); iter.hasNext(); )
    {
      SortField field = (SortField)iter.next();
      iter.remove();
      field.clearField();
    }
  }

  /**
   * Which sort fields getSortField reads: 1 (the detail sort fields) when the grid's values change
   * with each record or when sorting is always done locally, else 0 (the group sort fields). The
   * first flag is not used, as its name says.
   */
  int getSortFieldKind( boolean unusedOptimallySet, boolean alwaysSortLocally )
  {
    return ( calculateValueOnChangeOfRecord || alwaysSortLocally ) ? 1 : 0;
  }

  /**
   * Returns null when the chosen list has no entry at index. With calculateValueOnChangeOfRecord
   * and alwaysSortLocally both false the kind is 0, so the group sort fields are read.
   */
  public SortField getSortField( boolean unusedOptimallySet,
                                 boolean alwaysSortLocally,
                                 int index )
  {
    int kind = getSortFieldKind( unusedOptimallySet, alwaysSortLocally );
    SortField field = null;

    // Kind 0 selects the group sort fields, kind 1 the detail sort fields.
    if ( kind == 0 )
      field = getGroupSortField( index );
    else if ( kind == 1 )
      field = getDetailSortField( index );

    return(field);
  }

  public int getGroupSortFieldCount()
  {
    return(groupSortFields.size());
  }

  /**
   * An index at or past the end returns null; a negative index reaches List.get, which throws.
   */
  public SortField getGroupSortField( int index )
  {
    if ( index >= groupSortFields.size() )
      return(null);
    return((SortField)groupSortFields.get( index ));
  }

  public void addGroupSortField( SortField field )
  {
    groupSortFields.add( field );
  }

  public int getDetailSortFieldCount()
  {
    return(detailSortFields.size());
  }

  public SortField getDetailSortField( int index )
  {
    if ( index >= detailSortFields.size() )
      return(null);
    return((SortField)detailSortFields.get( index ));
  }

  public void addDetailSortField( SortField field )
  {
    detailSortFields.add( field );
  }

  /**
   * Asserts that a non-null field is set only when values are calculated per record and that no
   * group sort fields exist; the result of swapDefinition, given the old field, the new one and
   * this grid, becomes the field.
   */
  public void setEachRecordField( FieldDefinition field )
  {
    CrystalAssert.assertWithMessage( field == null || calculateValueOnChangeOfRecord,
                       "Failed Assert: field == null || calculateValueOnChangeOfRecord == true" );
    CrystalAssert.assertWithMessage( groupSortFields.size() == 0,
                       "Failed Assert: groupSortFields.size() == 0" );
    eachRecordField = FieldDefinition.swapDefinition( eachRecordField, field, this );
  }

  public FieldDefinition getEachRecordField()
  {
    return(eachRecordField);
  }





  /**
   * The grid is a total row only when none of these holds: the report has sorts, a group drills
   * down, a grid field is evaluated in group, a summary depends on another field evaluated in
   * group, a summary is a percentage, or the each-record field is evaluated in group. Checks run
   * in that order and return false at the first hit.
   */
  @Override
  public boolean isTotalRow()
  {
    if ( reportDefinition.getSortCount() != 0 )
      return(false);

    // If there are any active drill down groups then the grid is not multi-valued.

    int listSize = groupOptions.size();
    for ( int i = 0; i < listSize; i++ )
    {
      if ( getGroupOptions( i ).isDrillDown() )
        return(false);
    }

    // If any of the fields are evaluated once with in the group, return false

    for ( int fieldCount = 0, fieldLastIndex = getFieldCount(); fieldCount < fieldLastIndex; fieldCount++ )
    {
      FieldDefinition field = getField( fieldCount );
      if ( field != null && field.isEvaluatedInGroup() )
        return false;
    }

    // If a summary field depends on any field that is evaluated in group then return false
    Set dependents = null;
    for ( int summaryFieldCount = 0, summaryFieldLastCount = summaryFields.size();
          summaryFieldCount < summaryFieldLastCount;
          summaryFieldCount++ )
    {
      SummaryFieldDefinition summaryField = (SummaryFieldDefinition)summaryFields.get( summaryFieldCount );
      // Dependencies are gathered with the option defaults, which leave out formulas and data
      // sources; the summary itself is in the set and is skipped below.
      dependents = new HashSet();
      FieldDefinition.buildDependencyFieldSet( summaryField,
                                          dependents,
                                          new DependencyFieldSetOptions() );
      for ( Iterator iter = dependents.iterator(); iter.hasNext(); )
      {
        Object obj = iter.next();
        CrystalAssert.assertTrue( obj instanceof FieldDefinition );
        FieldDefinition field = (FieldDefinition)obj;
        CrystalAssert.assertTrue( field != null );
        if ( !field.equals( summaryField ) && field.isEvaluatedInGroup() )
          return false;
      }

    }

    // Percent summaries and each record fields are also a problem

    if ( hasPercentSummary() == true )
      return(false);

    if ( eachRecordField != null && eachRecordField.isEvaluatedInGroup() )
      return false;

    return true;
  }

  /**
   * Adds the each-record field's dependencies to the base grid's, under the same options.
   */
  @Override
  public void collectDependencies( Set dependents, DependencyFieldSetOptions options )
  {
    super.collectDependencies( dependents, options );
    FieldDefinition.buildDependencyFieldSet( eachRecordField, dependents, options );
  }

  /**
   * Builds GroupOptions2 from the description and hands it to addGroup, which stores a copy and
   * ignores it when two groups already exist.
   */
  public void addGroupOptions( GroupOptionsDescription options )
  {
    GroupOptions2 newOptions = new GroupOptions2 ( getReportDefinition() );
    newOptions.setFrom( options );
    addGroup( newOptions );
  }

  /**
   * A new summary takes oper, or when oper is null the array or standard default by field type,
   * with no with-respect-to field, a topN count and offset of 0, and summary type NONE; the
   * summary is then added with a false flag.
   */
  public void addSummaryFieldFor( FieldDefinition field,
                                  SummaryOperation oper,
                                  IFieldManager fieldFactory )
  {
    SummaryFieldDefinition summary;

    // A summary field is added as it is, and oper is ignored.
    if ( field.isSummaryField() )
    {
      summary = (SummaryFieldDefinition)field;
      addSummaryField( summary );
      return;
    }

    SummaryOperation operation = oper;

    FieldDefinition withRespectToField = null;
    int topnCount = 0;
    int topnOffset = 0;

    if ( operation == null )
    {
      if ( field.isArrayType() )
        operation = SummaryOperation.ARRAY_DEFAULT;
      else
        operation = SummaryOperation.STANDARD_DEFAULT;
    }

    summary   = new SummaryFieldDefinition( (FieldDefinitionArchiver)fieldFactory,
                                            this,
                                            field,
                                            operation,
                                            withRespectToField,
                                            topnCount,
                                            topnOffset,
                                            SummaryFieldDefinitionBase.SummaryType.NONE );
    addSummaryField( summary );
  }

  public int getGridIndex()
  {
    return gridIndex;
  }

  /**
   * The report group level the grid is built at (its area index), as IGridDataProcessorKey asks.
   */
  public int getGroupLevel()
  {
    return getAreaIndex();
  }

  /**
   * bForce is ignored; the base lookup by index is used.
   */
  @Override
  public IGroupOptions getGroupOptions( int index, boolean bForce )
  {
    return super.getGroupOptions( index );
  }

  /**
   * Index of the group options that serve the chart as its series (isSeries) or as its group:
   * the group comes first, the series second; -1 when the grid holds no such options. The chart
   * type does not change the order. Written for ChangeAnalysisObjectCommand.Validator
   * .requireGroupOptions, which nothing calls yet.
   */
  int findGroupOptions( boolean isSeries, ChartEnums.Type chartType )
  {
    int index = isSeries ? 1 : 0;
    return index < getGroupCount() ? index : -1;
  }

  /**
   * Builds a probe summary from the arguments, with type OTHER when withRespectToGroup is set and
   * NONE otherwise, and finds an equal one in summaryFields, so matching follows
   * SummaryFieldDefinition.equals. On a match it returns a new SortField over the stored summary,
   * not the probe, with sortOrder; otherwise null.
   */
  public SortField findSortField( IFieldManager fieldFactory,
                                  FieldDefinition field,
                                  SummaryOperation oper,
                                  FieldDefinition withRespectToField,
                                  int topnCount,
                                  int topnOffset,
                                  boolean withRespectToGroup,
                                  SortDirection sortOrder )
  {
    SummaryFieldDefinition apples = new SummaryFieldDefinition( (FieldDefinitionArchiver)fieldFactory,
                                                                this,
                                                                field,
                                                                oper,
                                                                withRespectToField,
                                                                topnCount,
                                                                topnOffset,
                                                                withRespectToGroup
                                                                ? SummaryFieldDefinitionBase.SummaryType.OTHER
                                                                : SummaryFieldDefinitionBase.SummaryType.NONE );

    int index = summaryFields.indexOf( apples );
    if ( index < 0 )
      return(null);

    return(new SortField( (SummaryFieldDefinition)summaryFields.get( index ), sortOrder ));
  }


}
