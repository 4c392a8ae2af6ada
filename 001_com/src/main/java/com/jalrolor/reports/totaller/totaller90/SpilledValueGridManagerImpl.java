/*
 * Keeps the value grids of cross-tab and OLAP grid objects in a GridCellStore and moves them
 * between memory and a little-endian random-access file. A file holds a map section, written by
 * the store's save, and a grids section, written by the store's spillValues; the start offset and
 * byte size of each are kept here. get reads a grid back lazily from the grids start plus the
 * entry's offset and then caches it in the store. readGrid and spillTo share one layout: header
 * ints, column group records, row records with their cells, then per-axis flags and group end
 * values, and the later sections appear only when formatVersion is high enough. writeValueGrid
 * writes the same layout straight from a record provider's grid, and cell and field encoding is
 * left to the IValueGridCreator and SpilledValueGridInfo.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.BadSchemaException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ILEInput;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.SpecialCrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GridStyle;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFormat;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfo;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.totallerinfo.SpilledValueGridInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Stateful per file: the offsets and formatVersion set by addRange or the write methods decide
 * where and how later reads find a grid, so they must match the file attached with attachFile.
 */
class SpilledValueGridManagerImpl implements ISpilledValueGridManager {
   private static final Logger logger = Logger
      .getLogger("com.jalrolor.reports.totaller.toller90.spillvaluegridmanager");
   /**
    * Format numbers in ascending order; the read and write paths add sections once formatVersion
    * reaches 1792, 2048 and 2054, comparing against these values directly.
    */
   private static final int FORMAT_1536 = 1536;
   private static final int FORMAT_1792 = 1792;
   private static final int FORMAT_2048 = 2048;
   private static final int FORMAT_2049 = 2049;
   private static final int FORMAT_2054 = 2054;
   private static final int FORMAT_2304 = 2304;
   static final int FORMAT_2305 = 2305;
   static final int FORMAT_LATEST = 2816;
   static final int FORMAT_DEFAULT = 2816;
   private static final int MIN_BUFFER_SIZE = 100;
   /**
    * File offset where the grid map starts; -1 until writeGridMapTo or addRange sets it, and
    * readFrom asserts it has been set.
    */
   private long mapStartPos;
   /**
    * Byte length of the map section, computed by writeGridMapTo as the file-pointer distance
    * covered by the store's save.
    */
   private int mapSize = 0;
   /**
    * Base offset of the grids section; get adds each map entry's relative offset to it to seek to
    * a spilled grid.
    */
   private long gridsStartPos;
   private int gridsSize = 0;
   /**
    * Selects which optional sections readGrid, readGroupInfo, spillTo and writeValueGrid read or
    * write; it starts at the default 2816 and addRange can lower it to match an older file.
    */
   private int formatVersion;
   /**
    * Holds the grid map and the in-memory grids; every grid lookup, key listing, save and load
    * passes through it.
    */
   private GridCellStore delegate;
   private LEBufferedRandomAccessFile file;
   private IValueGridCreator gridCreator;
   private SpilledValueGridInfo info;
   /**
    * Scratch buffer shared by every value read, grown by ensureBuffer and never shrunk; each value
    * is decoded before the buffer is filled again.
    */
   private byte[] buffer = null;

   /**
    * Registers this manager with the info object so that it can reach back to it, and marks both
    * file positions as unset (-1).
    */
   SpilledValueGridManagerImpl( GridCellStore delegate, IValueGridCreator gridCreator, SpilledValueGridInfo info ) {
      this.info = info;
      if ( this.info != null ) {
         this.info.setGridManager( this );
      }

      this.mapStartPos = -1L;
      this.gridsStartPos = -1L;
      this.formatVersion = 2816;
      this.delegate = delegate;
      this.gridCreator = gridCreator;
   }

   /**
    * Builds a cross-tab grid creator from the totaller only when none was passed to the
    * constructor; the totaller must be an AbstractTotaller or the cast fails.
    */
   public void setTotaller( ITotaller totaller ) {
      if ( this.gridCreator == null ) {
         this.gridCreator = new CrossTabValueGridCreator( ( (AbstractTotaller)totaller ).getInfo(), ( (AbstractTotaller)totaller ).getSummaryManager() );
      }
   }

   public void attachFile( LEBufferedRandomAccessFile file ) {
      this.file = file;
   }

   LEBufferedRandomAccessFile getFile() {
      return this.file;
   }

   /**
    * Loads the grid map from the stream into the store; the map position must already be known, so
    * addRange or a map write has to come first.
    */
   public void readFrom( LEDataInputStream dis ) throws TotallerException {
      CrystalAssert.assertTrue( this.mapStartPos != -1L );
      this.delegate.load( dis );
   }

   public void writeTo( LEBufferedRandomAccessFile file ) throws TotallerException {
      this.writeGridMapTo( file );
   }

   /**
    * Writes the store's spilled grids to the file through writeGridsTo, which records the grids
    * section start and size; the store must be a SpilledValueGridStore.
    */
   public void loadFrom( LEBufferedRandomAccessFile file ) throws TotallerException {
      CrystalAssert.assertTrue( this.delegate instanceof SpilledValueGridStore );
      this.writeGridsTo( file );
   }

   /**
    * Clears the store and returns to the default format, so a later file is written in the newest
    * layout.
    */
   public void reset() {
      this.delegate.reset();
      this.formatVersion = 2816;
   }

   public void addGrid( GridObject checkGridObject ) {
      this.delegate.addObject( checkGridObject );
   }

   /**
    * Adds a grid under its key at the given start row and column; get passes -1 for both when
    * caching a grid it has just read.
    */
   public void put( IValueGridMapKey key, IGridFieldValues values, int startRow, int startColumn ) throws TotallerException {
      this.delegate.addValues( key, values, startRow, startColumn );
   }

