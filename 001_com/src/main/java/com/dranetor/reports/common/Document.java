/*
 * Models a report document backed by an Apache POI OLE2 compound file (through
 * RandomAccessPOIFileSystem) together with a tree of subdocuments, each kept in its own directory
 * named after its subdocument number. The root opens the file, sometimes through a temporary copy,
 * and creates the summary info; the real content work is done by the hooks loadContents and
 * saveChildren, which subclasses override. loadRecord and storeRecord read and write a common
 * header record holding the save time, the counter and the child numbers. Children share the
 * root's progress manager, thread guard, command manager and encryption info and copy its file
 * path, while modification and timestamp changes travel up to the root.
 */
package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.TemporaryFile;
import com.dranetor.reports.common.progress.ClientProgress;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.ProgressManager;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Document
{

	/**
	 * Null for the root; getRoot and isRoot walk or test this link.
	 */
	protected Document parent;
	/**
	 * Kept in insertion order, which is the order children are saved, loaded and written to the
	 * header record.
	 */
	protected List<Document> children = new ArrayList<Document>();
	/**
	 * Stays 0 until addChild assigns one; it names the child's directory through
	 * getSubdocumentName.
	 */
	private int subdocumentNumber = 0;
	/**
	 * Next number addChild hands out; it never decreases, so removing a child never frees its
	 * number for reuse.
	 */
	private int nextChildIndex = 1;
	private String filePath;
	private boolean modified = false;
	private boolean timestampEnabled = true;
	/**
	 * Refreshed by setModified(true) while timestamps are enabled, and written out by storeRecord.
	 */
	private DateTimeValue savedDateTime;
	private DocumentSummaryInfo summaryInfo;
	/**
	 * Round-tripped unchanged through the header record.
	 */
	protected boolean storedFlag;
	/**
	 * When true, a save writes the stream but keeps the previous storage and directories current.
	 */
	protected boolean discardOnSave = false;
	private static final int MAX_COUNTER = 99999;
	private static final int INITIAL_COUNTER = 1;


	/**
	 * Null for children built by the three-argument constructor and after close, so only a root
	 * releases a file.
	 */
	private RandomAccessPOIFileSystem storage;
	/**
	 * Root entry of storage for a root; for a child, its own subdirectory inside the parent's
	 * directory, or null before one is set.
	 */
	protected DirectoryEntry directory;


	/**
	 * Per-document counter handed out by nextCounter; clampCounter keeps it at or below
	 * MAX_COUNTER when it is read or stored.
	 */
	private int counter = INITIAL_COUNTER;
	/**
	 * Once set, ensureCounterAbove no longer raises the counter.
	 */
	private boolean counterWrapped = false;

	/**
	 * The same instance is given to every child, so the whole tree shares one undo/redo history.
	 */
	protected CommandManager commands;

	/**
	 * Passed to closeFile on close; loadFromFile sets it when it opened a temporary copy.
	 */
	private boolean discardOnClose = false;
	/** The temporary copy opened instead of the file; held so that it is not finalized, and so deleted, while open. */
	private TemporaryFile openedCopy = null;
	protected ProgressManager progressManager;
	protected ThreadGuard threadGuard;
	/**
	 * Only touched inside the synchronized nextSerialNumber, so concurrent constructions get
	 * distinct numbers.
	 */
	private static int instanceCounter = 0;


	/**
	 * Children keep 0 because their constructor never calls nextSerialNumber.
	 */
	private int serialNumber = 0;

	/**
	 * Children receive the parent's instance by reference, so a change through one document is
	 * seen by all.
	 */
	EncryptionInfo encryptionInfo;


	private static final Logger logger;

	static
	{
		logger = LogManager.getLogger("com.dranetor.reports.common.Document");
	}

	private static synchronized int nextSerialNumber()
	{
		return ++instanceCounter;
	}


	/**
	 * Builds an empty root backed by a new in-memory compound file whose root entry becomes the
	 * directory.
	 */
	protected Document(ProgressManager managerAndCancelChecker)
	{
		this.serialNumber = nextSerialNumber();
		this.progressManager = managerAndCancelChecker;


		// When the configuration has no "ThreadProtectorFactory" the guard is built with a null
		// protector.
		IThreadProtectorFactory factory = (IThreadProtectorFactory)Engine.getDefault().getConfigurationManager().getProperty("ThreadProtectorFactory");
		IThreadProtector protector = factory == null ? null : factory.create(managerAndCancelChecker);
		this.threadGuard = new ThreadGuard(protector);

		this.parent = null;

		this.commands = new CommandManager();
		this.encryptionInfo = new EncryptionInfo();

		this.storage = new RandomAccessPOIFileSystem();
		this.directory = this.storage.getRoot();
	}










	/**
	 * Only records the path; the file is read later by open.
	 */
	protected Document(String path, ProgressManager managerAndCancelChecker)
	{
		this(managerAndCancelChecker);
		this.filePath = path;
	}


	/**
	 * Child constructor: it takes the parent's progress manager, guard, path and encryption info,
	 * gets no storage, and has no directory until setDirectory or loadSubdocument gives it one.
	 */
	protected Document(Document parent, int subdocNumber, CommandManager commandMgr)
	{
		assert parent != null;

		this.progressManager = parent.progressManager;

		this.threadGuard = parent.threadGuard;

		this.parent = parent;
		this.setSubdocumentNumber(subdocNumber);
		// The number is set before addChild so that a nonzero number raises the parent's
		// nextChildIndex and 0 gets a fresh one; parent is already set here, so addChild skips its
		// copying block.
		this.parent.addChild(this);

		this.setFilePath(this.parent.getFilePath());


		assert commandMgr != null;
		this.commands = commandMgr;

		this.setEncryptionInfo(this.parent.getEncryptionInfo());
	}

	/**
	 * Closes children first, then the storage; the list is cleared and storage nulled, so a second
	 * call does nothing.
	 */
	public void close()
	{
		for (Document subDoc : this.children)
		{
			subDoc.close();
		}

		this.children.clear();
		this.directory = null;
		if (this.storage != null)
		{
			this.storage.closeFile(this.discardOnClose);
			this.storage = null;
		}

	}

	public void setDiscardOnClose(boolean deleteAfterClose)
	{
		this.discardOnClose = deleteAfterClose;
	}










	/**
	 * The base always allows saving; openChild drops a new child when an override returns false.
	 */
	public boolean canSave()
	{
		return true;
	}

	/**
	 * Rejects null with NullPointerException and any non-CommonCommand with GeneralException, and
	 * executes the rest through the shared command manager.
	 */
	public void addCommand(final Command command) throws GeneralException
	{
		if (command == null)
		{
			throw new NullPointerException();
		}
		else if (!(command instanceof CommonCommand))
		{
			throw new GeneralException("JRC00000019", "", CommonResources.getFactory(), "NotAnInstanceOfCommonCommand");
		}
		else
		{
			this.commands.execute((CommonCommand)command);
		}
	}

	public boolean hasCommands()
	{
		return this.commands.hasCommands();
	}

	public void undo()
	{
		this.commands.undo();
	}

	public boolean canUndo()
	{
		return this.commands.canUndo();
	}

	public void redo()
	{
		this.commands.redo();
	}

	/**
	 * Grouping, undo and redo all go to the command manager shared by the tree, so calling them on
	 * a child affects the root's history too.
	 */
	public void beginGroup()
	{
		this.commands.beginGroup();
	}

	public void endGroup()
	{
		this.commands.endGroup();
	}









	/**
	 * Returns the last path element, e.g. "C:/r/a.rpt" gives "a.rpt"; filePath must be set, since
	 * new File(null) throws.
	 */
	public String getFileName()
	{
		return (new File(this.filePath)).getName();
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	public void setFilePath(String path)
	{
		this.filePath = path;
	}

	// Once the counter passes the maximum it restarts and is marked as wrapped.
	private void clampCounter()
	{
		if (this.counter > MAX_COUNTER)
		{
			this.counter = INITIAL_COUNTER;
			this.counterWrapped = true;
		}

	}

	/**
	 * Clamps before incrementing, so 99999 returns 100000 and the next call resets to 1 and
	 * returns 2; results run from 2 to 100000.
	 */
	public int nextCounter()
	{
		this.clampCounter();
		return ++this.counter;
	}

	/**
	 * Raises the counter past a number already in use, e.g. counter 10 and argument 50 give 51, so
	 * nextCounter then returns 52; after a wrap, or for a lower argument, nothing changes.
	 */
	public void ensureCounterAbove(int counter)
	{
		this.clampCounter();
		if (counter >= this.counter && !this.counterWrapped)
		{
			this.counter = counter + 1;
		}

	}

	/**
	 * Sets the flag on every ancestor as well, though isTimestampEnabled only reads the root's.
	 */
	public void setTimestampEnabled(boolean enable)
	{
		if (this.parent != null)
		{
			this.parent.setTimestampEnabled(enable);
		}

		this.timestampEnabled = enable;
	}

	private boolean isTimestampEnabled()
	{
		return this.parent != null ? this.parent.isTimestampEnabled() : this.timestampEnabled;
	}

	/**
	 * Propagates up first, so every ancestor is marked too, and each level that becomes modified
	 * stamps its own savedDateTime when the root allows timestamps.
	 */
	protected void setModified(boolean status)
	{
		if (this.parent != null)
		{
			this.parent.setModified(status);
		}

		this.modified = status;
		if (this.modified && this.isTimestampEnabled())
		{
			this.savedDateTime = DateTimeValue.now();
		}

	}

	public boolean isModified()
	{
		return this.modified;
	}














	/**
	 * Marks the summary info saved before writing; failures come out as exceptions, so the result
	 * is always true.
	 */
	protected boolean save(final OutputStream st, final int dataDefFlag) throws SaveLoadException
	{
		if (this.summaryInfo != null)
		{
			this.summaryInfo.markSaved();
		}

		this.saveToStream(st, dataDefFlag);
		return true;
	}




	/**
	 * Writes into a new storage so that a failed save leaves the previous storage and directory
	 * current.
	 */
	protected void saveToStream(final OutputStream st, final int dataDefFlag) throws ArchiveException, SaveLoadException
	{
		RandomAccessPOIFileSystem previousStorage = this.storage;
		DirectoryEntry previousDirectory = this.directory;

		this.storage = new RandomAccessPOIFileSystem();
		this.directory = this.storage.getRoot();

		try
		{
			// Subclasses fill the new storage here; on failure the new file is dropped and the old
			// state restored.
			this.saveChildren(dataDefFlag);
		}
		catch (SaveLoadException e)
		{
			logger.error("Failed to save the report to storage");
			this.storage.closeFile(false);
			this.storage = previousStorage;
			this.directory = previousDirectory;
			throw e;
		}

		if (st != null)
		{
			try
			{
				this.storage.writeFilesystem(st);
				// The bytes of FFGN.idTagBytes are appended after the compound file image.
				st.write(FFGN.idTagBytes);

			}
			catch (IOException e)
			{
				this.storage.closeFile(false);
				this.storage = previousStorage;
				this.directory = previousDirectory;
				throw new SaveLoadException("JRC00000020", "", e);
			}
		}
		else
		{
			assert false;
		}

		// With discardOnSave the written storage is thrown away; otherwise it stays current and
		// the old one is closed.
		if (this.discardOnSave)
		{
			this.storage.closeFile(false);
			this.storage = previousStorage;
			this.directory = previousDirectory;
		}
		else if (previousStorage != null)
		{
			previousStorage.closeFile(false);
		}

	}

	// Subclasses provide the actual saving.
	protected void saveChildren(final int dataDefFlag) throws SaveLoadException, ArchiveException
	{
		assert false;

	}

	/**
	 * Field order must match loadRecord: date, time, counter, 16-bit child count, each child's
	 * number, then storedFlag. For a root, summaryInfo must exist, as open or createSummaryInfo
	 * ensures.
	 */
	protected void storeRecord(final ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		archive.startRecord(0, 1792, 2);
		if (this.isRoot())
		{
			try
			{
				this.summaryInfo.save(this.getDirectory());
			}
			catch (IOException e)
			{
				throw new SaveLoadException("JRC00000021", "", e);
			}
		}

		if (this.savedDateTime == null)
		{
			// No save time is written as -1 for both date and time.
			archive.storeInt32(-1);
			archive.storeInt32(-1);
		}
		else
		{
			archive.storeInt32(DateValue.getCRDate(this.savedDateTime.getDateValue()));
			archive.storeInt32(TimeValue.getCRTime(this.savedDateTime.getTimeValue()));
		}

		// Clamping first keeps the stored counter at or below MAX_COUNTER.
		this.clampCounter();
		archive.storeInt32(this.counter);
		int childCount = this.children.size();
		archive.storeInt16s(childCount);

		for (int i = 0; i < childCount; ++i)

		{
			Document child = this.children.get(i);
			archive.storeInt32(child.getSubdocumentNumber());

		}

		archive.storeBoolean(this.storedFlag);
		archive.endRecord();
	}















	/**
	 * The summary info is created first because loadRecord on the root loads into it.
	 */
	protected void open(String filePath, DocumentAccessMode mode, boolean hasSubDocs) throws FileNotFoundException, SaveLoadException, ArchiveException
	{
		this.createSummaryInfo();
		this.loadFromFile(filePath, mode, hasSubDocs);
	}

	private void loadFromFile(String filePath, DocumentAccessMode mode, boolean hasSubDocs) throws FileNotFoundException, SaveLoadException, ArchiveException
	{
		assert filePath != null;
		this.filePath = filePath;
		// Unsaved changes are dropped here; they are only logged.
		if (this.isModified())
		{
			logger.error("Loading a new document over a modified existing document");
		}

		this.setModified(false);

		try
		{
			// Only the three read-only modes are accepted; READ_WRITE and anything else fail with
			// SaveLoadException.
			if (mode == DocumentAccessMode.READ_WRITE)
			{
				assert false;
				throw new SaveLoadException("JRC00000022", "", CommonResources.getFactory(), "FeatureNotImplemented");
			}

			if (mode != DocumentAccessMode.READ_ONLY && mode != DocumentAccessMode.READ_ONLY_DISCARD_DATA && mode != DocumentAccessMode.READ_ONLY_DENY_WRITE)
			{
				logger.error("Attempt to load with an invalid mode");
				assert false;
				throw new SaveLoadException("JRC00000025", "", CommonResources.getFactory(), "InvalidLoadingMode");
			}

			try
			{
				// With subdocuments the file is copied to a temporary file that is opened instead,
				// leaving the user's file unlocked.
				if (hasSubDocs)
				{
					TemporaryFile tmpFile;
					FileChannel destinationChannel;
					this.progressManager.reset();
					this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(CommonResources.getFactory(), "CreatingTempCopy", new Object[0]));
					FileChannel sourceChannel = (new FileInputStream(filePath)).getChannel();
					try
					{
						tmpFile = new TemporaryFile("jrc_imp", ".rpt");
						destinationChannel = (new FileOutputStream(tmpFile.getPath())).getChannel();
						try
						{
							// Copies the whole source from position 0 in one channel transfer.
							destinationChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
						}
						finally
						{
							destinationChannel.close();
						}
					}
					finally
					{
						sourceChannel.close();
					}
					// The copy becomes the path used from now on, the reference keeps it alive
					// while open, and discardOnClose lets close drop it.
					this.filePath = tmpFile.getPath();
					this.openedCopy = tmpFile;
					this.setDiscardOnClose(true);
				}

				this.progressManager.reset();
				this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(CommonResources.getFactory(), "OpeningReportDocument", new Object[0]));
				// Closes the storage already held, such as the empty one from the constructor,
				// before replacing it.
				if (this.storage != null)
				{
					this.storage.closeFile(false);
				}
				this.storage = new RandomAccessPOIFileSystem(this.filePath, mode.getOpenMode());
				this.directory = this.storage.getRoot();
			}
			catch (FileNotFoundException e)
			{
				throw e;
			}
			catch (IOException e)
			{
				logger.error("Invalid report version");
				throw new SaveLoadException("JRC00000023", "", CommonResources.getFactory(), "InvalidReportVersion", e);
			}
			catch (NullPointerException e)
			{
				logger.error("Failed to load document meta information, document might be corrupted");
				throw new SaveLoadException("JRC00000024", "", CommonResources.getFactory(), "FailedToReadMetaData", e);
			}

			// READ_ONLY_DISCARD_DATA asks the subclass for a lightweight load.
			this.loadContents(mode == DocumentAccessMode.READ_ONLY_DISCARD_DATA);
			this.setModified(false);
		}
		catch (SaveLoadException e)
		{
			// On failure the directory is cleared while the storage stays open until close.
			this.directory = null;
			logger.error("Loading document failed", e);
			throw e;
		}
	}

	// Subclasses provide the actual loading.
	protected void loadContents(final boolean lightWeight) throws SaveLoadException, ArchiveException
	{
		assert false;
	}

	/**
	 * Saves each child, in list order, into a subdirectory of this document's directory.
	 */
	protected void saveSubdocuments(final int dataDefFlag) throws SaveLoadException
	{
		int childCount = this.children.size();

		for (int i = 0; i < childCount; ++i)
		{
			Document subDoc = this.children.get(i);
			subDoc.saveSubdocument(this.directory, dataDefFlag);
		}

	}

	/**
	 * Creates a directory named by getSubdocumentName under dir and saves into it; the child keeps
	 * that directory unless discardOnSave is set.
	 */
	private void saveSubdocument(final DirectoryEntry dir, final int dataDefFlag) throws SaveLoadException
	{
		assert this.directory != null;
		assert dir != null;
		DirectoryEntry oldDirectory = this.directory;

		try
		{
			this.directory = dir.createDirectory(this.getSubdocumentName());
		}
		catch (IOException e)
		{
			throw new SaveLoadException("JRC00000026", "", e);

		}

		this.saveChildren(dataDefFlag);
		if (this.discardOnSave)
		{
			this.directory = oldDirectory;
		}

	}

	/**
	 * Mirror of storeRecord: children are rebuilt through createChild, which adds each one to this
	 * list, so the list must be empty beforehand for the count check to hold.
	 */
	protected void loadRecord(final ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		if (this.isRoot())
		{
			try
			{
				this.summaryInfo.load(this.getDirectory());
			}
			catch (IOException e)
			{
				logger.error("Error loading summary info from report");
			}
		}

		archive.loadNextRecord(0, 1792, 101);
		int storedDateValue = archive.loadInt32();
		int storedTimeValue = archive.loadInt32();
		this.savedDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(storedDateValue), TimeValue.fromCRTime(storedTimeValue));
		this.counter = archive.loadInt32();
		int storedChildCount = archive.loadInt16s();

		for (int i = 0; i < storedChildCount; ++i)
		{
			this.createChild(archive.loadInt32());
		}

		assert this.children.size() == storedChildCount;

		this.storedFlag = archive.loadBoolean();
		// Any fields after storedFlag are skipped, so a longer record still loads.
		archive.skipRestOfRecord();

	}

	protected void loadSubdocuments(final boolean lightWeight) throws SaveLoadException
	{
		int childCount = this.children.size();

		for (int i = 0; i < childCount; ++i)
		{
			Document subDoc = this.children.get(i);
			subDoc.loadSubdocument(this.directory, lightWeight);
		}

	}

	/**
	 * E.g. subdocument number 3 gives "Subdocument 3".
	 */
	protected String getSubdocumentName()
	{
		return "Subdocument " + this.subdocumentNumber;
	}

	/**
	 * The child must have no directory yet; it locates its entry under directoryEntry and loads
	 * its contents through loadContents.
	 */
	private void loadSubdocument(final DirectoryEntry directoryEntry, final boolean lightWeight) throws SaveLoadException
	{
		assert directoryEntry != null;
		assert this.directory == null;
		// Set directly, without propagation, so a failed load leaves the child marked modified;
		// the closing setModified(false) also clears the flags up the chain.
		this.modified = true;

		try
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Attempting to load subreport document " + this.getSubdocumentName());
			}

			String subdocName = this.getSubdocumentName();
			assert subdocName != null;
			DirectoryEntry newDirEntry = null;

			try
			{
				newDirEntry = (DirectoryEntry)directoryEntry.getEntry(subdocName);
			}
			catch (FileNotFoundException e)
			{
				// a missing entry leaves the directory unset
			}

			this.directory = newDirEntry;
			this.loadContents(lightWeight);
			this.setModified(false);
			if (logger.isInfoEnabled())
			{
				logger.info("Successfully loaded subreport document with name: " + this.toString());
			}

		}
		catch (CrystalException e)
		{
			// Any CrystalException thrown while loading is logged and rethrown as
			// SaveLoadException, with the directory cleared.
			logger.error("Failed to load child document (" + this.getSubdocumentName() + ").", e);
			this.directory = null;
			throw new SaveLoadException("JRC00000027", "", e);
		}
	}

	/**
	 * Clears the directory of this document and all descendants; each level must still hold one.
	 */
	protected final void releaseDirectory()
	{
		assert this.directory != null;

		for (Document child : this.getChildren())
		{
			child.releaseDirectory();
		}

		this.directory = null;
	}









	public boolean isRoot()
	{

		return this.parent == null;
	}

	public Document getParent()
	{
		return this.parent;
	}

	/**
	 * Follows parent links until a document without a parent is reached.
	 */
	public Document getRoot()
	{
		Document doc;
		Document current;
		for (doc = this; !doc.isRoot(); doc = current.getParent())
		{
			current = doc;
			assert current != doc.getParent();
		}

		return doc;
	}

	/**
	 * Linear search by subdocument number; returns null when none matches.
	 */
	public Document findChild(int subdocNumber)
	{
		for (int i = 0; i < this.children.size(); ++i)
		{
			Document child = this.children.get(i);
			assert child != null;
			if (child.getSubdocumentNumber() == subdocNumber)
			{
				return child;
			}
		}

		return null;
	}

	/**
	 * Only meaningful for children; a root has no number.
	 */
	public int getSubdocumentNumber()
	{
		assert !this.isRoot();
		return this.subdocumentNumber;
	}

	private void setSubdocumentNumber(int subNumber)
	{
		this.subdocumentNumber = subNumber;
	}

	protected int getChildCount()
	{
		return this.children.size();
	}

	protected Document getChild(int index)
	{
		return this.children.get(index);
	}

	/**
	 * Read-only view; changes go through addChild and removeChild.
	 */
	protected List<Document> getChildren()
	{
		return Collections.unmodifiableList(this.children);
	}

	/**
	 * The base creates a plain Document; loadRecord and openChild both build children through this
	 * method.
	 */
	protected Document createChild(int number)
	{
		return new Document(this, number, this.commands);
	}

	/**
	 * Adds a child numbered by nextChildIndex with a new directory under this one; if the
	 * directory can't be made or canSave refuses, the child is removed and null returned.
	 */
	public Document openChild()
	{
		Document child = this.createChild(0);
		if (child != null)
		{
			DirectoryEntry childDir = null;

			try
			{
				childDir = this.directory.createDirectory(child.getSubdocumentName());
			}
			catch (IOException e)
			{
				assert false;
				this.removeChild(child);
				return null;
			}

			child.setDirectory(childDir);

			if (!child.canSave())
			{
				this.removeChild(child);
				return null;
			}
		}

		return child;



	}

	/**
	 * Only a document without a parent is adopted and given this tree's shared objects; a child
	 * already linked by its constructor is just numbered and added.
	 */
	public void addChild(Document child)
	{
		assert child != null;
		if (child.parent == null)
		{
			child.parent = this;
			child.progressManager = this.progressManager;
			child.threadGuard = this.threadGuard;

			child.commands = this.commands;

			child.filePath = this.filePath;
		}

		// Number 0 takes the next free index; otherwise the index moves past the given number,
		// e.g. nextChildIndex 1 and a child numbered 5 give 6, so the next new child gets 6.
		if (child.getSubdocumentNumber() == 0)
		{
			child.setSubdocumentNumber(this.nextChildIndex++);
		}
		else
		{
			this.nextChildIndex = Math.max(this.nextChildIndex, child.getSubdocumentNumber() + 1);
		}

		this.children.add(child);
	}

	/**
	 * Only removes the list entry; the child's parent link and directory stay as they are.
	 */
	public void removeChild(Document child)
	{
		this.children.remove(child);
	}

	public boolean containsChild(Document child)
	{
		assert child != null;
		return this.children.indexOf(child) == -1 ? false : true;
	}

	public boolean containsChildChecked(Document child)
	{
		assert false;
		return this.containsChild(child) ? true : false;
	}










	public DocumentSummaryInfo getSummaryInfo()
	{
		return this.summaryInfo;
	}

	/**
	 * Replaces any summary info already held with a newly initialized one.
	 */
	public void createSummaryInfo()
	{
		this.summaryInfo = new DocumentSummaryInfo();
		this.summaryInfo.initialize();
	}

	public DirectoryEntry getDirectory()
	{
		return this.directory;
	}

	protected void setDirectory(DirectoryEntry newDirectory)
	{
		this.directory = newDirectory;
	}

	/**
	 * Summary accessors delegate to summaryInfo, which must have been created through
	 * createSummaryInfo or open.
	 */
	public String getTitle()
	{
		return this.summaryInfo.getTitle();
	}

	public boolean setTitle(String newTitle)
	{
		return this.summaryInfo.setTitle(newTitle);
	}

	public String getAuthor()
	{
		return this.summaryInfo.getAuthor();
	}

	public boolean setAuthor(String newAuthor)
	{
		return this.summaryInfo.setAuthor(newAuthor);
	}

	public String getSubject()
	{
		return this.summaryInfo.getSubject();
	}

	public boolean setSubject(String newSubject)
	{
		return this.summaryInfo.setSubject(newSubject);
	}

	public boolean setLastSaveDate(Date date)
	{
		return this.summaryInfo.setLastSaved(date);
	}

	public Date getLastSaveDate()
	{
		return this.summaryInfo.getLastSaved();
	}

	public boolean setCreateDate(Date date)
	{
		return this.summaryInfo.setCreated(date);
	}

	public Date getCreateDate()
	{
		return this.summaryInfo.getCreated();
	}

	public String getComments()
	{
		return this.summaryInfo.getComments();
	}

	public boolean setComments(String newComments)
	{
		return this.summaryInfo.setComments(newComments);
	}

	public String getKeywords()
	{
		return this.summaryInfo.getKeywords();
	}

	public boolean setKeywords(String newKeywords)
	{
		return this.summaryInfo.setKeywords(newKeywords);
	}

	public String getLastAuthor()
	{
		return this.summaryInfo.getLastAuthor();
	}

	public boolean setLastAuthor(String newLastAuthor)
	{
		return this.summaryInfo.setLastAuthor(newLastAuthor);
	}

	public String getApplicationName()
	{
		return this.summaryInfo.getAppName();
	}

	public boolean setApplicationName(String newApplicationName)
	{
		return this.summaryInfo.setAppName(newApplicationName);
	}

	/**
	 * Encryption accessors read fields of the EncryptionInfo shared across the tree.
	 */
	protected boolean isEncrypted()
	{
		return this.encryptionInfo.legacyFlag;
	}

	protected boolean isPasswordSet()
	{
		return this.encryptionInfo.modernFlag;
	}

	protected int getEncryptionKeyLength()
	{
		return this.encryptionInfo.keySizeBits;
	}

	public byte[] getEncryptionKey()
	{
		return this.encryptionInfo.defaultKey;
	}

	public byte[] getEncryptionSalt()
	{
		return this.encryptionInfo.salt;
	}

	protected EncryptionInfo getEncryptionInfo()
	{
		return this.encryptionInfo;
	}

	protected void setEncryptionInfo(EncryptionInfo pEncryptionInfo)
	{
		this.encryptionInfo = pEncryptionInfo;
	}

	/**
	 * A later setModified(true) with timestamps enabled overwrites this value.
	 */
	public void setSavedDateTime(DateTimeValue dt)
	{
		this.savedDateTime = dt;
	}

	public DateTimeValue getSavedDateTime()
	{
		return this.savedDateTime;
	}

	public int getSerialNumber()
	{
		return this.serialNumber;
	}

	/**
	 * The same progress manager is exposed under both the worker and the client interface.
	 */
	public WorkerProgress getWorkerProgress()
	{
		return this.progressManager;
	}

	public ClientProgress getClientProgress()
	{
		return this.progressManager;
	}

	public ThreadGuard getThreadGuard()
	{
		return this.threadGuard;
	}

}
