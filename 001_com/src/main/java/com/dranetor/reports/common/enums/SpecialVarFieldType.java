/*
 * Defines the fixed set of special report variables as shared immutable instances. Each carries an
 * integer id, a display description, a field manager slot, and flags saying whether it is
 * constant, evaluated at print time, or intrinsic. The int constants supply the ids. fromID maps
 * an id, and fromFieldIndex maps a field manager slot, back to the same shared instance, so
 * callers can compare with ==. Ids and slots agree for 0 to 5 and 18 to 32 but are permuted
 * between 6 and 17, so the two lookups are not interchangeable.
 */
package com.dranetor.reports.common.enums;

/**
 * An enumeration for the various special (therefore disjoint) field types.
 */
public final class SpecialVarFieldType
{
    // Public constants for the special var types
    public static final int _printDate				= 0;
    public static final int _printTime				= 1;
    public static final int _modificationDate		= 2;
    public static final int _modificationTime		= 3;
    public static final int _dataDate				= 4;
    public static final int _dataTime				= 5;
    public static final int _recordNumber			= 6;
    public static final int _pageNumber			= 7;
    public static final int _groupNumber			= 8;
    public static final int _totalPageCount		= 9;
    public static final int _reportTitle			= 10;
    public static final int _reportComments		= 11;
    public static final int _recordSelection		= 12;
    public static final int _groupSelection		= 13;
    public static final int _filename				= 14;
    public static final int _fileAuthor			= 15;
    public static final int _fileCreationDate		= 16;
    public static final int _pageNofM              = 17;
    public static final int _hPageNumber			= 18;
    public static final int _currentCEUserName     = 19;
    public static final int _currentCEUserID       = 20;
	public static final int _currentCEUserTimeZone = 21;
    public static final int _printTimeZone         = 22;
    public static final int _dataTimeZone			= 23;

    public static final int _contentLocale			= 24;
    public static final int _selectionLocale		= 25;

	 // The special vars after this one are not viewable
    public static final int _lastViewableSpecialVariable = _selectionLocale;

	 /**
	  * The non-viewable ids are offsets from _lastViewableSpecialVariable (25), giving 26 through
	  * 32. A new viewable id placed after 25 without moving _lastViewableSpecialVariable would
	  * collide with _inRepeatedGroupHeader.
	  */
	 public static final int _inRepeatedGroupHeader = _lastViewableSpecialVariable+1;
	 public static final int _onFirstRecord = _lastViewableSpecialVariable+2;
	 public static final int _onLastRecord = _lastViewableSpecialVariable+3;
	 public static final int _drillDownGroupLevel = _lastViewableSpecialVariable+4;
	 public static final int _hierarchicalIndent = _lastViewableSpecialVariable+5;
	 public static final int _currentPageOrientation = _lastViewableSpecialVariable+6;
	 public static final int _defaultPageOrientation = _lastViewableSpecialVariable+7;

	 /**
	  * Evaluates to 21 because _printDate is 0. It is not derived from the other constants, so it
	  * does not change when ids are added.
	  */
	 public static final int nConstantSpecialVarFieldTypes = _printDate+21;
	 /**
	  * One past the highest id, 32 + 1 = 33, so valid ids run from 0 to 32. This holds only while
	  * _defaultPageOrientation is the last id declared.
	  */
	 public static final int nSpecialVarFieldTypes = _defaultPageOrientation+1;
	 /**
	  * Equals 17, the id of _pageNofM.
	  */
	 public static final int lastDefaultSpecialVariable = _pageNofM;

    // Special variable short names
    public static final String dataDateFieldName = "DataDate";
    public static final String dataTimeFieldName = "DataTime";
    public static final String dataTimeZoneFieldName = "DataTimeZone";
    public static final String printDateFieldName = "PrintDate";
    public static final String printTimeFieldName = "PrintTime";

