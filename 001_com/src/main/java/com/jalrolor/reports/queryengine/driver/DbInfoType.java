/*
 * Defines a fixed set of driver information kinds as a type-safe constant class. Each code from 1
 * to 39 has an int constant and one shared DbInfoType instance, built in the static block.
 * fromValue turns a code into its shared instance, getValue turns an instance back into its code,
 * and toString gives the name of the instance field. isKnownValue tests a code without asserting,
 * so a caller holding an int from elsewhere can check it before calling fromValue. Adding a kind
 * means changing the int constant, the instance field, the static block, fromValue, isKnownValue
 * and toString together.
 */
package com.jalrolor.reports.queryengine.driver;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The class is final and its constructor is private, so outside code cannot subclass it or create
 * instances; extra instances arise only in the fallback of fromValue.
 */
public final class DbInfoType
{
    /**
     * Codes run without gaps from 1 to 39. The same numbers appear as case labels in fromValue,
     * isKnownValue and toString, so renumbering must change all of them.
     */
    public static final int CAN_PUSH_DOWN_SORTING = 1;
    public static final int CAN_PUSH_DOWN_GROUPING = 2;
    public static final int CAN_PUSH_DOWN_SELECTION = 3;
    public static final int CAN_PUSH_DOWN_SELECT_IS_NULL = 4;
    public static final int CAN_PUSH_DOWN_OR_SELECTIONS = 5;
    public static final int CAN_PUSH_DOWN_AGGREGATION = 6;
    public static final int EXPRESSIONS_SUPPORTED = 7;
    public static final int CAN_DO_SELECT_DISTINCT = 8;
    public static final int CAN_SHOW_SQL_QUERY = 9;
    public static final int CAN_CONNECT_ASYNCHRONOUSLY = 10;
    public static final int CAN_EXECUTE_ASYNCHRONOUSLY = 11;
    public static final int CAN_OPEN_DATA_FILES = 12;
    public static final int CAN_USE_CONNECTION_STRINGS = 13;
    public static final int CAN_SCROLL_ROWSETS = 14;
    public static final int CAN_USE_BOOKMARKS = 15;
    public static final int SUPPORTED_JOIN_TYPES = 16;
    public static final int SUPPORTED_LINK_TYPES = 17;
    public static final int QUOTE_CHARS = 18;
    public static final int QUOTE_CHARS_2 = 19;
    public static final int QUOTE_CHARS_3 = 20;
    public static final int RESOURCE_VERSION = 21;
    public static final int IS_DATASOURCE_AVAILABLE = 22;
    public static final int FETCH_VALUES_SEQUENTIALLY = 23;
    public static final int CAN_ATTACH_TO_ROWSETS = 24;
    public static final int SERVER_EQUALITY = 25;
    public static final int CAN_EXECUTE_COMMAND = 26;
    public static final int APPLY_INNER_JOINS_FIRST = 27;
    public static final int LINKS_ARE_READ_ONLY = 28;
    public static final int TABLES_ARE_TABLE_JOINED = 29;
    public static final int EXTERNAL_INDEXES_ARE_SUPPORTED = 30;
    public static final int SORT_LINKS_BY_JOIN_TYPE = 31;
    public static final int CAN_SUPPORT_CUSTOM_QUERY_BUILDER = 32;
    public static final int SORT_LINKS_BY_LEVEL = 33;
    public static final int AVOID_CYCLIC_SMART_LINKS = 34;
    public static final int AVOID_MANY_TO_ONE_SMART_LINKS = 35;
    public static final int CAN_VERIFY_LIGHTLY = 36;
    public static final int CAN_HANDLE_PARAMETERIZED_COMMAND = 37;
    public static final int CAN_SUPPORT_EXTERNAL_JOINS = 38;
    /** Whether the driver reports its join types and quote characters without a connection. */
    public static final int JOIN_INFO_WITHOUT_CONNECTION = 39;
    /**
     * One shared instance per code, assigned in the static block. equals is not overridden, so
     * comparing instances with == gives the expected answer only for these shared objects.
     */
    public static final DbInfoType canPushDownSorting;
    public static final DbInfoType canPushDownGrouping;
    public static final DbInfoType canPushDownSelection;
    public static final DbInfoType canPushDownSelectIsNull;
    public static final DbInfoType canPushDownOrSelections;
    public static final DbInfoType canPushDownAggregation;
    public static final DbInfoType expressionsSupported;
    public static final DbInfoType canDoSelectDistinct;
    public static final DbInfoType canShowSqlQuery;
    public static final DbInfoType canConnectAsynchronously;
    public static final DbInfoType canExecuteAsynchronously;
    public static final DbInfoType canOpenDataFiles;
    public static final DbInfoType canUseConnectionStrings;
    public static final DbInfoType canScrollRowsets;
    public static final DbInfoType canUseBookmarks;
    public static final DbInfoType supportedJoinTypes;
    public static final DbInfoType supportedLinkTypes;
    public static final DbInfoType quoteChars;
    public static final DbInfoType quoteChars2;
    public static final DbInfoType quoteChars3;
    public static final DbInfoType resourceVersion;
    public static final DbInfoType isDatasourceAvailable;
    public static final DbInfoType fetchValuesSequentially;
    public static final DbInfoType canAttachToRowsets;
    public static final DbInfoType serverEquality;
    public static final DbInfoType canExecuteCommand;
    public static final DbInfoType applyInnerJoinsFirst;
    public static final DbInfoType linksAreReadOnly;
    public static final DbInfoType tablesAreTableJoined;
    public static final DbInfoType externalIndexesAreSupported;
    public static final DbInfoType sortLinksByJoinType;
    public static final DbInfoType canSupportCustomQueryBuilder;
    public static final DbInfoType sortLinksByLevel;
    public static final DbInfoType avoidCyclicSmartLinks;
    public static final DbInfoType avoidManyToOneSmartLinks;
    public static final DbInfoType canVerifyLightly;
    public static final DbInfoType canHandleParameterizedCommand;
    public static final DbInfoType canSupportExternalJoins;
    public static final DbInfoType joinInfoWithoutConnection;
    /**
     * The code this instance stands for; it cannot change after construction.
     */
    private final int value;
    
