package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.common.storage.GridStream;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.common.storage.WriterKinds;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.totaller.GridWriter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;

/**
 * An abstract base class designed for reading and writing grid streams.
 */
abstract class GridLoader
{

    /**
     * The reportDocument being read from or written to.
     */
    protected ReportDocument2 reportDocument = null;


    /**
     * Index of the grid stream.  If the grid index is 0, it means that no data has been saved.
     */
    private int gridIndex = 0;

    /**
     * In the reading case this field holds the size of the header block.
     */
    private int headerLength = 0;

    /**
     * Schema Version
     */
    private int schemaVersion = SCHEMA_2304;

    /**
     * Data Version
     */
    private int dataVersion = SCHEMA_2305;


    /**
     * Flag indicates data written recently.
     */
    protected boolean dirty = false;

    /**
     * The grid writer to write grid data.
     */
    protected GridWriter gridData = null;

    /**
     * The grid stream to read grid data.
     */
    private GridStream gridStream = null;

    /**
     * The schema for the saved data.
     */
    private ObjectInstanceRegistry gridSchema = null;

    /**
     * Schema versions.  Saved grids must have a schema above 2048.
     */
    static final int LEGACY_SCHEMA_LIMIT = 2048;
    /**
     * load() reads grids only for schema versions 1..2304. Version 0 means empty and anything
     * above 2304 is skipped, including the 2305 default.
     */
    static final int SCHEMA_2304 = 2304;
    static final int SCHEMA_2305 = 2305;

    /**
     * The default schema for saving.
     */
    public static final int DEFAULT_SCHEMA = SCHEMA_2305;

    /**
     * Header and map entry schemas.
     */
    private static final int HEADER_SCHEMA    = 1536;
    private static final int MAP_ENTRY_SCHEMA = 1536;

    /**
     * Byte lengths for various structures.
     */
    private static final int HEADER_SIZE = 28;

    /**
     * Byte table passed in the options used to open grid streams.
     */
    private static final byte[] NIBBLE_TABLE
            = new byte[] { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 9, 8, 7, 6, 5, 4 };

    /**
     * Marker for an absent offset.
     */
    private static final int NO_VALUE = -1;


    /**
     * Constructs a GridLoader object.
     *
     * @param _reportDocument A ReportDocument2 object.
     */
    public GridLoader (ReportDocument2 _reportDocument)
    {
        this.reportDocument = _reportDocument;
        // The saved-data manager must be a DefaultReportDefinition, or this cast throws
        // ClassCastException.
        this.gridSchema = ((DefaultReportDefinition)reportDocument.getSavedDataManager()).getViewStateManager();
    }


    /**
     * Release gridWriter without further action.
     */
    public void release()
    {
        // Flushes pending writer data, then sets the grid index to 0, which marks that no data has
        // been saved.
        if (this.gridData != null)
        {
            this.gridData.flush();
        }
        if (getGridIndex() != 0){
        	setGridIndex(0);
        }
    }

    /**
     * Passes a grid section to the grid writer, if there is one.
     *
     * @param _grids the grid section.
     */
    public void writeRecord(GridSection _grids)
    {
        // Without a writer the record is dropped and dirty stays false.
        if (null == gridData)
            return;

        gridData.setReport(_grids);
        dirty = true;
    }

    /**
     * Generate a grid name.
     *
     * @return The base name for the saved data grid.
     */
    protected abstract String getGridName();

    /**
     * @return version number on saved data.
     */
    int getDataVersion()
    {
        return dataVersion;
    }

    

    protected void setDataVersion( int _dataVersion )
    {
        dataVersion = _dataVersion;
    }
    /**
     * @return The instance number of the grid.
     */
    int getGridIndex()
    {
        return this.gridIndex;
    }

    
    /**
     * Set the grid index to a given value.
     *
     * @param _newIndex the new index
     */
    void setGridIndex (int _newIndex)
    {
        this.gridIndex = _newIndex;
    }

    /**
     * Construct a name for a grid stream.
     *
     * @return The name for the grid stream
     */
    private String buildGridKey()
    {
        // For example, grid name "Grid" with index 3 gives "Grid 3l".
        return this.getGridName() + " " + this.gridIndex + "l";
    }

