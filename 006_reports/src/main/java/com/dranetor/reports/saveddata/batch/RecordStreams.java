/*
 * A SectionBuffer whose stream and position calls are passed to the DataOwner in owner. Each open
 * method returns the owner's matching stream, and each position, length and setter method forwards
 * directly. readRecordSet wraps a section in a new instance and loads it from the archive.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.binary.RecordStream;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.BurstingField;

import java.io.IOException;

class RecordStreams extends SectionBuffer {

  RecordStreams(BurstingField reference,
                DataOwner owner) {

    super(reference, owner);
  }

  /**
   * Used by readRecordSet; unlike the package constructor it takes no bursting field reference.
   */
  private RecordStreams(DataOwner owner) {
    super(owner);
  }

  /**
   * Each call asks the owner again, so whether the same stream or a new one comes back depends on
   * the owner.
   */
  RecordStream getDescriptor() throws IOException {

    return owner.openDescriptorStream();
  }

  RecordStream openSecondaryReader() throws IOException {

    return owner.openSecondaryStream();
  }

  RecordStream openReader() throws IOException {

    return owner.openReadStream();
  }

  RecordStream openWriter() throws IOException {

    return owner.openWriteStream();
  }

  long getStart() {
    return owner.getStartPosition();
  }

  long getEnd() {
    return owner.getEndPosition();
  }

  long getLength() {
    return owner.getLength();
  }

  long getBase() {
    return owner.getBasePosition();
  }

  boolean needsSecondary() {
    return owner.needsSecondaryStream();
  }

  void setAscending(boolean value) {
     owner.setAscending(value);
  }


  void setOffset(long value) {
     owner.setOffset(value);
  }

  void setSize(long value) {
    owner.setSize(value);
  }

  /**
   * Nothing is returned; the new instance is dropped after load, so callers see only whatever load
   * leaves in section and context.
   */
  static void readRecordSet(ITslvInputRecordArchive reader,
                            DataOwner section,
                            SectionBuffer slice,
                            IFieldManager context) throws ReportException, ArchiveException, IOException {

    RecordStreams streams = new RecordStreams(section);
    streams.load(reader, context);
  }

}