    /**
     * Private, so the static block and fromValue are the only places where instances are made.
     */
    private DbInfoType(final int value) {
        this.value = value;
    }
    
    /**
     * Maps a code to its shared instance. For example, fromValue(18) returns quoteChars, whose
     * getValue() is 18 and whose toString() is "quoteChars", so fromValue(x.getValue()) == x holds
     * for every shared instance.
     */
    public static DbInfoType fromValue(final int value) {
        switch (value) {
            // Cases follow code order from 1 to 39, and each returns the instance the static block
            // created with the same number.
            case 1: {
                return DbInfoType.canPushDownSorting;
            }
            case 2: {
                return DbInfoType.canPushDownGrouping;
            }
            case 3: {
                return DbInfoType.canPushDownSelection;
            }
            case 4: {
                return DbInfoType.canPushDownSelectIsNull;
            }
            case 5: {
                return DbInfoType.canPushDownOrSelections;
            }
            case 6: {
                return DbInfoType.canPushDownAggregation;
            }
            case 7: {
                return DbInfoType.expressionsSupported;
            }
            case 8: {
                return DbInfoType.canDoSelectDistinct;
            }
            case 9: {
                return DbInfoType.canShowSqlQuery;
            }
            case 10: {
                return DbInfoType.canConnectAsynchronously;
            }
            case 11: {
                return DbInfoType.canExecuteAsynchronously;
            }
            case 12: {
                return DbInfoType.canOpenDataFiles;
            }
            case 13: {
                return DbInfoType.canUseConnectionStrings;
            }
            case 14: {
                return DbInfoType.canScrollRowsets;
            }
            case 15: {
                return DbInfoType.canUseBookmarks;
            }
            case 16: {
                return DbInfoType.supportedJoinTypes;
            }
            case 17: {
                return DbInfoType.supportedLinkTypes;
            }
            case 18: {
                return DbInfoType.quoteChars;
            }
            case 19: {
                return DbInfoType.quoteChars2;
            }
            case 20: {
                return DbInfoType.quoteChars3;
            }
            case 21: {
                return DbInfoType.resourceVersion;
            }
            case 22: {
                return DbInfoType.isDatasourceAvailable;
            }
            case 23: {
                return DbInfoType.fetchValuesSequentially;
            }
            case 24: {
                return DbInfoType.canAttachToRowsets;
            }
            case 25: {
                return DbInfoType.serverEquality;
            }
            case 26: {
                return DbInfoType.canExecuteCommand;
            }
            case 27: {
                return DbInfoType.applyInnerJoinsFirst;
            }
            case 28: {
                return DbInfoType.linksAreReadOnly;
            }
            case 29: {
                return DbInfoType.tablesAreTableJoined;
            }
            case 30: {
                return DbInfoType.externalIndexesAreSupported;
            }
            case 31: {
                return DbInfoType.sortLinksByJoinType;
            }
            case 32: {
                return DbInfoType.canSupportCustomQueryBuilder;
            }
            case 33: {
                return DbInfoType.sortLinksByLevel;
            }
            case 34: {
                return DbInfoType.avoidCyclicSmartLinks;
            }
            case 35: {
                return DbInfoType.avoidManyToOneSmartLinks;
            }
            case 36: {
                return DbInfoType.canVerifyLightly;
            }
            case 37: {
                return DbInfoType.canHandleParameterizedCommand;
            }
            case 38: {
                return DbInfoType.canSupportExternalJoins;
            }
            case 39: {
                return DbInfoType.joinInfoWithoutConnection;
            }
            // An unknown code trips the assertion and still produces a fresh instance. For
            // example, calling fromValue(40) twice yields two distinct objects that are not == to
            // each other or to any shared constant.
            default: {
                CrystalAssert.assertTrue(false);
                // The fallback instance keeps the given code, so getValue still returns it even
                // though toString does not recognise it.
                return new DbInfoType(value);
            }
        }
    }
    
