/*
 * Enumerates the keys under which a connection reports its capabilities, as shared
 * ConnectionProperty instances tied to the int codes 1 to 39 with no gaps. fromInt maps a code to
 * its shared instance, isValidValue checks that a code lies in that range, and toString gives each
 * code's name. IConnectionMetadataAdvanced.GetConnectionCapabilities returns a map keyed by this
 * class. The class overrides neither equals nor hashCode, so lookups in such a map work only with
 * the shared instances, which fromInt supplies for every valid code.
 */
package com.torvevia.reports.jdbinterface.connection;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/** Properties of a connection. */
public final class ConnectionProperty
{
    // Private constructor prevents the creation of other instances.
    private ConnectionProperty(int value)
    {
        // Called only by the static constants below and by the default branch of fromInt, so
        // outside code cannot create further instances.
        this.value = value;
    }

    /**
     * From an integer, return an ConnectionProperty object.
     */
    public static ConnectionProperty fromInt(int enumValue)
    {
        // Stays null for every valid code, because each case returns at once. Only the default
        // branch assigns it.
        ConnectionProperty result = null;
        // Example: fromInt(18) matches the _quoteChars case and returns the quoteChars constant,
        // the same object on every call.
        switch(enumValue)
        {
        // Cases follow code order from 1 to 39. Adding a property needs a new code, a new
        // constant, a case here and a case in toString. If the new code is above 39, the upper
        // bound in isValidValue must move as well.
        case _canPushDownSorting: return canPushDownSorting;
        case _canPushDownGrouping: return canPushDownGrouping;
        case _canPushDownSelection: return canPushDownSelection;
        case _canPushDownSelectIsNull: return canPushDownSelectIsNull;
        case _canPushDownOrSelections: return canPushDownOrSelections;
        case _canPushDownAggregation: return canPushDownAggregation;
        case _expressionsSupported: return expressionsSupported;
        case _canDoSelectDistinct: return canDoSelectDistinct;
        case _canShowSqlQuery: return canShowSqlQuery;
        case _canConnectAsynchronously: return canConnectAsynchronously;
        case _canExecuteAsynchronously: return canExecuteAsynchronously;
        case _canOpenDataFiles: return canOpenDataFiles;
        case _canUseConnectionStrings: return canUseConnectionStrings;
        case _canScrollRowsets: return canScrollRowsets;
        case _canUseBookmarks: return canUseBookmarks;
        case _supportedJoinTypes: return supportedJoinTypes;
        case _supportedLinkTypes: return supportedLinkTypes;
        case _quoteChars: return quoteChars;
        case _quoteChars2: return quoteChars2;
        case _quoteChars3: return quoteChars3;
        case _resourceVersion: return resourceVersion;
        case _isDatasourceAvailable: return isDatasourceAvailable;
        case _fetchValuesSequentially: return fetchValuesSequentially;
        case _canAttachToRowsets: return canAttachToRowsets;
        case _serverEquality: return serverEquality;
        case _canExecuteCommand: return canExecuteCommand;
        case _applyInnerJoinsFirst: return applyInnerJoinsFirst;
        case _linksAreReadOnly: return linksAreReadOnly;
        case _tablesAreTableJoined: return tablesAreTableJoined;
        case _externalIndexesAreSupported: return externalIndexesAreSupported;
        case _sortLinksByJoinType: return sortLinksByJoinType;
        case _sortLinksByLevel: return sortLinksByLevel;
        case _avoidCyclicSmartLinks: return avoidCyclicSmartLinks;
        case _avoidManyToOneSmartLinks: return avoidManyToOneSmartLinks;
        case _canVerifyLightly: return canVerifyLightly;
        case _canHandleParameterizedCommand: return canHandleParameterizedCommand;
        case _canSupportExternalJoins: return canSupportExternalJoins;
        case _canSupportCustomQueryBuilder: return canSupportCustomQueryBuilder;
        case _canPushDownOnStoredProc: return canPushDownOnStoredProc;
        // An unknown code such as 0 or 40 goes to CrystalAssert.ASSERT(false). If that call
        // returns, the method yields a new instance that no constant equals by identity, and
        // toString sends that instance to its own default branch.
        default : CrystalAssert.ASSERT(false); result = new ConnectionProperty(enumValue);
        }
        // Reached only from the default branch, since every case above returns.
        return result;
    }

