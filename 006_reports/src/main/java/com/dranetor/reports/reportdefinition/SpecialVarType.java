/*
 * Closed set of 31 special report variables, each a shared constant that holds an index, a label,
 * a result type code and three flags. fromIndex maps indices 0 to 30 to constants, and
 * fromLegacyIndex maps result type codes, which are also distinct and span 0 to 30; both throw
 * IndexOutOfBoundsException outside that range. The two numberings agree for 0 to 5 and 18 to 30
 * and are shuffled for 6 to 17. Because the constructor is private, the constants are the only
 * instances, so both lookups return identical objects.
 */
package com.dranetor.reports.reportdefinition;

public final class SpecialVarType {
   /**
    * Each *_INDEX value equals the index of the same-named constant below, and it is the key that
    * fromIndex accepts.
    */
   public static final int PRINT_DATE_INDEX = 0;
   public static final int PRINT_TIME_INDEX = 1;
   public static final int MODIFICATION_DATE_INDEX = 2;
   public static final int MODIFICATION_TIME_INDEX = 3;
   public static final int DATA_DATE_INDEX = 4;
   public static final int DATA_TIME_INDEX = 5;
   public static final int RECORD_NUMBER_INDEX = 6;
   public static final int PAGE_NUMBER_INDEX = 7;
   public static final int GROUP_NUMBER_INDEX = 8;
   public static final int TOTAL_PAGE_COUNT_INDEX = 9;
   public static final int REPORT_TITLE_INDEX = 10;
   public static final int REPORT_COMMENTS_INDEX = 11;
   public static final int RECORD_SELECTION_INDEX = 12;
   public static final int GROUP_SELECTION_INDEX = 13;
   public static final int FILENAME_INDEX = 14;
   public static final int FILE_AUTHOR_INDEX = 15;
   public static final int FILE_CREATION_DATE_INDEX = 16;
   public static final int PAGE_NOF_M_INDEX = 17;
   public static final int HPAGE_NUMBER_INDEX = 18;
   public static final int CURRENT_CE_USER_NAME_INDEX = 19;
   public static final int CURRENT_CE_USER_ID_INDEX = 20;
   public static final int CURRENT_CE_USER_TIME_ZONE_INDEX = 21;
   public static final int PRINT_TIME_ZONE_INDEX = 22;
   public static final int DATA_TIME_ZONE_INDEX = 23;
   public static final int CONTENT_LOCALE_INDEX = 24;
   public static final int SELECTION_LOCALE_INDEX = 25;
   /**
    * Alias that has the same value, 25, as SELECTION_LOCALE_INDEX.
    */
   public static final int SELECTION_LOCALE_ALT_INDEX = 25;
   public static final int IN_REPEATED_GROUP_HEADER_INDEX = 26;
   public static final int ON_FIRST_RECORD_INDEX = 27;
   public static final int ON_LAST_RECORD_INDEX = 28;
   public static final int DRILL_DOWN_GROUP_LEVEL_INDEX = 29;
   public static final int HIERARCHICAL_INDENT_INDEX = 30;
   /**
    * This and PAGE_NOF_M_ALT_INDEX repeat the values of CURRENT_CE_USER_ID_INDEX (20) and
    * PAGE_NOF_M_INDEX (17) and add no new variables.
    */
   public static final int CURRENT_CE_USER_ID_ALT_INDEX = 20;
   public static final int PAGE_NOF_M_ALT_INDEX = 17;
   /**
    * One past the highest index and equal to the number of constants, so valid indices run from 0
    * to 30.
    */
   public static final int INDEX_COUNT = 31;
   /**
    * The constructor arguments are index, visible, repeatable, label, result type and indented;
    * fromLegacyIndex looks up the result type, not the index. In every constant exactly one of
    * visible and repeatable is true.
    */
   public static final SpecialVarType printDate = new SpecialVarType(0, true, false, "PrintDate", 0, false);
   public static final SpecialVarType printTime = new SpecialVarType(1, true, false, "PrintTime", 1, false);
   public static final SpecialVarType modificationDate = new SpecialVarType(2, true, false, "ModificationDate", 2, false);
   public static final SpecialVarType modificationTime = new SpecialVarType(3, true, false, "ModificationTime", 3, false);
   public static final SpecialVarType dataDate = new SpecialVarType(4, true, false, "DataDate", 4, false);
   public static final SpecialVarType dataTime = new SpecialVarType(5, true, false, "DataTime", 5, false);
   /**
    * From here through pageNofM the two numberings differ: recordNumber has index 6 but result
    * type 13, while reportTitle has index 10 but result type 6.
    */
   public static final SpecialVarType recordNumber = new SpecialVarType(6, false, true, "RecordNumber", 13, false);
   public static final SpecialVarType pageNumber = new SpecialVarType(7, false, true, "PageNumber", 17, false);
   public static final SpecialVarType groupNumber = new SpecialVarType(8, false, true, "GroupNumber", 14, false);
   public static final SpecialVarType totalPageCount = new SpecialVarType(9, false, true, "TotalPageCount", 15, false);
   public static final SpecialVarType reportTitle = new SpecialVarType(10, true, false, "ReportTitle", 6, false);
   public static final SpecialVarType reportComments = new SpecialVarType(11, true, false, "ReportComments", 7, false);
   public static final SpecialVarType recordSelection = new SpecialVarType(12, true, false, "RecordSelection", 8, false);
   public static final SpecialVarType groupSelection = new SpecialVarType(13, true, false, "GroupSelection", 9, false);
   /**
    * The label is spelled Filename, and getLabel and toString return it exactly as written.
    */
   public static final SpecialVarType fileName = new SpecialVarType(14, true, false, "Filename", 10, false);
   public static final SpecialVarType fileAuthor = new SpecialVarType(15, true, false, "FileAuthor", 11, false);
   public static final SpecialVarType fileCreationDate = new SpecialVarType(16, true, false, "FileCreationDate", 12, false);
   public static final SpecialVarType pageNofM = new SpecialVarType(17, false, true, "PageNofM", 16, false);
   public static final SpecialVarType hPageNumber = new SpecialVarType(18, true, false, "HPageNumber", 18, false);
   public static final SpecialVarType currentCeUserName = new SpecialVarType(19, true, false, "CurrentCEUserName", 19, false);
   public static final SpecialVarType currentCeUserId = new SpecialVarType(20, true, false, "CurrentCEUserID", 20, false);
   public static final SpecialVarType currentCeUserTimeZone = new SpecialVarType(21, true, false, "CurrentCEUserTimeZone", 21, false);
   public static final SpecialVarType printTimeZone = new SpecialVarType(22, true, false, "PrintTimeZone", 22, false);
   public static final SpecialVarType dataTimeZone = new SpecialVarType(23, true, false, "DataTimeZone", 23, false);
   public static final SpecialVarType contentLocale = new SpecialVarType(24, false, true, "ContentLocale", 24, false);
   public static final SpecialVarType selectionLocale = new SpecialVarType(25, true, false, "SelectionLocale", 25, false);
   public static final SpecialVarType inRepeatedGroupHeader = new SpecialVarType(26, false, true, "InRepeatedGroupHeader", 26, false);
   public static final SpecialVarType onFirstRecord = new SpecialVarType(27, false, true, "OnFirstRecord", 27, false);
   public static final SpecialVarType onLastRecord = new SpecialVarType(28, false, true, "OnLastRecord", 28, false);
   public static final SpecialVarType drillDownGroupLevel = new SpecialVarType(29, false, true, "DrillDownGroupLevel", 29, false);
   /**
    * The only constant whose indented flag is true.
    */
   public static final SpecialVarType hierarchicalIndent = new SpecialVarType(30, false, true, "HierarchicalIndent", 30, true);
   private final int index;
   private final boolean visible;
   private final boolean repeatable;
   private final String label;
   private final boolean indented;
   /**
    * Result type codes are distinct across all constants, which lets fromLegacyIndex map each code
    * back to a single constant.
    */
   private final int resultType;