    // the various types of the special fields used for disjoint fields:
    public final static SpecialVarFieldType printDate = new SpecialVarFieldType(_printDate, true, false, "PrintDate", 0, false);
    public final static SpecialVarFieldType printTime = new SpecialVarFieldType(_printTime, true, false, "PrintTime", 1, false);
    public final static SpecialVarFieldType modificationDate = new SpecialVarFieldType(_modificationDate, true, false, "ModificationDate", 2, false);
    public final static SpecialVarFieldType modificationTime = new SpecialVarFieldType(_modificationTime, true, false, "ModificationTime", 3, false);
    public final static SpecialVarFieldType dataDate = new SpecialVarFieldType(_dataDate, true, false, "DataDate", 4, false);
    public final static SpecialVarFieldType dataTime = new SpecialVarFieldType(_dataTime, true, false, "DataTime", 5, false);
    /**
     * From here to pageNofM the field manager index differs from the id. The print-time vars
     * recordNumber, groupNumber, totalPageCount, pageNofM and pageNumber take slots 13 to 17,
     * while the constant vars with ids 10 to 16 move down to slots 6 to 12. For example,
     * recordNumber has id 6 but slot 13, and reportTitle has id 10 but slot 6.
     */
    public final static SpecialVarFieldType recordNumber = new SpecialVarFieldType(_recordNumber, false, true, "RecordNumber", 13, false);
    public final static SpecialVarFieldType pageNumber = new SpecialVarFieldType(_pageNumber, false, true, "PageNumber", 17, false);
    public final static SpecialVarFieldType groupNumber = new SpecialVarFieldType(_groupNumber, false, true, "GroupNumber", 14, false);
    public final static SpecialVarFieldType totalPageCount = new SpecialVarFieldType(_totalPageCount, false, true, "TotalPageCount", 15, false);
    public final static SpecialVarFieldType reportTitle = new SpecialVarFieldType(_reportTitle, true, false, "ReportTitle", 6, false);
    public final static SpecialVarFieldType reportComments = new SpecialVarFieldType(_reportComments, true, false, "ReportComments", 7, false);
    public final static SpecialVarFieldType recordSelection = new SpecialVarFieldType(_recordSelection, true, false, "RecordSelection", 8, false);
    public final static SpecialVarFieldType groupSelection = new SpecialVarFieldType(_groupSelection, true, false, "GroupSelection", 9, false);
    public final static SpecialVarFieldType filename = new SpecialVarFieldType(_filename, true, false, "Filename", 10, false);
    public final static SpecialVarFieldType fileAuthor = new SpecialVarFieldType(_fileAuthor, true, false, "FileAuthor", 11, false);
    public final static SpecialVarFieldType fileCreationDate = new SpecialVarFieldType(_fileCreationDate, true, false, "FileCreationDate", 12, false);
    public final static SpecialVarFieldType pageNofM = new SpecialVarFieldType(_pageNofM, false, true, "PageNofM", 16, false);
    /**
     * From hPageNumber on, the field manager index again equals the id, 18 through 32.
     */
    public final static SpecialVarFieldType hPageNumber = new SpecialVarFieldType(_hPageNumber, true, false, "HPageNumber", 18, false);
    public final static SpecialVarFieldType currentCEUserName = new SpecialVarFieldType(_currentCEUserName, true, false, "CurrentCEUserName", 19, false);
    public final static SpecialVarFieldType currentCEUserID = new SpecialVarFieldType(_currentCEUserID, true, false, "CurrentCEUserID", 20, false);
    public final static SpecialVarFieldType currentCEUserTimeZone = new SpecialVarFieldType(_currentCEUserTimeZone, true, false, "CurrentCEUserTimeZone", 21, false);
    public final static SpecialVarFieldType printTimeZone = new SpecialVarFieldType(_printTimeZone, true, false, "PrintTimeZone", 22, false);
    public final static SpecialVarFieldType dataTimeZone = new SpecialVarFieldType(_dataTimeZone, true, false, "DataTimeZone", 23, false);
    // The ContentLocale field occupies field manager index 24.
    public final static SpecialVarFieldType contentLocale = new SpecialVarFieldType(_contentLocale, false, true, "ContentLocale", 24, false);
    public final static SpecialVarFieldType selectionLocale = new SpecialVarFieldType(_selectionLocale, true, false, "SelectionLocale", 25, false);

	 /**
	  * Every non-viewable var is flagged as a print-time field, and all but defaultPageOrientation
	  * are non-constant.
	  */
	 public final static SpecialVarFieldType inRepeatedGroupHeader = new SpecialVarFieldType(_inRepeatedGroupHeader, false, true, "InRepeatedGroupHeader", 26, false);
	 public final static SpecialVarFieldType onFirstRecord  = new SpecialVarFieldType(_onFirstRecord, false, true, "OnFirstRecord", 27, false);
	 public final static SpecialVarFieldType onLastRecord   = new SpecialVarFieldType(_onLastRecord, false, true, "OnLastRecord", 28, false);
	 public final static SpecialVarFieldType drillDownGroupLevel = new SpecialVarFieldType(_drillDownGroupLevel, false, true, "DrillDownGroupLevel", 29, false);
	 /**
	  * hierarchicalIndent is the only instance whose intrinsic flag is true.
	  */
	 public final static SpecialVarFieldType hierarchicalIndent = new SpecialVarFieldType(_hierarchicalIndent, false, true, "HierarchicalIndent", 30,true);
	 public final static SpecialVarFieldType currentPageOrientation = new SpecialVarFieldType(_currentPageOrientation, false/*constant*/, true/*printTimeField*/, "CurrentPageOrientation", 31, false);
	 /**
	  * defaultPageOrientation is the only instance marked both constant and print-time. Every
	  * other instance has exactly one of the two flags set.
	  */
	 public final static SpecialVarFieldType defaultPageOrientation = new SpecialVarFieldType(_defaultPageOrientation, true/*constant*/, true/*printTimeField*/, "DefaultPageOrientation", 32, false);

