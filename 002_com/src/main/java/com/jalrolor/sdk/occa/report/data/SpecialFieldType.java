/*
 * Defines a fixed set of 29 special report field kinds, numbered 0 to 28, as shared singleton
 * instances of a class that cannot be instantiated from outside. Each kind has an int code and a
 * text name. from_int and from_string turn a code or a name back into the one shared instance, and
 * value() and toString go the other way. Because lookups always hand back the same objects,
 * callers can compare kinds by reference. Any new kind needs matching entries in the int
 * constants, the instances, both lookups and toString, or the round trips stop matching.
 */
package com.jalrolor.sdk.occa.report.data;

public final class SpecialFieldType
{
  /**
   * Each int constant is a compile-time constant with the same number as the instance of the same
   * name. Code can therefore switch on value() with these as case labels, for example case
   * _pageNumber matches pageNumber.value(), which is 9.
   */
  public static final int _recordKey = 0;
  public static final int _recordGroupPath = 1;
  public static final int _printDate = 2;
  public static final int _printTime = 3;
  public static final int _modificationDate = 4;
  public static final int _modificationTime = 5;
  public static final int _dataDate = 6;
  public static final int _dataTime = 7;
  public static final int _recordNumber = 8;
  public static final int _pageNumber = 9;
  public static final int _groupNumber = 10;
  public static final int _totalPageCount = 11;
  public static final int _reportTitle = 12;
  public static final int _reportComments = 13;
  public static final int _recordSelection = 14;
  public static final int _groupSelection = 15;
  public static final int _fileName = 16;
  public static final int _fileAuthor = 17;
  public static final int _fileCreationDate = 18;
  public static final int _pageNOfM = 19;
  public static final int _reportPath = 20;
  public static final int _recordGroupNamePath = 21;
  public static final int _hPageNumber = 22;
  public static final int _printTimeZone = 23;
  public static final int _dataTimeZone = 24;
  public static final int _contentLocale = 25;
  public static final int _currentCEUserName = 26;
  public static final int _currentCEUserTimeZone = 27;
  public static final int _currentCEUserID = 28;
  /**
   * These are the only instances ever built, since the constructor is private, so == on two
   * references is a correct equality test.
   */
  public static final SpecialFieldType recordKey = new SpecialFieldType(0);
  public static final SpecialFieldType recordGroupPath = new SpecialFieldType(1);
  public static final SpecialFieldType printDate = new SpecialFieldType(2);
  public static final SpecialFieldType printTime = new SpecialFieldType(3);
  public static final SpecialFieldType modificationDate = new SpecialFieldType(4);
  public static final SpecialFieldType modificationTime = new SpecialFieldType(5);
  public static final SpecialFieldType dataDate = new SpecialFieldType(6);
  public static final SpecialFieldType dataTime = new SpecialFieldType(7);
  public static final SpecialFieldType recordNumber = new SpecialFieldType(8);
  public static final SpecialFieldType pageNumber = new SpecialFieldType(9);
  public static final SpecialFieldType groupNumber = new SpecialFieldType(10);
  public static final SpecialFieldType totalPageCount = new SpecialFieldType(11);
  public static final SpecialFieldType reportTitle = new SpecialFieldType(12);
  public static final SpecialFieldType reportComments = new SpecialFieldType(13);
  public static final SpecialFieldType recordSelection = new SpecialFieldType(14);
  public static final SpecialFieldType groupSelection = new SpecialFieldType(15);
  public static final SpecialFieldType fileName = new SpecialFieldType(16);
  public static final SpecialFieldType fileAuthor = new SpecialFieldType(17);
  public static final SpecialFieldType fileCreationDate = new SpecialFieldType(18);
  public static final SpecialFieldType pageNOfM = new SpecialFieldType(19);
  public static final SpecialFieldType reportPath = new SpecialFieldType(20);
  public static final SpecialFieldType recordGroupNamePath = new SpecialFieldType(21);


