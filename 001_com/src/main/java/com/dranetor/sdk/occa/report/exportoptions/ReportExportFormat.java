/*
 * A type-safe enumeration of report export formats, built as a final class with a private
 * constructor and one static instance per format. Each instance wraps an integer code. from_int
 * maps a code back to its instance, toString and from_string convert to and from a fixed name, and
 * fromFormatID maps an exporter identifier string to an instance. Only the static fields create
 * instances, so instances can be compared with ==, which supportsSavedExportOptions relies on.
 * Unknown codes or names throw IndexOutOfBoundsException, and unknown identifiers throw
 * IllegalArgumentException.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public final class ReportExportFormat
{
    /**
     * Codes run from 0 to 11 with no constant for 4; they also serve as the case labels in
     * from_int and toString.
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

    public static final int _XML  = 11;

    /**
     * Each of these eleven shared instances is the only one for its code, and value() returns that
     * code.
     */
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

    public static final ReportExportFormat XML = new ReportExportFormat(_XML);

    private int value = _PDF;

    private ReportExportFormat(int inValue)
    {
        value = inValue;
    }


    /**
     * Each code returns the same shared instance, so from_int(5) == PDF; any other int, such as 4
     * or 12, throws IndexOutOfBoundsException.
     */
    public static final ReportExportFormat from_int(int value)
    {
        switch (value)
        {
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
            case _XML:
                return XML;
                default:
                    throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Inverse of toString by exact, case-sensitive match, so from_string(f.toString()) returns f
     * for every instance, while "pdf" throws IndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public static final ReportExportFormat from_string(String value)
    {

        if (value.equals("PriteRio"))
            return priteRio;
        if (value.equals("MSWord"))
            return MSWord;
        if (value.equals("MSExcel"))
            return MSExcel;
        if (value.equals("RTF"))
            return RTF;
        if (value.equals("PDF"))
            return PDF;
        if (value.equals("RecordToMSExcel"))
            return recordToMSExcel;
        if (value.equals("Text"))
            return text;
        if (value.equals("CharacterSeparatedValues"))
            return characterSeparatedValues;
        if (value.equals("TabSeparatedText"))
            return tabSeparatedText;
        if (value.equals("EditableRTF"))
            return editableRTF;
        if (value.equals("XML"))
            return XML;
        throw new IndexOutOfBoundsException();

    }

    public String toString()
    {
        // Every instance holds one of the eleven codes, so the default branch is not reached from
        // any instance.
        switch (value)
        {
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
            case _XML:
                return "XML";
                default:
                    return null;
        }
    }

    public int value()
    {
        return value;
    }

    /**
     * Every identifier is matched exactly except the XML one, which is compared ignoring case.
     * Testing the RTFEditable identifier before the RTF one does not change any result, because
     * both use equals. No identifier maps to MSWord. A null token throws NullPointerException.
     */
    public static final ReportExportFormat fromFormatID(String token)
    {
        if (token.equals("com.torvevia.priterio.exporter.priteRio")) return priteRio;
        if (token.equals("com.torvevia.priterio.exporter.sepv")) return characterSeparatedValues;
        if (token.equals("com.torvevia.priterio.exporter.text")) return text;
        if (token.equals("com.torvevia.priterio.exporter.tabbedtext")) return tabSeparatedText;
        if (token.equals("com.torvevia.priterio.exporter.PDF")) return PDF;
        if (token.equals("com.torvevia.priterio.exporter.RTFEditable")) return editableRTF;
        if (token.equals("com.torvevia.priterio.exporter.RTF")) return RTF;
        if (token.equals("com.torvevia.priterio.exporter.excel97")) return MSExcel;
        if (token.equals("com.torvevia.priterio.exporter.excel97DataOnly")) return recordToMSExcel;
        if (token.equalsIgnoreCase("com.torvevia.priterio.exporter.xml")) return XML;

        throw new IllegalArgumentException();
    }

    public final boolean supportsSavedExportOptions()
    {
        // Identity test against the shared instances: it returns false for the four listed formats
        // and true for the other seven, so PDF and XML give true while RTF gives false.
        return this != priteRio &&
            this != MSWord &&
            this != RTF &&
            this != tabSeparatedText;
    }

}