    /**
     * @return Return a Grid Stream
     */
    protected GridStream getGridStream() {
    	return this.gridStream;
    }
    
    /**
     * 
     * @return Return a grid schema
     */    
    protected ObjectInstanceRegistry getGridSchema()
    {
    	return this.gridSchema;
    }
    /**
     * Read a grid (or a link to one) from the input stream.
     *
     * @param _in The stream that points to the saved data.
     * @throws ReadException
     */
    public void load(ITslvInputRecordArchive _in)
            throws ReadException
    {
        _in.loadRecord(107, 1792, 101);
        this.schemaVersion = _in.loadInt16s();

        //now read data records
        if ( schemaVersion != 0 ){
            this.gridIndex = _in.loadInt32();
            // The record may end after the grid index; headerLength is read only when bytes remain
            // and otherwise stays 0.
            if (_in.getNBytesLeftInRecord() > 0)
            {
                //the remaining length could be 0
                this.headerLength = _in.loadInt32();
            }
        }
        _in.skipRestOfRecord();

        //if schemaversion = 0, all data are empty, so skip grid loading
        if( schemaVersion == 0 || schemaVersion > SCHEMA_2304  ){
                //do nothing
        }else{
            try {
                loadGrids();
            }catch ( TotallerException h ){
                // Totaller failures are rethrown as ReadException so load() reports a single
                // exception type.
                throw new ReadException(h);
            }
        }
    }

    /**
     * Load and save saved data to the new stream.
     *
     * @throws TotallerException if there are any errors accessing or rewriting the grid.
     */
    private void loadGrids() throws TotallerException{
        BlockReader data = null;
        if( this.gridIndex != 0){
            //grid data writer must exist
            CrystalAssert.assertTrue( this.gridData != null );
            try{
                if( this.schemaVersion == 0) {
                    this.schemaVersion = 2304;
                }
                CrystalAssert.assertTrue(schemaVersion > LEGACY_SCHEMA_LIMIT);
                data = openGridStream(buildGridKey(), 0);
                // The header must be read first. It sets the row count and bounds on gridData, and
                // readGridData relies on them through getOffset() and getMark().
                readHeaderBlock(data);

                this.gridStream = readGridData(data);
                this.gridData.setSpanInfo(this.gridStream);

                this.gridData.write( data );
            }catch (Exception ex) {
                // On any failure the writer is flushed and the grid index reset to 0 before the
                // error is rethrown.
                release();
                throw new TotallerException(TotallerResources.getFactory(),"loadGrids failed!" + ex);
            }finally{
                // If close() fails, its exception is thrown from finally and replaces any
                // exception raised in the try block.
                try{
                    if (null != data)
                    {
                        data.close();
                    }
                }catch (IOException ex) {
                    throw new TotallerException(TotallerResources.getFactory(),"closing stream failed" + ex);
                }
            }

            // This is reached only after a successful load; the data version then becomes the
            // writer's level.
            this.dataVersion = this.gridData.getLevel();
        }
    }


    /**
     * Open a grid stream.
     *
     * @param gridName the grid to look for.
     * @return the grid input stream.
     * @throws TotallerException if the stream cannot be opened.
     */
    private BlockReader openGridStream (String gridName, int userType)
            throws TotallerException{
        try{
            //build option map for grid
            StreamFactory.Options options = new StreamFactory.Options();
            // Grid streams are opened with encoding enabled, using the document's encoding mode
            // and the byte table above.
            options.useEncoding = true;
            options.encoding.enabled = true;
            options.encoding.mode = reportDocument.getEncodingMode();
            options.encoding.table = NIBBLE_TABLE;
            return StreamFactory.openStream(reportDocument.getStorage(),gridName,userType, options);
        }catch (IOException ex){
            throw new TotallerException(TotallerResources.getFactory(), "getGridLEDataInputStream: failed to get a grid stream", ex);
        }
    }


