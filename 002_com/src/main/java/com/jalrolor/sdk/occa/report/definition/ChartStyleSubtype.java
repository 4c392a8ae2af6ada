/*
 * Closed set of chart subtypes as singleton objects. Each carries an int code and can be converted
 * from its code or its name and back to its name. The public int constants hold the same codes as
 * the matching instances, so callers can switch on value(). Codes are grouped by tens, with bar at
 * 0 to 2, line at 10 to 12 and so on, and 1000 for unknown. from_int also accepts a few extra
 * alias codes that fold into existing subtypes, while from_string and toString form an exact name
 * round trip. Codes or names that are not recognised raise IndexOutOfBoundsException instead of
 * yielding unknown.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ChartStyleSubtype
{
    /**
     * Int mirrors of the instance codes below; changing a code means changing it here, in the
     * instance field, in from_int and in toString together.
     */
    public static final int _bar = 0;
    public static final int _barStacked = 1;
    public static final int _barPercent = 2;
    public static final int _line = 10;
    public static final int _lineStacked = 11;
    public static final int _linePercent = 12;
    /**
     * The area group begins at 20 with the stacked variant; no plain area subtype has a code.
     */
    public static final int _areaStacked = 20;
    public static final int _areaPercent = 21;
    /**
     * Code 31 has no constant of its own; from_int folds it into pie.
     */
    public static final int _pie = 30;
    public static final int _pieMultiple = 32;
    public static final int _pieProportionalMultiple = 33;
    public static final int _doughnut = 40;
    public static final int _doughnutMultiple = 41;
    public static final int _doughnutProportionalMultiple = 42;
    public static final int _threeDBar = 50;
    public static final int _threeDPyramid = 51;
    public static final int _threeDOctagon = 52;
    public static final int _threeDCutCorners = 53;
    public static final int _threeDSurface = 60;
    public static final int _threeDSurfaceWithSides = 61;
    public static final int _threeDSurfaceHoneycomb = 62;
    public static final int _scatter = 70;
    public static final int _radar = 80;
    public static final int _radarStacked = 81;
    public static final int _bubble = 90;
    public static final int _stockHighLow = 100;
    public static final int _stockhighLowOpenClose = 101;
    public static final int _numericBar = 110;
    public static final int _numericLine = 111;
    public static final int _numericArea = 112;
    public static final int _numericdateBar = 113;
    public static final int _numericdateLine = 114;
    public static final int _numericdateArea = 115;
    public static final int _gauge = 120;
    public static final int _gantt = 130;
    public static final int _funnel = 140;
    public static final int _histogram = 150;
    /**
     * Sentinel code for an unrecognised subtype, far outside the tens groups.
     */
    public static final int _unknown = 1000;
    /**
     * Every value has exactly one instance and the constructor is private, so instances obtained
     * from these fields, from_int or from_string can be compared with ==.
     */
    public static final ChartStyleSubtype bar = new ChartStyleSubtype(0);
    public static final ChartStyleSubtype barStacked = new ChartStyleSubtype(1);
    public static final ChartStyleSubtype barPercent = new ChartStyleSubtype(2);
    public static final ChartStyleSubtype line = new ChartStyleSubtype(10);
    public static final ChartStyleSubtype lineStacked = new ChartStyleSubtype(11);
    public static final ChartStyleSubtype linePercent = new ChartStyleSubtype(12);
    public static final ChartStyleSubtype areaStacked = new ChartStyleSubtype(20);
    public static final ChartStyleSubtype areaPercent = new ChartStyleSubtype(21);
    public static final ChartStyleSubtype pie = new ChartStyleSubtype(30);
    public static final ChartStyleSubtype pieMultiple = new ChartStyleSubtype(32);
    public static final ChartStyleSubtype pieProportionalMultiple = new ChartStyleSubtype(33);
    public static final ChartStyleSubtype doughnut = new ChartStyleSubtype(40);
    public static final ChartStyleSubtype doughnutMultiple = new ChartStyleSubtype(41);
    public static final ChartStyleSubtype doughnutProportionalMultiple = new ChartStyleSubtype(42);
    public static final ChartStyleSubtype threeDBar = new ChartStyleSubtype(50);
    public static final ChartStyleSubtype threeDPyramid = new ChartStyleSubtype(51);
    public static final ChartStyleSubtype threeDOctagon = new ChartStyleSubtype(52);
    public static final ChartStyleSubtype threeDCutCorners = new ChartStyleSubtype(53);
    public static final ChartStyleSubtype threeDSurface = new ChartStyleSubtype(60);
    public static final ChartStyleSubtype threeDSurfaceWithSides = new ChartStyleSubtype(61);
    public static final ChartStyleSubtype threeDSurfaceHoneycomb = new ChartStyleSubtype(62);
    public static final ChartStyleSubtype scatter = new ChartStyleSubtype(70);
    public static final ChartStyleSubtype radar = new ChartStyleSubtype(80);
    public static final ChartStyleSubtype radarStacked = new ChartStyleSubtype(81);
    public static final ChartStyleSubtype bubble = new ChartStyleSubtype(90);
    public static final ChartStyleSubtype stockHighLow = new ChartStyleSubtype(100);
    public static final ChartStyleSubtype stockhighLowOpenClose = new ChartStyleSubtype(101);
    public static final ChartStyleSubtype numericBar = new ChartStyleSubtype(110);
    public static final ChartStyleSubtype numericLine = new ChartStyleSubtype(111);
    public static final ChartStyleSubtype numericArea = new ChartStyleSubtype(112);
    public static final ChartStyleSubtype numericdateBar = new ChartStyleSubtype(113);
    public static final ChartStyleSubtype numericdateLine = new ChartStyleSubtype(114);
    public static final ChartStyleSubtype numericdateArea = new ChartStyleSubtype(115);
    public static final ChartStyleSubtype gauge = new ChartStyleSubtype(120);
    public static final ChartStyleSubtype gantt = new ChartStyleSubtype(130);
    public static final ChartStyleSubtype funnel = new ChartStyleSubtype(140);
    public static final ChartStyleSubtype histogram = new ChartStyleSubtype(150);
    public static final ChartStyleSubtype unknown = new ChartStyleSubtype(1000);
    /**
     * The initializer is always replaced, because the only constructor assigns the code passed in.
     */
    private int _value = 1000;

    private ChartStyleSubtype(int val)
    {
        this._value = val;
    }

    /**
     * Maps a stored code to its singleton. Alias codes fold into a base subtype, so for them the
     * round trip is not the identity: from_int(4).value() is 1, not 4.
     */
    public static final ChartStyleSubtype from_int(int value)
    {
        switch(value)
        {
            // Codes 3, 4 and 5 alias the three bar subtypes, each offset by 3 from its base code.
            case 0:
            case 3:
                return bar;

            case 1:
            case 4:
                return barStacked;

            case 2:
            case 5:
                return barPercent;

            // Likewise 13, 14 and 15 alias the three line subtypes.
            case 10:
            case 13:
                return line;

            case 11:
            case 14:
                return lineStacked;

            case 12:
            case 15:
                return linePercent;

            // 22 and 23 alias the two area subtypes, one step further than the line and bar offset
            // of 3.
            case 20:
            case 22:
                return areaStacked;

            case 21:
            case 23:
                return areaPercent;

            // 31 folds into plain pie, so from_int(31).value() is 30.
            case 30:
            case 31:
                return pie;

            case 32:
                return pieMultiple;

            case 33:
                return pieProportionalMultiple;

            case 40:
                return doughnut;

            case 41:
                return doughnutMultiple;

            case 42:
                return doughnutProportionalMultiple;

            case 50:
                return threeDBar;

            case 51:
                return threeDPyramid;

            case 52:
                return threeDOctagon;

            case 53:
                return threeDCutCorners;

            case 60:
                return threeDSurface;

            case 61:
                return threeDSurfaceWithSides;

            case 62:
                return threeDSurfaceHoneycomb;

            // 71 and 72 also fold into scatter, so all three codes read back as 70.
            case 70:
            case 71:
            case 72:
                return scatter;

            case 80:
                return radar;

            case 81:
                return radarStacked;

            case 90:
                return bubble;

            case 100:
                return stockHighLow;

            case 101:
                return stockhighLowOpenClose;

            case 110:
                return numericBar;

            case 111:
                return numericLine;

            case 112:
                return numericArea;

            case 113:
                return numericdateBar;

            case 114:
                return numericdateLine;

            case 115:
                return numericdateArea;

            case 120:
                return gauge;

            case 130:
                return gantt;

            case 140:
                return funnel;

            case 150:
                return histogram;

            // unknown is reached only by its exact code 1000; it is not a fallback for other
            // codes.
            case 1000:
                return unknown;

            // Codes missing from the list, such as 6, 24 or 999, land here, so a caller that reads
            // arbitrary codes gets this exception rather than unknown.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matches only the exact, case-sensitive names that toString produces; no aliases are
     * accepted, so "bar" throws. A null argument throws NullPointerException from the first equals
     * call, before any branch is taken.
     */
    public static final ChartStyleSubtype from_string(String string)
    {
        if(string.equals("Bar"))
        {
            return bar;
        }
        else if(string.equals("BarStacked"))
        {
            return barStacked;
        }
        else if(string.equals("BarPercent"))
        {
            return barPercent;
        }
        else if(string.equals("Line"))
        {
            return line;
        }
        else if(string.equals("LineStacked"))
        {
            return lineStacked;
        }
        else if(string.equals("LinePercent"))
        {
            return linePercent;
        }
        else if(string.equals("AreaStacked"))
        {
            return areaStacked;
        }
        else if(string.equals("AreaPercent"))
        {
            return areaPercent;
        }
        else if(string.equals("Pie"))
        {
            return pie;
        }
        else if(string.equals("PieMultiple"))
        {
            return pieMultiple;
        }
        else if(string.equals("PieProportionalMultiple"))
        {
            return pieProportionalMultiple;
        }
        else if(string.equals("Doughnut"))
        {
            return doughnut;
        }
        else if(string.equals("DoughnutMultiple"))
        {
            return doughnutMultiple;
        }
        else if(string.equals("DoughnutProportionalMultiple"))
        {
            return doughnutProportionalMultiple;
        }
        else if(string.equals("ThreeDBar"))
        {
            return threeDBar;
        }
        else if(string.equals("ThreeDPyramid"))
        {
            return threeDPyramid;
        }
        else if(string.equals("ThreeDOctagon"))
        {
            return threeDOctagon;
        }
        else if(string.equals("ThreeDCutCorners"))
        {
            return threeDCutCorners;
        }
        else if(string.equals("ThreeDSurface"))
        {
            return threeDSurface;
        }
        else if(string.equals("ThreeDSurfaceWithSides"))
        {
            return threeDSurfaceWithSides;
        }
        else if(string.equals("ThreeDSurfaceHoneycomb"))
        {
            return threeDSurfaceHoneycomb;
        }
        else if(string.equals("Scatter"))
        {
            return scatter;
        }
        else if(string.equals("Radar"))
        {
            return radar;
        }
        else if(string.equals("RadarStacked"))
        {
            return radarStacked;
        }
        else if(string.equals("Bubble"))
        {
            return bubble;
        }
        else if(string.equals("StockHighLow"))
        {
            return stockHighLow;
        }
        else if(string.equals("StockhighLowOpenClose"))
        {
            return stockhighLowOpenClose;
        }
        else if(string.equals("NumericBar"))
        {
            return numericBar;
        }
        else if(string.equals("NumericLine"))
        {
            return numericLine;
        }
        else if(string.equals("NumericArea"))
        {
            return numericArea;
        }
        else if(string.equals("NumericdateBar"))
        {
            // The lower-case d in the three Numericdate names likewise matches toString exactly.
            return numericdateBar;
        }
        else if(string.equals("NumericdateLine"))
        {
            return numericdateLine;
        }
        else if(string.equals("NumericdateArea"))
        {
            return numericdateArea;
        }
        else if(string.equals("Gauge"))
        {
            return gauge;
        }
        else if(string.equals("Gantt"))
        {
            return gantt;
        }
        else if(string.equals("Funnel"))
        {
            return funnel;
        }
        else if(string.equals("Histogram"))
        {
            return histogram;
        }
        else if(string.equals("Unknown"))
        {
            return unknown;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Inverse of from_string. Every code stored by an instance of this class has a case here, so
     * the null default is not reached for them. No instance stores an alias code, so aliases never
     * appear as names.
     */
    public String toString()
    {
        switch(this._value)
        {
            case 0:
                return "Bar";

            case 1:
                return "BarStacked";

            case 2:
                return "BarPercent";

            case 10:
                return "Line";

            case 11:
                return "LineStacked";

            case 12:
                return "LinePercent";

            case 20:
                return "AreaStacked";

            case 21:
                return "AreaPercent";

            case 30:
                return "Pie";

            case 32:
                return "PieMultiple";

            case 33:
                return "PieProportionalMultiple";

            case 40:
                return "Doughnut";

            case 41:
                return "DoughnutMultiple";

            case 42:
                return "DoughnutProportionalMultiple";

            case 50:
                return "ThreeDBar";

            case 51:
                return "ThreeDPyramid";

            case 52:
                return "ThreeDOctagon";

            case 53:
                return "ThreeDCutCorners";

            case 60:
                return "ThreeDSurface";

            case 61:
                return "ThreeDSurfaceWithSides";

            case 62:
                return "ThreeDSurfaceHoneycomb";

            case 70:
                return "Scatter";

            case 80:
                return "Radar";

            case 81:
                return "RadarStacked";

            case 90:
                return "Bubble";

            case 100:
                return "StockHighLow";

            case 101:
                return "StockhighLowOpenClose";

            case 110:
                return "NumericBar";

            case 111:
                return "NumericLine";

            case 112:
                return "NumericArea";

            case 113:
                return "NumericdateBar";

            case 114:
                return "NumericdateLine";

            case 115:
                return "NumericdateArea";

            case 120:
                return "Gauge";

            case 130:
                return "Gantt";

            case 140:
                return "Funnel";

            case 150:
                return "Histogram";

            case 1000:
                return "Unknown";

            default:
                return null;
        }
    }

    /**
     * Returns the canonical code; for a subtype obtained through an alias this is the base code,
     * e.g. 30 for from_int(31).
     */
    public int value()
    {
        return this._value;
    }
}
