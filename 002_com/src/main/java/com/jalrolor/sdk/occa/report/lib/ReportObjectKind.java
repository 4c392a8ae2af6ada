/*
 * Type-safe enumeration of report object kinds: thirteen shared instances, each pairing an int
 * code with a display name, plus matching _-prefixed int constants usable as switch case labels.
 * from_int and from_string map codes and names back to those instances, while toString and value
 * map the other way. The constructor is private, so these are the only instances and kinds can be
 * compared with ==.
 */
package com.jalrolor.sdk.occa.report.lib;

public final class ReportObjectKind
{
    public static final int _invalid = 0;
    public static final int _field = 1;
    public static final int _text = 2;
    public static final int _line = 3;
    public static final int _box = 4;
    public static final int _subreport = 5;
    public static final int _picture = 6;
    public static final int _chart = 7;
    public static final int _crosstab = 8;
    public static final int _blobField = 9;
    public static final int _map = 10;
    public static final int _olapGrid = 11;
    public static final int _fieldHeading = 12;
    public static final ReportObjectKind invalid = new ReportObjectKind(0);
    public static final ReportObjectKind field = new ReportObjectKind(1);
    public static final ReportObjectKind text = new ReportObjectKind(2);
    public static final ReportObjectKind line = new ReportObjectKind(3);
    public static final ReportObjectKind box = new ReportObjectKind(4);
    public static final ReportObjectKind subreport = new ReportObjectKind(5);
    public static final ReportObjectKind picture = new ReportObjectKind(6);
    public static final ReportObjectKind chart = new ReportObjectKind(7);
    public static final ReportObjectKind crosstab = new ReportObjectKind(8);
    public static final ReportObjectKind blobField = new ReportObjectKind(9);
    public static final ReportObjectKind map = new ReportObjectKind(10);
    public static final ReportObjectKind olapGrid = new ReportObjectKind(11);
    public static final ReportObjectKind fieldHeading = new ReportObjectKind(12);
    /**
     * Code of this kind, fixed by the constructor and returned by value.
     */
    private int _value = 0;

    private ReportObjectKind(int poValue)
    {
        this._value = poValue;
    }

    /**
     * Returns the shared instance rather than a new one, so from_int(7) == chart. Codes outside 0
     * to 12 throw IndexOutOfBoundsException.
     */
    public static final ReportObjectKind from_int(int poValue)
    {
        switch(poValue)
        {
        case 0:
            return invalid;

        case 1:
            return field;

        case 2:
            return text;

        case 3:
            return line;

        case 4:
            return box;

        case 5:
            return subreport;

        case 6:
            return picture;

        case 7:
            return chart;

        case 8:
            return crosstab;

        case 9:
            return blobField;

        case 10:
            return map;

        case 11:
            return olapGrid;

        case 12:
            return fieldHeading;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matching is exact and case-sensitive, and the accepted names are exactly those that toString
     * produces, so from_string(k.toString()) returns k. A name such as "field" or any unknown name
     * throws IndexOutOfBoundsException, and a null argument throws NullPointerException.
     */
    public static final ReportObjectKind from_string(String poValue)
    {
        if(poValue.equals("Invalid"))
            return invalid;
        if(poValue.equals("Field"))
            return field;
        if(poValue.equals("Text"))
            return text;
        if(poValue.equals("Line"))
            return line;
        if(poValue.equals("Box"))
            return box;
        if(poValue.equals("Subreport"))
            return subreport;
        if(poValue.equals("Picture"))
            return picture;
        if(poValue.equals("Chart"))
            return chart;
        if(poValue.equals("Crosstab"))
            return crosstab;
        if(poValue.equals("BlobField"))
            return blobField;
        if(poValue.equals("Map"))
            return map;
        if(poValue.equals("OlapGrid"))
            return olapGrid;
        if(poValue.equals("FieldHeading"))
            return fieldHeading;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(_value)
        {
        case 0:
            return "Invalid";

        case 1:
            return "Field";

        case 2:
            return "Text";

        case 3:
            return "Line";

        case 4:
            return "Box";

        case 5:
            return "Subreport";

        case 6:
            return "Picture";

        case 7:
            return "Chart";

        case 8:
            return "Crosstab";

        case 9:
            return "BlobField";

        case 10:
            return "Map";

        case 11:
            return "OlapGrid";

        case 12:
            return "FieldHeading";
        }
        // No existing instance reaches this line, because each of the thirteen codes has a case
        // above.
        return null;
    }

    public int value()
    {
        return _value;
    }
}
