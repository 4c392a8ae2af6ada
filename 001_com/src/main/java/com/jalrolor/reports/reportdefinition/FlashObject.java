package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.encryption.Rijndael;
import com.dranetor.reports.reportdefinition.XCInterface;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FlashObject represents a Flash report object, which holds an SWF movie
 * either embedded in the report or referenced by its path.
 * 
 */
public class FlashObject extends ReportObject {
    /**
     * Shared logger; debug messages are built only when debug logging is enabled.
     */
    private static final Logger logger = LogManager.getLogger(FlashObject.class.getName());

    /**
     * Optional child records. Each is written and read only when non-null, so a null here means
     * the record is absent from the archive.
     */
    private CrossTabObject crossTabObject = null;
    /**
     * Index of the document stream that holds the embedded SWF. A negative value makes save
     * allocate a new index from the document context.
     */
    private int streamIndex;
    private TwipSize size;
    private boolean embedded;
    private FlashDataDescription dataDescription = null;
    private XCInterface xcInterface = null;
    private OleObject oleObject = null;
    private String swfPath = null;
    private PictureFormat pictureFormat = null;
    private boolean hasData = false;

    /**
     * Does this flash object have the data description record?
     * 
     * @return <code>true</code> if there is a data description record;
     *         <code>false</code> otherwise.
     */
    boolean hasDataDescription() {
        return dataDescription != null;
    }

    /**
     * Does this flash object have the ole object record?
     * 
     * @return <code>true</code> if there is a ole object record;
     *         <code>false</code> otherwise.
     */
    boolean hasOleObject() {
        return oleObject != null;
    }

    /**
     * Does this flash object have the Cross Tab object record?
     * 
     * @return <code>true</code> if there is a Cross Tab object record;
     *         <code>false</code> otherwise.
     */
    boolean hasCrossTabObject() {
        return crossTabObject != null;
    }

    /**
     * Does this flash object have the picture format record?
     * 
     * @return <code>true</code> if there is a picture format record ;
     *         <code>false</code> otherwise.
     */
    boolean hasPictureFormat() {
        return pictureFormat != null;
    }

    /**
     * Options shared by load and save for the embedded SWF stream. Both sides must use the same
     * settings or the stored stream cannot be read back.
     */
    private static final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();

    static {
        // Compressed and encrypted with Rijndael key and block sizes; changing any of these makes
        // streams stored earlier unreadable.
        streamOptions.compressed = true;
        streamOptions.encryption.encrypt = true;
        streamOptions.encryption.keySize = Rijndael.DEFAULT_KEY_SIZE;
        streamOptions.encryption.blockSize = Rijndael.BLOCK_SIZE;
    }

    /**
     * Use the factory to create a FlashObject.
     * 
     * @param container
     *            the container
     * @param crossTabEmulation
     *            the CrossTab emulation object
     * @param dataDesc
     *            the data description object
     * @param xci
     *            the XC interface object
     * @param oleObj
     *            the OLE object emulation object
     * @param pictureFmt
     *            the picture format object
     * @param streamIdx
     *            the stream's index
     * @param size
     *            the display size of the SWF object
     * @param embedFlag
     *            indicating if SWF is embedded in the report
     * @param path
     *            the path of the SWF
     */
    public static FlashObject create(final IReportObjectContainer container,
                                     final CrossTabObject crossTabEmulation,
                                     final FlashDataDescription dataDesc,
                                     final XCInterface xci, final OleObject oleObj,
                                     final PictureFormat pictureFmt,
                                     final int streamIdx, final TwipSize size,
                                     final boolean embedFlag, final String path) {
        // Fields are set directly from the arguments and the object registers itself with the
        // document context when one is reachable.
        return new FlashObject(container, crossTabEmulation, dataDesc, xci, oleObj,
            pictureFmt, streamIdx, size, embedFlag, path);
    }

