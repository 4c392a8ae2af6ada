package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.ImageRetriever;
import com.dranetor.reports.common.ImageRetrieverException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.encryption.Rijndael;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that manages retrieving, temporary storing and saving dynamic graphic instances.
 * The class implements a two level storage:
 * - in memory for quick retrieval but volatile storage
 * - in a filesystem for persistant storage (optional)
 */
class DynamicGraphicInstanceManager
{
	/**
	 * Logger.
	 */
	private static final Logger LOG= LogManager.getLogger("com.dranetor.reports.dataengine");
	
	/**
	 * Maximum number of entries allowed in the cache.
	 * After that they are stored into a temporary file to save memory.
	 */
	private static final int MAX_LRU_SIZE= 10;
	
	/**
	 * Offset inside stream for reading or writing.
	 */
	private static final int START_OFFSET= 0;
	
	/**
	 * Flags passed with every record.
	 */
	private static final int RECORD_FLAGS= 3072;
	
	/**
	 * Number embedded in the value stream key.
	 */
	private static int valueStreamCounter= 0;
	
	/**
	 * Name of the value stream.
	 */
	private static final String VALUE_STREAM_NAME= "DynamicGraphicValueStream";
	
	/**
	 * Key in the directory of the value stream.
	 */
	private static final String VALUE_STREAM_KEY= VALUE_STREAM_NAME + " " + valueStreamCounter + "l";
	
	/**
	 * Number embedded in the index stream key.
	 */
	private static int indexStreamCounter= 0;
	
	/**
	 * Name of the index stream.
	 * This is the stream where links and other metadata are stored for
	 * all dynamic graphic instances.
	 */
	private static final String INDEX_STREAM_NAME= "DynamicGraphicIndexStream";
	
	/**
	 * Key in the directory of the index stream.
	 */
	private static final String INDEX_STREAM_KEY= INDEX_STREAM_NAME + " " + indexStreamCounter + "l";
	
	/**
	 * Report definition.
	 */
	private IReportDefinition reportDefinition= null;
	
	/**
	 * Instances of dynamic graphics, keyed by URI.
	 */
	private Map<String, DynamicGraphicInstance> instances= new HashMap<String, DynamicGraphicInstance>();
	
	/**
	 * Local cache storing as many optimal entries of dynamic graphic instances
	 * in memory as possible.
	 */
	private LruCache lruCache= new LruCache();
	
	/**
	 * Information about the temporary stream this instance uses.
	 */
	private TmpStreamInfo tmpStreamInfo= new TmpStreamInfo();
	
	/**
	 * Directory where dynamic graphic bytes are stored.
	 */
	private DirectoryEntry storageEntry= null;
	
	/**
	 * True if all instances in memory have been persisted.
	 */
	private boolean stored= true;
	
	/**
	 * Specifies where to retrieve the image before looking in report storage
	 * or file system.
	 */
	private IDynamicInstanceValueProvider valueProvider= null;
	
	/**
	 * File type used for temporary storage.
	 */
	private static final TempFileManager2.TempFileType TEMP_FILE_TYPE= new TempFileManager2.TempFileType(
		"dgv", "Dynamic Graphic Value", true);
	
	/**
	 * Constructor.
	 * @param reportDefinition The report definition.
	 * @param storageRoot The storage where image values are stored.
	 */
	DynamicGraphicInstanceManager(IReportDefinition reportDefinition, DirectoryEntry storageRoot)
	{
		this.reportDefinition= reportDefinition;
		
		// A null storage root falls back to the report's root storage, where permanent images are
		// then looked up.
		if (storageRoot == null)
		{
			storageRoot= reportDefinition.getReportDocument().getDirectory();
		}
		
		this.storageEntry= storageRoot;
		
		initTempStreamInfo();
	}
	
	/**
	 * Make sure the tmp stream is closed before calling.
	 */
	private void initTempStreamInfo()
	{
		tmpStreamInfo.setFileType(TEMP_FILE_TYPE);
	}
	
	void reset()
	{
		setValueProvider(null);
		// Clears both the map and the LRU list together, so neither one refers to an instance the
		// other has dropped.
		instances.clear();
		lruCache.clear();
		
		initTempStreamInfo();
	}
	
	/**
	 * @return <code>true</code> if the instance manager has already
	 * been loaded or if there is no need to store it.
	 */
	private boolean isStored()
	{
		return stored;
	}
	
	/**
	 * @param stored <code>true</code> if the instance manager has already
	 * been loaded or if there is no need to store it.
	 */
	private void setStored(boolean stored)
	{
		this.stored= stored;
	}
	
	void setValueProvider(IDynamicInstanceValueProvider valueProvider)
	{
		// The previous provider is released before it is replaced. Passing the provider already
		// set releases it too.
		if (this.valueProvider != null)
		{
			this.valueProvider.dispose();
		}
		this.valueProvider= valueProvider;
	}

