/*
 * Describes a chart's kind as integer codes and flags: major, minor and riser type, y-axis count,
 * and axis and layout flags. It maps those codes to a ChartEnums type and subtype and to a default
 * chart resource, and it builds them from a ChartStyle or a PFJChartType. Callers build instances
 * through the static factories. Each factory checks the minor or riser code, fills only the fields
 * that kind needs and leaves the rest at the reset defaults; an unaccepted code makes it assert
 * and return null. getType and getSubtype switch on majorType first, then use riserType, the axis
 * flags, minorType and two boolean arguments to choose the result, and the nested classes hold the
 * codes those switches test.
 */
package com.jalrolor.reports.reportdefinition;

import com.torvevia.visualization.pfjgraphics.PFJChartType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.ChartEnums;

import java.net.URL;

public class ChartType implements Cloneable {
    /**
     * Major chart kind as a MajorType code; -1 until a factory or fromPFJChartType sets it, and
     * the first switch key of getType, getSubtype and getDefaultChartUrl.
     */
    public int majorType;
    /**
     * Variant within the major kind; the codes are shared across kinds, and each factory accepts
     * only some of them, e.g. 0, 2 or 3 for a bar.
     */
    public int minorType;
    /**
     * For majorType 7 this splits 3D riser from 3D surface in getType and picks the exact 3D
     * subtype in getSubtype; the bar, line and area factories set 0, 1 and 2.
     */
    public int riserType;
    /**
     * Read by getSubtype only for scatter charts, where 2 gives the dual-axis subtype and 1 the
     * plain one; any other count falls to DEFAULT.
     */
    public int yAxisCount;
    /**
     * Together with proportional this chooses among the multiple pie and doughnut subtypes; a
     * single pie or doughnut ignores proportional.
     */
    public boolean multiple;
    /**
     * For bar, line and area either axis flag makes getType report NUMERIC and overrides minorType
     * in getSubtype; createBar, createLine and createArea set at most one of the two.
     */
    public boolean numericAxis;
    public boolean dateAxis;
    public boolean biPolar;
    public boolean vertical;
    public boolean proportional;
    /**
     * Chart-kind codes that ChartStyle's predicates test (7 pie, 4/5 bar, 8 stock, 9 bubble, 0/1
     * vertical; subtype 2 percent); kept apart from majorType, whose codes differ.
     */
    public int typeCode;
    /**
     * subtypeCode, barFlag and autoScale, like typeCode, are copied by clone but left out of
     * equals and reset, so two instances that differ only in these four fields compare equal.
     */
    public int subtypeCode;
    public boolean barFlag;
    public boolean autoScale;

    /**
     * Assigns the same defaults that reset assigns and then calls reset; the four fields reset
     * skips keep Java's 0/false defaults.
     */
    public ChartType() {
        this.majorType = ChartType.MajorType.UNDEFINED;
        this.minorType = ChartType.MinorType.UNDEFINED;
        this.riserType = -1;
        this.yAxisCount = 1;
        this.multiple = false;
        this.numericAxis = false;
        this.dateAxis = false;
        this.biPolar = false;
        this.proportional = false;
        this.vertical = false;
        this.reset();
    }

    /**
     * Builds a fresh instance through the constructor and copies all fourteen fields one by one,
     * so the copy does not depend on Object.clone.
     */
    @Override
    public Object clone() {
        ChartType chartType = new ChartType();
        chartType.majorType = this.majorType;
        chartType.minorType = this.minorType;
        chartType.riserType = this.riserType;
        chartType.yAxisCount = this.yAxisCount;
        chartType.multiple = this.multiple;
        chartType.numericAxis = this.numericAxis;
        chartType.dateAxis = this.dateAxis;
        chartType.biPolar = this.biPolar;
        chartType.proportional = this.proportional;
        chartType.vertical = this.vertical;
        chartType.typeCode = this.typeCode;
        chartType.subtypeCode = this.subtypeCode;
        chartType.barFlag = this.barFlag;
        chartType.autoScale = this.autoScale;
        return chartType;
    }

