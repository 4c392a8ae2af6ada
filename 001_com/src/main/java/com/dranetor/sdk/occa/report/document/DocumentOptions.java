/*
 * Integer flag constants, each a distinct power of two from 1 to 128, so they can be OR-combined
 * and tested with AND without overlap.
 */
package com.dranetor.sdk.occa.report.document;

public final class DocumentOptions
{
    public static final int _readOnly = 1;
    public static final int _hasSubreport = 2;
    public static final int _includeBinaryData = 4;
    public static final int _hasRowRestriction = 8;
    public static final int _hasColumnRestriction = 16;
    public static final int _hasDataConnectionRestriction = 32;
    public static final int _hasUserSpecificData = 64;
    public static final int _noDCPSupport = 128;
}