	/**
	 * @return The temporary storage for dynamic graphic values.
	 */
	private RandomAccessStorage openTempStorage() throws IOException
	{
		return getDataSourceManager().getTempFileManager().openStorage(tmpStreamInfo.getFileType());
	}

	/**
	 * @return The data source manager.
	 */
	private IDataSourceManager getDataSourceManager()
	{
		return reportDefinition.getReportDocument().getDataSourceManager();
	}
	
	/**
	 * @return The root storage of the report file.
	 */
	private DirectoryEntry getStorageRoot()
	{
		return reportDefinition.getReportDocument().getDirectory();
	}
	
	/**
	 * @return The Dynamic Graphics Storage stream.
	 */
	private DirectoryEntry getStorageEntry()
	{
		return storageEntry;
	}
	
	/**
	 * @param streamName The Dynamic Graphics Storage stream.
	 */
	private void setStorageEntry(DirectoryEntry streamName)
	{
		this.storageEntry= streamName;
	}
	
	/**
	 * @return The encryption to use in the report file.
	 */
	private EncryptionInfo createEncryptionInfo()
	{
		EncryptionInfo encryptionInfo= new EncryptionInfo();
		encryptionInfo.legacyFlag= true;
		// The index and values streams are encrypted with the report's own key, so they can only
		// be read with that same key.
		encryptionInfo.defaultKey= reportDefinition.getReportDocument().getEncryptionKey();
		encryptionInfo.salt= Rijndael.DEFAULT_INIT_VECTOR;
		return encryptionInfo;
	}

	/**
	 * @param externalUri URI of the image.
	 * @return Image bytes.
	 */
	BinaryValue getDynamicGraphic(String externalUri) throws SaveLoadException
	{
		DynamicGraphicInstance instance= null;
		
		try
		{
			if (instances.containsKey(externalUri))
			{
				if (LOG.isDebugEnabled())
				{
					StringBuilder logBuffer= new StringBuilder();
					logBuffer.append("Found dynamic graphic instance in cache with key='");
					logBuffer.append(externalUri);
					logBuffer.append("'.");
					LOG.debug(logBuffer);
				}
				
				instance= instances.get(externalUri);
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					StringBuilder logBuffer= new StringBuilder();
					logBuffer.append("Could not find dynamic graphic instance in cache with key='");
					logBuffer.append(externalUri);
					logBuffer.append("'.");
					LOG.debug(logBuffer);
				}
				
				// Look inside overriding value first
				if (valueProvider != null)
				{
					final BinaryValue value= valueProvider.fetchBinaryValue(externalUri);
					if (value != null)
					{
						instance= new DynamicGraphicInstance(externalUri, value, value.getLength());
						addToCache(instance);
					}
				}
				
				if (instance == null)
				{
					// Reached only when there is no provider or it has no value for this URI.
					// Retrieval failures surface as SaveLoadException.
					instance= retrieveInstance(externalUri);
				}
			}
			
			assert instance != null;
			
			// The requested instance becomes the newest before eviction runs, so evictExcess
			// writes out older entries first.
			touchInstance(instance);
			evictExcess();
			
		}
		catch (ImageRetrieverException e)
		{
			LOG.error(e);
			throw new SaveLoadException("JRC00000184", "", e);
		}
		catch (IOException e)
		{
			LOG.error(e);
			throw new SaveLoadException("JRC00000185", "", e);
		}

