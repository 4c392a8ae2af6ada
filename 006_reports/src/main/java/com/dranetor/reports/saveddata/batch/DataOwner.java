/*
 * Turns the field values in saved-data batches into per-field section buffers and manages the
 * streams that hold them. Formula and template fields go into the database list, summary fields
 * into the formula list. processBatch builds these buffers from the report's dependency list the
 * first time a batch of each storage kind arrives, then decodes every item's bytes and hands one
 * value per buffer to addEntry. Eight buffered streams, one per StreamKind, are opened lazily by
 * their getters and released, then nulled, by flushPending and the reset methods, so the next
 * getter call opens a fresh one. writeTo and readFrom share one archive layout: record 110 with
 * counts and four stream descriptors, the buffers themselves, then record 111, after which
 * readFrom copies the stored stream bytes back into the caches.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.CipherConstants;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.streams.BufferedStream;
import com.dranetor.reports.common.streams.CompoundStorage;
import com.dranetor.reports.common.streams.DataStream;
import com.dranetor.reports.common.streams.StreamDescriptor;
import com.dranetor.reports.common.streams.StreamManager;
import com.dranetor.reports.common.streams.StreamManager.StreamKind;
import com.dranetor.reports.common.streams.StreamOffset;
import com.dranetor.reports.common.streams.StreamReader;
import com.dranetor.reports.common.streams.StreamRegistry;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ElementReference;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.records.SortableRecord;
import com.dranetor.reports.saveddata.gridlayout.StreamStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DataOwner
{
    /**
     * When true, flushPending exchanges dbIndexCache and dbValueCache after flushing the database
     * buffers, then clears the flag.
     */
    private boolean batchSwapPending;
    /**
     * The same exchange for formulaIndexCache and formulaValueCache.
     */
    private boolean valueSwapPending;
    /**
     * SectionBuffer entries for formula and template fields; findBatchEntry and processBatch
     * search and fill this list.
     */
    private List dbBatches;
    /**
     * SectionBuffer entries for summary fields.
     */
    private List formulaBatches;
    private StreamStorage storage;
    private IReportDefinition report;
    private StreamManager streamFactory;
    private StreamRegistry streamInfo;
    private StreamDescriptor dbIndexStream;
    private StreamDescriptor dbValueStream;
    private StreamDescriptor formulaIndexStream;
    private StreamDescriptor formulaValueStream;
    /**
     * Each cache is null until its getter first runs, and becomes null again when its stream is
     * released.
     */
    private BufferedStream dbIndexCache;
    private BufferedStream dbValueCache;
    private BufferedStream dbBurstIndexCache;
    private BufferedStream dbBurstValueCache;
    private BufferedStream formulaIndexCache;
    private BufferedStream formulaValueCache;
    private BufferedStream formulaBurstIndexCache;
    private BufferedStream formulaBurstValueCache;
    /**
     * Each offset is tagged with its StreamKind in initStreams. Its base is set to the stream
     * position when the matching cache opens, and its current offset moves as data is copied in or
     * swapped.
     */
    private StreamOffset dbIndexOffset;
    private StreamOffset dbValueOffset;
    private StreamOffset dbBurstIndexOffset;
    private StreamOffset dbBurstValueOffset;
    private StreamOffset formulaIndexOffset;
    private StreamOffset formulaValueOffset;
    private StreamOffset formulaBurstIndexOffset;
    private StreamOffset formulaBurstValueOffset;
    /**
     * initStreams uses these same strings as literals when it names the descriptors.
     */
    private static final String DB_BATCH_INDEX_STREAM_NAME = "DBBatchIndexStream";
    private static final String DB_BURST_VALUE_STREAM_NAME = "DBBurstValueStream";
    private static final String FORMULA_BATCH_INDEX_STREAM_NAME = "FormulaBatchIndexStream";
    private static final String FORMULA_BURST_VALUE_STREAM_NAME = "FormulaBurstValueStream";
    /**
     * The block-size limit. initStreams sets 2048 as a literal, writeStreams refuses streams whose
     * block size exceeds 2048, and MAX_VALUE_SIZE also caps the copy buffer in writeStream.
     */
    private static final int MAX_INDEX_SIZE = 2048;
    private static final int MAX_VALUE_SIZE = 2048;
    private static final int MAX_BURST_INDEX_SIZE = 2048;
    private static final int MAX_BURST_VALUE_SIZE = 2048;
    
    /**
     * Clears both swap flags and all eight caches before initStreams runs, so every stream is
     * opened on demand rather than here.
     */
    DataOwner(final StreamStorage storage, final IReportDefinition report, final StreamManager streamFactory, final StreamRegistry streamInfo) {
        this.batchSwapPending = false;
        this.valueSwapPending = false;
        this.storage = storage;
        this.report = report;
        this.streamFactory = streamFactory;
        this.streamInfo = streamInfo;
        this.batchSwapPending = false;
        this.valueSwapPending = false;
        this.dbIndexCache = null;
        this.dbValueCache = null;
        this.dbBurstIndexCache = null;
        this.dbBurstValueCache = null;
        this.formulaIndexCache = null;
        this.formulaValueCache = null;
        this.formulaBurstIndexCache = null;
        this.formulaBurstValueCache = null;
        this.initStreams();
    }
    
    private DataOwner() {
        this.batchSwapPending = false;
        this.valueSwapPending = false;
        this.storage = null;
        this.report = null;
        this.streamFactory = null;
        this.batchSwapPending = false;
        this.valueSwapPending = false;
        this.dbIndexCache = null;
        this.dbValueCache = null;
        this.dbBurstIndexCache = null;
        this.dbBurstValueCache = null;
        this.formulaIndexCache = null;
        this.formulaValueCache = null;
        this.formulaBurstIndexCache = null;
        this.formulaBurstValueCache = null;
        this.initStreams();
    }
    
    /**
     * Gives each of the four descriptors its stream name and a 2048 block size, and tags each of
     * the eight offsets with the StreamKind its getter opens.
     */
    private void initStreams() {
        this.dbIndexStream.setName("DBBatchIndexStream");
        this.dbIndexStream.setBlockSize(2048);
        this.dbValueStream.setName("DBBurstValueStream");
        this.dbValueStream.setBlockSize(2048);
        this.formulaIndexStream.setName("FormulaBatchIndexStream");
        this.formulaIndexStream.setBlockSize(2048);
        this.formulaValueStream.setName("FormulaBurstValueStream");
        this.formulaValueStream.setBlockSize(2048);
        this.dbIndexOffset.setKind(StreamKind.DB_INDEX);
        this.dbValueOffset.setKind(StreamKind.DB_VALUE);
        this.dbBurstIndexOffset.setKind(StreamKind.DB_BURST_INDEX);
        this.dbBurstValueOffset.setKind(StreamKind.DB_BURST_VALUE);
        this.formulaIndexOffset.setKind(StreamKind.FORMULA_INDEX);
        this.formulaValueOffset.setKind(StreamKind.FORMULA_VALUE);
        this.formulaBurstIndexOffset.setKind(StreamKind.FORMULA_BURST_INDEX);
        this.formulaBurstValueOffset.setKind(StreamKind.FORMULA_BURST_VALUE);
    }
    
    /**
     * Chooses the list from the field's kind and matches on getStream().equals(field). A field
     * that is formula or template is searched in dbBatches even if it is also a summary, because
     * that test comes first. Null is returned when nothing matches, and also after the assertion
     * for a field of neither kind.
     */
    private SectionBuffer findBatchEntry(final FieldDefinition2 fieldDefinition2) {
        SectionBuffer sectionBuffer = null;
        if (fieldDefinition2.isFormula() || fieldDefinition2.isTemplate()) {
            for (int size = this.dbBatches.size(), i = 0; i < size; ++i) {
                final SectionBuffer sectionBuffer2 = (SectionBuffer)this.dbBatches.get(i);
                if (sectionBuffer2.getStream().equals(fieldDefinition2)) {
                    return sectionBuffer2;
                }
            }
        }
        else if (fieldDefinition2.isSummary()) {
            for (int size2 = this.formulaBatches.size(), j = 0; j < size2; ++j) {
                final SectionBuffer sectionBuffer3 = (SectionBuffer)this.formulaBatches.get(j);
                if (sectionBuffer3.getStream().equals(fieldDefinition2)) {
                    return sectionBuffer3;
                }
            }
        }
        else {
            CrystalAssert.check(false, "This should be an exception, right?");
        }
        return sectionBuffer;
    }
    
    /**
     * Returns at once when the report has no dependencies. Otherwise it decodes every item of the
     * batch once for each buffer of the batch's storage kind.
     */
    private void processBatch(final Batch batch) throws IOException, SavedDataException {
        final IReportDefinition report = this.getReport();
        final List dependencyList = report.getDependencyList();
        final int size = dependencyList.size();
        if (size == 0) {
            return;
        }
        final BatchType storage = batch.getLayout().getStorage();
        Value fieldValue = null;
        // Buffers are created only while the list for this storage kind is empty. DATABASE batches
        // get a SectionReader for each formula or template target, and FORMULA batches get a
        // RecordStreams for each summary target. If no target qualifies, the list stays empty and
        // the next batch tries again.
        if ((storage == BatchType.DATABASE && this.dbBatches.size() == 0) || (storage == BatchType.FORMULA && this.formulaBatches.size() == 0)) {
            for (int i = 0; i < size; ++i) {
                final ElementReference elementReference = (ElementReference)dependencyList.get(i);
                if (storage == BatchType.DATABASE && (elementReference.getTarget().isFormula() || elementReference.getTarget().isTemplate())) {
                    final SectionReader sectionReader = new SectionReader(elementReference, this);
                    this.dbBatches.add(sectionReader);
                }
                else if (storage == BatchType.FORMULA && elementReference.getTarget().isSummary()) {
                    final RecordStreams recordStreams = new RecordStreams(elementReference, this);
                    this.formulaBatches.add(recordStreams);
                }
            }
        }
        List<SectionBuffer> list = null;
        if (storage == BatchType.DATABASE) {
            list = this.dbBatches;
        }
        else if (storage == BatchType.FORMULA) {
            list = this.formulaBatches;
        }
        else {
            CrystalAssert.check(false, "Probably throw an exception that the batch type is invalid.");
        }
        // A batch with no matching buffers is ignored, and afterWrite is not called for it.
        if (list.size() == 0) {
            return;
        }
        SectionBuffer sectionBuffer2 = null;
        // fieldValue is declared outside both loops. A missing value on a summary or
        // carried-forward field therefore passes on whatever value was assigned last, possibly
        // from an earlier buffer or item, or null if nothing has been decoded yet.
        for (int size2 = list.size(), itemCount = batch.getItemCount(), j = 0; j < itemCount; ++j) {
            final byte[] itemBytes = batch.getItemBytes(j, null);
            for (int n = 0; n < size2; ++n) {
                sectionBuffer2 = list.get(n);
                final FieldDefinition2 value = sectionBuffer2.getStream();
                final SortableRecord record = this.storage.findRecord(value);
                // Each item starts with a presence bitmap. The record's sort order selects the bit
                // that says whether this field has a stored value in the item.
                if (!BitFlags.isSet(itemBytes, record.getSortOrder())) {
                    // Fields without a stored value lose their previous one unless they carry it forward.
                    if (!value.isSummary() && !value.isCarriedForward()) {
                        // In strict mode the missing value fails an assertion, and fieldValue
                        // keeps its earlier value. Only in non-strict mode is it set to null.
                        if (report.isStrictMode()) {
                            CrystalAssert.check(false);
                        }
                        else {
                            fieldValue = null;
                        }
                    }
                }
                else {
                    // The record's subtype is used as the byte offset of the value inside the
                    // item, and the field's value size gives its length for fixed-size formats.
                    int valueSize = value.getValueSize();
                    final ValueType defaultFormat = value.getDefaultFormat();
                    final int subtype = record.getSubtype();
                    if (defaultFormat == ValueType.UNICODE_STRING) {
                        // For Unicode strings the length is found by stepping two bytes at a time
                        // until the first byte of a pair is zero. For example, bytes
                        // 'A',0,'B',0,0,0 give valueSize 4, leaving out the terminator. Without a
                        // zero, the scan runs past the array and throws
                        // ArrayIndexOutOfBoundsException.
                        for (valueSize = 0; itemBytes[subtype + valueSize] != 0; valueSize += 2) {}
                    }
                    fieldValue = Value.fromBytes(itemBytes, subtype, valueSize, defaultFormat, false, batch.getItemFormat());
                }
                // The item index passed to addEntry is asserted to be below 65535.
                CrystalAssert.check(j < 65535);
                sectionBuffer2.addEntry(fieldValue, batch, j);
            }
        }
        this.afterWrite();
    }
    
    List getReportBatches() {
        return this.getReport().getDependencyList();
    }
    
    int getRecordCount() {
        return this.getReport().getRecordCount();
    }
    
    /**
     * All database buffers are flushed before the database caches are swapped, and all formula
     * buffers before the formula caches are swapped. The value and burst-value streams are
     * released afterwards.
     */
    private void flushPending() throws FileNotFoundException, IOException {
        for (int size = this.dbBatches.size(), i = 0; i < size; ++i) {
            ((SectionBuffer)this.dbBatches.get(i)).flush();
        }
        if (this.batchSwapPending) {
            final BufferedStream swapped = this.dbValueCache;
            this.dbValueCache = this.dbIndexCache;
            this.dbIndexCache = swapped;
            // After the swap the index offset is set to the length of the stream that was the
            // value cache. For example, a 4096-byte value cache becomes the index cache with
            // offset 4096.
            this.dbIndexOffset.setOffset(this.dbIndexCache.getLength());
            this.batchSwapPending = false;
        }
        for (int size2 = this.formulaBatches.size(), j = 0; j < size2; ++j) {
            ((SectionBuffer)this.formulaBatches.get(j)).flush();
        }
        if (this.valueSwapPending) {
            final BufferedStream swapped = this.formulaValueCache;
            this.formulaValueCache = this.formulaIndexCache;
            this.formulaIndexCache = swapped;
            this.formulaIndexOffset.setOffset(this.formulaIndexCache.getLength());
            this.valueSwapPending = false;
        }
        // Releasing and nulling these caches makes their getters open fresh streams on the next
        // call. The index and burst-index caches stay open.
        if (this.dbBurstValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_BURST_VALUE);
            this.dbBurstValueCache = null;
        }
        if (this.formulaBurstValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_BURST_VALUE);
            this.formulaBurstValueCache = null;
        }
        if (this.dbValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_VALUE);
            this.dbValueCache = null;
        }
        if (this.formulaValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_VALUE);
            this.formulaValueCache = null;
        }
    }
    
    IReportDefinition getReport() {
        return this.report;
    }
    
    /**
     * Opens the stream for its kind on first use, wraps it in a BufferedStream, and records the
     * stream's starting position as the offset's base. The seven getters below follow the same
     * pattern for their own kinds.
     */
    BufferedStream getDbIndexCache() throws IOException {
        if (this.dbIndexCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.DB_INDEX);
            this.dbIndexCache = new BufferedStream(stream);
            this.dbIndexOffset.setBaseOffset(this.dbIndexCache.getPosition());
        }
        return this.dbIndexCache;
    }
    
    BufferedStream getDbValueCache() throws IOException {
        if (this.dbValueCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.DB_VALUE);
            this.dbValueCache = new BufferedStream(stream);
            this.dbValueOffset.setBaseOffset(this.dbValueCache.getPosition());
        }
        return this.dbValueCache;
    }
    
    BufferedStream getDbBurstIndexCache() throws IOException {
        if (this.dbBurstIndexCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.DB_BURST_INDEX);
            this.dbBurstIndexCache = new BufferedStream(stream);
            this.dbBurstIndexOffset.setBaseOffset(this.dbBurstIndexCache.getPosition());
        }
        return this.dbBurstIndexCache;
    }
    
    BufferedStream getDbBurstValueCache() throws IOException {
        if (this.dbBurstValueCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.DB_BURST_VALUE);
            this.dbBurstValueCache = new BufferedStream(stream);
            this.dbBurstValueOffset.setBaseOffset(this.dbBurstValueCache.getPosition());
        }
        return this.dbBurstValueCache;
    }
    
    BufferedStream getFormulaIndexCache() throws IOException {
        if (this.formulaIndexCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.FORMULA_INDEX);
            this.formulaIndexCache = new BufferedStream(stream);
            this.formulaIndexOffset.setBaseOffset(this.formulaIndexCache.getPosition());
        }
        return this.formulaIndexCache;
    }
    
    BufferedStream getFormulaValueCache() throws IOException {
        if (this.formulaValueCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.FORMULA_VALUE);
            this.formulaValueCache = new BufferedStream(stream);
            this.formulaValueOffset.setBaseOffset(this.formulaValueCache.getPosition());
        }
        return this.formulaValueCache;
    }
    
    BufferedStream getFormulaBurstIndexCache() throws IOException {
        if (this.formulaBurstIndexCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.FORMULA_BURST_INDEX);
            this.formulaBurstIndexCache = new BufferedStream(stream);
            this.formulaBurstIndexOffset.setBaseOffset(this.formulaBurstIndexCache.getPosition());
        }
        return this.formulaBurstIndexCache;
    }
    
    BufferedStream getFormulaBurstValueCache() throws IOException {
        if (this.formulaBurstValueCache == null) {
            final DataStream stream = this.streamFactory.openStream(StreamKind.FORMULA_BURST_VALUE);
            this.formulaBurstValueCache = new BufferedStream(stream);
            this.formulaBurstValueOffset.setBaseOffset(this.formulaBurstValueCache.getPosition());
        }
        return this.formulaBurstValueCache;
    }
    
    long getDbIndexOffset() {
        return this.dbIndexOffset.getOffset();
    }
    
    long getFormulaIndexOffset() {
        return this.dbValueOffset.getOffset();
    }
    
    long getDbBurstIndexOffset() {
        return this.dbBurstIndexOffset.getOffset();
    }
    
    long getDbBurstValueOffset() {
        return this.dbBurstValueOffset.getOffset();
    }
    
    long getFormulaValueOffset() {
        return this.formulaIndexOffset.getOffset();
    }
    
    long getFormulaBurstIndexOffset() {
        return this.formulaValueOffset.getOffset();
    }
    
    long getFormulaBurstValueOffset() {
        return this.formulaBurstIndexOffset.getOffset();
    }
    
    long getDbValueOffset() {
        return this.formulaBurstValueOffset.getOffset();
    }
    
    void setDbIndexOffset(final long n) {
        this.dbIndexOffset.setOffset(n);
    }
    
    void setDbBurstIndexOffset(final long n) {
        this.dbBurstIndexOffset.setOffset(n);
    }
    
    void setFormulaIndexOffset(final long n) {
        this.formulaIndexOffset.setOffset(n);
    }
    
    void setFormulaBurstIndexOffset(final long n) {
        this.formulaBurstIndexOffset.setOffset(n);
    }
    
    /**
     * readFrom must load exactly this sequence. First comes record 110 with the database and
     * formula buffer counts as 16-bit values. Then, for dbIndex, dbValue, formulaIndex and
     * formulaValue in that order, come the id, start and end offsets as 32-bit values and the
     * block size as 16-bit. Each buffer follows in list order, and an empty record 111 closes the
     * block.
     */
    void writeTo(final ITslvOutputRecordArchive binaryWriter) throws ArchiveException, ReportException {
        final StreamDescriptor dbIndexStream = this.dbIndexStream;
        final StreamDescriptor dbValueStream = this.dbValueStream;
        final StreamDescriptor formulaIndexStream = this.formulaIndexStream;
        final StreamDescriptor formulaValueStream = this.formulaValueStream;
        binaryWriter.startRecord(110, 1793, 1);
        final int size = this.dbBatches.size();
        binaryWriter.storeInt16s(size);
        final int size2 = this.formulaBatches.size();
        binaryWriter.storeInt16s(size2);
        binaryWriter.endRecord();
        binaryWriter.storeInt32(this.dbIndexStream.getId());
        binaryWriter.storeInt32(this.dbIndexStream.getStartOffset());
        binaryWriter.storeInt32(this.dbIndexStream.getEndOffset());
        binaryWriter.storeInt16s(this.dbIndexStream.getBlockSize());
        binaryWriter.storeInt32(this.dbValueStream.getId());
        binaryWriter.storeInt32(this.dbValueStream.getStartOffset());
        binaryWriter.storeInt32(this.dbValueStream.getEndOffset());
        binaryWriter.storeInt16s(this.dbValueStream.getBlockSize());
        binaryWriter.storeInt32(this.formulaIndexStream.getId());
        binaryWriter.storeInt32(this.formulaIndexStream.getStartOffset());
        binaryWriter.storeInt32(this.formulaIndexStream.getEndOffset());
        binaryWriter.storeInt16s(this.formulaIndexStream.getBlockSize());
        binaryWriter.storeInt32(this.formulaValueStream.getId());
        binaryWriter.storeInt32(this.formulaValueStream.getStartOffset());
        binaryWriter.storeInt32(this.formulaValueStream.getEndOffset());
        binaryWriter.storeInt16s(this.formulaValueStream.getBlockSize());
        // Database buffers are saved before formula buffers, matching the order in which readFrom
        // rebuilds the two lists.
        for (int i = 0; i < size; ++i) {
            ((SectionBuffer)this.dbBatches.get(i)).save(binaryWriter, this.report.getFieldManager());
        }
        for (int j = 0; j < size2; ++j) {
            ((SectionBuffer)this.formulaBatches.get(j)).save(binaryWriter, this.report.getFieldManager());
        }
        binaryWriter.startRecord(111, 1793, 0);
        binaryWriter.endRecord();
        if (this.report.getSaveOptions().shouldRestoreStreams()) {
            this.dbIndexStream = dbIndexStream;
            this.dbValueStream = dbValueStream;
            this.formulaIndexStream = formulaIndexStream;
            this.formulaValueStream = formulaValueStream;
        }
    }
    
    /**
     * Fresh descriptors replace the four current ones, filled in the same order writeTo stored
     * them. A descriptor id of 0 marks an empty stream, and such a stream is not registered.
     */
    void readFrom(final ITslvInputRecordArchive binaryReader, final ReportDocument reportDocument) throws ArchiveException, ReportException, IOException {
        binaryReader.loadRecord(110, 1793, 111);
        final int dbBatchCount = binaryReader.loadInt16s();
        final int formulaBatchCount = binaryReader.loadInt16s();
        // Anything left in record 110 after the two counts is skipped.
        binaryReader.skipRestOfRecord();
        this.dbIndexStream = new StreamDescriptor();
        final int dbIndexId = binaryReader.loadInt32();
        // Each stored id is reserved with the document as soon as it is read, whether or not it is
        // 0.
        reportDocument.reserveStreamId(dbIndexId);
        this.dbIndexStream.setId(dbIndexId);
        this.dbIndexStream.setStartOffset(binaryReader.loadInt32());
        this.dbIndexStream.setEndOffset(binaryReader.loadInt32());
        this.dbIndexStream.setBlockSize(binaryReader.loadInt16s());
        this.dbValueStream = new StreamDescriptor();
        final int dbValueId = binaryReader.loadInt32();
        reportDocument.reserveStreamId(dbValueId);
        this.dbValueStream.setId(dbValueId);
        this.dbValueStream.setStartOffset(binaryReader.loadInt32());
        this.dbValueStream.setEndOffset(binaryReader.loadInt32());
        this.dbValueStream.setBlockSize(binaryReader.loadInt16s());
        this.formulaIndexStream = new StreamDescriptor();
        final int formulaIndexId = binaryReader.loadInt32();
        reportDocument.reserveStreamId(formulaIndexId);
        this.formulaIndexStream.setId(formulaIndexId);
        this.formulaIndexStream.setStartOffset(binaryReader.loadInt32());
        this.formulaIndexStream.setEndOffset(binaryReader.loadInt32());
        this.formulaIndexStream.setBlockSize(binaryReader.loadInt16s());
        this.formulaValueStream = new StreamDescriptor();
        final int formulaValueId = binaryReader.loadInt32();
        reportDocument.reserveStreamId(formulaValueId);
        this.formulaValueStream.setId(formulaValueId);
        this.formulaValueStream.setStartOffset(binaryReader.loadInt32());
        this.formulaValueStream.setEndOffset(binaryReader.loadInt32());
        this.formulaValueStream.setBlockSize(binaryReader.loadInt16s());
        final StreamRegistry registry = reportDocument.getStreamRegistry();
        if (this.dbIndexStream.getId() != 0) {
            registry.register(this.dbIndexStream, reportDocument.getDirectory());
        }
        if (this.dbValueStream.getId() != 0) {
            registry.register(this.dbValueStream, reportDocument.getDirectory());
        }
        if (this.formulaIndexStream.getId() != 0) {
            registry.register(this.formulaIndexStream, reportDocument.getDirectory());
        }
        if (this.formulaValueStream.getId() != 0) {
            registry.register(this.formulaValueStream, reportDocument.getDirectory());
        }
        // The counts read from record 110 decide how many SectionReader.read calls and
        // RecordStreams.readRecordSet calls are made.
        for (int i = 0; i < dbBatchCount; ++i) {
            final SectionBuffer sectionBuffer = null;
            SectionReader.read(binaryReader, this, sectionBuffer, this.report.getFieldManager());
            this.dbBatches.add(sectionBuffer);
        }
        for (int j = 0; j < formulaBatchCount; ++j) {
            final SectionBuffer sectionBuffer = null;
            RecordStreams.readRecordSet(binaryReader, this, sectionBuffer, this.report.getFieldManager());
            this.formulaBatches.add(sectionBuffer);
        }
        // After record 111 is consumed, the stored stream bytes are copied from the document's
        // directory into the caches.
        binaryReader.loadRecord(111, 1793, 46);
        binaryReader.skipRestOfRecord();
        this.writeStreams(reportDocument.getDirectory());
    }
    
    /**
     * Resets the database side first, then the formula side.
     */
    private void resetDbStreams() throws IOException {
        this.resetDbBatches();
        this.resetFormulaBatches();
    }
    
    /**
     * Empties the database buffer list and marks both database descriptors cleared. It then
     * releases whichever of the four database streams are open, so their getters reopen them
     * later.
     */
    private void resetDbBatches() throws IOException {
        this.dbBatches.clear();
        this.clearStream(this.dbIndexStream);
        this.clearStream(this.dbValueStream);
        if (this.dbIndexCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_INDEX);
            this.dbIndexCache = null;
        }
        if (this.dbValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_VALUE);
            this.dbValueCache = null;
        }
        if (this.dbBurstIndexCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_BURST_INDEX);
            this.dbBurstIndexCache = null;
        }
        if (this.dbBurstValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.DB_BURST_VALUE);
            this.dbBurstValueCache = null;
        }
    }
    
    /**
     * Does the same for the formula side: it empties the list, clears both formula descriptors and
     * releases any of the four open formula streams.
     */
    private void resetFormulaBatches() throws IOException {
        this.formulaBatches.clear();
        this.clearStream(this.formulaIndexStream);
        this.clearStream(this.formulaValueStream);
        if (this.formulaIndexCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_INDEX);
            this.formulaIndexCache = null;
        }
        if (this.formulaValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_VALUE);
            this.formulaValueCache = null;
        }
        if (this.formulaBurstIndexCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_BURST_INDEX);
            this.formulaBurstIndexCache = null;
        }
        if (this.formulaBurstValueCache != null) {
            this.streamFactory.releaseStream(StreamKind.FORMULA_BURST_VALUE);
            this.formulaBurstValueCache = null;
        }
    }
    
    /**
     * Marks all four descriptors cleared without touching the buffer lists or caches.
     */
    void clearStreams() {
        this.clearStream(this.dbIndexStream);
        this.clearStream(this.dbValueStream);
        this.clearStream(this.formulaIndexStream);
        this.clearStream(this.formulaValueStream);
    }
    
    /**
     * Clearing sets the id to 0, the value that readFrom and writeStreams treat as "no stream". An
     * id that is already 0 is left alone.
     */
    void clearStream(final StreamDescriptor descriptor) {
        if (descriptor.getId() == 0) {
            return;
        }
        if (1 != 0) {
            descriptor.setId(0);
        }
    }
    
    boolean isBatchSwapPending() {
        return this.batchSwapPending;
    }
    
    boolean isValueSwapPending() {
        return this.valueSwapPending;
    }
    
    void setBatchSwapPending(final boolean batchSwapPending) {
        this.batchSwapPending = batchSwapPending;
    }
    
    void setValueSwapPending(final boolean valueSwapPending) {
        this.valueSwapPending = valueSwapPending;
    }
    
    private void afterWrite() {
    }
    
    /**
     * Each group of two descriptors is handled together. If either descriptor in a group has a
     * block size over 2048, the whole group is reset, including a stream already copied just
     * before. For example, a dbIndex block of 2048 is copied, but a dbValue block of 4096 then
     * makes resetDbBatches release the cache that was just filled.
     */
    private void writeStreams(final DirectoryEntry directoryEntry) throws IOException {
        // Streams larger than the block limit are dropped and their batches reset.
        boolean b = false;
        if (this.dbIndexStream.getId() != 0) {
            if (this.dbIndexStream.getBlockSize() <= 2048) {
                this.writeStream(this.dbIndexStream, directoryEntry, this.getDbIndexCache(), this.dbIndexOffset);
            }
            else {
                b = true;
            }
        }
        if (this.dbValueStream.getId() != 0) {
            if (this.dbValueStream.getBlockSize() <= 2048) {
                // The database value descriptor is copied into the database burst-index cache at
                // dbBurstIndexOffset, not into the value cache.
                this.writeStream(this.dbValueStream, directoryEntry, this.getDbBurstIndexCache(), this.dbBurstIndexOffset);
            }
            else {
                b = true;
            }
        }
        if (b) {
            this.resetDbBatches();
        }
        boolean b2 = false;
        if (this.formulaIndexStream.getId() != 0) {
            if (this.formulaIndexStream.getBlockSize() <= 2048) {
                this.writeStream(this.formulaIndexStream, directoryEntry, this.getFormulaIndexCache(), this.formulaIndexOffset);
            }
            else {
                b2 = true;
            }
        }
        if (this.formulaValueStream.getId() != 0) {
            if (this.formulaValueStream.getBlockSize() <= 2048) {
                // Likewise, the formula value descriptor is copied into the formula burst-index
                // cache at formulaBurstIndexOffset.
                this.writeStream(this.formulaValueStream, directoryEntry, this.getFormulaBurstIndexCache(), this.formulaBurstIndexOffset);
            }
            else {
                b2 = true;
            }
        }
        if (b2) {
            this.resetFormulaBatches();
        }
    }
    
    /**
     * Copies the bytes between the descriptor's start and end offsets from the encrypted stored
     * stream into the cache, starting at the offset's current value. It then moves that offset to
     * the cache position where the copy ended.
     */
    private void writeStream(final StreamDescriptor descriptor, final DirectoryEntry directoryEntry, final BufferedStream cache, final StreamOffset offset) throws IOException {
        // The stored stream is opened with encryption on and the default cipher algorithm and
        // mode.
        final CompoundStorage.OpenOptions options = new CompoundStorage.OpenOptions();
        options.encrypted = true;
        options.cipher.enabled = true;
        options.cipher.algorithm = CipherConstants.DEFAULT_ALGORITHM;
        options.cipher.mode = CipherConstants.DEFAULT_MODE;
        final StreamReader reader = CompoundStorage.openStream(directoryEntry, descriptor.getName(), descriptor.getStartOffset(), options);
        reader.seek(descriptor.getStartOffset());
        cache.seek(offset.getOffset());
        // An end offset below the start offset throws IOException. Equal offsets give a
        // zero-length buffer, no copy, and an offset set to the current cache position.
        final long length = (long)descriptor.getEndOffset() - descriptor.getStartOffset();
        if (length < 0) {
            throw new IOException("Invalid stream offsets for " + descriptor.getName());
        }
        // The buffer is at most 2048 bytes. For example, start 100 and end 5000 give length 4900,
        // copied in chunks of 2048, 2048 and 804.
        final byte[] buffer = new byte[(int)Math.min(length, MAX_VALUE_SIZE)];
        long remaining = length;
        while (remaining > 0) {
            final int chunk = (int)Math.min(remaining, buffer.length);
            // Only a final short chunk gets its own array, so readFully fills exactly that many
            // bytes.
            final byte[] bytes = (chunk == buffer.length) ? buffer : new byte[chunk];
            reader.readFully(bytes);
            cache.write(bytes, 0, chunk);
            remaining -= chunk;
        }
        offset.setOffset(cache.getPosition());
    }
}
