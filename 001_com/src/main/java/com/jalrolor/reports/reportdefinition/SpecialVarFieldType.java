/*
 * Defines a closed set of 31 special variable fields (print date, page number, user, locale and so
 * on) as shared instances. Each instance has an index (0 to 30), a separate type code, a name, and
 * flags for report level, record level and hierarchy. fromIndex and fromTypeCode turn either
 * number back into the one matching instance. The two numberings agree for 0 to 5 and 18 to 30 but
 * are reordered between 6 and 17, so callers must use the lookup that matches the number they
 * hold.
 */
package com.jalrolor.reports.reportdefinition;

public final class SpecialVarFieldType {
    /**
     * Position 0 to 30, equal to the matching XxxIndex constant and to the case that fromIndex
     * uses for this instance.
     */
    private final int index;
    /**
     * In every instance exactly one of reportLevel and recordLevel is true, so a field is either
     * per report or per record, never both or neither.
     */
    private final boolean reportLevel;
    private final boolean recordLevel;
    private final String name;
    /**
     * A second numbering read by fromTypeCode; for example RecordNumber has index 6 but type code
     * 13, and PageNumber has index 7 but type code 17.
     */
    private final int typeCode;
    /**
     * True only for HierarchicalIndent.
     */
    private final boolean hierarchical;
    /**
     * Plain int copies of the instance indexes, so code can switch on a number and then call
     * fromIndex to get the instance.
     */
    public static final int PrintDateIndex = 0;
    public static final int PrintTimeIndex = 1;
    public static final int ModificationDateIndex = 2;
    public static final int ModificationTimeIndex = 3;
    public static final int DataDateIndex = 4;
    public static final int DataTimeIndex = 5;
    public static final int RecordNumberIndex = 6;
    public static final int PageNumberIndex = 7;
    public static final int GroupNumberIndex = 8;
    public static final int TotalPageCountIndex = 9;
    public static final int ReportTitleIndex = 10;
    public static final int ReportCommentsIndex = 11;
    public static final int RecordSelectionIndex = 12;
    public static final int GroupSelectionIndex = 13;
    public static final int FilenameIndex = 14;
    public static final int FileAuthorIndex = 15;
    public static final int FileCreationDateIndex = 16;
    public static final int PageNofMIndex = 17;
    public static final int HPageNumberIndex = 18;
    public static final int CurrentCEUserNameIndex = 19;
    public static final int CurrentCEUserIdIndex = 20;
    public static final int CurrentCEUserTimeZoneIndex = 21;
    public static final int PrintTimeZoneIndex = 22;
    public static final int DataTimeZoneIndex = 23;
    public static final int ContentLocaleIndex = 24;
    public static final int SelectionLocaleIndex = 25;
    /**
     * Same value as SelectionLocaleIndex, so fromIndex(SelectionLocaleAltIndex) returns
     * SelectionLocale.
     */
    public static final int SelectionLocaleAltIndex = 25;
    public static final int InRepeatedGroupHeaderIndex = 26;
    public static final int OnFirstRecordIndex = 27;
    public static final int OnLastRecordIndex = 28;
    public static final int DrillDownGroupLevelIndex = 29;
    public static final int HierarchicalIndentIndex = 30;
    /**
     * Same value as CurrentCEUserIdIndex; both resolve to CurrentCEUserId.
     */
    public static final int CurrentCEUserIdAltIndex = 20;
    /**
     * Equals the number of instances, so valid indexes run from 0 to ValueCount - 1 and anything
     * else makes fromIndex throw.
     */
    public static final int ValueCount = 31;
    public static final int PageNumberIndexAlt = 17;
    /**
     * Constructor arguments are index, reportLevel, recordLevel, name, typeCode, hierarchical.
     * Only these instances can exist, so two references to the same field are always the same
     * object and == compares them.
     */
    public static final SpecialVarFieldType PrintDate = new SpecialVarFieldType(0, true, false, "PrintDate", 0, false);
    public static final SpecialVarFieldType PrintTime = new SpecialVarFieldType(1, true, false, "PrintTime", 1, false);
    public static final SpecialVarFieldType ModificationDate = new SpecialVarFieldType(2, true, false, "ModificationDate", 2, false);
    public static final SpecialVarFieldType ModificationTime = new SpecialVarFieldType(3, true, false, "ModificationTime", 3, false);
    public static final SpecialVarFieldType DataDate = new SpecialVarFieldType(4, true, false, "DataDate", 4, false);
    public static final SpecialVarFieldType DataTime = new SpecialVarFieldType(5, true, false, "DataTime", 5, false);
    /**
     * Index and type code part from here: index 6 maps to type code 13, while type codes 6 to 12
     * belong to ReportTitle through FileCreationDate.
     */
    public static final SpecialVarFieldType RecordNumber = new SpecialVarFieldType(6, false, true, "RecordNumber", 13, false);
    public static final SpecialVarFieldType PageNumber = new SpecialVarFieldType(7, false, true, "PageNumber", 17, false);
    public static final SpecialVarFieldType GroupNumber = new SpecialVarFieldType(8, false, true, "GroupNumber", 14, false);
    public static final SpecialVarFieldType TotalPageCount = new SpecialVarFieldType(9, false, true, "TotalPageCount", 15, false);
    /**
     * Index 10 but type code 6; fromTypeCode(6) returns this instance, fromIndex(6) returns
     * RecordNumber.
     */
    public static final SpecialVarFieldType ReportTitle = new SpecialVarFieldType(10, true, false, "ReportTitle", 6, false);
    public static final SpecialVarFieldType ReportComments = new SpecialVarFieldType(11, true, false, "ReportComments", 7, false);
    public static final SpecialVarFieldType RecordSelection = new SpecialVarFieldType(12, true, false, "RecordSelection", 8, false);
    public static final SpecialVarFieldType GroupSelection = new SpecialVarFieldType(13, true, false, "GroupSelection", 9, false);
    public static final SpecialVarFieldType Filename = new SpecialVarFieldType(14, true, false, "Filename", 10, false);
    public static final SpecialVarFieldType FileAuthor = new SpecialVarFieldType(15, true, false, "FileAuthor", 11, false);
    public static final SpecialVarFieldType FileCreationDate = new SpecialVarFieldType(16, true, false, "FileCreationDate", 12, false);
    /**
     * Index 17, type code 16. PageNumber has type code 17, so fromTypeCode(17) returns PageNumber,
     * not this.
     */
    public static final SpecialVarFieldType PageNofM = new SpecialVarFieldType(17, false, true, "PageNofM", 16, false);
    /**
     * From here to the end the index and the type code are equal again.
     */
    public static final SpecialVarFieldType HPageNumber = new SpecialVarFieldType(18, true, false, "HPageNumber", 18, false);
    public static final SpecialVarFieldType CurrentCEUserName = new SpecialVarFieldType(19, true, false, "CurrentCEUserName", 19, false);
    /**
     * The stored name ends in "ID", spelt differently from the field name; getName and toString
     * return this spelling.
     */
    public static final SpecialVarFieldType CurrentCEUserId = new SpecialVarFieldType(20, true, false, "CurrentCEUserID", 20, false);
    public static final SpecialVarFieldType CurrentCEUserTimeZone = new SpecialVarFieldType(21, true, false, "CurrentCEUserTimeZone", 21, false);
    public static final SpecialVarFieldType PrintTimeZone = new SpecialVarFieldType(22, true, false, "PrintTimeZone", 22, false);
    public static final SpecialVarFieldType DataTimeZone = new SpecialVarFieldType(23, true, false, "DataTimeZone", 23, false);
    public static final SpecialVarFieldType ContentLocale = new SpecialVarFieldType(24, false, true, "ContentLocale", 24, false);
    public static final SpecialVarFieldType SelectionLocale = new SpecialVarFieldType(25, true, false, "SelectionLocale", 25, false);
    public static final SpecialVarFieldType InRepeatedGroupHeader = new SpecialVarFieldType(26, false, true, "InRepeatedGroupHeader", 26, false);
    public static final SpecialVarFieldType OnFirstRecord = new SpecialVarFieldType(27, false, true, "OnFirstRecord", 27, false);
    public static final SpecialVarFieldType OnLastRecord = new SpecialVarFieldType(28, false, true, "OnLastRecord", 28, false);
    public static final SpecialVarFieldType DrillDownGroupLevel = new SpecialVarFieldType(29, false, true, "DrillDownGroupLevel", 29, false);
    /**
     * The only instance built with hierarchical set to true.
     */
    public static final SpecialVarFieldType HierarchicalIndent = new SpecialVarFieldType(30, false, true, "HierarchicalIndent", 30, true);