  /**
   * Declaration order has no effect here: 22 to 25 appear reversed, but each instance still
   * carries the code named by its matching int constant.
   */
  public static final SpecialFieldType contentLocale = new SpecialFieldType(25);
  public static final SpecialFieldType dataTimeZone = new SpecialFieldType(24);
  public static final SpecialFieldType printTimeZone = new SpecialFieldType(23);
  public static final SpecialFieldType hPageNumber = new SpecialFieldType(22);
  public static final SpecialFieldType currentCEUserName = new SpecialFieldType(26);
  public static final SpecialFieldType currentCEUserTimeZone = new SpecialFieldType(27);
  public static final SpecialFieldType currentCEUserID = new SpecialFieldType(28);
  /**
   * These names match, letter for letter, the strings that from_string accepts and toString
   * returns for the same kind.
   */
  private static final String tagReportPath = "ReportPath";
  private static final String tagRecordKey = "RecordKey";
  private static final String tagRecordGroupPath = "RecordGroupPath";
  private static final String tagPrintDate = "PrintDate";
  private static final String tagPrintTime = "PrintTime";
  private static final String tagModificationDate = "ModificationDate";
  private static final String tagModificationTime = "ModificationTime";
  private static final String tagDataDate = "DataDate";
  private static final String tagDataTime = "DataTime";
  private static final String tagRecordNumber = "RecordNumber";
  private static final String tagPageNumber = "PageNumber";
  private static final String tagGroupNumber = "GroupNumber";
  private static final String tagTotalPageCount = "TotalPageCount";
  private static final String tagReportTitle = "ReportTitle";
  private static final String tagReportComments = "ReportComments";
  private static final String tagRecordSelection = "RecordSelection";
  private static final String tagGroupSelection = "GroupSelection";
  private static final String tagFileName = "FileName";
  private static final String tagFileAuthor = "FileAuthor";
  private static final String tagFileCreationDate = "FileCreationDate";
  private static final String tagPageNofM = "PageNofM";
  private static final String tagHPageNumber = "HPageNumber";
  private static final String tagRecordGroupNamePath = "RecordGroupNamePath";
  private static final String tagContentLocale = "ContentLocale";
  private static final String tagPrintTimeZone = "PrintTimeZone";
  private static final String tagDataTimeZone = "DataTimeZone";
  private static final String tagCurrentCEUserName = "CurrentCEUserName";
  private static final String tagCurrentCEUserTimeZone = "CurrentCEUserTimeZone";
  private static final String tagCurrentCEUserID = "CurrentCEUserID";
  /**
   * The constructor always overwrites this with a code from 0 to 28.
   */
  private int _value = 0;


  /**
   * Private, so outside code cannot create extra kinds that would break reference comparison.
   */
  private SpecialFieldType(int value) { this._value = value; }


  /**
   * Maps a stored int code back to its shared instance, so that from_int(x.value()) == x holds for
   * every kind. For example, from_int(19) returns pageNOfM.
   */
  public static final SpecialFieldType from_int(int value) {
    switch (value) {
      case 0:
        return recordKey;
      case 1:
        return recordGroupPath;
      case 2:
        return printDate;
      case 3:
        return printTime;
      case 4:
        return modificationDate;
      case 5:
        return modificationTime;
      case 6:
        return dataDate;
      case 7:
        return dataTime;
      case 8:
        return recordNumber;
      case 9:
        return pageNumber;
      case 10:
        return groupNumber;
      case 11:
        return totalPageCount;
      case 12:
        return reportTitle;
      case 13:
        return reportComments;
      case 14:
        return recordSelection;
      case 15:
        return groupSelection;
      case 16:
        return fileName;
      case 17:
        return fileAuthor;
      case 18:
        return fileCreationDate;
      case 19:
        return pageNOfM;
      case 20:
        return reportPath;
      case 21:
        return recordGroupNamePath;
      case 22:
        return hPageNumber;
      case 23:
        return printTimeZone;
      case 24:
        return dataTimeZone;
      case 25:
        return contentLocale;
      case 26:
        return currentCEUserName;
      case 27:
        return currentCEUserTimeZone;
      case 28:
        return currentCEUserID;
    }
    // Any code outside 0 to 28, such as -1 or 29, falls through the switch and lands here.
    throw new IndexOutOfBoundsException();
  }