   /**
    * Private, so the constants above are the only instances.
    */
   private SpecialVarType(int index, boolean visible, boolean repeatable, String label, int resultType, boolean indented) {
      this.index = index;
      this.visible = visible;
      this.repeatable = repeatable;
      this.label = label;
      this.resultType = resultType;
      this.indented = indented;
   }

   /**
    * Direct index lookup: fromIndex(7) returns pageNumber and fromIndex(17) returns pageNofM,
    * while 31 or any negative value throws.
    */
   public static SpecialVarType fromIndex(int index) throws IndexOutOfBoundsException {
      switch(index) {
      case 0:
         return printDate;
      case 1:
         return printTime;
      case 2:
         return modificationDate;
      case 3:
         return modificationTime;
      case 4:
         return dataDate;
      case 5:
         return dataTime;
      case 6:
         return recordNumber;
      case 7:
         return pageNumber;
      case 8:
         return groupNumber;
      case 9:
         return totalPageCount;
      case 10:
         return reportTitle;
      case 11:
         return reportComments;
      case 12:
         return recordSelection;
      case 13:
         return groupSelection;
      case 14:
         return fileName;
      case 15:
         return fileAuthor;
      case 16:
         return fileCreationDate;
      case 17:
         return pageNofM;
      case 18:
         return hPageNumber;
      case 19:
         return currentCeUserName;
      case 20:
         return currentCeUserId;
      case 21:
         return currentCeUserTimeZone;
      case 22:
         return printTimeZone;
      case 23:
         return dataTimeZone;
      case 24:
         return contentLocale;
      case 25:
         return selectionLocale;
      case 26:
         return inRepeatedGroupHeader;
      case 27:
         return onFirstRecord;
      case 28:
         return onLastRecord;
      case 29:
         return drillDownGroupLevel;
      case 30:
         return hierarchicalIndent;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   // Looks up the variable whose result type code equals the given value.
   public static SpecialVarType fromLegacyIndex(int legacyIndex) throws IndexOutOfBoundsException {
      // fromLegacyIndex(17) gives pageNumber, whose index is 7, and fromLegacyIndex(13) gives
      // recordNumber, whose index is 6; codes 0 to 5 and 18 to 30 give the same constant as
      // fromIndex.
      switch(legacyIndex) {
      case 0:
         return printDate;
      case 1:
         return printTime;
      case 2:
         return modificationDate;
      case 3:
         return modificationTime;
      case 4:
         return dataDate;
      case 5:
         return dataTime;
      case 6:
         return reportTitle;
      case 7:
         return reportComments;
      case 8:
         return recordSelection;
      case 9:
         return groupSelection;
      case 10:
         return fileName;
      case 11:
         return fileAuthor;
      case 12:
         return fileCreationDate;
      case 13:
         return recordNumber;
      case 14:
         return groupNumber;
      case 15:
         return totalPageCount;
      case 16:
         return pageNofM;
      case 17:
         return pageNumber;
      case 18:
         return hPageNumber;
      case 19:
         return currentCeUserName;
      case 20:
         return currentCeUserId;
      case 21:
         return currentCeUserTimeZone;
      case 22:
         return printTimeZone;
      case 23:
         return dataTimeZone;
      case 24:
         return contentLocale;
      case 25:
         return selectionLocale;
      case 26:
         return inRepeatedGroupHeader;
      case 27:
         return onFirstRecord;
      case 28:
         return onLastRecord;
      case 29:
         return drillDownGroupLevel;
      case 30:
         return hierarchicalIndent;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   public int getIndex() {
      return this.index;
   }

   /**
    * No constant has both visible and repeatable set, so every variable falls in exactly one of
    * the two groups.
    */
   public boolean isVisible() {
      return this.visible;
   }

   public boolean isRepeatable() {
      return this.repeatable;
   }

   public boolean isIndented() {
      return this.indented;
   }

   public String getLabel() {
      return this.label;
   }

   public int getResultType() {
      return this.resultType;
   }

   /**
    * Returns the label, such as PageNofM for pageNofM.
    */
   public String toString() {
      return this.label;
   }
}