   /**
    * Restores the section positions and format from saved values, and hands mapCount to the store
    * as its level, which getRecordCount later returns; mapSize is left unchanged.
    */
   public void addRange( int mapStartPos, int mapCount, int gridsStartPos, int gridSize, int formatVersion ) {
      this.mapStartPos = mapStartPos;
      this.gridsStartPos = gridsStartPos;
      this.gridsSize = gridSize;
      this.formatVersion = formatVersion;
      this.delegate.setLevel( mapCount );
   }

   /**
    * Overwrites mapSize, the same field writeGridMapTo fills with the map's byte length.
    */
   public void setSpillThreshold( int mapSize ) {
      this.mapSize = mapSize;
   }

   /**
    * Returns mapSize, the map section's byte length after writeGridMapTo.
    */
   public int getSpilledCount() {
      return this.mapSize;
   }

   /**
    * Returns the map section's start offset, or -1 if none has been set.
    */
   public long getFilePosition() {
      return this.mapStartPos;
   }

   /**
    * Overwrites the grids section base offset that get adds entry offsets to.
    */
   public void setSpillLimit( long gridsStartPos ) {
      this.gridsStartPos = gridsStartPos;
   }

   /**
    * Returns the grids section base offset; get uses it as the origin for every spilled grid.
    */
   public long getSpilledBytes() {
      return this.gridsStartPos;
   }

   /**
    * Returns the grids section's byte length, set by writeGridsTo, addRange or setGridsSize.
    */
   public int getSpillCount() {
      return this.gridsSize;
   }

   void setGridsSize( int gridsSize ) {
      this.gridsSize = gridsSize;
   }

   /**
    * Returns the current formatVersion.
    */
   public int getCachedCount() {
      return this.formatVersion;
   }

   /**
    * Sets the formatVersion that decides which optional sections later reads and writes include.
    */
   public void discard( int formatVersion ) {
      this.formatVersion = formatVersion;
   }

   /**
    * Returns the store's level, which writeGridsTo expects to equal the number of grids it spills.
    */
   public int getRecordCount() {
      return this.delegate.getLevel();
   }

   public void flush() {
      this.delegate.finish();
   }

   /**
    * Rebuilds one grid from the file at startPos in the layout spillTo writes, driving the grid
    * creator step by step: create, add column groups, add row groups with their cells, clear, then
    * attach end values and the nulls-suppressed flag before finishing. The file pointer must
    * advance exactly as the writer advanced it, or every later field is misread.
    */
   private IGridFieldValues readGrid( LEBufferedRandomAccessFile file, GridObject gridObject, long startPos ) throws SaveLoadException {
      if ( file == null ) {
         throw new NullPointerException();
      } else {
         try {
            file.seek( startPos );
            if ( logger.isDebugEnabled() ) {
               logger.debug( "readGrid - start pos " + file.getFilePointer() );
            }

            // The leading int is the grid's cross-tab index or grid id, written by
            // countGridEntries; the reader has the grid object already, so it skips it.
            file.readInt();
            int numRows = file.readInt();
            int numColumns = file.readInt();
            if ( logger.isDebugEnabled() ) {
               logger.debug( "readGrid - after info pos " + file.getFilePointer() );
            }

            // The creator allocates the rows and columns up front so that the group and cell
            // setters below can fill them by index.
            IGridFieldValues values = this.createValues( gridObject, numRows, numColumns );
            boolean isCrossTab = gridObject.isCrossTabLike();

            int c;
            // Column groups come first so that they exist when row cells and, later, the column
            // end values refer to them.
            for( c = 0; c < numColumns; ++c ) {
               ValueGridGroupInfo columnInfo = this.readGroupInfo( file, isCrossTab, true, gridObject );
               if ( logger.isDebugEnabled() ) {
                  logger.debug( "readGrid - after col " + c + " pos - " + file.getFilePointer() );
               }

               this.setColumnInfo( values, columnInfo, c );
            }

            for( int r = 0; r < numRows; ++r ) {
               ValueGridGroupInfo rowInfo = this.readGroupInfo( file, isCrossTab, false, gridObject );
               if ( logger.isDebugEnabled() ) {
                  logger.debug( "readGrid - after row " + r + " pos - " + file.getFilePointer() );
               }

               this.setRowInfo( values, rowInfo, r );
               // Only occupied cells are stored: a count, then for each cell its column index and
               // the cell data, read by the creator against this row's group.
               int numEntries = file.readInt();
               this.setRowCellCount( values, r, numEntries );
               IValueGridGroup rowGroup = values.getGroupByIndex( r, false );

               for( c = 0; c < numEntries; ++c ) {
                  int cell = file.readInt();
                  IValueGridCell entry = this.readCell( file, rowGroup, cell );
                  this.setCell( values, r, c, entry );
               }

               if ( logger.isDebugEnabled() ) {
                  logger.debug( "readGrid - after cells pos - " + file.getFilePointer() );
               }
            }

            // Runs after all cells are placed and before the optional sections below; it calls the
            // creator's clearCells on the grid.
            this.completeGrid( values );
            int rr;
            // From format 1792 one boolean per row and then per column follows; the values are
            // read only to keep the file position in step and are discarded.
            if ( this.formatVersion >= 1792 ) {
               for( rr = 0; rr < numRows; ++rr ) {
                  IValueGridGroup group = values.getGroupByIndex( rr, false );
                  CrystalAssert.assertTrue( group != null );
                  file.readBoolean();
               }

               for( rr = 0; rr < numColumns; ++rr ) {
                  values.getGroup( rr, false );
                  file.readBoolean();
               }
            }

            CrystalValue value = null;
            // From format 2048 each group's end value follows, columns first; readGroupValue needs
            // the groups already set, which is why this comes after the group records.
            if ( this.formatVersion >= 2048 ) {
               for( rr = 0; rr < numColumns; ++rr ) {
                  value = this.readGroupValue( file, true, rr, gridObject, values );
                  this.addColumnValue( values, rr, value );
               }

               for( rr = 0; rr < numRows; ++rr ) {
                  value = this.readGroupValue( file, false, rr, gridObject, values );
                  this.addRowValue( values, rr, value );
               }
            }

            boolean isFlagged = false;
            // Only cross-tab grids written at format 2054 or later carry the flag; otherwise the
            // grid is marked as not suppressing nulls.
            if ( this.formatVersion >= 2054 && isCrossTab ) {
               isFlagged = file.readBoolean();
            }

            this.setFlagged( values, isFlagged );
            if ( logger.isDebugEnabled() ) {
               logger.debug( "readGrid - end pos " + file.getFilePointer() );
            }

            this.finishGrid( values );
            return values;
         } catch ( IOException e ) {
            // Any I/O failure while reading the grid is reported as a SaveLoadException carrying
            // the cause.
            throw new SaveLoadException( TotallerResources.getFactory(), "readGrid failed.", e );
         }
      }
   }

