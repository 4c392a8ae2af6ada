/*
 * Immutable key pairing an area kind with an index, usable in hash and sorted collections and
 * stored in record archives. Equality compares the kind and the index, while hashing and ordering
 * use the kind's code and the index. read expects the two fields in the order write stores them
 * and skips any remaining record content, while writeXml and readFromDataReader handle the same
 * two fields without starting or loading a record.
 */
package com.dranetor.reports.reportdefinition;

public final class DatabaseTable implements Comparable {
  private final com.dranetor.reports.common.formatting.AreaKind kind;
  private final int index;

  public DatabaseTable(com.dranetor.reports.common.formatting.AreaKind kind, int index) {
    this.kind = kind;
    this.index = index;
  }

  /**
   * For example, a kind with code 3 and index 2 hashes to 31 * 3 + 2 = 95.
   */
  public int hashCode() {
    return (31 * this.kind.getCode() + this.index);
  }

  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if ((object != null) && (getClass() == object.getClass())) {
      DatabaseTable other = (DatabaseTable) object;

      return ((this.kind == other.kind) && (this.index == other.index));
    }

    return false;
  }

  /**
   * Codes 1, 2 and 4 give a single letter; code 3 appends the one-based index, so index 0 prints
   * as G1; any other code prints a question mark.
   */
  public String toString() {
    switch (this.kind.getCode()) {
    case 1:
      return "P";
    case 2:
      return "R";
    case 3:
      return new StringBuffer().append("G").append(this.index + 1).toString();
    case 4:
      return "D";
    }

    return "?";
  }

  /**
   * Orders first by kind code, then by index, so every entry of a lower-coded kind sorts before
   * any entry of a higher one; the argument must be a DatabaseTable or the cast throws.
   */
  public int compareTo(Object object) {
    DatabaseTable other = (DatabaseTable) object;
    if (this.kind.getCode() != other.kind.getCode()) {
      return (this.kind.getCode() < other.kind.getCode()) ? -1 : 1;
    }

    if (this.index != other.index) {
      return (this.index < other.index) ? -1 : 1;
    }

    return 0;
  }

  public com.dranetor.reports.common.formatting.AreaKind getKind() {
    return this.kind;
  }

  public int getIndex() {
    return this.index;
  }

  public boolean isGroup() {
    return this.kind == com.dranetor.reports.common.formatting.AreaKind.GROUP;
  }

  public boolean isPage() {
    return this.kind == com.dranetor.reports.common.formatting.AreaKind.PAGE;
  }

  public boolean isDetails() {
    return (this.kind == com.dranetor.reports.common.formatting.AreaKind.DETAILS);
  }

  public boolean isReport() {
    return this.kind == com.dranetor.reports.common.formatting.AreaKind.REPORT;
  }

  public void write(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer)
      throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException {
    // Writes the kind code as a 16-bit value followed by the index as a 32-bit value, the order in
    // which read consumes them.
    writer.startRecord(155, 1792, 1);

    writer.writeInt16(this.kind.getCode());
    writer.storeInt32(this.index);
    writer.endRecord();
  }

  public static DatabaseTable read(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader)
      throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException {
    reader.loadRecord(155, 1792, 101);

    com.dranetor.reports.common.formatting.AreaKind kind = com.dranetor.reports.common.formatting.AreaKind.fromCode(reader.readInt16());

    int index = reader.loadInt32();

    // Skipping the rest lets a record carry more content than the two fields read here.
    reader.skipRestOfRecord();

    return new DatabaseTable(kind, index);
  }

  public static void writeXml(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, DatabaseTable table)
      throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException {
    writer.writeInt16(table.kind.getCode());
    writer.storeInt32(table.index);
  }

  public static DatabaseTable readFromDataReader(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader)
      throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException {
    return new DatabaseTable(com.dranetor.reports.common.formatting.AreaKind.fromCode(reader.readInt16()), reader.loadInt32());
  }
}