    /**
     * Read and validate the header block and map entry.
     *
     * @param eventStream the input stream.
     * @throws TotallerException if a schema does not match.
     * @throws IOException if there is an IO problem.
     */
    private void readHeaderBlock(BlockReader eventStream) throws TotallerException,IOException{
        CrystalAssert.assertTrue(eventStream != null);
        int schema;

        // Header layout: short schema, short length, int columns, short map schema, int blob
        // offset, int rows, int page width, int xtab map, short flags. That is 2+2+4+2+4+4+4+4+2 =
        // 28 bytes, which is HEADER_SIZE.
        schema = eventStream.readShort();
        if (schema != HEADER_SCHEMA){
            throw new TotallerException(TotallerResources.getFactory()," readHeaderBlock failed: schema != GridSavedDataSchema");
        }

        short length = eventStream.readShort();
        // A length below 28 is rejected, so the skip at the end is never negative.
        if (length < HEADER_SIZE){
            throw new TotallerException(TotallerResources.getFactory()," readHeaderBlock failed: invalid header length");
        }

        int colCount = eventStream.readInt();
        if (colCount < 0){
            throw new TotallerException(TotallerResources.getFactory()," readHeaderBlock failed: invalid column count");
        }

        schema = (int)eventStream.readShort();

        //check the saved data
        if (schema != MAP_ENTRY_SCHEMA){
            throw new TotallerException(TotallerResources.getFactory()," readHeaderBlock failed: mapEntrySchema != GridMapEntrySchema");
        }


        // blob entry
        int blobOffset = eventStream.readInt();

        int rowCount = eventStream.readInt();
        if (rowCount < 0){
            throw new TotallerException(TotallerResources.getFactory()," readHeaderBlock failed: invalid row count");
        }
        // The row count is set before setBounds.
        gridData.setRowCount(rowCount);

        int pageWidth = eventStream.readInt();
        int xtabMap = eventStream.readInt();

        short flags = eventStream.readShort();

        gridData.setBounds(blobOffset, colCount, pageWidth, xtabMap, flags);

        // Any header bytes beyond the 28 parsed are skipped. For example, a length of 32 skips 4
        // bytes.
        eventStream.skip(length - HEADER_SIZE);
    }


    /**
     * Read the grid data and copy it into a new block writer.
     *
     * @param eventStream the input stream.
     * @return the input stream for the encoded grid.
     * @throws IOException if the stream cannot be read.
     */
    private GridStream readGridData(BlockReader eventStream) throws IOException{
        CrystalAssert.assertTrue(eventStream != null);
        //create a block manager based reader and writer
    	BlockWriter writer = reportDocument.getSavedDataManager().getBlockManager().createWriter(WriterKinds.Kind.GRID);
    	
        // Grid bytes are appended at the current end of the writer.
        long offset = writer.getLength();
        writer.seek(offset);

        // An offset of NO_VALUE (-1) means there is no blob, so the returned stream wraps the
        // writer with nothing copied.
        if( gridData.getOffset() != NO_VALUE ){
        	// The append position must stay below Integer.MAX_VALUE.
        	CrystalAssert.assertTrue(offset < Integer.MAX_VALUE);
        	this.gridData.setLimit( offset);

            // getMark() gives the number of bytes to copy; a negative value is rejected before the
            // buffer is allocated.
            int bufferSize = this.gridData.getMark();
            if (bufferSize < 0){
                throw new IOException("readGridData: invalid grid data size");
            }
            byte buffer[] = new byte[bufferSize];
            eventStream.read(buffer);
            writer.write(buffer);
        }
        return new GridStream(writer);
    }

    /**
     * This is invoked after all stream records have been read from disk.  It is a non-op in this class.
     *
     * @param listener the ITslvOutputRecordArchive to receive status events.
     * @throws ReportException if something Crystal Reports related goes wrong.
     * @throws ReadException   if the there is something corrupt.
     */
    void onReadComplete(ITslvOutputRecordArchive listener) throws ReportException, ReadException{}

    /**
     * When the page height changes this method is invoked with the old and
     * new values so the grid writer can update.  This is a non-op in this
     * class.
     *
     * @param oldPaperHeight the old paper height.
     * @param newPaperHeight the new paper height.
     * @param _newPageHeight the new page height.
     */
    void onSizeChanged(int oldPaperHeight, int newPaperHeight, int _newPageHeight)
    {}


}
