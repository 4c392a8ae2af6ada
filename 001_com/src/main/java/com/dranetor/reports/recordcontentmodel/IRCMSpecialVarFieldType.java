/*
 * Typed constants for the kinds of special variable field: each kind has an int code and a shared
 * instance that holds the same code. Codes run without gaps from 0 to 29, with -1 for unknown.
 * Several derived constants mark bounds within that range, so callers can test a code against a
 * bound instead of listing every kind. The derived bounds depend on declaration order, so a new
 * kind must be placed with those bounds in mind.
 */
package com.dranetor.reports.recordcontentmodel;

public class IRCMSpecialVarFieldType

{
 /**
  * -1 lies outside the counted range that starts at _printDate, so neither count below includes
  * unknown.
  */
 public static final int _unknown=-1;
 public static final int _printDate=0;
 public static final int _printTime=1;
 public static final int _modificationDate=2;
 public static final int _modificationTime=3;
 public static final int _dataDate=4;
 public static final int _dataTime=5;
 public static final int _recordNumber=6;
 public static final int _pageNumber=7;
 public static final int _groupNumber=8;
 public static final int _totalPageCount=9;
 public static final int _reportTitle=10;
 public static final int _reportComments=11;
 public static final int _recordSelection=12;
 public static final int _groupSelection=13;
 public static final int _filename=14;
 public static final int _fileAuthor=15;
 public static final int _fileCreationDate=16;
 public static final int _pageNofM=17;
 public static final int _hPageNumber=18;
 public static final int _currentCEUserName=19;
 public static final int _currentCEUserID=20;
 public static final int _currentCEUserTimeZone=21;
 public static final int _printTimeZone=22;
 public static final int _dataTimeZone=23;
 public static final int _gridPlaceHolder=24;
 /**
  * Alias for 24, not a separate kind. Codes 0 through 24 are on the viewable side of this bound,
  * and 25 to 29 fall after it. A new viewable kind inserted after _gridPlaceHolder would need this
  * alias moved to it.
  */
 public static final int _lastViewableSpecialVariable=_gridPlaceHolder;
 public static final int _inRepeatedGroupHeader=25;
 public static final int _onFirstRecord=26;
 public static final int _onLastRecord=27;
 public static final int _drillDownGroupLevel=28;
 public static final int _hierarchicalIndent=29;
 /**
  * Worked value: 19 - 0 + 1 = 20, covering codes 0 through 19, from _printDate to
  * _currentCEUserName. The result is correct only while those codes stay contiguous.
  */
 public static final int nConstantSpecialVarFieldTypes=_currentCEUserName-_printDate+1;
 /**
  * Worked value: 29 - 0 + 1 = 30, which counts every code from _printDate to _hierarchicalIndent
  * but not unknown. A kind appended after 29 would need this expression changed to use the new
  * last code.
  */
 public static final int nSpecialVarFieldTypes=_hierarchicalIndent-_printDate+1;
 /**
  * Alias for 17, so the default range is codes 0 through 17, ending at _pageNofM.
  */
 public static final int lastDefaultSpecialVariable=_pageNofM;

 /**
  * Each shared instance below wraps the int constant of the same name, so code and instance stay
  * in one-to-one correspondence.
  */
 public static final IRCMSpecialVarFieldType unknown
  =new IRCMSpecialVarFieldType(_unknown);
 public static final IRCMSpecialVarFieldType printDate
  =new IRCMSpecialVarFieldType(_printDate);
 public static final IRCMSpecialVarFieldType printTime
  =new IRCMSpecialVarFieldType(_printTime);
 public static final IRCMSpecialVarFieldType modificationDate
  =new IRCMSpecialVarFieldType(_modificationDate);
 public static final IRCMSpecialVarFieldType modificationTime
  =new IRCMSpecialVarFieldType(_modificationTime);
 public static final IRCMSpecialVarFieldType dataDate
  =new IRCMSpecialVarFieldType(_dataDate);
 public static final IRCMSpecialVarFieldType dataTime
  =new IRCMSpecialVarFieldType(_dataTime);
 public static final IRCMSpecialVarFieldType recordNumber
  =new IRCMSpecialVarFieldType(_recordNumber);
 public static final IRCMSpecialVarFieldType pageNumber
  =new IRCMSpecialVarFieldType(_pageNumber);
 public static final IRCMSpecialVarFieldType groupNumber
  =new IRCMSpecialVarFieldType(_groupNumber);
 public static final IRCMSpecialVarFieldType totalPageCount
  =new IRCMSpecialVarFieldType(_totalPageCount);
 public static final IRCMSpecialVarFieldType reportTitle
  =new IRCMSpecialVarFieldType(_reportTitle);
 public static final IRCMSpecialVarFieldType reportComments
  =new IRCMSpecialVarFieldType(_reportComments);
 public static final IRCMSpecialVarFieldType recordSelection
  =new IRCMSpecialVarFieldType(_recordSelection);
 public static final IRCMSpecialVarFieldType groupSelection
  =new IRCMSpecialVarFieldType(_groupSelection);
 public static final IRCMSpecialVarFieldType filename
  =new IRCMSpecialVarFieldType(_filename);
 public static final IRCMSpecialVarFieldType fileAuthor
  =new IRCMSpecialVarFieldType(_fileAuthor);
 public static final IRCMSpecialVarFieldType fileCreationDate
  =new IRCMSpecialVarFieldType(_fileCreationDate);
 public static final IRCMSpecialVarFieldType pageNofM
  =new IRCMSpecialVarFieldType(_pageNofM);
 public static final IRCMSpecialVarFieldType hPageNumber
  =new IRCMSpecialVarFieldType(_hPageNumber);
 public static final IRCMSpecialVarFieldType currentCEUserName
  =new IRCMSpecialVarFieldType(_currentCEUserName);
 public static final IRCMSpecialVarFieldType currentCEUserID
  =new IRCMSpecialVarFieldType(_currentCEUserID);
 public static final IRCMSpecialVarFieldType currentCEUserTimeZone
  =new IRCMSpecialVarFieldType(_currentCEUserTimeZone);
 public static final IRCMSpecialVarFieldType printTimeZone
  =new IRCMSpecialVarFieldType(_printTimeZone);
 public static final IRCMSpecialVarFieldType dataTimeZone
  =new IRCMSpecialVarFieldType(_dataTimeZone);
 public static final IRCMSpecialVarFieldType gridPlaceHolder
  =new IRCMSpecialVarFieldType(_gridPlaceHolder);
 public static final IRCMSpecialVarFieldType inRepeatedGroupHeader
  =new IRCMSpecialVarFieldType(_inRepeatedGroupHeader);
 public static final IRCMSpecialVarFieldType onFirstRecord
  =new IRCMSpecialVarFieldType(_onFirstRecord);
 public static final IRCMSpecialVarFieldType onLastRecord
  =new IRCMSpecialVarFieldType(_onLastRecord);
 public static final IRCMSpecialVarFieldType drillDownGroupLevel
  =new IRCMSpecialVarFieldType(_drillDownGroupLevel);
 public static final IRCMSpecialVarFieldType hierarchicalIndent
  =new IRCMSpecialVarFieldType(_hierarchicalIndent);

 /**
  * Holds the code passed at construction. It is assigned only in the constructor and never changed
  * afterwards.
  */
 private int value;

 /**
  * The constructor is protected, so only this class, its subclasses and this package can create
  * instances. The shared instances above exist for each declared code.
  */
 protected IRCMSpecialVarFieldType(int _value)
 {
  value=_value;
 }
}