    /**
     * FlashObject constructor
     * 
     * @param container
     *            the container
     * @param crossTabEmulation
     *            the CrossTab emulation object
     * @param dataDesc
     *            the data description object
     * @param xci
     *            the XC interface object
     * @param oleObj
     *            the OLE object emulation object
     * @param pictureFmt
     *            the picture format object
     * @param streamIdx
     *            the stream's index
     * @param size
     *            the display size of the SWF object
     * @param embedFlag
     *            indicating if SWF is embedded in the report
     * @param path
     *            the path of the SWF
     */
    private FlashObject(final IReportObjectContainer container,
                        final CrossTabObject crossTabEmulation,
                        final FlashDataDescription dataDesc,
                        final XCInterface xci, final OleObject oleObj,
                        final PictureFormat pictureFmt, final int streamIdx,
                        final TwipSize size, final boolean embedFlag, final String path) {
        super(container);
        crossTabObject = crossTabEmulation;
        dataDescription = dataDesc;
        xcInterface = xci;
        oleObject = oleObj;
        pictureFormat = pictureFmt;
        streamIndex = streamIdx;
        this.size = size;
        embedded = embedFlag;
        swfPath = path;

        // Registration is skipped when the object is not yet attached to a document context.
        final ReportDefinition rootCtx = getReportDefinition();

        if (rootCtx != null) {
            rootCtx.registerFlashObject(this);
        }
    }

    /**
     * The default constructor
     * 
     * @param container
     *            the container of this object.
     */
    protected FlashObject(final IReportObjectContainer container) {
        // Leaves every field at its default so that loadFromArchive can fill them in. Nothing is
        // registered here; loading does that at the end.
        super(container);
    }