  /**
   * Matching is exact and case-sensitive, and the names are checked one after another in order.
   * "Filename" is accepted as an alias, so from_string("Filename") returns fileName, but
   * fileName.toString() gives back "FileName".
   */
  public static final SpecialFieldType from_string(String name) {
    if (name.equals("RecordKey")) return recordKey;
    if (name.equals("RecordGroupPath")) return recordGroupPath;
    if (name.equals("PrintDate")) return printDate;
    if (name.equals("PrintTime")) return printTime;
    if (name.equals("ModificationDate")) return modificationDate;
    if (name.equals("ModificationTime")) return modificationTime;
    if (name.equals("DataDate")) return dataDate;
    if (name.equals("DataTime")) return dataTime;
    if (name.equals("RecordNumber")) return recordNumber;
    if (name.equals("PageNumber")) return pageNumber;
    if (name.equals("GroupNumber")) return groupNumber;
    if (name.equals("TotalPageCount")) return totalPageCount;
    if (name.equals("ReportTitle")) return reportTitle;
    if (name.equals("ReportComments")) return reportComments;
    if (name.equals("RecordSelection")) return recordSelection;
    if (name.equals("GroupSelection")) return groupSelection;
    // both spellings are accepted for the file name field
    if (name.equals("FileName") || name
      .equals("Filename")) return fileName;
    if (name.equals("FileAuthor")) return fileAuthor;
    if (name.equals("FileCreationDate")) return fileCreationDate;
    if (name.equals("PageNofM")) return pageNOfM;
    if (name.equals("ReportPath")) return reportPath;
    if (name.equals("RecordGroupNamePath")) return recordGroupNamePath;
    if (name.equals("ContentLocale")) return contentLocale;
    if (name.equals("DataTimeZone")) return dataTimeZone;
    if (name.equals("PrintTimeZone")) return printTimeZone;
    if (name.equals("HPageNumber")) return hPageNumber;
    if (name.equals("CurrentCEUserID")) return currentCEUserID;
    if (name.equals("CurrentCEUserName")) return currentCEUserName;
    if (name.equals("CurrentCEUserTimeZone")) return currentCEUserTimeZone;
    // Unknown names such as "pagenumber" end here. A null name fails earlier with a
    // NullPointerException on the first equals call.
    throw new IndexOutOfBoundsException();
  }


  /**
   * Returns the canonical name that from_string reads back to this same instance, so the name
   * suits text storage of a kind.
   */
  public String toString() {
    switch (this._value) {
      case 0:
        return "RecordKey";
      case 1:
        return "RecordGroupPath";
      case 2:
        return "PrintDate";
      case 3:
        return "PrintTime";
      case 4:
        return "ModificationDate";
      case 5:
        return "ModificationTime";
      case 6:
        return "DataDate";
      case 7:
        return "DataTime";
      case 8:
        return "RecordNumber";
      case 9:
        return "PageNumber";
      case 10:
        return "GroupNumber";
      case 11:
        return "TotalPageCount";
      case 12:
        return "ReportTitle";
      case 13:
        return "ReportComments";
      case 14:
        return "RecordSelection";
      case 15:
        return "GroupSelection";
      case 16:
        return "FileName";
      case 17:
        return "FileAuthor";
      case 18:
        return "FileCreationDate";
      case 19:
        return "PageNofM";
      case 20:
        return "ReportPath";
      case 21:
        return "RecordGroupNamePath";
      case 22:
        return "HPageNumber";
      case 23:
        return "PrintTimeZone";
      case 24:
        return "DataTimeZone";


      case 25:
        return "ContentLocale";
      case 26:
        return "CurrentCEUserName";
      case 27:
        return "CurrentCEUserTimeZone";
      case 28:
        return "CurrentCEUserID";
    }
    // Every instance holds a code covered by the cases above, so shown instances do not reach this
    // line.
    return null;
  }


  /**
   * Gives the stable int code for storage, or for a switch over the int constants.
   */
  public int value() {
    return this._value;
  }
}