   /**
    * Reuses the shared buffer when it is long enough; otherwise it allocates the exact length
    * above 500 bytes and 1.5 times the request up to 500, e.g. 100 gives 150 and 600 gives 600.
    */
   private byte[] ensureBuffer( int length ) {
      if ( this.buffer == null || this.buffer.length < length ) {
         this.buffer = new byte[length > 500 ? length : (int)( (double)length * (double)1.5F )];
      }

      return this.buffer;
   }

   /**
    * Reads one axis group record: level, optional value and start value each as a length, bytes
    * and field definition, the options int, and from format 2054 for cross-tabs the key, label and
    * title strings. A zero length means no value, leaving that value null.
    */
   private ValueGridGroupInfo readGroupInfo( ILEInput file, boolean isCrossTab, boolean isColumn, GridObject gridObject ) throws SaveLoadException, IOException {
      int valueLength = 0;
      int startLength = 0;
      CrystalValue value = null;
      CrystalValue startValue = null;
      byte[] bytes = null;
      int groupLevel = 0;
      int groupOptions = 0;
      String groupKey = "";
      String groupLabel = "";
      String groupTitle = "";
      FieldDefinition valueDefn = null;
      FieldDefinition startValueDefn = null;
      // groupLevel is 1-based and, for cross-tabs, picks the grid group whose condition supplies
      // the decoding field.
      groupLevel = file.readInt();
      valueLength = file.readInt();
      if ( valueLength != 0 ) {
         bytes = this.ensureBuffer( valueLength );
         CrystalAssert.assertTrue( bytes != null );
         file.readFully( bytes, 0, valueLength );

         // For cross-tabs a field definition that does not match the schema is tolerated, because
         // the field is replaced from the grid object just below; for other grids the error is
         // passed on.
         try {
            valueDefn = this.info.readField( file );
         } catch ( BadSchemaException e ) {
            if ( !gridObject.isCrossTabLike() ) {
               throw e;
            }
         }

         if ( gridObject.isCrossTabLike() ) {
            valueDefn = this.findGroupField( gridObject, groupLevel, isColumn, true );
         }

         // The bytes are decoded with the chosen field's value type and the file's string encoder;
         // a non-cross-tab read that returned no definition would fail here.
         value = CrystalValue.decodeValue( bytes, 0, valueLength, valueDefn.getValueType(), false, file.getStringEncoder() );
         CrystalAssert.assertTrue( value != null );
      }

      startLength = file.readInt();
      if ( startLength != 0 ) {
         bytes = this.ensureBuffer( startLength );
         CrystalAssert.assertTrue( bytes != null );
         file.readFully( bytes, 0, startLength );
         // Unlike the value above, a schema error while reading the start value's field is not
         // caught, even for cross-tabs.
         startValueDefn = this.info.readField( file );
         if ( gridObject.isCrossTabLike() ) {
            // The start value is decoded with the group's sort field, the value above with the
            // value field, which differs only for special groups.
            startValueDefn = this.findGroupField( gridObject, groupLevel, isColumn, false );
         }

         startValue = CrystalValue.decodeValue( bytes, 0, startLength, startValueDefn.getValueType(), false, file.getStringEncoder() );
         CrystalAssert.assertTrue( startValue != null );
      }

      // Read unconditionally, so files of every format carry the options int right after the two
      // values.
      groupOptions = file.readInt();
      if ( this.formatVersion >= 2054 && isCrossTab ) {
         groupKey = this.readString( file );
         groupLabel = this.readString( file );
         groupTitle = this.readString( file );
      }

      return new ValueGridGroupInfo( groupLevel, groupOptions, groupKey, groupLabel, groupTitle, value, startValue );
   }

   /**
    * Reads an int byte length and then that many bytes, decoded by the file's string encoder; a
    * length of zero or below gives "", and so do two bytes that are only the terminator.
    */
   private String readString( ILEInput file ) throws IOException {
      String value = "";
      int length = file.readInt();
      if ( length > 0 ) {
         byte[] bytes = new byte[length];
         file.readFully( bytes );
         length = bytes.length;
         // drop a trailing two-byte null terminator
         if ( length >= 2 && bytes[length - 1] == 0 && bytes[length - 2] == 0 ) {
            length -= 2;
         }

         if ( length > 0 ) {
            value = file.getStringEncoder().decodeRange( bytes, 0, length );
         }
      }

      return value;
   }

