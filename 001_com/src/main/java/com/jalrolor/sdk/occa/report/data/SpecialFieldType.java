/*
 * Maps each special report field to a fixed int code and a fixed text name, as a type-safe
 * enumeration with one shared instance per code. The int constants hold codes 0 to 28, and each
 * static instance wraps one of them. from_int and from_string look up the shared instance by code
 * or by name, and toString and value turn an instance back into its name or its code. An unknown
 * code or name makes the lookups throw IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * There is no equals override, but the constructor is private and the lookups hand out the shared
 * instances, so two values with the same code are the same object and can be compared with ==.
 */
public final class SpecialFieldType {

	/**
	 * The codes run without gaps from 0 through 28. A new code needs a matching instance below and
	 * a case in from_int, from_string and toString, or those methods throw or return null for it.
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



	/**
	 * Codes 20 and above continue straight on from 19. The instances below are declared in a
	 * different order from their codes, which has no effect because every lookup goes by code, not
	 * by position.
	 */
	public static final int _reportPath = 20;

	public static final int _recordGroupNamePath = 21;


	public static final int _hPageNumber = 22;

	public static final int _printTimeZone = 23;

	public static final int _dataTimeZone = 24;

	public static final int _contentLocale = 25;

	public static final int _currentCEUserName = 26;

	public static final int _currentCEUserTimeZone = 27;
    /**
     * Represents the SpecialFieldType named "CurrentCEUserID".
     */
	public static final int _currentCEUserID = 28;



	/**
	 * Each instance is built once, during class initialization, and is then shared, so from_int(0)
	 * returns this same object every time.
	 */
	public static final SpecialFieldType recordKey = new SpecialFieldType(_recordKey);

	public static final SpecialFieldType recordGroupPath = new SpecialFieldType(_recordGroupPath);

	public static final SpecialFieldType printDate = new SpecialFieldType(_printDate);

	public static final SpecialFieldType printTime = new SpecialFieldType(_printTime);

	public static final SpecialFieldType modificationDate = new SpecialFieldType(_modificationDate);

	public static final SpecialFieldType modificationTime = new SpecialFieldType(_modificationTime);

	public static final SpecialFieldType dataDate = new SpecialFieldType(_dataDate);

	public static final SpecialFieldType dataTime = new SpecialFieldType( _dataTime);

	public static final SpecialFieldType recordNumber = new SpecialFieldType( _recordNumber);

	public static final SpecialFieldType pageNumber = new SpecialFieldType( _pageNumber);

	public static final SpecialFieldType groupNumber = new SpecialFieldType(_groupNumber);

	public static final SpecialFieldType totalPageCount = new SpecialFieldType( _totalPageCount);

	public static final SpecialFieldType reportTitle = new SpecialFieldType(_reportTitle);

	public static final SpecialFieldType reportComments = new SpecialFieldType(_reportComments);

	public static final SpecialFieldType recordSelection = new SpecialFieldType( _recordSelection);

	public static final SpecialFieldType groupSelection = new SpecialFieldType(_groupSelection);

	public static final SpecialFieldType fileName = new SpecialFieldType( _fileName);

	public static final SpecialFieldType fileAuthor = new SpecialFieldType( _fileAuthor);

	public static final SpecialFieldType fileCreationDate = new SpecialFieldType( _fileCreationDate);

	public static final SpecialFieldType pageNOfM = new SpecialFieldType( _pageNOfM);


    public static final SpecialFieldType  reportPath = new SpecialFieldType( _reportPath);

	public static final SpecialFieldType recordGroupNamePath = new SpecialFieldType( _recordGroupNamePath);

    public static final SpecialFieldType contentLocale = new SpecialFieldType( _contentLocale );

    public static final SpecialFieldType dataTimeZone = new SpecialFieldType( _dataTimeZone );

	public static final SpecialFieldType printTimeZone = new SpecialFieldType(_printTimeZone);

     public static final SpecialFieldType hPageNumber = new SpecialFieldType(_hPageNumber);

     public static final SpecialFieldType currentCEUserName = new SpecialFieldType(_currentCEUserName);

	public static final SpecialFieldType currentCEUserTimeZone = new SpecialFieldType(_currentCEUserTimeZone);

