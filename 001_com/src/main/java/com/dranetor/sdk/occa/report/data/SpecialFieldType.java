/*
 * Defines a closed set of 29 special field kinds as shared instances, each holding an int code
 * from 0 to 28. Because the constructor is private, only the static instances exist, so kinds can
 * be compared with == and switched on through value(). from_int and from_string turn a code or a
 * name into the matching instance and throw IndexOutOfBoundsException for anything else, while
 * toString gives the name back. These names are the type's own spellings, and for two kinds they
 * differ from the field names that SpecialField assigns.
 */
package com.dranetor.sdk.occa.report.data;

/**
 * <p>The enumerator used to describe what type of special field the report field represents.</p>
 */
public final class SpecialFieldType
{

    
    // ------------------------------------------------------------------------------------------
    //
    // some constants
    //
    // ------------------------------------------------------------------------------------------
    public final static int _recordKey = 0;

    /**
     * The codes run contiguously from 0. They are compile-time constants, which lets from_int,
     * toString and SpecialField.setSpecialType use them as switch case labels.
     */
    public final static int _recordGroupPath = 1;

    /**
     * Codes 2, 4, 6 and 18 are the kinds SpecialField stores as dateField; codes 3, 5 and 7 are
     * stored as timeField.
     */
    public final static int _printDate = 2;

    public final static int _printTime = 3;

    public final static int _modificationDate = 4;

    public final static int _modificationTime = 5;

    public final static int _dataDate = 6;

    public final static int _dataTime = 7;

    /**
     * Code 8 is the kind every new SpecialField starts with.
     */
    public final static int _recordNumber = 8;

    /**
     * Codes 9, 10, 11 and 22 are among the kinds SpecialField stores as int32uField, while the
     * page-of-pages kind, code 19, is stored as a string.
     */
    public final static int _pageNumber = 9;

    public final static int _groupNumber = 10;

    public final static int _totalPageCount = 11;

    public final static int _reportTitle = 12;

    public final static int _reportComments = 13;

    public final static int _recordSelection = 14;

    public final static int _groupSelection = 15;

    /**
     * For code 16, toString spells the name FileName, and from_string also accepts Filename.
     */
    public final static int _fileName = 16;

    public final static int _fileAuthor = 17;

    public final static int _fileCreationDate = 18;

    public final static int _pageNOfM = 19;

    public final static int _reportPath = 20;

    public final static int _recordGroupNamePath = 21;

    /**
     * Codes 22 to 28 were appended after the others, and their instances and names below appear in
     * a different order. Only the code value ties each constant, instance and name together.
     */
    public final static int _hPageNumber = 22;
    
    /**
     * The time-zone kinds, codes 23, 24 and 27, are plain string fields in SpecialField, not time
     * fields.
     */
    public final static int _printTimeZone = 23;    
    
    public final static int _dataTimeZone = 24;
    
    public final static int _contentLocale = 25;    
    
    public final static int _currentCEUserName = 26;
    
    public final static int _currentCEUserTimeZone = 27;  
    
    /**
     * This is the highest code. A new kind needs a new constant, instance and name string, plus a
     * case in from_int, from_string and toString, and in SpecialField.setSpecialType and
     * typeForName.
     */
    public final static int _currentCEUserID = 28;

    // ------------------------------------------------------------------------------------------
    //
    // instances
    //
    // ------------------------------------------------------------------------------------------
    public final static SpecialFieldType recordKey = new SpecialFieldType(
            _recordKey);

    /**
     * Each instance is created once when the class loads, so every lookup for a given code returns
     * the same object.
     */
    public final static SpecialFieldType recordGroupPath = new SpecialFieldType(
            _recordGroupPath);

    public final static SpecialFieldType printDate = new SpecialFieldType(
            _printDate);

    public final static SpecialFieldType printTime = new SpecialFieldType(
            _printTime);

    public final static SpecialFieldType modificationDate = new SpecialFieldType(
            _modificationDate);

    public final static SpecialFieldType modificationTime = new SpecialFieldType(
            _modificationTime);

    public final static SpecialFieldType dataDate = new SpecialFieldType(
            _dataDate);

    public final static SpecialFieldType dataTime = new SpecialFieldType(
            _dataTime);

    /**
     * recordNumber is the starting type of every SpecialField. SpecialField compares kinds by
     * identity, which works because this is the only instance with code 8.
     */
    public final static SpecialFieldType recordNumber = new SpecialFieldType(
            _recordNumber);

