package com.jalrolor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Documents form a tree. A root holds the file system, and each child normally works in a
 * sub-directory of its parent's storage, named by getDocumentName. Children share the parent's
 * command manager and encryption info.
 */
public class Document {
    private static final Logger logger = LogManager.getLogger(Document.class.getName());

    // Parent and children
    protected final Document parent;
    protected List children = new ArrayList();
    /**
     * Stays 0 for a root. For a child, 0 means "not yet numbered", and addChild then assigns
     * nextChildIndex.
     */
    private int documentIndex = 0;
    /**
     * Starts at 1, so an index assigned by addChild is never 0, the value that means unassigned.
     */
    private int nextChildIndex = 1;

    private String filePath;

    private boolean modified = false;
    private DateTimeValue savedDateTime;
    private DocumentSummaryInfo summaryInfo;

    protected boolean useLongFormat;
    protected boolean discardChanges = false;

    private static final int MAX_CHANGE_COUNTER = 99999;
    private static final int MIN_VERSION = 1;

    private RandomAccessPOIFileSystem storage;
    protected DirectoryEntry storageDirectory;

    // START CHANGE COUNTER
    /**
     * Change counter of this document. It wraps back to 1 once it exceeds
     * MAX_CHANGE_COUNTER.
     */
    private int changeCounter = 1;
    /**
     * Set once the counter has wrapped. Nothing in this class clears it, and from then on
     * updateVersion no longer raises the counter.
     */
    private boolean counterWrapped = false;

    // Command Manager
    protected final CommandManager commandManager;

    public WorkerProgress getWorkerProgress() {
        return workerProgress;
    }

    // save file flag - passed to the storage when it is closed;
    // set when the document works on a temporary copy of its file
    private boolean saveFlag = false;
    /** The temporary copy opened instead of the file; held so that it is not finalized, and so deleted, while open. */
    private TemporaryFile openedCopy = null;

    private static int instanceCounter = 0;
    /**
     * Synchronized so documents built on different threads still get distinct ids; the first id is
     * 1.
     */
    private static synchronized int nextInstanceId() {
        return ++instanceCounter;
    }
    private int instanceId = 0;

    protected final WorkerProgress workerProgress;

    /**
     * Encryption data
     */
    EncryptionInfo encryptionInfo;

    protected Document(WorkerProgress workerProgress) {
        this.instanceId = nextInstanceId();
        this.workerProgress = workerProgress;
        parent = null;
        commandManager = new CommandManager();
        encryptionInfo = new EncryptionInfo();

        // Create an in-memory RandomAccessPOIFileSystem
        storage = new RandomAccessPOIFileSystem();

        // A new root has empty in-memory storage until it loads or saves, so
        // createChildWithStorage can create sub-directories in it right away.
        storageDirectory = storage.getRoot();
    }

    protected Document(Document parent, int documentIndex, CommandManager commandmanager,
                        WorkerProgress workerProgress) {
        CrystalAssert.assertTrue(parent != null);
        this.workerProgress = workerProgress;

        // Existence of parent implies this is a subdocument - child document
        this.parent = parent;
        // The parent and index must be in place before addChild, because addChild calls
        // getDocumentIndex, which asserts the document is not a root. An index of 0 is replaced by
        // the parent's next free index.
        setDocumentIndex(documentIndex);
        this.parent.addChild(this);

        // Set Document Name to parent's
        setFilePath(this.parent.getFilePath());

        // Set Command Manager to parent's
        CrystalAssert.assertTrue(commandmanager != null);
        // Children share the parent's command manager, so commands added through any document in
        // the tree land in one undo history.
        commandManager = commandmanager;

        // Set Encryption Info to parent's
        setEncryptionInfo(this.parent.getEncryptionInfo());
    }

    /**
     * Children are disposed first and the list is emptied. A child starts with no file system of
     * its own, so it closes one here only if saveDocument gave it one.
     */
    public void dispose() {
        for (Object child : children) {
            Document doc = (Document) child;
            doc.dispose();
        }
        children.clear();

        storageDirectory = null;

        if (storage != null) {
            // saveFlag is true after openDocument worked on a temporary copy of the file.
            storage.closeFile(saveFlag);
            storage = null;
        }
    }

    /**
     * Sets the saveFlag.
     * 
     * @see com.jalrolor.reports.common.Document#saveFlag
     */
    public void setSaveFlag(boolean saveFlag) {
        this.saveFlag = saveFlag;
    }