    /**
     * Covers the same code range as fromValue but returns false instead of asserting, e.g.
     * isKnownValue(0) and isKnownValue(40) are false and isKnownValue(39) is true.
     */
    public static boolean isKnownValue(final int i) {
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            // All 39 codes fall through to true. This list must match the cases in fromValue, or
            // isKnownValue would approve a code that fromValue asserts on.
            case 39: {
                return true;
            }
            // Zero, negative codes and any code above 39 end here.
            default: {
                return false;
            }
        }
    }
    
    /**
     * Returns the code, which matches one of the int constants above and can be passed back to
     * fromValue.
     */
    public int getValue() {
        return this.value;
    }
    
    /**
     * Returns the name of the instance field for the code, e.g. "supportedJoinTypes" for 16.
     */
    @Override
    public String toString() {
        switch (this.value) {
            case 1: {
                return "canPushDownSorting";
            }
            case 2: {
                return "canPushDownGrouping";
            }
            case 3: {
                return "canPushDownSelection";
            }
            case 4: {
                return "canPushDownSelectIsNull";
            }
            case 5: {
                return "canPushDownOrSelections";
            }
            case 6: {
                return "canPushDownAggregation";
            }
            case 7: {
                return "expressionsSupported";
            }
            case 8: {
                return "canDoSelectDistinct";
            }
            case 9: {
                return "canShowSqlQuery";
            }
            case 10: {
                return "canConnectAsynchronously";
            }
            case 11: {
                return "canExecuteAsynchronously";
            }
            case 12: {
                return "canOpenDataFiles";
            }
            case 13: {
                return "canUseConnectionStrings";
            }
            case 14: {
                return "canScrollRowsets";
            }
            case 15: {
                return "canUseBookmarks";
            }
            case 16: {
                return "supportedJoinTypes";
            }
            case 17: {
                return "supportedLinkTypes";
            }
            case 18: {
                return "quoteChars";
            }
            case 19: {
                return "quoteChars2";
            }
            case 20: {
                return "quoteChars3";
            }
            case 21: {
                return "resourceVersion";
            }
            case 22: {
                return "isDatasourceAvailable";
            }
            case 23: {
                return "fetchValuesSequentially";
            }
            case 24: {
                return "canAttachToRowsets";
            }
            case 25: {
                return "serverEquality";
            }
            case 26: {
                return "canExecuteCommand";
            }
            case 27: {
                return "applyInnerJoinsFirst";
            }
            case 28: {
                return "linksAreReadOnly";
            }
            case 29: {
                return "tablesAreTableJoined";
            }
            case 30: {
                return "externalIndexesAreSupported";
            }
            case 31: {
                return "sortLinksByJoinType";
            }
            case 32: {
                return "canSupportCustomQueryBuilder";
            }
            case 33: {
                return "sortLinksByLevel";
            }
            case 34: {
                return "avoidCyclicSmartLinks";
            }
            case 35: {
                return "avoidManyToOneSmartLinks";
            }
            case 36: {
                return "canVerifyLightly";
            }
            case 37: {
                return "canHandleParameterizedCommand";
            }
            case 38: {
                return "canSupportExternalJoins";
            }
            case 39: {
                return "joinInfoWithoutConnection";
            }
            // Only instances created by the fallback in fromValue reach this branch; after the
            // assertion they print as an empty string, as code 40 would.
            default: {
                CrystalAssert.assertTrue(false);
                return "";
            }
        }
    }
    
    static {
        // Runs once when the class is initialised. Afterwards each instance field holds a
        // DbInfoType whose value equals its int constant, e.g. canPushDownSorting has value 1, and
        // CAN_PUSH_DOWN_SORTING is 1.
        canPushDownSorting = new DbInfoType(1);
        canPushDownGrouping = new DbInfoType(2);
        canPushDownSelection = new DbInfoType(3);
        canPushDownSelectIsNull = new DbInfoType(4);
        canPushDownOrSelections = new DbInfoType(5);
        canPushDownAggregation = new DbInfoType(6);
        expressionsSupported = new DbInfoType(7);
        canDoSelectDistinct = new DbInfoType(8);
        canShowSqlQuery = new DbInfoType(9);
        canConnectAsynchronously = new DbInfoType(10);
        canExecuteAsynchronously = new DbInfoType(11);
        canOpenDataFiles = new DbInfoType(12);
        canUseConnectionStrings = new DbInfoType(13);
        canScrollRowsets = new DbInfoType(14);
        canUseBookmarks = new DbInfoType(15);
        supportedJoinTypes = new DbInfoType(16);
        supportedLinkTypes = new DbInfoType(17);
        quoteChars = new DbInfoType(18);
        quoteChars2 = new DbInfoType(19);
        quoteChars3 = new DbInfoType(20);
        resourceVersion = new DbInfoType(21);
        isDatasourceAvailable = new DbInfoType(22);
        fetchValuesSequentially = new DbInfoType(23);
        canAttachToRowsets = new DbInfoType(24);
        serverEquality = new DbInfoType(25);
        canExecuteCommand = new DbInfoType(26);
        applyInnerJoinsFirst = new DbInfoType(27);
        linksAreReadOnly = new DbInfoType(28);
        tablesAreTableJoined = new DbInfoType(29);
        externalIndexesAreSupported = new DbInfoType(30);
        sortLinksByJoinType = new DbInfoType(31);
        canSupportCustomQueryBuilder = new DbInfoType(32);
        sortLinksByLevel = new DbInfoType(33);
        avoidCyclicSmartLinks = new DbInfoType(34);
        avoidManyToOneSmartLinks = new DbInfoType(35);
        canVerifyLightly = new DbInfoType(36);
        canHandleParameterizedCommand = new DbInfoType(37);
        canSupportExternalJoins = new DbInfoType(38);
        // This is the last code assigned. JOIN_INFO_WITHOUT_CONNECTION is 39, the highest code
        // accepted by fromValue, isKnownValue and toString.
        joinInfoWithoutConnection = new DbInfoType(39);
    }
}