    public final static SpecialFieldType pageNumber = new SpecialFieldType(
            _pageNumber);

    public final static SpecialFieldType groupNumber = new SpecialFieldType(
            _groupNumber);

    public final static SpecialFieldType totalPageCount = new SpecialFieldType(
            _totalPageCount);

    public final static SpecialFieldType reportTitle = new SpecialFieldType(
            _reportTitle);

    public final static SpecialFieldType reportComments = new SpecialFieldType(
            _reportComments);

    public final static SpecialFieldType recordSelection = new SpecialFieldType(
            _recordSelection);

    public final static SpecialFieldType groupSelection = new SpecialFieldType(
            _groupSelection);

    public final static SpecialFieldType fileName = new SpecialFieldType(
            _fileName);

    public final static SpecialFieldType fileAuthor = new SpecialFieldType(
            _fileAuthor);

    public final static SpecialFieldType fileCreationDate = new SpecialFieldType(
            _fileCreationDate);

    public final static SpecialFieldType pageNOfM = new SpecialFieldType(
            _pageNOfM);

    public final static SpecialFieldType reportPath = new SpecialFieldType(
            _reportPath);

    public final static SpecialFieldType recordGroupNamePath = new SpecialFieldType(
            _recordGroupNamePath);
    
    /**
     * These are declared out of code order. The code passed to the constructor, not the position
     * of the declaration, decides what value() returns.
     */
    public final static SpecialFieldType  contentLocale = new SpecialFieldType (_contentLocale);
    
    public final static SpecialFieldType dataTimeZone = new SpecialFieldType (_dataTimeZone);
    
    public final static SpecialFieldType printTimeZone = new SpecialFieldType (_printTimeZone);
    
    public final static SpecialFieldType hPageNumber = new SpecialFieldType (_hPageNumber);    
    
    public final static SpecialFieldType currentCEUserName = new SpecialFieldType(_currentCEUserName);
    
    public final static SpecialFieldType currentCEUserTimeZone =new SpecialFieldType(_currentCEUserTimeZone);
    
    public final static SpecialFieldType currentCEUserID = new SpecialFieldType(_currentCEUserID);
    
    // ------------------------------------------------------------------------------------------
    //
    // string names for each code.
    //
    // ------------------------------------------------------------------------------------------
    private final static String reportPathName = "ReportPath";
    
    /**
     * These strings are what toString returns and what from_string matches, exactly and
     * case-sensitively.
     */
    private final static String recordKeyName = "RecordKey";
    
    /**
     * The name here is RecordGroupPath, while SpecialField names this kind GroupPath and its
     * setName accepts only that spelling.
     */
    private final static String recordGroupPathName = "RecordGroupPath";
    
    private final static String printDateName = "PrintDate";
    
    private final static String printTimeName = "PrintTime";
    
    private final static String modificationDateName = "ModificationDate";
    
    private final static String modificationTimeName = "ModificationTime";
    
    private final static String dataDateName = "DataDate";
    
    private final static String dataTimeName = "DataTime";
    
    private final static String recordNumberName = "RecordNumber";
    
    private final static String pageNumberName = "PageNumber";
    
    private final static String groupNumberName = "GroupNumber";
    
    private final static String totalPageCountName = "TotalPageCount";
    
    private final static String reportTitleName = "ReportTitle";
    
    private final static String reportCommentsName = "ReportComments";
    
    private final static String recordSelectionName = "RecordSelection";
    
    private final static String groupSelectionName = "GroupSelection";
    
    /**
     * FileName with a capital N. SpecialField names the field Filename, and from_string accepts
     * both spellings.
     */
    private final static String fileNameName = "FileName";
    
    private final static String fileAuthorName = "FileAuthor";
    
    private final static String fileCreationDateName = "FileCreationDate";
    
    /**
     * PageNofM with a lower-case of, the same spelling SpecialField uses for the field name.
     */
    private final static String pageNOfMName = "PageNofM";
     
    private final static String hPageNumberName = "HPageNumber";
     
    private final static String recordGroupNamePathName = "RecordGroupNamePath";
    
    private final static String contentLocaleName = "ContentLocale";
    
    private final static String printTimeZoneName = "PrintTimeZone";
     
    private final static String dataTimeZoneName = "DataTimeZone";
    
    private final static String currentCEUserNameName = "CurrentCEUserName";
    
    private final static String currentCEUserTimeZoneName = "CurrentCEUserTimeZone";
    
    /**
     * Each of the last three names matches the text SpecialField assigns for the same kind.
     */
    private final static String currentCEUserIDName = "CurrentCEUserID";
        
