/*
 * Holds the image bytes of dynamic graphics by string key and moves them between memory, one
 * shared temporary file, and two streams in a POI directory. A lookup tries the key map, then an
 * external provider, then ImageRetriever. The instance found goes to the tail of an in-memory LRU
 * list, and once that list passes ten entries the head is written to the temporary file and its
 * bytes are dropped. Instances read from a saved report start with no bytes and are decompressed
 * from the stored value stream on first use. Saving writes a value stream and an index stream
 * (key, size, offset, stored size), and loading reads the index back.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.D;
import com.dranetor.reports.common.B.H;
import com.dranetor.reports.common.ImageRetriever;
import com.dranetor.reports.common.ImageRetrieverException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TmpStreamInfo;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class DynamicGraphicInstanceManager
{

    private static final Logger logger;
    /**
     * Upper bound on instances whose bytes stay in memory; spillExcessObjectInstances tests
     * against the same value, written there as the literal 10.
     */
    private static final int MaxInstancesAllowedForObjectInstances = 10;
    private static final int DynamicGraphicInstanceManagerStreamVersion = 4352;
    /**
     * Appended to the base text to form the value stream name; nothing in this class assigns it
     * after initialization, so the name is built from 0.
     */
    private static int DynamicGraphicInstanceValueStreamID = 0;
    private static final String DynamicGraphicInstanceValueStreamNameBase = "DynamicGraphicValueStream";
    private static final String DynamicGraphicInstanceValueStreamName;
    private static int DynamicGraphicInstanceIndexStreamID = 0;
    private static final String DynamicGraphicInstanceIndexStreamNameBase = "DynamicGraphicIndexStream";
    private static final String DynamicGraphicInstanceIndexStreamName;
    private IReportDefinition reportDefinition;
    /**
     * Every known instance by key, whether its bytes are in memory, in the temp file or only in
     * the permanent stream; this map, not the LRU list, decides what store writes.
     */
    private Map<String, DynamicGraphicInstance> instanceMap;
    /**
     * Instances whose bytes are currently in memory, in use order; the head is the least recently
     * used and the first to be spilled.
     */
    private DynamicGraphicInstanceCache instanceCache;
    /**
     * Names the shared temporary file through its type; every instance written there sits at its
     * own tmpOffset.
     */
    private TmpStreamInfo valueTempStreamInfo;
    /**
     * Directory whose permanent value stream unspilled instances are decompressed from; store
     * replaces it with the document's storage after a normal save.
     */
    private DirectoryEntry storage;
    /**
     * True while the instances match what storage already holds, so store may copy the value
     * stream byte for byte instead of rebuilding it.
     */
    private boolean pristine;
    private IDynamicInstanceValueProvider externalDynamicInstanceValueProvider;
    /**
     * Type under which the temp file manager hands out the value temp stream; initializeStreams
     * puts it into valueTempStreamInfo.
     */
    private static final TempFileManager2.TempFileType DYNAMIC_GRAPHIC_VALUE_TEMP_FILE_TYPE;


    /**
     * The stream type is set before anything can reach the temp file manager, because
     * getValueTempFileBuffer asks for the stream by that type.
     */
    DynamicGraphicInstanceManager(IReportDefinition oReportDefinition, DirectoryEntry oStorage)
    {
        this.reportDefinition = null;
        this.instanceMap = new HashMap<String, DynamicGraphicInstance>(0);
        this.instanceCache = new DynamicGraphicInstanceCache();
        this.valueTempStreamInfo = new TmpStreamInfo();
        this.storage = null;
        this.pristine = true;
        this.externalDynamicInstanceValueProvider = null;
        this.reportDefinition = oReportDefinition;
        this.storage = oStorage;
        this.initializeStreams();
    }


    private void initializeStreams()
    {
        this.valueTempStreamInfo.setStreamType(DYNAMIC_GRAPHIC_VALUE_TEMP_FILE_TYPE);
    }


    /**
     * Disposes the current external provider through the setter, forgets every instance and
     * empties the LRU list; the stream type is set again so later temp file lookups still use it.
     */
    void destroy()
    {
        this.setExternalDynamicInstanceValueProvider(null);
        this.instanceMap.clear();
        this.instanceCache.removeAll();
        this.initializeStreams();
    }


    private boolean isPristine()
    {
        return this.pristine;
    }


    private void setPristine(boolean bIsPristine)
    {
        this.pristine = bIsPristine;
    }


    /**
     * The previous provider is disposed before it is replaced, so passing null simply releases the
     * current one.
     */
    void setExternalDynamicInstanceValueProvider(IDynamicInstanceValueProvider oExternalDynamicInstanceValueProvider)
    {
        if (this.externalDynamicInstanceValueProvider != null)
        {
            this.externalDynamicInstanceValueProvider.dispose();
        }
        this.externalDynamicInstanceValueProvider = oExternalDynamicInstanceValueProvider;
    }


    private RandomAccessStorage getValueTempFileBuffer() throws IOException
    {
        // The stream is looked up by type on each call, so every spill, reload and rebuild asks
        // the temp file manager for the stream under the same type.
        return this.getDataSourceManager().getTempFileManager().getStream(this.valueTempStreamInfo.getStreamType());
    }


    private IDataSourceManager getDataSourceManager()
    {
        return this.reportDefinition.getDocument().getDataSourceManager();
    }


    /**
     * The document's current storage, which store writes to and the index stream is loaded from;
     * it can differ from the storage field, which store updates only after a normal save.
     */
    private DirectoryEntry getNewStorage()
    {
        return this.reportDefinition.getDocument().getStorage();
    }


    private DirectoryEntry getStorage()
    {
        return this.storage;
    }


    private void setStorage(DirectoryEntry oStorage)
    {
        this.storage = oStorage;
    }


    /**
     * A new object is built on each call and carries the document's current encryption key, so
     * streams written after a key change use the new key.
     */
    private H getEncryptionInfo()
    {
        H oEncryptionInfo = new H();
        oEncryptionInfo.E = true;
        oEncryptionInfo.F = this.reportDefinition.getDocument().getEncryptionKey();
        oEncryptionInfo.B = D.E;
        return oEncryptionInfo;
    }


    /**
     * Resolution order is instance map, then external provider, then ImageRetriever relative to
     * the main document's folder; the instance found is then moved to the LRU tail, reloaded first
     * if its bytes were spilled.
     */
    BinaryValue getDynamicInstanceValue(String strKey) throws SaveLoadException
    {
        DynamicGraphicInstance oInstance = null;
        try
        {
            if (this.instanceMap.containsKey(strKey))
            {
                if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Found dynamic graphic instance in cache with key='");
                    sb.append(strKey);
                    sb.append("'.");
                    DynamicGraphicInstanceManager.logger.debug(sb);
                }
                oInstance = this.instanceMap.get(strKey);
            }
            else
            {
                if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Could not find dynamic graphic instance in cache with key='");
                    sb.append(strKey);
                    sb.append("'.");
                    DynamicGraphicInstanceManager.logger.debug(sb);
                }
                if (this.externalDynamicInstanceValueProvider != null)
                {
                    BinaryValue oExternalValue = this.externalDynamicInstanceValueProvider.getDynamicInstanceValue(strKey);
                    // A null from the provider falls through to ImageRetriever below.
                    if (oExternalValue != null)
                    {
                        oInstance = new DynamicGraphicInstance(strKey, oExternalValue, oExternalValue.getLength());
                        // Provider values enter the map, which clears pristine, and reach the LRU
                        // list only through cacheObjectInstance below.
                        this.addObjectInstance(oInstance);
                    }
                }
                if (oInstance == null)
                {
                    oInstance = this.createObjectInstance(strKey);
                }
            }
            assert oInstance != null;
            // The instance is now at the tail and spilling starts at the head, so the bytes
            // returned below stay in memory: with 11 entries, only the head entry is spilled.
            this.cacheObjectInstance(oInstance);
            this.spillExcessObjectInstances();
        }
        catch (ImageRetrieverException oIRE)
        {
            DynamicGraphicInstanceManager.logger.error(oIRE);
            throw new SaveLoadException("", oIRE);
        }
        catch (IOException oIOE)
        {
            DynamicGraphicInstanceManager.logger.error(oIOE);
            throw new SaveLoadException("JRC00000185", "", oIOE);
        }
        return oInstance.getData();
    }


    Set<String> getCachedDynamicInstanceKeys()
    {
        // This is the HashMap's live key view, so instances added later show up in a set a caller
        // already holds.
        return this.instanceMap.keySet();
    }


    /**
     * Looks only in the map: an unknown key gives null without asking the provider or
     * ImageRetriever. Spilled bytes are reloaded, but the instance's place in the LRU list is left
     * as it is.
     */
    BinaryValue getCachedDynamicInstanceValue(String strKey) throws SaveLoadException
    {
        try
        {
            DynamicGraphicInstance oInstance = this.instanceMap.get(strKey);
            if (oInstance == null)
            {
                return null;
            }
            if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Found dynamic graphic instance in cache with key='");
                sb.append(strKey);
                sb.append("'.");
                DynamicGraphicInstanceManager.logger.debug(sb);
            }
            if (oInstance.getData() == null)
            {
                this.loadObjectInstance(oInstance);
            }
            return oInstance.getData();
        }
        catch (IOException ioe)
        {
            throw new SaveLoadException("JRC00003836", null, ioe);
        }
    }


    /**
     * Each add clears pristine, including the adds loadIndices makes, which is why load sets
     * pristine back afterwards.
     */
    private void addObjectInstance(DynamicGraphicInstance oInstance)
    {
        String strKey = oInstance.getKey();
        CrystalAssert.ASSERT(!this.instanceMap.containsKey(strKey));
        this.instanceMap.put(strKey, oInstance);
        this.setPristine(false);
    }


    /**
     * Registers an instance known only by its place in the permanent value stream; it has no bytes
     * and is not spilled, so its first load decompresses nSize bytes starting at nRealOffset.
     */
    void addObjectInstance(String strKey, int nSize, int nRealOffset, int nRealSize)
    {
        DynamicGraphicInstance oInstance = new DynamicGraphicInstance(strKey, nSize, nRealOffset, nRealSize);
        this.addObjectInstance(oInstance);
    }


    /**
     * Base folder for image keys: empty text when the main document has no path, the path itself
     * if it names a folder, otherwise its parent, so /reports/a.rpt gives /reports.
     */
    private String getMainDocumentPath()
    {
        String mainPath = this.reportDefinition.getDocument().getMainReportDocument().getPathName();
        if (mainPath == null)
        {
            return StringUtil.EMPTY_STRING;
        }
        File mainFile = new File(mainPath);
        if (mainFile.isDirectory())
        {
            return mainPath;
        }
        return mainFile.getParent();
    }


    /**
     * The length of the retrieved image becomes the instance size. The LRU add here puts it at the
     * tail, and the caller's later add only moves it to the tail again, because add first removes
     * an equal entry.
     */
    private DynamicGraphicInstance createObjectInstance(String strKey) throws ImageRetrieverException
    {
        BinaryValue oRetrievedImage = ImageRetriever.retrieveImage(strKey, this.getMainDocumentPath());
        DynamicGraphicInstance oDGInstance = new DynamicGraphicInstance(strKey, oRetrievedImage, oRetrievedImage.getLength());
        this.addObjectInstance(oDGInstance);
        this.instanceCache.add(oDGInstance);
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Retrieved dynamic graphic at '");
            sb.append(strKey);
            sb.append("' and added it to the cache successfully.");
            DynamicGraphicInstanceManager.logger.debug(sb);
        }
        return oDGInstance;
    }


    /**
     * Precondition: the bytes are in memory and the size is positive. An instance already spilled
     * has its bytes in the temp file at tmpOffset, so only a first spill writes.
     */
    private void spillObjectInstance(DynamicGraphicInstance oInstance) throws IOException
    {
        assert oInstance != null && oInstance.getData() != null && oInstance.getSize() > 0;
        if (!oInstance.isSpilled())
        {
            RandomAccessStorage rasFile = this.getValueTempFileBuffer();
            // Appending at the end keeps the tmpOffsets of earlier instances valid; with the file
            // 4096 bytes long, the bytes land at offset 4096.
            rasFile.seek(rasFile.length());
            long lOffset = rasFile.getFilePointer();
            // The offset is kept as an int, so it must not pass Integer.MAX_VALUE.
            CrystalAssert.ASSERT(lOffset <= 2147483647L);
            byte[] pAllocatedInstanceBytes = oInstance.getData().getAllBytes();
            rasFile.write(pAllocatedInstanceBytes, 0, pAllocatedInstanceBytes.length);
            oInstance.setSpilled(true);
            oInstance.setTmpOffset((int) lOffset);
        }

        // Removing from the cache drops the instance from the LRU list, and its data reference
        // is cleared, so a later cacheObjectInstance reloads it from the temp file.
        this.instanceCache.remove(oInstance);
        oInstance.setData(null);
    }


    /**
     * Evicts from the head of the LRU list until ten entries remain; with 12 entries, the two
     * least recently used are spilled.
     */
    private void spillExcessObjectInstances() throws IOException
    {
        while (this.instanceCache.getSize() > 10)
        {
            DynamicGraphicInstance oCandidate = this.instanceCache.next();
            if (oCandidate == null)
            {
                return;
            }
            this.spillObjectInstance(oCandidate);
        }
    }


    /**
     * Leaves every instance spilled, which compressV110ValueToPermanentStream relies on, because
     * it reads each instance from the temp file at tmpOffset.
     */
    private void spillAllObjectInstances() throws IOException, SaveLoadException
    {
        for (DynamicGraphicInstance oInstance : this.instanceMap.values())
        {
            if (!oInstance.isSpilled())
            {
                // For an instance from a saved report, caching decompresses it into the temp file
                // and marks it spilled, so the spill that follows writes nothing and only drops
                // the bytes; an instance held in memory is appended by the spill.
                this.cacheObjectInstance(oInstance);
                this.spillObjectInstance(oInstance);
            }
        }
    }


    /**
     * A spilled instance is reloaded before it enters the list, so every LRU entry has bytes when
     * spillObjectInstance runs on it.
     */
    private void cacheObjectInstance(DynamicGraphicInstance oInstance) throws IOException, SaveLoadException
    {
        if (oInstance.getData() != null)
        {
            this.instanceCache.add(oInstance);
            return;
        }
        this.loadObjectInstance(oInstance);
        this.instanceCache.add(oInstance);
    }


    private void loadObjectInstance(DynamicGraphicInstance oInstance) throws IOException
    {
        // An instance never placed in the temp file is first decompressed into it from the
        // permanent stream, so the read below always goes through the temp file.
        if (!oInstance.isSpilled())
        {
            this.decompressV110ValueToTemporaryStream(oInstance);
        }
        RandomAccessStorage rasFile = this.getValueTempFileBuffer();
        CrystalAssert.ASSERT(oInstance.getTmpOffset() != Integer.MAX_VALUE && oInstance.getSize() > 0);
        // Rejects a record whose size does not fit after its offset: size 500 at offset 1000 in a
        // 1400-byte file leaves only 400 bytes and throws. The comparison is done in long, so the
        // sum cannot wrap.
        if (oInstance.getSize() < 0 || oInstance.getTmpOffset() < 0
                || (long) oInstance.getSize() > rasFile.length() - oInstance.getTmpOffset())
        {
            throw new IOException("Dynamic graphic instance '" + oInstance + "' exceeds the stored data.");
        }
        rasFile.seek(oInstance.getTmpOffset());
        CrystalAssert.ASSERT(rasFile.getFilePointer() == oInstance.getTmpOffset());
        byte[] pAllocatedInstanceBytes = new byte[oInstance.getSize()];
        DataPump.pump(rasFile, pAllocatedInstanceBytes, pAllocatedInstanceBytes.length);
        oInstance.setData(BinaryValue.makeSimpleImmutableBinaryValue(pAllocatedInstanceBytes));
    }


    /**
     * Writes to the document's current storage. With no instances, only the archive record is
     * written; otherwise the value stream is either copied unchanged or rebuilt from the temp
     * file, and the index stream follows.
     */
    void store(V oArchive) throws SaveLoadException
    {
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Storing Dynamic Graphic Instance Manager...");
        }
        try
        {
            if (!this.isPristine())
            {
                // Rebuilding reads every instance from the temp file, so all of them must be
                // spilled first.
                this.spillAllObjectInstances();
            }
            DirectoryEntry newStorage = this.getNewStorage();
            DirectoryEntry oldStorage = this.getStorage();
            if (!this.instanceMap.isEmpty())
            {
                if (this.isPristine())
                {
                    // Nothing has changed since load or the last save, so the stored offsets still
                    // hold and the whole old value stream, from offset 0 to its full size, is
                    // copied through a temporary file into the new storage.
                    DocumentEntry documentEntry = (DocumentEntry) oldStorage.getEntry(DynamicGraphicInstanceValueStreamName);
                    int nOffset = 0;
                    int nSize = ((DocumentNode) documentEntry).getDocument().getSize();
                    File file = File.createTempFile("JPE", "tmp");
                    RandomAccessPhysicalFile accessFile = new RandomAccessPhysicalFile(file, "rw");
                    try
                    {
                        String streamName = DynamicGraphicInstanceValueStreamName;
                        StreamBuilder.copyStream(streamName, nOffset, nSize, oldStorage, accessFile);
                        StreamBuilder.saveToStorage(this.getNewStorage(), streamName, accessFile);
                    }
                    finally
                    {
                        // The temporary file is closed and deleted even if the copy fails.
                        accessFile.close();
                        file.delete();
                    }
                }
                else
                {
                    this.storeValueStream();
                }
                // Written after the value stream, because a rebuild sets each instance's pmtOffset
                // and pmtSize, which the index records.
                this.storeIndexStream();
            }
            oArchive.A(6201, 3072, 1);
            oArchive.A();
            // A save-copy-as leaves storage and pristine as they were, so this manager keeps
            // decompressing from its previous storage.
            if (!this.reportDefinition.getDocument().doingSaveCopyAs())
            {
                this.setStorage(newStorage);
                this.setPristine(true);
            }
        }
        catch (IOException oIOE)
        {
            DynamicGraphicInstanceManager.logger.error(oIOE);
            throw new SaveLoadException("JRC00000186", "", oIOE);
        }
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Finished storing dynamic graphic instance manager.");
        }
    }


    /**
     * Builds a manager on the given storage and reads its index; read failures come out as
     * SaveLoadException.
     */
    static DynamicGraphicInstanceManager Load(L oArchive, IReportDefinition oReportDefinition, DirectoryEntry oStorage)
            throws SaveLoadException
    {
        DynamicGraphicInstanceManager instanceManager = new DynamicGraphicInstanceManager(oReportDefinition, oStorage);
        return instanceManager.load(oArchive) ? instanceManager : null;
    }


    private boolean load(L oArchive) throws SaveLoadException
    {
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Loading Dynamic Graphic Instance Manager...");
        }
        try
        {
            oArchive.A(6201, 3072, 6001);
            oArchive.A();
            this.loadIndexStream();
            // Set after the index is read, since each instance added there cleared it.
            this.setPristine(true);
        }
        catch (IOException oIOE)
        {
            DynamicGraphicInstanceManager.logger.error(oIOE);
            throw new SaveLoadException("JRC00000187", "", oIOE);
        }
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Finished loading dynamic graphic instance manager.");
        }
        return true;
    }


    /**
     * Compresses every instance from the temp file into one temporary storage, back to back, then
     * saves that under the value stream name; on failure, the log names the instance that was
     * being written.
     */
    private void storeValueStream() throws SaveLoadException, IOException
    {
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Storing dynamic graphic instance manager values stream...");
        }
        DynamicGraphicInstance dgInstance = null;
        File file = File.createTempFile("JPE", "tmp");
        TempRandomAccessStorage tmpFile = new TempRandomAccessStorage();
        try
        {
            for (DynamicGraphicInstance instance : this.instanceMap.values())
            {
                dgInstance = instance;
                this.compressV110ValueToPermanentStream(dgInstance, tmpFile);
            }
            StreamBuilder.saveToStorage(this.getNewStorage(), DynamicGraphicInstanceManager.DynamicGraphicInstanceValueStreamName, new RandomAccessStorageSeekableDataOutput(tmpFile));
        }
        catch (IOException ioe)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to store dynamic graphic instance '");
            sb.append(dgInstance);
            sb.append("' in the permanent stream. ");
            sb.append(ioe);
            DynamicGraphicInstanceManager.logger.error(sb);
            throw ioe;
        }
        finally
        {
            tmpFile.close();
            file.delete();
        }
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Finished storing dynamic graphic instance manager values stream.");
        }
    }


    private void storeIndexStream() throws IOException, SaveLoadException
    {
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Storing dynamic graphic instance manager index stream...");
        }
        // The index uses the same encryption settings as the value stream, with the document's
        // current key.
        V oArchive = StreamBuilder.getOutputArchive(this.getNewStorage(), DynamicGraphicInstanceManager.DynamicGraphicInstanceIndexStreamName, 3072, this.getEncryptionInfo());
        try
        {
            this.storeIndices(oArchive);
        }
        finally
        {
            oArchive.close();
        }
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Finished storing dynamic graphic instance manager index stream.");
        }
    }


    /**
     * The count goes before the records so loadIndices knows how many to read; records follow map
     * iteration order, which is harmless because instances are found by key.
     */
    private void storeIndices(V oArchive) throws SaveLoadException
    {
        oArchive.A(6202, 3072, 4);
        oArchive.storeInt32(this.instanceMap.size());
        oArchive.A();
        for (DynamicGraphicInstance oInstance : this.instanceMap.values())
        {
            oInstance.store(oArchive);
        }
        oArchive.A(6203, 3072, 0);
        oArchive.A();
    }


    private void loadIndexStream() throws SaveLoadException, IOException
    {
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Loading dynamic graphic instance manager index stream...");
        }
        L oArchive = null;
        try
        {
            // A missing index stream surfaces as FileNotFoundException and means the report holds
            // no dynamic graphics; the map then stays empty.
            oArchive = StreamBuilder.getArchive(this.getNewStorage(), DynamicGraphicInstanceManager.DynamicGraphicInstanceIndexStreamName, 3072, this.getEncryptionInfo());
        }
        catch (FileNotFoundException oFNFE)
        {
            if (DynamicGraphicInstanceManager.logger.isInfoEnabled())
            {
                DynamicGraphicInstanceManager.logger.info("There are no dynamic graphics stored in the report.");
            }
        }
        if (oArchive != null)
        {
            try
            {
                this.loadIndices(oArchive);
            }
            finally
            {
                oArchive.close();
            }
        }
        if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
        {
            DynamicGraphicInstanceManager.logger.debug("Finished loading dynamic graphic instance manager index stream.");
        }
    }


    /**
     * Reads the count, then that many records; a key already in the map trips the assertion in
     * addObjectInstance.
     */
    private void loadIndices(L oArchive) throws SaveLoadException
    {
        oArchive.A(6202, 3072, 6001);
        int nCount = oArchive.loadInt32();
        if (DynamicGraphicInstanceManager.logger.isInfoEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("There are ");
            sb.append(nCount);
            sb.append(" instances in the report.");
            DynamicGraphicInstanceManager.logger.info(sb);
        }
        oArchive.A();
        for (int nIndex = 0; nIndex < nCount; ++nIndex)
        {
            DynamicGraphicInstance oInstance = DynamicGraphicInstance.Load(oArchive);
            this.addObjectInstance(oInstance);
        }
        oArchive.A(6203, 3072, 6001);
        oArchive.A();
    }


    /**
     * Permanent value streams are compressed and encrypted; reading and writing both take these
     * options, so the two sides agree on the format.
     */
    private StreamBuilder.StreamOptions getStreamOptionsForPmtValueStream()
    {
        StreamBuilder.StreamOptions oStreamOptions = new StreamBuilder.StreamOptions();
        oStreamOptions.isCompressed = true;
        oStreamOptions.encryptionInfo = this.getEncryptionInfo();
        return oStreamOptions;
    }


    /**
     * Reads size uncompressed bytes at pmtOffset from the value stream in the storage field,
     * appends them to the temp file and marks the instance spilled. A 3000-byte image appended to
     * a 5000-byte file gets tmpOffset 5000, and the recorded stream length grows by 3000.
     */
    private void decompressV110ValueToTemporaryStream(DynamicGraphicInstance oInstance) throws IOException
    {
        StreamBuilder.StreamOptions oStreamOptions = this.getStreamOptionsForPmtValueStream();
        InputStream pis = StreamBuilder.getStream(this.getStorage(), DynamicGraphicInstanceManager.DynamicGraphicInstanceValueStreamName, oInstance.getPmtOffset(), oStreamOptions);
        byte[] pData;
        try
        {
            pData = readInstanceBytes(pis, oInstance.getSize());
        }
        finally
        {
            // Closed in finally, so a short read does not leave the stream open.
            pis.close();
        }
        RandomAccessStorage rasFile = this.getValueTempFileBuffer();
        rasFile.seek(rasFile.length());
        long lOffset = rasFile.getFilePointer();
        CrystalAssert.ASSERT(lOffset <= 2147483647L);
        rasFile.write(pData, 0, pData.length);
        oInstance.setTmpOffset((int) lOffset);
        oInstance.setSpilled(true);
        CrystalAssert.ASSERT(oInstance.getSize() == rasFile.length() - lOffset);
        this.valueTempStreamInfo.setStreamLength(this.valueTempStreamInfo.getStreamLength() + oInstance.getSize());
    }


    /**
     * Reads exactly nSize bytes in chunks of at most 8192, so 20000 is read as 8192, 8192 and
     * 3616. A stream that ends early throws EOFException, and a negative size throws before any
     * read.
     */
    private static byte[] readInstanceBytes(InputStream pis, int nSize) throws IOException
    {
        if (nSize < 0)
        {
            throw new IOException("Invalid dynamic graphic instance size: " + nSize);
        }
        // The initial capacity is capped at 8192, so a large size taken from the index allocates
        // memory only as bytes arrive.
        ByteArrayOutputStream oBytes = new ByteArrayOutputStream(Math.min(nSize, 8192));
        byte[] pBuffer = new byte[8192];
        int nRemaining = nSize;
        while (nRemaining > 0)
        {
            int nRead = pis.read(pBuffer, 0, Math.min(pBuffer.length, nRemaining));
            if (nRead < 0)
            {
                throw new EOFException();
            }
            oBytes.write(pBuffer, 0, nRead);
            nRemaining -= nRead;
        }
        return oBytes.toByteArray();
    }


    /**
     * Compresses size bytes read from tmpOffset in the temp file and writes them at the target's
     * current position; that position becomes pmtOffset, and the count saveToStream returns
     * becomes pmtSize.
     */
    private void compressV110ValueToPermanentStream(DynamicGraphicInstance oInstance, RandomAccessStorage oDiskStorage) throws IOException
    {
        RandomAccessStorage rasFile = this.getValueTempFileBuffer();
        StreamBuilder.StreamOptions oStreamOptions = this.getStreamOptionsForPmtValueStream();
        long lOffset = oDiskStorage.getFilePointer();
        int nSize = StreamBuilder.saveToStream(rasFile, oInstance.getTmpOffset(), oInstance.getSize(), oStreamOptions, oDiskStorage);
        CrystalAssert.ASSERT(lOffset <= 2147483647L);
        oInstance.setPmtOffset((int) lOffset);
        oInstance.setPmtSize(nSize);
    }


    /**
     * Stream names are built here from the base text, the ID and a trailing l; load, store and
     * decompression all use these names.
     */
    static
    {
        logger = Logger.getLogger("com.dranetor.reports.dataengine.DynamicGraphicInstanceManager");


        DynamicGraphicInstanceValueStreamName = "DynamicGraphicValueStream " + DynamicGraphicInstanceManager.DynamicGraphicInstanceValueStreamID + "l";


        DynamicGraphicInstanceIndexStreamName = "DynamicGraphicIndexStream " + DynamicGraphicInstanceManager.DynamicGraphicInstanceIndexStreamID + "l";


        DYNAMIC_GRAPHIC_VALUE_TEMP_FILE_TYPE = new TempFileManager2.TempFileType("dgv", "Dynamic Graphic Value", true);
    }

    /**
     * LRU list of instances whose bytes are in memory: add moves an entry to the tail and next
     * gives the head. Membership uses DynamicGraphicInstance.equals, so it is decided by key, and
     * each contains or remove scans the list.
     */
    private static class DynamicGraphicInstanceCache
    {

        List<DynamicGraphicInstance> instances;


        DynamicGraphicInstanceCache()
        {
            this.instances = new LinkedList<DynamicGraphicInstance>();
        }


        boolean add(DynamicGraphicInstance oInstance)
        {
            if (this.instances.contains(oInstance))
            {
                this.instances.remove(oInstance);
            }
            return this.instances.add(oInstance);
        }


        DynamicGraphicInstance next()
        {
            return this.instances.get(0);
        }


        /**
         * A null argument removes the head entry instead.
         */
        boolean remove(DynamicGraphicInstance oInstance)
        {
            if (oInstance == null)
            {
                oInstance = this.next();
            }
            if (oInstance == null)
            {
                return false;
            }
            if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Removing dynamic graphic instance with key='");
                sb.append(oInstance.getKey());
                sb.append("' from LRU cache.");
                DynamicGraphicInstanceManager.logger.debug(sb);
            }
            this.instances.remove(oInstance);
            return true;
        }


        void removeAll()
        {
            if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Removing all ");
                sb.append(this.instances.size());
                sb.append(" dynamic graphic instances from LRU cache.");
                DynamicGraphicInstanceManager.logger.debug(sb);
            }
            this.instances.clear();
        }


        int getSize()
        {
            return this.instances.size();
        }
    }


    /**
     * One graphic: its key, uncompressed size, bytes while in memory, position in the temp file
     * once spilled, and offset and stored size in the permanent value stream.
     */
    private static class DynamicGraphicInstance
    {

        private String key;
        private BinaryValue data;
        private int size;
        private boolean spilled;
        private int tmpOffset;
        private int pmtSize;
        private int pmtOffset;


        private DynamicGraphicInstance()
        {
            this.key = null;
            this.data = null;
            this.size = 0;
            this.spilled = false;
            // Integer.MAX_VALUE marks an instance not yet placed in the temp file;
            // loadObjectInstance asserts that it has been replaced.
            this.tmpOffset = Integer.MAX_VALUE;
            this.pmtSize = 0;
            this.pmtOffset = 0;
        }


        /**
         * Built from bytes already in hand and not spilled, so its first spill appends it to the
         * temp file.
         */
        private DynamicGraphicInstance(String strKey, BinaryValue pbData, int nSize)
        {
            this.key = null;
            this.data = null;
            this.size = 0;
            this.spilled = false;
            this.tmpOffset = Integer.MAX_VALUE;
            this.pmtSize = 0;
            this.pmtOffset = 0;
            this.key = strKey;
            this.data = pbData;
            this.size = nSize;
        }


        private DynamicGraphicInstance(String strKey, int nSize, int nOffset, int nRealSize)
        {
            this.key = null;
            this.data = null;
            this.size = 0;
            this.spilled = false;
            this.tmpOffset = Integer.MAX_VALUE;
            this.pmtSize = 0;
            this.pmtOffset = 0;
            this.key = strKey;
            this.size = nSize;
            this.pmtOffset = nOffset;
            this.pmtSize = nRealSize;
        }


        static DynamicGraphicInstance Load(L oArchive) throws SaveLoadException
        {
            DynamicGraphicInstance instance = new DynamicGraphicInstance();
            instance.load(oArchive);
            return instance;
        }


        public String toString()
        {
            return this.key == null ? "Null" : this.key;
        }


        /**
         * Equality and hashCode use only the key, so the LRU list treats separate objects with the
         * same key as one entry; the hash is 31 times 7 plus the key's hash, that is 217 plus
         * key.hashCode().
         */
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || o.getClass() != this.getClass())
            {
                return false;
            }
            DynamicGraphicInstance other = (DynamicGraphicInstance) o;
            if (this.key.equals(other.getKey()))
            {
                return true;
            }
            return false;
        }


        public int hashCode()
        {
            int hashCode = 7;
            hashCode = 31 * hashCode + this.key.hashCode();
            return hashCode;
        }


        boolean isSpilled()
        {
            return this.spilled;
        }


        void setSpilled(boolean bSpilled)
        {
            this.spilled = bSpilled;
        }


        BinaryValue getData()
        {
            return this.data;
        }


        void setData(BinaryValue pbData)
        {
            this.data = pbData;
        }


        String getKey()
        {
            return this.key;
        }


        int getPmtOffset()
        {
            return this.pmtOffset;
        }


        void setPmtOffset(int nRealOffset)
        {
            this.pmtOffset = nRealOffset;
        }


        int getPmtSize()
        {
            return this.pmtSize;
        }


        void setPmtSize(int nRealSize)
        {
            this.pmtSize = nRealSize;
        }


        int getSize()
        {
            return this.size;
        }


        int getTmpOffset()
        {
            return this.tmpOffset;
        }


        void setTmpOffset(int nTmpOffset)
        {
            this.tmpOffset = nTmpOffset;
        }


        private void appendSaveLoadAttributes(StringBuilder sb)
        {
            sb.append("key='");
            sb.append(this.key);
            sb.append("', size='");
            sb.append(this.size);
            sb.append("', permanent offset='");
            sb.append(this.pmtOffset);
            sb.append("', permanent size='");
            sb.append(this.pmtSize);
            sb.append("'.");
        }


        /**
         * Fields are read in the order key, size, pmtOffset, pmtSize, matching store. Temp file
         * state is not saved, so a loaded instance is unspilled with tmpOffset Integer.MAX_VALUE
         * and is decompressed on first use.
         */
        void load(L oArchive) throws SaveLoadException
        {
            oArchive.A(6200, 3072, 6203);
            this.key = oArchive.loadString();
            this.size = oArchive.loadInt32();
            this.pmtOffset = oArchive.loadInt32();
            this.pmtSize = oArchive.loadInt32();
            oArchive.A();
            if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Loaded dynamic graphic instance. ");
                this.appendSaveLoadAttributes(sb);
                DynamicGraphicInstanceManager.logger.debug(sb);
            }
        }


        /**
         * Writes the same four fields in the order load reads them; spilled and tmpOffset stay out
         * of the archive.
         */
        void store(V oArchive) throws SaveLoadException
        {
            oArchive.A(6200, 3072, 4);
            oArchive.storeString(this.key);
            oArchive.storeInt32(this.size);
            oArchive.storeInt32(this.pmtOffset);
            oArchive.storeInt32(this.pmtSize);
            oArchive.A();
            if (DynamicGraphicInstanceManager.logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Storing dynamic graphic instance. ");
                this.appendSaveLoadAttributes(sb);
                DynamicGraphicInstanceManager.logger.debug(sb);
            }
        }
    }
}