		return instance.getBytes();
	}
	
	/**
	 * @return Keys of instances stored in this manager.
	 */
	Set<String> getKeys()
	{
		return instances.keySet();
	}

	/**
	 * Get the bytes of the image that has been retrieved from the hyperlink
	 * and cached. Returns null if the image is not cached.
	 * @param externalUri URI of the image.
	 * @return Image bytes or null.
	 */
	BinaryValue getCachedValue(String externalUri) throws SaveLoadException
	{
		// Returns null only for an unknown key. A known instance gets its bytes loaded on demand,
		// without changing its position in the LRU list.
		try
		{
			DynamicGraphicInstance instance= instances.get(externalUri);
			
			if (instance != null)
			{
				if (LOG.isDebugEnabled())
				{
					StringBuilder logBuffer= new StringBuilder();
					logBuffer.append("Found dynamic graphic instance in cache with key='");
					logBuffer.append(externalUri);
					logBuffer.append("'.");
					LOG.debug(logBuffer);
				}
			}
			else
			{
				return null;
			}
			
			if (instance.getBytes() == null)
			{
				loadInstanceBytes(instance);
			}
			return instance.getBytes();
		}
		catch (IOException ioe)
		{
			throw new SaveLoadException("JRC99999999", null, ioe);
		}
	}
	
	/**
	 * @param instance Instances of dynmaic graphic, with bytes set correctly.
	 */
	private void addToCache(DynamicGraphicInstance instance)
	{
		// A key must not be added twice. Any addition marks the manager as not stored, so the next
		// store rewrites the values stream image by image.
		String key= instance.getKey();
		CrystalAssert.ASSERT(!instances.containsKey(key));
		instances.put(key, instance);
		setStored(false);
	}
	
	/**
	 * @return The directory containing the report.
	 */
	private String getReportDirectory()
	{
		String reportPath= reportDefinition.getReportDocument().getFilePath();
		// A report not yet saved has no path and so no directory.
		if (reportPath == null)
		{
			return null;
		}
		
		// A report path that is itself a directory is used as is. A path given relative to the
		// working directory is made absolute, as ImageRetriever reads only absolute paths.
		File reportFile= new File(reportPath).getAbsoluteFile();
		if (reportFile.isDirectory())
		{
			return reportFile.getPath();
		}
		return reportFile.getParent();
	}
	
	/**
	 * Retrieve the bytes of the image residing at a specific local URI
	 * using ImageRetriever.
	 * @param externalUri URI of the image.
	 * @return Instance of dynamic graphic.
	 */
	private DynamicGraphicInstance retrieveInstance(String externalUri)
		throws ImageRetrieverException
	{
		// Relative URIs are resolved against the report's directory. The instance is added to both
		// the map and the LRU list.
		BinaryValue imageBytes= ImageRetriever.retrieve(externalUri, getReportDirectory());
		DynamicGraphicInstance instance= new DynamicGraphicInstance(
			externalUri, imageBytes, imageBytes.getLength());
		
		addToCache(instance);
		lruCache.addOrMoveToFront(instance);
		
		if (LOG.isDebugEnabled())
		{
			StringBuilder logBuffer= new StringBuilder();
			logBuffer.append("Retrieved dynamic graphic at '");
			logBuffer.append(externalUri);
			logBuffer.append("' and added it to the cache successfully.");
			LOG.debug(logBuffer);
		}
		
		return instance;
	}
	
	/**
	 * Write dynamic graphic instance bytes to the temp stream file.
	 * The instance is removed from the cache.
	 * @param instance Instances of dynamic graphic.
	 */
	private void writeToStorage(DynamicGraphicInstance instance)
		throws IOException
	{
		assert instance != null && instance.getBytes() != null && instance.getSize() > 0;
		
		// An instance already in temporary storage is not appended again. Only its place in the
		// LRU list and its bytes in memory are dropped.
		if (!instance.isLoaded())
		{
			RandomAccessStorage storage= openTempStorage();
			
			// Images are only ever appended. Offsets are kept as int, so the temporary storage may
			// not grow past Integer.MAX_VALUE bytes before a write starts.
			storage.seek(storage.length());
			final long seekPos= storage.getFilePointer();
			CrystalAssert.ASSERT(seekPos <= Integer.MAX_VALUE);
			
			byte[] imageBytes= instance.getBytes().getAllBytes();
			storage.write(imageBytes, START_OFFSET, imageBytes.length);
			instance.setLoaded(true);
			instance.setStorageOffset((int)seekPos);
		}
		lruCache.remove(instance);
		instance.setBytes(null);
	}
	
	/**
	 * Evict entries from the cache by writing them to the temporary stream.
	 */
	private void evictExcess()
		throws IOException
	{
		// Keeps at most MAX_LRU_SIZE entries in the LRU list. With 11 entries, the oldest one is
		// written out and dropped, leaving 10.
		while (lruCache.size() > MAX_LRU_SIZE)
		{
			DynamicGraphicInstance instance= lruCache.getOldest();
			if (instance == null)
			{
				return;
			}
			
			writeToStorage(instance);
		}
	}
	
	/**
	 * Evict all entries from the cache by writing them to the temporary stream.
	 */
	private void writeAllToStorage()
		throws IOException, SaveLoadException
	{
		Iterator<DynamicGraphicInstance> it= instances.values().iterator();
		while (it.hasNext())
		{
			DynamicGraphicInstance instance= it.next();
			// Instances already in temporary storage are skipped. The rest are given bytes first,
			// since writeToStorage reads them from memory.
			if (!instance.isLoaded())
			{
				touchInstance(instance);
				writeToStorage(instance);
			}
		}
	}
	
	/**
	 * Put the given instance at the end of the cache
	 * in order to indicate it was the most recently used.
	 */
	private void touchInstance(DynamicGraphicInstance instance)
		throws IOException, SaveLoadException
	{
		// An instance without bytes has them loaded first, from temporary storage or from the
		// permanent stream. It is then marked as most recently used.
		if (instance.getBytes() != null)
		{
			lruCache.addOrMoveToFront(instance);
			return;
		}
		else
		{
			loadInstanceBytes(instance);
			lruCache.addOrMoveToFront(instance);
		}
	}
	
	/**
	 * Load image bytes from storage to a byte array.
	 */
	private void loadInstanceBytes(DynamicGraphicInstance instance)
		 throws IOException
	 {
		// An instance read from the index has no bytes and was never written to temporary storage.
		// It is first copied there from the permanent stream, so the read below always comes from
		// temporary storage.
		if (!instance.isLoaded())
		{
			restoreFromPermanent(instance);
		}
		RandomAccessStorage storage= openTempStorage();
		
		// Integer.MAX_VALUE is the storage offset of an instance never written to temporary
		// storage, so reaching here with it means no copy exists.
		CrystalAssert.ASSERT(
			instance.getStorageOffset() != Integer.MAX_VALUE && instance.getSize() > 0);
		storage.seek(instance.getStorageOffset());
		CrystalAssert.ASSERT(storage.getFilePointer() == instance.getStorageOffset());
		
		byte[] imageBytes= new byte[instance.getSize()];
		DataPump.pump(storage, imageBytes, imageBytes.length);
		
		instance.setBytes(BinaryValue.makeSimpleImmutableBinaryValue(imageBytes));
	}
	
	/**
	 * Write dynamic graphic instances to the storage.
	 * @param archive Output archive to write to.
	 */
	void store(ITslvOutputRecordArchive archive)
		throws SaveLoadException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Storing Dynamic Graphic Instance Manager...");
		}
		
		try
		{
			// Flushes every instance not yet written into the temporary storage. writeValuesStream
			// then reads each image back from there by its storage offset.
			if (!isStored())
			{
				writeAllToStorage();
			}
			
			final DirectoryEntry report= getStorageRoot();
			final DirectoryEntry DGdir= getStorageEntry();
			
			if (!instances.isEmpty())
			{
				// Still true here only if no instance was added since the last load or store. Then
				// every permanent offset in the index still matches the values stream under the
				// storage entry, so that stream is copied unchanged into the report root.
				if (isStored())
				{
					// In this case we are saving the report and did not access any dynamic
					// graphics, so just copy the values stream with blocked copy.
					
					String originalKey= VALUE_STREAM_KEY;
					// The block copy goes through a temporary file, which is always closed and
					// deleted, even on failure.
					DocumentEntry originalEntry= (DocumentEntry)DGdir.getEntry(originalKey);
					int offset= START_OFFSET;
					int end= ((DocumentNode)originalEntry).getSize();
					
					// Copy through a temporary file.
					File tempFile= File.createTempFile("JPE", "tmp");
					RandomAccessPhysicalFile tempRandFile= new RandomAccessPhysicalFile(
						tempFile, "rw");
					try
					{
						StreamBuilder.copyDocumentToFile(originalKey, offset, end, DGdir, tempRandFile);
						StreamBuilder.addDocumentFromOutput(
							getStorageRoot(), VALUE_STREAM_KEY, tempRandFile);
					}
					finally
					{
						tempRandFile.close();
						tempFile.delete();
					}
				}
				else
				{
					// Need to write each image one at a time from the store.
					writeValuesStream();
				}
				
				writeIndexStream();
			}
			
			// The record is written even if no instances are stored.
			archive.startRecord(6201, RECORD_FLAGS, 1);
			archive.endRecord();
			
			// Unless this is a Save As, the stored root becomes the storage entry.
			if (!reportDefinition.getReportDocument().isSavingCopy())
			{
				setStorageEntry(report);
				setStored(true);
			}
		}
		catch (IOException e)
		{
			LOG.error(e);
			throw new SaveLoadException("JRC00000186", "", e);
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Finished storing dynamic graphic instance manager.");
		}
	}

	/**
	 * Loads a report definition's Instance Manager.
	 *
	 * @param archive Input archive to read from.
	 * @param reportDefinition The report definition.
	 * @param storageRoot The report root storage.
	 * @return The instance manager or <tt>null</tt> if none.
	 */
	static DynamicGraphicInstanceManager load( ITslvInputRecordArchive archive,
										IReportDefinition reportDefinition,
										DirectoryEntry storageRoot)
		throws SaveLoadException
	{
		DynamicGraphicInstanceManager dynamicInstanceManager=
			new DynamicGraphicInstanceManager(reportDefinition, storageRoot);

		if (dynamicInstanceManager.loadFromArchive(archive))
		{
			return dynamicInstanceManager;
		}

		// if we didn't load anything because there is no data
		return null;
	}

	/**
	 * Loads from the archive.
	 * @param archive The input archive to load from.
	 * @return true when loaded.
	 */
	private boolean loadFromArchive(ITslvInputRecordArchive archive)
		throws SaveLoadException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Loading Dynamic Graphic Instance Manager...");
		}
		
		try
		{
			// Only the record header is checked. Its content is skipped, and the instances come
			// from the index stream.
			archive.loadNextRecord(6201, RECORD_FLAGS, 6001);
			archive.skipRestOfRecord();
	
			readIndexStream();
			
			// This must follow readIndexStream, because every addToCache call during reading
			// clears the stored flag. A freshly loaded manager counts as saved, and its values
			// stream can later be block-copied as a whole.
			setStored(true);
		}
		catch (IOException e)
		{
			LOG.error(e);
			throw new SaveLoadException("JRC00000187", "", e);
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Finished loading dynamic graphic instance manager.");
		}
		return true;
	}
	
	/**
	 * Write values stream to the permanent storage.
	 */
	private void writeValuesStream() throws SaveLoadException, IOException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Storing dynamic graphic instance manager values stream...");
		}
		
		// Stays null if the failure happens before the first instance is copied, and the log
		// message then shows "null".
		DynamicGraphicInstance instance= null;
		File tempFile= File.createTempFile("JPE", "tmp");
		RandomAccessStorage tempStorage= new TempRandomAccessStorage();
		try
		{
			Iterator<DynamicGraphicInstance> it= instances.values().iterator();
			while (it.hasNext())
			{
				instance= it.next();
				copyToStorage(instance, tempStorage);
			}
			
			StreamBuilder.addDocumentFromOutput(getStorageRoot(), VALUE_STREAM_KEY,
				new RandomAccessStorageSeekableDataOutput(tempStorage));
		}
		catch (IOException ex)
		{
			StringBuilder logBuffer= new StringBuilder();
			logBuffer.append("Failed to store dynamic graphic instance '");
			logBuffer.append(instance);
			logBuffer.append("' in the permanent stream. ");
			logBuffer.append(ex);
			LOG.error(logBuffer);
			throw ex;
		}
		finally
		{
			tempStorage.close();
			tempFile.delete();
		}
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Finished storing dynamic graphic instance manager values stream.");
		}
	}

	/**
	 * Write values index to the permanent storage.
	 */
	private void writeIndexStream()
		throws IOException, SaveLoadException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Storing dynamic graphic instance manager index stream...");
		}
		
		// The archive is built under the report root, whatever the current storage entry is.
		final ITslvOutputRecordArchive archive= StreamBuilder.createEncryptedRecordArchive(
			getStorageRoot(), INDEX_STREAM_KEY,
			3072, createEncryptionInfo());
		
		try
		{
			writeIndex(archive);
		}
		finally
		{
			archive.close();
		}
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Finished storing dynamic graphic instance manager index stream.");
		}
	}

	/**
	 * Write values index to the permanent storage.
	 */
	private void writeIndex(ITslvOutputRecordArchive archive)
		throws SaveLoadException
	{
		// Layout of the index stream: one count record, one record per instance, then a closing
		// record. readIndex expects exactly this order.
		archive.startRecord(6202, RECORD_FLAGS, 4);
		archive.storeInt32(instances.size());
		archive.endRecord();
		
		// The index and the values stream both iterate the map, but each record carries its own
		// permanent offset, so the two orders need not agree.
		for (Iterator<DynamicGraphicInstance> it= instances.values().iterator(); it.hasNext();)
		{
			DynamicGraphicInstance instance= it.next();
			instance.writeRecord(archive);
		}
		
		archive.startRecord(6203, RECORD_FLAGS, 0);
		archive.endRecord();
	}
	
	/**
	 * Read values index from the permanent storage.
	 */
	private void readIndexStream()
		throws SaveLoadException, IOException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Loading dynamic graphic instance manager index stream...");
		}
		
		ITslvInputRecordArchive archive= null;
		try
		{
			// A missing index stream is not an error. The manager is still returned, with no
			// instances.
			archive= StreamBuilder.openEncryptedRecordArchive(
				getStorageRoot(), INDEX_STREAM_KEY,
				3072, createEncryptionInfo());
		}
		catch (FileNotFoundException ex)
		{
			if (LOG.isInfoEnabled())
			{
				LOG.info("There are no dynamic graphics stored in the report.");
			}
		}
		
		if (archive != null)
		{
			try
			{
				readIndex(archive);
			}
			finally
			{
				archive.close();
			}
		}
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Finished loading dynamic graphic instance manager index stream.");
		}
	}
	
	/**
	 * Read index from the permanent storage.
	 */
	private void readIndex(ITslvInputRecordArchive archive)
		throws SaveLoadException
	{
		// Instances read here hold only key, size and permanent offset and size. Their bytes are
		// loaded on demand from the storage entry.
		archive.loadNextRecord(6202, RECORD_FLAGS, 6001);
		
		int gfxCount= archive.loadInt32();
		if (LOG.isInfoEnabled())
		{
			StringBuilder logBuffer= new StringBuilder();
			logBuffer.append("There are ");
			logBuffer.append(gfxCount);
			logBuffer.append(" instances in the report.");
			LOG.info(logBuffer);
		}
		
		archive.skipRestOfRecord();
		
		// addToCache asserts that keys are unique, so the index must not list a key twice.
		for (int i= 0; i < gfxCount; ++i)
		{
			DynamicGraphicInstance instance= DynamicGraphicInstance.read(archive);
			addToCache(instance);
		}
		
		archive.loadNextRecord(6203, RECORD_FLAGS, 6001);
		archive.skipRestOfRecord();
	}

	/**
	 * @return Options for creating a stream.
	 */
	private StreamBuilder.StreamOptions createStreamOptions()
	{
		StreamBuilder.StreamOptions streamOptions= new StreamBuilder.StreamOptions();
		streamOptions.compress= true;
		streamOptions.encryption= createEncryptionInfo();
		return streamOptions;
	}

	/**
	 * Restore an instance from the permanent storage stream.
	 */
	private void restoreFromPermanent(DynamicGraphicInstance instance)
		throws IOException
	{
		StreamBuilder.StreamOptions streamOptions= createStreamOptions();
		// The stream is opened at the permanent offset with the same compression and encryption
		// options used by copyToStorage. The size read is the uncompressed image size, not the
		// permanent size.
		InputStream stream= StreamBuilder.openDocumentStream(
			getStorageEntry(), VALUE_STREAM_KEY,
			instance.getPermanentOffset(), streamOptions);
		
		byte[] imageBytes= new byte[instance.getSize()];
		try
		{
			DataPump.pump(stream, imageBytes, instance.getSize());
		}
		finally
		{
			stream.close();
		}
		
		// The restored bytes are appended to the temporary storage, so later loads read them from
		// there. The instance is then marked loaded, so the permanent stream is not read again for
		// it.
		RandomAccessStorage storage= openTempStorage();
		storage.seek(storage.length());
		final long seekPos= storage.getFilePointer();
		CrystalAssert.ASSERT(seekPos <= Integer.MAX_VALUE);
		storage.write(imageBytes, START_OFFSET, imageBytes.length);
		instance.setStorageOffset((int)seekPos);
		instance.setLoaded(true);
		
		// The temporary storage must end exactly after this image. Any other write between the
		// append and this check would break the check.
		CrystalAssert.ASSERT(instance.getSize() == storage.length() - seekPos);
		tmpStreamInfo.setPosition(tmpStreamInfo.getPosition() + instance.getSize());
	}

	/**
	 * Write an instance to the permanent storage stream.
	 * @param instance Instance to write to the stream.
	 * @param persistentStream Stream to write to.
	 */
	private void copyToStorage(
		DynamicGraphicInstance instance, RandomAccessStorage persistentStream)
		throws IOException
	{
		RandomAccessStorage tempStorage= openTempStorage();

		StreamBuilder.StreamOptions streamOptions= createStreamOptions();
		
		// The permanent offset is the persistent stream position before the copy, and the
		// permanent size is whatever copyStorageRange reports as written with compression and
		// encryption. For example, a first image written as 120 bytes gets offset 0, and the next
		// one starts at 120.
		final long permanentOffset= persistentStream.getFilePointer();
		int permanentSize= StreamBuilder.copyStorageRange(
			tempStorage, instance.getStorageOffset(), instance.getSize(),
			streamOptions, persistentStream);
		
		CrystalAssert.ASSERT(permanentOffset <= Integer.MAX_VALUE);
		instance.setPermanentOffset((int)permanentOffset);
		instance.setPermanentSize(permanentSize);
	}
	
	/**
	 * Data for a dynamic graphic instance.
	 */
	private static class DynamicGraphicInstance
	{
		/**
		 * Key of the instance.
		 */
		private String key= null;
		
		/**
		 * Bytes of the instance.
		 */
		private BinaryValue bytes= null;
		
		/**
		 * Size in bytes of the instance.
		 */
		private int size= 0;
		
		/**
		 * Flag indicating wether the bytes have been written
		 * to a temporary stream file or not.
		 */
		private boolean loaded= false;
		
		/**
		 * Offset in the temporary storage when the instance has been saved.
		 */
		private int storageOffset= Integer.MAX_VALUE;
		
		/**
		 * Size in bytes saved when the instance has been permanently saved.
		 */
		private int permanentSize= 0;
		
		/**
		 * Offset inside a permanent storage stream
		 * where the instance has been saved.
		 */
		private int permanentOffset= 0;
		
		/**
		 * Constructor used when reading from an archive.
		 */
		private DynamicGraphicInstance()
		{
		}
		
		/**
		 * Constructor.
		 * @param key Key
		 * @param bytes Bytes
		 * @param size Size in bytes
		 */
		private DynamicGraphicInstance(
			String key, BinaryValue bytes, int size)
		{
			this.key= key;
			this.bytes= bytes;
			this.size= size;
		}
		
		/**
		 * Constructor
		 * @param archive Input archive to read from.
		 */
		static DynamicGraphicInstance read(
			ITslvInputRecordArchive archive)
			throws SaveLoadException
		{
			DynamicGraphicInstance instance= new DynamicGraphicInstance();
			instance.readRecord(archive);
			return instance;
		}
		
		/**
		 * @return Readable description.
		 */
		@Override
		public String toString()
		{
			if (key == null)
			{
				return "Null";
			}
			else
			{
				return key;
			}
		}
		
		/**
		 * @param instance Instance to compare.
		 * @return <code>true</code> if the instances are equivalent.
		 */
		@Override
		public boolean equals(Object instance)
		{
			// Special case given object is same reference.
			if (this == instance)
			{
				return true;
			}
			if (null == instance || instance.getClass() != this.getClass())
			{
				return false;
			}
			DynamicGraphicInstance other= (DynamicGraphicInstance)instance;
			// Two instances are equal when their keys are equal, whatever their bytes, offsets or
			// sizes.
			if (!this.key.equals(other.getKey()))
			{
				return false;
			}
			return true;
		}
		
		/**
		 * @return Hashcode for the instance.
		 * @see Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			int hash= 7;
			// The hash depends only on the key, consistent with equals. A null key makes it throw,
			// so the key must be set before the instance goes into a map or list.
			hash= 31 * hash + this.key.hashCode();
			return hash;
		}
		
		/**
		 * Compare 2 instances, keys only taken into account,
		 * for special locale comparator.
		 * @param instance Instance to compare.
		 * @param comparator Comparator to use for the key.
		 * @return Negative if this instance is less than the other,
		 * 0 if equal, positive if more.
		 */
		public int compareKey(
			Object instance,
			Comparator<String> comparator)
		{
			// Throws ClassCastException if the argument is not a DynamicGraphicInstance.
			DynamicGraphicInstance other= (DynamicGraphicInstance)instance;
			return comparator.compare(this.key, other.getKey());
		}

		/**
		 * @return loaded
		 */
		boolean isLoaded()
		{
			return loaded;
		}

		/**
		 * @param loaded the loaded to set
		 */
		void setLoaded(boolean loaded)
		{
			this.loaded= loaded;
		}

		/**
		 * @return bytes
		 */
		BinaryValue getBytes()
		{
			return bytes;
		}

		/**
		 * @param bytes the bytes to set
		 */
		void setBytes(BinaryValue bytes)
		{
			this.bytes= bytes;
		}

		/**
		 * @return key
		 */
		String getKey()
		{
			return key;
		}

		/**
		 * @param key the key to set
		 */
		void setKey(String key)
		{
			this.key= key;
		}

		/**
		 * @return permanentOffset
		 */
		int getPermanentOffset()
		{
			return permanentOffset;
		}

		/**
		 * @param permanentOffset the permanentOffset to set
		 */
		void setPermanentOffset(int permanentOffset)
		{
			this.permanentOffset= permanentOffset;
		}

		/**
		 * @return permanentSize
		 */
		int getPermanentSize()
		{
			return permanentSize;
		}

		/**
		 * @param permanentSize the permanentSize to set
		 */
		void setPermanentSize(int permanentSize)
		{
			this.permanentSize= permanentSize;
		}

		/**
		 * @return size
		 */
		int getSize()
		{
			return size;
		}

		/**
		 * @param size the size to set
		 */
		void setSize(int size)
		{
			this.size= size;
		}

		/**
		 * @param storageOffset the storageOffset to set
		 */
		void setStorageOffset(int storageOffset)
		{
			this.storageOffset= storageOffset;
		}

		/**
		 * @return storageOffset
		 */
		int getStorageOffset()
		{
			return storageOffset;
		}

		/**
		 * @return The amount of memory used by this instance.
		 */
		int getMemoryUsage()
		{
			int result= 0;
			// Only instances holding bytes in memory count. Their size must equal the length of
			// those bytes.
			if (bytes != null)
			{
				// Bytes size should be equal to instance size...
				CrystalAssert.ASSERT(bytes.getLength() == size);
				result= size;
			}
			return result;
		}
		
		/**
		 * Append description to string buffer.
		 */
		private void appendDescription(StringBuilder buffer)
		{
			buffer.append("key='");
			buffer.append(key);
			
			buffer.append("', size='");
			buffer.append(size);
			
			buffer.append("', permanent offset='");
			buffer.append(permanentOffset);
			
			buffer.append("', permanent size='");
			buffer.append(permanentSize);
			
			buffer.append("'.");
		}
		
		/**
		 * Reads the object from the record.
		 * @param archive Input archive to read from.
		 */
		void readRecord(ITslvInputRecordArchive archive)
			throws SaveLoadException
		{
			// Fields are read in the order writeRecord stores them: key, size, permanent offset,
			// permanent size.
			archive.loadNextRecord(6200, RECORD_FLAGS, 6203);
			
			this.key= archive.loadString();
			this.size= archive.loadInt32();
			this.permanentOffset= archive.loadInt32();
			this.permanentSize= archive.loadInt32();
			
			// Negative values are rejected before they can size a byte array or position a stream.
			if (this.size < 0 || this.permanentOffset < 0 || this.permanentSize < 0)
			{
				throw new SaveLoadException("JRC00000187", "",
					new IOException("Invalid dynamic graphic instance record."));
			}
			
			archive.skipRestOfRecord();
			
			if (LOG.isDebugEnabled())
			{
				StringBuilder logBuffer= new StringBuilder();
				logBuffer.append("Loaded dynamic graphic instance. ");
				appendDescription(logBuffer);
				LOG.debug(logBuffer);
			}
		}
		
		/**
		 * Writes the object using a record.
		 * @param archive Output archive to write to.
		 */
		void writeRecord(ITslvOutputRecordArchive archive)
			throws SaveLoadException
		{
			archive.startRecord(6200, RECORD_FLAGS, 4);

			// The field order here must match readRecord.
			archive.storeString(key);
			archive.storeInt32(size);
			archive.storeInt32(permanentOffset);
			archive.storeInt32(permanentSize);
			
			archive.endRecord();
			
			if (LOG.isDebugEnabled())
			{
				StringBuilder logBuffer= new StringBuilder();
				logBuffer.append("Storing dynamic graphic instance. ");
				appendDescription(logBuffer);
				LOG.debug(logBuffer);
			}
		}
	}
	
	/**
	 * Cache of dynamic graphic instances, evicting as few as possible and
	 * evicting the oldest used entry first.
	 */
	private static class LruCache
	{
		/**
		 * Cache entries.
		 */
		List<DynamicGraphicInstance> entries= new LinkedList<DynamicGraphicInstance>();
		
		/**
		 * Constructor.
		 */
		LruCache()
		{
		}
		
		/**
		 * @param instance Instance to look for.
		 * @return <code>true</code> if the instance is in the cache.
		 */
		boolean contains(DynamicGraphicInstance instance)
		{
			return entries.contains(instance);
		}
		
		/**
		 * Move the given instance at the end of the cache
		 * in order to indicate it was the most recently used.
		 * If the instance was not contained in the cache, add it.
		 * @param instance Instance to look for.
		 * @return <code>true</code> if the operation succeeded.
		 */
		boolean addOrMoveToFront(DynamicGraphicInstance instance)
		{
			// List membership uses equals, which compares keys only, so a different object with
			// the same key is also moved. The newest entry is at the tail and index 0 is the
			// oldest.
			if (entries.contains(instance))
			{
				entries.remove(instance);
			}
			return entries.add(instance);
		}
		
		/**
		 * @return First (and hence oldest) instance of the cache.
		 */
		DynamicGraphicInstance getOldest()
		{
			return entries.get(0);
		}
		
		/**
		 * Evict the oldest instance from the cache.
		 * @return <code>true</code> if the operation succeeded.
		 */
		boolean evictOldest()
		{
			return remove(null);
		}
		
		/**
		 * Remove the given instance from the cache.
		 * @param instance Instance to look for.
		 * <code>null</code> to remove the oldest entry.
		 * @return <code>true</code> if there was an instance to remove.
		 */
		boolean remove(DynamicGraphicInstance instance)
		{
			DynamicGraphicInstance toRemove= instance;
			// A null argument stands for the oldest entry.
			if (toRemove == null)
			{
				toRemove= getOldest();
			}
			if (toRemove == null)
			{
				return false;
			}
			if (LOG.isDebugEnabled())
			{
				StringBuilder logBuffer= new StringBuilder();
				logBuffer.append("Removing dynamic graphic instance with key='");
				logBuffer.append(toRemove.getKey());
				logBuffer.append("' from LRU cache.");
				LOG.debug(logBuffer);
			}
			entries.remove(toRemove);
			return true;
		}
		
		/**
		 * Clear the cache entries.
		 */
		void clear()
		{
			if (LOG.isDebugEnabled())
			{
				StringBuilder logBuffer= new StringBuilder();
				logBuffer.append("Removing all ");
				logBuffer.append(entries.size());
				logBuffer.append(" dynamic graphic instances from LRU cache.");
				LOG.debug(logBuffer);
			}
			entries.clear();
		}
		
		/**
		 * @return Size of the cache.
		 */
		int size()
		{
			return entries.size();
		}

		/**
		 * @return The amount of memory used by this cache.
		 */
		int getMemoryUsage()
		{
			int result= 0;
			// The total is summed over LRU entries only, not over every instance in the map.
			Iterator<DynamicGraphicInstance> it= entries.iterator();
			while (it.hasNext())
			{
				DynamicGraphicInstance instance= it.next();
				result+= instance.getMemoryUsage();
			}
			if (LOG.isDebugEnabled())
			{
				StringBuilder logBuffer= new StringBuilder();
				logBuffer.append("Memory used by LRU cache: ");
				logBuffer.append(result);
				logBuffer.append(" bytes.");
				LOG.debug(logBuffer);
			}
			return result;
		}
	}
}