    // ------------------------------------------------------------------------------------------
    //
    // fields
    //
    // ------------------------------------------------------------------------------------------
    /**
     * The code number for this instance
     */
    private int code = 0;

    // ------------------------------------------------------------------------------------------
    //
    // ctors
    //
    // ------------------------------------------------------------------------------------------
    /**
     * ctor
     * @param value
     */
    private SpecialFieldType(int value)
    {
        // Stores the code. The field's initial 0 is always overwritten here, because this is the
        // only constructor.
        code = value;
    }

    /**
     * return an instance of this class for the given int
     * @param value
     * @return an instance of this type
     */
    public final static SpecialFieldType from_int(int value)
    {
        // Maps a code back to its shared instance. For example, from_int(9) returns pageNumber,
        // and from_int(t.value()) returns t for every instance. Codes outside 0 to 28, such as -1
        // or 29, throw IndexOutOfBoundsException instead of returning null.
        switch (value)
        {
            case SpecialFieldType._recordKey:
                return recordKey;
            case SpecialFieldType._recordGroupPath:
                return recordGroupPath;
            case SpecialFieldType._printDate:
                return printDate;
            case SpecialFieldType._printTime:
                return printTime;
            case SpecialFieldType._modificationDate:
                return modificationDate;
            case SpecialFieldType._modificationTime:
                return modificationTime;
            case SpecialFieldType._dataDate:
                return dataDate;
            case SpecialFieldType._dataTime:
                return dataTime;
            case SpecialFieldType._recordNumber:
                return recordNumber;
            case SpecialFieldType._pageNumber:
                return pageNumber;
            case SpecialFieldType._groupNumber:
                return groupNumber;
            case SpecialFieldType._totalPageCount:
                return totalPageCount;
            case SpecialFieldType._reportTitle:
                return reportTitle;
            case SpecialFieldType._reportComments:
                return reportComments;
            case SpecialFieldType._recordSelection:
                return recordSelection;
            case SpecialFieldType._groupSelection:
                return groupSelection;
            case SpecialFieldType._fileName:
                return fileName;
            case SpecialFieldType._fileAuthor:
                return fileAuthor;
            case SpecialFieldType._fileCreationDate:
                return fileCreationDate;
            case SpecialFieldType._pageNOfM:
                return pageNOfM;
            case SpecialFieldType._reportPath:
                return reportPath;
            case SpecialFieldType._recordGroupNamePath:
                return recordGroupNamePath;
            case SpecialFieldType._hPageNumber:
                return hPageNumber;    
            case SpecialFieldType._printTimeZone:
                return printTimeZone;
            case SpecialFieldType._dataTimeZone:
                return dataTimeZone;
            case SpecialFieldType._contentLocale:
                return contentLocale;              
            case SpecialFieldType._currentCEUserName:
                return currentCEUserName;
            case SpecialFieldType._currentCEUserTimeZone:
                return currentCEUserTimeZone;
            case SpecialFieldType._currentCEUserID:
                return currentCEUserID;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * return an instance of this class for the given string
     * @param value
     * @return an instance of this type
     */
    public final static SpecialFieldType from_string(String value)
    {
        // Compares the text against each name in turn, exactly and case-sensitively. fileName
        // matches either FileName or Filename, but GroupPath matches no kind here. Unknown text
        // throws IndexOutOfBoundsException, and a null value throws NullPointerException at the
        // first equals call.
        if (value.equals(SpecialFieldType.recordKeyName))
            return recordKey;
        else if (value.equals(SpecialFieldType.recordGroupPathName))
            return recordGroupPath;
        else if (value.equals(SpecialFieldType.printDateName))
            return printDate;
        else if (value.equals(SpecialFieldType.printTimeName))
            return printTime;
        else if (value.equals(SpecialFieldType.modificationDateName))
            return modificationDate;
        else if (value.equals(SpecialFieldType.modificationTimeName))
            return modificationTime;
        else if (value.equals(SpecialFieldType.dataDateName))
            return dataDate;
        else if (value.equals(SpecialFieldType.dataTimeName))
            return dataTime;
        else if (value.equals(SpecialFieldType.recordNumberName))
            return recordNumber;
        else if (value.equals(SpecialFieldType.pageNumberName))
            return pageNumber;
        else if (value.equals(SpecialFieldType.groupNumberName))
            return groupNumber;
        else if (value.equals(SpecialFieldType.totalPageCountName))
            return totalPageCount;
        else if (value.equals(SpecialFieldType.reportTitleName))
            return reportTitle;
        else if (value.equals(SpecialFieldType.reportCommentsName))
            return reportComments;
        else if (value.equals(SpecialFieldType.recordSelectionName))
            return recordSelection;
        else if (value.equals(SpecialFieldType.groupSelectionName))
            return groupSelection;
        else if ((value.equals(SpecialFieldType.fileNameName))
			|| (value.equals("Filename")))
            return fileName;
        else if (value.equals(SpecialFieldType.fileAuthorName))
            return fileAuthor;
        else if (value.equals(SpecialFieldType.fileCreationDateName))
            return fileCreationDate;
        else if (value.equals(SpecialFieldType.pageNOfMName))
            return pageNOfM;
        else if(value.equals(SpecialFieldType.reportPathName))
            return reportPath;
        else if (value.equals(SpecialFieldType.recordGroupNamePathName))
            return recordGroupNamePath;
        else if(value.equals(SpecialFieldType.contentLocaleName))
            return contentLocale;
        else if (value.equals(SpecialFieldType.dataTimeZoneName))
            return dataTimeZone;
        else if(value.equals(SpecialFieldType.printTimeZoneName))
            return printTimeZone;
        else if (value.equals(SpecialFieldType.hPageNumberName))
            return hPageNumber;
        else if(value.equals(SpecialFieldType.currentCEUserIDName))
            return currentCEUserID;
        else if(value.equals(SpecialFieldType.currentCEUserNameName))
            return currentCEUserName;
        else if(value.equals(SpecialFieldType.currentCEUserTimeZoneName))
            return currentCEUserTimeZone;    
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * return a string representing the code value
     * @return a string representing the code value
     */
    @Override
    public String toString()
    {
        // Every declared instance has a case, so the null result is only reached for a code
        // outside 0 to 28. SpecialField.getShortName puts Str_ in front of this text to build a
        // resource key.
        switch (code)
        {
            case SpecialFieldType._recordKey:
                return recordKeyName;
            // Gives RecordGroupPath, which SpecialField.setName rejects; for this kind the field
            // name GroupPath has to be used instead.
            case SpecialFieldType._recordGroupPath:
                return recordGroupPathName;
            case SpecialFieldType._printDate:
                return printDateName;
            case SpecialFieldType._printTime:
                return printTimeName;
            case SpecialFieldType._modificationDate:
                return modificationDateName;
            case SpecialFieldType._modificationTime:
                return modificationTimeName;
            case SpecialFieldType._dataDate:
                return dataDateName;
            case SpecialFieldType._dataTime:
                return dataTimeName;
            case SpecialFieldType._recordNumber:
                return recordNumberName;
            case SpecialFieldType._pageNumber:
                return pageNumberName;
            case SpecialFieldType._groupNumber:
                return groupNumberName;
            case SpecialFieldType._totalPageCount:
                return totalPageCountName;
            case SpecialFieldType._reportTitle:
                return reportTitleName;
            case SpecialFieldType._reportComments:
                return reportCommentsName;
            case SpecialFieldType._recordSelection:
                return recordSelectionName;
            case SpecialFieldType._groupSelection:
                return groupSelectionName;
            // Returns FileName, which from_string maps back to fileName.
            case SpecialFieldType._fileName:
                return fileNameName;
            case SpecialFieldType._fileAuthor:
                return fileAuthorName;
            case SpecialFieldType._fileCreationDate:
                return fileCreationDateName;
            case SpecialFieldType._pageNOfM:
                return pageNOfMName;
            case SpecialFieldType._reportPath:
                return reportPathName;
            case SpecialFieldType._recordGroupNamePath:
                return recordGroupNamePathName;
            case SpecialFieldType._hPageNumber:
                return hPageNumberName;    
            case SpecialFieldType._printTimeZone:
                return printTimeZoneName;
            case SpecialFieldType._dataTimeZone:
                return dataTimeZoneName;
            case SpecialFieldType._contentLocale:
                return contentLocaleName;                                    
            case SpecialFieldType._currentCEUserName:
                return currentCEUserNameName;
            case SpecialFieldType._currentCEUserTimeZone:
                return currentCEUserTimeZoneName;
            case SpecialFieldType._currentCEUserID:
                return currentCEUserIDName;
    
            default:
                return null;
        }
    }

    /**
     * get the value out
     */
    public int value()
    {
        // This code is what SpecialField.setSpecialType switches on and what from_int accepts.
        return code;
    }

}