    /**
     * Returns true if the passed value falls within ConnectionProperty's range.
     * @param enumValue the value to check for membership within ConnectionProperty
     */
    public static boolean isValidValue(int enumValue)
    {
        // This range check depends on the codes being contiguous from 1 to 39. For example, 0 and
        // 40 are rejected and 25 is accepted. It never calls fromInt, so it agrees with fromInt
        // only while the codes have no gaps.
        if((enumValue >= _canPushDownSorting) && (enumValue <= _canPushDownOnStoredProc))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the raw code. For codes 1 to 39 this undoes fromInt, so fromInt(p.value()) == p for
     * every shared constant p.
     */
    public int value() { return value; }

    // return a string for each enum
    public String toString()
    {
        // Starts empty, so a code with no name returns an empty string once the assertion in the
        // default branch has run.
        String result = "";
        // Each label returns the name of its constant; for example, quoteChars2 has code 19 and
        // returns the text quoteChars2.
        switch (value)
        {
        case _canPushDownSorting               : result = "canPushDownSorting"                ; break;
        case _canPushDownGrouping              : result = "canPushDownGrouping"               ; break;
        case _canPushDownSelection             : result = "canPushDownSelection"              ; break;
        case _canPushDownSelectIsNull          : result = "canPushDownSelectIsNull"           ; break;
        case _canPushDownOrSelections          : result = "canPushDownOrSelections"           ; break;
        case _canPushDownAggregation           : result = "canPushDownAggregation"            ; break;
        case _expressionsSupported             : result = "expressionsSupported"              ; break;
        case _canDoSelectDistinct              : result = "canDoSelectDistinct"               ; break;
        case _canShowSqlQuery                  : result = "canShowSqlQuery"                   ; break;
        case _canConnectAsynchronously         : result = "canConnectAsynchronously"          ; break;
        case _canExecuteAsynchronously         : result = "canExecuteAsynchronously"          ; break;
        case _canOpenDataFiles                 : result = "canOpenDataFiles"                  ; break;
        case _canUseConnectionStrings          : result = "canUseConnectionStrings"           ; break;
        case _canScrollRowsets                 : result = "canScrollRowsets"                  ; break;
        case _canUseBookmarks                  : result = "canUseBookmarks"                   ; break;
        case _supportedJoinTypes               : result = "supportedJoinTypes"                ; break;
        case _supportedLinkTypes               : result = "supportedLinkTypes"                ; break;
        case _quoteChars                       : result = "quoteChars"                        ; break;
        case _quoteChars2                      : result = "quoteChars2"                       ; break;
        case _quoteChars3                      : result = "quoteChars3"                       ; break;
        case _resourceVersion                  : result = "resourceVersion"                   ; break;
        case _isDatasourceAvailable            : result = "isDatasourceAvailable"             ; break;
        case _fetchValuesSequentially          : result = "fetchValuesSequentially"           ; break;
        case _canAttachToRowsets               : result = "canAttachToRowsets"                ; break;
        case _serverEquality                   : result = "serverEquality"                    ; break;
        case _canExecuteCommand                : result = "canExecuteCommand"                 ; break;
        case _applyInnerJoinsFirst             : result = "applyInnerJoinsFirst"              ; break;
        case _linksAreReadOnly                 : result = "linksAreReadOnly"                  ; break;
        case _tablesAreTableJoined             : result = "tablesAreTableJoined"              ; break;
        case _externalIndexesAreSupported      : result = "externalIndexesAreSupported"       ; break;
        case _sortLinksByJoinType              : result = "sortLinksByJoinType"               ; break;
        case _sortLinksByLevel                 : result = "sortLinksByLevel"                  ; break;
        case _avoidCyclicSmartLinks            : result = "avoidCyclicSmartLinks"             ; break;
        case _avoidManyToOneSmartLinks         : result = "avoidManyToOneSmartLinks"          ; break;
        case _canVerifyLightly                 : result = "canVerifyLightly"                  ; break;
        case _canHandleParameterizedCommand    : result = "canHandleParameterizedCommand"     ; break;
        case _canSupportExternalJoins          : result = "canSupportExternalJoins"           ; break;
        case _canSupportCustomQueryBuilder     : result = "canSupportCustomQueryBuilder"      ; break;
        case _canPushDownOnStoredProc          : result = "canPushDownOnStoredProc"           ; break;
        // Nothing is assigned here, so result keeps its empty starting value.
        default                                : CrystalAssert.ASSERT(false);
        }
        // A single exit point: every case stores into result and breaks, so all names return from
        // here.
        return result;
    }

    // used in switch statments
    public final static int _canPushDownSorting                 = 1 ;
    public final static int _canPushDownGrouping                = 2 ;
    public final static int _canPushDownSelection               = 3 ;
    public final static int _canPushDownSelectIsNull            = 4 ;
    public final static int _canPushDownOrSelections            = 5 ;
    public final static int _canPushDownAggregation             = 6 ;
    public final static int _expressionsSupported               = 7 ;
    public final static int _canDoSelectDistinct                = 8 ;
    public final static int _canShowSqlQuery                    = 9 ;
    public final static int _canConnectAsynchronously           = 10;
    public final static int _canExecuteAsynchronously           = 11;
    public final static int _canOpenDataFiles                   = 12;
    public final static int _canUseConnectionStrings            = 13;
    public final static int _canScrollRowsets                   = 14;
    public final static int _canUseBookmarks                    = 15;
    public final static int _supportedJoinTypes                 = 16;
    public final static int _supportedLinkTypes                 = 17;
    public final static int _quoteChars                         = 18;
    public final static int _quoteChars2                        = 19;
    public final static int _quoteChars3                        = 20;
    /**
     * Renumbering any code changes which constant fromInt returns for that int and which name
     * toString gives it.
     */
    public final static int _resourceVersion                    = 21;
    public final static int _isDatasourceAvailable              = 22;
    public final static int _fetchValuesSequentially            = 23;
    public final static int _canAttachToRowsets                 = 24;
    public final static int _serverEquality                     = 25;
    public final static int _canExecuteCommand                  = 26;
    public final static int _applyInnerJoinsFirst               = 27;
    public final static int _linksAreReadOnly                   = 28;
    public final static int _tablesAreTableJoined               = 29;
    public final static int _externalIndexesAreSupported        = 30;
    public final static int _sortLinksByJoinType                = 31;
    public final static int _sortLinksByLevel                   = 32;
    public final static int _avoidCyclicSmartLinks              = 33;
    public final static int _avoidManyToOneSmartLinks           = 34;
    public final static int _canVerifyLightly                   = 35;
    public final static int _canHandleParameterizedCommand      = 36;
    public final static int _canSupportExternalJoins            = 37;
    public final static int _canSupportCustomQueryBuilder       = 38;
    /**
     * The highest code, which isValidValue uses as its upper bound.
     */
    public final static int _canPushDownOnStoredProc            = 39;

    // represents the actual enums
    public final static ConnectionProperty canPushDownSorting               = new ConnectionProperty(_canPushDownSorting);
    public final static ConnectionProperty canPushDownGrouping              = new ConnectionProperty(_canPushDownGrouping);
    public final static ConnectionProperty canPushDownSelection             = new ConnectionProperty(_canPushDownSelection);
    public final static ConnectionProperty canPushDownSelectIsNull          = new ConnectionProperty(_canPushDownSelectIsNull);
    public final static ConnectionProperty canPushDownOrSelections          = new ConnectionProperty(_canPushDownOrSelections);
    public final static ConnectionProperty canPushDownAggregation           = new ConnectionProperty(_canPushDownAggregation);
    public final static ConnectionProperty expressionsSupported             = new ConnectionProperty(_expressionsSupported);
    public final static ConnectionProperty canDoSelectDistinct              = new ConnectionProperty(_canDoSelectDistinct);
    public final static ConnectionProperty canShowSqlQuery                  = new ConnectionProperty(_canShowSqlQuery);
    public final static ConnectionProperty canConnectAsynchronously         = new ConnectionProperty(_canConnectAsynchronously);
    public final static ConnectionProperty canExecuteAsynchronously         = new ConnectionProperty(_canExecuteAsynchronously);
    public final static ConnectionProperty canOpenDataFiles                 = new ConnectionProperty(_canOpenDataFiles);
    public final static ConnectionProperty canUseConnectionStrings          = new ConnectionProperty(_canUseConnectionStrings);
    public final static ConnectionProperty canScrollRowsets                 = new ConnectionProperty(_canScrollRowsets);
    public final static ConnectionProperty canUseBookmarks                  = new ConnectionProperty(_canUseBookmarks);
    public final static ConnectionProperty supportedJoinTypes               = new ConnectionProperty(_supportedJoinTypes);
    public final static ConnectionProperty supportedLinkTypes               = new ConnectionProperty(_supportedLinkTypes);
    public final static ConnectionProperty quoteChars                       = new ConnectionProperty(_quoteChars);
    public final static ConnectionProperty quoteChars2                      = new ConnectionProperty(_quoteChars2);
    public final static ConnectionProperty quoteChars3                      = new ConnectionProperty(_quoteChars3);
    public final static ConnectionProperty resourceVersion                  = new ConnectionProperty(_resourceVersion);
    public final static ConnectionProperty isDatasourceAvailable            = new ConnectionProperty(_isDatasourceAvailable);
    public final static ConnectionProperty fetchValuesSequentially          = new ConnectionProperty(_fetchValuesSequentially);
    public final static ConnectionProperty canAttachToRowsets               = new ConnectionProperty(_canAttachToRowsets);
    public final static ConnectionProperty serverEquality                   = new ConnectionProperty(_serverEquality);
    public final static ConnectionProperty canExecuteCommand                = new ConnectionProperty(_canExecuteCommand);
    public final static ConnectionProperty applyInnerJoinsFirst             = new ConnectionProperty(_applyInnerJoinsFirst);
    public final static ConnectionProperty linksAreReadOnly                 = new ConnectionProperty(_linksAreReadOnly);
    public final static ConnectionProperty tablesAreTableJoined             = new ConnectionProperty(_tablesAreTableJoined);
    public final static ConnectionProperty externalIndexesAreSupported      = new ConnectionProperty(_externalIndexesAreSupported);
    public final static ConnectionProperty sortLinksByJoinType              = new ConnectionProperty(_sortLinksByJoinType);
    public final static ConnectionProperty sortLinksByLevel                 = new ConnectionProperty(_sortLinksByLevel);
    public final static ConnectionProperty avoidCyclicSmartLinks            = new ConnectionProperty(_avoidCyclicSmartLinks);
    public final static ConnectionProperty avoidManyToOneSmartLinks         = new ConnectionProperty(_avoidManyToOneSmartLinks);
    public final static ConnectionProperty canVerifyLightly                 = new ConnectionProperty(_canVerifyLightly);
    public final static ConnectionProperty canHandleParameterizedCommand    = new ConnectionProperty(_canHandleParameterizedCommand);
    public final static ConnectionProperty canSupportExternalJoins          = new ConnectionProperty(_canSupportExternalJoins);
    public final static ConnectionProperty canSupportCustomQueryBuilder     = new ConnectionProperty(_canSupportCustomQueryBuilder);
    /**
     * The last constant. It must match the upper bound used in isValidValue.
     */
    public final static ConnectionProperty canPushDownOnStoredProc          = new ConnectionProperty(_canPushDownOnStoredProc);

    // stores enum value
    private final int value;
}