    /**
     * Compares the ten classification fields that reset restores; null or any non-ChartType
     * argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChartType)) {
            return false;
        }
        ChartType chartType = (ChartType)o;
        return this.biPolar == chartType.biPolar && this.multiple == chartType.multiple && this.numericAxis == chartType.numericAxis && this.dateAxis == chartType.dateAxis && this.proportional == chartType.proportional && this.vertical == chartType.vertical && this.yAxisCount == chartType.yAxisCount && this.riserType == chartType.riserType && this.majorType == chartType.majorType && this.minorType == chartType.minorType;
    }

    /**
     * Returns the classification to undefined: major, minor and riser -1, one y axis and every
     * flag false.
     */
    public void reset() {
        this.majorType = ChartType.MajorType.UNDEFINED;
        this.minorType = ChartType.MinorType.UNDEFINED;
        this.riserType = -1;
        this.yAxisCount = 1;
        this.multiple = false;
        this.numericAxis = false;
        this.dateAxis = false;
        this.biPolar = false;
        this.proportional = false;
        this.vertical = false;
    }

    /**
     * Example: createBar(3, 1, true) yields majorType 0 with numericAxis set, so this returns
     * NUMERIC rather than BAR; codes 13 and -1 have no case and give DEFAULT.
     */
    public ChartEnums.Type getType() {
        switch (this.majorType) {
            case 0: {
                if (this.numericAxis || this.dateAxis) {
                    return ChartEnums.Type.NUMERIC;
                }
                return ChartEnums.Type.BAR;
            }
            case 1: {
                if (this.numericAxis || this.dateAxis) {
                    return ChartEnums.Type.NUMERIC;
                }
                return ChartEnums.Type.LINE;
            }
            case 2: {
                if (this.numericAxis || this.dateAxis) {
                    return ChartEnums.Type.NUMERIC;
                }
                return ChartEnums.Type.AREA;
            }
            case 3: {
                return ChartEnums.Type.RADAR;
            }
            case 4: {
                return ChartEnums.Type.PIE;
            }
            case 5: {
                return ChartEnums.Type.DOUGHNUT;
            }
            case 6: {
                return ChartEnums.Type.STOCK;
            }
            // Riser codes 3 to 6 are 3D risers and 10 to 12 surfaces; any other riser code,
            // including -1, is reported as BUBBLE here.
            case 7: {
                switch (this.riserType) {
                    case 3:
                    case 6:
                    case 5:
                    case 4: {
                        return ChartEnums.Type.THREE_D_RISER;
                    }
                    case 10:
                    case 12:
                    case 11: {
                        return ChartEnums.Type.THREE_D_SURFACE;
                    }
                    default: {
                        return ChartEnums.Type.BUBBLE;
                    }
                }
            }
            case 8: {
                return ChartEnums.Type.BUBBLE;
            }
            case 9: {
                return ChartEnums.Type.SCATTER;
            }
            case 10: {
                return ChartEnums.Type.FUNNEL;
            }
            case 11: {
                return ChartEnums.Type.GAUGE;
            }
            case 12: {
                return ChartEnums.Type.HISTOGRAM;
            }
            case 14: {
                return ChartEnums.Type.GANTT;
            }
            default: {
                return ChartEnums.Type.DEFAULT;
            }
        }
    }