	/**
	 * Represents the SpecialFieldType named "CurrentCEUserID".
	 */
	public static final SpecialFieldType currentCEUserID = new SpecialFieldType(_currentCEUserID);



	/**
	 * Being private, this constructor limits the instances to those declared above. The index
	 * field initializer sets 0 before this body runs, and the body then replaces it with the given
	 * code.
	 */
	private SpecialFieldType(int __index)
	{
		this.index = __index;
	}

	/**
	 * Resolves a code through the switch. For example, from_int(9) returns pageNumber, while
	 * from_int(29) or from_int(-1) matches no case and throws.
	 */
	public static final SpecialFieldType from_int(int __index)  {
		switch(__index){
			case _recordKey: return recordKey;
			case _recordGroupPath: return recordGroupPath;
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
			case _fileName: return fileName;
			case _fileAuthor: return fileAuthor;
			case _fileCreationDate: return fileCreationDate;
			case _pageNOfM: return pageNOfM;
            case _reportPath: return reportPath;
            case _recordGroupNamePath: return recordGroupNamePath;

			case _hPageNumber: return hPageNumber;
			case _printTimeZone: return printTimeZone;
			case _dataTimeZone: return dataTimeZone;
			case _contentLocale: return contentLocale;

			case _currentCEUserName:return currentCEUserName;
			case _currentCEUserTimeZone:return currentCEUserTimeZone;
			case _currentCEUserID: return currentCEUserID;

		}
		// Reached only for a code with no case, that is, a code outside 0 to 28.
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Compares the argument exactly and case-sensitively against each known name in turn and
	 * returns the first match. A null argument throws NullPointerException from the first equals
	 * call.
	 */
	public static final SpecialFieldType from_string(String pString) {
		if (pString.equals(recordKeyName)) {
			return recordKey;
		}
		if (pString.equals(recordGroupPathName)) {
			return recordGroupPath;
		}
		if (pString.equals(printDateName)) {
			return printDate;
		}
		if (pString.equals(printTimeName)) {
			return printTime;
		}
		if (pString.equals(modificationDateName)) {
			return modificationDate;
		}
		if (pString.equals(modificationTimeName)) {
			return modificationTime;
		}
		if (pString.equals(dataDateName)) {
			return dataDate;
		}
		if (pString.equals(dataTimeName)) {
			return dataTime;
		}
		if (pString.equals(recordNumberName)) {
			return recordNumber;
		}
		if (pString.equals(pageNumberName)) {
			return pageNumber;
		}
		if (pString.equals(groupNumberName)) {
			return groupNumber;
		}
		if (pString.equals(totalPageCountName)) {
			return totalPageCount;
		}
		if (pString.equals(reportTitleName)) {
			return reportTitle;
		}
		if (pString.equals(reportCommentsName)) {
			return reportComments;
		}
		if (pString.equals(recordSelectionName)) {
			return recordSelection;
		}
		if (pString.equals(groupSelectionName)) {
			return groupSelection;
		}
		// Both "FileName" and "Filename" map to fileName, but toString gives back only "FileName",
		// so reading "Filename" and writing it out again changes the text.
		if (pString.equals(fileNameName)|| pString.equals("Filename")) {
			return fileName;
		}
		if (pString.equals(fileAuthorName)) {
			return fileAuthor;
		}
		if (pString.equals(fileCreationDateName)) {
			return fileCreationDate;
		}
		if (pString.equals(pageNofMName)) {
			return pageNOfM;
		}
        if (pString.equals(reportPathName)) {
			return reportPath;
		}
 		if (pString.equals(recordGroupNamePathName)) {
			return recordGroupNamePath;
		}

		if (pString.equals(contentLocaleName)) {
			return contentLocale;
		}
        if (pString.equals(dataTimeZoneName)) {
			return dataTimeZone;
		}

        if (pString.equals(printTimeZoneName)) {
			return printTimeZone;
		}

     	if (pString.equals(hPageNumberName)) {
			return hPageNumber;
		}

		if (pString.equals(currentCEUserIDName)) {
			return currentCEUserID;
		}

		if (pString.equals(currentCEUserNameName)) {
			return currentCEUserName;
		}

		if (pString.equals(currentCEUserTimeZoneName)) {
			return currentCEUserTimeZone;
		}
        // Reached when no name matched, including for an empty string.
        throw new IndexOutOfBoundsException();
	}



	/**
	 * Each name is the text that toString returns and that from_string accepts for one code, so
	 * changing a name changes both directions.
	 */
	private static final String reportPathName = "ReportPath";
	private static final String recordKeyName = "RecordKey";
	private static final String recordGroupPathName = "RecordGroupPath";
	private static final String printDateName = "PrintDate";
	private static final String printTimeName = "PrintTime";
	private static final String modificationDateName = "ModificationDate";
	private static final String modificationTimeName = "ModificationTime";
	private static final String dataDateName = "DataDate";
	private static final String dataTimeName = "DataTime";
	private static final String recordNumberName = "RecordNumber";
	private static final String pageNumberName = "PageNumber";
	private static final String groupNumberName = "GroupNumber";
	private static final String totalPageCountName = "TotalPageCount";
	private static final String reportTitleName = "ReportTitle";
	private static final String reportCommentsName = "ReportComments";
	private static final String recordSelectionName = "RecordSelection";
	private static final String groupSelectionName = "GroupSelection";
	private static final String fileNameName = "FileName";
	private static final String fileAuthorName = "FileAuthor";
	private static final String fileCreationDateName = "FileCreationDate";
	private static final String pageNofMName = "PageNofM";
    private static final String hPageNumberName = "HPageNumber";
	private static final String recordGroupNamePathName = "RecordGroupNamePath";
	private static final String contentLocaleName = "ContentLocale";
	private static final String printTimeZoneName = "PrintTimeZone";
	private static final String dataTimeZoneName = "DataTimeZone";

	/**
	 * The name of the SpecialFieldType "CurrentCEUserName".
	 */
	private static final String currentCEUserNameName = "CurrentCEUserName";

	/**
	 * The name of the SpecialFieldType "CurrentCEUserTimeZone".
	 */
	private static final String currentCEUserTimeZoneName = "CurrentCEUserTimeZone";

	/**
	 * The name of the SpecialFieldType "CurrentCEUserID".
	 */
	private static final String currentCEUserIDName = "CurrentCEUserID";


	/**
	 * Returns the name for this instance's code. Every instance created in this class has a case
	 * here, so the null at the end is reached only for a code that has no case.
	 */
	public String toString() {
       switch (index) {
           case  _recordKey: return recordKeyName;
           case  _recordGroupPath: return recordGroupPathName;
           case  _printDate: return printDateName;
           case  _printTime: return printTimeName;
           case  _modificationDate: return modificationDateName;
           case  _modificationTime: return modificationTimeName;
           case  _dataDate: return dataDateName;
           case  _dataTime: return dataTimeName;
           case  _recordNumber: return recordNumberName;
           case  _pageNumber: return pageNumberName;
           case  _groupNumber: return groupNumberName;
           case  _totalPageCount: return totalPageCountName;
           case  _reportTitle: return reportTitleName;
           case  _reportComments: return reportCommentsName;
           case  _recordSelection: return recordSelectionName;
           case  _groupSelection: return groupSelectionName;
           case  _fileName: return fileNameName;
           case  _fileAuthor: return fileAuthorName;
           case  _fileCreationDate: return fileCreationDateName;
           case  _pageNOfM: return pageNofMName;
           case  _reportPath: return reportPathName;
           case  _recordGroupNamePath: return recordGroupNamePathName;

		   case _hPageNumber: return hPageNumberName;

			case _printTimeZone: return printTimeZoneName;
			case _dataTimeZone: return dataTimeZoneName;
			case _contentLocale: return contentLocaleName;
			case _currentCEUserName:return currentCEUserNameName;
			case _currentCEUserTimeZone:return currentCEUserTimeZoneName;
			case _currentCEUserID: return currentCEUserIDName;
       }
       return null;
	}

	/**
	 * Returns the enumeration code of the SpecialFieldType.
	 */
	public int value() {
		return this.index;
	}

	/**
	 * Holds the code of this instance, set once by the constructor and never changed afterward;
	 * toString and value both read it.
	 */
	private int index=0;
}
