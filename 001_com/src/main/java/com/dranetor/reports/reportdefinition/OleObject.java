/*
 * Holds a picture whose data lives in its own storage directory named "Embedding " plus an index,
 * under the report document's root directory. An object is built from raw bytes (create), or empty
 * and then loaded. Its image, storage directory, embedding index and storage mode are read by the
 * sizing, release and serialization methods alike. saveToArchive and loadFrom write the whole
 * entry tree inline, recursively, as name, directory flag, class id, child count and document
 * bytes. saveTslv and loadTslv instead copy the tree into the root directory under the index-based
 * name and find it again by that name. Each load reads the base class fields first, then this
 * class's fields, then the storage, and only then the image.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.StreamBuilder;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class OleObject extends GraphicObject {
	private static final String PICTURE_NAME = "Picture";

	private static final String EMBEDDING_PREFIX = "Embedding ";

	private int recordFlags = 0;

	private int embeddingIndex = 0;

	private ICrystalImage image = null;
	private DirectoryEntry storage = null;
	private boolean isLinked = false;

	private int storageMode = 1;

	/**
	 * Gets a fresh id from the report document and writes the bytes under "Embedding <id>". It
	 * returns null when writing fails with an IOException or when createEmbeddingEntry returns
	 * null.
	 */
	static public OleObject create(Section section, byte[] bOut) {
		ReportDocument rd = section.getReportDefinition().getReportDocument();
		int index = rd.allocateId();
		DirectoryEntry ole = null;

		try {
			ole = createEmbeddingEntry(rd, bOut, index);
		} catch (IOException ioe) {
			return null;
		}

		if (ole == null)
			return null;

		// create a new ole object instance of the OLEObject subclass
		return new OleObject(section, ole, index);
	}

	/**
	 * Gives an object with no storage and no image, for a loader to fill in.
	 */
	static public OleObject createEmpty(Section section) {
		if (section == null) {
			throw new NullPointerException();
		}

		return new OleObject(section);
	}
	
	/**
	 * Returns null for a null document or null bytes. It throws GeneralException when the document
	 * has no root directory. For example, index 7 makes a directory "Embedding 7", and
	 * OleObjectStorage then writes the bytes into it.
	 */
	static public DirectoryEntry createEmbeddingEntry(ReportDocument rd, byte[] bOut, int index) throws IOException {
		if (rd == null || bOut == null)
			return null;

		DirectoryEntry root = rd.getDirectory();
		if (root == null) {
			throw new GeneralException("JRC00001305", "", ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
		}

		// Now create the ReoStore sub-Entry.
		String sStoreEntryName = EMBEDDING_PREFIX + index;
		DirectoryEntry ole = root.createDirectory(sStoreEntryName);

		if (ole != null) {
			OleObjectStorage oleObjectStorage = new OleObjectStorage(ole);
			oleObjectStorage.writeData(bOut);
		}

		return ole;
	}

	OleObject(Section section, DirectoryEntry storage, int index) {
		this(section, storage, index, 1);
	}

	/**
	 * The storage mode must be 1 or 4, but this is checked only when assertions are enabled. The
	 * image is loaded from the storage right away, in that mode.
	 */
	OleObject(Section section, DirectoryEntry storage, int index, int storageMode) {
		super(section);

		this.storage = storage;
		this.embeddingIndex = index;

		assert storageMode == 1 || storageMode == 4;

		this.storageMode = storageMode;

		OleObjectStorage s = new OleObjectStorage(storage);
		image = s.loadImage(this.storageMode);
	}

	/**
	 * Used by createEmpty and readFrom, which supply the storage and image afterwards.
	 */
	private OleObject(Section section) {
		super(section);
	}

	@Override
	protected String getDefaultNameBase() {
		return PICTURE_NAME;
	}

	@Override
	protected int getNameStartIndex() {
		return 6;
	}

	/**
	 * Asking is not side-effect free: it calls releaseStorage, which drops the image and removes
	 * the storage.
	 */
	boolean isReleasable() {
		return releaseStorage();
	}

	/**
	 * Returns true without touching the storage when no image is loaded. Otherwise it drops the
	 * image and removes the storage through StreamBuilder, and it clears the storage field even if
	 * removal throws. With assertions disabled, an exception leaves the result true.
	 */
	boolean releaseStorage() {
		boolean releaseResult = true;

		if (image == null)
			return true;

		image = null;

		if (storage != null) {
			try {
				releaseResult = StreamBuilder.removeStorage(storage);
			} catch (Exception e) {
				assert false : "fail to remove image storage from document report";
			} finally {
				// set the OLE storage to null here
				storage = null;
			}
		}

		return releaseResult;
	}

	/**
	 * The original image size is scaled by the picture format. This requires a non-null picture
	 * format.
	 */
	@Override
	public TwipSize getSize() {
		PictureFormat pictureFormat = getPictureFormat();
		return pictureFormat.getScaledSize(getOriginalSize());
	}

	/**
	 * The size of the embedded picture; an object without a picture has none.
	 */
	@Override
	public TwipSize getOriginalSize() {
		return (image == null) ? TwipSize.ZERO_SIZE : image.getSize();
	}

	public ICrystalImage getImage() {
		return image;
	}

	void setImage(ICrystalImage image) {
		this.image = image;
	}

	public int getEmbeddingIndex() {
		return embeddingIndex;
	}

	public DirectoryEntry getStorage() {
		return storage;
	}

	void setStorage(DirectoryEntry storage) {
		this.storage = storage;
	}

	/**
	 * @return Returns the storageMode.
	 */
	public int getStorageMode() {
		return storageMode;
	}

	/**
	 * The layout is: name, then true (directory), then the class id length followed by its bytes
	 * (or just 0 when there is none), then the child count, then each child in iterator order.
	 * readEntry reads this same layout back.
	 */
	private void writeDirectory(IOutputArchive archive, DirectoryEntry entry) throws ArchiveException,
			SaveLoadException {
		archive.storeString(entry.getName());
		archive.storeBoolean(true);

		ClassID classID = entry.getStorageClsid();

		if (classID != null) {
			archive.storeInt16u(classID.length());
			byte[] bClassId = new byte[classID.length()];
			classID.write(bClassId, 0);
			archive.storeBlock(bClassId);
		} else
			archive.storeInt16u(0);

		archive.storeInt32(entry.getEntryCount());

		for (Iterator entry2 = entry.getEntries(); entry2.hasNext();) {
			Entry curOle = (Entry) entry2.next();
			if (curOle.isDirectoryEntry())
				writeDirectory(archive, (DirectoryEntry) curOle);
			else
				writeDocument(archive, (DocumentEntry) curOle);
		}
	}

	/**
	 * The layout is: name, then false (document), then a 32-bit byte count taken from available()
	 * on a fresh stream, then the bytes from a single read.
	 */
	private void writeDocument(IOutputArchive archive, DocumentEntry entry) throws ArchiveException, SaveLoadException {
		archive.storeString(entry.getName());
		archive.storeBoolean(false);

		try {
			DocumentInputStream stream = new DocumentInputStream(entry);
			int nSize = stream.available();
			archive.storeInt32(nSize);

			byte buffer[] = new byte[nSize];
			stream.read(buffer);
			stream.close();
			archive.storeBlock(buffer);
		} catch (IOException ioe) {
			throw new SaveLoadException("JRC00001306", "", ioe);
		}
	}

	/**
	 * Writes, in order: the base fields, record flags, embedding index, an icon flag that is
	 * always false, the storage mode, and the storage tree. loadFrom reads them back in this
	 * order. The storage must be non-null here, because writeDirectory reads its name.
	 */
	@Override
	public void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
		super.saveToArchive(archive);
		archive.storeInt32(recordFlags);
		archive.storeInt32(embeddingIndex);

		boolean useIcon = false;
		archive.storeBoolean(useIcon);

		int oleType = storageMode;

		archive.storeInt32(oleType);

		writeDirectory(archive, storage);
	}

	/**
	 * Recreates one entry from the writeDirectory/writeDocument layout under the given parent, and
	 * returns it. For a directory, the class id is set only when its stored length is above 0, and
	 * the children are rebuilt by recursion. For a document, the stored bytes become a new
	 * document.
	 */
	private Entry readEntry(IInputArchive archive, DirectoryEntry parent) throws ArchiveException, SaveLoadException {
		String oleName = archive.loadString();
		boolean isDirectory = archive.loadBoolean();

		Entry curOle;

		if (isDirectory) {
			DirectoryEntry dir;
			try {
				dir = parent.createDirectory(oleName);
			} catch (IOException ioe) {
				throw new SaveLoadException("JRC00001307", "", ioe);
			}

			int classIDLength = archive.loadInt16u();

			if (classIDLength > 0) {
				byte[] bClass = archive.loadBlock(classIDLength);
				ClassID classID = new ClassID(bClass, 0);
				dir.setStorageClsid(classID);
			}

			int entryCount = archive.loadInt32();

			for (int n = 0; n < entryCount; n++) {
				readEntry(archive, dir);
			}

			curOle = dir;
		} else {
			int oleLength = archive.loadInt32();
			byte buffer[] = archive.loadBlock(oleLength);
			ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
			DocumentEntry doc = null;

			try {
				doc = parent.createDocument(oleName, stream);
			} catch (IOException ioe) {
				throw new SaveLoadException("JRC00001308", "", ioe);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					throw new SaveLoadException("JRC00001309", "", e);
				}
			}

			curOle = doc;
		}
		return curOle;
	}

	@Override
	void loadFrom(IInputArchive archive, IReportObjectContainer container) throws ArchiveException,
			SaveLoadException {
		// Mirrors saveToArchive. The entry tree is recreated under the report document's root
		// directory, and the image is then loaded from it. After that, when a picture format
		// exists, it is rescaled so the picture fills the object's rectangle.
		assert container instanceof Section;
		super.loadFrom(archive, container);

		this.recordFlags = archive.loadInt32();
		this.embeddingIndex = archive.loadInt32();
		// the linked flag is read but not kept
		archive.loadBoolean();
		this.storageMode = archive.loadInt32();

		Entry oleEntry = readEntry(archive, getReportDocument().getDirectory());
		if (oleEntry.isDirectoryEntry()) {
			storage = (DirectoryEntry) oleEntry;
		} else {
			assert false : "Unexpected entry type";
		}

		if (storage != null) {
			OleObjectStorage oleStorage = new OleObjectStorage(storage);
			image = oleStorage.loadImage(storageMode);
		}

		if (getPictureFormat() != null) {
			scaleToRect(getRect());
		}
	}

	/**
	 * Scales are in thousandths and use integer division. For example, a rectangle 2880 wide and
	 * an image 1440 wide give scaleX 2000. A zero image width or height keeps both scales at 1000.
	 * Cropping is carried over from the current format. An image must be loaded.
	 */
	void scaleToRect(TwipRect rect) {
		PictureFormat pf = getPictureFormat();

		TwipSize size = image.getSize();
		int scaleX = 1000;
		int scaleY = 1000;

		if (size.getWidth() != 0 && size.getHeight() != 0) {
			scaleX = rect.getWidth() * 1000 / size.getWidth();
			scaleY = rect.getHeight() * 1000 / size.getHeight();
		}

		setPictureFormat(new PictureFormat(pf.getCropping(), scaleX, scaleY));
	}

	/**
	 * Writes, in order: an opening record holding the base fields and record flags, then the
	 * references, then the storage subrecord from writeStorage, then an empty closing record.
	 * loadTslv expects exactly this sequence.
	 */
	@Override
	void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel model) throws SaveLoadException,
			ArchiveException {
		// start OLE record
		archive.startRecord(8517, 3072, 1);

		super.saveTslv(archive, model);

		archive.storeInt32(recordFlags);

		archive.endRecord();

		// do the rest of the record save
		super.saveReferences(archive, model);

		writeStorage(archive);

		// end the complete record
		archive.startRecord(8518, 3072, 0);
		archive.endRecord();
	}

	static ReportObject readFrom(ITslvInputRecordArchive archive, ReportDefinitionModel model, Section section)
			throws SaveLoadException, ArchiveException {
		OleObject oleObject = new OleObject(section);
		oleObject.loadTslv(archive, model);

		return oleObject;
	}

	/**
	 * Record flags are read only when bytes remain in the record, so older records without them
	 * leave the flags unchanged. Skipping the rest of the record tolerates any further fields.
	 */
	@Override
	void loadTslv(ITslvInputRecordArchive archive, ReportDefinitionModel model) throws SaveLoadException,
			ArchiveException {
		super.loadTslv(archive, model);

		// some OLE objects might not have extra fields
		if (archive.getNBytesLeftInRecord() > 0)
			this.recordFlags = archive.loadInt32();

		archive.skipRestOfRecord();

		super.loadTslvWithSection(archive, model, getSection());

		readStorage(archive);

		// read end OLE record
		archive.loadNextRecord(8518, 3072, 8001);
		archive.skipRestOfRecord();
	}

	/**
	 * private util function to create a copy of the entry tree given entry info
	 * 
	 * @param parentEntry parent Entry
	 * @param entryName name of the current Entry
	 * @param dirEntries an iterator over the children of the current entry
	 * @param classID class ID of the current entry
	 * @throws IOException
	 */
	private DirectoryEntry copyEntryTree(DirectoryEntry parentEntry, String entryName, Iterator dirEntries,
			ClassID classID) throws IOException {
		// Creates a directory named entryName under the parent, with the given class id. It copies
		// each document's bytes into it and recurses into each subdirectory; other entry kinds are
		// not copied. It returns the new directory.
		DirectoryEntry directory = parentEntry.createDirectory(entryName);
		directory.setStorageClsid(classID);

		while (dirEntries.hasNext()) {
			Object entryObj = dirEntries.next();
			if (entryObj instanceof DocumentNode) {
				DocumentEntry curDocEntry = (DocumentEntry) entryObj;
				DocumentInputStream inputStream = new DocumentInputStream(curDocEntry);
				try {
					directory.createDocument(curDocEntry.getName(), inputStream);
				} finally {
					inputStream.close();
				}
			} else if (entryObj instanceof DirectoryNode) {
				Iterator subDirEntries = ((DirectoryNode) entryObj).getEntries();
				ClassID subDirClassID = ((DirectoryNode) entryObj).getStorageClsid();
				copyEntryTree(directory, ((DirectoryNode) entryObj).getName(), subDirEntries, subDirClassID);
			}
		}
		return directory;
	}

	/**
	 * export the OLE storage into a new entry under the given parent. The new entry is named after the given
	 * embedding index.
	 * 
	 * @param rd the parent storage entry the copy is created in
	 * @param newIndex the embedding's index in the new report
	 * @return the copied storage entry
	 * @throws SaveLoadException
	 */
	public DirectoryEntry exportStorage(DirectoryEntry rd, int newIndex) throws SaveLoadException {
		// Copies this object's tree under the given parent as "Embedding <newIndex>". The object
		// keeps referring to its own storage, not to the copy. The storage must be non-null.
		DirectoryEntry clonedStorage = null;

		// create a new entry, copy into it
		String newEntryName = EMBEDDING_PREFIX + newIndex;

		Iterator dirEntries = storage.getEntries();
		ClassID classID = storage.getStorageClsid();

		// copy the contents of the current storage into a new subtree
		try {
			clonedStorage = copyEntryTree(rd, newEntryName, dirEntries, classID);
		} catch (IOException e) {
			throw new SaveLoadException("JRC00001310", "", e);
		}
		return clonedStorage;

	}

	// --
	// Methods to support serialization

	void writeStorage(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
		// The subrecord holds only the embedding index, linked flag and storage mode. The storage
		// tree itself is copied into the report document's root directory under "Embedding
		// <index>", where readStorage finds it by that name.
		archive.startRecord(8531, 3072, 1);

		archive.storeInt32(embeddingIndex); // save the embedding index of the object
		archive.storeBoolean(isLinked);
		archive.storeInt32(storageMode);

		String newEntryName = EMBEDDING_PREFIX + embeddingIndex;

		assert storage != null : "OLE object storage should not be null.";

		DirectoryEntry newRD = getReportDocument().getDirectory();

		if (storage != null) {
			Iterator dirEntries = storage.getEntries();
			ClassID classID = storage.getStorageClsid();

			// copy the contents of the current storage into the newly created entry
			try {
				copyEntryTree(newRD, newEntryName, dirEntries, classID);
			} catch (IOException e) {
				throw new SaveLoadException("JRC00001310", "", e);
			}
		}

		archive.endRecord();

		// When not saving a copy, the object switches to the entry just written, so later
		// operations use the document's copy. When saving a copy, it keeps its previous entry.
		if (!getReportDocument().isSavingCopy()) {
			// update the OLE storage reference to the newly written entry
			try {
				storage = (DirectoryEntry) newRD.getEntry(newEntryName);
			} catch (FileNotFoundException e) {
				assert false : "The OLE object storage entry is null";
			}
		}
	}

	/**
	 * Reads the index, linked flag and storage mode, then looks up "Embedding <index>" in the root
	 * directory and loads the image from it in that mode. If the entry is missing, getEntry throws
	 * before the assignment, so storage keeps its previous value and no image is loaded.
	 */
	void readStorage(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {

		// start subrecord OLE storage
		archive.loadNextRecord(8531, 3072, 8001);

		embeddingIndex = archive.loadInt32();
		getReportDocument().updateNextFreeId(embeddingIndex);
		isLinked = archive.loadBoolean();
		storageMode = archive.loadInt32();

		String entryName = EMBEDDING_PREFIX + embeddingIndex;

		DirectoryEntry root = getReportDocument().getDirectory();

		try {
			storage = (DirectoryEntry) root.getEntry(entryName);

			if (storage != null) {
				OleObjectStorage oleObjectStorage = new OleObjectStorage(storage);
				image = oleObjectStorage.loadImage(storageMode);
			}
		} catch (FileNotFoundException e) {
			assert false : "The OLE object storage entry is null";
		}

		archive.skipRestOfRecord();
	}

	@Override
	public boolean isCopyable() {
		return false;
	}

	/**
	 * Get the object's name, falling back to a default name when none is set
	 * 
	 * @return the object's name
	 */
	@Override
	public String getName() {
		// The fallback name from the "OLECAPITAL" resource is stored with setName. Later calls
		// therefore find a name set and return it without loading the resource again.
		String curName = super.getName();

		// if no name is set use the default name
		if (curName == null || curName.length() <= 0) {
			// use new name
			String objTypeName = loadResourceString("OLECAPITAL");

			// set new object name
			setName(objTypeName);

			curName = objTypeName;
		}

		return curName;
	}

}
