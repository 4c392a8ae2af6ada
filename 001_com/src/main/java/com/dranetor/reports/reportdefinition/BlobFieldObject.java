package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.BinaryValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class represents a Blob Field Object in a report document.
 *
 */
public class BlobFieldObject
        extends GraphicObject
        implements IDependeeChangedListener
{
    private static final Logger logger =
            Logger.getLogger("com.dranetor.reports.reportdefinition.BlobFieldObject");

    private static final String ZLIB_STREAM_NAME = "zlibBLOB";
    private static final String BLOB_STREAM_NAME = "BLOB";

    private FieldDefinition fieldDefinition = null;
    /**
     * The default size is 1440 by 1440 twips, which is one inch square.
     */
    private TwipSize size = new TwipSize(1440, 1440);

    // the binary data
    private BinaryValue data;

    //ole storage used to save the stream containing blob design-time data.
    private DirectoryEntry storage = null;
    //indicates whether the zlib stream exists in the storage.
    private boolean hasZlibStream = false;
    //id of the uncompressed blob data stream
    private int blobStreamId = 0;
    //id of the compressed blob data stream
    private int zlibStreamId = 0;

    //static default stream option for Blob.
    private static final StreamBuilder.StreamOptions DEFAULT_STREAM_OPTIONS;
    /**
     * Compressed, Rijndael-encrypted options shared by every blob object for writing and reading
     * the zlib stream.
     */
    static
    {
        DEFAULT_STREAM_OPTIONS = new StreamBuilder.StreamOptions();
        DEFAULT_STREAM_OPTIONS.compress = true;
        DEFAULT_STREAM_OPTIONS.encryption.encrypted = true;
        DEFAULT_STREAM_OPTIONS.encryption.keySizeBits = Rijndael.DEFAULT_KEY_SIZE;
        DEFAULT_STREAM_OPTIONS.encryption.blockSize = Rijndael.BLOCK_SIZE;
    }

    public static BlobFieldObject create(final Section section)
    {
        if (section == null)
        {
            throw new NullPointerException();
        }
        return new BlobFieldObject(section);
    }

    public static BlobFieldObject createWithField(final Section section,
            final FieldDefinition fieldDefinition, final String statementText)
    {
        if (section == null || fieldDefinition == null)
        {
            throw new NullPointerException();
        }
        final BlobFieldObject blobField = new BlobFieldObject(section);
        blobField.setFieldDefinition(fieldDefinition);
        // Both stream ids take the same document-wide number, so the BLOB and zlibBLOB stream
        // names differ only by their prefix.
        blobField.setStreamIds(section.getReportContext().getReportDocument().getNextBlobStreamId());
        // A null or empty statement falls back to the default statement.
        if (statementText != null && statementText.length() > 0)
        {
            blobField.setDefaultText(statementText);
        }
        else
        {
            // if text is empty then create default statement...
            blobField.getDefaultText();
        }
        return blobField;

    }

    /**
     * @param section The <code>Section</code> that owns this object.
     */
    private BlobFieldObject(final Section section)
    {
        super(section);
        // Keeps the document's storage at construction so existing design-time streams can be
        // found later.
        storage = getDefinition().getReportDocument().getStorage();
    }

    public void setData(final BinaryValue data)
    {
        this.data = data;
    }

    public BinaryValue getData()
    {
        return this.data;
    }

    @Override
    public void reset()
    {
        // The storage is cleared before the field is released; after reset, stream operations have
        // no storage to work on.
        this.storage = null;
        setFieldDefinition(null);
        setData((BinaryValue)null);
        super.reset();
    }

    protected void setStreamIds(final int blobStreamId)
    {
        this.blobStreamId = blobStreamId;
        this.zlibStreamId = blobStreamId;
    }

    /**
     * @return Get the name of that type of object. 
     */
    @Override
    protected String getDefaultNameBase()
    {
        if (useGenericTypeName() == true)
        {
            return "Field";
        }

        return FieldObject.getSanitizedName(fieldDefinition);
    }

    /**
     * @return the object type of this <code>BlobFieldObject</code>.
     */
    @Override
    protected int getNameStartIndex()
    {
        return 1;
    }

    /**
     * @return whether the object can be formatted using common formatting commands.
     */
    @Override
    public boolean canFormat()
    {
        return true;
    }

    /**
     * When a dependee of this object changes this method is called so that the instance can react
     * to the change and be updated.
     * @param dependee The object that changed.
     * @param changeType The type of the change.
     * @param changeInfo Extra info on the change.
     */
    public void dependeeChanged(final Object dependee, final ChangeType changeType, final Object changeInfo)
    {
        if (dependee == this.fieldDefinition
                && (changeType == ChangeType.toBeDeleted || changeType == ChangeType.changeValueType))
        {
            // the field is no longer valid for this object
            setFieldDefinition(null);
            // After the field is dropped, the object is invalidated so it gets processed again
            // without the field.
            this.getDefinition().invalidateObject(this);
        }
    }

    /**
     * The picture's own size is the size of the Blob object.
     */
    @Override
    public TwipSize getOriginalSize()
    {
        return size;
    }

    /**
     * @return the <code>FieldDefinition</code> for this object. If there is not a field in the object this will return
     * <code>null</code>.
     */
    public FieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }

    /**
     * Used to set up the <code>FieldDefinition</code> that this object points to.
     * @param fieldDefinition The <code>FieldDefinition</code> to be pointed to.
     */
    void setFieldDefinition(final FieldDefinition fieldDefinition)
    {
        // update the dependencies etc. (handled entirely by the helper function)
        this.fieldDefinition = FieldDefinition.swapDependee(this.fieldDefinition, fieldDefinition,
                this);
    }

    /**
     * Removes the design-time streams and takes the field's current value from the data source manager.
     */
    public void refreshData()
    {
        this.removeStreams();

        this.setData(getDefinition().getReportDocument().getDataSourceManager().getFieldBinaryValue(fieldDefinition));
    }

    /**
     * Takes the picture again from the field's value, after the field changed (e.g. was renamed),
     * when the data source manager holds a picture for it.
     */
    void updatePicture()
    {
        if (fieldDefinition != null
                && getDefinition().getReportDocument().getDataSourceManager().hasFieldPicture(fieldDefinition))
        {
            refreshData();
        }
    }

    @Override
    public void saveToArchive(final IOutputArchive out) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // save the base class information
        super.saveToArchive(out);

        // MUST match the expectations in loadFrom

        // save the field definition, after a flag telling whether there is one
        out.storeBoolean(fieldDefinition != null);
        if (fieldDefinition != null)
        {
            fieldDefinition.saveTo(out);
        }

        // save the size
        size.saveContentsIn(out);
    }

    @Override
    void loadFrom(final IInputArchive arc, final IReportObjectContainer parent) throws ArchiveException,
            SaveLoadException
    {
        // PRE-CONDITIONS
        // =======================================================
        assert (parent instanceof Section);

        // base class
        // =======================================================
        super.loadFrom(arc, parent);

        // report context
        // =======================================================
        final ReportDefinitionModel reportContext = this.getDefinition();
        assert (reportContext != null);

        // field manager
        // =======================================================
        final IFieldManager fm = reportContext.getFieldManager();

        // MUST match the expectations in storeTo

        // set the field definition
        // =======================================================
        assert (fm != null);
        final FieldDefinition fd = null;
        // The unused local above plays no part; the field comes straight from the field manager,
        // when the flag before it says there is one.
        this.setFieldDefinition(arc.loadBoolean() ? fm.loadField(arc, (Section)parent) : null);

        // load the size
        size = TwipSize.LoadFrom(arc);
    }

    /**
     * Saves the <code>BlobFieldObject</code> instance to the record stream.
     * 
     * @param ar the output stream to save to.
     * @param context The <code>ReportDefinitionModel</code> that has the current saved report.
     */
    @Override
    void saveTslv(final ITslvOutputRecordArchive ar, final ReportDefinitionModel context)
            throws SaveLoadException, ArchiveException
    {
        // The field, size and stream ids here must match the read order in loadTslv.
        ar.startRecord(8519, 3072, 1);

        super.saveTslv(ar, context);

        context.getFieldManager().saveFieldRecord(this.fieldDefinition, ar);

        // the size
        size.store(ar);

        // the document-specific blob stream ids used by the storage
        ar.storeInt32(blobStreamId);
        // The flag is always set before writing, so every saved record claims a zlib stream, even
        // when no data was stored.
        this.hasZlibStream = true;
        ar.storeBoolean(hasZlibStream);
        ar.storeInt32(zlibStreamId);

        ar.endRecord();

        // Format records come after the main record and before the stream data and the trailing
        // record; loadTslv reads them in that order.
        super.saveReferences(ar, context);

        //store the data as streams in the storage of the document
        storeStreams();

        // empty trailing record
        ar.startRecord(8520, 3072, 0);
        ar.endRecord();

        // Storage is switched only after the streams are copied, so the copy reads from the old
        // storage and writes to the new one.
        final ReportDocument reportDocument = context.getReportDocument();
        //if the document's storage is not valid, take a new storage for saving the design-time data.
        if (reportDocument.hasValidStorage() == false)
        {
            this.storage = reportDocument.getStorage();
        }
    }

    /**
     * Loads a <code>BlobFieldObject</code> from the specified record stream.
     * 
     * @param parent the <code>ReportDefinitionModel</code> that has the current saved report.
     * @param ar the input stream to load the <code>BlobFieldObject</code> instance from.
     */
    static ReportObject readFrom(final ITslvInputRecordArchive ar, final ReportDefinitionModel parent, final Section owner)
            throws SaveLoadException, ArchiveException
    {
        final BlobFieldObject blobFieldObject = new BlobFieldObject(owner);
        blobFieldObject.loadTslv(ar, parent);
        return blobFieldObject;
    }

    /**
     * Loads a <code>BlobFieldObject</code> from the specified record stream.
     * 
     * @param context the <code>ReportDefinitionModel</code> that has the current saved report.
     * @param ar the input stream to load the <code>BlobFieldObject</code> instance from.
     */
    @Override
    void loadTslv(final ITslvInputRecordArchive ar, final ReportDefinitionModel context) throws SaveLoadException,
            ArchiveException
    {
        super.loadTslv(ar, context);

        final IFieldManager fm = context.getFieldManager();
        setFieldDefinition(fm.loadFieldRecord(ar));

        // load the size
        size = TwipSize.Load(ar);

        //get the document-specific stream id used by the storage
        blobStreamId = ar.loadInt32();

        //pass the document-specific id to the report document.
        context.getReportDocument().updateBlobStreamId(blobStreamId);
        //if there are bytes left in the record, the zlib stream information follows
        if (ar.getNBytesLeftInRecord() > 0)
        {
            hasZlibStream = ar.loadBoolean();
            zlibStreamId = ar.loadInt32();
        }
        ar.skipRestOfRecord();

        super.loadTslvWithSection(ar, context, getSection());

        IDataSourceManager dataSourceManager = context.getReportDocument().getDataSourceManager();
        // Data from the data source manager takes priority over saved streams, and in that case
        // the streams are deleted.
        if (dataSourceManager.hasFieldPicture(this.fieldDefinition))
        {
            // the data is available from the data source manager,
            // so the design-time streams are no longer needed
            setData(dataSourceManager.getFieldBinaryValue(this.fieldDefinition));
            removeStreams();
        }
        else
        {
            // load the saved design-time data from the document's storage
            attachDocument(context.getReportDocument());

            if (data != null)
            {
                // inject data into the data source manager.
                dataSourceManager.setFieldPicture(this.fieldDefinition, data);
            }
        }

        ar.loadNextRecord(8520, 3072, 8001);
        ar.skipRestOfRecord();
    }

    /**
     * This method removes all the streams belonging to this object.
     * 
     * @return true if removal succeeded or no streams are there in the first place; otherwise false 
     */
    @Override
    boolean removeStreams()
    {
        boolean result = true;
        try
        {
            // Each removal is tried separately; removing the compressed stream runs in finally, so
            // a failure on the first stream does not skip the second.
            String streamName = StreamBuilder.buildStreamName(this.blobStreamId, BLOB_STREAM_NAME);

            //remove the uncompressed stream
            if (StreamBuilder.hasDocument(storage, streamName))
            {
                result = StreamBuilder.removeStream(storage, streamName);
            }

        }
        catch (IOException ioe)
        {
            CrystalAssert.ASSERT(false, "fail to remove stream in BLOB object: " + ioe.getMessage());
            result = false;
        }
        finally
        {
            //remove the compressed stream
            String streamName = StreamBuilder.buildStreamName(this.zlibStreamId, ZLIB_STREAM_NAME);
            try
            {
                if (hasZlibStream)
                {
                    if (StreamBuilder.hasDocument(storage, streamName))
                    {
                        // The second removal keeps an earlier failure, so the return value is
                        // true only when every attempted removal succeeded.
                        result = StreamBuilder.removeStream(storage, streamName) && result;
                    }
                }
            }
            catch (IOException ioe)
            {
                CrystalAssert.ASSERT(false, "fail to remove stream in BLOB object: " + ioe.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Determine if this <code>BlobFieldObject</code> has a valid field attached to it.
     * @return True if a valid field is attached otherwise returns false.
     */
    @Override
    public boolean hasValidField()
    {
        boolean retVal = false;
        if (fieldDefinition != null && fieldDefinition.isDatabaseField() == true)
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns the default text string used for a blob field.
     * @return A default statement string for a blob field.
     */
    @Override
    public String getDefaultText()
    {
        String statement = super.getDefaultText();

        if (statement != null && statement.length() > 0)
        {
            return statement;
        } 
        statement = loadResourceString("BLOBCAPITAL");
        setDefaultText(statement);
        return statement;
    }

    @Override
    public void collectDependencies(final Set<FieldDefinition> dependencySet, final DependencyFieldSetOptions options)
    {
        super.collectDependencies(dependencySet, options);
        FieldDefinition.addDependencies(this.fieldDefinition, dependencySet, options);
    }

    /**
     * Applies the given original size, current position and bounds to this object.
     * @param size The size of the object.
     * @param currentPos The current position of the object.
     * @param alternatePos The bounds of the object (its rectangle in the section).
     */
    void applyLayout(final TwipSize size, final TwipRect currentPos, final TwipRect alternatePos)
    {
        setOriginalSize(size);
        super.setPosition(currentPos.topLeft());
        setRect(alternatePos);
    }

    public void setOriginalSize(final TwipSize size)
    {
        this.size = size;
    }

    /**
     * Copy a stream obtained from the original storage to new storage. Do nothing if the stream can not be found in original
     * storage or the same stream can be already found in the new storage, which means that it has been saved or it was copied
     * into new storage.
     * 
     * @param streamName The name of the stream.
     * @throws IOException
     */
    private void copyStreamToNewStorage(final String streamName) throws IOException
    {
        // Copying is skipped when the source is missing or the target already has the stream, so
        // running it again is harmless.
        if (!StreamBuilder.hasDocument(storage, streamName))
        {
            // stream not found in original storage, work done
            return;
        }
        final DirectoryEntry newStorage = getDefinition().getReportDocument().getStorage();
        if (StreamBuilder.hasDocument(newStorage, streamName))
        {
            // stream already located in new storage, work done
            return;
        }

        File handleFile = null;
        RandomAccessPhysicalFile file = null;
        try
        {
            if (logger.isDebugEnabled())
            {
                final StringBuilder msg = new StringBuilder();
                msg.append("Attempting to copy the original BLOB stream '");
                msg.append(streamName);
                msg.append("' to new storage.");
                logger.debug(msg);
            }

            final DocumentNode node = (DocumentNode)storage.getEntry(streamName);
            final int streamLength = node.getSize();

            // store stream data in a temporary file
            final int offset = 0;
            // The stream goes through a temporary file, which is always closed and deleted in
            // finally, even when the copy fails.
            handleFile = File.createTempFile("JPE", "tmp");
            file = new RandomAccessPhysicalFile(handleFile, "rw");
            StreamBuilder.copyDocumentToFile(streamName, offset, streamLength, storage, file);

            // now copy from 'file' to the new storage
            StreamBuilder.addDocumentFromOutput(newStorage, streamName, file);

            if (logger.isDebugEnabled())
            {
                final StringBuilder msg = new StringBuilder();
                msg.append("Successfully copied original BLOB design-time stream '");
                msg.append(streamName);
                msg.append("' to new storage.");
                logger.debug(msg);
            }
        }
        finally
        {
            if (file != null)
            {
                file.close();
            }
            if (handleFile != null && handleFile.exists())
            {
                handleFile.delete();
            }
        }
    }

    /**
     * Stores the BLOB data onto the data stream in the document's storage. The stream is written with the given options.
     * 
     * @param streamName The stream name.
     * @param streamOptions The stream option specified for storing this stream.
     * @throws IOException
     * @see StreamBuilder
     */
    private void storeBlobStream(final String streamName,
            final StreamBuilder.StreamOptions streamOptions) throws IOException
    {
        // Nothing is written when there is no data or the stream already exists in the document
        // storage.
        if (data == null)
        {
            return;
        }
        final DirectoryEntry newStorage = getDefinition().getReportDocument().getStorage();
        if (StreamBuilder.hasDocument(newStorage, streamName))
        {
            // stream already located in storage, work done
            return;
        }

        File handleFile = null;
        RandomAccessPhysicalFile file = null;
        try
        {
            if (logger.isDebugEnabled())
            {
                final StringBuilder msg = new StringBuilder();
                msg.append("Attempting to store memory handle to BLOB design-time stream '");
                msg.append(streamName);
                msg.append("' in new storage.");
                logger.debug(msg);
            }

            // store stream data in a temporary file
            handleFile = File.createTempFile("JPE", "tmp");
            file = new RandomAccessPhysicalFile(handleFile, "rw");
            StreamBuilder.writeBytesToFile(data.getAllBytes(), streamOptions, file);

            // now copy from 'file' to the storage
            StreamBuilder.addDocumentFromOutput(newStorage, streamName, file);

            if (logger.isDebugEnabled())
            {
                final StringBuilder msg = new StringBuilder();
                msg.append("Successfully stored memory handle to BLOB design-time stream '");
                msg.append(streamName);
                msg.append("' in new storage.");
                logger.debug(msg);
            }
        }
        finally
        {
            if (file != null)
            {
                file.close();
            }
            if (handleFile != null && handleFile.exists())
            {
                handleFile.delete();
            }
        }
    }

    /**
     * Stores the streams of BLOB data into the document's storage. The compressed stream is copied from the original
     * storage if present, otherwise it is written from the data in memory; the uncompressed stream is copied if present.
     * 
     * @throws SaveLoadException
     */
    private void storeStreams() throws SaveLoadException
    {
        try
        {
            String streamName = StreamBuilder.buildStreamName(this.zlibStreamId, ZLIB_STREAM_NAME);
            // Saved streams are copied as they are; the compressed stream is rebuilt from memory
            // only when the old storage does not have it.
            if (StreamBuilder.hasDocument(storage, streamName))
            {
                // compressed stream is present, copy it to new storage
                copyStreamToNewStorage(streamName);
            }
            else if (data != null)
            {
                // compressed stream is not present, the design-time data comes from memory
                storeBlobStream(streamName, getStreamOptions());
            }
            
            streamName = StreamBuilder.buildStreamName(this.blobStreamId, BLOB_STREAM_NAME);
            if (StreamBuilder.hasDocument(storage, streamName))
            {
                // uncompressed stream is present, copy it to new storage
                copyStreamToNewStorage(streamName);
            }
        }
        catch (IOException ioe)
        {
            // IO failures are logged and rethrown as SaveLoadException, which stops the save.
            ExceptionLogger.logError(ioe);
            throw new SaveLoadException("JRC00000895", "", ReportDefinitionResources.getFactory(),
                    "FailedToStoreBLOBDesignTimeStream", ioe);
        }
    }

    private StreamBuilder.StreamOptions getStreamOptions()
    {
        return DEFAULT_STREAM_OPTIONS;
    }
    
    /**
     * Load a stream corresponding to the provided name, with provided stream options.
     * @param streamID the identifier of the stream.
     * @param streamPrefix prefix for the stream name.
     * @param streamOptions the options for the stream to be read.
     * @return whether or not the stream was loaded successfully
     */
    private boolean loadStream(final int streamID, final String streamPrefix,
            final StreamBuilder.StreamOptions streamOptions) throws IOException
    {
        boolean hadSaveData = false;
        final String streamName = StreamBuilder.buildStreamName(streamID, streamPrefix);
        InputStream dataInput = null;
        if (StreamBuilder.hasDocument(storage, streamName))
        {
            try
            {
                if (logger.isDebugEnabled())
                {
                    final StringBuilder msg = new StringBuilder();
                    msg.append("Attempting to load BLOB design-time stream '");
                    msg.append(streamName);
                    msg.append("' from storage.");
                    logger.debug(msg);
                }

                // read the stream with the given options
                dataInput = StreamBuilder.openDocumentStream(storage, streamName, 0, streamOptions);

                if (dataInput != null)
                {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataPump.pump(dataInput, baos);
                    // The loaded bytes replace any data already held in memory.
                    data = BinaryValue.makeSimpleImmutableBinaryValue(baos.toByteArray());
                    hadSaveData = true;
                    if (logger.isDebugEnabled())
                    {
                        final StringBuilder msg = new StringBuilder();
                        msg.append("BLOB design-time stream '");
                        msg.append(streamName);
                        msg.append("' loaded successfully. ");
                        msg.append(data.getLength());
                        msg.append(" bytes.");
                        logger.debug(msg);
                    }
                }
            }
            finally
            {
                if (dataInput != null)
                {
                    dataInput.close();
                }
            }
        }
        return hadSaveData;
    }

    /**
     * Attaches the document's storage to this blob object and loads the compressed stream data, if any, into memory.
     * 
     * @param doc the report document
     * 
     * @throws SaveLoadException
     * 
     * @see StreamBuilder for more info.
     */
    private void attachDocument(final ReportDocument doc) throws SaveLoadException
    {
        // Only the compressed stream is loaded into memory; an uncompressed stream in storage is
        // never read here.
        storage = doc.getStorage();
        try
        {
            if (hasZlibStream)
            {
                // The return value is ignored, so a missing stream leaves data unchanged, possibly
                // null.
                loadStream(zlibStreamId, ZLIB_STREAM_NAME, getStreamOptions());
            }
        }
        catch (IOException ioe)
        {
            ExceptionLogger.logError(ioe);
            throw new SaveLoadException("JRC00000896", "", ReportDefinitionResources.getFactory(),
                    "FailedToLoadBLOBDesignTimeStream", ioe);
        }
    }
}