    //The actual type of special var
    private final int id;
    //Whether the special var is constant
    private final boolean constant;
    //Whether the special var is a Print Time Field
    private final boolean printTimeField;
    //The description of the special var
    private final String description;
    //The index of field manager structure
    private final int fieldManagerIndex;
    //Whether the special var is intrinsic
    private final boolean intrinsic;

    private SpecialVarFieldType(int id, boolean constant, boolean printTimeField, String description, int fieldManagerIndex, boolean intrinsic)
    {
        this.id = id;
        this.constant = constant;
        this.printTimeField = printTimeField;
        this.description = description;
        this.fieldManagerIndex = fieldManagerIndex;
        this.intrinsic = intrinsic;
    }

    /**
     * Maps an id from the int constants to its shared instance. Any value outside 0 to 32 throws
     * IndexOutOfBoundsException instead of producing a new instance, so a var added without a case
     * here cannot be reached by id.
     */
    public static SpecialVarFieldType fromID(int id) throws IndexOutOfBoundsException
    {
        switch(id)
        {
            case _printDate: return printDate;
            case _printTime: return printTime;
            case _modificationDate: return modificationDate;
            case _modificationTime: return modificationTime;
            case _dataDate: return dataDate;
            case _dataTime: return dataTime;
            case _recordNumber: return recordNumber;
            case _pageNumber: return pageNumber;
            case _groupNumber: return groupNumber;
            case _totalPageCount: return totalPageCount;
            case _reportTitle: return reportTitle;
            case _reportComments: return reportComments;
            case _recordSelection: return recordSelection;
            case _groupSelection: return groupSelection;
            case _filename: return filename;
            case _fileAuthor: return fileAuthor;
            case _fileCreationDate: return fileCreationDate;
            case _pageNofM: return pageNofM;
			case _hPageNumber : return hPageNumber;
            case _currentCEUserName : return currentCEUserName;
            case _currentCEUserID : return currentCEUserID;
            case _currentCEUserTimeZone : return currentCEUserTimeZone;
            case _printTimeZone : return printTimeZone;
            case _dataTimeZone : return dataTimeZone;
            case _contentLocale : return contentLocale;
            case _selectionLocale : return selectionLocale;

				case _inRepeatedGroupHeader : return inRepeatedGroupHeader;
				case _onFirstRecord : return onFirstRecord;
				case _onLastRecord : return onLastRecord;
				case _drillDownGroupLevel : return drillDownGroupLevel;
				case _hierarchicalIndent : return hierarchicalIndent;
				case _currentPageOrientation : return currentPageOrientation;
				case _defaultPageOrientation : return defaultPageOrientation;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Reverse of getFieldManagerIndex. Each case must name the instance constructed with that
     * slot, not the one with that id. For example, slot 6 yields reportTitle (id 10) and slot 17
     * yields pageNumber (id 7). Slots outside 0 to 32 throw IndexOutOfBoundsException.
     */
    public static SpecialVarFieldType fromFieldIndex(int idx)  throws IndexOutOfBoundsException
    {
        switch(idx)
        {
		    case 0: return printDate;
		    case 1: return printTime;
		    case 2: return modificationDate;
		    case 3: return modificationTime;
		    case 4: return dataDate;
		    case 5: return dataTime;
		    case 6: return reportTitle;
		    case 7: return reportComments;
		    case 8: return recordSelection;
		    case 9: return groupSelection;
		    case 10: return filename;
		    case 11: return fileAuthor;
		    case 12: return fileCreationDate;
		    case 13: return recordNumber;
		    case 14: return groupNumber;
		    case 15: return totalPageCount;
		    case 16: return pageNofM;
		    case 17: return pageNumber;
		    case 18: return hPageNumber;
            case 19: return currentCEUserName;
            case 20: return currentCEUserID;
            case 21: return currentCEUserTimeZone;
            case 22: return printTimeZone;
            case 23: return dataTimeZone;
            case 24: return contentLocale;
            case 25: return selectionLocale;
            case 26: return inRepeatedGroupHeader;
            case 27: return onFirstRecord;
            case 28: return onLastRecord;
            case 29: return drillDownGroupLevel;
            case 30: return hierarchicalIndent;
            case 31: return currentPageOrientation;
            case 32: return defaultPageOrientation;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Returns the id, the number fromID accepts, not the field manager index.
     */
    public int value()
    {
        return this.id;
    }
    public boolean isConstant()
    {
        return this.constant;
    }
    public boolean isPrintTimeField()
    {
        return this.printTimeField;
    }
    public boolean isIntrinsic()
    {
        return this.intrinsic;
    }
    public String getSpecialDescription()
    {
        return this.description;
    }

    public int getFieldManagerIndex()
    {
        return this.fieldManagerIndex;
    }

    /**
     * Returns the same text as getSpecialDescription, so string concatenation and display show the
     * description.
     */
    public String toString()
    {
        return this.description;
    }

}