    public void setStreamIndex(final int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public void setSize(final TwipSize size) {
        this.size = size;
    }

    public void setEmbedded(final boolean embedded) {
        this.embedded = embedded;
    }

    public void setSwfPath(final String s) {
        swfPath = s;
    }

    /**
     * Whether the report has data for the object to show; the report definition tells every
     * flash object at once.
     */
    public void setHasData(final boolean hasData) {
        this.hasData = hasData;
    }

    public boolean hasData() {
        return this.hasData;
    }

    /**
     * 
     * @see com.jalrolor.reports.reportdefinition.ReportObject#setSection(com.jalrolor.reports.reportdefinition.Section)
     */
    @Override
    public void setSection(final Section section) {
        // The cross-tab child must follow its owner into the new section, or the two would end up
        // in different sections.
        super.setSection(section);
        if (hasCrossTabObject()) {
            crossTabObject.setSection(section);
        }
    }

    public void setCrossTabObject(final CrossTabObject crossTabObject) {
        this.crossTabObject = crossTabObject;
    }

    public void setDataDescription(final FlashDataDescription dataDescription) {
        this.dataDescription = dataDescription;
    }

    public void setXcInterface(final XCInterface xcInterface) {
        this.xcInterface = xcInterface;
    }

    public void setOleObject(final OleObject oleObject) {
        this.oleObject = oleObject;
    }

    public void setPictureFormat(final PictureFormat pictureFormat) {
        this.pictureFormat = pictureFormat;
    }

    /**
     * Flash objects have no font or colour properties.
     * 
     * @return <code>null</code>
     */
    @Override
    public FontColourProperties getFontColourProperties() {
        return null;
    }

    /**
     * Override of ReportObject.
     * <p>
     * Returns the name this flash object is known by.
     * </p>
     * 
     * @return {@link String} The type name of this object.
     */
    @Override
    protected String getDefaultBaseName() {
        return "FlashObject";
    }

    /**
     * Override of ReportObject.
     * 
     * @return the object kind code of flash objects
     */
    @Override
    protected int getSerialType() {
        // Kind code stored with report objects. Changing it would break the match with archives
        // already written.
        return 13;
    }

    /**
     * Load the Flash object from a ITslvInputRecordArchive.
     * 
     * @param archive
     *            Contains the Flash object
     * @param ctx
     *            Loading context
     * @param container
     *            Container to which the flash object belongs
     * 
     * @return The loaded flashbox object
     */

    public static ReportObject load(final ITslvInputRecordArchive archive,
            final ReportDefinition ctx, final IReportObjectContainer container)
            throws SaveLoadException, ArchiveException {

        final FlashObject flashObject = new FlashObject(container);
        // The section comes from the container, so the container must already be placed in a
        // section before load is called.
        final Section section = flashObject.getSection();
        return flashObject.loadFromArchive(archive, ctx, section);
    }

    /**
     * Set embedded flag according to the value passed in
     * 
     * @param embedded
     */
    public void setEmbeddedFlag(final boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Load the Flash object from a ITslvInputRecordArchive.
     * 
     * @param archive
     *            Contains the Flash object
     * @param ctx
     *            Loading context
     * @param section
     *            Section to which the flash object belongs
     * 
     * @return The loaded flashbox object
     */

    private FlashObject loadFromArchive(final ITslvInputRecordArchive archive,
            final ReportDefinition ctx, final Section section) throws SaveLoadException,
            ArchiveException {

        // The base fields are read first because save writes them first, inside the same record.
        super.readRecord(archive, ctx);

        final boolean embeddedSwf = archive.loadBoolean();
        setEmbeddedFlag(embeddedSwf);

        if (embeddedSwf) {
            // The read order must mirror save: index, type name, content size, stored stream size.
            streamIndex = archive.readTag();
            final String objectType = archive.loadString();
            final int size = archive.readTag();
            // The stored stream size is read only to keep the archive position in step. Load works
            // from the content size instead.
            final int unknownSize = archive.readTag();
            final DirectoryEntry rootDirEntry = ctx.getReportDocument()
                    .getStorage();
            LEDataInputStream lds = null;
            // The stream name is derived from the index and the type name, matching the name save
            // used to store the stream.
            final String streamName = StreamBuilder.buildStreamName(streamIndex,
                    objectType);
            try {
                lds = StreamBuilder.openLittleEndianStream(rootDirEntry,
                        streamName, 0, streamOptions);
                assert (lds != null);
                final byte swfContent[] = StreamUtil.readAllLittleEndian(lds);
                // NOTE unknownSize is currently unused, so ignore it for assert
                assert (swfContent.length == size);
                xcInterface = XCInterface.create("", swfContent, size);
            } catch (java.io.IOException e) {
                // An I/O failure is logged and loading continues. In that case xcInterface stays
                // null.
                ExceptionLogger.logError(e);
            } finally {
                try {
                    if (lds != null) {
                        lds.close();
                    }
                } catch (java.io.IOException e) {// is secondary here, since we'll already be in failed mode by now
                    ExceptionLogger.logError(e);
                }
            }
        } else {

            // In the non-embedded case only the SWF path is stored, and the object is built
            // without SWF content.
            final String SwfFileName = archive.loadString();
            assert (xcInterface == null);
            // Same as embedded SWF, only that there is no SWF content.
            xcInterface = XCInterface.create(SwfFileName);
            assert (xcInterface != null);
        }

        final int width = archive.loadInt32();
        final int height = archive.loadInt32();
        size = new TwipSize(width, height);

        boolean hasDataDescription = false;
        boolean hasOleObject = false;
        boolean hasCrossTabObject = false;
        boolean hasPictureFormat = false;

        hasDataDescription = archive.loadBoolean();
        hasOleObject = archive.loadBoolean();
        hasCrossTabObject = archive.loadBoolean();
        hasPictureFormat = archive.loadBoolean();

        // Skips any trailing fields in this record that this reader does not know about.
        archive.endRecord();

        // Flash object children
        loadChildren(archive, ctx, section, hasDataDescription, hasOleObject,
                hasCrossTabObject, hasPictureFormat);

        // Reads the closing record that save writes after the children, with id 387.
        archive.startRecord(387, 1792, 101);
        
        archive.endRecord();

        // Registration comes last, so the document context only sees a fully loaded object.
        ctx.registerFlashObject(this);

        return this;
    }

    /**
     * Load the children of the FlashObject:
     * <ul>
     * <li> FlashDataDescription
     * <li> OleObject
     * <li> CrossTabObject
     * <li> PictureFormat
     * </ul>
     * 
     * @param is
     *            - the stream from which to load.
     * @param docCtx
     *            - the document context.
     * @param sect
     *            - the section.
     * @param hasDataDescription
     *            - a flag which indicates whether the FlashDataDescription
     *            record is
     * 		  	present.
     * @param hasOleObject
     *            - a flag which indicates whether the OleObject record is
     *            present.
     * @param hasCrossTab
     *            - a flag which indicates whether the CrossTabObject record is
     *            present.
     * @param hasPictureFormat
     *            - a flag which indicates whether the PictureFormat record is
     *            present.
     * @throws SaveLoadException
     *             - if an error occurred during loading.
     */
    private void loadChildren(final ITslvInputRecordArchive is,
            final ReportDefinition docCtx, final Section sect,
            final boolean hasDataDescription, final boolean hasOleObject,
            final boolean hasCrossTab, final boolean hasPictureFormat)
            throws SaveLoadException, ArchiveException {
        // Base children come first, then the optional children in the same order as the flags.
        super.loadContainer(is, docCtx, sect);

        if (hasDataDescription) {
            dataDescription = FlashDataDescription.readFrom(is, docCtx, sect);
        }
        if (hasOleObject) {
            oleObject = OleObject.create(sect);
            oleObject.readStorage(is);
        }
        if (hasCrossTab) {
            // The cross-tab is wrapped in its own record that must be read before loadCrossTab is
            // called.
            is.startRecord(185, 1792, 103);
            crossTabObject = (CrossTabObject) CrossTabObject
                    .load(is, docCtx, sect);
            // Register the newly created CrossTabObject with the document
            // context:
            docCtx.addCrossTabObject(crossTabObject);

            // However, this call doesn't register the CrosstabRows/Columns with
            // the document context.
            // We'll do that manually here:
            final int nrows = crossTabObject.getRowCount();
            for (int i = 0; i < nrows; i++) {
                docCtx.registerCrossTabRow(crossTabObject.getRow(i));
            }
            final int ncols = crossTabObject.getColumnCount();
            for (int i = 0; i < ncols; i++) {
                docCtx.registerCrossTabColumn(crossTabObject.getColumn(i));
            }
        }
        if (hasPictureFormat) {
            pictureFormat = PictureFormat.load(is);
        }
    }

    /**
     * Checks to ensure that the FlashDataDescription is properly configured.
     * 
     * @param repairGuessedFields
     *            if guessed fields should be substituted for missing ones that
     *            are required.
     * @return false if the data description is incomplete as a result of guessed
     *         fields.
     * @see com.jalrolor.reports.reportdefinition.FlashDataDescription#isValid(boolean)
     */
    public boolean checkData(final boolean repairGuessedFields) {
        // dataDescription is not null-checked here, so callers should check hasDataDescription
        // first.
        return dataDescription.isValid(repairGuessedFields);
    }

    /**
     * @see com.jalrolor.reports.reportdefinition.ReportObject#save(com.jalrolor.reports.common.archive.ITslvOutputRecordArchive,
     *      com.jalrolor.reports.reportdefinition.ReportDefinition)
     */
    @Override
    void writeRecord(final ITslvOutputRecordArchive os, final ReportDefinition docCtx)
            throws SaveLoadException {
        // The record opens with id 387's partner, 386. The closing record 387 is written after the
        // children.
        os.startRecord(386, 1792, 2);
        super.writeRecord(os, docCtx);

        os.storeBoolean(embedded);

        if (embedded) {
            if (streamIndex < 0) {
                // An index is allocated lazily, only for embedded objects that do not have one
                // yet.
                streamIndex = getReportDefinition().allocateStreamIndex(this);
            }
            os.writeTag(streamIndex);
            final String objectType = getDefaultBaseName(); // this will always
            // be 'FlashObject'
            os.storeString(objectType);
            final String streamName = StreamBuilder.buildStreamName(streamIndex,
                    objectType);

            int swfSize = 0;
            try {
                // The SWF stream is written before the sizes, because the second size is the
                // number of bytes the stream builder produced.
                swfSize = storeSwfStream(streamName, streamOptions);
            } catch (java.io.IOException e) {
                throw new SaveLoadException(ReportDefinitionResources.getFactory(),
                        "FailedToStoreSWFStream", e);
            }
            // write SWF content's size
            os.writeTag(getSwfSize());
            // write the size of the stored stream
            os.writeTag(swfSize);
        } else {
            os.storeString(getSwfFileName());
        }
        // write the width of the SWF object
        os.storeInt32(size.getWidth());
        // write the height of the SWF object
        os.storeInt32(size.getHeight());

        // The presence flags must match what writeChildren writes next, because load relies on
        // them to know which children follow.
        os.storeBoolean(hasDataDescription());
        os.storeBoolean(hasOleObject());
        os.storeBoolean(hasCrossTabObject());
        os.storeBoolean(hasPictureFormat());

        os.endRecord();

        // Flash object children
        writeProperties(os, docCtx);

        os.startRecord(387, 1792, 2);
        os.endRecord();
    }

    /**
     * Stores the SWF content in a new stream of the document storage.
     * 
     * @param streamName
     * @param streamOptions
     * @return the number of bytes written by the stream builder
     * @throws java.io.IOException
     */

    private int storeSwfStream(final String streamName,
            final StreamBuilder.StreamOptions streamOptions) throws IOException {
        final DirectoryEntry rootStorage = getReportDefinition()
                .getReportDocument().getStorage();
        int bytesWritten = 0;
        // The stream name must be new. Storing to an existing name is not expected.
        assert (!StreamBuilder.hasDocument(rootStorage, streamName));

        File randomAccessFile = null;
        RandomAccessPhysicalFile rapf = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder()
                    .append("Attempting to store SWF file to new stream '")
                    .append(streamName).append("' in new storage."));
            }
            // Content is encoded into a temporary file first and then copied into the document
            // storage.
            randomAccessFile = File.createTempFile("SWF", "tmp");
            rapf = new RandomAccessPhysicalFile(
                    randomAccessFile, "rw");
            bytesWritten = StreamBuilder.writeEncoded(getSwfBytes(),
                streamOptions, rapf);
            StreamBuilder.addDocument(rootStorage, streamName, rapf);

            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder()
                    .append("Successfully stored SWF file to new stream '")
                    .append(streamName).append("' in new storage."));
            }
        } finally {
            // The file is closed before it is deleted. The temp file is removed whether the
            // operation succeeds or fails.
            if (rapf != null) {
                rapf.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.delete();
            }
        }
        return bytesWritten;
    }

    /**
     * 
     * Write the children to a ITslvOutputRecordArchive.
     * Following children will be written
     * <ul>
     * <li> FlashDataDescription
     * <li> OleObject
     * <li> CrossTabObject
     * <li> PictureFormat
     * </ul>
     * 
     * @param os
     *            archive
     * @param docCtx
     *            context
     * @throws ArchiveException
     * 
     */
    @Override
    void writeProperties(final ITslvOutputRecordArchive os, final ReportDefinition docCtx)
            throws ArchiveException, SaveLoadException {
        super.writeProperties(os, docCtx);

        if (hasDataDescription()) {
            dataDescription.writeTo(os, docCtx);
        }
        if (hasOleObject()) {
            oleObject.writeStorage(os);
        }
        if (hasCrossTabObject()) {
            crossTabObject.writeRecord(os, docCtx);
        }
        if (hasPictureFormat()) {
            pictureFormat.save(os);
        }
    }

    /**
     * @return Returns the crossTab.
     */
    public CrossTabObject getCrossTabObject() {
        return crossTabObject;
    }

    /**
     * @return Returns the streamIndex.
     */
    public int getStreamIndex() {
        return streamIndex;
    }

    /**
     * @return Returns the size.
     */
    public TwipSize getSize() {
        return size;
    }

    /**
     * @return Returns the embedded.
     */
    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * @return the FlashDataDescription
     */
    public FlashDataDescription getDataDescription() {
        return dataDescription;
    }

    /**
     * @return the XC interface
     */
    public XCInterface getXcInterface() {
        return xcInterface;
    }

    /**
     * @return the content of the SWF file
     */
    public byte[] getSwfBytes() {
        // These getters delegate to xcInterface and fail with a NullPointerException if it is
        // null, for example after a failed load.
        return xcInterface.getData();
    }

    /**
     * @return the size of the SWF file
     */
    public int getSwfSize() {
        return xcInterface.getDataLength();
    }

    /**
     * @return the path of the SWF file
     */
    public String getSwfFileName() {
        return xcInterface.getFilePath();
    }

    /**
     * @return the OLE object representation
     */
    public OleObject getOleObject() {
        return oleObject;
    }

    /**
     * @return the path of the SWF file
     */
    public String getSwfPath() {
        return swfPath;
    }

    /**
     * @return the picture format object of the flash object
     */
    public PictureFormat getPictureFormat() {
        return pictureFormat;
    }

    /**
     * Adds all fields used by this Object to the passed-in set.
     * 
     * @param result
     *            empty set of fields
     * @param options
     *            parameters indicating the scope and purpose of the field query
     */
    @Override
    public void addDependentFields(final Set<FieldDefinition> result,
                                        final DependencyFieldSetOptions options) {
        super.addDependentFields(result, options);

        // Only the data description and the cross-tab contribute fields; the OLE object and the
        // picture format contribute none.
        if (hasDataDescription()) {
            dataDescription.collectFieldDefinitions(result, options);
        }
        if (hasCrossTabObject()) {
            crossTabObject.collectDependencies(result, options);
        }
    }

}