   /**
    * Maps a 1-based group level on one axis to a field definition: the condition's sort field when
    * returnValueField is false, otherwise that same sort field unless the group is special, in
    * which case the condition's single dependency is used and more or fewer dependencies fail the
    * assertion.
    */
   private FieldDefinition findGroupField( GridObject gridObject, int groupLevel, boolean isColumn, boolean returnValueField ) {
      CrystalAssert.assertTrue( gridObject instanceof CrossTabObject );
      GridGroup gridGroup = null;
      if ( isColumn ) {
         // Level 1 is the outermost group at index 0.
         gridGroup = gridObject.getColumnByIndex( groupLevel - 1 );
      } else {
         gridGroup = gridObject.getRowByIndex( groupLevel - 1 );
      }

      CrossTabGroupCondition tempGroupCondition = (CrossTabGroupCondition)gridGroup.getCondition();
      FieldDefinition fieldDefinition = tempGroupCondition.getSortFieldDefinition();
      if ( !returnValueField ) {
         return fieldDefinition;
      } else {
         if ( tempGroupCondition.isSpecialGroup() ) {
            Set fields = new HashSet();
            tempGroupCondition.collectDependencies( fields, true );
            if ( fields.size() == 1 ) {
               fieldDefinition = (FieldDefinition)fields.toArray()[0];
            } else {
               CrystalAssert.assertTrue( false );
            }
         }

         return fieldDefinition;
      }
   }

   /**
    * Reads one group end value as a length, bytes and field definition; for cross-tabs the
    * decoding field is taken from the already placed group's condition, and with no field the
    * bytes are consumed but null is returned.
    */
   private CrystalValue readGroupValue( ILEInput file, boolean isColumn, int groupIndex, GridObject gridObject, IGridFieldValues values ) throws IOException, SaveLoadException {
      CrystalValue value = null;
      byte[] bytes = null;
      int valueLength = 0;
      FieldDefinition valueDefn = null;
      CrystalAssert.assertTrue( file != null );
      valueLength = file.readInt();
      if ( valueLength != 0 ) {
         bytes = this.ensureBuffer( valueLength );
         CrystalAssert.assertTrue( bytes != null );
         file.readFully( bytes, 0, valueLength );

         try {
            valueDefn = this.info.readField( file );
         } catch ( BadSchemaException e ) {
            if ( !gridObject.isCrossTabLike() ) {
               throw e;
            }
         }

         if ( gridObject.isCrossTabLike() ) {
            GridGroup gridGroup = null;
            if ( isColumn ) {
               gridGroup = values.getGroup( groupIndex, false ).getGridGroup( gridObject );
            } else {
               gridGroup = values.getGroupByIndex( groupIndex, false ).getGridGroup( gridObject );
            }

            valueDefn = gridGroup.getCondition().getFieldDefinition();
         }

         if ( valueDefn != null ) {
            value = CrystalValue.decodeValue( bytes, 0, valueLength, valueDefn.getValueType(), false, file.getStringEncoder() );
            CrystalAssert.assertTrue( value != null );
         } else {
            value = null;
         }
      }

      return value;
   }

   public Collection<ValueGridKey> getKeys( IDataSource dataSource ) throws TotallerException {
      return this.delegate.collectKeys( dataSource );
   }

   /**
    * Returns null when the key is unknown, the in-memory grid when the entry still holds one, and
    * otherwise reads the grid from the file and stores it back so that later calls skip the read.
    */
   public IGridFieldValues get( IValueGridMapKey gridKey ) throws TotallerException {
      CrystalAssert.assertTrue( gridKey.getReportObject() instanceof GridObject );
      GridObject gridObject = (GridObject)gridKey.getReportObject();
      ValueLocation gridMapEntry = this.delegate.findRow( gridKey );
      if ( gridMapEntry == null ) {
         return null;
      } else if ( gridMapEntry.fieldValues != null ) {
         return gridMapEntry.fieldValues;
      } else {
         IGridFieldValues values = null;
         // An offset of -1 means the entry has no spilled copy, so null is returned.
         if ( gridMapEntry.offset != -1L ) {
            // Offsets in the map are relative to the grids section, e.g. base 4096 plus offset 320
            // seeks to 4416.
            long startPos = this.getSpilledBytes() + gridMapEntry.offset;

            try {
               values = this.readGrid( this.getFile(), gridObject, startPos );
            } catch ( Exception e ) {
               throw new TotallerException( TotallerResources.getFactory(), "Failed to readGrid", e );
            }

            // Caches the grid just read in the store so that it is not read from the file again.
            this.delegate.addValues( gridKey, values, -1, -1 );
         }

         return values;
      }
   }

   private IValueGridCell readCell( LEBufferedRandomAccessFile file, IValueGridGroup rowGroup, int cellIndex ) throws SaveLoadException {
      return this.gridCreator.readCell( file, rowGroup, cellIndex );
   }

   /**
    * Passes the manager's own attached file to the creator, which can differ from the file
    * readGrid is reading.
    */
   private IGridFieldValues createValues( GridObject gridObject, int numRows, int numColumns ) throws SaveLoadException {
      return this.gridCreator.createFieldValues( gridObject, numRows, numColumns, this.file );
   }

   private void setColumnInfo( IGridFieldValues values, ValueGridGroupInfo groupInfo, int index ) {
      this.gridCreator.addColumnGroup( values, groupInfo, index );
   }

   private void setRowInfo( IGridFieldValues values, ValueGridGroupInfo groupInfo, int index ) {
      this.gridCreator.addRowGroup( values, groupInfo, index );
   }

   private void setRowCellCount( IGridFieldValues values, int rowIndex, int count ) {
      this.gridCreator.initCells( values, rowIndex, count );
   }

   private void setCell( IGridFieldValues values, int row, int col, IValueGridCell entry ) {
      this.gridCreator.setCell( values, row, col, entry );
   }

   private void setFlagged( IGridFieldValues values, boolean isFlagged ) {
      this.gridCreator.setNullsSuppressed( values, isFlagged );
   }

   private void finishGrid( IGridFieldValues values ) {
      this.gridCreator.finish( values );
   }

   /**
    * The creator's clearCells runs once all rows are read, before the flags and end values are
    * applied.
    */
   private void completeGrid( IGridFieldValues values ) {
      this.gridCreator.clearCells( values );
   }

