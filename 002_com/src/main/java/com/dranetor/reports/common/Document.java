/*
 * Models a report as a tree of documents: a main document owns a compound file system (Apache POI
 * directory entries), and each child document maps to a sub-directory named by getStorageName.
 * Edits go through a CommandManager shared by the whole tree via performCommand, undo and redo,
 * and every change pushes the modified flag and timestamp up to the root. Saving builds a fresh
 * file system, lets subclasses fill it through saveToStorage, store and storeChildren, then writes
 * it to a stream. Loading opens a file or stream, then loadFromStorage, load and loadChildren
 * rebuild the children and bind each one's storage. Progress, thread guard, command manager and
 * encryption info pass from parent to child by reference.
 */
package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.rpoifs.POIFSFileSystemWrapper;
import com.dranetor.jakarta.rpoifs.POIFileSystem;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.H;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.TemporaryFile;
import com.dranetor.reports.common.progress.IClientProgress;
import com.dranetor.reports.common.progress.IDocumentProgress;
import com.dranetor.reports.common.progress.IWorkerProgress;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Document
{
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.common.Document");
   /**
    * Null only for the main document; isMainDocument, getMainDocument and the upward propagation
    * of flags all rely on this.
    */
   protected Document parent;
   protected List<Document> childList;
   private int id;
   /**
    * Next ID handed to a child enlisted with ID 0; enlistChild also raises it past any explicit
    * child ID so later automatic IDs do not collide.
    */
   private int nextChildID;
   private String pathName;
   private String realName;

   private boolean modified;
   /**
    * Bumped on every setModifiedFlag call, including calls that clear the flag, so callers can
    * compare two readings to detect any change at all.
    */
   private int modificationCounter;
   private boolean setLastModificationDateTimeIfModified;
   private DateTimeValue lastModificationDateTime;

   private DocumentSummaryInfo summInfo;
   protected boolean saveThumbnail;
   protected boolean doingSaveCopyAs;

   private static final int MAX_STREAM_ID = 99999;
   private static final int SAFE_STREAM_ID = 1;
   private POIFileSystem fileSystem;
   protected DirectoryEntry storage;
   /**
    * Starts at 1 and is pre-incremented by assignStreamID; persisted by store and restored by
    * load.
    */
   private int nextStreamID;
   /**
    * Set once the counter wraps; afterwards adjustNextStreamID stops raising the counter.
    */
   private boolean hasBeenRolled;
   protected CommandManager commandManager;
   private boolean deleteOnDispose;
   protected IDocumentProgress progress;
   protected ThreadGuard threadGuard;
   /**
    * Shared by all documents in the process; only main documents draw from it, through the
    * synchronized nextSeqNum, so concurrent constructions get distinct numbers.
    */
   private static int seqNum = 0;
   private int mainDocumentId;
   H encryptInfo;

   private static synchronized int nextSeqNum()
   {
      return ++seqNum;
   }

   /**
    * Builds a main document: it takes a new process-wide sequence number, wraps an optional thread
    * protector from the engine configuration in a ThreadGuard (with a null protector when no
    * factory is configured), and starts with an empty file system whose root becomes the storage.
    */
   protected Document(IDocumentProgress progress)
   {
      this.childList = new ArrayList();
      this.id = 0;
      this.nextChildID = 1;
      this.modified = false;
      this.modificationCounter = 0;
      this.setLastModificationDateTimeIfModified = true;
      this.saveThumbnail = true;
      this.doingSaveCopyAs = false;
      this.nextStreamID = 1;
      this.hasBeenRolled = false;
      this.deleteOnDispose = false;
      this.mainDocumentId = 0;
      this.mainDocumentId = nextSeqNum();
      this.progress = progress;
      Object protectorFactory = (IThreadProtectorFactory)Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.THREAD_PROTECTOR_FACTORY);
      Object protector = protectorFactory == null ? null : ((IThreadProtectorFactory)protectorFactory).create(progress);
      this.threadGuard = new ThreadGuard((IThreadProtector)protector);
      this.parent = null;
      this.commandManager = new CommandManager();
      this.encryptInfo = new H();
      this.fileSystem = new RandomAccessPOIFileSystem();
      this.storage = this.fileSystem.getRoot();
   }

   protected Document(String pathName, String realName, IDocumentProgress progress)
   {
      this(progress);
      this.setPathName(pathName);
      this.setRealName(realName);
   }

   /**
    * Builds a child that shares the parent's progress, thread guard, command manager and
    * encryption info by reference. The parent field and ID are set before enlistChild, so
    * enlistChild skips its copying block and keeps a nonzero ID, assigning a fresh one only when
    * id is 0. Children have no file system of their own and keep mainDocumentId at 0.
    */
   protected Document(Document parent, int id, CommandManager commandManager)
   {
      super();
      this.childList = new ArrayList();
      this.id = 0;
      this.nextChildID = 1;
      this.modified = false;
      this.modificationCounter = 0;
      this.setLastModificationDateTimeIfModified = true;
      this.saveThumbnail = true;
      this.doingSaveCopyAs = false;
      this.nextStreamID = 1;
      this.hasBeenRolled = false;
      this.deleteOnDispose = false;
      this.mainDocumentId = 0;
      assert parent != null;

      this.progress = parent.progress;
      this.threadGuard = parent.threadGuard;
      this.parent = parent;
      this.setID(id);
      this.parent.enlistChild(this);
      this.setPathName(this.parent.getPathName());
      this.setRealName(this.parent.getRealName());

      assert commandManager != null;

      this.commandManager = commandManager;
      this.setEncryptionInfo(this.parent.getEncryptionInfo());
   }

   /**
    * Children are disposed first, recursively. Only a document holding a file system closes it,
    * which in practice is the main document, passing deleteOnDispose to the close call.
    */
   public void dispose()
   {
      Iterator childIterator = this.childList.iterator();

      while(childIterator.hasNext())
      {
         Document child = (Document)childIterator.next();
         child.dispose();
      }

      this.childList.clear();
      this.storage = null;
      if (this.fileSystem != null)
      {
         this.fileSystem.close(this.deleteOnDispose);
         this.fileSystem = null;
      }

   }

   public void setDeleteOnDispose(boolean deleteOnDispose)
   {
      this.deleteOnDispose = deleteOnDispose;
   }

   /**
    * Only the main document acts; for a child the call does nothing. Each direct child is rebound
    * to the directory with its storage name in the new root before the old file system is closed
    * without deletion, so the new one must already contain those directories.
    */
   public void switchToNewFileSystem(POIFileSystem newFileSystem) throws IOException
   {
      if (this.isMainDocument())
      {
         POIFileSystem oldFileSystem = this.fileSystem;
         this.fileSystem = newFileSystem;
         this.storage = this.fileSystem.getRoot();

         for(int index = 0; index < this.getNChildren(); ++index)
         {
            Document child = this.getNthChild(index);
            child.setStorage((DirectoryEntry)this.storage.getEntry(child.getStorageName()));
         }

         oldFileSystem.close(false);
      }

   }

   public boolean initDocument()
   {
      return true;
   }

   protected boolean isFilterCommand(Command command)
   {
      return false;
   }

   /**
    * Commands of type NotUndoableCommand do not mark the document modified; every other command
    * does.
    */
   protected boolean needSetModifiedFlag(Command command)
   {
      return !(command instanceof NotUndoableCommand);
   }

   /**
    * Checks run in order: null command, then the subclass filter hook, then the CommonCommand type
    * check. Only after all pass does the shared command manager perform it and the modified flag
    * get set.
    */
   public void performCommand(Command command)
   {
      if (command == null)
      {
         throw new CrystalNullPointerException("JRC00004136");
      }
      else if (this.isFilterCommand(command))
      {
         throw new GeneralException("JRC00004137", "", CommonResources.getFactory(), "DisableCommandForReadOnlyReport");
      }
      else if (!(command instanceof CommonCommand))
      {
         throw new GeneralException("JRC00000019", "", CommonResources.getFactory(), "NotAnInstanceOfCommonCommand");
      }
      else
      {
         this.commandManager.perform((CommonCommand)command);
         if (this.needSetModifiedFlag(command))
         {
            this.setModifiedFlag(true);
         }

      }
   }

   public boolean canUndo()
   {
      return this.commandManager.canUndo();
   }

   public void undo()
   {
      // Availability is captured before undoing, so the modified flag is set only when there was
      // something to undo.
      boolean couldUndo = this.canUndo();
      this.commandManager.undo();
      if (couldUndo)
      {
         this.setModifiedFlag(true);
      }

   }

   public boolean canRedo()
   {
      return this.commandManager.canRedo();
   }

   public void redo()
   {
      // As in undo, the flag is set only when a redo was available before the call.
      boolean couldRedo = this.canRedo();
      this.commandManager.redo();
      if (couldRedo)
      {
         this.setModifiedFlag(true);
      }

   }

   public void setDocumentToNotSupportRedoCommands()
   {
      this.commandManager.setCommandManagerToNotSupportRedo();
   }

   public void setDocumentToAggregateCommand()
   {
      this.commandManager.setCommandManagerToAggregateCommand();
   }

   /**
    * Returns only the last name component of the path, for example "report.rpt" for
    * "/tmp/x/report.rpt", and an empty string when no path is set.
    */
   public String getFileName()
   {
      if (this.pathName == null)
      {
         return "";
      }
      else
      {
         File file = new File(this.pathName);
         return file.getName();
      }
   }

   public String getPathName()
   {
      return this.pathName;
   }

   public void setPathName(String pathName)
   {
      this.pathName = pathName;
   }

   public String getRealName()
   {
      return this.realName;
   }

   public void setRealName(String realName)
   {
      this.realName = realName;
   }

   // Wraps the stream ID counter back to the start once it passes the maximum.
   private void checkNextStreamID()
   {
      if (this.nextStreamID > 99999)
      {
         this.nextStreamID = 1;
         this.hasBeenRolled = true;
      }

   }

   /**
    * Pre-increments, so with the counter at 1 the first ID returned is 2. At 99999 the check does
    * not trigger and 100000 is returned; the next call sees 100000, resets to 1 and returns 2
    * again.
    */
   public int assignStreamID()
   {
      this.checkNextStreamID();
      return ++this.nextStreamID;
   }

   /**
    * Keeps the counter above IDs found elsewhere: with the counter at 10, passing 50 sets it to
    * 51, while passing 5 leaves it alone. Once the counter has wrapped, no value raises it.
    */
   public void adjustNextStreamID(int streamID)
   {
      this.checkNextStreamID();
      if (streamID >= this.nextStreamID && !this.hasBeenRolled)
      {
         this.nextStreamID = streamID + 1;
      }

   }

   /**
    * Writes the flag on every ancestor as well; reads through
    * isSetLastModificationDateTimeIfModified consult only the root, so the root's value governs
    * the whole tree.
    */
   public void setLastModificationDateTimeIfModified(boolean setLastModificationDateTimeIfModified)
   {
      if (this.parent != null)
      {
         this.parent.setLastModificationDateTimeIfModified(setLastModificationDateTimeIfModified);
      }

      this.setLastModificationDateTimeIfModified = setLastModificationDateTimeIfModified;
   }

   private boolean isSetLastModificationDateTimeIfModified()
   {
      if (this.parent != null)
      {
         return this.parent.isSetLastModificationDateTimeIfModified();
      }
      else
      {
         return this.setLastModificationDateTimeIfModified;
      }
   }

   /**
    * Parents are updated first, so marking any child modified also marks and timestamps every
    * ancestor. The timestamp is taken only when setting the flag, and only when the root allows
    * it.
    */
   protected void setModifiedFlag(boolean modified)
   {
      if (this.parent != null)
      {
         this.parent.setModifiedFlag(modified);
      }

      this.modified = modified;
      if (this.modified && this.isSetLastModificationDateTimeIfModified())
      {
         this.lastModificationDateTime = DateTimeValue.now();
      }

      ++this.modificationCounter;
   }

   private boolean isModified()
   {
      return this.modified;
   }

   public int getModificationCounter()
   {
      return this.modificationCounter;
   }

   /**
    * Summary info is refreshed before the save only when it has been created, for example by
    * initSummInfo during loading.
    */
   protected boolean saveDocument(OutputStream stream, int saveMode) throws SaveLoadException
   {
      if (this.summInfo != null)
      {
         this.summInfo.saveSummInfo();
      }

      this.saveHelper(stream, saveMode);
      return true;
   }

   /**
    * Saves into a brand-new file system so a failure leaves the current one intact: on a
    * SaveLoadException from saveToStorage or an I/O error while writing, the new one is closed and
    * the old file system and storage are restored. After a successful write, a save-copy-as
    * discards the new file system and keeps the old; an ordinary save closes the old one and keeps
    * the new one as current.
    */
   protected void saveHelper(OutputStream stream, int saveMode) throws ArchiveException, SaveLoadException
   {
      POIFileSystem oldFileSystem = this.fileSystem;
      DirectoryEntry oldStorage = this.storage;
      this.fileSystem = new RandomAccessPOIFileSystem();
      this.storage = this.fileSystem.getRoot();

      try
      {
         this.saveToStorage(saveMode);
      }
      catch (SaveLoadException e)
      {
         logger.error("Failed to save the report to storage");
         this.fileSystem.close(false);
         this.fileSystem = oldFileSystem;
         this.storage = oldStorage;
         throw e;
      }

      if (stream == null)
      {
         assert false;
      }
      else
      {
         try
         {
            this.fileSystem.writeFilesystem(stream);
            // A fixed trailer of bytes is appended after the file system data.
            stream.write(FFGN.CURRENT_FFGN_BYTES);
         }
         catch (IOException e)
         {
            this.fileSystem.close(false);
            this.fileSystem = oldFileSystem;
            this.storage = oldStorage;
            throw new SaveLoadException("JRC00000020", "", e);
         }
      }

      if (this.doingSaveCopyAs)
      {
         this.fileSystem.close(false);
         this.fileSystem = oldFileSystem;
         this.storage = oldStorage;
      }
      else if (oldFileSystem != null)
      {
         oldFileSystem.close(false);
      }

   }

   /**
    * Subclasses must override this to write their content into the storage; the base version only
    * asserts.
    */
   protected void saveToStorage(int saveMode) throws SaveLoadException, ArchiveException
   {
      assert false;

   }

   /**
    * Writes a fixed record that load reads back in the same order: the modification date and time
    * as two 32-bit values (both -1 when unset), the next stream ID, a 16-bit child count, each
    * child's 32-bit ID, then the thumbnail flag. The main document also writes its summary info
    * into its storage first.
    */
   protected void store(V archive) throws SaveLoadException, ArchiveException
   {
      archive.A(0, 0x700, 2);
      if (this.isMainDocument())
      {
         try
         {
            this.summInfo.writeToStorage(this.getStorage());
         }
         catch (IOException e)
         {
            throw new SaveLoadException("JRC00000021", "", e);
         }
      }

      if (this.lastModificationDateTime == null)
      {
         archive.storeInt32(-1);
         archive.storeInt32(-1);
      }
      else
      {
         archive.storeInt32(DateValue.getCRDate(this.lastModificationDateTime.getDateValue()));
         archive.storeInt32(TimeValue.getCRTime(this.lastModificationDateTime.getTimeValue()));
      }

      // Wraps the counter first so a value above the maximum is never written.
      this.checkNextStreamID();
      archive.storeInt32(this.nextStreamID);
      int childCount = this.childList.size();
      archive.storeInt16s(childCount);

      for(int index = 0; index < childCount; ++index)
      {
         Document child = (Document)this.childList.get(index);
         archive.storeInt32(child.getID());
      }

      archive.storeBoolean(this.saveThumbnail);
      archive.A();
   }

   /**
    * A fresh summary info object is created before loading so the main document's load has one to
    * read into.
    */
   protected void loadDocument(String pathName, DocumentAccessMode mode, boolean createTempCopy) throws FileNotFoundException, SaveLoadException, ArchiveException
   {
      this.initSummInfo();
      this.loadHelper(pathName, mode, createTempCopy);
   }

   protected void loadDocument(InputStream stream, String name, boolean discardSavedData) throws FileNotFoundException, SaveLoadException, ArchiveException
   {
      this.initSummInfo();
      this.loadHelper(stream, name, discardSavedData);
   }

   /**
    * Only the three read-only modes are accepted; read-write mode and any other value throw. With
    * createTempCopy the file is copied to a temporary file through channel transfer, the document
    * then opens the copy, and deleteOnDispose is set so dispose passes true when closing it.
    */
   private void loadHelper(String pathName, DocumentAccessMode mode, boolean createTempCopy) throws FileNotFoundException, SaveLoadException, ArchiveException
   {
      try
      {
         assert pathName != null;

         this.pathName = pathName;
         this.checkBeforeLoading();
         if (mode == DocumentAccessMode.openReadWriteMode)
         {
            assert false;
            throw new SaveLoadException("JRC00000022", "", CommonResources.getFactory(), "FeatureNotImplemented");
         }
         else if (mode != DocumentAccessMode.openReadOnlyMode && mode != DocumentAccessMode.openReadOnlyDiscardSavedDataMode && mode != DocumentAccessMode.openReadOnlyDenyWriteMode)
         {
            logger.error("Attempt to load with an invalid mode");
            assert false;
            throw new SaveLoadException("JRC00000025", "", CommonResources.getFactory(), "InvalidLoadingMode");
         }
         else
         {
            try
            {
               String tempFilePath;
               if (createTempCopy)
               {
                  this.progress.setStatus("current_activity", new LocalizableMessage(CommonResources.getFactory(), "CreatingTempCopy"));
                  FileInputStream sourceStream = new FileInputStream(pathName);
                  FileOutputStream targetStream = null;
                  try
                  {
                     FileChannel sourceChannel = sourceStream.getChannel();
                     TemporaryFile tempFile = new TemporaryFile("jrc_imp", ".rpt");
                     tempFilePath = tempFile.getTempFilePath();
                     targetStream = new FileOutputStream(tempFilePath);
                     FileChannel targetChannel = targetStream.getChannel();
                     targetChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
                     sourceChannel.close();
                     targetChannel.close();
                     this.pathName = tempFile.getTempFilePath();
                  }
                  finally
                  {
                     sourceStream.close();
                     if (targetStream != null)
                     {
                        targetStream.close();
                     }
                  }
                  this.setDeleteOnDispose(true);
               }

               this.progress.setStatus("current_activity", new LocalizableMessage(CommonResources.getFactory(), "OpeningReportDocument"));
               this.fileSystem = new RandomAccessPOIFileSystem(this.pathName, mode.toRandomAccessModeString());
               this.storage = this.fileSystem.getRoot();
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

            this.loadHelper2(mode == DocumentAccessMode.openReadOnlyDiscardSavedDataMode);
         }
      }
      catch (SaveLoadException e)
      {
         this.storage = null;
         logger.error("Loading document failed", e);
         throw e;
      }
   }

   /**
    * Same flow as loading from a path, but the file system is read from the stream and the caller
    * states directly whether saved data is discarded.
    */
   private void loadHelper(InputStream stream, String name, boolean discardSavedData) throws FileNotFoundException, SaveLoadException, ArchiveException
   {
      try
      {
         this.checkBeforeLoading();

         try
         {
            this.progress.setStatus("current_activity", new LocalizableMessage(CommonResources.getFactory(), "OpeningReportDocument"));
            this.fileSystem = new POIFSFileSystemWrapper(stream);
            this.storage = this.fileSystem.getRoot();
         }
         catch (IOException e)
         {
            logger.error("Invalid report version");
            throw new SaveLoadException("JRC00005531", "", CommonResources.getFactory(), "InvalidReportVersion", e);
         }
         catch (NullPointerException e)
         {
            logger.error("Failed to load document meta information, document might be corrupted");
            throw new SaveLoadException("JRC00005532", "", CommonResources.getFactory(), "FailedToReadMetaData", e);
         }

         this.loadHelper2(discardSavedData);
      }
      catch (SaveLoadException e)
      {
         this.storage = null;
         logger.error("Loading document failed", e);
         throw e;
      }
   }

   /**
    * Loading over unsaved changes is only logged, never refused; the flag is then cleared.
    */
   private void checkBeforeLoading()
   {
      if (this.isModified())
      {
         logger.error("Loading a new document over a modified existing document");
      }

      this.setModifiedFlag(false);
   }

   /**
    * Clears the modified flag after loading, since loading itself may mark the document modified,
    * as loadFromSubstorage does.
    */
   private void loadHelper2(boolean discardSavedData) throws SaveLoadException, ArchiveException
   {
      this.loadFromStorage(discardSavedData);
      this.setModifiedFlag(false);
   }

   /**
    * Subclasses must override this to read their content from the storage; the base version only
    * asserts.
    */
   protected void loadFromStorage(boolean discardSavedData) throws SaveLoadException, ArchiveException
   {
      assert false;

   }

   /**
    * Each child writes into a new sub-directory of this document's current storage, so during a
    * save this is the fresh file system built by saveHelper.
    */
   protected void storeChildren(int saveMode) throws SaveLoadException
   {
      int childCount = this.childList.size();

      for(int index = 0; index < childCount; ++index)
      {
         Document child = (Document)this.childList.get(index);
         child.saveInSubstorage(this.storage, saveMode);
      }

   }

   /**
    * Creates the child's directory under the parent entry and saves into it. On save-copy-as the
    * old storage is restored afterwards, so the child keeps pointing at the file system that stays
    * current.
    */
   private void saveInSubstorage(DirectoryEntry parentEntry, int saveMode) throws SaveLoadException
   {
      assert this.storage != null;

      assert parentEntry != null;

      DirectoryEntry oldStorage = this.storage;

      try
      {
         this.storage = parentEntry.createDirectory(this.getStorageName());
      }
      catch (IOException e)
      {
         throw new SaveLoadException("JRC00000026", "", e);
      }

      this.saveToStorage(saveMode);
      if (this.doingSaveCopyAs)
      {
         this.storage = oldStorage;
      }

   }

   /**
    * Reads the record written by store in the same order. A failure to read summary info is only
    * logged. For every stored child ID an empty child is created and enlisted, whose storage is
    * bound later by loadChildren.
    */
   protected void load(L archive) throws SaveLoadException, ArchiveException
   {
      if (this.isMainDocument())
      {
         try
         {
            this.summInfo.readFromStorage(this.getStorage());
         }
         catch (IOException e)
         {
            logger.error("Error loading summary info from report");
         }
      }

      archive.A(0, 0x700, 101);
      int crDate = archive.loadInt32();
      int crTime = archive.loadInt32();
      this.lastModificationDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
      this.nextStreamID = archive.loadInt32();
      int childCount = archive.loadInt16s();

      for(int index = 0; index < childCount; ++index)
      {
         int childId = 0;
         childId = archive.loadInt32();
         this.createEmptyChild(childId);
      }

      assert this.childList.size() == childCount;

      this.saveThumbnail = archive.loadBoolean();
      archive.A();
   }

   /**
    * Must run after load has created the empty children; each child then finds its directory by
    * storage name under this document's storage.
    */
   protected void loadChildren(boolean discardSavedData) throws SaveLoadException
   {
      int childCount = this.childList.size();

      for(int index = 0; index < childCount; ++index)
      {
         Document child = (Document)this.childList.get(index);
         child.loadFromSubstorage(this.storage, discardSavedData);
      }

   }

   /**
    * For example, a child with ID 3 uses the directory "Subdocument 3"; creating, saving, loading
    * and rebinding all depend on this name.
    */
   protected String getStorageName()
   {
      return "Subdocument " + this.id;
   }

   /**
    * Marks the document modified while loading and clears the flag once loading succeeds. A
    * missing directory is only logged, so loadFromStorage then runs with a null storage. Any
    * exception of the shown base type is wrapped in a SaveLoadException after the storage is
    * reset.
    */
   private void loadFromSubstorage(DirectoryEntry parentEntry, boolean discardSavedData) throws SaveLoadException
   {
      assert parentEntry != null;

      assert this.storage == null;

      this.setModifiedFlag(true);

      try
      {
         if (logger.isInfoEnabled())
         {
            logger.info("Attempting to load subreport document " + this.getStorageName());
         }

         String storageName = this.getStorageName();
         assert storageName != null;

         DirectoryEntry childEntry = null;

         try
         {
            childEntry = (DirectoryEntry)parentEntry.getEntry(storageName);
         }
         catch (FileNotFoundException e)
         {
            logger.error("[JLin]", e);
         }

         this.storage = childEntry;
         this.loadFromStorage(discardSavedData);
         this.setModifiedFlag(false);
         if (logger.isInfoEnabled())
         {
            logger.info("Successfully loaded subreport document with name: " + this.toString());
         }

      }
      catch (CrystalException e)
      {
         logger.error("Failed to load child document (" + this.getStorageName() + ").", e);
         this.storage = null;
         throw new SaveLoadException("", e);
      }
   }

   /**
    * Drops the storage references of the whole subtree, children first, without closing anything.
    */
   protected final void handsOffStorage()
   {
      assert this.storage != null;

      Iterator childIterator = this.getDocumentChildren().iterator();

      while(childIterator.hasNext())
      {
         Document child = (Document)childIterator.next();
         child.handsOffStorage();
      }

      this.storage = null;
   }

   public boolean isMainDocument()
   {
      return this.parent == null;
   }

   public Document getParent()
   {
      return this.parent;
   }

   /**
    * Walks up the parent chain until it reaches the document with no parent; the assertion guards
    * against a document that is its own parent.
    */
   public Document getMainDocument()
   {
      Document document = this;

      while(!document.isMainDocument())
      {
         Document previous = document;
         document = document.getParent();
         assert previous != document;
      }

      return document;
   }

   /**
    * Linear search over direct children only; returns null when no child has the ID.
    */
   public Document childFromID(int childId)
   {
      for(int index = 0; index < this.childList.size(); ++index)
      {
         Document child = (Document)this.childList.get(index);
         assert child != null;

         if (child.getID() == childId)
         {
            return child;
         }
      }

      return null;
   }

   /**
    * Only child documents have a meaningful ID; the main document keeps 0.
    */
   public int getID()
   {
      assert !this.isMainDocument();

      return this.id;
   }

   public void setID(int id)
   {
      this.id = id;
   }

   protected int getNChildren()
   {
      return this.childList.size();
   }

   protected Document getNthChild(int index)
   {
      return (Document)this.childList.get(index);
   }

   /**
    * The returned view cannot be modified; children are added or removed only through enlistChild
    * and delistChild.
    */
   protected List<Document> getDocumentChildren()
   {
      return Collections.unmodifiableList(this.childList);
   }

   /**
    * The constructor enlists the new child, so it is already in childList when this returns;
    * subclasses may override it to create their own child types.
    */
   protected Document createEmptyChild(int childId)
   {
      Object child = null;
      child = new Document(this, childId, this.commandManager);
      return (Document)child;
   }

   /**
    * Passing ID 0 makes enlistChild assign the next free ID before the directory is named from it.
    * If the directory cannot be created or initDocument fails, the child is delisted again and
    * null is returned.
    */
   public Document createChild()
   {
      Document child = this.createEmptyChild(0);
      if (child != null)
      {
         Object unused = null;

         DirectoryEntry childEntry;
         try
         {
            childEntry = this.storage.createDirectory(child.getStorageName());
         }
         catch (IOException e)
         {
            assert false;

            this.delistChild(child);
            return null;
         }

         child.setStorage(childEntry);
         if (!child.initDocument())
         {
            this.delistChild(child);
            return null;
         }
      }

      return child;
   }

   /**
    * The copying block runs only for an orphan child; children built by the child constructor
    * already have their parent set. An ID of 0 takes the next counter value, for example 3,
    * leaving the counter at 4; an explicit ID of 7 with the counter at 3 raises it to 8.
    */
   public void enlistChild(Document child)
   {
      assert child != null;

      if (child.parent == null)
      {
         child.parent = this;

         child.progress = this.progress;
         child.threadGuard = this.threadGuard;
         child.commandManager = this.commandManager;
         child.pathName = this.pathName;
      }

      if (child.getID() == 0)
      {
         child.setID(this.nextChildID++);
      }
      else
      {
         this.nextChildID = Math.max(this.nextChildID, child.getID() + 1);
      }

      this.childList.add(child);
   }

   public void delistChild(Document child)
   {
      this.childList.remove(child);
   }

   /**
    * Returns whether the child is in this document's list; the list itself is not changed here.
    */
   public boolean deleteChild(Document child)
   {
      assert child != null;

      int index = this.childList.indexOf(child);
      if (index == -1)
      {
         return false;
      }
      else
      {
         Object unused = null;
         return true;
      }
   }

   public boolean removeChild(Document child)
   {
      assert false;

      if (this.deleteChild(child))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public DocumentSummaryInfo getSummInfo()
   {
      return this.summInfo;
   }

   /**
    * Replaces any existing summary info with a newly initialised object.
    */
   public void initSummInfo()
   {
      this.summInfo = new DocumentSummaryInfo();
      this.summInfo.initSummInfo();
   }

   public DirectoryEntry getStorage()
   {
      return this.storage;
   }

   protected void setStorage(DirectoryEntry storage)
   {
      this.storage = storage;
   }

   /**
    * The summary accessors below delegate to summInfo, which stays null until initSummInfo runs.
    */
   public String getDocumentTitle()
   {
      return this.summInfo.getTitle();
   }

   public boolean setDocumentTitle(String title)
   {
      return this.summInfo.setTitle(title);
   }

   public String getDocumentComments()
   {
      return this.summInfo.getComments();
   }

   public boolean setDocumentComments(String comments)
   {
      return this.summInfo.setComments(comments);
   }

   public String getDocumentAuthor()
   {
      return this.summInfo.getAuthor();
   }

   public boolean setDocumentAuthor(String author)
   {
      return this.summInfo.setAuthor(author);
   }

   public boolean setDocumentCreateDate(Date createDate)
   {
      return this.summInfo.setCreateDate(createDate);
   }

   /**
    * Converts to a Java date, returning null when no creation date is set.
    */
   public Date getDocumentCreateDate()
   {
      DateTimeValue createDate = this.summInfo.getCreateDate();
      return createDate != null ? createDate.getJavaDate() : null;
   }

   public void setDocumentLastSavedDate(Date lastSavedDate)
   {
      this.summInfo.setLastSaveDatetime(lastSavedDate);
   }

   public Date getDocumentLastSavedDate()
   {
      return this.summInfo.getLastSaveDatetime();
   }

   public String getDocumentSubject()
   {
      return this.summInfo.getSubject();
   }

   public boolean setDocumentSubject(String subject)
   {
      return this.summInfo.setSubject(subject);
   }

   public String getDocumentKeywords()
   {
      return this.summInfo.getKeywords();
   }

   public boolean setDocumentKeywords(String keywords)
   {
      return this.summInfo.setKeywords(keywords);
   }

   public String getDocumentTemplate()
   {
      return this.summInfo.getTemplate();
   }

   public boolean setDocumentTemplate(String template)
   {
      return this.summInfo.setTemplate(template);
   }

   public String getDocumentLastAuthor()
   {
      return this.summInfo.getLastAuthor();
   }

   public boolean setDocumentLastAuthor(String lastAuthor)
   {
      return this.summInfo.setLastAuthor(lastAuthor);
   }

   public String getDocumentApplicationName()
   {
      return this.summInfo.getAppname();
   }

   public boolean setDocumentApplicationName(String applicationName)
   {
      return this.summInfo.setAppname(applicationName);
   }

   protected boolean isEncrypted()
   {
      return this.encryptInfo.E;
   }

   protected boolean useFixedEncryptionKey()
   {
      return this.encryptInfo.D_3;
   }

   protected int getEncryptionVersion()
   {
      return this.encryptInfo.A;
   }

   public byte[] getEncryptionKey()
   {
      return this.encryptInfo.F;
   }

   public byte[] getEncryptionIV()
   {
      return this.encryptInfo.B;
   }

   /**
    * Child documents receive the parent's instance by reference in their constructor, so the whole
    * tree shares one object.
    */
   public H getEncryptionInfo()
   {
      return this.encryptInfo;
   }

   protected void setEncryptionInfo(H encryptInfo)
   {
      this.encryptInfo = encryptInfo;
   }

   public void setLastModificationDateTime(DateTimeValue lastModificationDateTime)
   {
      this.lastModificationDateTime = lastModificationDateTime;
   }

   public DateTimeValue getLastModificationDateTime()
   {
      return this.lastModificationDateTime;
   }

   /**
    * Nonzero only on main documents, which draw it from the shared sequence counter; children keep
    * 0.
    */
   public int getMainDocumentID()
   {
      return this.mainDocumentId;
   }

   /**
    * The same progress object is returned as each of its three interface types.
    */
   public IWorkerProgress getWorkerProgress()
   {
      return this.progress;
   }

   public IClientProgress getClientProgress()
   {
      return this.progress;
   }

   public IDocumentProgress getProgress()
   {
      return this.progress;
   }

   public ThreadGuard getThreadGuard()
   {
      return this.threadGuard;
   }

}