    /**
     * b selects the faked-3D subtypes of bar, area and single pie; b2 selects the marker variants
     * of lines. Combinations with no branch, such as a bar with minorType 1 or a radar with
     * minorType 2, fall through to DEFAULT at the end. Example: majorType 1, minorType 0, no axis
     * flags and b2 true give STACKED_LINE_WITH_MARKERS.
     */
    public ChartEnums.Subtype getSubtype(boolean b, boolean b2) {
        if (this.majorType == 0) {
            // Bars test the date flag before the numeric one, so a bar with both flags is
            // DATE_BAR, and a numeric or date bar ignores b.
            if (this.dateAxis) {
                return ChartEnums.Subtype.DATE_BAR;
            }
            if (this.numericAxis) {
                return ChartEnums.Subtype.NUMERIC_BAR;
            }
            if (this.minorType == 3) {
                if (b) {
                    return ChartEnums.Subtype.FAKED_3D_SIDE_BY_SIDE_BAR;
                }
                return ChartEnums.Subtype.SIDE_BY_SIDE_BAR;
            }
            else if (this.minorType == 0) {
                if (b) {
                    return ChartEnums.Subtype.FAKED_3D_STACKED_BAR;
                }
                return ChartEnums.Subtype.STACKED_BAR;
            }
            else if (this.minorType == 2) {
                if (b) {
                    return ChartEnums.Subtype.FAKED_3D_PERCENT_BAR;
                }
                return ChartEnums.Subtype.PERCENT_BAR;
            }
        }
        else if (this.majorType == 1) {
            // Lines and areas test numeric before date, the reverse of bars, so both flags set
            // give NUMERIC_LINE or NUMERIC_AREA.
            if (this.numericAxis) {
                return ChartEnums.Subtype.NUMERIC_LINE;
            }
            if (this.dateAxis) {
                return ChartEnums.Subtype.DATE_LINE;
            }
            if (this.minorType == 1) {
                if (b2) {
                    return ChartEnums.Subtype.LINE_WITH_MARKERS;
                }
                return ChartEnums.Subtype.REGULAR_LINE;
            }
            else if (this.minorType == 0) {
                if (b2) {
                    return ChartEnums.Subtype.STACKED_LINE_WITH_MARKERS;
                }
                return ChartEnums.Subtype.STACKED_LINE;
            }
            else if (this.minorType == 2) {
                if (b2) {
                    return ChartEnums.Subtype.PERCENTAGE_LINE_WITH_MARKERS;
                }
                return ChartEnums.Subtype.PERCENTAGE_LINE;
            }
        }
        else if (this.majorType == 2) {
            if (this.numericAxis) {
                return ChartEnums.Subtype.NUMERIC_AREA;
            }
            if (this.dateAxis) {
                return ChartEnums.Subtype.DATE_AREA;
            }
            if (this.minorType == 0) {
                if (b) {
                    return ChartEnums.Subtype.FAKED_3D_STACKED_AREA;
                }
                return ChartEnums.Subtype.STACKED_AREA;
            }
            else if (this.minorType == 2) {
                if (b) {
                    return ChartEnums.Subtype.FAKED_3D_PERCENT_AREA;
                }
                return ChartEnums.Subtype.PERCENT_AREA;
            }
        }
        else {
            if (this.majorType == 4) {
                if (this.multiple) {
                    if (this.proportional) {
                        return ChartEnums.Subtype.MULTIPLE_PROPORTIONAL_PIE;
                    }
                    return ChartEnums.Subtype.MULTIPLE_PIE;
                }
                else {
                    if (b) {
                        return ChartEnums.Subtype.FAKED_3D_REGULAR_PIE;
                    }
                    return ChartEnums.Subtype.REGULAR_PIE;
                }
            }
            else if (this.majorType == 5) {
                if (this.multiple) {
                    if (this.proportional) {
                        return ChartEnums.Subtype.MULTIPLE_PROPORTIONAL_DOUGHNUT;
                    }
                    return ChartEnums.Subtype.MULTIPLE_DOUGHNUT;
                }
                else {
                    return ChartEnums.Subtype.REGULAR_DOUGHNUT;
                }
            }
            else if (this.majorType == 7) {
                // Riser codes outside 3 to 6 and 10 to 12 break out of this switch and end as
                // DEFAULT, while getType reports them as BUBBLE.
                switch (this.riserType) {
                    case 5: {
                        return ChartEnums.Subtype.THREE_D_OCTAGON;
                    }
                    case 3: {
                        return ChartEnums.Subtype.THREE_D_REGULAR;
                    }
                    case 6: {
                        return ChartEnums.Subtype.THREE_D_CUT_CORNERS;
                    }
                    case 12: {
                        return ChartEnums.Subtype.THREE_D_SURFACE_HONEYCOMB;
                    }
                    case 10: {
                        return ChartEnums.Subtype.THREE_D_SURFACE_REGULAR;
                    }
                    case 11: {
                        return ChartEnums.Subtype.THREE_D_SURFACE_WITH_SIDES;
                    }
                    case 4: {
                        return ChartEnums.Subtype.THREE_D_PYRAMID;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (this.majorType == 9) {
                if (this.yAxisCount == 2) {
                    return ChartEnums.Subtype.XY_SCATTER_DUAL_AXIS;
                }
                if (this.yAxisCount == 1) {
                    return ChartEnums.Subtype.XY_SCATTER;
                }
            }
            else if (this.majorType == 3) {
                if (this.minorType == 1) {
                    return ChartEnums.Subtype.REGULAR_RADAR;
                }
                if (this.minorType == 0) {
                    return ChartEnums.Subtype.STACKED_RADAR;
                }
            }
            else if (this.majorType == 8) {
                return ChartEnums.Subtype.REGULAR_BUBBLE;
            }
            else if (this.majorType == 6) {
                // Minor 4 gives HIGH_LOW and 5 gives HIGH_LOW_OPEN_CLOSE; 6, 7 and any other minor
                // code also give HIGH_LOW.
                if (this.minorType == 4) {
                    return ChartEnums.Subtype.HIGH_LOW;
                }
                if (this.minorType == 5) {
                    return ChartEnums.Subtype.HIGH_LOW_OPEN_CLOSE;
                }
                return ChartEnums.Subtype.HIGH_LOW;
            }
            else if (this.majorType == 14) {
                return ChartEnums.Subtype.REGULAR_GANTT;
            }
            else if (this.majorType == 11) {
                return ChartEnums.Subtype.REGULAR_GAUGE;
            }
            else if (this.majorType == 10) {
                return ChartEnums.Subtype.REGULAR_FUNNEL;
            }
            else if (this.majorType == 12) {
                return ChartEnums.Subtype.REGULAR_HISTOGRAM;
            }
        }
        return ChartEnums.Subtype.DEFAULT;
    }

    /**
     * Accepts exactly the seven riser codes that getType splits into 3D riser and 3D surface and
     * sets only riserType and majorType 7; any other code reports a failed assertion and yields
     * null, so callers must handle null.
     */
    public static ChartType create3DRiser(final int riserType) {
        final ChartType chartType = new ChartType();
        if (riserType == 3 || riserType == 6 || riserType == 5 || riserType == 4 || riserType == 10 || riserType == 12 || riserType == 11) {
            chartType.riserType = riserType;
            chartType.majorType = 7;
            return chartType;
        }
        CrystalAssert.a(false, "Incorrect 3d riser type.");
        return null;
    }

    // n: 1 selects a numeric axis, 2 a date axis
    public static ChartType createBar(final int minorType, final int n, final boolean vertical) {
        // Minor codes other than 0, 2 and 3 are rejected; an n other than 1 or 2 leaves both axis
        // flags false, giving a plain category bar.
        final ChartType chartType = new ChartType();
        if (minorType == 0 || minorType == 3 || minorType == 2) {
            chartType.minorType = minorType;
            chartType.numericAxis = (n == 1);
            chartType.dateAxis = (n == 2);
            chartType.yAxisCount = 1;
            chartType.riserType = 0;
            chartType.majorType = 0;
            chartType.vertical = vertical;
            return chartType;
        }
        CrystalAssert.a(false, "Incorrect minor type.");
        return null;
    }

    /**
     * Works like createBar, but accepts minor 0, 1 or 2 and sets riserType 1; n selects the axis
     * the same way.
     */
    public static ChartType createLine(final int minorType, final int n, final boolean vertical) {
        final ChartType chartType = new ChartType();
        if (minorType == 0 || minorType == 1 || minorType == 2) {
            chartType.minorType = minorType;
            chartType.numericAxis = (n == 1);
            chartType.dateAxis = (n == 2);
            chartType.yAxisCount = 1;
            chartType.riserType = 1;
            chartType.majorType = 1;
            chartType.vertical = vertical;
            return chartType;
        }
        CrystalAssert.a(false, "Incorrect minor type.");
        return null;
    }

    /**
     * Like createLine with riserType 2, except that yAxisCount keeps the constructor's 1. Minor 1
     * is accepted although getSubtype has no plain-area branch, so such an area reports DEFAULT
     * unless an axis flag is set. createArea(1, 1, v) from fromChartStyle has numericAxis and
     * reports NUMERIC_AREA.
     */
    public static ChartType createArea(final int minorType, final int n, final boolean vertical) {
        final ChartType chartType = new ChartType();
        if (minorType == 0 || minorType == 1 || minorType == 2) {
            chartType.minorType = minorType;
            chartType.numericAxis = (n == 1);
            chartType.dateAxis = (n == 2);
            chartType.riserType = 2;
            chartType.majorType = 2;
            chartType.vertical = vertical;
            return chartType;
        }
        CrystalAssert.a(false, "Incorrect minor type.");
        return null;
    }

    /**
     * Accepts minor 4 to 7; riserType is stored without any check.
     */
    public static ChartType createStock(final int minorType, final int riserType) {
        final ChartType chartType = new ChartType();
        if (minorType == 4 || minorType == 5 || minorType == 6 || minorType == 7) {
            chartType.minorType = minorType;
            chartType.riserType = riserType;
            chartType.majorType = 6;
            return chartType;
        }
        CrystalAssert.a(false, "Incorrect minor type.");
        return null;
    }

    /**
     * No validation is needed; multiple and proportional are stored as given for getSubtype to
     * read.
     */
    public static ChartType createPie(final boolean multiple, final boolean proportional) {
        final ChartType chartType = new ChartType();
        chartType.proportional = proportional;
        chartType.majorType = 4;
        chartType.multiple = multiple;
        return chartType;
    }

    /**
     * Builds a pie with the same flags and only changes majorType to 5, so the doughnut subtypes
     * see the same multiple and proportional values.
     */
    public static ChartType createDoughnut(final boolean b, final boolean b2) {
        final ChartType pie = createPie(b, b2);
        pie.majorType = 5;
        return pie;
    }

    public static ChartType createBubble() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 8;
        return chartType;
    }

    public static ChartType createScatter() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 9;
        return chartType;
    }

    public static ChartType createGauge() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 11;
        return chartType;
    }

