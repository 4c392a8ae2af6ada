/*
 * Builds and persists bursting indexes for two groups of fields taken from the report definition's
 * bursting fields: database and SQL-expression fields, and formula fields. processBatch creates a
 * group's entries on the first batch of that storage type and passes each item's decoded value to
 * them. The entries are given this manager, which opens temp files lazily and tracks a write
 * position for each. swapStreams flushes the entries and, when the pending flags are set,
 * exchanges a group's two files and closes the temporary ones. save writes entry counts, four
 * stream descriptors and each entry's record. load reads them in the same order, acquires holders
 * for the persisted streams and copies their data into temp files, clearing any group whose stream
 * version is above 2048.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.PmtStreamInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder.StreamOptions;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.filemanagement.TempFileManager.TempFileType;
import com.jalrolor.reports.common.filemanagement.TmpStreamInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BurstingIndexManager {
   /**
    * Set through setSwapPending. swapStreams reads it after flushing the db entries, exchanges
    * dbIndexFile and dbValueFile when it is true, then resets it.
    */
   private boolean swapPending;
   /**
    * The formula-group counterpart of swapPending. It controls the exchange of burstIndexFile and
    * formulaValueFile in swapStreams.
    */
   private boolean swapPendingBurst;
   /**
    * Raw list of FieldIndex entries for database and SQL-expression fields. While it is empty,
    * processBatch tries to build it from the report definition on each database batch.
    */
   private List dbEntries = new ArrayList();
   /**
    * Raw list of FieldIndex entries for formula fields, built by processBatch on formula batches
    * while empty.
    */
   private List formulaEntries = new ArrayList();
   private ReportState90 reportState;
   private IReportDefinition reportDefinition;
   private TempFileManager tempFileManager;
   private PmtFileManager pmtFileManager;
   /**
    * Descriptors of the four persisted streams. save writes their kind, offset, length and
    * version, and load reads them back. A kind of 0 means there is no stream to open or copy.
    */
   private PmtStreamInfo dbBatchIndexStream = new PmtStreamInfo();
   private PmtStreamInfo dbBurstValueStream = new PmtStreamInfo();
   private PmtStreamInfo formulaBatchIndexStream = new PmtStreamInfo();
   private PmtStreamInfo formulaBurstValueStream = new PmtStreamInfo();
   /**
    * Temp-file handles opened lazily by the getters below, where null means not open. The clear
    * and swap methods reset them to null after closing, so the next getter call opens a fresh
    * stream.
    */
   private LEBufferedRandomAccessFile dbIndexFile;
   private LEBufferedRandomAccessFile dbValueFile;
   private LEBufferedRandomAccessFile formulaIndexFile;
   private LEBufferedRandomAccessFile dbBurstFile;
   private LEBufferedRandomAccessFile formulaValueFile;
   private LEBufferedRandomAccessFile burstIndexFile;
   private LEBufferedRandomAccessFile burstValueFile;
   private LEBufferedRandomAccessFile formulaBurstFile;
   /**
    * Each TmpStreamInfo records the file pointer at open time as its length and keeps a write
    * position as its offset.
    */
   private TmpStreamInfo dbIndexTmp = new TmpStreamInfo();
   private TmpStreamInfo dbValueTmp = new TmpStreamInfo();
   private TmpStreamInfo formulaIndexTmp = new TmpStreamInfo();
   private TmpStreamInfo dbBurstTmp = new TmpStreamInfo();
   private TmpStreamInfo formulaValueTmp = new TmpStreamInfo();
   private TmpStreamInfo burstIndexTmp = new TmpStreamInfo();
   private TmpStreamInfo burstValueTmp = new TmpStreamInfo();
   private TmpStreamInfo formulaBurstTmp = new TmpStreamInfo();
   private static final String DB_BATCH_INDEX_STREAM = "DBBatchIndexStream";
   private static final String DB_BURST_VALUE_STREAM = "DBBurstValueStream";
   private static final String FORMULA_BATCH_INDEX_STREAM = "FormulaBatchIndexStream";
   private static final String FORMULA_BURST_VALUE_STREAM = "FormulaBurstValueStream";
   /**
    * Size limit used by writeStreams. A persisted stream whose getVersion() is above 2048 is not copied,
    * and its whole group (db or formula) is cleared instead.
    */
   private static final int DB_INDEX_LIMIT = 2048;
   private static final int DB_VALUE_LIMIT = 2048;
   private static final int FORMULA_INDEX_LIMIT = 2048;
   private static final int FORMULA_VALUE_LIMIT = 2048;

   /**
    * All eight files start closed; initStreamInfos sets names, versions and temp types before any
    * getter can run.
    */
   BurstingIndexManager(ReportState90 reportState, IReportDefinition reportDef, TempFileManager tempFileManager, PmtFileManager pmtFileManager) {
      this.swapPending = false;
      this.swapPendingBurst = false;
      this.dbIndexFile = null;
      this.dbValueFile = null;
      this.formulaIndexFile = null;
      this.dbBurstFile = null;
      this.formulaValueFile = null;
      this.burstIndexFile = null;
      this.burstValueFile = null;
      this.formulaBurstFile = null;
      this.reportState = reportState;
      this.reportDefinition = reportDef;
      this.tempFileManager = tempFileManager;
      this.pmtFileManager = pmtFileManager;
      this.initStreamInfos();
   }

   /**
    * Leaves every collaborator null; pmtFileManager is not assigned and keeps its default null.
    */
   private BurstingIndexManager() {
      this.swapPending = false;
      this.swapPendingBurst = false;
      this.dbIndexFile = null;
      this.dbValueFile = null;
      this.formulaIndexFile = null;
      this.dbBurstFile = null;
      this.formulaValueFile = null;
      this.burstIndexFile = null;
      this.burstValueFile = null;
      this.formulaBurstFile = null;
      this.reportState = null;
      this.reportDefinition = null;
      this.tempFileManager = null;
      this.initStreamInfos();
   }

   /**
    * Version 2048 is the value save writes for a fresh manager and the highest version
    * writeStreams copies back. The temp type set on each TmpStreamInfo matches the type its getter
    * passes to getStream: for example, formulaIndexTmp goes with DB_BURSTING_INDEX_VALUES and
    * formulaValueTmp with FORMULA_BURSTING_INDEX.
    */
   private void initStreamInfos() {
      this.dbBatchIndexStream.setName("DBBatchIndexStream");
      this.dbBatchIndexStream.setVersion(2048);
      this.dbBurstValueStream.setName("DBBurstValueStream");
      this.dbBurstValueStream.setVersion(2048);
      this.formulaBatchIndexStream.setName("FormulaBatchIndexStream");
      this.formulaBatchIndexStream.setVersion(2048);
      this.formulaBurstValueStream.setName("FormulaBurstValueStream");
      this.formulaBurstValueStream.setVersion(2048);
      this.dbIndexTmp.setType(TempFileType.DB_BATCH_INDEX);
      this.dbValueTmp.setType(TempFileType.DB_TEMP_BATCH_INDEX);
      this.formulaIndexTmp.setType(TempFileType.DB_BURSTING_INDEX_VALUES);
      this.dbBurstTmp.setType(TempFileType.DB_TEMP_BURSTING_INDEX_VALUES);
      this.formulaValueTmp.setType(TempFileType.FORMULA_BURSTING_INDEX);
      this.burstIndexTmp.setType(TempFileType.FORMULA_TEMP_BURSTING_INDEX);
      this.burstValueTmp.setType(TempFileType.FORMULA_BURSTING_VALUES);
      this.formulaBurstTmp.setType(TempFileType.FORMULA_TEMP_BURSTING_VALUES);
   }

   /**
    * Fields for which isDatabaseField() or isSqlExpressionField() is true are searched among the db entries, and fields for which
    * isFormulaField() is true among the formula entries, matched with equals on the field definition. Returns
    * null when nothing matches.
    */
   private FieldIndex findEntry(FieldDefinition fd) {
      FieldIndex fe = null;
      int i;
      if (!fd.isDatabaseField() && !fd.isSqlExpressionField()) {
         if (fd.isFormulaField()) {
            int count = this.formulaEntries.size();
            for(i = 0; i < count; ++i) {
               fe = (FieldIndex)this.formulaEntries.get(i);
               if (fe.getField().equals(fd)) {
                  return fe;
               }
            }

            fe = null;
         } else {
            // A field that is neither a database, SQL-expression nor formula field only trips the
            // assertion and falls through to return null.
            CrystalAssert.a(false, "This should be an exception, right?");
         }
      } else {
         int count = this.dbEntries.size();
         for(i = 0; i < count; ++i) {
            fe = (FieldIndex)this.dbEntries.get(i);
            if (fe.getField().equals(fd)) {
               return fe;
            }
         }

         fe = null;
      }

      return fe;
   }

   /**
    * Feeds one batch into the entries of its storage group. For item i, each field's null bit is
    * read from the item bytes at the field's index in the report state's offset table: a clear bit
    * yields a null value, and a set bit decodes the value at the field's offset. The value and i
    * go to addValue, so entries receive values in item order. Nothing happens when the report has
    * no bursting fields.
    */
   private void processBatch(Batch batch) throws IOException, SavedDataException {
      IReportDefinition rd = this.getReportDefinition();
      List list = rd.getBurstingFields();
      int iCount = list.size();
      if (iCount != 0) {
         BatchType location = batch.getLayout().getStorage();
         // create the entries on first use for this kind of batch
         if (location == BatchType.DATABASE_BATCHES && this.dbEntries.size() == 0 || location == BatchType.FORMULA_BATCHES && this.formulaEntries.size() == 0) {
            for(int i = 0; i < iCount; ++i) {
               BurstingField field = (BurstingField)list.get(i);
               // Only database or SQL-expression fields join the database group, and only formula
               // fields join the formula group. When a batch's group has no matching fields, its
               // list stays empty and creation is tried again on the next batch.
               if (location == BatchType.DATABASE_BATCHES && (field.getFieldDefinition().isDatabaseField() || field.getFieldDefinition().isSqlExpressionField())) {
                  BurstingIndexField dbEntry = new BurstingIndexField(field, this);
                  this.dbEntries.add(dbEntry);
               } else if (location == BatchType.FORMULA_BATCHES && field.getFieldDefinition().isFormulaField()) {
                  BurstingIndexWriter formulaEntry = new BurstingIndexWriter(field, this);
                  this.formulaEntries.add(formulaEntry);
               }
            }
         }

         List fields = null;
         if (location == BatchType.DATABASE_BATCHES) {
            fields = this.dbEntries;
         } else if (location == BatchType.FORMULA_BATCHES) {
            fields = this.formulaEntries;
         } else {
            CrystalAssert.a(false, "Probably throw an exception that the batch type is invalid.");
         }

         if (fields.size() != 0) {
            CrystalValue value = null;
            int itemCount = batch.getItemCount();

            for(int i = 0; i < itemCount; ++i) {
               byte[] items = batch.getItem(i, (byte[])null);

               for(int j = 0; j < fields.size(); ++j) {
                  boolean usingNulls = false;
                  FieldIndex fe = (FieldIndex)fields.get(j);
                  FieldDefinition fd = fe.getField();
                  FieldOffsetItem foi = this.reportState.getFieldOffset(fd);
                  usingNulls = !BitVector.isArrayBitSet(items, foi.getIndex());
                  if (usingNulls) {
                     value = null;
                     if (!fd.isFormulaField() && !fd.isBlobField()) {
                        if (rd.getReportOptions().isConvertDatabaseNullToDefault()) {
                           CrystalAssert.a(false);
                        } else {
                           value = null;
                        }
                     }
                  } else {
                     // Non-string types decode fd.getSize() bytes starting at the field's offset
                     // in the item.
                     int length = fd.getSize();
                     ValueType vt = fd.getBaseValueType();
                     int off = foi.getOffset();
                     // string values end with a two-byte terminator
                     if (vt == ValueType.stringType) {
                        length = SavedRecordBase.findTerminator(items, off);
                     }

                     value = CrystalValue.decodeValue(items, off, length, vt, false, batch.getStringEncoder());
                  }

                  // Item indexes are asserted to stay below 65535 before being passed to addValue.
                  CrystalAssert.a(i < 65535);
                  fe.addValue(value, batch, i);
               }
            }

            this.noop();
         }
      }
   }

   List getDefinitionFields() {
      IReportDefinition rd = this.getReportDefinition();
      return rd.getBurstingFields();
   }

   int getFieldCount() {
      IReportDefinition rd = this.getReportDefinition();
      return rd.getBurstingFieldCount();
   }

   /**
    * Every entry's flush() runs before its group's files are swapped. Files of types
    * DB_TEMP_BURSTING_INDEX_VALUES, FORMULA_TEMP_BURSTING_VALUES, DB_TEMP_BATCH_INDEX and FORMULA_TEMP_BURSTING_INDEX are then released.
    */
   private void swapStreams() throws FileNotFoundException, IOException {
      // Entries are flushed before their group's files change roles, so anything flush writes
      // lands in the files as they were before the exchange.
      int count = this.dbEntries.size();

      int i;
      FieldIndex fe;
      for(i = 0; i < count; ++i) {
         fe = (FieldIndex)this.dbEntries.get(i);
         fe.flush();
      }

      LEBufferedRandomAccessFile tempFile;
      long position;
      // After this exchange the former index file sits in dbValueFile and is released below, so
      // the value file survives as the new index file. The index position moves to its getFileLength().
      if (this.swapPending) {
         tempFile = this.dbValueFile;
         this.dbValueFile = this.dbIndexFile;
         this.dbIndexFile = tempFile;
         // The exchanged-in file must already be open when swapPending is set, because
         // getFileLength is called on it. Its length becomes the db index write position.
         position = this.dbIndexFile.getFileLength();
         this.dbIndexTmp.setOffset(position);
         this.swapPending = false;
      }

      count = this.formulaEntries.size();

      for(i = 0; i < count; ++i) {
         fe = (FieldIndex)this.formulaEntries.get(i);
         fe.flush();
      }

      // The same exchange for the formula group. The former burstIndexFile becomes
      // formulaValueFile, and its length becomes the formula value position. The former
      // formulaValueFile, now held in burstIndexFile, is released below.
      if (this.swapPendingBurst) {
         tempFile = this.burstIndexFile;
         this.burstIndexFile = this.formulaValueFile;
         this.formulaValueFile = tempFile;
         position = this.formulaValueFile.getFileLength();
         this.formulaValueTmp.setOffset(position);
         this.swapPendingBurst = false;
      }

      // Fields are nulled after closing, so the matching getters open new streams when next
      // called.
      if (this.dbBurstFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_TEMP_BURSTING_INDEX_VALUES);
         this.dbBurstFile = null;
      }

      if (this.formulaBurstFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_TEMP_BURSTING_VALUES);
         this.formulaBurstFile = null;
      }

      if (this.dbValueFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_TEMP_BATCH_INDEX);
         this.dbValueFile = null;
      }

      if (this.burstIndexFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_TEMP_BURSTING_INDEX);
         this.burstIndexFile = null;
      }

   }

   IReportDefinition getReportDefinition() {
      return this.reportDefinition;
   }

   /**
    * Each getter here opens its temp type through tempFileManager.getStream on the first call,
    * wraps it for little-endian access and records the starting file pointer as the TmpStreamInfo
    * length. Later calls return the same handle until a clear or swap nulls it. The type passed to
    * getStream, not the getter's name, decides which file is opened: for example,
    * getFormulaIndexFile opens DB_BURSTING_INDEX_VALUES.
    */
   LEBufferedRandomAccessFile getDbIndexFile() throws IOException {
      if (this.dbIndexFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.DB_BATCH_INDEX);
         this.dbIndexFile = new LEBufferedRandomAccessFile(braf);
         this.dbIndexTmp.setLength(this.dbIndexFile.getFilePointer());
      }

      return this.dbIndexFile;
   }

   LEBufferedRandomAccessFile getDbValueFile() throws IOException {
      if (this.dbValueFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.DB_TEMP_BATCH_INDEX);
         this.dbValueFile = new LEBufferedRandomAccessFile(braf);
         this.dbValueTmp.setLength(this.dbValueFile.getFilePointer());
      }

      return this.dbValueFile;
   }

   LEBufferedRandomAccessFile getFormulaIndexFile() throws IOException {
      if (this.formulaIndexFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.DB_BURSTING_INDEX_VALUES);
         this.formulaIndexFile = new LEBufferedRandomAccessFile(braf);
         this.formulaIndexTmp.setLength(this.formulaIndexFile.getFilePointer());
      }

      return this.formulaIndexFile;
   }

   LEBufferedRandomAccessFile getDbBurstFile() throws IOException {
      if (this.dbBurstFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.DB_TEMP_BURSTING_INDEX_VALUES);
         this.dbBurstFile = new LEBufferedRandomAccessFile(braf);
         this.dbBurstTmp.setLength(this.dbBurstFile.getFilePointer());
      }

      return this.dbBurstFile;
   }

   LEBufferedRandomAccessFile getFormulaValueFile() throws IOException {
      if (this.formulaValueFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.FORMULA_BURSTING_INDEX);
         this.formulaValueFile = new LEBufferedRandomAccessFile(braf);
         this.formulaValueTmp.setLength(this.formulaValueFile.getFilePointer());
      }

      return this.formulaValueFile;
   }

   LEBufferedRandomAccessFile getBurstIndexFile() throws IOException {
      if (this.burstIndexFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.FORMULA_TEMP_BURSTING_INDEX);
         this.burstIndexFile = new LEBufferedRandomAccessFile(braf);
         this.burstIndexTmp.setLength(this.burstIndexFile.getFilePointer());
      }

      return this.burstIndexFile;
   }

   LEBufferedRandomAccessFile getBurstValueFile() throws IOException {
      if (this.burstValueFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.FORMULA_BURSTING_VALUES);
         this.burstValueFile = new LEBufferedRandomAccessFile(braf);
         this.burstValueTmp.setLength(this.burstValueFile.getFilePointer());
      }

      return this.burstValueFile;
   }

   LEBufferedRandomAccessFile getFormulaBurstFile() throws IOException {
      if (this.formulaBurstFile == null) {
         BufferedRandomAccessFile braf = this.tempFileManager.getStream(TempFileType.FORMULA_TEMP_BURSTING_VALUES);
         this.formulaBurstFile = new LEBufferedRandomAccessFile(braf);
         this.formulaBurstTmp.setLength(this.formulaBurstFile.getFilePointer());
      }

      return this.formulaBurstFile;
   }

   /**
    * Positions are the TmpStreamInfo offsets, separate from the lengths the getters record.
    * copyStream seeks to a position and then moves it past what it wrote.
    */
   long getDbIndexPosition() {
      return this.dbIndexTmp.getOffset();
   }

   long getDbValuePosition() {
      return this.dbValueTmp.getOffset();
   }

   long getFormulaIndexPosition() {
      return this.formulaIndexTmp.getOffset();
   }

   long getDbBurstPosition() {
      return this.dbBurstTmp.getOffset();
   }

   long getFormulaValuePosition() {
      return this.formulaValueTmp.getOffset();
   }

   long getBurstIndexPosition() {
      return this.burstIndexTmp.getOffset();
   }

   long getBurstValuePosition() {
      return this.burstValueTmp.getOffset();
   }

   long getFormulaBurstPosition() {
      return this.formulaBurstTmp.getOffset();
   }

   /**
    * Only four positions have setters. The dbValue, dbBurst, burstIndex and formulaBurst positions
    * are not changed anywhere in this class.
    */
   void setDbIndexPosition(long position) {
      this.dbIndexTmp.setOffset(position);
   }

   void setFormulaIndexPosition(long position) {
      this.formulaIndexTmp.setOffset(position);
   }

   void setFormulaValuePosition(long position) {
      this.formulaValueTmp.setOffset(position);
   }

   void setBurstValuePosition(long position) {
      this.burstValueTmp.setOffset(position);
   }

   /**
    * Writes record 110 holding the two entry counts as unsigned 16-bit values, then the four
    * stream descriptors outside any record, then each entry's own save, db entries before formula
    * entries. An empty record 111 closes the output. load reads everything back in exactly this
    * order, so this sequence cannot change without the same change in load.
    */
   void save(ITslvOutputRecordArchive archive) throws ArchiveException, SaveLoadException {
      PmtStreamInfo sdbBatchIndexStream = this.dbBatchIndexStream;
      PmtStreamInfo sdbBurstValueStream = this.dbBurstValueStream;
      PmtStreamInfo sformulaBatchIndexStream = this.formulaBatchIndexStream;
      PmtStreamInfo sformulaBurstValueStream = this.formulaBurstValueStream;
      archive.startRecord(110, 1793, 1);
      int dbEntryCount = this.dbEntries.size();
      archive.storeUInt16(dbEntryCount);
      int formulaEntryCount = this.formulaEntries.size();
      archive.storeUInt16(formulaEntryCount);
      archive.endRecord();
      // Each descriptor writes three values with storeInt32 and one with storeUInt16. load reads them back
      // with loadInt32 three times and loadUInt16() once.
      archive.storeInt32(this.dbBatchIndexStream.getKind());
      archive.storeInt32(this.dbBatchIndexStream.getOffset());
      archive.storeInt32(this.dbBatchIndexStream.getLength());
      archive.storeUInt16(this.dbBatchIndexStream.getVersion());
      archive.storeInt32(this.dbBurstValueStream.getKind());
      archive.storeInt32(this.dbBurstValueStream.getOffset());
      archive.storeInt32(this.dbBurstValueStream.getLength());
      archive.storeUInt16(this.dbBurstValueStream.getVersion());
      archive.storeInt32(this.formulaBatchIndexStream.getKind());
      archive.storeInt32(this.formulaBatchIndexStream.getOffset());
      archive.storeInt32(this.formulaBatchIndexStream.getLength());
      archive.storeUInt16(this.formulaBatchIndexStream.getVersion());
      archive.storeInt32(this.formulaBurstValueStream.getKind());
      archive.storeInt32(this.formulaBurstValueStream.getOffset());
      archive.storeInt32(this.formulaBurstValueStream.getLength());
      archive.storeUInt16(this.formulaBurstValueStream.getVersion());

      int i;
      for(i = 0; i < dbEntryCount; ++i) {
         FieldIndex dbEntry = (FieldIndex)this.dbEntries.get(i);
         dbEntry.save(archive, this.reportDefinition.getFieldManager());
      }

      for(i = 0; i < formulaEntryCount; ++i) {
         FieldIndex formulaEntry = (FieldIndex)this.formulaEntries.get(i);
         formulaEntry.save(archive, this.reportDefinition.getFieldManager());
      }

      archive.startRecord(111, 1793, 0);
      archive.endRecord();
      if (this.reportDefinition.getReportDocument().doingSaveCopyAs()) {
         this.dbBatchIndexStream = sdbBatchIndexStream;
         this.dbBurstValueStream = sdbBurstValueStream;
         this.formulaBatchIndexStream = sformulaBatchIndexStream;
         this.formulaBurstValueStream = sformulaBurstValueStream;
      }

   }

   /**
    * Each stream ID is passed to reportDoc.markStreamIndexUsed before it is stored. A stream whose getKind() is 0 is
    * not opened with the storage.
    */
   void load(ITslvInputRecordArchive archive, ReportDocument reportDoc) throws ArchiveException, SaveLoadException, IOException {
      // Mirrors the 110 record written by save; the counts read here decide how many entry loads
      // follow.
      archive.startRecord(110, 1793, 111);
      int dbEntryCount = archive.loadUInt16();
      int formulaEntryCount = archive.loadUInt16();
      archive.endRecord();
      // Each descriptor is rebuilt from scratch, replacing the one set by initStreamInfos, so its
      // version is whatever was saved.
      this.dbBatchIndexStream = new PmtStreamInfo();
      int streamID = archive.loadInt32();
      reportDoc.markStreamIndexUsed(streamID);
      this.dbBatchIndexStream.setKind(streamID);
      this.dbBatchIndexStream.setOffset(archive.loadInt32());
      this.dbBatchIndexStream.setLength(archive.loadInt32());
      this.dbBatchIndexStream.setVersion(archive.loadUInt16());
      this.dbBurstValueStream = new PmtStreamInfo();
      streamID = archive.loadInt32();
      reportDoc.markStreamIndexUsed(streamID);
      this.dbBurstValueStream.setKind(streamID);
      this.dbBurstValueStream.setOffset(archive.loadInt32());
      this.dbBurstValueStream.setLength(archive.loadInt32());
      this.dbBurstValueStream.setVersion(archive.loadUInt16());
      this.formulaBatchIndexStream = new PmtStreamInfo();
      streamID = archive.loadInt32();
      reportDoc.markStreamIndexUsed(streamID);
      this.formulaBatchIndexStream.setKind(streamID);
      this.formulaBatchIndexStream.setOffset(archive.loadInt32());
      this.formulaBatchIndexStream.setLength(archive.loadInt32());
      this.formulaBatchIndexStream.setVersion(archive.loadUInt16());
      this.formulaBurstValueStream = new PmtStreamInfo();
      streamID = archive.loadInt32();
      reportDoc.markStreamIndexUsed(streamID);
      this.formulaBurstValueStream.setKind(streamID);
      this.formulaBurstValueStream.setOffset(archive.loadInt32());
      this.formulaBurstValueStream.setLength(archive.loadInt32());
      this.formulaBurstValueStream.setVersion(archive.loadUInt16());
      PmtFileManager pmtMgr = reportDoc.getPmtFileManager();
      // Only descriptors with a non-zero kind get a holder from the document's storage.
      if (this.dbBatchIndexStream.getKind() != 0) {
         pmtMgr.acquireHolder(this.dbBatchIndexStream, reportDoc.getStorage());
      }

      if (this.dbBurstValueStream.getKind() != 0) {
         pmtMgr.acquireHolder(this.dbBurstValueStream, reportDoc.getStorage());
      }

      if (this.formulaBatchIndexStream.getKind() != 0) {
         pmtMgr.acquireHolder(this.formulaBatchIndexStream, reportDoc.getStorage());
      }

      if (this.formulaBurstValueStream.getKind() != 0) {
         pmtMgr.acquireHolder(this.formulaBurstValueStream, reportDoc.getStorage());
      }

      for(int i = 0; i < dbEntryCount; ++i) {
         FieldIndex entry = null;
         BurstingIndexField.loadIndex(archive, this, entry, this.reportDefinition.getFieldManager());
         this.dbEntries.add(entry);
      }

      for(int i = 0; i < formulaEntryCount; ++i) {
         FieldIndex entry = null;
         BurstingIndexWriter.load(archive, this, entry, this.reportDefinition.getFieldManager());
         this.formulaEntries.add(entry);
      }

      // Matches the empty 111 record that ends save's output.
      archive.startRecord(111, 1793, 46);
      archive.endRecord();
      // Runs after every descriptor and entry has been read. It copies persisted stream data into
      // temp files, or clears a group whose stream version is above 2048.
      this.writeStreams(reportDoc.getStorage());
   }

   /**
    * Clears the database group first, then the formula group.
    */
   private void clearAll() throws IOException {
      this.clearDbStreams();
      this.clearFormulaStreams();
   }

   /**
    * Drops every db entry, sets both db descriptors to kind 0 and closes the four temp types
    * reached through the db-side fields, including DB_BURSTING_INDEX_VALUES held by
    * formulaIndexFile. The next database batch then rebuilds the entries from scratch.
    */
   private void clearDbStreams() throws IOException {
      this.dbEntries.clear();
      this.clearStreamIfEmpty(this.dbBatchIndexStream);
      this.clearStreamIfEmpty(this.dbBurstValueStream);
      if (this.dbIndexFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_BATCH_INDEX);
         this.dbIndexFile = null;
      }

      if (this.dbValueFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_TEMP_BATCH_INDEX);
         this.dbValueFile = null;
      }

      if (this.formulaIndexFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_BURSTING_INDEX_VALUES);
         this.formulaIndexFile = null;
      }

      if (this.dbBurstFile != null) {
         this.tempFileManager.closeFile(TempFileType.DB_TEMP_BURSTING_INDEX_VALUES);
         this.dbBurstFile = null;
      }

   }

   /**
    * The formula counterpart: drops the formula entries, zeroes the two formula descriptors and
    * closes the four formula temp types.
    */
   private void clearFormulaStreams() throws IOException {
      this.formulaEntries.clear();
      this.clearStreamIfEmpty(this.formulaBatchIndexStream);
      this.clearStreamIfEmpty(this.formulaBurstValueStream);
      if (this.formulaValueFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_BURSTING_INDEX);
         this.formulaValueFile = null;
      }

      if (this.burstIndexFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_TEMP_BURSTING_INDEX);
         this.burstIndexFile = null;
      }

      if (this.burstValueFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_BURSTING_VALUES);
         this.burstValueFile = null;
      }

      if (this.formulaBurstFile != null) {
         this.tempFileManager.closeFile(TempFileType.FORMULA_TEMP_BURSTING_VALUES);
         this.formulaBurstFile = null;
      }

   }

   /**
    * Applies clearStreamIfEmpty to all four descriptors without touching entries or temp files.
    */
   void clearStreams() {
      this.clearStreamIfEmpty(this.dbBatchIndexStream);
      this.clearStreamIfEmpty(this.dbBurstValueStream);
      this.clearStreamIfEmpty(this.formulaBatchIndexStream);
      this.clearStreamIfEmpty(this.formulaBurstValueStream);
   }

   /**
    * Kind 0 marks a descriptor as having no persisted stream: load acquires no holder for it, and
    * writeStreams skips it.
    */
   void clearStreamIfEmpty(PmtStreamInfo streamInfo) {
      if (streamInfo.getKind() != 0) {
         boolean allDataPagesDeleted = true;
         if (allDataPagesDeleted) {
            streamInfo.setKind(0);
         }

      }
   }

   boolean isSwapPending() {
      return this.swapPending;
   }

   boolean isSwapPendingBurst() {
      return this.swapPendingBurst;
   }

   void setSwapPending(boolean pending) {
      this.swapPending = pending;
   }

   void setSwapPendingBurst(boolean pending) {
      this.swapPendingBurst = pending;
   }

   private void noop() {
   }

   /**
    * Maps each stream to a file: dbBatchIndexStream to the db index file, dbBurstValueStream to
    * the file from getFormulaIndexFile, formulaBatchIndexStream to the formula value file and
    * formulaBurstValueStream to the burst value file. A group is cleared only after both of its
    * streams are checked, so a copied stream is discarded along with its partner. For example, if
    * dbBatchIndexStream has version 2048 and dbBurstValueStream has 2049, the first is copied,
    * then clearDbStreams closes that file and drops the db entries.
    */
   private void writeStreams(DirectoryEntry tree) throws IOException {
      boolean clearDb = false;
      if (this.dbBatchIndexStream.getKind() != 0) {
         if (this.dbBatchIndexStream.getVersion() <= 2048) {
            LEBufferedRandomAccessFile file = this.getDbIndexFile();
            this.copyStream(this.dbBatchIndexStream, tree, file, this.dbIndexTmp);
         } else {
            clearDb = true;
         }
      }

      if (this.dbBurstValueStream.getKind() != 0) {
         if (this.dbBurstValueStream.getVersion() <= 2048) {
            LEBufferedRandomAccessFile file = this.getFormulaIndexFile();
            this.copyStream(this.dbBurstValueStream, tree, file, this.formulaIndexTmp);
         } else {
            clearDb = true;
         }
      }

      if (clearDb) {
         this.clearDbStreams();
      }

      boolean clearFormula = false;
      if (this.formulaBatchIndexStream.getKind() != 0) {
         if (this.formulaBatchIndexStream.getVersion() <= 2048) {
            LEBufferedRandomAccessFile file = this.getFormulaValueFile();
            this.copyStream(this.formulaBatchIndexStream, tree, file, this.formulaValueTmp);
         } else {
            clearFormula = true;
         }
      }

      if (this.formulaBurstValueStream.getKind() != 0) {
         if (this.formulaBurstValueStream.getVersion() <= 2048) {
            LEBufferedRandomAccessFile file = this.getBurstValueFile();
            this.copyStream(this.formulaBurstValueStream, tree, file, this.burstValueTmp);
         } else {
            clearFormula = true;
         }
      }

      if (clearFormula) {
         this.clearFormulaStreams();
      }

   }

   /**
    * Offset is the start, and length is treated as an end position, so end - start bytes are
    * copied: offset 100 and length 612 skip 100 bytes and copy 512. A negative start or an end
    * before the start throws before anything is opened. Equal values copy nothing but still seek
    * and update the position.
    */
   private void copyStream(PmtStreamInfo streamInfo, DirectoryEntry tree, LEBufferedRandomAccessFile file, TmpStreamInfo tmpInfo) throws IOException {
      int start = streamInfo.getOffset();
      int end = streamInfo.getLength();
      if (start < 0 || end < start) {
         throw new IOException("Invalid stream range");
      }

      // The source stream is opened with compression and with Rijndael encryption with integrity
      // checking, using the default key size and key.
      StreamOptions options = new StreamOptions();
      options.compressed = true;
      options.encryption.useIntegrity = true;
      options.encryption.keySize = Rijndael.DEFAULT_KEY_SIZE;
      options.encryption.key = Rijndael.DEFAULT_KEY;
      LEDataInputStream inputStream = StreamBuilder.openLittleEndianStream(tree, streamInfo.toKey(), streamInfo.getOffset(), options);

      try {
         inputStream.skipBytes(start);
         file.seek(tmpInfo.getOffset());
         int remaining = end - start;
         // The buffer is at most 8192 bytes. A shorter final chunk gets its own array so that
         // readFully reads exactly n bytes: 10000 bytes copy as one 8192-byte chunk, then a new
         // 1808-byte array.
         byte[] bytes = new byte[Math.min(remaining, 8192)];
         while (remaining > 0) {
            int n = Math.min(remaining, bytes.length);
            if (n != bytes.length) {
               bytes = new byte[n];
            }

            inputStream.readFully(bytes);
            file.writeBytes(bytes, 0, n);
            remaining -= n;
         }

         // Moves the write position to the end of the copied data, so a later copy or write to the
         // same file continues after it.
         tmpInfo.setOffset(file.getFilePointer());
      } finally {
         // The input stream is closed even when reading or writing fails.
         inputStream.close();
      }

   }
}