    /*
     * Is this document valid and can it be used?
     */
    public boolean isValid() {
        // Always true at this level; createChildWithStorage drops a new child whose isValid
        // returns false.
        return true;
    }

    // START COMMAND METHODS
    public void addCommand(Command command) throws CrystalException {
        // A null command is silently ignored. Only CommonCommand instances are executed; anything
        // else throws InvalidArgumentException.
        if (command == null) {
            return;
        }

        if (command instanceof CommonCommand) {
            commandManager.execute((CommonCommand)command);
        } else {
            throw new InvalidArgumentException(CommonResources.getFactory(),
                "NotAnInstanceOfCommonCommand");
        }
    }

    public boolean canUndo() {
        return commandManager.canUndo();
    }

    public void undo() throws CrystalException {
        commandManager.undo();
    }

    public boolean canRedo() {
        return commandManager.canRedo();
    }

    public void redo() throws CrystalException {
        commandManager.redo();
    }

    public void clearCommands() {
        commandManager.endInitialization();
    }

    public void flushCommands() {
        commandManager.startInitialization();
    }

    public String getFilePath() {
        return filePath;
    }

    private void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // Wraps the change counter back to 1 once it exceeds MAX_CHANGE_COUNTER.
    private void wrapChangeCounter() {
        // Only a value above MAX_CHANGE_COUNTER wraps, so 99999 itself is kept and written.
        if (changeCounter > MAX_CHANGE_COUNTER) {
            changeCounter = 1;
            counterWrapped = true;
        }
    }

    /**
     * The wrap check runs before the increment. A counter at 99999 returns 100000, and the next
     * call resets to 1 and returns 2.
     */
    public int nextVersion() {
        wrapChangeCounter();
        ++changeCounter;
        return changeCounter;
    }

    public void updateVersion(int i) {
        wrapChangeCounter();
        // Raises the counter past a version seen elsewhere: with the counter at 5, i = 9 leaves it
        // at 10. Smaller values are ignored, and after a wrap nothing is raised.
        if (i >= changeCounter && !counterWrapped) {
            changeCounter = i + 1;
        }
    }

    /**
     * This calls its parent's method so that it is propagated up the tree
     * 
     * @param flag
     *            The modified flag that is being set
     */
    protected void setModifiedFlag(boolean flag) {
        // If this isn't the root, then call this ancestors method
        if (parent != null) {
            // Propagates to every ancestor, so clearing the flag on a child also clears it on the
            // root, even if a sibling is still modified.
            parent.setModifiedFlag(flag);
        }
        // Set the modified value of this document
        modified = flag;
    }

    public boolean isModified() {
        return modified;
    }

    // START SAVE/LOAD METHODS
    protected boolean saveToFile(String path, int i) throws SaveLoadException {
        // Summary info is prepared only when it exists. The result is true whenever saveDocument
        // does not throw.
        if (summaryInfo != null) {
            summaryInfo.updateOnSave();
        }

        saveDocument(path, i);

        return true;
    }

