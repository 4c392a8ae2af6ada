package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.GraphicLoader;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io2.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionAlgorithm;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.EntryStream;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.StreamConstants;
import com.dranetor.reports.common.io.StreamOffset;
import com.dranetor.reports.common.io.TempStorageFile;
import com.dranetor.reports.common.io.ValueStream;
import com.dranetor.reports.common.value.LoadedValue;
import com.dranetor.reports.reportdefinition.ReportDocumentHandler;
import com.dranetor.reports.reportdefinition.FieldCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>Keeps the dynamic graphics (JPEs) of a report.</p>
 *
 * <p>Graphics are kept in memory in a least recently used list.  When the list holds more
 * than <code>MAX_CACHED_GRAPHICS</code> entries, the oldest entries are written to a
 * temporary value stream and dropped from the list.  Entries that are requested again are
 * read back from the temporary value stream and moved to the top of the list.</p>
 *
 * <p>On store, each graphic gets an entry in the index stream holding its key (the path used
 * to locate the graphic on the file system), its size and its offset and size in the
 * permanent value stream.</p>
 */
class DynamicGraphicManager
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.dataengine");

    // Number of graphics kept in the LRU list before the oldest are evicted
    private static final int MAX_CACHED_GRAPHICS = 10;

    private static final int MIN_VERSION = 0;
    /**
     * Written as a short in each header record. readHeader rejects streams whose stored maximum is
     * above this, and 4352 is well inside the short range of 32767.
     */
    private static final int MAX_VERSION = 4352;

    /**
     * The stream names below are built once, when the class is initialized, from the starting
     * value 0, for example "DynamicGraphicValueStream 0l". Later assignments to the version fields
     * in readHeader do not change them. The version fields are static, so all managers share the
     * values last read by any readHeader call.
     */
    private static int valueStreamVersion = MIN_VERSION;

    private static final String VALUE_STREAM_PREFIX = "DynamicGraphicValueStream";
    private static final String valueStreamName = VALUE_STREAM_PREFIX + " " + valueStreamVersion + "l";

    private static int indexStreamVersion = MIN_VERSION;

    private static final String INDEX_STREAM_PREFIX = "DynamicGraphicIndexStream";
    private static final String indexStreamName = INDEX_STREAM_PREFIX + " " + indexStreamVersion + "l";

    private FieldCollection reportDocument = null;
    /**
     * Holds every known graphic by key, whether its data is in memory, in the temporary value
     * stream or only in the permanent stream. After each getGraphic, the LRU list holds at most
     * MAX_CACHED_GRAPHICS of them.
     */
    private Map graphicsCache = new HashMap();
    private LruCache lruCache = new LruCache();
    /**
     * Its stream id selects the temporary value stream, and writeEntry advances its offset by each
     * entry it copies in.
     */
    private StreamOffset streamOffset = new StreamOffset();

    private DirectoryEntry storageDirectory = null;
    /**
     * True after construction, after readHeader and after store. addToCache sets it to false
     * whenever a graphic is added. While it is true, store copies the saved value stream
     * unchanged; once it is false, store rebuilds that stream from the temporary one.
     */
    private boolean dirty = true;


    //--------------------------------------------------------------------------------
    //
    // Constructors & Initializers
    //

    DynamicGraphicManager(FieldCollection reportDocument, DirectoryEntry storage)
    {
        this.reportDocument = reportDocument;
        setStorageDirectory(storage);

        resetStreamOffset();
    }


    private void resetStreamOffset()
    {
        streamOffset.setOffset(StreamConstants.Offsets.START);
    }


    /**
     * Drops all entries and rewinds the offset. The dirty flag and storage directory are kept, so
     * a store with an empty cache writes only the header records.
     */
    void reset()
    {
        // this.reportDocument remains the same
        graphicsCache.clear();
        lruCache.clear();

        resetStreamOffset();
    }


    //--------------------------------------------------------------------------------
    //
    // Properties
    //
    private boolean isDirty()
    {
        return(dirty);
    }


    private void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }


    private ValueStream getValueStream() throws IOException
    {
        return(getReportDefinition().getTemporaryStorage().openValueStream(streamOffset.getStreamId()));
    }


    private ReportDocumentHandler getReportDefinition()
    {
        return(reportDocument.getReportRoot().getReportDocumentHandler());
    }


    private DirectoryEntry getStorage()
    {
        return(reportDocument.getReportRoot().getStorageRoot());
    }


    private DirectoryEntry getStorageDirectory()
    {
        return(storageDirectory);
    }


    private void setStorageDirectory(DirectoryEntry storageDirectory)
    {
        this.storageDirectory = storageDirectory;
    }


    /**
     * Creates new settings on each call, always enabled and keyed with the report's key. The index
     * stream and the permanent value stream are both read and written with these settings, so both
     * sides must see the same key.
     */
    private EncryptionInfo createEncryption()
    {
        EncryptionInfo er = new EncryptionInfo();
        er.enabled = true;
        er.key = this.reportDocument.getReportRoot().getEncryptionKey();
        er.algorithm = EncryptionAlgorithm.DEFAULT;
        return(er);
    }


    //--------------------------------------------------------------------------------
    //
    // Methods & Functions
    //

    /**
     * Returns a LoadedValue that holds the JPE at key.
     *
     * @param key Path of the graphic.
     *
     * @return a LoadedValue that holds the JPE at key.
     */
    LoadedValue getGraphic(String key)
        throws ReportException
    {
        // Cached keys reuse their entry, and unknown keys are loaded from the file system and
        // added. The data is brought into memory before trimming, so the requested entry sits at
        // the newest end and is never the one evicted. For example, with 11 entries only the
        // oldest is written out.
        CacheEntry entry = null;

        try
        {
            // Read on demand:
            if(this.graphicsCache.containsKey(key))
            {
                if(logger.isDebugEnabled())
                {
                    StringBuffer sb = new StringBuffer("Found dynamic graphic instance in cache with key='");
                    sb.append(key);
                    sb.append("'.");
                    logger.debug(sb);
                }

                entry = (CacheEntry)this.graphicsCache.get(key);
            }
            else
            {
                if(logger.isDebugEnabled())
                {
                    StringBuffer sb = new StringBuffer("Could not find dynamic graphic instance in cache with key='");
                    sb.append(key);
                    sb.append("'.");
                    logger.debug(sb);
                }

                entry = loadGraphic(key);
            }

            CrystalAssert.check(entry != null);
            // Make sure the graphic is in memory and at the top of the LRU list:
            loadEntryData(entry);

            // Check the LRU cache to see if excess entries should be evicted to disk:
            trimCache();
        }
        catch(SaveLoadException ioe)
        {
            // A SaveLoadException from the file system and an IOException from the value streams both
            // reach callers as ReportException.
            logger.error(ioe);
            throw new ReportException(ioe);
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            throw new ReportException(ioe);
        }

        return(entry.getGraphic());
    }


    private void addToCache(CacheEntry entry)
    {
        String key = entry.getKey();
        // Keys must be unique, so a key that appears twice in a loaded index fails this check.
        CrystalAssert.check(graphicsCache.containsKey(key) == false);
        this.graphicsCache.put(key, entry);

        // Any addition means the permanent value stream is rebuilt on the next store. readHeader
        // sets the flag back after loading the index.
        setDirty(false);
    }


    private String getBasePath()
    {
        // Graphic keys are resolved against this path. File.getParent returns null when the path
        // has no parent part, such as a bare file name.
        String basePath = this.reportDocument.getReportRoot().getReportFile().getPath();

        // If it is a directory then use it, otherwise get the containing directory:
        File file = new File(basePath);
        if(file.isDirectory())
        {
            return(basePath);
        }

        return(file.getParent());
    }


    private CacheEntry loadGraphic(String key) throws SaveLoadException
    {
        // Throws SaveLoadException if the graphic cannot be read, and nothing is added to the cache in
        // that case.
        LoadedValue graphic =
            GraphicLoader.load(key, getBasePath());

        // Now we know the true size of the serialized JPE
        CacheEntry entry = new CacheEntry(key, graphic, graphic.getSize());
        this.addToCache(entry);

        this.lruCache.add(entry);

        if(logger.isDebugEnabled())
        {
            StringBuffer sb = new StringBuffer("Retrieved dynamic graphic at '");
            sb.append(key);
            sb.append("' and added it to the cache successfully.");
            logger.debug(sb);
        }

        return(entry);
    }


    /**
     * Requires the graphic in memory and a positive size. The bytes are appended to the temporary
     * value stream only once; an entry that is already persisted is just dropped from the LRU
     * list.
     */
    private void storeEntry(CacheEntry entry) throws IOException
    {
        // Serialize entry and place the data in the value stream:
        CrystalAssert.check((entry != null) &&
                     (entry.getGraphic() != null) &&
                     (entry.getSize() > 0));

        if(!entry.isPersisted())
        {
            ValueStream valueStream = getValueStream();
            valueStream.seek(valueStream.length());

            long valueOffset = valueStream.getPosition();
            // Offsets are kept as int, so the temporary stream must stay within Integer.MAX_VALUE
            // bytes.
            CrystalAssert.check(valueOffset <= Integer.MAX_VALUE);

            valueStream.write(entry.getGraphic().toByteArray());

            entry.setPersisted(true);
            entry.setValueOffset((int)valueOffset);
        }

        this.lruCache.evict(entry);
        entry.setGraphic(null);
    }


    private void trimCache() throws IOException
    {
        // Evicts the oldest entries until at most 10 remain, so with 12 entries the two oldest are
        // written out. The loop ends because storeEntry always removes the entry it is given from
        // the list.
        while(this.lruCache.size() > MAX_CACHED_GRAPHICS)
        {
            CacheEntry oldest = this.lruCache.peekOldest();
            if(oldest == null)
            {
                return;
            }
            else
            {
                // Evict the oldest entry to disk:
                this.storeEntry(oldest);
            }
        }
    }


    /**
     * Forcefully evict all cached entries to the value stream.
     *
     * @throws IOException
     * @throws ReportException
     */
    private void flushEntries() throws IOException, ReportException
    {
        // For each entry in graphicsCache that is not persisted yet,
        // evict it
        Iterator iter = this.graphicsCache.values().iterator();
        // Entries loaded only from the index have no graphic and are not persisted. loadEntryData
        // first copies their bytes from the permanent stream into the temporary one, so afterwards
        // every entry has a valueOffset that storeValuesStream can copy from.
        while(iter.hasNext())
        {
            CacheEntry entry = (CacheEntry)iter.next();

            if(entry.isPersisted() == false)
            {
                this.loadEntryData(entry);
                this.storeEntry(entry);
            }
        }
    }


    /**
     * Ensures the graphic is in memory and at the newest end of the LRU list. The data is read
     * from the temporary value stream, and if it is not there yet it is first copied in from the
     * permanent stream in the storage directory.
     */
    private void loadEntryData(CacheEntry entry)
        throws IOException, ReportException
    {
        if(entry.getGraphic() != null)
        {
            // Ensure we up the LRU ranking
            this.lruCache.add(entry);
        }
        else
        {
            if(entry.isPersisted() == false)
            {
                // Data has not been written to the value stream yet
                writeEntry(entry);
            }

            ValueStream valueStream =
                getValueStream();

            // An offset still equal to Integer.MAX_VALUE means the entry was never written to the
            // temporary stream.
            CrystalAssert.check(entry.getValueOffset() != Integer.MAX_VALUE && entry.getSize() > 0);

            valueStream.seek(entry.getValueOffset());
            CrystalAssert.check(valueStream.getPosition() == entry.getValueOffset());
            byte data[] = new byte[entry.getSize()];
            valueStream.readFully(data);

            entry.setGraphic(LoadedValue.fromByteArray(data));

            // Place the loaded JPE in the LRU cache
            this.lruCache.add(entry);
        }
    }


    /**
     * Writes the graphics into the report storage, then the header records into dest. The header
     * is written even when there are no graphics, so readHeader always finds it.
     */
    void store(RecordWriter dest) throws ReportException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Storing Dynamic Graphic Instance Manager...");
        }

        try
        {
            // Write the entries held only in memory to the value stream
            if(isDirty() == false)
            {
                this.flushEntries();
            }

            DirectoryEntry storage = this.getStorage();
            DirectoryEntry storageDir = this.getStorageDirectory();

            // Do not process if no graphics
            if(graphicsCache.isEmpty() == false)
            {
                // Nothing was added since the last load or store, so the saved value stream and
                // its offsets still match the index. The stream is copied byte for byte from the
                // storage directory to the storage.
                if(this.isDirty())
                {
                    // Copy the existing values stream from the storage directory
                    // to the storage
                    DocumentNode node = ((DocumentNode)(storageDir.getEntry(valueStreamName)));
                    int size = node.getDocument().getSize();

                    int start = 0;
                    File file = File.createTempFile("JPE", "tmp");
                    TempStorageFile data = new TempStorageFile(file, "rw");

                    try
                    {
                        final String streamName = valueStreamName;
                        StorageStreams.copyStreamToFile(streamName, start, size, storageDir, data);
                        StorageStreams.writeStreamFromFile(getStorage(), streamName, data);
                    }
                    finally
                    {
                        data.close();
                        file.delete();
                    }
                }
                else
                {
                    // Write all entries to the valueStream
                    storeValuesStream();
                }

                // Write all indices to indexStream
                storeIndexStream();
            }

            // Field order in each inner record must match readHeader: version int, prefix string,
            // maximum version short, then two ints written as 0.
            dest.startRecord(122, 1793, 1);

            dest.startRecord(115, 1793, 1);
            dest.writeInt(indexStreamVersion);
            dest.writeString(INDEX_STREAM_PREFIX);
            dest.writeShort(MAX_VERSION);
            dest.writeInt(0);
            dest.writeInt(0);
            dest.endRecord();

            dest.startRecord(115, 1793, 1);
            dest.writeInt(valueStreamVersion);
            dest.writeString(VALUE_STREAM_PREFIX);
            dest.writeShort(MAX_VERSION);
            dest.writeInt(0);
            dest.writeInt(0);
            dest.endRecord();

            dest.endRecord();

            // After a main report is stored, later reads of the permanent stream come from the
            // storage just written, which now matches the cache. For subreports, neither the
            // directory nor the flag changes.
            if(reportDocument.getReportRoot().isSubreport() == false)
            {
                setStorageDirectory(storage);
                setDirty(true);
            }
        }
        catch(IOException e)
        {
            logger.error(e);
            throw new ReportException(e);
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("Finished storing dynamic graphic instance manager.");
        }
    }


    /**
     * Returns null when a stored maximum version is above MAX_VERSION, and callers must handle
     * that.
     */
    static DynamicGraphicManager load(RecordReader src, FieldCollection reportDocument,
                                      DirectoryEntry storage)
        throws ReportException
    {
        DynamicGraphicManager sMgr =
            new DynamicGraphicManager(reportDocument, storage);
        if(sMgr.readHeader(src) == false)
        {
            sMgr = null;
        }
        return(sMgr);
    }


    /**
     * Returns <code>true</code> if the cache was loaded, <code>false</code> if the stored
     * version is too new.
     *
     * @param src
     * @return
     * @throws ReportException If data cannot be read.
     */
    private boolean readHeader(RecordReader src) throws ReportException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Loading Dynamic Graphic Instance Manager...");
        }

        try
        {
            // Both records are read in full before the version check, so src is past the header
            // whichever value this method returns.
            src.startRecord(122, 1793, 2);

            src.startRecord(115, 1793, 2);
            indexStreamVersion = src.readInt();
            src.readString(); // Ignore stream name
            // Max version:
            int indexVersion = src.readShort();
            src.readInt();
            src.readInt();
            src.endRecord();

            src.startRecord(115, 1793, 2);
            valueStreamVersion = src.readInt();
            src.readString(); // Ignore stream name
            // Max version:
            int valuesVersion = src.readShort();
            src.readInt();
            src.readInt();
            src.endRecord();

            src.endRecord();

            if((indexVersion > MAX_VERSION) || (valuesVersion > MAX_VERSION))
            {
                return(false);
            }

            getStorage();
            loadIndexStream();
            // loadIndexStream added entries through addToCache, which cleared the flag. It is set
            // again because the stored value stream still matches the loaded index.
            setDirty(true);
        }
        catch(IOException e)
        {
            logger.error(e);
            throw new ReportException(e);
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("Finished loading dynamic graphic instance manager.");
        }

        return(true);
    }


    /**
     * Rebuilds the permanent value stream from the temporary one through a temporary file, in
     * graphicsCache iteration order, and records each entry's new permanent offset and size. Every
     * entry must already be in the temporary stream.
     */
    private void storeValuesStream() throws ReportException, IOException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Storing dynamic graphic instance manager values stream...");
        }

        CacheEntry entry = null;

        File file = File.createTempFile("JPE", "tmp");
        TempStorageFile data = new TempStorageFile(file, "rw");

        try
        {
            Iterator iter =
                this.graphicsCache.values().iterator();

            while(iter.hasNext())
            {
                entry = (CacheEntry)iter.next();
                writeTemporaryEntry(entry, data);
            }

            StorageStreams.writeStreamFromFile(this.getStorage(), valueStreamName,
                                          data);
        }
        catch(IOException ioe)
        {
            StringBuffer sb = new StringBuffer("Failed to store dynamic graphic instance '");
            sb.append(entry);
            sb.append("' in the permanent stream. ");
            sb.append(ioe);
            logger.error(sb);
            throw ioe;
        }
        finally
        {
            // The temporary file is closed and deleted on success and on failure.
            data.close();
            file.delete();
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("Finished storing dynamic graphic instance manager values stream.");
        }
    }


    private void storeIndexStream() throws IOException, ReportException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Storing dynamic graphic instance manager index stream...");
        }

        // Encrypted with the same settings loadIndexStream uses to open it.
        RecordWriter dest =
            StorageStreams.createRecordWriter(getStorage(), indexStreamName,
                                    1793, this.createEncryption());

        writeIndex(dest);

        dest.close(); // Finish

        if(logger.isDebugEnabled())
        {
            logger.debug("Finished storing dynamic graphic instance manager index stream.");
        }
    }


    /**
     * Layout is a count record, one record per entry, then an empty end record. readIndex reads
     * exactly the count given, so the count and the entries must come from the same unchanged map.
     */
    private void writeIndex(RecordWriter dest)
        throws ReportException
    {
        dest.startRecord(123, 1793, 1);
        dest.writeInt(graphicsCache.size());
        dest.endRecord();

        Iterator iter =
            this.graphicsCache.values().iterator();
        while(iter.hasNext())
        {
            CacheEntry entry = (CacheEntry)iter.next();
            entry.writeTo(dest);
        }

        // Done index local data
        dest.startRecord(124, 1793, 0);
        dest.endRecord();
    }


    /**
     * Loads the index stream from storage, if there is one.
     *
     * @throws IOException
     */
    private void loadIndexStream() throws ReportException, IOException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Loading dynamic graphic instance manager index stream...");
        }

        RecordReader src = null;

        try
        {
            src = StorageStreams.openRecordReader(getStorage(),
                                indexStreamName, 1793,
                                this.createEncryption());
        }
        catch(FileNotFoundException fnfe)
        {
            // Handled by the null check below
            src = null;

            if(logger.isInfoEnabled())
            {
                logger.info("There are no dynamic graphics stored in the report.");
            }
        }

        if(src != null)
        {
            try
            {
                readIndex(src);
            }
            finally
            {
                src.close(); // Finish
            }
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("Finished loading dynamic graphic instance manager index stream.");
        }
    }


    private void readIndex(RecordReader src)
        throws ReportException
    {
        src.startRecord(123, 1793, 2);

        int instances =
            src.readInt();

        if(logger.isInfoEnabled())
        {
            StringBuffer sb = new StringBuffer("There are ");
            sb.append(instances);
            sb.append(" instances in the report.");
            logger.info(sb);
        }

        src.endRecord();

        // Loaded entries carry only key, size and permanent location. They have no graphic and are
        // not persisted, so the first getGraphic copies their bytes from the permanent stream.
        for(int i = 0; i < instances; i++)
        {
            CacheEntry entry = CacheEntry.load(src);
            addToCache(entry);
        }

        // Done index local data
        src.startRecord(124, 1793, 2);
        src.endRecord();
    }


    private StorageStreams.StreamInfo createStreamInfo()
    {
        StorageStreams.StreamInfo streamInfo =
            new StorageStreams.StreamInfo();

        streamInfo.encrypted = true;
        streamInfo.encryption = createEncryption();

        return(streamInfo);
    }


    /**
     * Copies one entry's bytes from the permanent value stream in the storage directory to the end
     * of the temporary value stream, and records where they were written.
     */
    private void writeEntry(CacheEntry entry)
        throws IOException
    {
        StorageStreams.StreamInfo streamInfo =
            createStreamInfo();

        EntryStream entryStorage =
            StorageStreams.openEntryStream(getStorageDirectory(), valueStreamName,
                               entry.getPermanentOffset(), streamInfo);

        byte[] buffer =
            new byte[entry.getSize()];

        entryStorage.read(buffer);

        entryStorage.close();

        ValueStream valueStream = getValueStream();

        valueStream.seek(valueStream.length());
        // Ensure it fits
        long valueOffset =
            valueStream.getPosition();

        CrystalAssert.check(valueOffset <= Integer.MAX_VALUE);
        valueStream.write(buffer);

        entry.setValueOffset((int)valueOffset);
        entry.setPersisted(true);

        // The temporary stream must have grown by exactly size bytes.
        CrystalAssert.check(entry.getSize() == valueStream.length() -
                     valueOffset);

        // Update stream offsets
        this.streamOffset.setOffset(
            this.streamOffset.getOffset() +
            entry.getSize());
    }


    /**
     * Each entry is placed where the file currently ends. For example, if the first two copies
     * write 120 and 240 bytes, the third entry gets permanent offset 360.
     */
    private void writeTemporaryEntry(CacheEntry entry, TempStorageFile data)
        throws IOException
    {
        ValueStream src = getValueStream();
        StorageStreams.StreamInfo streamInfo = createStreamInfo();

        // The entry starts where the file currently ends
        long newValueOffset =
            data.getFilePointer();

        int size =
            StorageStreams.copyValueToFile(src, entry.getValueOffset(), entry.getSize(),
                               streamInfo, data);

        // Ensure it fits
        CrystalAssert.check(newValueOffset <= Integer.MAX_VALUE);

        entry.setPermanentOffset((int)newValueOffset);
        entry.setPermanentSize(size);
    }


    /**
     * Least recently used list of cache entries; the oldest entry comes first.
     */
    private static class LruCache
    {
        List entries = new LinkedList();

        LruCache()
        {
            super();
        }

        boolean contains(CacheEntry entry)
        {
            return(entries.contains(entry));
        }

        /**
         * Entries compare by key, so an entry with the same key replaces the earlier one in the
         * list. contains and remove both scan the list, which in normal use holds at most
         * MAX_CACHED_GRAPHICS + 1 entries.
         */
        boolean add(CacheEntry entry)
        {
            // Move this entry to the top of the LRU cache list:
            if(entries.contains(entry))
            {
                // This is O(n):
                entries.remove(entry);
            }

            // Add new entry to top of least recently used list, bottom of array
            return(entries.add(entry));
        }


        /**
         * The list must not be empty, because LinkedList.get(0) throws IndexOutOfBoundsException
         * on an empty list.
         */
        CacheEntry peekOldest()
        {
            return((CacheEntry)entries.get(0));
        }


        boolean evictOldest()
        {
            return(evict(null));
        }


        /**
         * Removes the provided <code>entry</code>, or the oldest entry if it is
         * <code>null</code>, from the LRU list.
         *
         * @return <code>true</code> if an entry was removed,
         * otherwise <code>false</code>.
         */
        boolean evict(CacheEntry entry)
        {
            CacheEntry whichEntry = entry;
            if(whichEntry == null)
            {
                whichEntry = peekOldest();
            }
            if(whichEntry == null)
            {
                return(false);
            }

            if(logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Removing dynamic graphic instance with key='");
                sb.append(whichEntry.getKey());
                sb.append("' from LRU cache.");
                logger.debug(sb);
            }

            entries.remove(whichEntry);
            return(true);
        }


        void clear()
        {
            if(logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Removing all ");
                sb.append(this.entries.size());
                sb.append(" dynamic graphic instances from LRU cache.");
                logger.debug(sb);
            }
            this.entries.clear();
        }


        int size()
        {
            return(this.entries.size());
        }


        /**
         * Counts only entries whose graphic is currently in memory.
         */
        int memoryUsed()
        {
            int bytesUsed = 0;

            Iterator iter = this.entries.iterator();
            while(iter.hasNext())
            {
                CacheEntry entry = (CacheEntry)iter.next();
                bytesUsed += entry.getMemoryUsage();
            }

            if(logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Memory used by LRU cache: ");
                sb.append(bytesUsed);
                sb.append(" bytes.");
                logger.debug(sb);
            }

            return(bytesUsed);
        }
    }


    /**
     * Class <code>CacheEntry</code> maintains a JPE in memory or
     * in a value stream.
     *
     * A <code>CacheEntry</code> maintains one of two possible sets of references
     * to the underlying JPE data:
     *
     * <ol>
     *   <li>a reference to a JPE instance held in memory, or</li>
     *   <li>an offset and size indicating its location in a value stream.</li>
     * </ol>
     */
    private static class CacheEntry
    {
        // Key is the path used to locate the graphic
        private String key = null;
        private LoadedValue graphic = null;

        /**
         * size is the serialized length of the graphic. permanentSize is the length the copy into
         * the permanent stream reported, and it is stored separately.
         */
        private int size = 0;
        /**
         * True once the bytes are in the temporary value stream. It is not saved in the index, so
         * every loaded entry starts as false.
         */
        private boolean persisted = false;

        // Offset in the temporary value stream
        private int valueOffset = Integer.MAX_VALUE;
        // Location in the permanent value stream
        private int permanentSize = 0;

        private int permanentOffset = 0;


        //--------------------------------------------------------------------------------
        //
        // Constructors & Initializers
        //
        private CacheEntry()
        {
            super();
        }


        private CacheEntry(String key, LoadedValue graphic, int size)
        {
            this.key = key;
            this.graphic = graphic;
            this.size = size;
        }


        static CacheEntry load(RecordReader src) throws ReportException
        {
            CacheEntry entry = new CacheEntry();
            entry.readFields(src);
            return(entry);
        }


        //--------------------------------------------------------------------------------
        //
        // Properties
        //
        public String toString()
        {
            if(this.key == null)
            {
                return("Null");
            }
            return(this.key);
        }


        //--------------------------------------------------------------------------------
        //
        // Overrides or implementations
        //

        public boolean equals(Object obj)
        {
            if(this == obj)
            {
                return(true);
            }

            // Equality and hashCode use only the key, which must be non-null.
            if(obj != null && obj.getClass() == getClass())
            {
                CacheEntry _obj = (CacheEntry)obj;
                if(!this.key.equals(_obj.getKey()))
                {
                    return(false);
                }
                return(true);
            }

            return(false);
        }


        public int hashCode()
        {
            int _result = 7;
            // For example, a key whose hashCode is 5 gives 31 * 7 + 5 = 222.
            _result = 31 * _result + this.key.hashCode();

            return(_result);
        }


        // Compares the keys with the given comparator
        public int compareByKey(Object o2, Comparator c)
        {
            CacheEntry e2 = (CacheEntry)o2;

            return(c.compare(this.key, e2.getKey()));
        }


        //--------------------------------------------------------------------------------
        //
        // Properties
        //
        boolean isPersisted()
        {
            return(this.persisted);
        }


        void setPersisted(boolean persisted)
        {
            this.persisted = persisted;
        }


        LoadedValue getGraphic()
        {
            return(this.graphic);
        }


        void setGraphic(LoadedValue graphic)
        {
            this.graphic = graphic;
        }


        String getKey()
        {
            return(this.key);
        }


        void setKey(String key)
        {
            this.key = key;
        }


        int getPermanentOffset()
        {
            return(this.permanentOffset);
        }


        void setPermanentOffset(int offset)
        {
            this.permanentOffset = offset;
        }


        int getPermanentSize()
        {
            return(this.permanentSize);
        }


        void setPermanentSize(int offset)
        {
            this.permanentSize = offset;
        }


        int getSize()
        {
            return(this.size);
        }


        void setSize(int size)
        {
            this.size = size;
        }


        int getValueOffset()
        {
            return(this.valueOffset);
        }


        void setValueOffset(int valueOffset)
        {
            this.valueOffset = valueOffset;
        }


        /**
         * Zero while the graphic is held only in a stream; otherwise the recorded size, which must
         * equal the graphic's own size.
         */
        int getMemoryUsage()
        {
            int size = 0;

            if(this.graphic != null)
            {
                CrystalAssert.check(graphic.getSize() == this.size);
                size = this.size;
            }

            return(size);
        }


        private void appendDetails(StringBuffer sb)
        {
            sb.append("key='");
            sb.append(this.key);
            sb.append("', size='");
            sb.append(this.size);
            sb.append("', permanent offset='");
            sb.append(this.permanentOffset);
            sb.append("', permanent size='");
            sb.append(this.permanentSize);
            sb.append("'.");
        }


        //--------------------------------------------------------------------------------
        //
        // Binary reading & writing:
        //
        void readFields(RecordReader src)
            throws ReportException
        {
            // Field order must match writeTo: key, size, permanent offset, permanent size. The
            // temporary offset and the persisted flag are not part of the record.
            src.startRecord(125, 1793, 124);

            this.key = src.readString();

            this.size =
                src.readInt();

            this.permanentOffset =
                src.readInt();

            this.permanentSize =
                src.readInt();

            src.endRecord();

            if(logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Loaded dynamic graphic instance. ");
                appendDetails(sb);
                logger.debug(sb);
            }
        }


        void writeTo(RecordWriter dest)
            throws ReportException
        {
            // Field order must match readFields.
            dest.startRecord(125, 1793, 4);

            dest.writeString(key);

            dest.writeInt(size);

            dest.writeInt(this.permanentOffset);
            dest.writeInt(this.permanentSize);

            dest.endRecord();

            if(logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Storing dynamic graphic instance. ");
                appendDetails(sb);
                logger.debug(sb);
            }

            // The graphic data itself is written to the value stream, not here.
        }
    }
}