    /**
     * Older files know only PageNumber and FileAuthor of these: the two page/user variants are saved
     * as PageNumber (LEGACY_FIRST), the six user, time-zone and locale variants as FileAuthor
     * (LEGACY_SECOND).
     */
    public static final SpecialVarFieldType LEGACY_FIRST = PageNumber;
    /**
     * Each alias is the same object as the field it names, so LEGACY_FIRST_VARIANT_ONE ==
     * HPageNumber holds.
     */
    public static final SpecialVarFieldType LEGACY_FIRST_VARIANT_ONE = HPageNumber;
    public static final SpecialVarFieldType LEGACY_FIRST_VARIANT_TWO = CurrentCEUserId;
    public static final SpecialVarFieldType LEGACY_SECOND = FileAuthor;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_ONE = CurrentCEUserName;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_TWO = CurrentCEUserTimeZone;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_THREE = PrintTimeZone;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_FOUR = DataTimeZone;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_FIVE = ContentLocale;
    public static final SpecialVarFieldType LEGACY_SECOND_VARIANT_SIX = SelectionLocale;

    /**
     * Private, so the static instances above are the only ones ever made.
     */
    private SpecialVarFieldType(int index, boolean reportLevel, boolean recordLevel, String name, int typeCode, boolean hierarchical) {
        this.index = index;
        this.reportLevel = reportLevel;
        this.recordLevel = recordLevel;
        this.name = name;
        this.typeCode = typeCode;
        this.hierarchical = hierarchical;
    }

