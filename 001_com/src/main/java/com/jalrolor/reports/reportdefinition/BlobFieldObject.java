/*
 * Represents a report object bound to a field whose binary content is held in memory as a
 * BinaryValue and in design-time streams of the report document's storage. Writing a record
 * serializes the field, the size and two stream ids, then copies or encodes the streams into the
 * document storage. Reading a record restores those values. It takes the binary content from the
 * data source manager when that manager already holds a value for the field, and from the streams
 * otherwise. The storage reference, the two stream ids, hasZlibStream and binaryValue are shared
 * by these paths, and every stream helper reads from whatever storage currently points to.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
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
import com.jalrolor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.StreamUtil;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.queryengine.IDatabaseField;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;

public class BlobFieldObject extends GraphicObject
        implements IDependeeChangedListener
{
    private final static Logger log = Logger.getLogger(BlobFieldObject.class.getName());
    /**
     * buildStreamName combines each base name with a stream id to form the entry name in a
     * storage.
     */
    private final static String zlibBlobStreamName = "zlibBLOB";
    private final static String blobStreamName = "BLOB";


    /**
     * Null when the object is unbound. reset and onDependeeChanged clear it.
     */
    private FieldDefinition fieldDefinition = null;
    /**
     * 1440 twips is one inch, so the default is a one-inch square. setSize, resize and the two
     * load paths replace it.
     */
    private TwipSize size = new TwipSize(1440,1440);
    private BinaryValue binaryValue;
    /**
     * This is the storage the stream helpers read from. It is the document storage after
     * construction and null after reset. loadDesignTimeStreams sets it back to the document
     * storage, and so does a save that is not a save-copy-as.
     */
    private DirectoryEntry storage = null;
    private boolean hasZlibStream = false;  // whether the record lists a zlib BLOB stream
    /**
     * setStreamIds gives both ids the same value, while readRecord can restore two different ones.
     */
    private int blobStreamId = 0;
    private int zlibStreamId = 0;

    /**
     * One instance serves every object and is used for the zlib stream both when writing and when
     * reading, so changing it affects all objects.
     */
    private final static StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
    static
    {
        streamOptions.compressed = true;
        streamOptions.encryption.encrypt = true;
        streamOptions.encryption.key = Rijndael.DEFAULT_KEY;
        streamOptions.encryption.initVector = Rijndael.DEFAULT_INIT_VECTOR;
    }

     /**
      * A null container is reported by the assertion and then throws NullPointerException.
      */
     public static BlobFieldObject create(Section container)
    {
        CrystalAssert.assertTrue(container != null);

        BlobFieldObject inst = null;
        if (container != null)
        {
            inst = new BlobFieldObject(container);
        }
        else
        {
            throw new NullPointerException();
        }
        return inst;
    }

    public static BlobFieldObject createWithField(Section container, FieldDefinition fieldDef, String name)
    {
        CrystalAssert.assertTrue(container != null && fieldDef != null);

        BlobFieldObject inst = null;
        if (container != null && fieldDef != null)
        {
            inst = new BlobFieldObject(container);
            inst.setFieldDefinition(fieldDef);

            // The stream id allocated by the document is used for both stream names.
            inst.setStreamIds(container.getReportDefinition().getReportDocument().allocateBlobStreamId());

            if (container != null && name != null && name.length() > 0)
            {
                inst.setName(name);
            }
            else
            {
                // Without a usable name, getName is called for its side effect: when the base name
                // is empty, it caches a localized default.
                inst.getName();
            }

        }
        else
        {
            throw new NullPointerException();
        }
        return inst;
    }


    private BlobFieldObject(Section container)
    {
        super(container);
        // The section must already lead to a report document, because the storage is taken from it
        // here.
        storage = this.getReportDefinition().getReportDocument().getStorage();
    }

    public void setBinaryValue(BinaryValue binaryValue)
    {
        this.binaryValue = binaryValue;
    }

    public BinaryValue getBinaryValue()
    {
        return this.binaryValue;
    }

    public void reset()
    {
        // After reset, storage stays null until loadDesignTimeStreams or a save sets it again.
        this.storage = null;

        setFieldDefinition(null);
        setBinaryValue((BinaryValue)null);

        super.clearCache();
    }

     protected void setStreamIds(int streamId)
    {
        this.blobStreamId = streamId;
        this.zlibStreamId = streamId;
    }

    @Override
    protected String getDefaultBaseName()
    {
        if (alwaysFalse())
        {
            return "Field";
        }

        return FieldObject.buildBaseName(fieldDefinition);
    }


    @Override
    protected int getSerialType()
    {
        return 1;
    }


    public boolean isDataBound()
    {
        return true;
    }

    public boolean isRenderable()
    {
        return true;
    }

    public void onDependeeChanged(Object dependee, ChangeType changeType,
                                  Object unused)
    {
        // Only the bound definition matters here. Change codes 2 and 4 drop the binding and notify
        // the report definition, and other codes are ignored.
        if (dependee == fieldDefinition)
        {
            switch (changeType.getCode())
            {
                case 2:
                case 4:
                    setFieldDefinition(null);
                    this.getReportDefinition().notifyObjectChanged(this, true);
                    break;
            }
        }
    }

    @Override
    public TwipSize getSize()
    {
        return size;
    }

    @Override
    public FieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }

    void setFieldDefinition(FieldDefinition fieldDefinition)
    {
        // swapDefinition receives the old definition, the new one and this object, and its return
        // value becomes the stored definition. Every bind and unbind in this class goes through
        // this setter.
        this.fieldDefinition = FieldDefinition.swapDefinition(this.fieldDefinition, fieldDefinition, this);
    }

    public void reloadFromDataSource()
    {
        // The stream checks run before the new value replaces binaryValue. The definition must be
        // a DatabaseFieldDefinition: another type throws ClassCastException, and null throws
        // NullPointerException.
        this.removeStaleStreams();
        this.setBinaryValue(getReportDefinition().getReportDocument().getDataSourceManager().getBinaryValueFor(((DatabaseFieldDefinition) fieldDefinition).getDatabaseField()));
    }

    @Override
    public void saveContentsIn(IOutputArchive a)
            throws SaveLoadException, ArchiveException,
            NotImplementedException
    {
        super.saveContentsIn(a);
        // a flag telling whether there is a field comes before it
        a.storeBoolean(fieldDefinition != null);
        if (fieldDefinition != null)
        {
            fieldDefinition.saveType(a);
        }
        size.saveContentsIn(a);
    }


    @Override
    void loadContentsFrom(IInputArchive a, IReportObjectContainer container)
            throws ArchiveException, SaveLoadException
    {
        CrystalAssert.assertTrue(container instanceof Section);
        super.loadContentsFrom(a, container);

        ReportDefinition rc = this.getReportDefinition();
        CrystalAssert.assertTrue(rc != null);

        IFieldManager fm = rc.getFieldManager();
        CrystalAssert.assertTrue(fm != null);
        FieldDefinition tempFD = null;
        // Mirrors saveContentsIn: the boolean decides whether a field definition follows, and the
        // size is read last.
        setFieldDefinition(a.loadBoolean() ? fm.loadFieldDefinition(a, (Section)container) : null);
        size = TwipSize.LoadFrom(a);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive a, ReportDefinition rc)
            throws SaveLoadException, ArchiveException
    {
        // readRecord reads this layout back in order: the base record, the field, the size, the
        // plain stream id, the zlib flag and the zlib stream id.
        a.startRecord(177, 1792, 1);
        super.writeRecord(a, rc);
        rc.getFieldManager().writeField(fieldDefinition, a);
        size.store(a);

        a.storeInt32(this.blobStreamId);

        // The flag is written as true even when no zlib stream ends up stored. On reading,
        // loadStream then finds no zlib stream and falls back to the plain one.
        this.hasZlibStream = true;
        a.storeBoolean(hasZlibStream);
        a.storeInt32(this.zlibStreamId);

        a.endRecord();

        super.writeProperties(a, rc);

        // Streams are saved after the record and its properties and before the closing empty
        // record. A failure here throws SaveLoadException before that record is written.
        this.saveDesignTimeStreams();

        a.startRecord(178, 1792, 0);
        a.endRecord();

        ReportDocument doc = rc.getReportDocument();
        // After an ordinary save, storage points at the document storage just written. A
        // save-copy-as leaves storage on its previous source.
        if (!doc.doingSaveCopyAs())
        {
            storage = doc.getStorage();
        }
    }

    static ReportObject load(ITslvInputRecordArchive a, ReportDefinition rcx, Section section) throws SaveLoadException, ArchiveException
    {
        BlobFieldObject obj = new BlobFieldObject(section);
        obj.readRecord(a, rcx);
        return obj;
    }


    @Override
    void readRecord(ITslvInputRecordArchive a, ReportDefinition rc)
            throws SaveLoadException, ArchiveException
    {
        super.readRecord(a, rc);
        FieldDefinition tmp = rc.getFieldManager().readField(a);
        setFieldDefinition(tmp);
        size = TwipSize.Load(a);

        // The id that was read is reported to the document through reserveBlobStreamId.
        this.blobStreamId = a.loadInt32();
        rc.getReportDocument().reserveBlobStreamId(this.blobStreamId);

        // The zlib flag and id are read only when the record still has bytes. Otherwise an object
        // built by load keeps the field defaults, false and 0.
        if (a.getRemainingRecordLength() > 0)
        {
            this.hasZlibStream = a.loadBoolean();
            this.zlibStreamId = a.loadInt32();
        }

        a.endRecord();
        super.loadContainer(a, rc, this.getSection());

        IDataSourceManager dm = rc.getReportDocument().getDataSourceManager();
        // The bound field must be a database field. Another definition type throws
        // ClassCastException, and null throws NullPointerException.
        IDatabaseField field = ((DatabaseFieldDefinition)fieldDefinition).getDatabaseField();

        // A value the data source manager already holds for the field takes precedence over the
        // design-time streams. The boolean returned by removeStaleStreams is not used.
        if (dm.hasBinaryValue(field))
        {
            this.setBinaryValue(dm.getBinaryValueFor(field));
            this.removeStaleStreams();
        }
        else
        {
            // Otherwise the streams are read from the document storage, and a value that loads is
            // stored in the manager for this field.
            this.loadDesignTimeStreams(rc.getReportDocument());

            if (binaryValue != null)
            {
                dm.setBinaryValue(field, binaryValue);
            }
        }
        // Consumes the empty record that writeRecord writes after the streams.
        a.startRecord(178, 1792, 101);
        a.endRecord();
    }

    // Removes the design-time BLOB streams from the storage.
    boolean removeStaleStreams()
    {
        // The result comes from isDocumentIntact on whichever streams exist, and it stays true
        // when neither stream is present.
        boolean result = true;

        // For Design-time streams
        String blobStream = StreamBuilder.buildStreamName(blobStreamId, blobStreamName);
        String zlibBlobStream = StreamBuilder.buildStreamName(zlibStreamId, zlibBlobStreamName);
        try
        {
            if (StreamBuilder.hasDocument(storage, blobStream))
                result = StreamBuilder.isDocumentIntact(storage, blobStream);
        }
        catch (IOException ex)
        {
            CrystalAssert.assertTrueWithMessage(false, "fail to remove stream in BLOB object: " + ex.getMessage());
            result = false;
        }
        finally
        {
            // This runs in finally, so the zlib stream is checked even when the plain check threw.
            // When it runs, its result replaces the earlier one, and an IOException in either
            // check sets false.
            try
            {
                if (hasZlibStream && StreamBuilder.hasDocument(storage, zlibBlobStream))
                    result = StreamBuilder.isDocumentIntact(storage, zlibBlobStream);
            }
            catch (IOException ex)
            {
                CrystalAssert.assertTrueWithMessage(false, "fail to remove stream in BLOB object: " + ex.getMessage());
                result = false;
            }
        }
        return result;
    }

    public boolean hasDatabaseField()
    {
        return fieldDefinition != null && fieldDefinition.isDatabaseField();
    }


    @Override
    public String getName()
    {
        String name = super.getName();
        if (name == null || name.length() <= 0)
        {
            // The localized default is cached through setCachedName.
            name = localize("BLOBCAPITAL");
            this.setCachedName(name);
        }
        return name;
    }

    @Override
    public void addDependentFields(Set resultFields, DependencyFieldSetOptions options)
    {
        super.addDependentFields(resultFields, options);
        // buildDependencyFieldSet receives fieldDefinition even when it is null.
        FieldDefinition.buildDependencyFieldSet(fieldDefinition, resultFields, options);
    }

    protected void setSize(TwipSize size)
    {
        this.size = size;
    }

    // from Blob stream (original stream name) to new data storage.
    private void copyStreamToStorage(String streamName)
            throws IOException
    {
        // When the source lacks the stream there is nothing to copy. When the document storage
        // already has it, there is nothing to do. If storage itself came from the document
        // storage, a stream found in the source is also found there, so nothing is copied.
        if (!StreamBuilder.hasDocument(storage, streamName))
        {
            return;
        }

        DirectoryEntry docStorage = this.getReportDefinition().getReportDocument().getStorage();
        if (StreamBuilder.hasDocument(docStorage, streamName))
        {
            return;
        }

        RandomAccessPhysicalFile ras = null;
        File srcFile = null;
        try
        {
            if (log.isDebugEnabled())
            {
                StringBuilder logMessage = new StringBuilder("Attempting to copy the original BLOB stream '");
                logMessage.append(streamName).append("' to new storage.");
                log.debug(logMessage);
            }

            DocumentNode stream = (DocumentNode)storage.getEntry(streamName);
            int streamSize = stream.getSize();
            // The whole stream, from offset 0 to its size, is staged in a temporary file. The
            // finally block closes and deletes that file whether or not the copy succeeds.
            srcFile = File.createTempFile("JPE", "tmp");
            ras = new RandomAccessPhysicalFile(srcFile, "rw");
            StreamBuilder.copyDocumentTo(streamName, 0/*streamReadOffset*/, streamSize, storage, ras);
            StreamBuilder.addDocument(docStorage, streamName, ras);

            if (log.isDebugEnabled())
            {
                StringBuilder logMessage = new StringBuilder("Successfully copied original BLOB design-time stream '");
                logMessage.append(streamName).append("' to new storage.");
                log.debug(logMessage);
            }
        }
        finally
        {
            if (ras != null)
            {
                ras.close();
            }
            if (srcFile != null && srcFile.exists())
            {
                srcFile.delete();  // Delete a temporary file.
            }
        }
    }

    // from binaryValue to new data storage.
    private void storeMemoryHandle(String streamName, StreamBuilder.StreamOptions options)
            throws IOException
    {
        // Nothing is written when there is no in-memory value or the destination already holds the
        // stream.
        if (binaryValue == null)
        {
            return;
        }

        DirectoryEntry docStorage = this.getReportDefinition().getReportDocument().getStorage();
        if (StreamBuilder.hasDocument(docStorage, streamName))
        {
            return;
        }

        RandomAccessPhysicalFile ras = null;
        File srcFile = null;

        try
        {
            if (log.isDebugEnabled())
            {
                StringBuilder logMessage = new StringBuilder("Attempting to store memory handle to BLOB design-time stream '");
                logMessage.append(streamName).append("' in new storage.");
                log.debug(logMessage);
            }

            srcFile = File.createTempFile("JPE", "tmp");
            ras = new RandomAccessPhysicalFile(srcFile, "rw");
            // saveDesignTimeStreams passes the shared compressed and encrypted options, and
            // loadDesignTimeStreams uses the same options to read the zlib stream back.
            StreamBuilder.writeEncoded(binaryValue.getBytes(), options, ras);
            StreamBuilder.addDocument(docStorage, streamName, ras);

            if (log.isDebugEnabled())
            {
                StringBuilder logMessage = new StringBuilder("Successfully stored memory handle to BLOB design-time stream '");
                logMessage.append(streamName).append("' in new storage.");
                log.debug(logMessage);
            }
        }
        finally
        {
            if (ras != null)
            {
                ras.close();
            }
            if (srcFile != null && srcFile.exists())
            {
                srcFile.delete();  // Delete a temporary file.
            }
        }
    }

    private void saveDesignTimeStreams() throws SaveLoadException
    {
        try
        {
            // The zlib stream is copied if it exists, otherwise the in-memory value is written under its name;
            // the plain BLOB stream is copied only if it exists.
            String zlibBlobStream = StreamBuilder.buildStreamName(this.zlibStreamId, zlibBlobStreamName);
            if (StreamBuilder.hasDocument(storage, zlibBlobStream))
            {
                this.copyStreamToStorage(zlibBlobStream);
            }
            else if (binaryValue != null)
            {
                this.storeMemoryHandle(zlibBlobStream, this.getStreamOptions());
            }

            String blobStream = StreamBuilder.buildStreamName(this.blobStreamId, blobStreamName);
            if (StreamBuilder.hasDocument(storage, blobStream))
            {
                this.copyStreamToStorage(blobStream);
            }
        }
        catch (IOException e)
        {
            // The IOException is logged and rethrown as SaveLoadException, so writeRecord stops
            // before its closing empty record.
            ExceptionLogger.logError(e);
            throw new SaveLoadException(ReportDefinitionResources.getFactory(),
                    "FailedToStoreBLOBDesignTimeStream", e);
        }
    }

    private StreamBuilder.StreamOptions getStreamOptions()
    {
        return streamOptions;
    }

    // opens a design-time stream (Blob stream) and loads it to binaryValue.
    // returns false if the stream does not exist.
    // throws IOException in case of reading failure.
    private boolean loadStream(int streamId, String baseStreamName, StreamBuilder.StreamOptions options)
            throws IOException
    {
        boolean result = false;
        String streamName = StreamBuilder.buildStreamName(streamId, baseStreamName);
        LEDataInputStream streamReader = null;
        // A missing stream leaves binaryValue unchanged and returns false. A stream that opens
        // replaces binaryValue with all of its bytes.
        if (StreamBuilder.hasDocument(storage, streamName))
        {
            try
            {
                if (log.isDebugEnabled())
                {
                    StringBuilder logMessage = new StringBuilder("Attempting to load BLOB design-time stream '");
                    logMessage.append(streamName).append("' from storage.");
                    log.debug(logMessage);
                }

                // The reader is closed in finally even when reading throws.
                streamReader = StreamBuilder.openLittleEndianStream(storage, streamName, 0/*streamReaderFlag*/, options);
                if (streamReader != null)
                {
                    // The following calls may throw IOException. Callers should be ready for it.
                    this.binaryValue = BinaryValue.fromBytes((StreamUtil.readAllLittleEndian(streamReader)));
                    result = true;

                    if (log.isDebugEnabled())
                    {
                        StringBuilder logMessage = new StringBuilder("BLOB design-time stream '");
                        logMessage.append(streamName).append("' loaded successfully. ");
                        logMessage.append(binaryValue.getLength()).append(" bytes.");
                        log.debug(logMessage);
                    }
                }
            }
            finally
            {
                if (streamReader != null)
                {
                    streamReader.close();
                }
            }
        }
        return result;
    }

    // throws SaveLoadException in case of reading error. It is regarded as a fatal error.
    private void loadDesignTimeStreams(ReportDocument doc)
            throws SaveLoadException
    {
        // The plain BLOB stream is loaded when no zlib stream was loaded. If neither loads,
        // binaryValue is left as it was.
        this.storage = doc.getStorage();
        // storage is switched to the document storage before this point, so both loadStream calls
        // read from it.
        try
        {
             // The zlib stream is tried only when the record set hasZlibStream, and a missing zlib
             // stream falls through to the plain one.
             if (this.hasZlibStream)
             {
                 // If there is zlib BLOB, we load the original data from it.
                 if (this.loadStream(this.zlibStreamId, zlibBlobStreamName, this.getStreamOptions()))
                     return;
             }
             // The plain stream is stored uncompressed.
             StreamBuilder.StreamOptions plainOptions = new StreamBuilder.StreamOptions();
             // Only compression is set here. Every other option keeps the default of a new
             // StreamOptions rather than the shared settings.
             plainOptions.compressed = false;
             this.loadStream(this.blobStreamId, blobStreamName, plainOptions);
        }
        catch (IOException ex)
        {
            // Any read error becomes a SaveLoadException, which leaves readRecord before it
            // consumes its closing record.
            ExceptionLogger.logError(ex);
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "FailedToLoadBLOBDesignTimeStream", ex);
        }
    }

    void resize(TwipSize size, TwipRect bounds, TwipRect position)
    {
        // The size and bounds are updated together so that they stay consistent. This object keeps
        // no content rect of its own, so bounds has nothing to set.
        setSize(size);
        // The first commit set the content rect here. This object keeps no content rect and
        // TwipRect is immutable; the com.dranetor applyLayout sets the position from the same
        // argument instead.
        // super.getContentRect().setBottomRight(bounds.getBottomRight());
        setBounds(position);
    }
}