   /**
    * Column and row end values are kept as each group's third value; the groups must be
    * ValueGridGroup instances.
    */
   private void addColumnValue( IGridFieldValues values, int index, CrystalValue value ) {
      ValueGridGroup columnGroup = (ValueGridGroup)values.getGroup( index, false );
      columnGroup.setThirdValue( value );
   }

   private void addRowValue( IGridFieldValues values, int index, CrystalValue value ) {
      ValueGridGroup rowGroup = (ValueGridGroup)values.getGroupByIndex( index, false );
      rowGroup.setThirdValue( value );
   }

   /**
    * Writes the grid to the manager's attached file at that file's current position.
    */
   public void spill( IGridFieldValues values ) throws IOException, TotallerException {
      this.spillTo( values, this.file );
   }

   /**
    * Writes one in-memory ValueGrid in the layout readGrid reads: id, row and column counts,
    * column group records, row records each followed by their occupied cells, then one false flag
    * per row and per column from format 1792, then column and row end values from format 2048.
    */
   public void spillTo( IGridFieldValues values, LEBufferedRandomAccessFile file ) throws IOException, TotallerException {
      ValueGrid valueGrid = (ValueGrid)values;
      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteGrid - startPos " + file.getFilePointer() );
      }

      int numRows = valueGrid.getRowCount();
      int numColumns = valueGrid.getColumnCount();
      file.writeInt( this.countGridEntries( valueGrid ) );
      file.writeInt( numRows );
      file.writeInt( numColumns );
      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteGrid - after info pos " + file.getFilePointer() );
      }

      GridObject gridObject = valueGrid.getGridObject();

      int c;
      for( c = 0; c < numColumns; ++c ) {
         ValueGridGroup group = (ValueGridGroup)valueGrid.getGroup( c, false );
         this.writeGroupInfo( file, group, gridObject, true );
         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteGrid - after col " + c + " - pos " + file.getFilePointer() );
         }
      }

      ValueGridCell defaultCell = valueGrid.getDefaultCell();

      int r;
      for( r = 0; r < numRows; ++r ) {
         ValueGridGroup rowGroup = (ValueGridGroup)valueGrid.getGroupByIndex( r, false );
         this.writeGroupInfo( file, rowGroup, gridObject, false );
         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteGrid - after row " + r + " - pos " + file.getFilePointer() );
         }

         // Only filled cell slots are written, as a count followed by each cell's column index and
         // data, which readGrid reads back in the same order.
         int validCellCount = ( (ValueGridRow)rowGroup ).getCellSlotCount();
         file.writeInt( validCellCount );

         for( c = 0; c < validCellCount; ++c ) {
            ValueGridCell cell = ( (ValueGridRow)rowGroup ).getCell( c );
            // The grid's shared default cell must never occupy a slot, so a cell written here
            // always holds its own data.
            CrystalAssert.assertTrue( cell != defaultCell );
            int cellIndex = cell.getColumnIndex();
            file.writeInt( cellIndex );
            this.writeCell( file, cell );
         }

         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteGrid - after cells pos " + file.getFilePointer() );
         }
      }

      if ( this.formatVersion >= 1792 ) {
         for( r = 0; r < numRows; ++r ) {
            valueGrid.getGroupByIndex( r, false );
            // The reader discards these flags, so false is written only to keep the two sides in
            // step.
            file.writeBoolean( false );
         }

         for( c = 0; c < numColumns; ++c ) {
            valueGrid.getGroup( c, false );
            file.writeBoolean( false );
         }
      }

      if ( this.formatVersion >= 2048 ) {
         for( c = 0; c < numColumns; ++c ) {
            ValueGridGroup group = (ValueGridGroup)valueGrid.getGroup( c, false );
            this.writeGroupValue( file, group, gridObject );
         }

         for( r = 0; r < numRows; ++r ) {
            ValueGridGroup group = (ValueGridGroup)valueGrid.getGroupByIndex( r, false );
            this.writeGroupValue( file, group, gridObject );
         }
      }

      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteGrid - end pos " + file.getFilePointer() );
      }

   }

   /**
    * Writes a group record as level, value, start value and options; a value is written only for
    * cross-tab grids whose group field is found, otherwise a zero length stands in for it.
    */
   private void writeGroupInfo( LEBufferedRandomAccessFile file, ValueGridGroup group, GridObject gridObject, boolean isColumn ) throws IOException {
      int groupLevel = group.getOrder();
      int groupOptions = group.getFlags();
      // The label, name and title are fetched but not written, so the key, label and title strings
      // are absent from the record.
      group.getLabel();
      group.getName();
      group.getTitle();
      int valueLength = 0;
      int startLength = 0;
      CrystalValue value = null;
      CrystalValue startValue = null;
      FieldDefinition valueDefn = null;
      FieldDefinition startValueDefn = null;
      // The value's field comes from the grid object's group at this level and the written length
      // is that field's size.
      CrystalValue tempValue = group.getValue();
      if ( tempValue != null ) {
         value = tempValue;
         valueDefn = null;
         if ( gridObject.isCrossTabLike() ) {
            valueDefn = this.findGroupField( gridObject, groupLevel, isColumn, true );
         }

         if ( valueDefn != null ) {
            valueLength = valueDefn.getSize();
         }
      }

      CrystalValue tempStartValue = group.getStartValue();
      if ( tempStartValue != null ) {
         startValue = tempStartValue;
         startValueDefn = null;
         if ( gridObject.isCrossTabLike() ) {
            startValueDefn = this.findGroupField( gridObject, groupLevel, isColumn, false );
         }

         if ( startValueDefn != null ) {
            startLength = startValueDefn.getSize();
         }
      }

      file.writeInt( groupLevel );
      // A non-zero length writes the value bytes and then its field definition, which
      // readGroupInfo reads back in that order.
      if ( valueLength != 0 ) {
         CrystalAssert.assertTrue( value != null );
         file.writeValue( valueDefn.getValueType(), value, valueLength );
         this.info.writeField( valueDefn, file );
      } else {
         file.writeInt( valueLength );
      }

      if ( startLength != 0 ) {
         CrystalAssert.assertTrue( startValue != null );
         file.writeValue( startValueDefn.getValueType(), startValue, startLength );
         this.info.writeField( startValueDefn, file );
      } else {
         file.writeInt( startLength );
      }

      file.writeInt( groupOptions );
   }

   /**
    * Writes a group's end value the way readGroupValue reads it: the field comes from the group's
    * own condition for cross-tabs, and any other case writes a zero length.
    */
   private void writeGroupValue( LEBufferedRandomAccessFile file, ValueGridGroup group, GridObject gridObject ) throws IOException {
      CrystalValue value = null;
      FieldDefinition valueDefn = null;
      int valueLength = 0;
      CrystalValue tempValue = group.getEndValue();
      if ( tempValue != null ) {
         value = tempValue;
         if ( gridObject.isCrossTabLike() ) {
            valueDefn = group.getGridGroup( gridObject ).getCondition().getFieldDefinition();
         }

         if ( valueDefn != null ) {
            valueLength = valueDefn.getSize();
         }
      }

      if ( valueLength != 0 ) {
         CrystalAssert.assertTrue( value != null );
         file.writeValue( valueDefn.getValueType(), value, valueLength );
         this.info.writeField( valueDefn, file );
      } else {
         file.writeInt( valueLength );
      }

   }

   private void writeCell( LEBufferedRandomAccessFile file, ValueGridCell cell ) throws TotallerException {
      this.gridCreator.writeCell( file, cell );
   }

   /**
    * Gives the id written first in a grid: the info's cross-tab index for cross-tabs and the grid
    * id for OLAP grids, the only two kinds accepted.
    */
   private int countGridEntries( ValueGrid valueGrid ) {
      CrystalAssert.assertTrue( valueGrid != null );
      GridObject gridObject = valueGrid.getGridObject();
      if ( gridObject instanceof CrossTabObject ) {
         CrossTabObject ctObject = (CrossTabObject)gridObject;
         CrystalAssert.assertTrue( ctObject != null );
         return this.info.getCrossTabIndex( ctObject );
      } else {
         CrystalAssert.assertTrue( gridObject instanceof OlapGridObject );
         return gridObject.getGridId();
      }
   }

   void writeGridMap() throws TotallerException {
      this.writeGridMapTo( this.file );
   }

   /**
    * Records where the map begins and how many bytes the store's save took, e.g. a pointer moving
    * from 1000 to 1480 gives mapSize 480.
    */
   void writeGridMapTo( LEBufferedRandomAccessFile file ) throws TotallerException {
      try {
         this.mapStartPos = file.getFilePointer();
         this.delegate.save( file );
         this.mapSize = (int)( file.getFilePointer() - this.mapStartPos );
      } catch ( IOException e ) {
         throw new TotallerException( TotallerResources.getFactory(), "Failed to writeGridMap", e );
      }
   }

   /**
    * Records the grids section start and byte size around the store's spillValues, and asserts
    * that the number of grids it writes equals the store's level.
    */
   void writeGridsTo( LEBufferedRandomAccessFile file ) throws TotallerException {
      CrystalAssert.assertTrue( file != null );
      CrystalAssert.assertTrue( this.delegate instanceof SpilledValueGridStore );

      try {
         this.gridsStartPos = file.getFilePointer();
         CrystalAssert.assertTrue( ( (SpilledValueGridStore)this.delegate ).spillValues( file ) == this.getRecordCount() );
         this.gridsSize = (int)( file.getFilePointer() - this.gridsStartPos );
      } catch ( IOException e ) {
         throw new TotallerException( TotallerResources.getFactory(), "Failed to writeGrids", e );
      }
   }

   /**
    * Builds an index permutation for one axis in which every group comes after all of its nested
    * groups while siblings keep their order, used to write that axis reversed.
    */
   static class GridIndexBuilder {
      private final IRecordProvider.IValueGrid grid;
      private final int[] indexes;
      private final int size;
      private final boolean byRow;

      private GridIndexBuilder( IRecordProvider.IValueGrid grid, boolean byRow ) {
         this.grid = grid;
         this.byRow = byRow;
         // Works on rows or columns of the same provider grid, with one slot per entry on that
         // axis.
         this.size = this.byRow ? grid.getRowCount() : grid.getColumnCount();
         this.indexes = new int[this.size];
      }

      // Places each group after its nested groups and returns how many entries were filled.
      private int fillIndex( int start, int parentSize, int i ) {
         int startI = i;
         int subSize;

         // A group's nested groups are the entries that follow it with longer paths; e.g. path
         // lengths 1,2,2,1,2 give indexes 1,2,0,4,3, and j then steps past the whole subtree of
         // subSize entries plus the group itself.
         for( int j = start; j < this.size; j += subSize + 1 ) {
            GroupPath path = this.byRow ? this.grid.getPathAt( j ) : this.grid.getPath( j );
            int index = path.getLength();
            if ( index <= parentSize ) {
               break;
            }

            // Nested groups are placed first at position i, so the group itself lands just after
            // them.
            subSize = this.fillIndex( j + 1, index, i );
            i += subSize;
            this.indexes[i] = j;
            ++i;
         }

         return i - startI;
      }

      /**
       * A parent size of -1 accepts every path length, so the top-level call walks the whole axis.
       */
      private int[] build() {
         this.fillIndex( 0, -1, 0 );
         return this.indexes;
      }

      static int[] indexesOf( IRecordProvider.IValueGrid grid, boolean isRow ) {
         return ( new GridIndexBuilder( grid, isRow ) ).build();
      }
   }

   /**
    * Writes a provider grid straight to the attached file in the layout readGrid reads, always
    * including the 1792 flags and adding the end values from format 2048 and the cross-tab flag
    * from format 2054. When the style reverses rows or columns, the grid is first wrapped so that
    * nested groups come before their parents on that axis.
    */
   public void writeValueGrid( IRecordProvider.IValueGrid grid, CrossTabObject object ) throws IOException, TotallerException {
      GridStyle style = object.getDefinition().getStyle();
      if ( style.isRowsReversed() || style.isColumnsReversed() ) {
         int[] rowTranslation = null;
         if ( style.isRowsReversed() ) {
            rowTranslation = GridIndexBuilder.indexesOf( grid, true );
         }

         int[] colTranslation = null;
         if ( style.isColumnsReversed() ) {
            colTranslation = GridIndexBuilder.indexesOf( grid, false );
         }

         // A null translation array leaves that axis in its original order.
         grid = new SwitchedValueGrid( grid, rowTranslation, colTranslation );
      }

      LEBufferedRandomAccessFile f = this.file;
      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteValueGrid - startPos " + f.getFilePointer() );
      }

      int numRows = grid.getRowCount();
      int numColumns = grid.getColumnCount();
      int fieldCount = grid.getLevelCount();
      // The cross-tab index takes the id slot that readGrid skips.
      f.writeInt( this.info.getCrossTabIndex( object ) );
      f.writeInt( numRows );
      f.writeInt( numColumns );
      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteValueGrid - after info pos " + f.getFilePointer() );
      }

      int row;
      // The loop variable named row counts columns here; column group records come before any row.
      for( row = 0; row < numColumns; ++row ) {
         this.writeAxisHeader( f, grid, object, row, true );
         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteValueGrid  - after col " + row + " - pos " + f.getFilePointer() );
         }
      }

      boolean[] moreValues = new boolean[numColumns];
      // Two flag bits per field, rounded up to whole bytes, e.g. 3 fields need 6 bits and 1 byte,
      // 5 fields need 10 bits and 2 bytes; bits of skipped fields are never set and stay clear.
      byte[] mask = new byte[( 2 * fieldCount + 7 ) / 8];
      // Value bytes are staged in this buffer; it grows only for long strings.
      byte[] buffer = new byte[256];
      int[] fieldInfo = new int[fieldCount];
      List fieldDefns = new ArrayList();
      int gridIndex = 0;

      // fields that repeat an earlier field definition are skipped (-1)
      for( row = 0; row < fieldCount; ++row ) {
         FieldDefinition fieldDefn = object.getFieldDefinition( row );
         if ( fieldDefns.contains( fieldDefn ) ) {
            fieldInfo[row] = -1;
         } else {
            fieldDefns.add( fieldDefn );
            fieldInfo[row] = gridIndex++;
         }
      }

      for( row = 0; row < numRows; ++row ) {
         this.writeAxisHeader( f, grid, object, row, false );
         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteValueGrid - after row " + row + " - pos " + f.getFilePointer() );
         }

         int validCellCount = 0;

         int col;
         int i;
         // A column counts as occupied when any non-skipped field has a value other than
         // UNINITIALIZED; a null value still counts and is written as a null flag.
         for( col = 0; col < numColumns; ++col ) {
            moreValues[col] = false;

            for( i = 0; i < fieldCount; ++i ) {
               if ( fieldInfo[i] >= 0 && (CrystalValue)grid.getValueAt( row, col, i ) != SpecialCrystalValue.UNINITIALIZED ) {
                  moreValues[col] = true;
               }
            }

            if ( moreValues[col] ) {
               ++validCellCount;
            }
         }

         f.writeInt( validCellCount );

         for( col = 0; col < numColumns; ++col ) {
            if ( moreValues[col] ) {
               // Each occupied cell is written as its column index, then the flag mask, then the
               // bytes of each present value in field order, skipping duplicate fields.
               f.writeInt( col );

               for( i = 0; i < fieldCount; ++i ) {
                  if ( fieldInfo[i] >= 0 ) {
                     CrystalValue entry = (CrystalValue)grid.getValueAt( row, col, i );
                     // the summary store's flags the cell reader reads: both clear is a value
                     // in full form, the first set and the second clear is null
                     if ( entry != null && entry != SpecialCrystalValue.UNINITIALIZED ) {
                        BitVector.clearArrayBit( mask, i * 2 );
                        BitVector.clearArrayBit( mask, i * 2 + 1 );
                     } else {
                        BitVector.setArrayBit( mask, i * 2 );
                        BitVector.clearArrayBit( mask, i * 2 + 1 );
                     }
                  }
               }

               f.writeBytes( mask );

               for( i = 0; i < fieldCount; ++i ) {
                  if ( fieldInfo[i] >= 0 ) {
                     CrystalValue entry = (CrystalValue)grid.getValueAt( row, col, i );
                     if ( entry != null && entry != SpecialCrystalValue.UNINITIALIZED ) {
                        FieldDefinition fieldDefn = object.getFieldDefinition( i );
                        ValueType valueType = fieldDefn.getValueType();
                        int valueSize = fieldDefn.getSize();
                        // string values may need a larger buffer than the default
                        if ( valueType.getCode() == 11 ) {
                           // Two bytes per character plus a terminator, e.g. 200 characters need
                           // 402 bytes, which replaces the 256-byte buffer with one of 466.
                           int length = ( ( (StringValue)entry ).getLength() + 1 ) * 2;
                           if ( length > buffer.length ) {
                              buffer = new byte[length + 64];
                           }
                        }

                        // The field definition's size is passed as the value size, so the bytes
                        // written follow the field's layout.
                        LEBufferedRandomAccessFile.writeValue( valueType, entry, f.getFile(), buffer, 0, valueSize, false );
                     }
                  }
               }
            }
         }

         if ( logger.isDebugEnabled() ) {
            logger.debug( "WriteValueGrid - after cells pos " + f.getFilePointer() );
         }
      }

      // One false flag per row and per column, matching the booleans readGrid reads and discards
      // from format 1792.
      for( row = 0; row < numRows; ++row ) {
         int rowEntryIndex = 0;
         f.writeBoolean( false );
      }

      for( row = 0; row < numColumns; ++row ) {
         f.writeBoolean( false );
      }

      // These labels are what readGrid reads as group end values, columns first.
      if ( this.formatVersion >= 2048 ) {
         for( row = 0; row < numColumns; ++row ) {
            this.writeAxisLabel( f, grid, object, row, true );
         }

         for( row = 0; row < numRows; ++row ) {
            this.writeAxisLabel( f, grid, object, row, false );
         }
      }

      // readGrid reads a cross-tab's nulls-suppressed flag last
      if ( this.formatVersion >= 2054 ) {
         f.writeBoolean( false );
      }

      if ( logger.isDebugEnabled() ) {
         logger.debug( "WriteValueGrid - end pos " + f.getFilePointer() );
      }

   }

   /**
    * Types match when they are identical or both numeric, so a number may be written under any
    * numeric field.
    */
   private static boolean sameType( ValueType a, ValueType b ) {
      return a == b ? true : a.isNumeric() && b.isNumeric();
   }

   /**
    * Writes a value the way readGroupInfo and readGroupValue read it, as a length, bytes and field
    * definition, or as a lone zero length when there is no field, no value, a special value or a
    * type mismatch; e.g. an 8-byte number field writes 8, eight bytes, then the field.
    */
   private static void writeValue( LEBufferedRandomAccessFile f, SpilledValueGridInfo info, FieldDefinition fieldDefn, CrystalValue value ) throws IOException {
      int valueSize;
      if ( fieldDefn == null || value == null || value instanceof SpecialCrystalValue || !sameType( fieldDefn.getValueType(), value.getValueType() ) ) {
         valueSize = 0;
         f.writeInt( valueSize );
      } else {
         valueSize = fieldDefn.getSize();
         // readGroupInfo and readGroupValue read an int length, then the bytes; a string value
         // writes its own int length
         if ( fieldDefn.getValueType().getCode() == 11 ) {
            valueSize = ( ( (StringValue)value ).getLength() + 1 ) * 2;
         } else {
            f.writeInt( valueSize );
         }
         // The staging buffer has four bytes beyond the value size.
         LEBufferedRandomAccessFile.writeValue( fieldDefn.getValueType(), value, f.getFile(), new byte[valueSize + 4], 0, valueSize, false );
         info.writeField( fieldDefn, f );
      }

   }

   /**
    * Writes a group record for a provider grid at the given position; the path length gives the
    * 1-based level, and the options int is always 0.
    */
   private void writeAxisHeader( LEBufferedRandomAccessFile f, IRecordProvider.IValueGrid grid, CrossTabObject object, int index, boolean isColumn ) throws IOException, TotallerException {
      GroupPath path = isColumn ? grid.getPath( index ) : grid.getPathAt( index );
      int groupIndex = path.getLength();
      f.writeInt( groupIndex );
      FieldDefinition valueField = this.findGroupField( object, groupIndex, isColumn, true );
      // Columns and rows read their group value through different grid methods.
      CrystalValue value = (CrystalValue)( isColumn ? grid.getValue( path ) : grid.getValueForPath( path ) );
      FieldDefinition startValueField = null;
      CrystalValue startValue = null;
      CrossTabGroupCondition groupCondition = (CrossTabGroupCondition)( isColumn ? object.getColumnByIndex( groupIndex - 1 ) : object.getRowByIndex( groupIndex - 1 ) ).getCondition();
      // For a special group the grid value is written as the start value with the sort field, and
      // the constant two takes its place as the value.
      if ( groupCondition.isSpecialGroup() ) {
         startValueField = this.findGroupField( object, groupIndex, isColumn, false );
         startValue = value;
         value = NumberValue.two;
      }

      writeValue( f, this.info, valueField, value );
      writeValue( f, this.info, startValueField, startValue );
      f.writeInt( 0 );
      // the group key, label and title readGroupInfo reads for a cross-tab: empty strings
      if ( this.formatVersion >= 2054 ) {
         f.writeInt( 0 );
         f.writeInt( 0 );
         f.writeInt( 0 );
      }
   }

   /**
    * Treats top N as set when the info exists and has either a non-zero count or a non-zero
    * percent.
    */
   private static boolean hasTopN( ITopNGroupInfo topNInfo ) {
      if ( topNInfo == null ) {
         return false;
      } else if ( topNInfo.getCount() == 0 && topNInfo.getPercent() == 0.0 ) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Writes the end value that readGrid attaches to a group; the options index is the path length
    * minus one.
    */
   private void writeAxisLabel( LEBufferedRandomAccessFile f, IRecordProvider.IValueGrid grid, CrossTabObject object, int index, boolean isColumn ) throws IOException, TotallerException {
      GroupPath path = isColumn ? grid.getPath( index ) : grid.getPathAt( index );
      int groupIndex = path.getLength() - 1;
      GroupNameFieldDefinition gmfField = null;
      CrystalValue value = null;
      IGroupOptions options = isColumn ? object.getColumnGroupOptions( groupIndex ) : object.getRowGroupOptions( groupIndex );
      // A label is written only when this sort direction code, a top N setting or a group name
      // format other than the condition field applies; otherwise a zero length is written.
      if ( options.getSortDirection().getCode() == 3 || hasTopN( options.getTopNInfo() ) || options.getGroupNameFormat() != GroupNameFormat.USE_CONDITION_FIELD ) {
         value = isColumn ? (CrystalValue)grid.getValue( path ) : (CrystalValue)grid.getValueForPath( path );
         // Only string values are kept as labels, written with the group name field from the
         // options.
         if ( !( value instanceof StringValue ) ) {
            value = null;
         }

         if ( value != null ) {
            gmfField = options.getGroupNameField();
         }
      }

      writeValue( f, this.info, gmfField, value );
   }
}