    /**
     * Looks up by index, the order of the XxxIndex constants. Example: fromIndex(6) returns
     * RecordNumber and fromIndex(10) returns ReportTitle.
     */
    public static SpecialVarFieldType fromIndex(int index) throws IndexOutOfBoundsException {
        switch(index) {
            case 0:
                return PrintDate;
            case 1:
                return PrintTime;
            case 2:
                return ModificationDate;
            case 3:
                return ModificationTime;
            case 4:
                return DataDate;
            case 5:
                return DataTime;
            case 6:
                return RecordNumber;
            case 7:
                return PageNumber;
            case 8:
                return GroupNumber;
            case 9:
                return TotalPageCount;
            case 10:
                return ReportTitle;
            case 11:
                return ReportComments;
            case 12:
                return RecordSelection;
            case 13:
                return GroupSelection;
            case 14:
                return Filename;
            case 15:
                return FileAuthor;
            case 16:
                return FileCreationDate;
            case 17:
                return PageNofM;
            case 18:
                return HPageNumber;
            case 19:
                return CurrentCEUserName;
            case 20:
                return CurrentCEUserId;
            case 21:
                return CurrentCEUserTimeZone;
            case 22:
                return PrintTimeZone;
            case 23:
                return DataTimeZone;
            case 24:
                return ContentLocale;
            case 25:
                return SelectionLocale;
            case 26:
                return InRepeatedGroupHeader;
            case 27:
                return OnFirstRecord;
            case 28:
                return OnLastRecord;
            case 29:
                return DrillDownGroupLevel;
            case 30:
                return HierarchicalIndent;
            // Any value below 0 or above 30 ends here with an exception that carries no message.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Looks up by type code, which differs from the index between 6 and 17. Example:
     * fromTypeCode(13) returns RecordNumber, whose getIndex() is 6, while fromIndex(13) would give
     * GroupSelection.
     */
    public static SpecialVarFieldType fromTypeCode(int typeCode) throws IndexOutOfBoundsException {
        switch(typeCode) {
            case 0:
                return PrintDate;
            case 1:
                return PrintTime;
            case 2:
                return ModificationDate;
            case 3:
                return ModificationTime;
            case 4:
                return DataDate;
            case 5:
                return DataTime;
            case 6:
                return ReportTitle;
            case 7:
                return ReportComments;
            case 8:
                return RecordSelection;
            case 9:
                return GroupSelection;
            case 10:
                return Filename;
            case 11:
                return FileAuthor;
            case 12:
                return FileCreationDate;
            case 13:
                return RecordNumber;
            case 14:
                return GroupNumber;
            case 15:
                return TotalPageCount;
            case 16:
                return PageNofM;
            case 17:
                return PageNumber;
            case 18:
                return HPageNumber;
            case 19:
                return CurrentCEUserName;
            case 20:
                return CurrentCEUserId;
            case 21:
                return CurrentCEUserTimeZone;
            case 22:
                return PrintTimeZone;
            case 23:
                return DataTimeZone;
            case 24:
                return ContentLocale;
            case 25:
                return SelectionLocale;
            case 26:
                return InRepeatedGroupHeader;
            case 27:
                return OnFirstRecord;
            case 28:
                return OnLastRecord;
            case 29:
                return DrillDownGroupLevel;
            case 30:
                return HierarchicalIndent;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Pairs with fromIndex: fromIndex(x.getIndex()) returns x for every instance.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * The position in the field manager's special variable list, which the archiver compares with
     * field indexes.
     */
    public int getCode() {
        // Returns the index, the same value as getIndex, not the type code.
        return this.index;
    }

    /**
     * Opposite of isRecordLevel for every instance.
     */
    public boolean isReportLevel() {
        return this.reportLevel;
    }

    public boolean isRecordLevel() {
        return this.recordLevel;
    }

    /**
     * True only for HierarchicalIndent.
     */
    public boolean isHierarchical() {
        return this.hierarchical;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Pairs with fromTypeCode: fromTypeCode(x.getTypeCode()) returns x for every instance.
     */
    public int getTypeCode() {
        return this.typeCode;
    }

    /**
     * Returns the same string as getName, for example "CurrentCEUserID" for CurrentCEUserId.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
