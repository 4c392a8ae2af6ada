/*
 * Enumerates thirteen kinds of report object as fixed instances, each paired with an int code from
 * 0 to 12 and a display name. from_int and from_string map codes and names back to the shared
 * instances, and value and toString give them out again. For each instance k, both
 * from_int(k.value()) and from_string(k.toString()) therefore return k itself. The constructor is
 * private, so these are the only instances and == can compare kinds.
 */
package com.jalrolor.sdk.occa.report.lib;

public final class ReportObjectKind
{
    /**
     * Int codes for use in switch statements; each matches the value held by the instance of the
     * same name below.
     */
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
     * Always set by the constructor, so the initializer is overwritten.
     */
    private int kindValue = 0;

    private ReportObjectKind(int kindValue)
    {
        this.kindValue = kindValue;
    }

    /**
     * Codes outside 0 to 12 throw IndexOutOfBoundsException rather than returning invalid; for
     * example from_int(7) returns chart and from_int(13) throws.
     */
    public static final ReportObjectKind from_int(int value)
    {
        switch (value)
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
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching uses String.equals, so it is case-sensitive: "Chart" returns chart but "chart"
     * throws IndexOutOfBoundsException, and a null name throws NullPointerException.
     */
    public static final ReportObjectKind from_string(String name)
    {
        if (name.equals ("Invalid"))
        {
            return invalid;
        }
        else if (name.equals ("Field"))
        {
            return field;
        }
        else if (name.equals ("Text"))
        {
            return text;
        }
        else if (name.equals ("Line"))
        {
            return line;
        }
        else if (name.equals ("Box"))
        {
            return box;
        }
        else if (name.equals ("Subreport"))
        {
            return subreport;
        }
        else if (name.equals ("Picture"))
        {
            return picture;
        }
        else if (name.equals ("Chart"))
        {
            return chart;
        }
        else if (name.equals ("Crosstab"))
        {
            return crosstab;
        }
        else if (name.equals ("BlobField"))
        {
            return blobField;
        }
        else if (name.equals ("Map"))
        {
            return map;
        }
        else if (name.equals ("OlapGrid"))
        {
            return olapGrid;
        }
        else if (name.equals ("FieldHeading"))
        {
            return fieldHeading;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
	public String toString()
    {
        // Every instance holds a code from 0 to 12, so none of them reaches the null default.
        switch (this.kindValue)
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
            default:
                return null;
        }
    }

    public int value()
    {
        return this.kindValue;
    }
}
