/*
 * Holds a report object with Flash (SWF) content, kept through an XCInterface either as embedded
 * bytes or as a linked file path, plus an optional data description, OLE representation, cross-tab
 * and picture format. Two persistence paths exist. saveTslv and load use the record archive and
 * keep embedded bytes in a separate compressed, encrypted document stream named from the stream
 * id. saveToArchive and loadFrom write everything, bytes included, inline in one archive. In both
 * paths the children are written and read in one fixed order behind presence booleans, so each
 * reader must change together with its writer; refresh re-reads or re-parses the content,
 * reassigns the stream id and validates the description.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.dranetor.reports.common.filemanagement.StreamBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.zip.DataFormatException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Flash object.
 */
public class FlashObject
extends ReportObject
{
    /**
     * Used by storeSwf for debug messages only; the messages are built only when debug logging is
     * enabled.
     */
    private static final Logger LOG = LogManager.getLogger("com.dranetor.reports.reportdefinition.FlashObject");
    
    //3. constants
    
    private static final String TYPE_NAME = "FlashObject";
    
    /**
     * Shared stream settings used both when embedded SWF bytes are written (storeSwf) and when
     * they are read back (load). Both sides must use the same options or the stored stream cannot
     * be read.
     */
    private static final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
    
    /**
     * Runs once when the class loads, so the options are set before any load or save uses them:
     * compression on, plus Rijndael encryption with the library's default key and block sizes.
     */
    static
    {
        streamOptions.compress = true;
        streamOptions.encryption.encrypted = true;
        streamOptions.encryption.keySizeBits = Rijndael.DEFAULT_KEY_SIZE;
        streamOptions.encryption.blockSize = Rijndael.DEFAULT_BLOCK_SIZE;
    }
    
    //4. member variables
    
    private boolean flag;
    
    /**
     * Flash object's cross-tab, if any.
     */
    private CrossTabObject crossTab;
    
    /**
     * Id of the document stream that holds embedded bytes, and also the temp-file key in
     * getFileUrl. A value of zero or below makes saveTslv ask the document for a new id.
     */
    private int streamId;
    
    /**
     * The width and height written to and read from both archive forms. getSize returns this
     * field, which assignSize, load and loadFrom set; setSize changes the base object's size
     * instead.
     */
    private TwipSize size;
    
    /**
     * Selects the persistence form: true keeps the SWF bytes in the document, false keeps only a
     * file path that refresh reads again.
     */
    private boolean embedded;
    
    private FlashDataDescription description;
    
    /**
     * Holds the SWF bytes or the file path; the data accessors delegate to it, and getDataBytes
     * expects it to be set.
     */
    private XCInterface xcInterface;
    
    private OleObject oleObject;
    
    private String label;
    
    private PictureFormat pictureFormat;
    
    //5. constructors
    
    public static FlashObject create(Section section)
    {
        assert (section != null);
        // Uses the one-argument constructor, so the new object has no content until it is set or
        // loaded.
        return new FlashObject(section);
    }
    
    /**
     * @param container
     *            Container to add this flash object to.
     * @param crossTab
     *            CrossTab object used by the flash object.
     * @param flag
     *            The value returned by {@link #isFlag()}.
     * @param description
     *            The Flash data description for data bindings.
     * @param xcInterface
     *            XC interface.
     * @param oleObject
     *            Ole object representation.
     * @param pictureFormat
     *            The picture format.
     * @param streamId
     *            The stream id.
     * @param size
     *            The size of the flash object.
     * @param embedded
     *            True for embedded resources.
     * @param label
     *            The label.
     */
    public static FlashObject create(IReportObjectContainer container, CrossTabObject crossTab, boolean flag, FlashDataDescription description, XCInterface xcInterface, OleObject oleObject, PictureFormat pictureFormat, int streamId, TwipSize size, boolean embedded, String label)
    {
        return new FlashObject(container, crossTab, flag, description, xcInterface, oleObject, pictureFormat, streamId, size, embedded, label);
    }
    
    private FlashObject(IReportObjectContainer container, CrossTabObject crossTab, boolean flag, FlashDataDescription description, XCInterface xcInterface, OleObject oleObject, PictureFormat pictureFormat, int streamId, TwipSize size, boolean embedded, String label)
    {
        super(container);
        this.crossTab = crossTab;
        this.flag = flag;
        this.description = description;
        this.xcInterface = xcInterface;
        this.oleObject = oleObject;
        this.pictureFormat = pictureFormat;
        this.streamId = streamId;
        this.size = size;
        this.embedded = embedded;
        this.label = label;
        // When the container belongs to a document, the object registers with it so the document
        // tracks its flash objects; without a document the object stays unregistered.
        ReportDocument productLocale = getReportDocument();
        if (productLocale != null)
        {
            productLocale.addFlashObject(this);
        }
    }
    
    /**
     * Used when loading a flash object.
     */
    protected FlashObject(IReportObjectContainer container)
    {
        super(container);
        // Registration happens before any content is loaded, so the document already lists the
        // object while load fills it.
        ReportDocument productLocale = getReportDocument();
        if (productLocale != null)
        {
            productLocale.addFlashObject(this);
        }
    }
    
    //6. getter(s)/setter(s)
    
    public void setStreamId(int streamId)
    {
        this.streamId = streamId;
    }
    
    /**
     * Keeps the OLE representation's size in step with the base object's size; the size field that
     * getSize returns is not touched here (see assignSize).
     */
    @Override
    public void setSize(TwipSize size)
    {
        super.setSize(size);
        if (oleObject != null)
        {
            oleObject.setSize(size);
        }
    }
    
    /**
     * Keeps the OLE representation's position in step with the base object's position.
     */
    @Override
    public void setPosition(TwipPoint location)
    {
        super.setPosition(location);
        if (oleObject != null)
        {
            oleObject.setPosition(location);
        }
    }
    
    /**
     * Sets only the size field, which getSize returns and saveTslv writes; neither the base
     * object's size nor the OLE object is updated.
     */
    public void assignSize(TwipSize size)
    {
        this.size = size;
    }
    
    public void setEmbedded(boolean flag)
    {
        this.embedded = flag;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    @Override
    public void setSection(Section s)
    {
        // The cross-tab belongs to this object, so it follows the object into the new section.
        super.setSection(s);
        if (hasCrossTab())
        {
            crossTab.setSection(s);
        }
    }
    
    public void setCrossTab(CrossTabObject object)
    {
        crossTab = object;
    }
    
    public void setDescription(FlashDataDescription fdd)
    {
        this.description = fdd;
    }
    
    public void setXcInterface(XCInterface xci)
    {
        this.xcInterface = xci;
    }
    
    public void setOleObject(OleObject obj)
    {
        oleObject = obj;
    }
    
    public void setPictureFormat(PictureFormat fmt)
    {
        pictureFormat = fmt;
    }
    
    /**
     * Returns <code>null</code> as Flash has no FontColourProperties.
     */
    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }
    
    //8. static methods
    
    /**
     * Loads a flash object from the record archive.
     */
    public static ReportObject load(ITslvInputRecordArchive trArchive, ReportDocument readingProductLocale, IReportObjectContainer rrd)
    throws SaveLoadException, ArchiveException
    {
        // The protected constructor registers the object with rrd's document; the instance load
        // then fills it and returns the same object.
        FlashObject flashObject = new FlashObject(rrd);
        return flashObject.load(trArchive, readingProductLocale, flashObject.getSection());
    }
    
    //7. private or protected methods
    
    /**
     * {@inheritDoc}
     * 
     * @return {@link FlashObject#TYPE_NAME}
     */
    @Override
    protected String getDefaultNameBase()
    {
        return TYPE_NAME;
    }
    
    @Override
    protected int getNameStartIndex()
    {
        return 13;
    }
    
    public void setEmbeddedValue(boolean isEmbedded)
    {
        // Same effect as setEmbedded.
        this.embedded = isEmbedded;
    }
    
    /**
     * @return this
     */
    private FlashObject load(ITslvInputRecordArchive trArchive, ReportDocument readingProductLocale, Section section)
    throws SaveLoadException, ArchiveException
    {
        // Common data
        super.loadTslv(trArchive, readingProductLocale.getReportDefinition());
        
        // Get the isEmbedded flag
        boolean isEmbedded = trArchive.loadBoolean();
        // The field order here mirrors saveTslv. For embedded content that order is stream id,
        // stream name, data length and stored size.
        setEmbeddedValue(isEmbedded);
        
        if (isEmbedded)
        {
            streamId = trArchive.loadInt32();
            String streamName = trArchive.loadString();
            int blobSize = trArchive.loadInt32();
            // The stored size is read and dropped only so that the next field lines up.
            trArchive.loadInt32();
            
            DirectoryEntry file = readingProductLocale.getStorage();
            
            InputStream input = null;
            // The name must be built exactly as in saveTslv, from id and name, to find the stream
            // that storeSwf wrote.
            String storeStreamName = StreamBuilder.buildStreamName(streamId, streamName);
            
            try
            {
                // The shared options undo the compression and encryption applied when the stream
                // was written.
                input = StreamBuilder.openDocumentStream(file, storeStreamName, 0, streamOptions);
                assert (input != null);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Reads at most blobSize bytes in 8192-byte chunks; for example, blobSize 20000
                // reads 8192, 8192 and then 3616. An early end of stream stops the loop, so the
                // buffer can be shorter than blobSize, and XCInterface receives its actual length.
                byte[] chunk = new byte[8192];
                int remaining = blobSize;
                while (remaining > 0)
                {
                    int count = input.read(chunk, 0, Math.min(chunk.length, remaining));
                    if (count < 0)
                    {
                        break;
                    }
                    data.write(chunk, 0, count);
                    remaining -= count;
                }
                byte[] buffer = data.toByteArray();
                // An empty file path is passed because embedded content comes from the stream, not
                // from a file.
                xcInterface = XCInterface.create("", buffer, buffer.length);
            }
            catch (IOException e)
            {
                // A read failure is logged rather than thrown, so loading goes on and xcInterface
                // stays as it was (null for an object made by the static load).
                ExceptionLogger.logError(e);
            }
            finally
            {
                // A failure while closing is also only logged, so it never hides the result of the
                // read.
                try
                {
                    if (input != null)
                    {
                        input.close();
                    }
                }
                catch (IOException e)
                {
                    ExceptionLogger.logError(e);
                }
            }
        }
        else
        {
            String fileName = trArchive.loadString();
            assert (xcInterface == null);
            xcInterface = XCInterface.create(fileName); // we do not know if it has binding
                                                        // info in it, so readFile is not
                                                        // called yet
            assert (xcInterface != null);
        }
        
        // Record #2 The embedded flash data
        int width = trArchive.loadInt16u();
        int height = trArchive.loadInt16u();
        size = new TwipSize(width, height);
        // These four presence flags decide which children loadChildren reads, in the order
        // saveReferences wrote them.
        boolean hasDescription = trArchive.loadBoolean();
        boolean hasOleObject = trArchive.loadBoolean();
        boolean hasCrossTab = trArchive.loadBoolean();
        boolean hasPctureFormat = trArchive.loadBoolean();
        // Moves past any bytes left in this record so the child records that follow are read from
        // their start.
        trArchive.skipRestOfRecord();
        
        loadChildren(trArchive, readingProductLocale, section, hasDescription, hasOleObject, hasCrossTab, hasPctureFormat);
        
        // Load the end record.
        trArchive.loadNextRecord(8537, 3072, 8001);
        // Consumes the closing record that saveTslv writes after the children; the first value
        // matches the one saveTslv uses for that record.
        trArchive.skipRestOfRecord();
        
        // Registers the finished object with the document being read.
        readingProductLocale.addFlashObject(this);
        
        return this;
    }
    
    /**
     * Load the embedded physical descriptive objects.
     */
    private void loadChildren(ITslvInputRecordArchive trArchive, ReportDocument readingProductLocale, Section section, boolean hasDescription, boolean hasOleObject, boolean hasCrossTab, boolean hasPictureFormat)
    throws SaveLoadException, ArchiveException
    {
        // Base-class section data comes first, mirroring the super.saveReferences call at the head
        // of saveReferences.
        super.loadTslvWithSection(trArchive, readingProductLocale.getReportDefinition(), section);
        if (hasDescription)
        {
            description = FlashDataDescription.load(trArchive, readingProductLocale.getReportDefinition(), section);
        }
        
        if (hasOleObject)
        {
            // An empty OLE object is created in the section and then filled from the archive's
            // storage data.
            oleObject = OleObject.createEmpty(section);
            oleObject.readStorage(trArchive);
        }
        
        if (hasCrossTab)
        {
            // The cross-tab has its own record header, which is read before its content;
            // afterwards the cross-tab is registered with the document as well.
            trArchive.loadNextRecord(8527, 3072, 8003);
            crossTab = (CrossTabObject)CrossTabObject.loadCrossTab(trArchive, readingProductLocale.getReportDefinition(), section);
            readingProductLocale.addCrossTab(crossTab);
        }
        
        if (hasPictureFormat)
        {
            pictureFormat = PictureFormat.load(trArchive);
        }
    }
    
    /**
     * Parses the flash file to get its description information, which can then be accessed via
     * getDescription.
     */
    public void refresh()
    {
        super.refreshDefinition();
        
        // Embedded content is always parsed; for a linked file the result of readFile decides.
        boolean needToParse = true;
        if (oleObject != null)
        {
            // Need to map back the location and size back to physical
            oleObject.setPosition(getPosition());
            oleObject.setSize(getSize());
            oleObject.setAdornmentProperties(getAdornmentProperties());
        }
        
        if (!embedded)
        {
            // A linked file is read again; it is parsed only if reading says so.
            needToParse = xcInterface.readFile();
        }
        
        if (needToParse)
        {
            // Any parse failure is logged and ends refresh early, so the stream id is not
            // reassigned and the description is not validated.
            try
            {
                xcInterface.parse();
            }
            catch (DataFormatException e)
            {
                ExceptionLogger.logError(e);
                return;
            }
            catch (ParserConfigurationException e)
            {
                ExceptionLogger.logError(e);
                return;
            }
            catch (SAXException e)
            {
                ExceptionLogger.logError(e);
                return;
            }
            catch (IOException e)
            {
                ExceptionLogger.logError(e);
                return;
            }
        }
        
        updateStreamId(); // in case the file has changed
        // Validates without binding field aliases.
        validate(false);
    }
    
    /**
     * Validates the field list of the FlashDataDescription, if any.
     * 
     * @param haveBindingFieldAlias
     *            whether binding field aliases are used
     */
    public void validate(boolean haveBindingFieldAlias)
    {
        // Without a description there is nothing to validate.
        if (description != null)
        {
            description.validate(haveBindingFieldAlias);
        }
    }
    
    /**
     * @return the crosstab associated with the XC binding of the description, or <code>null</code>
     */
    public CrossTabObject getXcCrossTab()
    {
        // Null when there is no description or no XC binding; otherwise the binding's cross-tab,
        // which can itself be null.
        if (description != null && description.getXcBinding() != null)
        {
            return description.getXcBinding().getCrossTabObject();
        }
        else
        {
            return null;
        }
    }
    
    private void updateStreamId()
    {
        // Always replaces the current id with the one the document assigns; the object must belong
        // to a document here.
        streamId = this.getReportDocument().assignStreamId(this);
    }
    
    public String getFileUrl()
    {
        if (xcInterface != null)
        {
            // The temp file is keyed by the stream id as text, so id 5 gives key "5". The manager
            // reuses the file for that key while its length equals the data length and writes a
            // new one otherwise; null data gives no file and so a null URL.
            File file = getReportDocument().getFlashTempFileManager().getFile(Integer.toString(streamId), xcInterface.getData());
            try
            {
                return (file == null) ? null : file.toURL().toString();
            }
            catch (MalformedURLException e)
            {
                // A local file path is not expected to fail URL conversion; with assertions
                // disabled the method returns null.
                assert false : e;
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Store the flash data stream to the container file.
     * 
     * @param wtArchive
     *            the archive to which this object is stored
     * @param pWritingProductLocale
     *            the document being written
     */
    @Override
    void saveTslv(ITslvOutputRecordArchive wtArchive, ReportDefinitionModel pWritingProductLocale)
    throws SaveLoadException, ArchiveException
    {
        // The opening record wraps the base data and this object's own fields, and it is closed
        // before the children are written.
        wtArchive.startRecord(8536, 3072, 2);
        super.saveTslv(wtArchive, pWritingProductLocale);
        
        wtArchive.storeBoolean(embedded);
        if (embedded)
        {
            // Embedded data needs a stream id; one is assigned here only when none is set yet.
            if (streamId <= 0)
            {
                streamId = getReportDocument().assignStreamId(this);
            }
            wtArchive.storeInt32(streamId);
            // The stream name is the default name base, and load rebuilds the same full stream
            // name from the stored id and name.
            String streamName = getDefaultNameBase();
            wtArchive.storeString(streamName);
            String storeStreamName = StreamBuilder.buildStreamName(streamId, streamName);
            int realSize = 0;
            try
            {
                // The stream is written before the sizes are stored because the size storeSwf
                // returns is known only after writing.
                realSize = storeSwf(storeStreamName, streamOptions);
            }
            catch (IOException e)
            {
                // An I/O failure while writing the stream aborts the whole save.
                throw new SaveLoadException("JRC99999999", null, ReportDefinitionResources.getFactory(), "FailedToStoreSWFStream", e);
            }
            // Data length first, stored size second; load uses the first as the byte count to read
            // and skips the second.
            wtArchive.storeInt32(getDataLength());
            wtArchive.storeInt32(realSize);
        }
        else
        {
            // A linked object stores only its path, which is empty when there is no XCInterface.
            wtArchive.storeString(getFilePath());
        }
        
        // Written as unsigned 16-bit values and read back by load with loadInt16u.
        wtArchive.storeInt16u(size.getWidth());
        wtArchive.storeInt16u(size.getHeight());
        // These flags must follow the order that load reads them in and must match the children
        // that saveReferences writes next.
        wtArchive.storeBoolean(hasDescription());
        wtArchive.storeBoolean(hasOleObject());
        wtArchive.storeBoolean(hasCrossTab());
        wtArchive.storeBoolean(hasPictureFormat());
        
        // End record #2 The embedded flash data
        wtArchive.endRecord();
        
        // 2nd pass to store the children
        saveReferences(wtArchive, pWritingProductLocale);
        
        // Store the end record.
        wtArchive.startRecord(8537, 3072, 2);
        wtArchive.endRecord();
    }
    
    private int storeSwf(String storeStreamName, StreamBuilder.StreamOptions streamOptions)
    throws IOException
    {
        // Store the flash data in new structure data
        DirectoryEntry storeRoot = getReportDocument().getDirectory();
        // The target stream must not exist yet; this is checked only when assertions are enabled.
        assert (StreamBuilder.hasDocument(storeRoot, storeStreamName) == false);
        // Storage should not exist yet.
        File temp = null;
        RandomAccessPhysicalFile temp2 = null;
        try
        {
            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder("Attempting to store SWF file to new stream '");
                sb.append(storeStreamName);
                sb.append("' in new storage.");
                LOG.debug(sb);
            }
            // The bytes pass through the given options into a temp file, which is then added to
            // the document directory as the named stream. The returned size is what
            // writeBytesToFile reports.
            temp = File.createTempFile("SWF", "tmp");
            temp2 = new RandomAccessPhysicalFile(temp, "rw");
            int realSize = StreamBuilder.writeBytesToFile(getDataBytes(), streamOptions, temp2);
            StreamBuilder.addDocumentFromOutput(storeRoot, storeStreamName, temp2);
            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder("Successfully stored SWF file to new stream '");
                sb.append(storeStreamName);
                sb.append("' in new storage.");
                LOG.debug(sb);
            }
            return realSize;
        }
        finally
        {
            // The temp file is closed and removed whether or not the store succeeded.
            if (temp2 != null)
            {
                temp2.close();
            }
            temp.delete();
        }
    }
    
    /**
     * Stores the child objects.
     */
    @Override
    void saveReferences(ITslvOutputRecordArchive wtArchive, ReportDefinitionModel pWritingProductLocale)
    throws ArchiveException, SaveLoadException
    {
        // Base references are written first, then the description, OLE object, cross-tab and
        // picture format, each only when present, in the order loadChildren reads them.
        super.saveReferences(wtArchive, pWritingProductLocale);
        
        if (hasDescription())
        {
            description.save(wtArchive, pWritingProductLocale);
        }
        
        if (hasOleObject())
        {
            oleObject.writeStorage(wtArchive);
        }
        
        if (hasCrossTab())
        {
            crossTab.saveTslv(wtArchive, pWritingProductLocale);
        }
        
        if (hasPictureFormat())
        {
            pictureFormat.save(wtArchive);
        }
    }
    
    public CrossTabObject getCrossTab()
    {
        return crossTab;
    }
    
    public int getStreamId()
    {
        return streamId;
    }
    
    public TwipSize getSize()
    {
        return size;
    }
    
    public boolean isEmbedded()
    {
        return embedded;
    }
    
    public FlashDataDescription getDescription()
    {
        return description;
    }
    
    public XCInterface getXcInterface()
    {
        return xcInterface;
    }
    
    public byte[] getDataBytes()
    {
        // Assumes xcInterface is set; unlike getDataLength and getFilePath, this method has no
        // null fallback.
        return xcInterface.getData();
    }
    
    public int getDataLength()
    {
        // Zero when there is no content holder.
        if (xcInterface == null)
        {
            return 0;
        }
        else
        {
            return xcInterface.getDataLength();
        }
    }
    
    public String getFilePath()
    {
        // Empty string when there is no content holder, so that saveTslv and saveToArchive still
        // write a string.
        if (xcInterface == null)
        {
            return "";
        }
        else
        {
            return xcInterface.getFilePath();
        }
    }
    
    public OleObject getOleObject()
    {
        if (oleObject != null)
        {
            // The OLE object's section is reset to this object's section on every call, keeping it
            // in step after the object moves.
            oleObject.setSection(getSection());
        }
        return oleObject;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public PictureFormat getPictureFormat()
    {
        return pictureFormat;
    }
    
    /**
     * These presence checks both produce the saved flags and decide which children are written.
     */
    boolean hasDescription()
    {
        return (description != null);
    }
    
    boolean hasOleObject()
    {
        return (oleObject != null);
    }
    
    boolean hasCrossTab()
    {
        return (crossTab != null);
    }
    
    boolean hasPictureFormat()
    {
        return (pictureFormat != null);
    }
    
    //9. overridden method(s)
    /**
     * Adds the dependencies of the flash description and the cross-tab.
     */
    @Override
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
        // Record dependencies upon the flash description
        super.collectDependencies(fields, options);
            
        // Fields that the description and the cross-tab depend on are added to the same set after
        // the base fields.
        if (hasDescription())
        {
            description.collectDependencies(fields, options);
        }
        
        if (hasCrossTab())
        {
            crossTab.collectDependencies(fields, options);
        }
    }
    
    @Override
    boolean isReleasable()
    {
        // With no OLE object, nothing holds storage and the object counts as releasable; otherwise
        // the OLE object's release result decides.
        boolean oleReleased = true;
        if (hasOleObject())
        {
            oleReleased = oleObject.releaseStorage();
        }
    
        return oleReleased;
    }
    
    @Override
    public void unregisterName()
    {
        // The object is removed from the document's flash list before any names are unregistered.
        ReportDocument productLocale = getReportDocument();
        if (productLocale != null)
        {
            productLocale.removeFlashObject(this);
        }
    
        // The cross-tab's name is unregistered only when no report object in any section has that
        // name, so a cross-tab also placed directly in a section keeps its name.
        if (isCrossTabOrphan())
        {
            crossTab.unregisterName();
        }
    
        super.unregisterName();
    }
    
    private boolean isCrossTabOrphan()
    {
        if (crossTab == null)
        {
            return false;
        }
    
        // Scans every report object of every section in the document, and any name match means the
        // cross-tab is not an orphan. Objects.equals lets a null cross-tab name match an object
        // whose name is null.
        String crossTabName = crossTab.getName();
    
        Iterator sections = getReportDocument().getSections().iterator();
        while (sections.hasNext())
        {
            Section s = (Section)sections.next();
            Iterator objects = s.getReportObjects().iterator();
            while (objects.hasNext())
            {
                ReportObject ro = (ReportObject)objects.next();
                // The names are compared by value.
                if (Objects.equals(ro.getName(), crossTabName))
                {
                    return false;
                }
            }
        }
    
        return true;
    }
    
    @Override
    public void saveToArchive(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // The order written here is the order loadFrom reads. It is file path, then the embedded
        // flag with length and bytes, then cross-tab, description with its same-cross-tab flag,
        // OLE object and picture format, each behind a presence boolean, and the size last.
        super.saveToArchive(archive);
        archive.storeString(getFilePath());
        archive.storeBoolean(isEmbedded());
        if (isEmbedded())
        {
            archive.storeInt32(getDataLength());
            archive.storeBlock(getDataBytes());
        }
        archive.storeBoolean(hasCrossTab());
        if (hasCrossTab())
        {
            crossTab.saveToArchive(archive);
        }
        archive.storeBoolean(hasDescription());
        if (hasDescription())
        {
            description.save(archive);
            // Written only when a description exists, so loadFrom reads it only in that case.
            archive.storeBoolean(isSameCrossTab());
        }
        archive.storeBoolean(hasOleObject());
        if (hasOleObject())
        {
            oleObject.saveToArchive(archive);
        }
        if (pictureFormat != null)
        {
            archive.storeBoolean(true);
            pictureFormat.save(archive);
        }
        else
        {
            archive.storeBoolean(false);
        }
        size.saveContentsIn(archive);
    }
    
    // Whether the cross-tab of the XC binding has the same name as this object's cross-tab.
    private boolean isSameCrossTab()
    {   
        // Called only when a description exists, because description is not null-checked here. The
        // result is false unless this object and the description's XC binding both have a
        // cross-tab; the names are then compared ignoring case, so "Cross1" and "CROSS1" match.
        if (crossTab != null && description.getXcBinding() != null && description.getXcBinding().getCrossTabObject() != null)
            {
                return description.getXcBinding().getCrossTabObject().getName()
                .equalsIgnoreCase(crossTab.getName());
            }
        else 
        {
            return (false);
        }
        
     
    }
    
    @Override
    void loadFrom(IInputArchive archive, IReportObjectContainer container)
    throws ArchiveException, SaveLoadException
    {
        super.loadFrom(archive, container);
        // The container is cast to Section, so this loads only into a section.
        Section section = (Section) container;
        FieldManagerBase definitionContext = (FieldManagerBase)container.getReportDefinition().getFieldManager();
        String filePath = archive.loadString();
        boolean isEmbedded = archive.loadBoolean();
        setEmbedded(isEmbedded);
        if (isEmbedded)
        {
            int dataLength = archive.loadInt32();
            byte[] dataBytes = archive.loadBlock(dataLength);
            // Embedded content keeps the file path as well as the bytes read from the archive.
            xcInterface = XCInterface.create(filePath, dataBytes, dataLength);
        }
        else
        {
            xcInterface = XCInterface.create(filePath);
        }
        
        boolean hasCrossTab = archive.loadBoolean();
        if (hasCrossTab)
        {
            // The cross-tab is read before the description so that the description can take its
            // name below.
            crossTab = new CrossTabObject(section);
            crossTab.loadFrom(archive, section);
        }
        if (archive.loadBoolean())
        {
            description = FlashDataDescription.load(archive, definitionContext, section);
            // A true same-cross-tab flag sets the description's formula text to the cross-tab's
            // name, which requires the cross-tab to have been loaded.
            if (archive.loadBoolean())
            {
                assert (crossTab != null);
                description.setFormulaText(crossTab.getName());
            }
        }
        if (archive.loadBoolean())
        {
            oleObject = (OleObject)ReportObject.loadObject(archive, section);
        }
        if (archive.loadBoolean())
        {
            pictureFormat = PictureFormat.load(archive);
        }
        // The size comes last, matching saveToArchive.
        size = TwipSize.LoadFrom(archive);
        // The final refresh re-reads a linked file or parses the bytes, then assigns a stream id,
        // so the object is ready once loading ends.
        this.refresh();
    }
    
    /**
     * Returns whether the description binds to the object with the given name.
     */
    public boolean isBoundTo(String name)
    {
        // Without a description nothing is bound
        if (description != null)
        {
            // Simple bindings are searched first, and the loop stops at the first match.
            // Objects.equals lets a null name match a binding whose object name is null.
            boolean bBoundTo = false;
            // looking for simple bindings
            for (FlashDataBinding element : description.getBindings())
            {
                // Object names are compared by value.
                if (Objects.equals(element.getObjectName(), name))
                {
                    bBoundTo = true;
                    break;
                }
            }
            // Only when no simple binding matched are the XC primary, secondary and tertiary
            // bindings checked, and a match in any one of them gives true.
            if (bBoundTo == false)
            {
                // ok, did not find it, look into XBinding
                FlashXCDataBinding dataBinding = description.getXcBinding();
                if (dataBinding != null)
                {
                    if (dataBinding.hasPrimaryBinding())
                    {
                        if (Objects.equals(dataBinding.getPrimaryBinding().getObjectName(), name))
                        {
                            bBoundTo = true;
                        }
                    }
                    if (dataBinding.hasSecondaryBinding())
                    {
                        if (Objects.equals(dataBinding.getSecondaryBinding().getObjectName(), name))
                        {
                            bBoundTo = true;
                        }
                    }
                    if (dataBinding.hasTertiaryBinding())
                    {
                        if (Objects.equals(dataBinding.getTertiaryBinding().getObjectName(), name))
                        {
                            bBoundTo = true;
                        }
                    }
                }
            }
            return bBoundTo;
        }
        else
        {
            return (false);
        }
    }
    
    /**
     * Returns false only when some bound formula field has formula text that is non-null but
     * empty; a missing formula field or formula text does not block saving, and with no
     * description the result is true.
     */
    public boolean canSave(ITslvOutputRecordArchive archive)
    {
        // canSaveResult is always 2, so the bound-formula check below runs whenever a
        // description is set.
        int canSaveResult = 2;
        
        // return, skip this object:
        if ((canSaveResult & 1) != 0)
        {
            return (false);
        }
        
        if ((canSaveResult & 2) != 0 && description != null)
        {
            boolean bSaveGoodObject = true;
            // the object is not saved if a bound formula is empty
            if (description.hasXcBinding())
            {
                FlashXCDataBinding dataBinding = description.getXcBinding();
                // XC bindings are checked secondary first, then tertiary, then primary, and the
                // first empty formula skips the later checks.
                if (bSaveGoodObject == true && dataBinding.hasSecondaryBinding())
                {
                    FormulaFieldDefinition formulaField = dataBinding.getSecondaryBinding().getFormulaField();
                    if (formulaField != null && formulaField.getFormulaForm() != null)
                    {
                        if (formulaField.getFormulaForm().length() == 0)
                        {
                            bSaveGoodObject = false;
                        }
                    }
                }
                if (bSaveGoodObject == true && dataBinding.hasTertiaryBinding())
                {
                    FormulaFieldDefinition formulaField = dataBinding.getTertiaryBinding().getFormulaField();
                    if (formulaField != null && formulaField.getFormulaForm() != null)
                    {
                        if (formulaField.getFormulaForm().length() == 0)
                        {
                            bSaveGoodObject = false;
                        }
                    }
                }
                if (bSaveGoodObject == true && dataBinding.hasPrimaryBinding())
                {
                    FormulaFieldDefinition formulaField = dataBinding.getPrimaryBinding().getFormulaField();
                    if (formulaField != null && formulaField.getFormulaForm() != null)
                    {
                        if (formulaField.getFormulaForm().length() == 0)
                        {
                            bSaveGoodObject = false;
                        }
                    }
                }
            }
            if (bSaveGoodObject == true)
            {
                // Simple bindings are checked last; for example, a binding whose formula text is
                // "" makes the result false and ends the loop.
                for (FlashDataBinding element : description.getBindings())
                {
                    FormulaFieldDefinition formulaField = element.getFormulaField();
                    if (formulaField != null && formulaField.getFormulaForm() != null)
                    {
                        if (formulaField.getFormulaForm().length() == 0)
                        {
                            bSaveGoodObject = false;
                            break;
                        }
                    }
                }
            }
            return bSaveGoodObject;
        }
        
        return (true);
    }
    
    //10. getter(s)/setter(s)
    
    /**
     * @return {@link #flag}
     */
    public boolean isFlag() {
        return this.flag;
    }

    /**
     * Marks the object's report document as changed (ReportDocument.setModified), as the
     * definition commands do after changing an object.
     */
    public void setChanged(boolean changed) {
        getReportDocument().setModified(changed);
    }
}
