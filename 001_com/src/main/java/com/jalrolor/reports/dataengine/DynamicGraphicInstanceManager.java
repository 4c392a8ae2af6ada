/*
 * Keeps string-keyed binary values for a report definition in three places: an in-memory map, a
 * temp file reached through the data source manager, and two streams in the report's storage. One
 * stored stream is an encrypted index of key, size and offsets; the other holds the values
 * themselves. load reads a header record from the outer archive, then the index, which creates
 * entries that hold only a stored offset. A value is copied from the stored stream into the temp
 * file the first time it is read, and it is then always read back from there. save first flushes
 * new values to the temp file, then either copies the old value stream unchanged or rebuilds it
 * from the temp file. It then rewrites the index and the header, and finally points the manager at
 * the new storage. The map, the LRU list, the dirty flag and the storage entry are shared by all
 * these steps.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.filemanagement.TmpStreamInfo;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class DynamicGraphicInstanceManager
{

    private static final Logger log;
    /**
     * Same bound of 10 that trimCache uses to limit how many instances stay in the LRU list.
     */
    private static final int maxCachedInstances = 10;
    /**
     * Starting permanent offset of every new instance; an instance keeps it until saveValueStream
     * or the index assigns one.
     */
    private static final int defaultOffset;
    /**
     * Written as the 16-bit version in each header record; readHeader rejects any record whose
     * value is greater than this.
     */
    private static final int maxStreamVersion = 0x1100;
    /**
     * Static, so the value read by the last readHeader is shared by every manager and written back
     * by every save.
     */
    private static int valueStreamVersion;
    private static final String valueStreamName = "DynamicGraphicValueStream";
    /**
     * Built once in the static block from version 0, giving "DynamicGraphicValueStream 0l";
     * changes to valueStreamVersion after class init do not change this path.
     */
    private static final String valueStreamPath;
    private static int indexStreamVersion;
    private static final String indexStreamName = "DynamicGraphicIndexStream";
    private static final String indexStreamPath;
    private IReportDefinition reportDefinition;
    /**
     * Maps key to instance for every known graphic, whether or not its bytes are in memory; it
     * decides what getValue finds and what the index lists.
     */
    private Map instanceCache;
    /**
     * Recency order of instances touched during a flush; flushInstance removes each one again.
     */
    private InstanceLruCache lruCache;
    /**
     * Supplies the temp file name that openValueFile opens; its length is grown only by
     * migrateInstanceToFile.
     */
    private TmpStreamInfo tempStreamInfo;
    /**
     * Storage whose value stream migrateInstanceToFile reads; after a normal save it is replaced
     * by the report's current storage.
     */
    private DirectoryEntry storageEntry;
    /**
     * True after construction, load and a normal save; cacheInstance sets it false, which makes
     * the next save flush to the temp file and rebuild the value stream.
     */
    private boolean dirty;

    DynamicGraphicInstanceManager(IReportDefinition reportdefinition, DirectoryEntry directoryentry)
    {
        reportDefinition = null;
        instanceCache = new HashMap();
        lruCache = new InstanceLruCache();
        tempStreamInfo = new TmpStreamInfo();
        storageEntry = null;
        dirty = true;
        reportDefinition = reportdefinition;
        storageEntry = directoryentry;
        // The temp file type must be set before any openValueFile call, so it is done at
        // construction and again in clear.
        initTempStream();
    }

    private void initTempStream()
    {
        tempStreamInfo.setFileType(TempFileManager.TempFileType.DYNAMIC_GRAPHICS);
    }

    /**
     * Forgets all instances but leaves the dirty flag and the storage entry unchanged.
     */
    void clear()
    {
        instanceCache.clear();
        lruCache.clear();
        initTempStream();
    }

    private boolean isDirty()
    {
        return dirty;
    }

    private void setDirty(boolean flag)
    {
        dirty = flag;
    }

    private BufferedRandomAccessFile openValueFile()
        throws IOException
    {
        // The file is opened by name through the temp file manager on each call; every caller
        // seeks to its own position before reading or writing.
        BufferedRandomAccessFile bufferedrandomaccessfile = getDataSourceManager2().getTempFileManager().openFile(tempStreamInfo.getFileName());
        return bufferedrandomaccessfile;
    }

    private IDataSourceManager getDataSourceManager2()
    {
        IDataSourceManager idatasourcemanager = reportDefinition.getReportDocument().getDataSourceManager();
        return idatasourcemanager;
    }

    private DirectoryEntry getStorage2()
    {
        DirectoryEntry directoryentry = reportDefinition.getReportDocument().getStorage();
        return directoryentry;
    }

    private DirectoryEntry getStorageEntry()
    {
        DirectoryEntry directoryentry = storageEntry;
        return directoryentry;
    }

    private void setStorageEntry(DirectoryEntry directoryentry)
    {
        storageEntry = directoryentry;
    }

    /**
     * One setup serves both the index archive and the value stream options, so both use the report
     * document's key with Rijndael.
     */
    private EncryptionInfo createEncryptionInfo()
    {
        EncryptionInfo encryptioninfo = new EncryptionInfo();
        encryptioninfo.encrypted = true;
        encryptioninfo.key = reportDefinition.getReportDocument().getEncryptionKey();
        encryptioninfo.algorithm = Rijndael.ALGORITHM_ID;
        return encryptioninfo;
    }

    /**
     * Returns null for an unknown key. For a known key the value is reloaded from the temp file,
     * which may first migrate it from the stored stream, unless it is held only in memory.
     */
    private CachedGraphicInstance findCachedInstance(String s)
        throws IOException
    {
        CachedGraphicInstance cachedgraphicinstance = null;
        if(instanceCache.containsKey(s))
        {
            if(log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Found dynamic graphic instance in cache with key='");
                stringbuilder.append(s);
                stringbuilder.append("'.");
                log.debug(stringbuilder);
            }
            cachedgraphicinstance = (CachedGraphicInstance)instanceCache.get(s);
            CrystalAssert.assertTrue(cachedgraphicinstance != null);
            // A persisted instance is re-read from the temp file even if it still holds a value,
            // so the returned value always matches the temp copy.
            if(cachedgraphicinstance.isPersisted() || cachedgraphicinstance.getValue() == null)
                loadInstanceValue(cachedgraphicinstance);
        }
        return cachedgraphicinstance;
    }

    /**
     * Returns null for an unknown key; an IOException while loading is logged and rethrown as
     * SaveLoadException.
     */
    BinaryValue getValue(String s)
        throws SaveLoadException
    {
        try
        {
            CachedGraphicInstance cachedgraphicinstance = findCachedInstance(s);
            if(cachedgraphicinstance == null)
                return null;
            BinaryValue binaryvalue = cachedgraphicinstance.getValue();
            return binaryvalue;
        }
        catch(IOException ioexception)
        {
            log.error(ioexception);
            throw new SaveLoadException(ioexception);
        }
    }

    /**
     * HashMap.keySet returns a view backed by the map, so removing keys from this set removes
     * instances from the cache.
     */
    Set<String> getInstanceKeys()
    {
        Set<String> set = instanceCache.keySet();
        return set;
    }

    /**
     * The size is taken from the value's length; the new instance is unpersisted, has no temp
     * offset, and is not in the LRU list until a flush.
     */
    void putValue(String s, BinaryValue binaryvalue)
    {
        cacheInstance(new CachedGraphicInstance(s, binaryvalue, binaryvalue.length()));
    }

    /**
     * Adding a key that is already present fails the assertion. Clearing the dirty flag makes the
     * next save write a new value stream instead of copying the old one.
     */
    private void cacheInstance(CachedGraphicInstance cachedgraphicinstance)
    {
        String s = cachedgraphicinstance.getKey();
        CrystalAssert.assertTrue(!instanceCache.containsKey(s));
        instanceCache.put(s, cachedgraphicinstance);
        setDirty(false);
    }

    /**
     * For a report path that is a directory, returns it unchanged; for a file, returns its parent,
     * which java.io.File gives as null when the path has no parent.
     */
    private String getReportDirectory()
    {
        String s = reportDefinition.getReportDocument().getMainReportDocument().getFilePath();
        File file = new File(s);
        if(file.isDirectory())
            return s;
        else
            return file.getParent();
    }

    /**
     * Requires a loaded value with a size above zero. An unpersisted value is appended to the temp
     * file; then the instance leaves the LRU list, but its value stays referenced.
     */
    private void flushInstance(CachedGraphicInstance cachedgraphicinstance)
        throws IOException
    {
        CrystalAssert.assertTrue(cachedgraphicinstance != null && cachedgraphicinstance.getValue() != null && cachedgraphicinstance.getSize() > 0);
        if(!cachedgraphicinstance.isPersisted())
        {
            BufferedRandomAccessFile bufferedrandomaccessfile = openValueFile();
            // Seeking to the end before writing means bytes are only ever appended, so temp
            // offsets recorded earlier stay valid.
            bufferedrandomaccessfile.seek(bufferedrandomaccessfile.length());
            long l = bufferedrandomaccessfile.getFilePointer();
            // Offsets are stored as int, so the position must fit in 31 bits before the cast
            // below.
            CrystalAssert.assertTrue(l <= 0x7fffffffL);
            bufferedrandomaccessfile.write(cachedgraphicinstance.getValue().getBytes());
            cachedgraphicinstance.setPersisted(true);
            cachedgraphicinstance.setTempOffset((int)l);
        }
        lruCache.remove(cachedgraphicinstance);
    }

    /**
     * Flushes from the head of the LRU list until at most 10 entries remain; each flush removes
     * the entry it handles, so the loop shrinks the list on every pass.
     */
    private void trimCache()
        throws IOException
    {
        do
        {
            if(lruCache.size() <= 10)
                break;
            CachedGraphicInstance cachedgraphicinstance = lruCache.getOldest();
            if(cachedgraphicinstance == null)
                break;
            flushInstance(cachedgraphicinstance);
        } while(true);
    }

    /**
     * When it finishes, every instance has its bytes in the temp file at tempOffset, which
     * saveValueStream needs to copy from.
     */
    private void flushDirtyInstances()
        throws IOException, SaveLoadException
    {
        Iterator iterator = instanceCache.values().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            CachedGraphicInstance cachedgraphicinstance = (CachedGraphicInstance)iterator.next();
            if(!cachedgraphicinstance.isPersisted())
            {
                // The touch comes first so that an instance with no value is loaded. For an
                // unpersisted one, that load migrates it into the temp file and marks it
                // persisted, so flushInstance then only drops it from the LRU list.
                touchInstance(cachedgraphicinstance);
                flushInstance(cachedgraphicinstance);
            }
        } while(true);
    }

    /**
     * Loads the value if it is missing, then makes the instance the newest LRU entry; both
     * branches end with the same move.
     */
    private void touchInstance(CachedGraphicInstance cachedgraphicinstance)
        throws IOException, SaveLoadException
    {
        if(cachedgraphicinstance.getValue() != null)
        {
            lruCache.moveToEnd(cachedgraphicinstance);
            return;
        } else
        {
            loadInstanceValue(cachedgraphicinstance);
            lruCache.moveToEnd(cachedgraphicinstance);
            return;
        }
    }

    /**
     * An unpersisted instance is first copied from the stored value stream into the temp file;
     * after that the bytes are always read from the temp file at tempOffset.
     */
    private void loadInstanceValue(CachedGraphicInstance cachedgraphicinstance)
        throws IOException
    {
        if(!cachedgraphicinstance.isPersisted())
            migrateInstanceToFile(cachedgraphicinstance);
        BufferedRandomAccessFile bufferedrandomaccessfile = openValueFile();
        // 0x7fffffff is the constructor's marker for "not in the temp file"; reaching this point
        // with it would mean the migration did not record an offset.
        CrystalAssert.assertTrue(cachedgraphicinstance.getTempOffset() != 0x7fffffff && cachedgraphicinstance.getSize() > 0);
        bufferedrandomaccessfile.seek(cachedgraphicinstance.getTempOffset());
        CrystalAssert.assertTrue(bufferedrandomaccessfile.getFilePointer() == (long)cachedgraphicinstance.getTempOffset());
        byte[] abyte0 = new byte[cachedgraphicinstance.getSize()];
        bufferedrandomaccessfile.readFully(abyte0);
        cachedgraphicinstance.setValue(BinaryValue.fromBytes(abyte0));
    }

    /**
     * Order matters here. New values are flushed, then the value and index streams are written,
     * then the header record, and only after that is the storage re-pointed, because migration
     * must read the old storage until the new stream exists.
     */
    void save(ITslvOutputRecordArchive itslvoutputrecordarchive)
        throws SaveLoadException
    {
        if(log.isDebugEnabled())
            log.debug("Storing Dynamic Graphic Instance Manager...");
        try
        {
            // Runs only when something was added since the last load or save, so unchanged reports
            // skip the temp-file pass.
            if(!isDirty())
                flushDirtyInstances();
            DirectoryEntry directoryentry = getStorage2();
            DirectoryEntry directoryentry1 = getStorageEntry();
            // With no instances, no value or index stream is written, but the header records are
            // still stored.
            if(!instanceCache.isEmpty())
            {
                if(isDirty())
                {
                    // No instance was added since the last load or save: copy the stored value stream as it is.
                    DocumentNode documentnode = (DocumentNode)directoryentry1.getEntry(valueStreamPath);
                    int streamSize = documentnode.Q().T();
                    int i = 0;
                    // The old stream is staged in a temp physical file, then written into the
                    // current storage; the finally block closes and deletes that file even on
                    // failure.
                    File file = File.createTempFile("JPE", "tmp");
                    RandomAccessPhysicalFile randomaccessphysicalfile = new RandomAccessPhysicalFile(file, "rw");
                    try
                    {
                        String s = valueStreamPath;
                        // Copying from offset 0 over the whole stream keeps every permanent offset
                        // in the index valid, since no instance was added.
                        StreamBuilder.copyStreamToFile(s, i, streamSize, directoryentry1, randomaccessphysicalfile);
                        DirectoryEntry directoryentry2 = getStorage2();
                        StreamBuilder.writeFileToStream(directoryentry2, s, randomaccessphysicalfile);
                    }
                    finally
                    {
                        randomaccessphysicalfile.close();
                        file.delete();
                    }
                } else
                {
                    // Rebuilding assigns fresh permanent offsets, so it must come before
                    // saveIndexStream writes them.
                    saveValueStream();
                }
                saveIndexStream();
            }
            // An outer record 122 wraps two 115 records, index first and then value. readHeader
            // reads them in this order, so the two methods must change together.
            itslvoutputrecordarchive.startRecord(122, 1793, 1);
            itslvoutputrecordarchive.startRecord(115, 1793, 1);
            itslvoutputrecordarchive.storeInt32(indexStreamVersion);
            itslvoutputrecordarchive.storeString("DynamicGraphicIndexStream");
            // This 16-bit value is what readHeader compares with 0x1100, and the two zero ints
            // that follow are read and discarded.
            itslvoutputrecordarchive.storeInt16(0x1100);
            itslvoutputrecordarchive.storeInt32(0);
            itslvoutputrecordarchive.storeInt32(0);
            itslvoutputrecordarchive.endRecord();
            itslvoutputrecordarchive.startRecord(115, 1793, 1);
            itslvoutputrecordarchive.storeInt32(valueStreamVersion);
            itslvoutputrecordarchive.storeString("DynamicGraphicValueStream");
            itslvoutputrecordarchive.storeInt16(0x1100);
            itslvoutputrecordarchive.storeInt32(0);
            itslvoutputrecordarchive.storeInt32(0);
            itslvoutputrecordarchive.endRecord();
            itslvoutputrecordarchive.endRecord();
            // During save-copy-as the manager keeps the old storage and dirty state, so later
            // migrations and saves still use the original report.
            if(!reportDefinition.getReportDocument().doingSaveCopyAs())
            {
                setStorageEntry(directoryentry);
                setDirty(true);
            }
        }
        catch(IOException ioexception)
        {
            log.error(ioexception);
            throw new SaveLoadException(ioexception);
        }
        if(log.isDebugEnabled())
            log.debug("Finished storing dynamic graphic instance manager.");
    }

    /**
     * Returns null when either header record carries a version above 0x1100.
     */
    static DynamicGraphicInstanceManager load(ITslvInputRecordArchive itslvinputrecordarchive, IReportDefinition ireportdefinition, DirectoryEntry directoryentry)
        throws SaveLoadException
    {
        DynamicGraphicInstanceManager dynamicgraphicinstancemanager = new DynamicGraphicInstanceManager(ireportdefinition, directoryentry);
        if(dynamicgraphicinstancemanager.readHeader(itslvinputrecordarchive))
            return dynamicgraphicinstancemanager;
        else
            return null;
    }

    private boolean readHeader(ITslvInputRecordArchive itslvinputrecordarchive)
        throws SaveLoadException
    {
        if(log.isDebugEnabled())
            log.debug("Loading Dynamic Graphic Instance Manager...");
        try
        {
            itslvinputrecordarchive.loadNextRecord(122, 1793, 2);
            itslvinputrecordarchive.loadNextRecord(115, 1793, 2);
            // Assigning the static version fields affects every manager, not just this one.
            indexStreamVersion = itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.loadString();
            int i = itslvinputrecordarchive.loadInt16();
            itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.skipRestOfRecord();
            itslvinputrecordarchive.loadNextRecord(115, 1793, 2);
            valueStreamVersion = itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.loadString();
            int j = itslvinputrecordarchive.loadInt16();
            itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.skipRestOfRecord();
            itslvinputrecordarchive.skipRestOfRecord();
            // For example, 0x1100 in both records is accepted, while 0x1101 in either makes load
            // return null and skips the index.
            if(i <= 0x1100 && j <= 0x1100)
            {
                getStorage2();
                loadIndexStream();
                // readIndex cleared the flag through cacheInstance; setting it again marks the
                // loaded instances as already stored, so an unchanged save copies the stream.
                setDirty(true);
            } else
            {
                return false;
            }
        }
        catch(IOException ioexception)
        {
            log.error(ioexception);
            throw new SaveLoadException(ioexception);
        }
        if(log.isDebugEnabled())
            log.debug("Finished loading dynamic graphic instance manager.");
        return true;
    }

    /**
     * Copies every instance from the temp file into a new staging file in map iteration order;
     * each instance's permanent offset becomes the staging file position before its copy.
     */
    private void saveValueStream()
        throws SaveLoadException, IOException
    {
        if(log.isDebugEnabled())
            log.debug("Storing dynamic graphic instance manager values stream...");
        CachedGraphicInstance cachedgraphicinstance = null;
        File file = File.createTempFile("JPE", "tmp");
        RandomAccessPhysicalFile randomaccessphysicalfile = new RandomAccessPhysicalFile(file, "rw");
        try
        {
            for(Iterator iterator = instanceCache.values().iterator(); iterator.hasNext();)
            {
                cachedgraphicinstance = (CachedGraphicInstance)iterator.next();
                writeInstanceValue(cachedgraphicinstance, randomaccessphysicalfile);
            }

            DirectoryEntry directoryentry = getStorage2();
            StreamBuilder.writeFileToStream(directoryentry, valueStreamPath, randomaccessphysicalfile);
        }
        catch(IOException ioexception)
        {
            StringBuilder stringbuilder = new StringBuilder("Failed to store dynamic graphic instance '");
            // Holds the instance being copied when the failure happened, or null if it failed
            // before the first one, and prints its key through toString.
            stringbuilder.append(cachedgraphicinstance);
            stringbuilder.append("' in the permanent stream. ");
            stringbuilder.append(ioexception);
            log.error(stringbuilder);
            throw ioexception;
        }
        finally
        {
            randomaccessphysicalfile.close();
            file.delete();
        }
        if(log.isDebugEnabled())
            log.debug("Finished storing dynamic graphic instance manager values stream.");
    }

    /**
     * The index is written as an archive encrypted with the report key; the archive is closed in
     * finally even if writeIndex throws.
     */
    private void saveIndexStream()
        throws IOException, SaveLoadException
    {
        if(log.isDebugEnabled())
            log.debug("Storing dynamic graphic instance manager index stream...");
        DirectoryEntry directoryentry = getStorage2();
        EncryptionInfo encryptioninfo = createEncryptionInfo();
        ITslvOutputRecordArchive itslvoutputrecordarchive = StreamBuilder.createOutputArchive(directoryentry, indexStreamPath, 1793, encryptioninfo);
        try
        {
            writeIndex(itslvoutputrecordarchive);
        }
        finally
        {
            itslvoutputrecordarchive.close();
        }
        if(log.isDebugEnabled())
            log.debug("Finished storing dynamic graphic instance manager index stream.");
    }

    /**
     * Layout: record 123 with the count, one record 125 per instance, then an empty record 124. It
     * must run after the permanent offsets are final.
     */
    private void writeIndex(ITslvOutputRecordArchive itslvoutputrecordarchive)
        throws SaveLoadException
    {
        itslvoutputrecordarchive.startRecord(123, 1793, 1);
        int i = instanceCache.size();
        itslvoutputrecordarchive.storeInt32(i);
        itslvoutputrecordarchive.endRecord();
        for(Iterator iterator = instanceCache.values().iterator(); iterator.hasNext();)
        {
            CachedGraphicInstance cachedgraphicinstance = (CachedGraphicInstance)iterator.next();
            cachedgraphicinstance.write(itslvoutputrecordarchive);
        }

        itslvoutputrecordarchive.startRecord(124, 1793, 0);
        itslvoutputrecordarchive.endRecord();
    }

    /**
     * Reads from the report document's storage; a missing index stream means no dynamic graphics,
     * and the manager stays empty without error.
     */
    private void loadIndexStream()
        throws SaveLoadException, IOException
    {
        if(log.isDebugEnabled())
            log.debug("Loading dynamic graphic instance manager index stream...");
        DirectoryEntry directoryentry = getStorage2();
        EncryptionInfo encryptioninfo = createEncryptionInfo();
        ITslvInputRecordArchive itslvinputrecordarchive = null;
        try
        {
            itslvinputrecordarchive = StreamBuilder.openInputArchive(directoryentry, indexStreamPath, 1793, encryptioninfo);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            if(log.isInfoEnabled())
                log.info("There are no dynamic graphics stored in the report.");
        }
        if(itslvinputrecordarchive != null)
            try
            {
                readIndex(itslvinputrecordarchive);
            }
            finally
            {
                itslvinputrecordarchive.close();
            }
        if(log.isDebugEnabled())
            log.debug("Finished loading dynamic graphic instance manager index stream.");
    }

    /**
     * Reads the count, then exactly that many instance records; a key that appears twice fails
     * cacheInstance's assertion.
     */
    private void readIndex(ITslvInputRecordArchive itslvinputrecordarchive)
        throws SaveLoadException
    {
        itslvinputrecordarchive.loadNextRecord(123, 1793, 2);
        int i = itslvinputrecordarchive.loadInt32();
        if(log.isInfoEnabled())
        {
            StringBuilder stringbuilder = new StringBuilder("There are ");
            stringbuilder.append(i);
            stringbuilder.append(" instances in the report.");
            log.info(stringbuilder);
        }
        itslvinputrecordarchive.skipRestOfRecord();
        for(int j = 0; j < i; j++)
        {
            CachedGraphicInstance cachedgraphicinstance = CachedGraphicInstance.load(itslvinputrecordarchive);
            cacheInstance(cachedgraphicinstance);
        }

        itslvinputrecordarchive.loadNextRecord(124, 1793, 2);
        itslvinputrecordarchive.skipRestOfRecord();
    }

    private com.jalrolor.reports.common.filemanagement.StreamBuilder.StreamOptions createStreamOptions()
    {
        // Matches the encryption of the index, so values are read and written with the report key.
        StreamBuilder.StreamOptions streamoptions = new StreamBuilder.StreamOptions();
        streamoptions.encrypt = true;
        streamoptions.encryptionInfo = createEncryptionInfo();
        return streamoptions;
    }

    /**
     * Reads the stored bytes at permanentOffset, appends them to the temp file and marks the
     * instance persisted; later reads never touch the stored stream again.
     */
    private void migrateInstanceToFile(CachedGraphicInstance cachedgraphicinstance)
        throws IOException
    {
        // Validating the range first means an index entry pointing past the stream fails with an
        // IOException before any read.
        checkStoredRange(cachedgraphicinstance);
        StreamBuilder.StreamOptions streamoptions = createStreamOptions();
        // Reads from storageEntry, which is the storage seen at load or at the last normal save,
        // not necessarily the report's current storage.
        LEDataInputStream ledatainputstream = StreamBuilder.openInputStream(getStorageEntry(), valueStreamPath, cachedgraphicinstance.getPermanentOffset(), streamoptions);
        byte abyte0[] = new byte[cachedgraphicinstance.getSize()];
        try
        {
            ledatainputstream.readFully(abyte0);
        }
        finally
        {
            ledatainputstream.close();
        }
        BufferedRandomAccessFile bufferedrandomaccessfile = openValueFile();
        bufferedrandomaccessfile.seek(bufferedrandomaccessfile.length());
        long l = bufferedrandomaccessfile.getFilePointer();
        CrystalAssert.assertTrue(l <= 0x7fffffffL);
        bufferedrandomaccessfile.write(abyte0);
        cachedgraphicinstance.setTempOffset((int)l);
        cachedgraphicinstance.setPersisted(true);
        // Checks that exactly size bytes landed at the end of the file, so tempOffset plus size is
        // the new file length.
        CrystalAssert.assertTrue(cachedgraphicinstance.getSize() == bufferedrandomaccessfile.length() - l);
        // Keeps the tracked temp length in step with the bytes just appended.
        tempStreamInfo.setLength(tempStreamInfo.getLength() + cachedgraphicinstance.getSize());
    }

    /**
     * The check is written as size > streamSize - offset so it cannot overflow. For example, with
     * streamSize 100, offset 90 and size 20, the check finds 20 > 10 and throws; offset 150 is
     * caught by offset > streamSize before the subtraction.
     */
    private void checkStoredRange(CachedGraphicInstance cachedgraphicinstance)
        throws IOException
    {
        DocumentNode documentnode = (DocumentNode)getStorageEntry().getEntry(valueStreamPath);
        int streamSize = documentnode.Q().T();
        int offset = cachedgraphicinstance.getPermanentOffset();
        int size = cachedgraphicinstance.getSize();
        if(offset < 0 || size < 0 || offset > streamSize || size > streamSize - offset)
            throw new IOException("Dynamic graphic instance '" + cachedgraphicinstance + "' lies outside the value stream.");
    }

    /**
     * Copies size bytes from tempOffset in the temp file into the staging file through the
     * encrypting stream options, and records where they landed.
     */
    private void writeInstanceValue(CachedGraphicInstance cachedgraphicinstance, RandomAccessPhysicalFile randomaccessphysicalfile)
        throws IOException
    {
        BufferedRandomAccessFile bufferedrandomaccessfile = openValueFile();
        StreamBuilder.StreamOptions streamoptions = createStreamOptions();
        long l = randomaccessphysicalfile.getFilePointer();
        int i = StreamBuilder.copyRangeToFile(bufferedrandomaccessfile, cachedgraphicinstance.getTempOffset(), cachedgraphicinstance.getSize(), streamoptions, randomaccessphysicalfile);
        CrystalAssert.assertTrue(l <= 0x7fffffffL);
        cachedgraphicinstance.setPermanentOffset((int)l);
        // The count returned by the copy is kept apart from size; the index stores both, and
        // migration reads size bytes back.
        cachedgraphicinstance.setPermanentSize(i);
    }

    /**
     * Runs once per class load, so both stream paths are fixed from version 0 here.
     */
    static 
    {
        log = Logger.getLogger("com.jalrolor.reports.dataengine");
        defaultOffset = 0;
        valueStreamVersion = 0;
        valueStreamPath = "DynamicGraphicValueStream " + valueStreamVersion + "l";
        indexStreamVersion = 0;
        indexStreamPath = "DynamicGraphicIndexStream " + indexStreamVersion + "l";
    }

    /**
     * Recency list kept in a LinkedList: moveToEnd appends, so the head is the oldest entry.
     * Lookups go through CachedGraphicInstance.equals and so match by key.
     */
    private static class InstanceLruCache
    {

        List entries;

        boolean contains(CachedGraphicInstance cachedgraphicinstance)
        {
            boolean flag = entries.contains(cachedgraphicinstance);
            return flag;
        }

        /**
         * Removing before adding keeps each key in the list at most once.
         */
        boolean moveToEnd(CachedGraphicInstance cachedgraphicinstance)
        {
            if(entries.contains(cachedgraphicinstance))
                entries.remove(cachedgraphicinstance);
            boolean flag = entries.add(cachedgraphicinstance);
            return flag;
        }

        /**
         * LinkedList.get(0) throws IndexOutOfBoundsException on an empty list, so callers must
         * check size first.
         */
        CachedGraphicInstance getOldest()
        {
            CachedGraphicInstance cachedgraphicinstance = (CachedGraphicInstance)entries.get(0);
            return cachedgraphicinstance;
        }

        /**
         * Passing null makes remove pick the head entry.
         */
        boolean removeOldest()
        {
            boolean flag = remove(null);
            return flag;
        }

        boolean remove(CachedGraphicInstance cachedgraphicinstance)
        {
            CachedGraphicInstance cachedgraphicinstance1 = cachedgraphicinstance;
            if(cachedgraphicinstance1 == null)
                cachedgraphicinstance1 = getOldest();
            if(cachedgraphicinstance1 == null)
                return false;
            if(DynamicGraphicInstanceManager.log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Removing dynamic graphic instance with key='");
                stringbuilder.append(cachedgraphicinstance1.getKey());
                stringbuilder.append("' from LRU cache.");
                DynamicGraphicInstanceManager.log.debug(stringbuilder);
            }
            entries.remove(cachedgraphicinstance1);
            return true;
        }

        void clear()
        {
            if(DynamicGraphicInstanceManager.log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Removing all ");
                stringbuilder.append(entries.size());
                stringbuilder.append(" dynamic graphic instances from LRU cache.");
                DynamicGraphicInstanceManager.log.debug(stringbuilder);
            }
            entries.clear();
        }

        int size()
        {
            int i = entries.size();
            return i;
        }

        /**
         * Sums getLoadedSize over the list, so only entries with a loaded value count; for
         * example, two loaded entries of 100 and 60 bytes plus one unloaded give 160.
         */
        int getMemoryUsage()
        {
            int i = 0;
            CachedGraphicInstance cachedgraphicinstance;
            for(Iterator iterator = entries.iterator(); iterator.hasNext(); i += cachedgraphicinstance.getLoadedSize())
                cachedgraphicinstance = (CachedGraphicInstance)iterator.next();

            if(DynamicGraphicInstanceManager.log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Memory used by LRU cache: ");
                stringbuilder.append(i);
                stringbuilder.append(" bytes.");
                DynamicGraphicInstanceManager.log.debug(stringbuilder);
            }
            return i;
        }

        InstanceLruCache()
        {
            entries = new LinkedList();
        }
    }

    /**
     * One graphic entry: key, optional in-memory value, plain size, a temp-file position with a
     * persisted flag, and the stored stream's offset and size.
     */
    private static class CachedGraphicInstance
    {

        private String key;
        private BinaryValue value;
        private int size;
        private boolean persisted;
        /**
         * 0x7fffffff marks an entry with no copy in the temp file yet.
         */
        private int tempOffset;
        /**
         * Byte count written to the stored value stream, as returned by the copy in
         * writeInstanceValue.
         */
        private int permanentSize;
        private int permanentOffset;

        /**
         * Used only in debug logging when entries are read or written.
         */
        private void appendDescription(StringBuilder stringbuilder)
        {
            stringbuilder.append("key='");
            stringbuilder.append(key);
            stringbuilder.append("', size='");
            stringbuilder.append(size);
            stringbuilder.append("', permanent offset='");
            stringbuilder.append(permanentOffset);
            stringbuilder.append("', permanent size='");
            stringbuilder.append(permanentSize);
            stringbuilder.append("'.");
        }

        /**
         * Prints the key, or "Null" when there is none.
         */
        public String toString()
        {
            if(key == null)
                return "Null";
            else
                return key;
        }

        /**
         * Equality depends only on the key, matching the map's keys, so a rebuilt instance with
         * the same key is found in the LRU list.
         */
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(obj == null || obj.getClass() != getClass())
                return false;
            CachedGraphicInstance cachedgraphicinstance = (CachedGraphicInstance)obj;
            if(!key.equals(cachedgraphicinstance.getKey()))
                return false;
            else
                return true;
        }

        /**
         * Consistent with equals: the hash is 7 * 31 + key.hashCode(), so equal keys hash alike.
         */
        public int hashCode()
        {
            int i = 7;
            i = 31 * i + key.hashCode();
            return i;
        }

        /**
         * Orders two instances by key using the caller's comparator.
         */
        public int compareKey(Object obj, Comparator comparator)
        {
            CachedGraphicInstance cachedgraphicinstance = (CachedGraphicInstance)obj;
            int i = comparator.compare(key, cachedgraphicinstance.getKey());
            return i;
        }

        boolean isPersisted()
        {
            return persisted;
        }

        void setPersisted(boolean flag)
        {
            persisted = flag;
        }

        BinaryValue getValue()
        {
            return value;
        }

        void setValue(BinaryValue binaryvalue)
        {
            value = binaryvalue;
        }

        String getKey()
        {
            return key;
        }

        void setKey(String s)
        {
            key = s;
        }

        int getPermanentOffset()
        {
            return permanentOffset;
        }

        void setPermanentOffset(int i)
        {
            permanentOffset = i;
        }

        int getTempOffset()
        {
            return tempOffset;
        }

        void setTempOffset(int i)
        {
            tempOffset = i;
        }

        int getPermanentSize()
        {
            return permanentSize;
        }

        void setPermanentSize(int i)
        {
            permanentSize = i;
        }

        int getSize()
        {
            return size;
        }

        void setSize(int i)
        {
            size = i;
        }

        /**
         * Returns size when a value is loaded and 0 otherwise; a loaded value whose length differs
         * from size fails the assertion.
         */
        int getLoadedSize()
        {
            int i = 0;
            if(value != null)
            {
                CrystalAssert.assertTrue(value.length() == size);
                i = size;
            }
            return i;
        }

        /**
         * Field order must match write: key, size, permanent offset, permanent size.
         */
        void read(ITslvInputRecordArchive itslvinputrecordarchive)
            throws SaveLoadException
        {
            itslvinputrecordarchive.loadNextRecord(125, 1793, 124);
            key = itslvinputrecordarchive.loadString();
            size = itslvinputrecordarchive.loadInt32();
            permanentOffset = itslvinputrecordarchive.loadInt32();
            permanentSize = itslvinputrecordarchive.loadInt32();
            itslvinputrecordarchive.skipRestOfRecord();
            if(DynamicGraphicInstanceManager.log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Loaded dynamic graphic instance. ");
                appendDescription(stringbuilder);
                DynamicGraphicInstanceManager.log.debug(stringbuilder);
            }
        }

        /**
         * Stores the fields readIndex expects, in the order read uses.
         */
        void write(ITslvOutputRecordArchive itslvoutputrecordarchive)
            throws SaveLoadException
        {
            itslvoutputrecordarchive.startRecord(125, 1793, 4);
            itslvoutputrecordarchive.storeString(key);
            itslvoutputrecordarchive.storeInt32(size);
            itslvoutputrecordarchive.storeInt32(permanentOffset);
            itslvoutputrecordarchive.storeInt32(permanentSize);
            itslvoutputrecordarchive.endRecord();
            if(DynamicGraphicInstanceManager.log.isDebugEnabled())
            {
                StringBuilder stringbuilder = new StringBuilder("Storing dynamic graphic instance. ");
                appendDescription(stringbuilder);
                DynamicGraphicInstanceManager.log.debug(stringbuilder);
            }
        }

        /**
         * The new instance has no value and is unpersisted, so the first read migrates it from the
         * stored stream.
         */
        static CachedGraphicInstance load(ITslvInputRecordArchive itslvinputrecordarchive)
            throws SaveLoadException
        {
            CachedGraphicInstance cachedgraphicinstance = new CachedGraphicInstance();
            cachedgraphicinstance.read(itslvinputrecordarchive);
            return cachedgraphicinstance;
        }

        /**
         * Defaults: not persisted, temp offset 0x7fffffff, permanent offset defaultOffset; read
         * then fills the stored fields.
         */
        private CachedGraphicInstance()
        {
            key = null;
            value = null;
            size = 0;
            persisted = false;
            tempOffset = 0x7fffffff;
            permanentSize = 0;
            permanentOffset = DynamicGraphicInstanceManager.defaultOffset;
        }

        /**
         * Same defaults as the other constructor, then sets key, value and size; putValue passes
         * the value's own length as size.
         */
        private CachedGraphicInstance(String s, BinaryValue binaryvalue, int i)
        {
            key = null;
            value = null;
            size = 0;
            persisted = false;
            tempOffset = 0x7fffffff;
            permanentSize = 0;
            permanentOffset = DynamicGraphicInstanceManager.defaultOffset;
            key = s;
            value = binaryvalue;
            size = i;
        }
    }

}
