/*
 * A report element bound to one data field whose content lives in two named storage streams: a
 * plain BLOB stream and a zlib-compressed one, each name built from a kind code. Instances come
 * from create, createWithBlob or load, and the constructor takes its storage directory from the
 * report root. writeFlags writes an opening record holding the field, size and kind codes, then
 * the children, then copies the streams into the report directory, and ends with a closing record.
 * readFlags reads the same sequence back and rebinds storage. removeStreams deletes the streams.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportFormatException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.storage.StorageStreams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

public class TextInsertFactory extends ReportElementBase
    implements ReportSerializable
{
  private FieldDefinition2 dataField = null;
  /**
   * Defaults to 1440 by 1440 twips, which is one inch square at 1440 twips per inch.
   */
  private TwipSize size = new TwipSize(1440, 1440);
  private DirectoryEntry storageDir = null;
  /**
   * Decides whether removeStreams touches the compressed stream. It is set while writing flags, or
   * when a record that is read carries it.
   */
  private boolean hasZlib = false;
  private int blobKind = 0;
  private int zlibKind = 0;
  private static final String zlibBlobName = "zlibBLOB";
  private static final String blobName = "BLOB";

  public static TextInsertFactory create(Formatting formatting)
  {
    CrystalAssert.check(formatting != null);
    if (formatting == null) {
      throw new NullPointerException();
    }
    return new TextInsertFactory(formatting);
  }

  /**
   * Binds blobDef and takes both kind codes from the report root's stream state. caption becomes
   * an override name only when it is non-empty; otherwise the default major name is used.
   */
  public static TextInsertFactory createWithBlob(Formatting formatting, FieldDefinition2 blobDef, String caption)
  {
    CrystalAssert.check(formatting != null && blobDef != null);
    if (formatting == null || blobDef == null) {
      throw new NullPointerException();
    }
    TextInsertFactory tif = new TextInsertFactory(formatting);
    tif.setField(blobDef);
    tif.setCodes(formatting.getReport().getReportRoot().getStreamState());
    if (formatting != null && caption != null && caption.length() > 0)
    {
      tif.setOverrideName(caption);
    }
    else tif.useDefMajorName();

    return tif;
  }

  private TextInsertFactory(Formatting formatting)
  {
    super(formatting);
    this.storageDir = getReport().getReportRoot().getStorageDirectory();
  }

  /**
   * Drops the storage reference and clears the field through setField, so the change passes
   * through replaceField like any other.
   */
  public void clean()
  {
    this.storageDir = null;
    setField((FieldDefinition2)null);
    super.clean();
  }

  protected void setCodes(int kind)
  {
    this.blobKind = kind;
    this.zlibKind = kind;
  }

  protected String getTypeName()
  {
    return isSupported() ? "Field" : FieldInsertFactory.getDisplayText(this.dataField);
  }

  protected int getFieldKind()
  {
    return 1;
  }

  public boolean canSummarize()
  {
    return true;
  }

  public boolean canGroup()
  {
    return true;
  }

  /**
   * Only events about the current data field with key kind 2 or 4 clear the field and notify the
   * report. Any other kind matches no case in the switch and has no effect.
   */
  public void onStateChanged(Object oldObject, ObjectKey key, Object reserved)
  {
    if (oldObject == this.dataField) {
      switch (key.getKind())
      {
      case 2:
      case 4:
        setField((FieldDefinition2)null);
        getReport().notifyChanged(this, true);
      }
    }
  }

  public TwipSize getBounds()
  {
    return this.size;
  }

  public FieldDefinition2 getField()
  {
    return this.dataField;
  }

  /**
   * Every assignment goes through FieldDefinition2.replaceField, which receives this element along
   * with the old and new fields.
   */
  void setField(FieldDefinition2 newItem)
  {
    this.dataField = FieldDefinition2.replaceField(this.dataField, newItem, this);
  }

  public void writeTo(ITslvOutputRecordArchive writer)
    throws ReportException, ArchiveException, ReportFormatException
  {
    super.writeTo(writer);
    this.dataField.writeType(writer);
    this.size.store(writer);
  }

  /**
   * The parent must be a Formatting, because the field is read in that parent's context. The size
   * is read after the field.
   */
  void readFrom(ITslvInputRecordArchive reader, ReportObjectHolder parent)
    throws ArchiveException, ReportException
  {
    CrystalAssert.check(parent instanceof Formatting);
    super.readFrom(reader, parent);
    ReportDocument2 report = getReport();
    CrystalAssert.check(report != null);
    FormulaContext2 fc = report.getDefinitionRoot();
    CrystalAssert.check(fc != null);
    setField(fc.readFieldFromStream(reader, (Formatting)parent));
    this.size = TwipSize.Load(reader);
  }

  void writeFlags(ITslvOutputRecordArchive writer, ReportDocument2 report)
    throws ReportException, ArchiveException
  {
    // Record 177 holds the field, size, blob kind, zlib flag and zlib kind in that order, which is
    // the order readFlags reads them back.
    writer.startRecord(177, 1792, 1);
    super.writeFlags(writer, report);
    report.getDefinitionRoot().writeField(this.dataField, writer);
    this.size.store(writer);
    writer.storeInt8u(this.blobKind);
    // The flag is set here before it is stored. Afterwards both the written record and this
    // instance report a compressed stream.
    this.hasZlib = true;
    writer.storeBoolean(this.hasZlib);
    writer.storeInt8u(this.zlibKind);
    writer.endRecord();
    super.writeChildren(writer, report);
    // An IOException from copying streams is wrapped as a ReportException, and the closing record
    // is then not written.
    try
    {
      writeStreams();
    }
    catch (IOException ex)
    {
      throw new ReportException(ex);
    }
    writer.startRecord(178, 1792, 0);
    writer.endRecord();
  }

  /**
   * Builds the element in the parent Formatting, which also supplies its initial storage
   * directory; readFlags then consumes its records.
   */
  static ConnectionTarget load(ITslvInputRecordArchive reader, ReportDocument2 report, Formatting parent)
    throws ReportException, ArchiveException
  {
    TextInsertFactory tif = new TextInsertFactory(parent);
    tif.readFlags(reader, report);
    return tif;
  }

  void readFlags(ITslvInputRecordArchive reader, ReportDocument2 report)
    throws ReportException, ArchiveException
  {
    super.readFlags(reader, report);
    FormulaContext2 root = report.getDefinitionRoot();
    setField(root.readFieldFrom(reader));
    this.size = TwipSize.Load(reader);
    this.blobKind = reader.loadInt8u();
    report.getReportRoot().registerBlobKind(this.blobKind);
    // The zlib flag and kind are optional. A record that ends after blobKind leaves hasZlib false
    // and zlibKind at its default of 0.
    if (reader.getNBytesLeftInRecord() > 0)
    {
      this.hasZlib = reader.loadBoolean();
      this.zlibKind = reader.loadInt8u();
    }
    reader.skipRestOfRecord();
    super.readChildren(reader, report, getSection());
    // After reading, streams are looked up in the report root's directory rather than the one set
    // by the constructor.
    setStorage(report.getReportRoot());
    reader.loadRecord(178, 1792, 101);
    reader.skipRestOfRecord();
  }

  /**
   * The result starts as true and drops to false when a removal reports failure or throws. An
   * IOException also trips the assertion.
   */
  boolean removeStreams()
  {
    ReportDocument report = getReport().getReportRoot();
    boolean removed = true;
    String blobStreamName = StorageStreams.streamName(this.blobKind, "BLOB");
    try
    {
      if (StorageStreams.hasStream(this.storageDir, blobStreamName)) {
        removed = StorageStreams.removeStream(this.storageDir, blobStreamName);
      }
    }
    catch (IOException ioE)
    {
      CrystalAssert.check(false, "fail to remove stream in BLOB object: " + ioE.getMessage());
      removed = false;
    }
    finally
    {
      // the compressed stream is removed even when removing the plain one failed
      String zlibStreamName = StorageStreams.streamName(this.zlibKind, "zlibBLOB");
      try
      {
        // The compressed stream is removed only when hasZlib is set. The result of its removal
        // is combined with the plain one: the method returns true only if both succeed.
        if ((this.hasZlib) && (StorageStreams.hasStream(this.storageDir, zlibStreamName))) {
          removed = StorageStreams.removeStream(this.storageDir, zlibStreamName) && removed;
        }
      }
      catch (IOException ioE)
      {
        CrystalAssert.check(false, "fail to remove stream in BLOB object: " + ioE.getMessage());
        removed = false;
      }
    }

    return removed;
  }

  public boolean hasData()
  {
    return (this.dataField != null) && (this.dataField.isReadOnly());
  }

  /**
   * A missing or empty caption is replaced by the BLOBCAPITAL resource string, which is also
   * stored as the default caption.
   */
  public String getCaption()
  {
    String result = null;
    result = super.getCaption();
    if ((result == null) || (result.length() <= 0))
    {
      result = getResourceString("BLOBCAPITAL");
      setDefaultCaption(result);
    }
    return result;
  }

  public void collectDependencies(Set dependencies, DependencyCollector collector)
  {
    super.collectDependencies(dependencies, collector);
    FieldDefinition2.collectField(this.dataField, dependencies, collector);
  }

  protected void applyOffset(TwipSize offset)
  {
    this.size = offset;
  }

  /**
   * Copies the compressed stream, then the plain one, from storageDir into the report directory,
   * skipping a copy when the destination already has that name. If getEntry cannot find a source
   * stream it raises FileNotFoundException, which is caught so the other stream is still tried.
   */
  void writeStreams()
    throws IOException
  {
    ReportDocument report = getReport().getReportRoot();
    DocumentInputStream in = null;
    DocumentEntry docEntry = null;
    DirectoryEntry dstDir = report.getDirectory();
    String zlibDstBlobName = StorageStreams.streamName(this.zlibKind, "zlibBLOB");
    try
    {
      docEntry = (DocumentEntry)this.storageDir.getEntry(zlibDstBlobName);
      in = new DocumentInputStream(docEntry);
      try
      {
        if (dstDir.getEntry(zlibDstBlobName) == null) {
          dstDir.createDocument(zlibDstBlobName, in);
        }
      }
      finally
      {
        // Closed in finally, so the source stream is released even if creating the document fails.
        in.close();
      }
    }
    catch (FileNotFoundException e)
    {
    }
    String srcBlobName = StorageStreams.streamName(this.blobKind, "BLOB");
    try
    {
      docEntry = (DocumentEntry)this.storageDir.getEntry(srcBlobName);
      in = new DocumentInputStream(docEntry);
      try
      {
        if (dstDir.getEntry(srcBlobName) == null) {
          dstDir.createDocument(srcBlobName, in);
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (FileNotFoundException e)
    {
    }
    // Outside the main document, later copies and removals use the streams in the destination
    // directory.
    if (!report.isMainDocumentFlag()) {
      this.storageDir = dstDir;
    }
  }

  void setStorage(ReportDocument report)
  {
    this.storageDir = report.getDirectory();
  }
}
