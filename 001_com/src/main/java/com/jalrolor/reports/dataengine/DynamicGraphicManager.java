/*
 * Keeps string-keyed binary graphic values for one report in three places: in memory, in a temp
 * file obtained from the data source manager's temp file manager, and in two streams of the
 * report's POIFS storage. The first is an encrypted index stream recording each key, size,
 * permanent offset and permanent size; the second is a compressed, encrypted value stream holding
 * the bytes. Values added by putInstance stay in memory until store; store appends unwritten
 * values to the temp file, encodes them from there into a new value stream and then writes the
 * index. load reads only the archive header and the index; getValue later copies one value from
 * the value stream to the end of the temp file and reads it back. The saved flag chooses whether
 * store re-encodes the values or copies the old value stream unchanged.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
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

import java.io.ByteArrayOutputStream;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DynamicGraphicManager {

	/**
	 * Holds instances from least to most recently touched; the head of the list is the oldest.
	 */
	private static final class InstanceLruCache {

		/**
		 * Lookups and removals go through DynamicGraphicInstance.equals, so two instances with the
		 * same key count as one entry.
		 */
		private final List entries;

		InstanceLruCache() {
			this.entries = new LinkedList();
		}

		boolean contains(final DynamicGraphicInstance instance) {
			return this.entries.contains(instance);
		}

		/**
		 * Removing and then re-adding moves the instance to the tail, making it the newest;
		 * LinkedList.add always returns true.
		 */
		boolean touch(final DynamicGraphicInstance instance) {
			if (this.entries.contains(instance)) {
				this.entries.remove(instance);
			}
			return this.entries.add(instance);
		}

		DynamicGraphicInstance getOldest() {
			return (DynamicGraphicInstance)this.entries.get(0);
		}

		/**
		 * Passing null makes remove pick the head of the list.
		 */
		boolean evictOldest() {
			return this.remove((DynamicGraphicInstance)null);
		}

		/**
		 * Returns true whenever an instance was chosen, even if it was not in the list.
		 */
		boolean remove(final DynamicGraphicInstance candidate) {
			DynamicGraphicInstance instance = candidate;
			if (instance == null) {
				instance = this.getOldest();
			}
			if (instance == null) {
				return false;
			}
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Removing dynamic graphic instance with key='");
				message.append(instance.getKey());
				message.append("' from LRU cache.");
				DynamicGraphicManager.LOGGER.debug(message);
			}
			this.entries.remove(instance);
			return true;
		}

		void clear() {
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Removing all ");
				message.append(this.entries.size());
				message.append(" dynamic graphic instances from LRU cache.");
				DynamicGraphicManager.LOGGER.debug(message);
			}
			this.entries.clear();
		}

		int size() {
			return this.entries.size();
		}

		/**
		 * Only instances that hold a value count; for example, values of 100 and 250 bytes plus
		 * one unloaded instance give 350.
		 */
		int getMemoryUsage() {
			int size = 0;
			final Iterator it = this.entries.iterator();
			while (it.hasNext()) {
				final DynamicGraphicInstance instance = (DynamicGraphicInstance)it.next();
				size += instance.getMemorySize();
			}
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Memory used by LRU cache: ");
				message.append(size);
				message.append(" bytes.");
				DynamicGraphicManager.LOGGER.debug(message);
			}
			return size;
		}
	}

	/**
	 * One graphic entry. The key is its identity, size is the value length, offset is its position
	 * in the temp file, written says whether the temp file holds its bytes, and the permanent
	 * fields locate its encoded bytes in the value stream.
	 */
	private static final class DynamicGraphicInstance {

		private String key;

		private BinaryValue value;

		private int size;

		private boolean written;

		/**
		 * Integer.MAX_VALUE marks an instance whose bytes are not yet in the temp file;
		 * loadInstanceValue asserts against it before seeking.
		 */
		private int offset;

		/**
		 * Length of the encoded bytes returned by writeEncodedRange. Because the value stream is
		 * compressed and encrypted, this can differ from size.
		 */
		private int permanentSize;

		private int permanentOffset;

		private DynamicGraphicInstance() {
			this.key = null;
			this.value = null;
			this.size = 0;
			this.written = false;
			this.offset = Integer.MAX_VALUE;
			this.permanentSize = 0;
			this.permanentOffset = 0;
		}

		/**
		 * putInstance passes value.getLength() as valueLength, which keeps the assertion in
		 * getMemorySize true.
		 */
		private DynamicGraphicInstance(final String key, final BinaryValue value, final int valueLength) {
			this.key = null;
			this.value = null;
			this.size = 0;
			this.written = false;
			this.offset = Integer.MAX_VALUE;
			this.permanentSize = 0;
			this.permanentOffset = 0;
			this.key = key;
			this.value = value;
			this.size = valueLength;
		}

		/**
		 * The result has no value, written is false and offset is the marker, so its bytes can
		 * only come later through loadFromStream.
		 */
		static DynamicGraphicInstance read(final ITslvInputRecordArchive archive) throws SaveLoadException {
			final DynamicGraphicInstance instance = new DynamicGraphicInstance();
			instance.readFrom(archive);
			return instance;
		}

		public String toString() {
			if (this.key == null) {
				return "Null";
			}
			return this.key;
		}

		/**
		 * Equality and hashCode use only the key, matching instancesByKey; both dereference key,
		 * so key must be non-null.
		 */
		public boolean equals(final Object thatObject) {
			if (this == thatObject) {
				return true;
			}
			if (thatObject == null || thatObject.getClass() != this.getClass()) {
				return false;
			}
			final DynamicGraphicInstance that = (DynamicGraphicInstance)thatObject;
			return this.key.equals(that.getKey());
		}

		public int hashCode() {
			int result = 7;
			result = 31 * result + this.key.hashCode();
			return result;
		}

		/**
		 * otherObject must be a DynamicGraphicInstance; the comparator receives the two keys.
		 */
		public int compareByKey(final Object otherObject, final Comparator keyComparator) {
			final DynamicGraphicInstance other = (DynamicGraphicInstance)otherObject;
			return keyComparator.compare(this.key, other.getKey());
		}

		boolean isWritten() {
			return this.written;
		}

		void setWritten(final boolean newWritten) {
			this.written = newWritten;
		}

		BinaryValue getValue() {
			return this.value;
		}

		void setValue(final BinaryValue newValue) {
			this.value = newValue;
		}

		String getKey() {
			return this.key;
		}

		void setKey(final String newKey) {
			this.key = newKey;
		}

		int getPermanentOffset() {
			return this.permanentOffset;
		}

		void setPermanentOffset(final int newPermanentOffset) {
			this.permanentOffset = newPermanentOffset;
		}

		int getPermanentSize() {
			return this.permanentSize;
		}

		void setPermanentSize(final int newPermanentSize) {
			this.permanentSize = newPermanentSize;
		}

		int getSize() {
			return this.size;
		}

		void setSize(final int newSize) {
			this.size = newSize;
		}

		int getOffset() {
			return this.offset;
		}

		void setOffset(final int newOffset) {
			this.offset = newOffset;
		}

		/**
		 * Zero while no value is loaded; otherwise it asserts that the value length still equals
		 * size.
		 */
		int getMemorySize() {
			int memorySize = 0;
			if (this.value != null) {
				CrystalAssert.assertTrue(this.value.getLength() == this.size);
				memorySize = this.size;
			}
			return memorySize;
		}

		private void appendDescription(final StringBuilder message) {
			message.append("key='");
			message.append(this.key);
			message.append("', size='");
			message.append(this.size);
			message.append("', permanent offset='");
			message.append(this.permanentOffset);
			message.append("', permanent size='");
			message.append(this.permanentSize);
			message.append("'.");
		}

		/**
		 * Reads the key, size, permanent offset and permanent size in the order writeTo stores
		 * them; the two methods must change together.
		 */
		void readFrom(final ITslvInputRecordArchive archive) throws SaveLoadException {
			archive.readRecordInfoAt(125, 1793, 124);
			this.key = archive.readString();
			this.size = archive.readLength();
			this.permanentOffset = archive.readLength();
			this.permanentSize = archive.readLength();
			archive.endRecord();
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Loaded dynamic graphic instance. ");
				this.appendDescription(message);
				DynamicGraphicManager.LOGGER.debug(message);
			}
		}

		/**
		 * The field order here must match readFrom; only these four fields persist, so temp-file
		 * offset and written state start fresh after a load.
		 */
		void writeTo(final ITslvOutputRecordArchive archive) throws SaveLoadException {
			archive.writeRecordInfo(125, 1793, 4);
			archive.writeString(this.key);
			archive.writeTag(this.size);
			archive.writeTag(this.permanentOffset);
			archive.writeTag(this.permanentSize);
			archive.endRecord();
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Storing dynamic graphic instance. ");
				this.appendDescription(message);
				DynamicGraphicManager.LOGGER.debug(message);
			}
		}
	}

	private static final Logger LOGGER;

	/**
	 * trimCache compares against the literal 10, not this constant, so changing one leaves the
	 * other as it is.
	 */
	private static final int MAX_CACHED_INSTANCES = 10;

	private static final int MIN_VERSION = 0;

	/**
	 * readHeader and store use the literal 4352, not this constant.
	 */
	private static final int MAX_VERSION = 4352;

	/**
	 * Static, so every manager shares it; readHeader overwrites it from each loaded archive and
	 * store writes it back. VALUE_STREAM_PATH is built from its value in the static block and does
	 * not follow later changes.
	 */
	private static int valueStreamVersion;

	private static final String VALUE_STREAM_NAME = "DynamicGraphicValueStream";

	/**
	 * The stream name, a space, the version and "l", e.g. "DynamicGraphicValueStream 0l".
	 */
	private static final String VALUE_STREAM_PATH;

	private static int indexStreamVersion;

	private static final String INDEX_STREAM_NAME = "DynamicGraphicIndexStream";

	private static final String INDEX_STREAM_PATH;

	/**
	 * Source of the report document, its storage, its data source manager and the init vector used
	 * for encryption.
	 */
	private IReportDefinition reportDefinition;

	/**
	 * Every known instance by key; registerInstance asserts that a key is not added twice.
	 */
	private Map instancesByKey;

	private InstanceLruCache lruCache;

	/**
	 * The type selects which temp stream getDataFile returns; loadFromStream adds each copied size
	 * to its length.
	 */
	private TmpStreamInfo tempStreamInfo;

	/**
	 * Directory that loadFromStream reads the value stream from and that store copies it from;
	 * after a store that is not a save-copy-as, it becomes the report storage just written.
	 */
	private DirectoryEntry storageEntry;

	/**
	 * True while the value stream in storageEntry matches instancesByKey; registerInstance clears
	 * it, and store and readHeader set it.
	 */
	private boolean saved;

	/**
	 * A null storage falls back to the report document's storage. saved starts true, so a manager
	 * given no instances copies nothing and writes only header records.
	 */
	DynamicGraphicManager(final IReportDefinition reportDefinition, DirectoryEntry storage) {
		this.reportDefinition = null;
		this.instancesByKey = new HashMap();
		this.lruCache = new InstanceLruCache();
		this.tempStreamInfo = new TmpStreamInfo();
		this.storageEntry = null;
		this.saved = true;
		this.reportDefinition = reportDefinition;
		if (storage == null) {
			storage = reportDefinition.getReportDocument().getStorage();
		}
		this.storageEntry = storage;
		this.initTempStream();
	}

	private void initTempStream() {
		this.tempStreamInfo.setType(TempFileManager.TempFileType.DYNAMIC_GRAPHICS);
	}

	/**
	 * Only the in-memory state is emptied and the temp type is reset; bytes already in the temp
	 * file stay there, and the saved flag is not changed.
	 */
	void clear() {
		this.instancesByKey.clear();
		this.lruCache.clear();
		this.initTempStream();
	}

	private boolean isSaved() {
		return this.saved;
	}

	private void setSaved(final boolean newSaved) {
		this.saved = newSaved;
	}

	/**
	 * Looked up through the temp file manager on each call, using the type in tempStreamInfo.
	 */
	private BufferedRandomAccessFile getDataFile() throws IOException {
		return this.getDataSourceManager().getTempFileManager().getStream(this.tempStreamInfo.getType());
	}

	private IDataSourceManager getDataSourceManager() {
		return this.reportDefinition.getReportDocument().getDataSourceManager();
	}

	private DirectoryEntry getReportStorage() {
		return this.reportDefinition.getReportDocument().getStorage();
	}

	private DirectoryEntry getStorageEntry() {
		return this.storageEntry;
	}

	private void setStorageEntry(final DirectoryEntry newStorageEntry) {
		this.storageEntry = newStorageEntry;
	}

	/**
	 * Used both when writing and when reading the streams, so the init vector of the same report
	 * document has to be available at load time.
	 */
	private EncryptionInfo createEncryptionInfo() {
		final EncryptionInfo info = new EncryptionInfo();
		info.useIntegrity = true;
		info.initVector = this.reportDefinition.getReportDocument().getInitVector();
		info.key = Rijndael.DEFAULT_KEY;
		return info;
	}

	/**
	 * Returns null for an unknown key; for a known key it loads or refreshes the value before
	 * returning it.
	 */
	private DynamicGraphicInstance findInstance(final String key) throws IOException {
		DynamicGraphicInstance instance = null;
		if (this.instancesByKey.containsKey(key)) {
			if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
				final StringBuilder message = new StringBuilder();
				message.append("Found dynamic graphic instance in cache with key='");
				message.append(key);
				message.append("'.");
				DynamicGraphicManager.LOGGER.debug(message);
			}
			instance = (DynamicGraphicInstance)this.instancesByKey.get(key);
			CrystalAssert.assertTrue(instance != null);
			// This rereads the bytes from the temp file on every lookup of a copied instance, even
			// when a value is already in memory. An instance not yet copied and holding no value is
			// first pulled from the permanent stream.
			this.loadInstanceValue(instance);
		}
		return instance;
	}

	/**
	 * IOExceptions are logged and wrapped, so callers see only SaveLoadException; an unknown key
	 * gives null.
	 */
	BinaryValue getValue(final String key) throws SaveLoadException {
		try {
			final DynamicGraphicInstance instance = this.findInstance(key);
			if (instance == null) {
				return null;
			}
			return instance.getValue();
		}
		catch (IOException ioe) {
			DynamicGraphicManager.LOGGER.error(ioe);
			throw new SaveLoadException(ioe);
		}
	}

	/**
	 * A live view of the map's keys: new instances show through, and removing a key from the set
	 * also removes it from the map.
	 */
	Set<String> getKeys() {
		return this.instancesByKey.keySet();
	}

	/**
	 * value must be non-null because its length is read here; a duplicate key fails the assertion
	 * in registerInstance.
	 */
	void putInstance(final String key, final BinaryValue value) {
		final DynamicGraphicInstance instance = new DynamicGraphicInstance(key, value, value.getLength());
		this.registerInstance(instance);
	}

	/**
	 * readIndex also calls this during loading, so readHeader sets saved back to true afterwards.
	 */
	private void registerInstance(final DynamicGraphicInstance instance) {
		final String key = instance.getKey();
		CrystalAssert.assertTrue(!this.instancesByKey.containsKey(key));
		this.instancesByKey.put(key, instance);
		this.setSaved(false);
	}

	/**
	 * A directory path is returned as is; otherwise the parent folder, e.g. "/r/a.rpt" gives "/r".
	 */
	private String getDocumentFolder() {
		final String docName = this.reportDefinition.getReportDocument().getMainReportDocument().getFilePath();
		final File doc = new File(docName);
		if (doc.isDirectory()) {
			return docName;
		}
		return doc.getParent();
	}

	// Appends the value to the temp file unless it is already there, then drops it from the LRU cache.
	private void flushInstance(final DynamicGraphicInstance instance) throws IOException {
		// Only a loaded, non-empty value can be flushed; a zero-length value fails here.
		CrystalAssert.assertTrue(instance != null && instance.getValue() != null && instance.getSize() > 0);
		if (!instance.isWritten()) {
			final BufferedRandomAccessFile dataFile = this.getDataFile();
			// Seeking to the current length appends, so earlier instances' offsets stay valid; the
			// assertion keeps the int cast from truncating.
			dataFile.seek(dataFile.length());
			final long position = dataFile.getFilePointer();
			CrystalAssert.assertTrue(position <= 2147483647L);
			dataFile.write(instance.getValue().getBytes());
			instance.setWritten(true);
			instance.setOffset((int)position);
		}
		// The instance leaves the cache even when it was already written, which is how trimCache
		// makes progress.
		this.lruCache.remove(instance);
	}

	/**
	 * Flushes from the oldest end until at most 10 remain; with 12 entries the two oldest are
	 * flushed.
	 */
	private void trimCache() throws IOException {
		while (this.lruCache.size() > 10) {
			final DynamicGraphicInstance victim = this.lruCache.getOldest();
			if (victim == null) {
				break;
			}
			this.flushInstance(victim);
		}
	}

	/**
	 * Afterwards every instance has bytes in the temp file: values held in memory are appended,
	 * and values only in the value stream are copied by loadInstanceValue during admitToCache.
	 */
	private void saveAllInstances() throws IOException, SaveLoadException {
		final Iterator iter = this.instancesByKey.values().iterator();
		while (iter.hasNext()) {
			final DynamicGraphicInstance instance = (DynamicGraphicInstance)iter.next();
			if (!instance.isWritten()) {
				this.admitToCache(instance);
				this.flushInstance(instance);
			}
		}
	}

	/**
	 * A value that is not yet loaded is loaded before the instance is marked as newest.
	 */
	private void admitToCache(final DynamicGraphicInstance instance) throws IOException, SaveLoadException {
		if (instance.getValue() != null) {
			this.lruCache.touch(instance);
			return;
		}
		this.loadInstanceValue(instance);
		this.lruCache.touch(instance);
	}

	// Reads the value from the temp file, copying it there from the value stream first if needed.
	private void loadInstanceValue(final DynamicGraphicInstance instance) throws IOException {
		// Three cases: unwritten with a value returns at once; unwritten without a value is first
		// copied from the value stream; written always rereads its bytes, replacing any value
		// held.
		if (!instance.isWritten()) {
			if (instance.getValue() != null) {
				return;
			}
			this.loadFromStream(instance);
		}
		final BufferedRandomAccessFile dataFile = this.getDataFile();
		// The offset must have been set by flushInstance or loadFromStream, and the size must be
		// positive.
		CrystalAssert.assertTrue(instance.getOffset() != Integer.MAX_VALUE && instance.getSize() > 0);
		dataFile.seek(instance.getOffset());
		CrystalAssert.assertTrue(dataFile.getFilePointer() == instance.getOffset());
		final byte[] data = new byte[instance.getSize()];
		dataFile.readFully(data);
		instance.setValue(BinaryValue.wrapBytes(data));
	}

	/**
	 * Writes the streams before the header records, and the header records are written even when
	 * there are no instances.
	 */
	void store(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Storing Dynamic Graphic Instance Manager...");
		}
		try {
			if (!this.isSaved()) {
				this.saveAllInstances();
			}
			// dest receives the new streams; src is where the current value stream lives, which
			// may differ for a manager built with explicit storage.
			final DirectoryEntry dest = this.getReportStorage();
			final DirectoryEntry src = this.getStorageEntry();
			// With no instances, neither stream is written.
			if (!this.instancesByKey.isEmpty()) {
				if (this.isSaved()) {
					// Nothing changed: copy the existing value stream as it is.
					final DocumentEntry valueStreamEntry = (DocumentEntry)src.getEntry(DynamicGraphicManager.VALUE_STREAM_PATH);
					final DocumentNode valueStreamNode = (DocumentNode)valueStreamEntry;
					final int length = valueStreamNode.getSize();
					final int offset = 0;
					// The copy passes through a temporary physical file, which is closed and
					// deleted in the finally block even on failure.
					final File tempFile = File.createTempFile("JPE", "tmp");
					final RandomAccessPhysicalFile dataFile = new RandomAccessPhysicalFile(tempFile, "rw");
					try {
						final String streamName = DynamicGraphicManager.VALUE_STREAM_PATH;
						StreamBuilder.copyDocumentTo(streamName, offset, length, src, dataFile);
						StreamBuilder.addDocument(this.getReportStorage(), streamName, dataFile);
					}
					finally {
						dataFile.close();
						tempFile.delete();
					}
				}
				else {
					// Needs saveAllInstances to have run first, because writeInstance reads each
					// value from its temp-file offset.
					this.writeValuesStream();
				}
				// Runs after the value stream is in place; when it was copied unchanged, the
				// permanent offsets read at load are still correct.
				this.writeIndexStream();
			}
			// An outer record holding one record for the index stream and one for the value
			// stream, each with version, name, 4352 and two zeros; readHeader reads the same
			// layout.
			archive.writeRecordInfo(122, 1793, 1);
			archive.writeRecordInfo(115, 1793, 1);
			archive.writeTag(DynamicGraphicManager.indexStreamVersion);
			archive.writeString("DynamicGraphicIndexStream");
			archive.writeInt(4352);
			archive.writeTag(0);
			archive.writeTag(0);
			archive.endRecord();
			archive.writeRecordInfo(115, 1793, 1);
			archive.writeTag(DynamicGraphicManager.valueStreamVersion);
			archive.writeString("DynamicGraphicValueStream");
			archive.writeInt(4352);
			archive.writeTag(0);
			archive.writeTag(0);
			archive.endRecord();
			archive.endRecord();
			// During a save-copy-as, storageEntry and saved stay unchanged, so later reads and
			// stores still use the original storage.
			if (!this.reportDefinition.getReportDocument().doingSaveCopyAs()) {
				this.setStorageEntry(dest);
				this.setSaved(true);
			}
		}
		catch (IOException ioe) {
			DynamicGraphicManager.LOGGER.error(ioe);
			throw new SaveLoadException(ioe);
		}
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Finished storing dynamic graphic instance manager.");
		}
	}

	/**
	 * Returns null when either stream's format value exceeds 4352; the header records have been
	 * consumed by then.
	 */
	static DynamicGraphicManager load(final ITslvInputRecordArchive archive, final IReportDefinition reportDefinition, final DirectoryEntry storageEntry) throws SaveLoadException {
		final DynamicGraphicManager manager = new DynamicGraphicManager(reportDefinition, storageEntry);
		final boolean succeeded = manager.readHeader(archive);
		if (succeeded) {
			return manager;
		}
		return null;
	}

	/**
	 * Reads the index header and then the value header; only the index stream is loaded, and
	 * values are fetched later on demand.
	 */
	private boolean readHeader(final ITslvInputRecordArchive archive) throws SaveLoadException {
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Loading Dynamic Graphic Instance Manager...");
		}
		try {
			archive.readRecordInfoAt(122, 1793, 2);
			archive.readRecordInfoAt(115, 1793, 2);
			DynamicGraphicManager.indexStreamVersion = archive.readLength();
			archive.readString();
			final int indexVersion = archive.readByte();
			archive.readLength();
			archive.readLength();
			archive.endRecord();
			archive.readRecordInfoAt(115, 1793, 2);
			DynamicGraphicManager.valueStreamVersion = archive.readLength();
			archive.readString();
			final int valueVersion = archive.readByte();
			archive.readLength();
			archive.readLength();
			archive.endRecord();
			archive.endRecord();
			// Streams of a newer format are not loaded.
			if (indexVersion > 4352 || valueVersion > 4352) {
				return false;
			}
			this.getReportStorage();
			this.readIndexStream();
			// Needed because registerInstance cleared saved for each instance read from the index.
			this.setSaved(true);
		}
		catch (IOException ioe) {
			DynamicGraphicManager.LOGGER.error(ioe);
			throw new SaveLoadException(ioe);
		}
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Finished loading dynamic graphic instance manager.");
		}
		return true;
	}

	/**
	 * Encodes every instance, in map iteration order, into a fresh temporary file and then adds it
	 * to the report storage as the value stream.
	 */
	private void writeValuesStream() throws SaveLoadException, IOException {
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Storing dynamic graphic instance manager values stream...");
		}
		DynamicGraphicInstance instance = null;
		final File tempFile = File.createTempFile("JPE", "tmp");
		final RandomAccessPhysicalFile dataFile = new RandomAccessPhysicalFile(tempFile, "rw");
		try {
			final Iterator iter = this.instancesByKey.values().iterator();
			while (iter.hasNext()) {
				instance = (DynamicGraphicInstance)iter.next();
				this.writeInstance(instance, dataFile);
			}
			StreamBuilder.addDocument(this.getReportStorage(), DynamicGraphicManager.VALUE_STREAM_PATH, dataFile);
		}
		catch (IOException ioe) {
			// Names the instance being written when the failure happened, or "null" if none was
			// reached.
			final StringBuilder message = new StringBuilder();
			message.append("Failed to store dynamic graphic instance '");
			message.append(instance);
			message.append("' in the permanent stream. ");
			message.append(ioe);
			DynamicGraphicManager.LOGGER.error(message);
			throw ioe;
		}
		finally {
			dataFile.close();
			tempFile.delete();
		}
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Finished storing dynamic graphic instance manager values stream.");
		}
	}

	/**
	 * writeIndex records the permanent offsets that writeInstance set, so this must follow
	 * writeValuesStream or the stream copy.
	 */
	private void writeIndexStream() throws IOException, SaveLoadException {
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Storing dynamic graphic instance manager index stream...");
		}
		ITslvOutputRecordArchive outputArchive = null;
		outputArchive = StreamBuilder.createArchive(this.getReportStorage(), DynamicGraphicManager.INDEX_STREAM_PATH, 1793, this.createEncryptionInfo());
		try {
			this.writeIndex(outputArchive);
		}
		finally {
			// reset runs in finally, so the archive is reset even when writing the index fails.
			outputArchive.reset();
		}
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Finished storing dynamic graphic instance manager index stream.");
		}
	}

	/**
	 * A count record, one record per instance and a closing record; readIndex expects exactly this
	 * sequence.
	 */
	private void writeIndex(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.writeRecordInfo(123, 1793, 1);
		archive.writeTag(this.instancesByKey.size());
		archive.endRecord();
		final Iterator iter = this.instancesByKey.values().iterator();
		while (iter.hasNext()) {
			final DynamicGraphicInstance instance = (DynamicGraphicInstance)iter.next();
			instance.writeTo(archive);
		}
		archive.writeRecordInfo(124, 1793, 0);
		archive.endRecord();
	}

	/**
	 * A missing index stream (FileNotFoundException) is treated as a report with no graphics, and
	 * the manager stays empty.
	 */
	private void readIndexStream() throws SaveLoadException, IOException {
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Loading dynamic graphic instance manager index stream...");
		}
		ITslvInputRecordArchive inputArchive = null;
		try {
			inputArchive = StreamBuilder.readArchive(this.getReportStorage(), DynamicGraphicManager.INDEX_STREAM_PATH, 1793, this.createEncryptionInfo());
		}
		catch (FileNotFoundException fne) {
			inputArchive = null;
			if (DynamicGraphicManager.LOGGER.isInfoEnabled()) {
				DynamicGraphicManager.LOGGER.info("There are no dynamic graphics stored in the report.");
			}
		}
		if (inputArchive != null) {
			try {
				this.readIndex(inputArchive);
			}
			finally {
				inputArchive.reset();
			}
		}
		if (DynamicGraphicManager.LOGGER.isDebugEnabled()) {
			DynamicGraphicManager.LOGGER.debug("Finished loading dynamic graphic instance manager index stream.");
		}
	}

	/**
	 * The stored count drives the loop; a duplicate key in the stream fails the assertion in
	 * registerInstance.
	 */
	private void readIndex(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.readRecordInfoAt(123, 1793, 2);
		final int count = archive.readLength();
		if (DynamicGraphicManager.LOGGER.isInfoEnabled()) {
			final StringBuilder message = new StringBuilder();
			message.append("There are ");
			message.append(count);
			message.append(" instances in the report.");
			DynamicGraphicManager.LOGGER.info(message);
		}
		archive.endRecord();
		for (int i = 0; i < count; ++i) {
			final DynamicGraphicInstance instance = DynamicGraphicInstance.read(archive);
			this.registerInstance(instance);
		}
		archive.readRecordInfoAt(124, 1793, 2);
		archive.endRecord();
	}

	/**
	 * The same compression and encryption are used for writing and reading, so the encoded bytes
	 * can be read back.
	 */
	private StreamBuilder.StreamOptions createStreamOptions() {
		final StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		options.compressed = true;
		options.encryption = this.createEncryptionInfo();
		return options;
	}

	// Copies an instance's bytes from the permanent value stream to the end of the temp file.
	private void loadFromStream(final DynamicGraphicInstance instance) throws IOException {
		final StreamBuilder.StreamOptions options = this.createStreamOptions();
		final int size = instance.getSize();
		// A negative size or offset from the index is rejected before the stream is opened.
		if (size < 0 || instance.getPermanentOffset() < 0) {
			throw new IOException("Invalid dynamic graphic instance '" + instance + "' in the index stream.");
		}
		// Opened from storageEntry at the instance's permanent offset within the value stream.
		final LEDataInputStream valueStream = StreamBuilder.openLittleEndianStream(this.getStorageEntry(), DynamicGraphicManager.VALUE_STREAM_PATH, instance.getPermanentOffset(), options);
		final byte[] bytes;
		try {
			bytes = readBytes(valueStream, size);
		}
		finally {
			// Closed in finally even if reading fails partway through.
			valueStream.close();
		}
		final BufferedRandomAccessFile dataFile = this.getDataFile();
		// Appends at the end of the temp file; the start position becomes the instance's temp
		// offset.
		dataFile.seek(dataFile.length());
		final long position = dataFile.getFilePointer();
		CrystalAssert.assertTrue(position <= 2147483647L);
		dataFile.write(bytes);
		instance.setOffset((int)position);
		instance.setWritten(true);
		// Checks that exactly size bytes were appended at the end of the file.
		CrystalAssert.assertTrue(instance.getSize() == dataFile.length() - position);
		this.tempStreamInfo.setLength(this.tempStreamInfo.getLength() + instance.getSize());
	}

	// Reads the given number of bytes in chunks, so that memory grows only with the data actually present.
	private static byte[] readBytes(final LEDataInputStream stream, final int size) throws IOException {
		// A size of 150000 reads chunks of 65536, 65536 and 18928; a size of 0 makes an empty
		// chunk, skips the loop and returns an empty array. Too few bytes make readFully throw.
		final int chunkSize = Math.min(size, 65536);
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		final byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			final int count = Math.min(remaining, chunkSize);
			stream.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	/**
	 * Reads size bytes at the instance's temp offset and writes them encoded to dest.
	 */
	private void writeInstance(final DynamicGraphicInstance instance, final RandomAccessPhysicalFile dest) throws IOException {
		final BufferedRandomAccessFile source = this.getDataFile();
		final StreamBuilder.StreamOptions options = this.createStreamOptions();
		// The destination position before writing becomes the permanent offset; the returned
		// encoded length becomes the permanent size.
		final long permanentOffset = dest.getFilePointer();
		final int permanentSize = StreamBuilder.writeEncodedRange(source, instance.getOffset(), instance.getSize(), options, dest);
		CrystalAssert.assertTrue(permanentOffset <= 2147483647L);
		instance.setPermanentOffset((int)permanentOffset);
		instance.setPermanentSize(permanentSize);
	}

	static {
		LOGGER = LogManager.getLogger("com.jalrolor.reports.dataengine");
		// The versions must be set before the paths are built from them.
		DynamicGraphicManager.valueStreamVersion = 0;
		VALUE_STREAM_PATH = DynamicGraphicManager.VALUE_STREAM_NAME + " " + DynamicGraphicManager.valueStreamVersion + "l";
		DynamicGraphicManager.indexStreamVersion = 0;
		INDEX_STREAM_PATH = DynamicGraphicManager.INDEX_STREAM_NAME + " " + DynamicGraphicManager.indexStreamVersion + "l";
	}
}
