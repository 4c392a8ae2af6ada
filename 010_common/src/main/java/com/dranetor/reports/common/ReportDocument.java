/*
 * Models a report document as a tree. Each node keeps its parent, its children in insertion order,
 * a child index, the file path, a creation date and time, a sequence counter and, once loaded, a
 * POI file system and directory entry. A child built with the two-argument constructor registers
 * itself with its parent and takes on the parent's path and cipher options. Loading opens the file
 * read-only and then calls afterLoad. loadChildren passes this document's directory entry to each
 * child, which looks up its own "Subdocument n" entry. readDocument and writeDocument move the
 * date, time, sequence, child indices and reserved flag through the record reader and writer, and
 * close releases the tree from the children upward.
 */
package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.encryption.CipherOptions;
import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportDocument
{
  private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.common.Document");
  /**
   * A null parent is what makes a document the root; isRoot, getIndex and getRootDocument all
   * depend on it.
   */
  protected ReportDocument parent;
  /**
   * Holds ReportDocument objects in the order they were added; writeDocument writes their indices
   * in this order, and getChildAt addresses them by this position.
   */
  private List children = new ArrayList();
  /**
   * An index of 0 means "not yet assigned"; addChild replaces it with the parent's next free
   * index.
   */
  private int index = 0;
  /**
   * Stays above the highest child index seen so far: with children added as index 3 and then index
   * 0, the first raises this to 4, and the second is given 4 and leaves it at 5.
   */
  private int nextChildIndex = 1;
  private String filePath;
  /**
   * loadFile only logs when a modified document is loaded over; the load still goes ahead.
   */
  private boolean modified = false;
  private DateTimeValue dateTime;
  private SummaryInfo summaryInfo;
  protected boolean reservedFlag;

  private static final int MAX_SEQUENCE = 99999;
  private static final int FIRST_SEQUENCE = 1;

  private RandomAccessPOIFileSystem fileSystem;
  private DirectoryEntry rootEntry;
  /**
   * Counter that is written into the document record and read back by readDocument;
   * advanceSequence restarts it once it passes 99999.
   */
  private int sequence = 1;
  /**
   * Set, and never cleared here, once advanceSequence has restarted the counter.
   */
  private boolean sequenceWrapped = false;
  CipherOptions encryptionInfo;

  protected ReportDocument()
  {
  }

  protected ReportDocument(ReportDocument parent, int index)
  {
    this.parent = parent;
    setIndex(index);
    this.parent.addChild(this);
    setFilePath(this.parent.getFilePath());
    setEncryptionInfo(this.parent.getEncryptionInfo());
  }

  public void close()
  {
    // Children are closed before their list is cleared, so every descendant releases its file
    // system. Nulling fileSystem makes a second close skip it.
    Iterator it = this.children.iterator();
    while(it.hasNext())
    {
      ReportDocument child = (ReportDocument) it.next();
      child.close();
    }
    this.children.clear();
    this.rootEntry = null;
    if(this.fileSystem != null)
    {
      this.fileSystem.close();
      this.fileSystem = null;
    }
  }

  public boolean supportsChildren()
  {
    return true;
  }

  public String getFilePath()
  {
    return this.filePath;
  }

  private void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }

  public void initialize(String filePath, AccessMode accessMode, boolean isEncrypted)
  {
    // Needs a non-null parent, since it registers with the parent and reads its path. The given
    // path is kept only when the parent's path is empty; otherwise the parent's path replaces it.
    this.filePath = filePath;
    this.parent.addChild(this);
    String parentPath = this.parent.getFilePath();
    if(parentPath.length() > 0)
    {
      setFilePath(parentPath);
    }
  }

  /**
   * Does not increment; it only resets to 1 once the counter has already passed 99999, so callers
   * increment afterwards.
   */
  private void advanceSequence()
  {
    if(this.sequence > 99999)
    {
      this.sequence = 1;
      this.sequenceWrapped = true;
    }
  }

  /**
   * Returns values from 2 upward: from 99999 it returns 100000, and the next call resets to 1 and
   * returns 2.
   */
  protected int nextSequence()
  {
    advanceSequence();
    return ++this.sequence;
  }

  private void setModified(boolean modified)
  {
    this.modified = modified;
  }

  private boolean isModified()
  {
    return this.modified;
  }



  protected void writeDocument(RecordWriter writer)
                                 throws ReportException
                                 , BaseRecordException
  {
    // Opens the element before any field. The fields then follow the order that readDocument reads
    // them in: date, time, sequence, child count, child indices and reserved flag.
    writer.writeRgb(0, 1792, 2);

    if(this.isRoot())
    {
      //SummaryInfo not yet supported here:
      Assertions.check(false);
      try
      {
        // Summary info goes into the root document's directory entry. A SummaryException is only
        // logged, while an IOException is wrapped in a ReportException.
        this.summaryInfo.writeTo(this.getRootEntry());
      }
      catch(SummaryException e)
      {
        ReportDocument.LOGGER.error("Write summary info not yet implemented.");
      }
      catch(IOException e)
      {
        throw new ReportException(e);
      }
    }

    // The date and time are written in their CR encodings, which readDocument turns back into a
    // DateTimeValue; dateTime must already be set.
    writer.writeChar(DateValue.getCRDate(this.dateTime.getDateValue()));
    writer.writeChar(TimeValue.getCRTime(this.dateTime.getTimeValue()));

    // Resets a counter above 99999 to 1 before it is written, so the stored value stays in range.
    advanceSequence();
    writer.writeChar(this.sequence);
    int childCount = this.children.size();
    // The count is written as a single byte, followed by the child's index for each child, not its
    // list position.
    writer.writeByte(childCount);

    for(int i = 0; i < childCount; ++i)
    {
      ReportDocument child = (ReportDocument) this.children.get(i);
      writer.writeChar(child.getIndex());
    }

    writer.writeBoolean(this.reservedFlag);
    writer.endElement();
  }

  protected void load(String filePath, AccessMode accessMode, boolean isEncrypted)
    throws FileNotFoundException
    , ReportException
    , BaseRecordException
  {
    // A fresh SummaryInfo is created first, so that readDocument has an object to read the root's
    // summary into.
    initSummaryInfo();
    loadFile(filePath, accessMode, isEncrypted);
  }

  private void loadFile(String filePath, AccessMode accessMode, boolean isEncrypted)
    throws FileNotFoundException
    , ReportException
    , BaseRecordException
  {
    // Only the three read-only modes open a file. READ_WRITE reaches an assertion, and any other
    // mode throws InvalidLoadingMode. Any ReportException clears rootEntry before being rethrown,
    // while FileNotFoundException and BaseRecordException pass through unchanged.
    Assertions.check(filePath != null);
    this.filePath = filePath;
    if(this.isModified())
    {
      ReportDocument.LOGGER.error("Loading a new document over a modified existing document");
    }
    this.setModified(false);
    try
    {
      if(accessMode == AccessMode.READ_WRITE)
      {
        Assertions.check(false); //not supported for now
      }
      else if(accessMode == AccessMode.READ_ONLY
        || accessMode == AccessMode.READ_ONLY_DISCARD
        || accessMode == AccessMode.READ_ONLY_DENY_WRITE)
      {
        try
        {
          // Closes a file system left open by an earlier load, so that reloading does not keep the
          // old handle open.
          if(this.fileSystem != null)
          {
            this.fileSystem.close();
            this.fileSystem = null;
          }
          // The access mode's short name is the mode passed to the file system; the root directory
          // entry becomes this document's rootEntry.
          this.fileSystem = new RandomAccessPOIFileSystem(this.filePath, accessMode.getShortName());
          this.rootEntry = this.fileSystem.getRoot();
        }
        catch(IOException e)
        {
          // Any IOException while opening is reported as an invalid report version.
          LOGGER.error("Invalid report version");
          throw new ReportException(CommonResources.getFactory(), "InvalidReportVersion", e);
        }
      }
      else
      {
        LOGGER.error("Attempt to load with an invalid mode");
        Assertions.check(false);
        throw new ReportException(CommonResources.getFactory(), "InvalidLoadingMode");
      }

      // afterLoad is told to discard damaged parts only for READ_ONLY_DISCARD. modified is reset
      // afterwards, so changes made during afterLoad are not counted.
      this.afterLoad(accessMode == AccessMode.READ_ONLY_DISCARD);
      this.setModified(false);
    }
    catch(ReportException e)
    {
      this.rootEntry = null;
      LOGGER.error("Loading document failed", e);
      throw e;
    }
  }

  protected void afterLoad(boolean discardDamaged)
    throws ReportException
    , BaseRecordException
  {
    Assertions.check(false);
  }


  protected void saveChildren(int saveVersion)
  {
    int childCount = this.children.size();
    for(int i = 0; i < childCount; ++i)
    {
      //saving not supported on child yet:
      Assertions.checkWithMessage(false, "Saving of child documents not supported yet");
    }
  }

  protected void readDocument(RecordReader2 reader)
                                throws ReportException
                                , BaseRecordException
  {
    if(isRoot())
    {
      try
      {
        // A failure to read the summary is logged, and the document record is still read.
        this.summaryInfo.read(this.getRootEntry());
      }
      catch(IOException e)
      {
        //not a failure:
        LOGGER.error("Error loading summary info from report");
      }
    }

    // Moves the reader to the record with this tag before reading the fields in the order
    // writeDocument writes them.
    reader.skipUntil(0, 1792, 101);
    int crdate = reader.readInt();
    int crtime = reader.readInt();
    // The stored integers are CR-encoded date and time values, decoded before being combined.
    this.dateTime = DateTimeValue.fromDateAndTimeValues(
      DateValue.fromCRDate(crdate),
      TimeValue.fromCRTime(crtime));

    // The sequence is taken exactly as stored; no range check happens until advanceSequence runs
    // on the next write or nextSequence call.
    this.sequence = reader.readInt();
    int childNdx = 0;
    int childCount = reader.readShort();
    for(int i =0; i < childCount; ++i)
    {
      boolean childExists = false;
      childNdx = reader.readInt();
	  // createChild goes through the constructor, which adds the new child to children; that is
	  // why the list size can be checked against childCount afterwards.
	  createChild(childNdx);
    }
    Assertions.check(children.size() == childCount);
    // A record that ends after the child indices leaves reservedFlag at its current value.
    if(reader.remainingInRecord() > 0)
    {
      this.reservedFlag = reader.readBoolean();
    }
    reader.endRecord();
  }

  protected void loadChildren(boolean discardDamaged)
  {
    // Must run after this document's rootEntry is set, because each child looks up its own
    // directory under that entry.
    int childCount = this.children.size();
    for(int i = 0; i < childCount; ++i)
    {
      ReportDocument child = (ReportDocument) this.children.get(i);
      child.loadChild(this.rootEntry, discardDamaged);
    }
  }

  private String childEntryName()
  {
    // Child index 3, for example, gives the entry name "Subdocument 3".
    return new StringBuffer().append("Subdocument ")
    .append(index)
    .toString();
  }

  private void loadChild(DirectoryEntry parentDocument, boolean discardDamaged)
  {
    // A child may be loaded only once, while its rootEntry is still null.
    Assertions.check(parentDocument != null);
    Assertions.check(this.rootEntry == null);

    this.setModified(true);
    try
    {
      String name = childEntryName();
      Assertions.check(name != null);
      DirectoryEntry dir = null;
      try
      {
    	  // If no directory has this name, the exception is ignored, rootEntry stays null, and
    	  // afterLoad still runs.
    	  dir = (DirectoryEntry)parentDocument.getEntry(name);
      }
      catch (java.io.FileNotFoundException e)
      {
      }
      this.rootEntry = dir;

      this.afterLoad(discardDamaged);
      this.setModified(false);
    }
    catch(LocalizedException e)
    {
      LOGGER.error(new StringBuffer()
        .append("Failed to load child document (")
        .append(childEntryName())
        .append(").")
        .toString(), e);

      this.rootEntry = null;
    }
  }


  /**
   *   Returns true if this is the root document.  The root document has no
   * parent document.  This means that the root document has no parent storage.
   * If this document's parent storage is set to the null pointer, then the
   * document is considered a root document.
   *
   * @return True if the current document is the root document.
   */
  public boolean isRoot()
  {
    if(parent == null)
      return true;

    return false;
  }

  /**
   *   Gets the parent document.
   *
   * @return The parent document
   */
  public ReportDocument getParentDocument()
  {
    return this.parent;
  }

  public ReportDocument getRootDocument()
  {
    ReportDocument oldDoc = this;
    ReportDocument newDoc = this;

    // Follows parent links up to the document with no parent; the assertion catches a document
    // that is its own parent.
    while(!newDoc.isRoot())
    {
      oldDoc = newDoc;
      newDoc = newDoc.getParentDocument();
      Assertions.checkWithMessage(oldDoc != newDoc, "Current document is equal to the old document");
    }

    Assertions.checkWithMessage(newDoc != null, "Current document is null");
    return newDoc;
  }

  public ReportDocument getChild(int childIndex)
  {
    // Searches by assigned index, not list position. When no child matches, an assertion is raised
    // and null is returned.
    for(int i = 0; i < this.children.size(); ++i)
    {
      ReportDocument child = (ReportDocument) this.children.get(i);
      Assertions.checkWithMessage(child != null, "Child document is null");
      if(child.getIndex() == childIndex)
      {
        return child;
      }
    }
    //no child was found
    Assertions.checkWithMessage(false, "No child document was found");
    return null;
  }

  public int getIndex()
  {
    // A root document has no index, so this is only valid on children; addChild calls it on the
    // child after the child's parent is set.
    Assertions.check(!this.isRoot());
    return this.index;
  }

  private void setIndex(int index)
  {
    this.index = index;
  }

  protected int getChildCount()
  {
    return this.children.size();
  }

  protected ReportDocument getChildAt(int index)
  {
    // Addresses children by list position, unlike getChild, which matches the assigned index.
    return (ReportDocument) this.children.get(index);
  }

  protected ReportDocument createChild(int index)
  {
    return new ReportDocument(this, index);
  }


  public void addChild(ReportDocument child)
  {
    Assertions.check(child != null);

    if(child.getIndex() == 0)
    {
      child.setIndex(this.nextChildIndex++);
    }
    else
    {
      this.nextChildIndex = Math.max(this.nextChildIndex, child.getIndex()+1);
    }

    children.add(child);
  }

  public void removeChild(ReportDocument child)
  {
    // nextChildIndex is not lowered here, so the indices of removed children are not handed out
    // again.
    children.remove(child);
  }

  /**
   *   Test for the presence of a child document.
   *
   * @param childDoc The document to test.
   * @return True if the specified document is a child of the current document.
   */
   public boolean hasChild(ReportDocument childDoc)
  {
    Assertions.checkWithMessage(childDoc != null, "Child document is null");
    // Membership is decided by the list's indexOf, so it uses the child's equals.
    int position = children.indexOf(childDoc);
 	if (position == -1)
    {
      return false;
    }
    
    childDoc = null;
    return true;
	    
  }

  public boolean hasChildStorage(ReportDocument childDoc)
  {
    Assertions.checkWithMessage(false, "Need to work with storages");
    if(this.hasChild(childDoc))
    {      
      Assertions.checkWithMessage(false, "Need to work with storages");
      return true;
    }
    return false;
  }

  public SummaryInfo getSummaryInfo()
  {
    return this.summaryInfo;
  }

  public void initSummaryInfo()
  {
    // Replaces any existing summary info with a newly created one.
    this.summaryInfo = new SummaryInfo();
    this.summaryInfo.create();
  }

  public DirectoryEntry getRootEntry()
  {
    return this.rootEntry;
  }

  protected void setRootEntry(DirectoryEntry entry)
  {
    this.rootEntry = entry;
  }

  public String getSummaryTitle()
  {
    // The summary accessors need initSummaryInfo or load to have run first.
    Assertions.check(this.summaryInfo != null);
    return this.summaryInfo.getTitle();
  }

  public boolean hasSummaryProperty(String propName)
  {
    Assertions.check(this.summaryInfo != null);
    return this.summaryInfo.hasProperty(propName);
  }

  public String getSummaryValue()
  {
    Assertions.check(this.summaryInfo != null);
    return this.summaryInfo.getValue();
  }

  public boolean createSummaryProperty(String propName)
  {
    Assertions.check(this.summaryInfo != null);
    return this.summaryInfo.createProperty(propName);
  }

  protected boolean isEncrypted()
  {
    // The encryption accessors read the shared CipherOptions; for a root document it must have
    // been set with setEncryptionInfo.
    return this.encryptionInfo.encrypted;
  }

  protected boolean hasPassword()
  {
    return this.encryptionInfo.enabled;
  }

  protected int getEncryptionType()
  {
    return this.encryptionInfo.bufferSize;
  }

  public byte[] getEncryptionKey()
  {
    return this.encryptionInfo.defaultKey;
  }

  public byte[] getEncryptionData()
  {
    return this.encryptionInfo.key;
  }

  protected CipherOptions getEncryptionInfo()
  {
    return this.encryptionInfo;
  }

  protected void setEncryptionInfo(CipherOptions info)
  {
    this.encryptionInfo = info;
  }

  /**
   * @return Returns the dateTime.
   */
  public DateTimeValue getDateTime() {
    // Stays null until readDocument sets it; writeDocument needs it to be set.
    return dateTime;
  }
}
