/*
 * Base for an object that keeps a report document's spilled grid values in a compressed, encrypted
 * stream of the document's storage. loadFromArchive reads the stream's descriptor record and, if
 * the stored state allows, calls loadGrids. loadGrids opens the stream, checks its header, copies
 * spilled bytes into a temporary file and hands stream and file to spilledValueGridManager, which
 * this class never assigns. save writes the descriptor record, then saveGridStream either copies
 * an unchanged stream or rebuilds it from the manager through a temporary file. During a
 * save-copy-as the earlier descriptor is restored afterwards.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.PmtStreamInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;

import java.io.IOException;

abstract class ReportStream
{
	
	protected ReportDocument reportDocument = null; 

	/**
	 * Descriptor of the grid stream: kind is its stream number, with 0 meaning no stream is held,
	 * and offset doubles as a state compared with the STATE_ values.
	 */
	private PmtStreamInfo streamInfo = new PmtStreamInfo();

	/**
	 * Storage the stream currently lives in; after a save other than save-copy-as it becomes the
	 * document's current storage.
	 */
	DirectoryEntry storage = null;

	/**
	 * After a load this holds the manager's cached count, which saveGridStream compares with the
	 * current count to tell whether the old stream can be copied as it is.
	 */
	protected int savedDataVersion = STATE_INITIAL;

	/**
	 * Set when a grid is added, and cleared only after a successful rebuild in saveGridStream.
	 */
	protected boolean gridModified = false;

	
	protected ISpilledValueGridManager spilledValueGridManager = null;

	private LEBufferedRandomAccessFile gridFile = null;

	
	private ObjectInstanceRegistry gridCache = null;

	/**
	 * In numbers: BASE 2048, PENDING_LOAD 2304, PENDING_SAVE 2305 and DEFAULT 2816. loadGrids
	 * requires an offset above BASE, and a stored state up to PENDING_LOAD makes loadFromArchive
	 * load the grids.
	 */
	static final int STATE_BASE = 2048;
	static final int STATE_PENDING_LOAD = 2048 + 256;
	static final int STATE_PENDING_SAVE = 2048 + 257;
	static final int STATE_DEFAULT = 2048 + 768;
	public static final int STATE_INITIAL = STATE_DEFAULT;

	
	private static final int GRID_SAVED_DATA_SCHEMA = 0x600;
	private static final int GRID_MAP_ENTRY_SCHEMA = 0x600;
	/**
	 * 28 is the header's byte count: four 2-byte shorts make 8 bytes and five ints make 20.
	 */
	private static final int GRID_HEADER_SIZE = 28;
	// Key bytes for grid stream encryption (placeholder value).
	private static final byte[] GRID_BYTE_MAP = new byte[16];

	
	private static final int NO_VALUE = -1;

	
	/**
	 * The casts require the data source manager to be a DataSourceManagerImpl whose object
	 * instance manager is an ObjectInstanceRegistry; anything else throws ClassCastException.
	 */
	public ReportStream(ReportDocument reportDocument)
	{
		this.reportDocument = reportDocument;
		
		this.storage = this.reportDocument.getStorage();
		
		this.gridCache = (ObjectInstanceRegistry)((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).getObjectInstanceManager();

		// getGridStreamName runs while this constructor executes, before any subclass field
		// initializers, so an override must not rely on subclass fields.
		this.streamInfo.setName(getGridStreamName());
	}

	


	/**
	 * Releases the holder only when a stream number is held, then sets the kind to 0, so a
	 * repeated call does nothing.
	 */
	public void saveStreamInfo()
	{
		if(this.streamInfo.getKind() != 0)
		{
			this.reportDocument.getPmtFileManager().releaseHolder(this.streamInfo, this.storage);
			this.streamInfo.setKind(0);
		}
	}

	


	/**
	 * Flushes the manager, if any, before releasing the holder; loadGrids calls this on any
	 * failure to undo a partial load.
	 */
	public void reset()
	{
		if(this.spilledValueGridManager != null)
		{
			this.spilledValueGridManager.flush();
		}

		saveStreamInfo();
			
	}

	



	/**
	 * Without a manager the grid is ignored and gridModified stays unchanged. Otherwise the flag
	 * makes the next save rebuild the stream rather than copy it.
	 */
	public void addGridObject(GridObject gridObj)
	{
		if(this.spilledValueGridManager != null)
		{
			this.spilledValueGridManager.addGrid(gridObj);
			this.gridModified = true;
		}
	}

	/**
	 * Drops the grid's instances, and with them the field values handed to them, so the next
	 * request builds them again.
	 */
	public void removeGrid(GridObject gridObj)
	{
		this.gridCache.removeInstances(gridObj, false);
	}

	/**
	 * Drops every grid instance of the registry this stream keeps its grid values in.
	 */
	public void clearCache()
	{
		this.gridCache.clear();
	}

	



	protected abstract String getGridStreamName();

	protected void setSavedDataVersion(int savedDataVersion)
	{
		this.savedDataVersion = savedDataVersion;
	}


	protected LEBufferedRandomAccessFile getGridFile()
	{
		return gridFile;
	}
		
	protected ObjectInstanceRegistry getGridCache()
	{
		return gridCache;
	}

	


	/**
	 * The record starts with a byte holding the offset state; 0 means no stream, and the record
	 * ends there. Otherwise a stream number follows and is marked used in the document, and flags
	 * follow if bytes remain. A stored state up to STATE_PENDING_LOAD loads the grids at once; a
	 * larger one clears the kind, so no stream is held.
	 */
	public void loadFromArchive(ITslvInputRecordArchive inputRecordArchive, ReportDocument reportDoc) throws ArchiveException
	{
		inputRecordArchive.readRecordInfoAt(0x6b, 0x700, 0x65);
		int kind = inputRecordArchive.readByte();

		if(kind == 0)
		{
			inputRecordArchive.endRecord();
			return;
		}

		streamInfo.setOffset(kind);
		kind = inputRecordArchive.readLength();
		streamInfo.setKind(kind);
		reportDoc.markStreamIndexUsed(kind);

		if(inputRecordArchive.readRecordSize() > 0)
		{
			kind = inputRecordArchive.readLength();
			streamInfo.setFlags(kind);
		}

		inputRecordArchive.endRecord();

		

		if(streamInfo.getOffset() <= STATE_PENDING_LOAD)
		{
			try
			{
				loadGrids();
			}
			catch (TotallerException e)
			{
				throw new ArchiveException(e);
			}
		}
		else if(streamInfo.getOffset() > STATE_PENDING_LOAD)
		{
			
			streamInfo.setKind(0);
		}
	}


	
	/**
	 * Does nothing unless a stream number is held, and then requires a manager. readHeaderBlock
	 * passes the header's counts to the manager before createGridFile uses the manager's counts to
	 * copy spilled bytes. The manager then reads the rest of the stream, and the holder is
	 * acquired last. Any failure calls reset and is rethrown as TotallerException, and the stream
	 * is closed either way.
	 */
	protected void loadGrids() throws TotallerException
	{
		if(streamInfo.getKind() != 0)
		{
			CrystalAssert.assertTrue(this.spilledValueGridManager != null);
			
			LEDataInputStream stream = null;
			try
			{
				// An offset of 0 is taken as pending load so the assertion below holds.
				if(streamInfo.getOffset() == 0)
				{
					streamInfo.setOffset(STATE_PENDING_LOAD);
				}

				CrystalAssert.assertTrue(streamInfo.getOffset() > STATE_BASE);

				stream = openGridStream(streamInfo.toKey(), streamInfo.getLength());
				readHeaderBlock(stream);
				this.gridFile = createGridFile(stream);
				this.spilledValueGridManager.attachFile(this.gridFile);
				this.spilledValueGridManager.readFrom(stream);
				this.reportDocument.getPmtFileManager().acquireHolder(streamInfo, this.reportDocument.getStorage());
			}
			catch (Exception e)
			{
				reset();
				throw new TotallerException(TotallerResources.getFactory(), "loadGrids failed!" + e);
			}
			finally
			{
				try
				{
					if(stream != null)
					{
						stream.close();
					}
				}
				catch (IOException e)
				{
					throw new TotallerException(TotallerResources.getFactory(), "closing stream failed" + e);
				}
			}

			

			// Records the cached count so saveGridStream can later tell whether the grids changed
			// since this load.
			this.savedDataVersion = this.spilledValueGridManager.getCachedCount();
		}

	}

	


	/**
	 * Uses the same compression and encryption options that saveGridStream writes with, so a saved
	 * stream reads back; an IOException becomes a TotallerException.
	 */
	private LEDataInputStream openGridStream(String sStreamName, int nSize) throws TotallerException
	{
		LEDataInputStream stream = null;

		try
		{
			StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
			options.compressed = true;
			options.encryption.useIntegrity = true;
			options.encryption.keySize = reportDocument.getEncryptionMode();
			options.encryption.key = GRID_BYTE_MAP;

			stream = StreamBuilder.openLittleEndianStream(reportDocument.getStorage(), sStreamName, nSize, options);
		}
		catch (IOException e)
		{
			throw new TotallerException(TotallerResources.getFactory(), "getGridLEDataInputStream: failed to get a grid stream", e);
		}

		return stream;
	}

	


    /**
     * Reads the 28-byte header and throws if either schema differs. It hands the threshold and
     * counts to the manager, then skips to filePosition. Example: a filePosition of 40 skips 12
     * bytes past the header, and 28 skips none.
     */
    private void readHeaderBlock(LEDataInputStream store) throws TotallerException, IOException
    {
        CrystalAssert.assertTrue(store != null);
        int 
        gridHeaderSchema = store.readShort();
        if (gridHeaderSchema != GRID_SAVED_DATA_SCHEMA)
        {
            throw new TotallerException(TotallerResources.getFactory(), " readHeaderBlock failed: schema != GridSavedDataSchema");
        }
        int headerSize = store.readShort();
        int recordCount = store.readInt();
        int gridMapEntrySchema = store.readShort();
        if (gridMapEntrySchema != GRID_MAP_ENTRY_SCHEMA) 
        {
            throw new TotallerException(TotallerResources.getFactory(),
                " readHeaderBlock failed: mapEntrySchema != GridMapEntrySchema");
        }

        int cachedCount = store.readInt();
        this.spilledValueGridManager.setSpillThreshold(store.readInt());
        int filePosition = store.readInt();
        int spilledCount = store.readInt();
        short spillCount = store.readShort();

        this.spilledValueGridManager.addRange(cachedCount, recordCount, filePosition, spilledCount, spillCount);

        

        assert filePosition >= GRID_HEADER_SIZE:"The offset of the grid bytes must come after the grid header.";
        store.skipBytes(filePosition - GRID_HEADER_SIZE);
    }

	



    /**
     * Rewinds and writes the header at offset 0 from the manager's current counts, overwriting in
     * place any header written earlier.
     */
    private void writeHeaderBlock(LEBufferedRandomAccessFile fileStream) throws TotallerException, IOException
    {
        CrystalAssert.assertTrue(this.spilledValueGridManager != null);
        int 
        gridHeaderSchema = GRID_SAVED_DATA_SCHEMA;
        int headerSize = GRID_HEADER_SIZE;
    
        int gridMapEntrySchema = GRID_MAP_ENTRY_SCHEMA;
        fileStream.rewind();
        fileStream.writeUnsignedShort(gridHeaderSchema);
        fileStream.writeUnsignedShort(headerSize);
        fileStream.writeInt(this.spilledValueGridManager.getRecordCount());
        fileStream.writeUnsignedShort(gridMapEntrySchema);
        fileStream.writeInt((int)this.spilledValueGridManager.getFilePosition());
        fileStream.writeInt(this.spilledValueGridManager.getSpilledCount());
        fileStream.writeInt((int)this.spilledValueGridManager.getSpilledBytes());
        fileStream.writeInt(this.spilledValueGridManager.getSpillCount());
        fileStream.writeUnsignedShort(this.spilledValueGridManager.getCachedCount());
        CrystalAssert.assertTrue(fileStream.getFileLength() == GRID_HEADER_SIZE);
    }

	



	/**
	 * Appends to the document's SLOT_11 temporary stream. When the manager has spilled bytes, the
	 * old end of that file becomes the spill limit and getSpillCount bytes are copied from the
	 * grid stream. Example: a 1000-byte temp file with a spill count of 200 receives bytes 1000 to
	 * 1199 and a limit of 1000.
	 */
	private LEBufferedRandomAccessFile createGridFile(LEDataInputStream leDataInputStream) throws IOException
	{
		CrystalAssert.assertTrue(leDataInputStream != null);

		BufferedRandomAccessFile ras = this.reportDocument.getDataSourceManager().getTempFileManager().getStream(TempFileManager.TempFileType.SLOT_11); 


		long fileEnd = ras.length();
		ras.seek(fileEnd);

		if(this.spilledValueGridManager.getSpilledBytes() != NO_VALUE)
		{
			CrystalAssert.assertTrue(fileEnd < Integer.MAX_VALUE);

			this.spilledValueGridManager.setSpillLimit(fileEnd);

			byte[] bytes = new byte[this.spilledValueGridManager.getSpillCount()];
			leDataInputStream.readFully(bytes);

			ras.write(bytes);
		}

		return new LEBufferedRandomAccessFile(ras);
	}


	/**
	 * Writes the descriptor record; without a manager the record holds only a zero tag and the
	 * stream state is set to 0.
	 */
	void save(ITslvOutputRecordArchive oa) throws SaveLoadException, ArchiveException
	{
		int schema = 0x700;
		int version = 1;
		PmtFileManager manager = this.reportDocument.getPmtFileManager();

		
		oa.writeRecordInfo(0x6b, schema, version);

		if(spilledValueGridManager == null)
		{
			streamInfo.setOffset(0);
			oa.writeTag(0);
			oa.endRecord();
			return;
		}

		

		// Snapshots of the descriptor and state taken before they change; saveGridStream uses them
		// to choose between copying and rebuilding, and a save-copy-as restores them.
		PmtStreamInfo savedInfo = new PmtStreamInfo(streamInfo);
		int savedState = savedDataVersion;

		// PENDING_LOAD is the state written, and loadFromArchive answers it by loading the grids.
		streamInfo.setOffset(STATE_PENDING_LOAD);
		savedDataVersion = STATE_INITIAL;

		oa.writeInt(streamInfo.getOffset());

		DirectoryEntry savedStorage = getStorage();
		DirectoryEntry currentStorage = this.reportDocument.getStorage();

		int flags;
		// A new stream number is assigned from the old descriptor and storage, and its holder is
		// acquired in the current storage before any data is written.
		int kind = manager.assignStreamNumber(savedInfo, savedStorage);

		streamInfo.setKind(kind);
		manager.acquireHolder(streamInfo, currentStorage);

		oa.writeTag(streamInfo.getKind());

		try
		{
			flags = saveGridStream(savedInfo, savedState);
		}
		catch(TotallerException e)
		{
			throw new SaveLoadException(e);
		}
		oa.writeTag(flags);

		

		// A save-copy-as keeps this object on its previous stream; a normal save moves it to the
		// document's current storage.
		if(this.reportDocument.doingSaveCopyAs())
		{
			streamInfo = savedInfo;
			savedDataVersion = savedState;
		}
		else
		{
			storage = currentStorage;
		}

		oa.endRecord();
	}

	



	/**
	 * Has three outcomes. If storage, stream number, state and version are all unchanged and no
	 * grid was added, the saved flags come back and nothing is written. If an old stream exists
	 * with the same state, the version equals the manager's cached count and nothing was added,
	 * the old stream is copied raw. Otherwise the stream is rebuilt from the manager.
	 */
	int saveGridStream(PmtStreamInfo savedInfo, int savedState) throws TotallerException
	{
		int flags = 0;

		
		
		
		
		
		

		DirectoryEntry savedStorage = this.storage;
		DirectoryEntry currentStorage = this.reportDocument.getStorage();
		PmtFileManager manager = this.reportDocument.getPmtFileManager();
		PmtFileHolder newStreamHolder = manager.openHolder(this.streamInfo, currentStorage);

		if(savedStorage == this.reportDocument.getStorage() && 
			savedInfo.getKind() == this.streamInfo.getKind() &&
			savedInfo.getOffset() == this.streamInfo.getOffset() &&
			savedState == savedDataVersion && 
			this.gridModified == false)
		{
			
			CrystalAssert.assertWithMessage(false, "In what case can this happen?");
			return savedInfo.getFlags();
		}

		boolean savedModified = this.gridModified;

		
		

		


		if(savedInfo.getKind() != 0 &&
			savedInfo.getOffset() == this.streamInfo.getOffset() &&
			this.savedDataVersion == this.spilledValueGridManager.getCachedCount() &&
			this.gridModified == false)
		{
			// Unchanged grids: copy the existing stream into the new storage.
			try
			{
				StreamBuilder.copyStream(savedInfo, savedStorage, streamInfo, newStreamHolder.getFile());

				
				CrystalAssert.assertTrue(savedInfo.getFlags() == streamInfo.getFlags());
				flags = streamInfo.getFlags();

				if(this.reportDocument.doingSaveCopyAs() == false)
				{
					// The old holder is released only in a normal save, since a save-copy-as
					// leaves this object on the old stream.
					manager.releaseHolder(savedInfo, savedStorage);
				}
			}
			catch(IOException e)
			{
				throw new TotallerException(TotallerResources.getFactory(), "Saving grid stream failed." + e);
			}
		}
		else 
		{
			

			

			this.spilledValueGridManager.discard(this.savedDataVersion);

			TemporaryFile tempFile = null;
			LEBufferedRandomAccessFile tempFileStream = null;

			try
			{
				// The holder file's length is read before the encoded range is written to it, and
				// that length is what gets recorded as the stream length.
				int length = (int)newStreamHolder.getFile().length();

				




				tempFile = new TemporaryFile("JRC", ".xtab");
				tempFileStream = new LEBufferedRandomAccessFile(tempFile.getStream());

				

				// Writing the header first reserves its 28 bytes so the grid data follows it; the
				// header is written again once the counts are final.
				writeHeaderBlock(tempFileStream);

				

				this.spilledValueGridManager.loadFrom(tempFileStream);

				

				this.spilledValueGridManager.writeTo(tempFileStream);

				// Rewrite the header now that the grid data has been written.

				writeHeaderBlock(tempFileStream);

				

				StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
				options.compressed = true;
				options.encryption.useIntegrity = true;
				options.encryption.keySize = this.reportDocument.getEncryptionMode();
				options.encryption.key = GRID_BYTE_MAP;

				// The whole temp file, from 0 to its end, is encoded with the options
				// openGridStream reads with, and the returned flags go into the descriptor.
				flags = StreamBuilder.writeEncodedRange(tempFile, 0, tempFile.getStream().length(), options, newStreamHolder.getFile());
				this.streamInfo.setLength(length);
				this.streamInfo.setFlags(flags);
			}
			catch(IOException e)
			{
				throw new TotallerException(TotallerResources.getFactory(), "Saving grid stream failed." + e);
			}
			finally
			{
				try
				{
					if(tempFileStream != null)
					{
						tempFileStream.close();
					}
					if(tempFile != null)
					{
						tempFile.closeAndDelete();
					}
				}
				catch(IOException e)
				{
					throw new TotallerException(TotallerResources.getFactory(), "Saving grid stream failed." + e);
				}
			}

			
			// Cleared only after the rebuild succeeds; an exception leaves it set, so the next
			// save rebuilds again.
			this.gridModified = false;

		}

		// A save-copy-as restores the descriptor and the modified flag and leaves storage
		// unchanged.
		if(this.reportDocument.doingSaveCopyAs() == true)
		{
			
			this.streamInfo = savedInfo;
			this.gridModified = savedModified;
		}
		else
		{
			this.storage = currentStorage;
		}

		return flags;
	}

	public DirectoryEntry getStorage()
	{
		return storage;
	}

	public void setStorage(DirectoryEntry storage)
	{
		this.storage = storage;
	}
}
