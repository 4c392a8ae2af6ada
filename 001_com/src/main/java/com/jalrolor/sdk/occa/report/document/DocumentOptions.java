/*
 * Option bits for a document, each a distinct power of two so that several combine into one int
 * with bitwise OR; for example, _readOnly | _hasRowRestriction gives 9.
 */
package com.jalrolor.sdk.occa.report.document;

public final class DocumentOptions {
   public static final int _readOnly = 1;
   public static final int _hasSubreport = 2;
   public static final int _includeBinaryData = 4;
   public static final int _hasRowRestriction = 8;
   public static final int _hasColumnRestriction = 16;
   public static final int _hasDataConnectionRestriction = 32;
   public static final int _hasUserSpecificData = 64;
   public static final int _noDCPSupport = 128;
}