    /**
     * Sets dateAxis unconditionally; getType and getSubtype still report GANTT because their case
     * 14 ignores the axis flags.
     */
    public static ChartType createGantt() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 14;
        chartType.dateAxis = true;
        return chartType;
    }

    public static ChartType createFunnel() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 10;
        return chartType;
    }

    public static ChartType createHistogram() {
        final ChartType chartType = new ChartType();
        chartType.majorType = 12;
        return chartType;
    }

    /**
     * Unlike the other factories, this validates before allocating; minor 1 gives a regular radar
     * and 0 a stacked one in getSubtype, and riserType is stored unchecked.
     */
    public static ChartType createRadar(final int minorType, final int riserType) {
        if (minorType != 1 && minorType != 0) {
            CrystalAssert.a(false, "Incorrect minor type.");
            return null;
        }
        final ChartType chartType = new ChartType();
        chartType.minorType = minorType;
        chartType.riserType = riserType;
        chartType.majorType = 3;
        return chartType;
    }

    public static ChartType createDefault() {
        return new ChartType();
    }

    /**
     * Switches on ChartStyle's integer type value, and for types 0, 1, 2 and 11 on its subtype
     * value; each matched subtype pair yields a numeric-axis chart through n = 1. Example: subtype
     * 113 calls createBar(3, 1, vertical), giving majorType 0, minorType 3 and numericAxis, which
     * getSubtype reports as NUMERIC_BAR. Every unmatched value gives an undefined default chart.
     */
    public static ChartType fromChartStyle(final ChartStyle chartStyle) {
        switch (chartStyle.getType().getValue()) {
            case 14: {
                return createFunnel();
            }
            case 15: {
                return createHistogram();
            }
            case 12: {
                return createGauge();
            }
            case 13: {
                return createGantt();
            }
            case 0:
            case 1:
            case 2:
            case 11: {
                switch (chartStyle.getSubtype().getValue()) {
                    case 112:
                    case 115: {
                        return createArea(1, 1, chartStyle.isVerticalType());
                    }
                    case 110:
                    case 113: {
                        return createBar(3, 1, chartStyle.isVerticalType());
                    }
                    case 111:
                    case 114: {
                        return createLine(1, 1, chartStyle.isVerticalType());
                    }
                    default: {
                        return createDefault();
                    }
                }
            }
        }
        return createDefault();
    }

    /**
     * Picks a file name by majorType, and by riserType for code 7; -1, 13 and other codes without
     * a case get the bar chart file.
     */
    public URL getDefaultChartUrl() {
        final String s = "com/dranetor/threedg/resources/defaultCharts/";
        String string = null;
        switch (this.majorType) {
            case 0: {
                string = s + "BarChart.3tf";
                break;
            }
            case 14: {
                string = s + "GanttChart.3tf";
                break;
            }
            case 12: {
                string = s + "HistogramChart.3tf";
                break;
            }
            case 10: {
                string = s + "FunnelChart.3tf";
                break;
            }
            case 9: {
                string = s + "ScatterChart.3tf";
                break;
            }
            case 4: {
                string = s + "PieChart.3tf";
                break;
            }
            case 5: {
                string = s + "DoughnutChart.3tf";
                break;
            }
            case 1: {
                string = s + "LineChart.3tf";
                break;
            }
            case 2: {
                string = s + "AreaChart.3tf";
                break;
            }
            case 11: {
                string = s + "GaugeChart.3tf";
                break;
            }
            case 3: {
                string = s + "RadarChart.3tf";
                break;
            }
            case 7: {
                switch (this.riserType) {
                    case 3:
                    case 6:
                    case 5:
                    case 4: {
                        string = s + "3DBarChart.3tf";
                        break;
                    }
                    case 10:
                    case 12:
                    case 11: {
                        string = s + "3DSurfaceChart.3tf";
                        break;
                    }
                    default: {
                        string = s + "MISSING_TYPE_ARGH";
                        break;
                    }
                }
                break;
            }
            case 6: {
                string = s + "StockChart.3tf";
                break;
            }
            case 8: {
                string = s + "BubbleChart.3tf";
                break;
            }
            default: {
                string = s + "BarChart.3tf";
                break;
            }
        }
        URL resource = null;
        // The resource is resolved through the thread's context class loader; the result stays
        // null when there is no such loader or when getResource finds nothing, so callers need a
        // null check.
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
            resource = contextClassLoader.getResource(string);
        }
        return resource;
    }

    /**
     * Copies the axis and layout flags directly; multiple is not copied and stays false, and
     * typeCode, subtypeCode, barFlag and autoScale keep 0/false.
     */
    public static ChartType fromPFJChartType(final PFJChartType pfjChartType) {
        final ChartType chartType = new ChartType();
        chartType.biPolar = pfjChartType.isBiPolar;
        chartType.dateAxis = pfjChartType.isDateAxis;
        chartType.numericAxis = pfjChartType.isNumericAxis;
        chartType.proportional = pfjChartType.isProportional;
        chartType.vertical = pfjChartType.isVertical;
        chartType.yAxisCount = pfjChartType.numYAxis;
        // PFJ ordinals are one higher than the codes used here
        chartType.majorType = pfjChartType.majorType.ordinal() - 1;
        // The same shift applies to all three codes: ordinal 0 becomes -1, the UNDEFINED code, and
        // ordinal 1 becomes 0.
        chartType.minorType = pfjChartType.minorType.ordinal() - 1;
        chartType.riserType = pfjChartType.riserType.ordinal() - 1;
        return chartType;
    }

    /**
     * Codes matched by the switches in getType, getSubtype and getDefaultChartUrl and set by the
     * factories; OTHER (13) has no case in those switches, so it maps to DEFAULT and to the bar
     * chart file.
     */
    public static class MajorType
    {
        public static int UNDEFINED = -1;
        public static final int BAR = 0;
        public static final int LINE = 1;
        public static final int AREA = 2;
        public static final int RADAR = 3;
        public static final int PIE = 4;
        public static final int DOUGHNUT = 5;
        public static final int STOCK = 6;
        public static final int THREE_D_RISER = 7;
        public static final int BUBBLE = 8;
        public static final int SCATTER = 9;
        public static final int FUNNEL = 10;
        public static final int GAUGE = 11;
        public static final int HISTOGRAM = 12;
        public static final int OTHER = 13;
        public static final int GANTT = 14;
    }
    
    /**
     * Factories accept minor codes per kind: bar 0, 2 and 3; line and area 0, 1 and 2; radar 0 and
     * 1; stock 4 to 7.
     */
    public static class MinorType
    {
        public static int UNDEFINED = -1;
        public static final int COMMON = 0;
        public static final int LINE_AREA_RADAR = 1;
        public static final int BAR_LINE_AREA = 2;
        public static final int BAR_ONLY = 3;
        public static final int STOCK_DEFAULT = 4;
        public static final int STOCK_ALTERNATE = 5;
        public static final int STOCK_OTHER_6 = 6;
        public static final int STOCK_OTHER_7 = 7;
    }
    
    /**
     * create3DRiser accepts only 3 to 6 and 10 to 12, rejecting 7 to 9 and 13; codes 0 to 2 are
     * those set by the bar, line and area factories.
     */
    public static class RiserType
    {
        public static final int UNDEFINED = -1;
        public static final int BAR = 0;
        public static final int LINE = 1;
        public static final int AREA = 2;
        public static final int THREE_D_BAR_1 = 3;
        public static final int THREE_D_BAR_2 = 4;
        public static final int THREE_D_BAR_3 = 5;
        public static final int THREE_D_BAR_4 = 6;
        public static final int OTHER_7 = 7;
        public static final int OTHER_8 = 8;
        public static final int OTHER_9 = 9;
        public static final int THREE_D_SURFACE_1 = 10;
        public static final int THREE_D_SURFACE_2 = 11;
        public static final int THREE_D_SURFACE_3 = 12;
        public static final int OTHER_13 = 13;
    }
    
    public static class AxisType
    {
        public static final int UNKNOWN = -1;
        public static final int PRIMARY = 0;
        public static final int SECONDARY = 1;
        public static final int TERTIARY = 2;
    }
}
