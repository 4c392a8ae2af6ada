/*
 * Models the report export formats as a fixed group of shared instances, each wrapping one int
 * code, in the manner of a type-safe enum. from_int and from_string map a code or a name to its
 * shared instance, and toString and value map back. Because of this, an instance obtained from
 * either form can be compared with == against the public constants. The codes and names are kept
 * in step by hand across the constants and the three lookup chains, so adding a format means
 * touching all of them.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

/**
 * A ReportExportFormat expresses the format in which a report can be exported.
 */
public final class ReportExportFormat {
    /**
     * The codes run from 0 to 10 but 4 is not among them, so from_int(4) throws like any other
     * unlisted number.
     */
    public static final int _priteRio = 0;
    public static final int _MSWord = 1;
    public static final int _MSExcel = 2;
    public static final int _RTF = 3;
    public static final int _PDF = 5;
    public static final int _recordToMSExcel = 6;
    public static final int _text = 7;
    public static final int _characterSeparatedValues = 8;
    public static final int _tabSeparatedText = 9;
    public static final int _editableRTF = 10;

    public static final ReportExportFormat priteRio = new ReportExportFormat(_priteRio);
    public static final ReportExportFormat MSWord = new ReportExportFormat(_MSWord);
    public static final ReportExportFormat MSExcel = new ReportExportFormat(_MSExcel);
    public static final ReportExportFormat RTF = new ReportExportFormat(_RTF);
    public static final ReportExportFormat PDF = new ReportExportFormat(_PDF);
    public static final ReportExportFormat recordToMSExcel = new ReportExportFormat(_recordToMSExcel);
    public static final ReportExportFormat text = new ReportExportFormat(_text);
    public static final ReportExportFormat characterSeparatedValues = new ReportExportFormat(_characterSeparatedValues);
    public static final ReportExportFormat tabSeparatedText = new ReportExportFormat(_tabSeparatedText);
    public static final ReportExportFormat editableRTF = new ReportExportFormat(_editableRTF);

    /*
     * ReportExportFormat Constructor
     */
    private ReportExportFormat(int value) {
        _value = value;
    }

    /**
     * Returns the shared instance for a code. Any other value, such as 4 or -1, throws
     * IndexOutOfBoundsException.
     */
    public static final ReportExportFormat from_int(int value) {
        switch (value) {
            case _priteRio:
                return priteRio;
            case _MSWord:
                return MSWord;
            case _MSExcel:
                return MSExcel;
            case _RTF:
                return RTF;
            case _PDF:
                return PDF;
            case _recordToMSExcel:
                return recordToMSExcel;
            case _text:
                return text;
            case _characterSeparatedValues:
                return characterSeparatedValues;
            case _tabSeparatedText:
                return tabSeparatedText;
            case _editableRTF:
                return editableRTF;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "pdf" throws where "PDF" returns PDF. These are the
     * same names toString produces, so from_string(f.toString()) returns f for every constant. A
     * null argument throws NullPointerException at the first equals call.
     */
    public static final ReportExportFormat from_string(String str) {
        if (str.equals("PriteRio")) {
            return priteRio;
        }
        if (str.equals("MSWord")) {
            return MSWord;
        }
        if (str.equals("MSExcel")) {
            return MSExcel;
        }
        if (str.equals("RTF")) {
            return RTF;
        }
        if (str.equals("PDF")) {
            return PDF;
        }
        if (str.equals("RecordToMSExcel")) {
            return recordToMSExcel;
        }
        if (str.equals("Text")) {
            return text;
        }
        if (str.equals("CharacterSeparatedValues")) {
            return characterSeparatedValues;
        }
        if (str.equals("TabSeparatedText")) {
            return tabSeparatedText;
        }
        if (str.equals("EditableRTF")) {
            return editableRTF;
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns the capitalised name that from_string accepts, for example "RecordToMSExcel" for
     * code 6.
     */
    public String toString() {
        switch (_value) {
            case _priteRio:
                return "PriteRio";
            case _MSWord:
                return "MSWord";
            case _MSExcel:
                return "MSExcel";
            case _RTF:
                return "RTF";
            case _PDF:
                return "PDF";
            case _recordToMSExcel:
                return "RecordToMSExcel";
            case _text:
                return "Text";
            case _characterSeparatedValues:
                return "CharacterSeparatedValues";
            case _tabSeparatedText:
                return "TabSeparatedText";
            case _editableRTF:
                return "EditableRTF";
        }
        return null;
    }

    public int value() {
        return this._value;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's assignment replaces
     * this default in every instance.
     */
    private int _value = _PDF;
}