    protected void saveDocument(String path, int i) throws ArchiveException, SaveLoadException {

        // The current storage is kept so it can be restored if saving fails, or when
        // discardChanges is set.
        RandomAccessPOIFileSystem rpofs = storage;
        DirectoryEntry directoryEntry = storageDirectory;

        // Save into a fresh in-memory file system
        storage = new RandomAccessPOIFileSystem();
        // Contents are always written into a fresh in-memory file system, never into the one the
        // document was reading from.
        storageDirectory = storage.getRoot();

        boolean needToCloseFile = false;

        try {
            saveContents(i);
            needToCloseFile = path != null;
        } catch (SaveLoadException ex) {
            logger.error("Failed to save the report to storage");
            // On failure the new storage is closed without saving and the previous one is put
            // back, so the document keeps its old storage.
            storage.closeFile(false);
            storage = rpofs;
            storageDirectory = directoryEntry;
            throw ex;
        }

        CrystalAssert.assertTrue(needToCloseFile);

        if (path != null) {
            FileOutputStream fileStream = null;

            try {
                fileStream = new FileOutputStream(path);
                storage.writeFilesystem(fileStream);
                fileStream.close();
            } catch (IOException anIOException) {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException closeException) {
                        // the original exception is reported below
                    }
                }
                storage.closeFile(false);
                storage = rpofs;
                storageDirectory = directoryEntry;
                throw new SaveLoadException(anIOException);
            }
        }

        // With discardChanges, the freshly written storage is dropped and the document keeps its
        // previous storage. Otherwise the previous one is closed and the new one becomes current.
        if (discardChanges) {
            // discard the newly written storage and restore the previous one
            storage.closeFile(false);
            storage = rpofs;
            storageDirectory = directoryEntry;
        } else {
            if (rpofs != null) {
                rpofs.closeFile(false);
            }
        }

    }

    /**
     * Perform the details of saving document to file
     */
    protected void saveContents(int i) throws SaveLoadException, ArchiveException {
        // Subclasses must override this; the base version only asserts.
        CrystalAssert.assertTrue(false);
    }

    /**
     * Write the state of the document to the Tslv archive
     * 
     * @param archive
     *            The target Tslv archive
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    protected void writeState(ITslvOutputRecordArchive archive) throws SaveLoadException,
            ArchiveException {
        // readState reads these fields in the same order: saved date, saved time, change counter,
        // child count with child indexes, then useLongFormat.
        archive.writeRecordInfo(0, 1792, 2);
        if (isRoot()) {
            try {
                // Only the root writes summary info, into its own storage; summaryInfo must have
                // been created first.
                summaryInfo.writeTo(getStorage());
            } catch (IOException ex) {
                throw new SaveLoadException(ex);
            }
        }

        if (savedDateTime == null) {
            archive.writeTag(-1); // the default -1 so we can do the inverse of the read.
            archive.writeTag(-1);
        } else {
            archive.writeTag(DateValue.getCRDate(savedDateTime.getDateValue()));
            archive.writeTag(TimeValue.getCRTime(savedDateTime.getTimeValue()));
        }

        // Wrapping first keeps the stored value at or below MAX_CHANGE_COUNTER.
        wrapChangeCounter();
        archive.writeTag(changeCounter);

        int nChildren = children.size();

        // Write out the child document information
        archive.writeCount(nChildren);
        for (int i = 0; i < nChildren; i++) {
            Document childDocument = (Document)children.get(i);
            // Child indexes are written in list order, and readState recreates the children in
            // that order.
            archive.writeTag(childDocument.getDocumentIndex());
        }

        // Write out the useLongFormat flag
        archive.writeBoolean(useLongFormat);

        archive.endRecord();

        // Don't store the EncryptionInfo
    }

    // END SAVE/LOAD METHODS

    // START LOAD METHODS
    protected void loadDocument(String name, DocumentAccessMode mode, boolean isImportPath)
            throws FileNotFoundException, SaveLoadException, ArchiveException {
        // Summary info is recreated before the open is attempted, so even a failed open replaces
        // the previous one.
        createSummaryInfo();
        openDocument(name, mode, isImportPath);
    }

    private void openDocument(String name, DocumentAccessMode mode, boolean importFlag)
            throws FileNotFoundException, SaveLoadException, ArchiveException {
        // The name becomes filePath before opening and stays set if the open fails.
        CrystalAssert.assertTrue(name != null);
        setFilePath(name);
        if (isModified()) {
            logger.error("Loading a new document over a modified existing document");
        }
        setModifiedFlag(false);

        try {
            // START OPEN FILE
            if (mode == DocumentAccessMode.READ_WRITE) {
                // Loading in READ_WRITE mode is rejected; only the three read-only modes are
                // accepted.
                CrystalAssert.assertTrue(false);
                throw new SaveLoadException(CommonResources.getFactory(),
                    "FeatureNotImplemented");
            } else if (mode == DocumentAccessMode.READ_ONLY ||
                mode == DocumentAccessMode.READ_ONLY_DISCARD ||
                mode == DocumentAccessMode.READ_ONLY_DENY_WRITE) {
                try {
                    workerProgress.step();

                    if (importFlag) {
                        // make a copy of the rpt file in a temporary file
                        FileChannel in = new FileInputStream(name).getChannel();
                        // Import mode copies the file to a temporary file and opens the copy
                        // instead. filePath then points at the copy, and saveFlag marks it for
                        // dispose.
                        TemporaryFile tmpFile;
                        try {
                            tmpFile = new TemporaryFile("jrc_imp", ".rpt");
                            FileChannel out = new FileOutputStream(tmpFile.
                                getAbsolutePath()).getChannel();
                            // Copy file contents from source to destination
                            try {
                                out.transferFrom(in, 0, in.size());
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                        setFilePath(tmpFile.getAbsolutePath());
                        openedCopy = tmpFile;

                        setSaveFlag(true); // indicates a temp save file
                    }

                    if (storage != null) {
                        storage.closeFile(false);
                    }
                    // getModeString gives "r" for all three accepted modes.
                    storage = new RandomAccessPOIFileSystem(filePath, mode.getModeString());
                    storageDirectory = storage.getRoot();
                } catch (FileNotFoundException fnfe) {
                    // FileNotFoundException is an IOException, so this catch must stay before the
                    // IOException one. Otherwise a missing file would be reported as an invalid
                    // version.
                    throw fnfe; // rethrow
                } catch (IOException ex) {
                    logger.error("Invalid report version");
                    throw new InvalidReportFileException(CommonResources.getFactory(),
                        "InvalidReportVersion", ex);
                } catch (NullPointerException nullEx) {
                    // A corrupted file may surface here as a NullPointerException.
                    logger.error("Failed to load document meta information, document might be corrupted");
                    throw new SaveLoadException(CommonResources.getFactory(),
                        "FailedToReadMetaData", nullEx);
                }
            } else {
                // Invalid load mode
                logger.error("Attempt to load with an invalid mode");
                CrystalAssert.assertTrue(false);
                throw new SaveLoadException(CommonResources.getFactory(), "InvalidLoadingMode");
            }
            // END OPEN FILE

            // START LOAD CONTENTS
            workerProgress.step();

            // Discard handling is requested only for READ_ONLY_DISCARD.
            loadContents(mode == DocumentAccessMode.READ_ONLY_DISCARD);
            // END LOAD CONTENTS

            // Mark the document as unmodified.
            setModifiedFlag(false);
        } catch (SaveLoadException slex) {
            storageDirectory = null;

            logger.error("Loading document failed", slex);
            // Re-throw
            throw slex;
        }
    }

    /**
     * Load and process the contents of the storage currently pointed to by storageDirectory.
     */
    protected void loadContents(boolean isDiscardMode) throws SaveLoadException, ArchiveException {
        CrystalAssert.assertTrue(false);
    }

    // Saves each child document into a sub-storage of this document's storage.
    protected void saveChildren(int version) throws SaveLoadException {
        // Children are written into this document's current storageDirectory, which during
        // saveDocument is the fresh storage.
        int nChildren = children.size();
        for (int i = 0; i < nChildren; ++i) {
            Document doc = (Document)children.get(i);
            doc.saveChild(storageDirectory, version);
        }
    }

    /**
     * @param storage
     *            - This the storage that is the parent to the root of the child document
     */
    private void saveChild(DirectoryEntry storage, int version) throws SaveLoadException {
        // The child must already have a directory. It is then pointed at a new sub-directory named
        // by getDocumentName, and keeps it afterwards unless discardChanges is set.
        CrystalAssert.assertTrue(this.storageDirectory != null);
        CrystalAssert.assertTrue(storage != null);

        // Save the contents of the old storage.
        DirectoryEntry documentOriginalStorage = storageDirectory;

        // Switch to the destination.

        try {
            this.storageDirectory = storage.createDirectory(getDocumentName());
        } catch (IOException e) {
            throw new SaveLoadException(e);
        }

        // Save to the destination.
        saveContents(version);

        if (discardChanges) {
            // restore the original storage
            storageDirectory = documentOriginalStorage;
        }
    }

    /**
     * Children must read their state as well as their contents.
     */
    protected void readState(ITslvInputRecordArchive archive) throws SaveLoadException,
            ArchiveException {
        // A failure to read summary info is only logged, whereas writeState throws on a write
        // failure.
        if (isRoot()) {
            try {
                summaryInfo.readFrom(getStorage());
            } catch (IOException ex) {
                logger.error("Error loading summary info from report");
            }
        }

        archive.readRecordInfoAt(0, 1792, 101);

        int dateValue = archive.readLength();
        int timeValue = archive.readLength();
        savedDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(dateValue),
            TimeValue.fromCRTime(timeValue));
        // Taken as stored, without wrapping and without touching counterWrapped.
        changeCounter = archive.readLength();

        // Read in the count for the number of children
        int i = 0;
        // Expects a document with no children yet. Each index read creates one child through
        // createChild, and the assertion below compares the list size with this count.
        int nChildren = archive.readUnsignedShort();

        // Read in each of the child document indexes and create children with them
        for (i = 0; i < nChildren; i++) {
            int childIndex = 0;
            childIndex = archive.readLength();
            // createChild can be overridden to build the right child type. The index read is kept
            // unless it is 0, which addChild renumbers.
            createChild(childIndex);
        }

        CrystalAssert.assertTrue(children.size() == nChildren);

        // Read in the useLongFormat if there is data left
        if (archive.readRecordSize() > 0) {
            useLongFormat = archive.readBoolean();
        }

        archive.endRecord();

        // Don't save the EncryptionInfo
    }

    /**
     * Load data to all the children of this document
     * 
     * @param isDiscardMode
     *            -- whether the document was opened in discard mode
     * @throws SaveLoadException
     */
    protected void loadChildren(boolean isDiscardMode) throws SaveLoadException {
        // This document's storageDirectory must be set, because each child looks up its own
        // sub-directory in it.
        int nChildren = children.size();
        for (int i = 0; i < nChildren; ++i) {
            Document doc = (Document)children.get(i);
            doc.loadSubdocument(storageDirectory, isDiscardMode);
        }
    }

    protected String getDocumentName() {
        // For example, index 3 gives "Subdocument 3". Saving, loading and openStorage all locate a
        // child's directory by this name.
        return ("Subdocument " + documentIndex);
    }

    private void loadSubdocument(DirectoryEntry storage, boolean isDiscardMode)
            throws SaveLoadException {
        CrystalAssert.assertTrue(storage != null);
        // The child's directory must be cleared, as after construction or closeStorage, before
        // loading.
        CrystalAssert.assertTrue(this.storageDirectory == null);

        // If loading throws, this document and its ancestors stay flagged as modified. The flag is
        // cleared only after loadContents returns.
        setModifiedFlag(true);

        try {
            if (logger.isInfoEnabled()) {
                logger.info("Attempting to load subreport document " + getDocumentName());
            }

            // figure out the name of the storage
            String name = getDocumentName();
            CrystalAssert.assertTrue(name != null);

            // see if we have it in the storage
            DirectoryEntry docStore = null;
            try {
                docStore = (DirectoryEntry)storage.getEntry(name);
            } catch (FileNotFoundException fileEx) {
                // this is ok... the document doesn't have a stored value
                // so we won't set it storage pointer..
            }
            // A missing entry leaves storageDirectory null, and loadContents still runs.
            this.storageDirectory = docStore;

            // read the contents here so error can be handled appropriately
            loadContents(isDiscardMode);

            setModifiedFlag(false);

            if (logger.isInfoEnabled()) {
                logger.info("Successfully loaded subreport document with name: " + toString());
            }
        } catch (SaveLoadException ex) {
            logger.error(
                "Failed to load child document (" + getDocumentName() + ").", ex);
            storageDirectory = null;
            throw ex;
        }
    }

    protected void closeStorage() {
        // Storage must be open. Descendants are cleared before this document. The file system held
        // in storage is not closed here.
        CrystalAssert.assertTrue(this.storageDirectory != null);

        int nChildren = getChildCount();
        for (int i = 0; i < nChildren; ++i) {
            Document child = getChild(i);
            child.closeStorage();
        }

        storageDirectory = null;

    }

    protected void openStorage() throws IOException {

        // A document that still has a directory keeps it; only a cleared one is reopened.
        if (storageDirectory == null) {
            if (isRoot()) {
                // Open the document from it's original file
                DocumentAccessMode mode = DocumentAccessMode.READ_WRITE;
                // The root reopens its own file in READ_WRITE ("rw") mode.
                if (storage != null) {
                    storage.closeFile(false);
                }
                storage = new RandomAccessPOIFileSystem(filePath, mode.getModeString());

                storageDirectory = storage.getRoot();
            } else {
                // Get the storage out of the parent
                DirectoryEntry parentStorage = parent.getStorage();
                // A child takes its sub-directory from the parent, so the parent must already be
                // open.
                storageDirectory = (DirectoryEntry)parentStorage.getEntry(getDocumentName());
            }
        }

        // Only the root walks its children here, and only after opening its own storage.
        if (isRoot()) {
            int nChildren = getChildCount();
            for (int i = 0; i < nChildren; ++i) {
                Document child = getChild(i);
                child.openStorage();
            }
        }
    }

    // END LOAD METHODS
    //
    // START DOCUMENT MANAGEMENT METHODS

    /**
     * Is this document a root document?
     * 
     * @return True if this is the root document
     */
    public boolean isRoot() {
        if (parent == null) {
            return true;
        }
        return false;
    }

    /**
     * Get the parent of the current document.
     * 
     * @return The parent of the current document
     */
    public Document getParent() {
        return parent;
    }

    public Document getRootDocument() {
        Document document = this;

        while (!document.isRoot()) {
            Document oldDoc = document;
            document = document.getParent();
            // Catches a document that returns itself as its own parent.
            CrystalAssert.assertTrueWithMessage(oldDoc != document, "Current document is equal to the old document");
        }

        CrystalAssert.assertTrueWithMessage(document != null, "Current document is null");
        return document;
    }

    /**
     * Find the child document who's <i>index</i> matches the <i>index</i> parameter.
     * 
     * @param index
     *            The document index
     * @return The child document who's <i>index</i> matches the <i>index</i> parameter. Returns
     *         null if no such child exists.
     */
    public Document findChild(int index) {
        Document child;
        for (int i = 0; i < children.size(); i++) {
            child = (Document)children.get(i);
            CrystalAssert.assertTrueWithMessage(child != null, "Child document is null");

            if (child.getDocumentIndex() == index) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the document index.
     * 
     * @return The document index
     */
    public int getDocumentIndex() {
        // A root has no index, so asking a root fails the assertion.
        CrystalAssert.assertTrue(!isRoot());
        return documentIndex;
    }

    /**
     * Set the document index.
     * 
     * @param documentIndex
     *            The document index
     */
    private void setDocumentIndex(int documentIndex) {
        this.documentIndex = documentIndex;
    }

    /**
     * Returns the number of children.
     * 
     * @return The number children.
     */
    protected int getChildCount() {
        return children.size();
    }

    /**
     * Returns the child at specified index
     * 
     * @param i
     *            The child index
     */
    protected Document getChild(int i) {
        return (Document)children.get(i);
    }

    /**
     * Creates a new Child Document from this document.
     * 
     * @param documentIndex
     *            The document index of the child created
     * @return The newly created Child
     */
    protected Document createChild(int documentIndex) {
        return new Document(this, documentIndex, commandManager, workerProgress);
    }

    /**
     * Creates a new Child Document from this document with a newly created storage
     * 
     * @return The newly created Child
     */
    public Document createChildWithStorage() {
        // Index 0 makes addChild give the child the next free index, which also names its
        // sub-directory. This document must have storage.
        Document aSubDocument = createChild(0);
        if (aSubDocument != null) {
            Object newChildOleStorage = null;
            try {
                newChildOleStorage = storageDirectory.createDirectory(aSubDocument.getDocumentName());
            } catch (IOException ex) {
                CrystalAssert.assertTrue(false);

                // this will never happen, but if it does return null;
                removeChild(aSubDocument);
                return null;
            }

            aSubDocument.setStorage((DirectoryEntry)newChildOleStorage);

            if (aSubDocument.isValid() == false) {
                removeChild(aSubDocument);
                return null;
            }
        }

        return aSubDocument;
    }

    /**
     * Adds a child document.
     * 
     * @param child
     *            The document to add.
     */
    public void addChild(Document child) {
        CrystalAssert.assertTrue(child != null);
        // For example, with nextChildIndex at 2, adding a child with index 5 moves it to 6, and a
        // later child with index 0 gets 6.
        if (child.getDocumentIndex() == 0) {
            child.setDocumentIndex(nextChildIndex++);
        } else {
            nextChildIndex = Math.max(nextChildIndex, child.getDocumentIndex() + 1);
        }
        children.add(child);
    }

    /**
     * Removes a child document.
     * 
     * @param child
     *            The document to remove.
     */
    public void removeChild(Document child) {
        // Only the list entry is removed; the child's storage and sub-directory are left as they
        // are.
        children.remove(child);
    }

    /**
     * Tests whether a parameter is a child of this document.
     * 
     * @param doc
     *            The document to test
     * @return True if the <i>doc</i> is a child of this document
     */
    public boolean containsChild(Document doc) {
        CrystalAssert.assertTrueWithMessage(doc != null, "Child document is null");
        if (children.indexOf(doc) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether a parameter is a subdocument of this document.
     * 
     * @param doc
     *            The document to test
     * @return True if the <i>doc</i> is a subdocument of this document
     */
    public boolean containsSubdocument(Document doc) {
        CrystalAssert.assertTrueWithMessage(false, "Need to work with storages");
        if (containsChild(doc)) {
            return true;
        }
        return false;
    }

    // START POI MANAGEMENT METHODS

    /**
     * Returns the DocumentSummaryInfo for the Document.
     * 
     * @return The document summary info for this document
     */
    public DocumentSummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public void createSummaryInfo() {
        summaryInfo = new DocumentSummaryInfo();
        summaryInfo.initialize();
    }

    /**
     * Returns the Document's Storage
     * 
     * @return The document's Storage
     */
    public DirectoryEntry getStorage() {
        return storageDirectory;
    }

    /**
     * Sets the Document's Storage
     * 
     * @param storage
     *            Document's Storage
     */
    protected void setStorage(DirectoryEntry storage) {
        storageDirectory = storage;
    }

    // END POI MANAGEMENT METHODS

    // START SUMMARY INFO METHODS

    /** get title method */
    public String getTitle() {
        // summaryInfo is null until createSummaryInfo or loadDocument has run.
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getTitle();
    }

    /** setTitle method */
    public boolean setTitle(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setTitle(value);
    }

    /** getAuthor method */
    public String getAuthor() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getAuthor();
    }

    /** setAuthor method */
    public boolean setAuthor(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setAuthor(value);
    }

    /** getComments method */
    public String getComments() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getComments();
    }

    /** setComments method */
    public boolean setComments(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setComments(value);
    }

    /** setCreateDate method */
    public boolean setCreateDate(Date date) {
        return summaryInfo.setCreated(date);
    }

    public java.util.Date getCreateDate() {
        DateTimeValue value = summaryInfo.getCreatedValue();
        return (value != null) ? value.getJavaDate() : null;
    }

    /** setLastSaved method */
    public void setLastSaved(Date date) {
        summaryInfo.setLastSaved(date);
    }

    public java.util.Date getLastSaved() {
        return summaryInfo.getLastSaved();
    }

    /** get keywords method */
    public String getKeywords() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getKeywords();
    }

    /** setKeywords method */
    public boolean setKeywords(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setKeywords(value);
    }

    /** get subject method */
    public String getSubject() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getSubject();
    }

    /** setSubject method */
    public boolean setSubject(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setSubject(value);
    }

    /** get product method */
    public String getProduct() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getProduct();
    }

    /** setProduct method */
    public boolean setProduct(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setProduct(value);
    }

    /** get category method */
    public String getCategory() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getCategory();
    }

    /** setCategory method */
    public boolean setCategory(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setCategory(value);
    }

    /** get manager method */
    public String getManager() {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.getManager();
    }

    /** setManager method */
    public boolean setManager(String value) {
        CrystalAssert.assertTrue(summaryInfo != null);
        return summaryInfo.setManager(value);
    }

    // END SUMMARY INFO METHODS

    // START ENCRYPTION METHODS
    protected boolean usesPassword() {
        return encryptionInfo.useIntegrity;
    }

    protected boolean isReadOnlyEncrypted() {
        return encryptionInfo.useCompression;
    }

    protected int getEncryptionLevel() {
        return encryptionInfo.keySize;
    }

    public byte[] getEncryptionKey() {
        return encryptionInfo.initVector;
    }

    public byte[] getEncryptionIv() {
        return encryptionInfo.key;
    }

    // Encryption Info is shared with the parent document
    protected EncryptionInfo getEncryptionInfo() {
        // A child receives its parent's object rather than a copy, so a change made through any
        // document in the tree is seen by all of them.
        return encryptionInfo;
    }

    protected void setEncryptionInfo(EncryptionInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    // END ENCRYPTION METHODS

    public DateTimeValue getSavedDateTime() {
        return savedDateTime;
    }

    public void setSavedDateTime(DateTimeValue savedDateTime) {
        this.savedDateTime = savedDateTime;
    }

    public int getInstanceId() {
        return instanceId;
    }
}
