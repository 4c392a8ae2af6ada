/*
 * Models every chart setting as a closed set of integer codes wrapped in shared, immutable
 * objects: chart type and subtype, bar and pie size, slice detachment, marker size and shape,
 * gridlines, axis division, data point labels, color mode, legend position and layout, number
 * format and viewing angle. Each nested final class pairs public int _CODE constants with one
 * instance per code, built through a private constructor. of turns a stored code back into its
 * shared instance, getValue reads the code out again, isValid screens a code without side effects,
 * and toString gives a camelCase name. The switches in of, isValid and toString and the constant
 * lists are tied together only by repeated literals, so a code added to one must be added to all
 * four. A code outside the lists is sent to CrystalAssert.a(false) before of builds a one-off
 * instance for it.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Has no members of its own and only groups the nested setting classes, which callers reach as
 * ChartEnums.Type, ChartEnums.Subtype and so on; none of the nested classes refers to another.
 */
public class ChartEnums
{

    /**
     * Chart family. The codes run 0 to 16 without gaps and then jump to 50 for USER_DEFINED and
     * 100 for UNKNOWN_TYPE, so isValid(17) and isValid(49) are false while isValid(50) is true.
     * Being final with a private constructor, the class has no instances but the constants below
     * and whatever of builds for an unlisted code.
     */
    public static final class Type
    {

        /**
         * Hands back the shared constant for a listed code, so of(3) returns the same PIE object
         * and of(3) == PIE holds. Callers may compare with == or equals alike, because the class
         * does not override equals and Object.equals compares identity.
         */
        public static Type of(int value)
        {
            switch(value)
            {
            case 0:
                return BAR;

            case 1:
                return LINE;

            case 2:
                return AREA;

            case 3:
                return PIE;

            case 4:
                return DOUGHNUT;

            case 5:
                return THREE_D_RISER;

            case 6:
                return THREE_D_SURFACE;

            case 7:
                return SCATTER;

            case 8:
                return RADAR;

            case 9:
                return BUBBLE;

            case 10:
                return STOCK;

            case 11:
                return NUMERIC;

            case 12:
                return GAUGE;

            case 13:
                return GANTT;

            case 14:
                return FUNNEL;

            case 15:
                return HISTOGRAM;

            case 16:
                return WATERFALL;

            case 50:
                return USER_DEFINED;

            case 100:
                return UNKNOWN_TYPE;
            }
            // Reached only by an unlisted code such as 17. If CrystalAssert.a returns, the code is
            // kept in a new instance rather than lost, but that instance equals no constant and
            // not even a second of(17) result, and calling toString on it runs the same check.
            CrystalAssert.a(false);
            return new Type(value);
        }

        /**
         * Answers the same membership question as of, over the same case list, without building an
         * object or calling CrystalAssert, so a caller can screen a stored code before asking of
         * for an instance. A code added to of must be added here too, or isValid would reject a
         * code that of accepts.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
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
            case 50:
            case 100:
                return true;
            }
            return false;
        }

        /**
         * Returns the code given to the constructor; for each named constant it equals the
         * matching _CODE field, e.g. PIE.getValue() is PIE_CODE, 3, and of(PIE.getValue()) gives
         * back PIE itself.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Gives the camelCase name for the code, e.g. "threeDRiser" for 5 and "userDefined" for
         * 50. Nothing in this class maps a name back to a code; of works from the int alone.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "bar";

            case 1:
                return "line";

            case 2:
                return "area";

            case 3:
                return "pie";

            case 4:
                return "doughnut";

            case 5:
                return "threeDRiser";

            case 6:
                return "threeDSurface";

            case 7:
                return "scatter";

            case 8:
                return "radar";

            case 9:
                return "bubble";

            case 10:
                return "stock";

            case 11:
                return "numeric";

            case 12:
                return "gauge";

            case 13:
                return "gantt";

            case 14:
                return "funnel";

            case 15:
                return "histogram";

            case 16:
                return "waterfall";

            case 50:
                return "userDefined";

            case 100:
                return "unknownType";
            }
            // Only an instance that of built for an unlisted code gets here; if the check returns,
            // an empty string comes back instead of a name.
            CrystalAssert.a(false);
            return "";
        }

        /**
         * The sole state of an instance: final and set once by the constructor, so each instance
         * is immutable and one object per code can be shared by all callers.
         */
        private final int value;
        /**
         * Compile-time int constants carrying the same numbers as the instances below; unlike the
         * instances they can serve as case labels in a caller's switch. The switches in this class
         * use bare literals that must stay equal to these.
         */
        public static final int BAR_CODE = 0;
        public static final int LINE_CODE = 1;
        public static final int AREA_CODE = 2;
        public static final int PIE_CODE = 3;
        public static final int DOUGHNUT_CODE = 4;
        public static final int THREE_D_RISER_CODE = 5;
        public static final int THREE_D_SURFACE_CODE = 6;
        public static final int SCATTER_CODE = 7;
        public static final int RADAR_CODE = 8;
        public static final int BUBBLE_CODE = 9;
        public static final int STOCK_CODE = 10;
        public static final int NUMERIC_CODE = 11;
        public static final int GAUGE_CODE = 12;
        public static final int GANTT_CODE = 13;
        public static final int FUNNEL_CODE = 14;
        public static final int HISTOGRAM_CODE = 15;
        public static final int WATERFALL_CODE = 16;
        public static final int USER_DEFINED_CODE = 50;
        public static final int UNKNOWN_TYPE_CODE = 100;
        /**
         * One shared instance per listed code. Static fields are initialised in textual order, so
         * these lines must stay above DEFAULT; moved below it, DEFAULT would capture null.
         */
        public static final Type BAR = new Type(0);
        public static final Type LINE = new Type(1);
        public static final Type AREA = new Type(2);
        public static final Type PIE = new Type(3);
        public static final Type DOUGHNUT = new Type(4);
        public static final Type THREE_D_RISER = new Type(5);
        public static final Type THREE_D_SURFACE = new Type(6);
        public static final Type SCATTER = new Type(7);
        public static final Type RADAR = new Type(8);
        public static final Type BUBBLE = new Type(9);
        public static final Type STOCK = new Type(10);
        public static final Type NUMERIC = new Type(11);
        public static final Type GAUGE = new Type(12);
        public static final Type GANTT = new Type(13);
        public static final Type FUNNEL = new Type(14);
        public static final Type HISTOGRAM = new Type(15);
        public static final Type WATERFALL = new Type(16);
        public static final Type USER_DEFINED = new Type(50);
        /**
         * UNKNOWN_TYPE holds the listed code 100, so of(100) returns it without tripping the
         * check; it is a distinct object from any instance of builds for an unlisted code such as
         * 101.
         */
        public static final Type UNKNOWN_TYPE = new Type(100);

        /**
         * Private, so no code outside Type can create one; new objects come only from the
         * constants above and from the fallback in of.
         */
        private Type(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final Type DEFAULT = BAR;
    }

    /**
     * Variant within a chart family. Codes come in blocks of ten whose tens part matches the code
     * of the related Type, e.g. the line variants at 10 to 15 beside LINE_CODE 1 and the pie
     * variants at 30 to 33 beside PIE_CODE 3. Blocks are only partly filled (bar uses 0 to 5,
     * radar only 80 and 81), and nothing here checks that a subtype suits a given Type.
     */
    public static final class Subtype
    {

        /**
         * Returns the shared constant for a listed code. Gaps inside a block are not filled in or
         * rounded, so of(6) or of(24) falls through to the check below rather than picking a
         * neighbour.
         */
        public static Subtype of(int value)
        {
            switch(value)
            {
            case 0:
                return SIDE_BY_SIDE_BAR;

            case 1:
                return STACKED_BAR;

            case 2:
                return PERCENT_BAR;

            case 3:
                return FAKED_3D_SIDE_BY_SIDE_BAR;

            case 4:
                return FAKED_3D_STACKED_BAR;

            case 5:
                return FAKED_3D_PERCENT_BAR;

            case 10:
                return REGULAR_LINE;

            case 11:
                return STACKED_LINE;

            case 12:
                return PERCENTAGE_LINE;

            case 13:
                return LINE_WITH_MARKERS;

            case 14:
                return STACKED_LINE_WITH_MARKERS;

            case 15:
                return PERCENTAGE_LINE_WITH_MARKERS;

            case 20:
                return STACKED_AREA;

            case 21:
                return PERCENT_AREA;

            case 22:
                return FAKED_3D_STACKED_AREA;

            case 23:
                return FAKED_3D_PERCENT_AREA;

            case 30:
                return REGULAR_PIE;

            case 31:
                return FAKED_3D_REGULAR_PIE;

            case 32:
                return MULTIPLE_PIE;

            case 33:
                return MULTIPLE_PROPORTIONAL_PIE;

            case 40:
                return REGULAR_DOUGHNUT;

            case 41:
                return MULTIPLE_DOUGHNUT;

            case 42:
                return MULTIPLE_PROPORTIONAL_DOUGHNUT;

            case 50:
                return THREE_D_REGULAR;

            case 51:
                return THREE_D_PYRAMID;

            case 52:
                return THREE_D_OCTAGON;

            case 53:
                return THREE_D_CUT_CORNERS;

            case 60:
                return THREE_D_SURFACE_REGULAR;

            case 61:
                return THREE_D_SURFACE_WITH_SIDES;

            case 62:
                return THREE_D_SURFACE_HONEYCOMB;

            case 70:
                return XY_SCATTER;

            case 71:
                return XY_SCATTER_DUAL_AXIS;

            case 72:
                return XY_SCATTER_WITH_LABELS;

            case 80:
                return REGULAR_RADAR;

            case 81:
                return STACKED_RADAR;

            case 90:
                return REGULAR_BUBBLE;

            case 100:
                return HIGH_LOW;

            case 101:
                return HIGH_LOW_OPEN_CLOSE;

            case 110:
                return NUMERIC_BAR;

            case 111:
                return NUMERIC_LINE;

            case 112:
                return NUMERIC_AREA;

            case 113:
                return DATE_BAR;

            case 114:
                return DATE_LINE;

            case 115:
                return DATE_AREA;

            case 120:
                return REGULAR_GAUGE;

            case 130:
                return REGULAR_GANTT;

            case 140:
                return REGULAR_FUNNEL;

            case 150:
                return REGULAR_HISTOGRAM;

            case 1000:
                return UNKNOWN_SUBTYPE;
            }
            // An unlisted code first fails the CrystalAssert.a check; if that call returns, a
            // fresh Subtype keeps the code, and since it is identical to no constant, of(16) ==
            // SIDE_BY_SIDE_BAR and every other such comparison is false.
            CrystalAssert.a(false);
            return new Subtype(value);
        }

        /**
         * Accepts the same 49 codes that of lists, from 0 up to 150 plus 1000, and nothing else;
         * isValid(16), isValid(160) and isValid(-1) are all false.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 30:
            case 31:
            case 32:
            case 33:
            case 40:
            case 41:
            case 42:
            case 50:
            case 51:
            case 52:
            case 53:
            case 60:
            case 61:
            case 62:
            case 70:
            case 71:
            case 72:
            case 80:
            case 81:
            case 90:
            case 100:
            case 101:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 120:
            case 130:
            case 140:
            case 150:
            case 1000:
                return true;
            }
            return false;
        }

        /**
         * Returns the stored code; for a named constant it equals the paired _CODE field, e.g.
         * DATE_LINE.getValue() is DATE_LINE_CODE, 114.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Returns the camelCase name, e.g. "highLowOpenClose" for 101 and "faked3DRegularPie" for
         * 31. The strings here and the case lists in of and isValid must cover the same codes, or
         * a listed code would print as an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "sideBySideBar";

            case 1:
                return "stackedBar";

            case 2:
                return "percentBar";

            case 3:
                return "faked3DSideBySideBar";

            case 4:
                return "faked3DStackedBar";

            case 5:
                return "faked3DPercentBar";

            case 10:
                return "regularLine";

            case 11:
                return "stackedLine";

            case 12:
                return "percentageLine";

            case 13:
                return "lineWithMarkers";

            case 14:
                return "stackedLineWithMarkers";

            case 15:
                return "percentageLineWithMarkers";

            case 20:
                return "stackedArea";

            case 21:
                return "percentArea";

            case 22:
                return "faked3DStackedArea";

            case 23:
                return "faked3DPercentArea";

            case 30:
                return "regularPie";

            case 31:
                return "faked3DRegularPie";

            case 32:
                return "multiplePie";

            case 33:
                return "multipleProportionalPie";

            case 40:
                return "regularDoughnut";

            case 41:
                return "multipleDoughnut";

            case 42:
                return "multipleProportionalDoughnut";

            case 50:
                return "threeDRegular";

            case 51:
                return "threeDPyramid";

            case 52:
                return "threeDOctagon";

            case 53:
                return "threeDCutCorners";

            case 60:
                return "threeDSurfaceRegular";

            case 61:
                return "threeDSurfaceWithSides";

            case 62:
                return "threeDSurfaceHoneycomb";

            case 70:
                return "xyScatter";

            case 71:
                return "xyScatterDualAxis";

            case 72:
                return "xyScatterWithLabels";

            case 80:
                return "regularRadar";

            case 81:
                return "stackedRadar";

            case 90:
                return "regularBubble";

            case 100:
                return "highLow";

            case 101:
                return "highLowOpenClose";

            case 110:
                return "numericBar";

            case 111:
                return "numericLine";

            case 112:
                return "numericArea";

            case 113:
                return "dateBar";

            case 114:
                return "dateLine";

            case 115:
                return "dateArea";

            case 120:
                return "regularGauge";

            case 130:
                return "regularGantt";

            case 140:
                return "regularFunnel";

            case 150:
                return "regularHistogram";

            case 1000:
                return "unknownSubtype";
            }
            // Only an instance built by of for an unlisted code reaches this point; if the check
            // returns, the result is an empty string.
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final and written once by the constructor, so a Subtype never changes its code after
         * creation.
         */
        private final int value;
        /**
         * Int codes grouped in the same blocks of ten as the instances below, usable as case
         * labels in callers' switches.
         */
        public static final int SIDE_BY_SIDE_BAR_CODE = 0;
        public static final int STACKED_BAR_CODE = 1;
        public static final int PERCENT_BAR_CODE = 2;
        public static final int FAKED_3D_SIDE_BY_SIDE_BAR_CODE = 3;
        public static final int FAKED_3D_STACKED_BAR_CODE = 4;
        public static final int FAKED_3D_PERCENT_BAR_CODE = 5;
        public static final int REGULAR_LINE_CODE = 10;
        public static final int STACKED_LINE_CODE = 11;
        public static final int PERCENTAGE_LINE_CODE = 12;
        public static final int LINE_WITH_MARKERS_CODE = 13;
        public static final int STACKED_LINE_WITH_MARKERS_CODE = 14;
        public static final int PERCENTAGE_LINE_WITH_MARKERS_CODE = 15;
        public static final int STACKED_AREA_CODE = 20;
        public static final int PERCENT_AREA_CODE = 21;
        public static final int FAKED_3D_STACKED_AREA_CODE = 22;
        public static final int FAKED_3D_PERCENT_AREA_CODE = 23;
        public static final int REGULAR_PIE_CODE = 30;
        public static final int FAKED_3D_REGULAR_PIE_CODE = 31;
        public static final int MULTIPLE_PIE_CODE = 32;
        public static final int MULTIPLE_PROPORTIONAL_PIE_CODE = 33;
        public static final int REGULAR_DOUGHNUT_CODE = 40;
        public static final int MULTIPLE_DOUGHNUT_CODE = 41;
        public static final int MULTIPLE_PROPORTIONAL_DOUGHNUT_CODE = 42;
        public static final int THREE_D_REGULAR_CODE = 50;
        public static final int THREE_D_PYRAMID_CODE = 51;
        public static final int THREE_D_OCTAGON_CODE = 52;
        public static final int THREE_D_CUT_CORNERS_CODE = 53;
        public static final int THREE_D_SURFACE_REGULAR_CODE = 60;
        public static final int THREE_D_SURFACE_WITH_SIDES_CODE = 61;
        public static final int THREE_D_SURFACE_HONEYCOMB_CODE = 62;
        public static final int XY_SCATTER_CODE = 70;
        public static final int XY_SCATTER_DUAL_AXIS_CODE = 71;
        public static final int XY_SCATTER_WITH_LABELS_CODE = 72;
        public static final int REGULAR_RADAR_CODE = 80;
        public static final int STACKED_RADAR_CODE = 81;
        public static final int REGULAR_BUBBLE_CODE = 90;
        public static final int HIGH_LOW_CODE = 100;
        public static final int HIGH_LOW_OPEN_CLOSE_CODE = 101;
        public static final int NUMERIC_BAR_CODE = 110;
        public static final int NUMERIC_LINE_CODE = 111;
        public static final int NUMERIC_AREA_CODE = 112;
        public static final int DATE_BAR_CODE = 113;
        public static final int DATE_LINE_CODE = 114;
        public static final int DATE_AREA_CODE = 115;
        public static final int REGULAR_GAUGE_CODE = 120;
        public static final int REGULAR_GANTT_CODE = 130;
        public static final int REGULAR_FUNNEL_CODE = 140;
        public static final int REGULAR_HISTOGRAM_CODE = 150;
        public static final int UNKNOWN_SUBTYPE_CODE = 1000;
        /**
         * Static fields initialise in textual order, so these instances must keep their place
         * above DEFAULT, which would otherwise read null.
         */
        public static final Subtype SIDE_BY_SIDE_BAR = new Subtype(0);
        public static final Subtype STACKED_BAR = new Subtype(1);
        public static final Subtype PERCENT_BAR = new Subtype(2);
        public static final Subtype FAKED_3D_SIDE_BY_SIDE_BAR = new Subtype(3);
        public static final Subtype FAKED_3D_STACKED_BAR = new Subtype(4);
        public static final Subtype FAKED_3D_PERCENT_BAR = new Subtype(5);
        public static final Subtype REGULAR_LINE = new Subtype(10);
        public static final Subtype STACKED_LINE = new Subtype(11);
        public static final Subtype PERCENTAGE_LINE = new Subtype(12);
        public static final Subtype LINE_WITH_MARKERS = new Subtype(13);
        public static final Subtype STACKED_LINE_WITH_MARKERS = new Subtype(14);
        public static final Subtype PERCENTAGE_LINE_WITH_MARKERS = new Subtype(15);
        public static final Subtype STACKED_AREA = new Subtype(20);
        public static final Subtype PERCENT_AREA = new Subtype(21);
        public static final Subtype FAKED_3D_STACKED_AREA = new Subtype(22);
        public static final Subtype FAKED_3D_PERCENT_AREA = new Subtype(23);
        public static final Subtype REGULAR_PIE = new Subtype(30);
        public static final Subtype FAKED_3D_REGULAR_PIE = new Subtype(31);
        public static final Subtype MULTIPLE_PIE = new Subtype(32);
        public static final Subtype MULTIPLE_PROPORTIONAL_PIE = new Subtype(33);
        public static final Subtype REGULAR_DOUGHNUT = new Subtype(40);
        public static final Subtype MULTIPLE_DOUGHNUT = new Subtype(41);
        public static final Subtype MULTIPLE_PROPORTIONAL_DOUGHNUT = new Subtype(42);
        public static final Subtype THREE_D_REGULAR = new Subtype(50);
        public static final Subtype THREE_D_PYRAMID = new Subtype(51);
        public static final Subtype THREE_D_OCTAGON = new Subtype(52);
        public static final Subtype THREE_D_CUT_CORNERS = new Subtype(53);
        public static final Subtype THREE_D_SURFACE_REGULAR = new Subtype(60);
        public static final Subtype THREE_D_SURFACE_WITH_SIDES = new Subtype(61);
        public static final Subtype THREE_D_SURFACE_HONEYCOMB = new Subtype(62);
        public static final Subtype XY_SCATTER = new Subtype(70);
        public static final Subtype XY_SCATTER_DUAL_AXIS = new Subtype(71);
        public static final Subtype XY_SCATTER_WITH_LABELS = new Subtype(72);
        public static final Subtype REGULAR_RADAR = new Subtype(80);
        public static final Subtype STACKED_RADAR = new Subtype(81);
        public static final Subtype REGULAR_BUBBLE = new Subtype(90);
        public static final Subtype HIGH_LOW = new Subtype(100);
        public static final Subtype HIGH_LOW_OPEN_CLOSE = new Subtype(101);
        public static final Subtype NUMERIC_BAR = new Subtype(110);
        public static final Subtype NUMERIC_LINE = new Subtype(111);
        public static final Subtype NUMERIC_AREA = new Subtype(112);
        public static final Subtype DATE_BAR = new Subtype(113);
        public static final Subtype DATE_LINE = new Subtype(114);
        public static final Subtype DATE_AREA = new Subtype(115);
        public static final Subtype REGULAR_GAUGE = new Subtype(120);
        public static final Subtype REGULAR_GANTT = new Subtype(130);
        public static final Subtype REGULAR_FUNNEL = new Subtype(140);
        public static final Subtype REGULAR_HISTOGRAM = new Subtype(150);
        /**
         * UNKNOWN_SUBTYPE holds the listed code 1000, so of(1000) returns it without tripping the
         * check, unlike an unlisted code such as 999.
         */
        public static final Subtype UNKNOWN_SUBTYPE = new Subtype(1000);

        /**
         * Private, so the only Subtype objects are the constants above and those of makes for
         * unlisted codes.
         */
        private Subtype(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final Subtype DEFAULT = SIDE_BY_SIDE_BAR;
    }

    /**
     * Bar width on a five-step scale, codes 0 (MINIMUM_BAR_SIZE) to 4 (MAXIMUM_BAR_SIZE), rising
     * with the named size. PieSize uses its own codes in the opposite order, so the two cannot be
     * swapped for each other.
     */
    public static final class BarSize
    {

        /**
         * Maps 0 to 4 to the shared constants; of(2) returns AVERAGE_BAR_SIZE itself, so identity
         * comparison with the constant holds.
         */
        public static BarSize of(int value)
        {
            switch(value)
            {
            case 0:
                return MINIMUM_BAR_SIZE;

            case 1:
                return SMALL_BAR_SIZE;

            case 2:
                return AVERAGE_BAR_SIZE;

            case 3:
                return LARGE_BAR_SIZE;

            case 4:
                return MAXIMUM_BAR_SIZE;
            }
            // Any code outside 0 to 4, such as 5 or -1, runs the check and, if it returns, gets a
            // one-off BarSize equal to no constant.
            CrystalAssert.a(false);
            return new BarSize(value);
        }

        /**
         * True exactly for 0 to 4; callers can use it to screen a stored code before of so that no
         * check fires.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            }
            return false;
        }

        /**
         * Returns the stored code; MAXIMUM_BAR_SIZE.getValue() is 4, which of maps back to
         * MAXIMUM_BAR_SIZE.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Gives the camelCase name, e.g. "largeBarSize" for 3; an unlisted code runs the check and
         * then yields an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "minimumBarSize";

            case 1:
                return "smallBarSize";

            case 2:
                return "averageBarSize";

            case 3:
                return "largeBarSize";

            case 4:
                return "maximumBarSize";
            }
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final and set once, so each BarSize keeps its code for life.
         */
        private final int value;
        public static final int MINIMUM_BAR_SIZE_CODE = 0;
        public static final int SMALL_BAR_SIZE_CODE = 1;
        public static final int AVERAGE_BAR_SIZE_CODE = 2;
        public static final int LARGE_BAR_SIZE_CODE = 3;
        public static final int MAXIMUM_BAR_SIZE_CODE = 4;
        /**
         * One shared instance per code, declared above DEFAULT so that DEFAULT, initialised later
         * in textual order, reads MINIMUM_BAR_SIZE rather than null.
         */
        public static final BarSize MINIMUM_BAR_SIZE = new BarSize(0);
        public static final BarSize SMALL_BAR_SIZE = new BarSize(1);
        public static final BarSize AVERAGE_BAR_SIZE = new BarSize(2);
        public static final BarSize LARGE_BAR_SIZE = new BarSize(3);
        public static final BarSize MAXIMUM_BAR_SIZE = new BarSize(4);

        /**
         * Private, so no caller can create a BarSize with an arbitrary code except through the
         * fallback in of.
         */
        private BarSize(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final BarSize DEFAULT = MINIMUM_BAR_SIZE;
    }

    /**
     * Pie size on a scale running the other way from BarSize: code 0 is MAXIMUM_PIE_SIZE and each
     * step of 16 names a smaller size, down to MINIMUM_PIE_SIZE at 64. A larger code therefore
     * means a smaller pie.
     */
    public static final class PieSize
    {

        /**
         * Matches only the exact steps 0, 16, 32, 48 and 64; a code between steps such as 20 is
         * not rounded to 16 but falls through to the check.
         */
        public static PieSize of(int value)
        {
            switch(value)
            {
            case 0:
                return MAXIMUM_PIE_SIZE;

            case 16:
                return LARGE_PIE_SIZE;

            case 32:
                return AVERAGE_PIE_SIZE;

            case 48:
                return SMALL_PIE_SIZE;

            case 64:
                return MINIMUM_PIE_SIZE;
            }
            // If the check returns, the in-between or out-of-range code is kept in a new PieSize
            // that equals none of the five constants.
            CrystalAssert.a(false);
            return new PieSize(value);
        }

        /**
         * Rejects every code between the steps, so isValid(47) is false while isValid(48) is true.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 16:
            case 32:
            case 48:
            case 64:
                return true;
            }
            return false;
        }

        /**
         * Returns the stored step value, e.g. 32 for AVERAGE_PIE_SIZE, not a position from 0 to 4.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Names follow the reversed scale: 0 prints "maximumPieSize" and 64 "minimumPieSize"; any
         * other code runs the check and gives an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "maximumPieSize";

            case 16:
                return "largePieSize";

            case 32:
                return "averagePieSize";

            case 48:
                return "smallPieSize";

            case 64:
                return "minimumPieSize";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        /**
         * Steps of 16 from 0 to 64; these must match the literals in the three switches above.
         */
        public static final int MAXIMUM_PIE_SIZE_CODE = 0;
        public static final int LARGE_PIE_SIZE_CODE = 16;
        public static final int AVERAGE_PIE_SIZE_CODE = 32;
        public static final int SMALL_PIE_SIZE_CODE = 48;
        public static final int MINIMUM_PIE_SIZE_CODE = 64;
        /**
         * Shared instances, kept above DEFAULT so that DEFAULT reads MAXIMUM_PIE_SIZE and not
         * null.
         */
        public static final PieSize MAXIMUM_PIE_SIZE = new PieSize(0);
        public static final PieSize LARGE_PIE_SIZE = new PieSize(16);
        public static final PieSize AVERAGE_PIE_SIZE = new PieSize(32);
        public static final PieSize SMALL_PIE_SIZE = new PieSize(48);
        public static final PieSize MINIMUM_PIE_SIZE = new PieSize(64);

        /**
         * Private; the only way to get a PieSize holding, say, 20 is the fallback in of.
         */
        private PieSize(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final PieSize DEFAULT = MAXIMUM_PIE_SIZE;
    }

    /**
     * Which pie slice is pulled out: code 0 for none, 1 for the smallest and 2 for the largest.
     * The class holds only that choice, not which slice is smallest or largest.
     */
    public static final class SliceDetachment
    {

        /**
         * Returns the shared constant for 0, 1 or 2; of(1) == SMALLEST_SLICE holds.
         */
        public static SliceDetachment of(int value)
        {
            switch(value)
            {
            case 0:
                return NO_DETACHMENT;

            case 1:
                return SMALLEST_SLICE;

            case 2:
                return LARGEST_SLICE;
            }
            // A code such as 3 runs the check and, if it returns, becomes a one-off instance equal
            // to no constant.
            CrystalAssert.a(false);
            return new SliceDetachment(value);
        }

        /**
         * True only for 0, 1 and 2.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives "noDetachment", "smallestSlice" or "largestSlice"; any other code runs the check
         * and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "noDetachment";

            case 1:
                return "smallestSlice";

            case 2:
                return "largestSlice";
            }
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final code set once by the constructor.
         */
        private final int value;
        public static final int NO_DETACHMENT_CODE = 0;
        public static final int SMALLEST_SLICE_CODE = 1;
        public static final int LARGEST_SLICE_CODE = 2;
        /**
         * Declared above DEFAULT so that DEFAULT, initialised after them, reads NO_DETACHMENT.
         */
        public static final SliceDetachment NO_DETACHMENT = new SliceDetachment(0);
        public static final SliceDetachment SMALLEST_SLICE = new SliceDetachment(1);
        public static final SliceDetachment LARGEST_SLICE = new SliceDetachment(2);

        private SliceDetachment(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final SliceDetachment DEFAULT = NO_DETACHMENT;
    }

    /**
     * Marker size on a five-step scale, codes 0 to 4, matching ExactMarkerSize step for step: the
     * exact code is (code + 1) × 250, so MEDIUM_MARKERS at 2 sits beside EXACT_MEDIUM_MARKERS at
     * 750. No method in either class converts one to the other.
     */
    public static final class MarkerSize
    {

        /**
         * Returns the shared constant for 0 to 4; of(4) is LARGE_MARKERS itself.
         */
        public static MarkerSize of(int value)
        {
            switch(value)
            {
            case 0:
                return SMALL_MARKERS;

            case 1:
                return MEDIUM_SMALL_MARKERS;

            case 2:
                return MEDIUM_MARKERS;

            case 3:
                return MEDIUM_LARGE_MARKERS;

            case 4:
                return LARGE_MARKERS;
            }
            // Unlisted codes, including the exact sizes such as 250, run the check here; they
            // belong to ExactMarkerSize, not to this class.
            CrystalAssert.a(false);
            return new MarkerSize(value);
        }

        /**
         * True only for 0 to 4, so isValid(250) is false even though 250 names the smallest marker
         * in ExactMarkerSize.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "mediumLargeMarkers" for 3; an unlisted code runs the check and
         * returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "smallMarkers";

            case 1:
                return "mediumSmallMarkers";

            case 2:
                return "mediumMarkers";

            case 3:
                return "mediumLargeMarkers";

            case 4:
                return "largeMarkers";
            }
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final code, set once per instance.
         */
        private final int value;
        public static final int SMALL_MARKERS_CODE = 0;
        public static final int MEDIUM_SMALL_MARKERS_CODE = 1;
        public static final int MEDIUM_MARKERS_CODE = 2;
        public static final int MEDIUM_LARGE_MARKERS_CODE = 3;
        public static final int LARGE_MARKERS_CODE = 4;
        /**
         * Shared instances, declared above DEFAULT so it reads SMALL_MARKERS.
         */
        public static final MarkerSize SMALL_MARKERS = new MarkerSize(0);
        public static final MarkerSize MEDIUM_SMALL_MARKERS = new MarkerSize(1);
        public static final MarkerSize MEDIUM_MARKERS = new MarkerSize(2);
        public static final MarkerSize MEDIUM_LARGE_MARKERS = new MarkerSize(3);
        public static final MarkerSize LARGE_MARKERS = new MarkerSize(4);

        private MarkerSize(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final MarkerSize DEFAULT = SMALL_MARKERS;
    }

    /**
     * The same five marker sizes as MarkerSize, carried as codes 250 to 1250 in steps of 250.
     * Unlike the other classes here it declares no DEFAULT, and none of its codes is 0, so of(0)
     * fails the check.
     */
    public static final class ExactMarkerSize
    {

        /**
         * Matches only exact multiples in the list; of(300) is not rounded to 250 but falls
         * through to the check.
         */
        public static ExactMarkerSize of(int value)
        {
            switch(value)
            {
            case 250:
                return EXACT_SMALL_MARKERS;

            case 500:
                return EXACT_MEDIUM_SMALL_MARKERS;

            case 750:
                return EXACT_MEDIUM_MARKERS;

            case 1000:
                return EXACT_MEDIUM_LARGE_MARKERS;

            case 1250:
                return EXACT_LARGE_MARKERS;
            }
            // If the check returns, an unlisted code such as 1500 is kept in a new instance equal
            // to none of the five constants.
            CrystalAssert.a(false);
            return new ExactMarkerSize(value);
        }

        /**
         * True only for 250, 500, 750, 1000 and 1250; isValid(0) and isValid(2) are false.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 250:
            case 500:
            case 750:
            case 1000:
            case 1250:
                return true;
            }
            return false;
        }

        /**
         * Returns the step value itself, e.g. 1000 for EXACT_MEDIUM_LARGE_MARKERS; dividing by 250
         * and subtracting 1 gives the matching MarkerSize code, 3.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Gives names with an "exact" prefix, e.g. "exactMediumMarkers" for 750; an unlisted code
         * runs the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 250:
                return "exactSmallMarkers";

            case 500:
                return "exactMediumSmallMarkers";

            case 750:
                return "exactMediumMarkers";

            case 1000:
                return "exactMediumLargeMarkers";

            case 1250:
                return "exactLargeMarkers";
            }
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final code, set once; there is no state besides it.
         */
        private final int value;
        /**
         * Int codes in steps of 250, which must match the literals in the three switches.
         */
        public static final int EXACT_SMALL_MARKERS_CODE = 250;
        public static final int EXACT_MEDIUM_SMALL_MARKERS_CODE = 500;
        public static final int EXACT_MEDIUM_MARKERS_CODE = 750;
        public static final int EXACT_MEDIUM_LARGE_MARKERS_CODE = 1000;
        public static final int EXACT_LARGE_MARKERS_CODE = 1250;
        /**
         * One shared instance per step; with no DEFAULT below, their textual order matters only
         * among themselves.
         */
        public static final ExactMarkerSize EXACT_SMALL_MARKERS = new ExactMarkerSize(250);
        public static final ExactMarkerSize EXACT_MEDIUM_SMALL_MARKERS = new ExactMarkerSize(500);
        public static final ExactMarkerSize EXACT_MEDIUM_MARKERS = new ExactMarkerSize(750);
        public static final ExactMarkerSize EXACT_MEDIUM_LARGE_MARKERS = new ExactMarkerSize(1000);
        public static final ExactMarkerSize EXACT_LARGE_MARKERS = new ExactMarkerSize(1250);

        /**
         * Private, so the only instances are the five constants and those of builds for unlisted
         * codes.
         */
        private ExactMarkerSize(int value)
        {
            this.value = value;
        }
    }

    /**
     * Marker shape with sparse codes 0, 1, 4, 5, 8 and 9, so isValid(2), isValid(3), isValid(6)
     * and isValid(7) are false and of on those codes reaches the check. Code 0 means no marker is
     * drawn.
     */
    public static final class MarkerShape
    {

        /**
         * Returns the shared constant for a listed code; of(4) == CIRCLE_SHAPE holds, while of(2)
         * falls through.
         */
        public static MarkerShape of(int value)
        {
            switch(value)
            {
            case 0:
                return NO_MARKER;

            case 1:
                return RECTANGLE_SHAPE;

            case 4:
                return CIRCLE_SHAPE;

            case 5:
                return DIAMOND_SHAPE;

            case 8:
                return TRIANGLE_SHAPE;

            case 9:
                return CUSTOM_MARKER_SHAPE;
            }
            // A code in one of the gaps, such as 6, runs the check and, if it returns, becomes a
            // one-off MarkerShape equal to no constant.
            CrystalAssert.a(false);
            return new MarkerShape(value);
        }

        /**
         * True only for the six listed codes; because they are sparse, a range test such as 0 to 9
         * would accept four codes that of rejects.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 4:
            case 5:
            case 8:
            case 9:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "diamondShape" for 5 and "customMarkerShape" for 9; a gap code runs
         * the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "noMarker";

            case 1:
                return "rectangleShape";

            case 4:
                return "circleShape";

            case 5:
                return "diamondShape";

            case 8:
                return "triangleShape";

            case 9:
                return "customMarkerShape";
            }
            CrystalAssert.a(false);
            return "";
        }

        /**
         * Final code, set once per instance.
         */
        private final int value;
        public static final int NO_MARKER_CODE = 0;
        public static final int RECTANGLE_SHAPE_CODE = 1;
        public static final int CIRCLE_SHAPE_CODE = 4;
        public static final int DIAMOND_SHAPE_CODE = 5;
        public static final int TRIANGLE_SHAPE_CODE = 8;
        public static final int CUSTOM_MARKER_SHAPE_CODE = 9;
        /**
         * Shared instances, kept above DEFAULT so it reads NO_MARKER and not null.
         */
        public static final MarkerShape NO_MARKER = new MarkerShape(0);
        public static final MarkerShape RECTANGLE_SHAPE = new MarkerShape(1);
        public static final MarkerShape CIRCLE_SHAPE = new MarkerShape(4);
        public static final MarkerShape DIAMOND_SHAPE = new MarkerShape(5);
        public static final MarkerShape TRIANGLE_SHAPE = new MarkerShape(8);
        public static final MarkerShape CUSTOM_MARKER_SHAPE = new MarkerShape(9);

        private MarkerShape(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final MarkerShape DEFAULT = NO_MARKER;
    }

    /**
     * Gridline choice with codes 0 to 3. The code for both, 3, equals MINOR_GRIDLINES_CODE |
     * MAJOR_GRIDLINES_CODE (1 | 2), but this class only compares whole codes and never tests bits.
     */
    public static final class GridlineType
    {

        /**
         * Returns the shared constant for 0 to 3; of(3) is MAJOR_AND_MINOR_GRIDLINES itself.
         */
        public static GridlineType of(int value)
        {
            switch(value)
            {
            case 0:
                return NO_GRIDLINES;

            case 1:
                return MINOR_GRIDLINES;

            case 2:
                return MAJOR_GRIDLINES;

            case 3:
                return MAJOR_AND_MINOR_GRIDLINES;
            }
            // A code such as 4 runs the check and, if it returns, becomes a one-off instance equal
            // to no constant.
            CrystalAssert.a(false);
            return new GridlineType(value);
        }

        /**
         * True only for 0 to 3.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives "noGridlines", "minorGridlines", "majorGridlines" or "majorAndMinorGridlines"; any
         * other code runs the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "noGridlines";

            case 1:
                return "minorGridlines";

            case 2:
                return "majorGridlines";

            case 3:
                return "majorAndMinorGridlines";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int NO_GRIDLINES_CODE = 0;
        public static final int MINOR_GRIDLINES_CODE = 1;
        public static final int MAJOR_GRIDLINES_CODE = 2;
        public static final int MAJOR_AND_MINOR_GRIDLINES_CODE = 3;
        /**
         * Declared above DEFAULT so that DEFAULT reads NO_GRIDLINES once initialised.
         */
        public static final GridlineType NO_GRIDLINES = new GridlineType(0);
        public static final GridlineType MINOR_GRIDLINES = new GridlineType(1);
        public static final GridlineType MAJOR_GRIDLINES = new GridlineType(2);
        public static final GridlineType MAJOR_AND_MINOR_GRIDLINES = new GridlineType(3);

        private GridlineType(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final GridlineType DEFAULT = NO_GRIDLINES;
    }

    /**
     * How an axis is divided: code 0 automatic, 1 manual. The class carries only that choice; any
     * manual division values are held elsewhere.
     */
    public static final class DivisionMethod
    {

        /**
         * Returns the shared constant for 0 or 1; of(2) falls through to the check.
         */
        public static DivisionMethod of(int value)
        {
            switch(value)
            {
            case 0:
                return AUTOMATIC_DIVISION;

            case 1:
                return MANUAL_DIVISION;
            }
            CrystalAssert.a(false);
            return new DivisionMethod(value);
        }

        /**
         * True only for 0 and 1.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives "automaticDivision" or "manualDivision"; any other code runs the check and returns
         * an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "automaticDivision";

            case 1:
                return "manualDivision";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int AUTOMATIC_DIVISION_CODE = 0;
        public static final int MANUAL_DIVISION_CODE = 1;
        /**
         * Shared instances, kept above DEFAULT so it reads AUTOMATIC_DIVISION.
         */
        public static final DivisionMethod AUTOMATIC_DIVISION = new DivisionMethod(0);
        public static final DivisionMethod MANUAL_DIVISION = new DivisionMethod(1);

        private DivisionMethod(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final DivisionMethod DEFAULT = AUTOMATIC_DIVISION;
    }

    /**
     * What a data point shows, codes 0 to 4. The codes are plain ordinals, not bits: SHOW_LABEL |
     * SHOW_VALUE would be 1 | 2 = 3, which is CUSTOM_LABEL, while label and value together is 4.
     */
    public static final class DataPoint
    {

        /**
         * Returns the shared constant for 0 to 4; of(4) == SHOW_LABEL_AND_VALUE holds.
         */
        public static DataPoint of(int value)
        {
            switch(value)
            {
            case 0:
                return NONE;

            case 1:
                return SHOW_LABEL;

            case 2:
                return SHOW_VALUE;

            case 3:
                return CUSTOM_LABEL;

            case 4:
                return SHOW_LABEL_AND_VALUE;
            }
            // A code such as 5 runs the check and, if it returns, becomes a one-off instance equal
            // to no constant.
            CrystalAssert.a(false);
            return new DataPoint(value);
        }

        /**
         * True only for 0 to 4.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "showLabelAndValue" for 4; code 0 prints "none", a real name, while
         * an unlisted code runs the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "none";

            case 1:
                return "showLabel";

            case 2:
                return "showValue";

            case 3:
                return "customLabel";

            case 4:
                return "showLabelAndValue";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int NONE_CODE = 0;
        public static final int SHOW_LABEL_CODE = 1;
        public static final int SHOW_VALUE_CODE = 2;
        public static final int CUSTOM_LABEL_CODE = 3;
        public static final int SHOW_LABEL_AND_VALUE_CODE = 4;
        /**
         * Shared instances, declared above DEFAULT so it reads NONE.
         */
        public static final DataPoint NONE = new DataPoint(0);
        public static final DataPoint SHOW_LABEL = new DataPoint(1);
        public static final DataPoint SHOW_VALUE = new DataPoint(2);
        public static final DataPoint CUSTOM_LABEL = new DataPoint(3);
        public static final DataPoint SHOW_LABEL_AND_VALUE = new DataPoint(4);

        private DataPoint(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final DataPoint DEFAULT = NONE;
    }

    /**
     * Color mode with two codes, 0 for full color and 1 for black and white. The nested name is
     * reached as ChartEnums.Color, so code that also imports java.awt.Color must qualify one of
     * them.
     */
    public static final class Color
    {

        /**
         * Returns COLOR for 0 and BLACK_AND_WHITE for 1; any other code reaches the check.
         */
        public static Color of(int value)
        {
            switch(value)
            {
            case 0:
                return COLOR;

            case 1:
                return BLACK_AND_WHITE;
            }
            CrystalAssert.a(false);
            return new Color(value);
        }

        /**
         * True only for 0 and 1.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives "color" or "blackAndWhite"; any other code runs the check and returns an empty
         * string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "color";

            case 1:
                return "blackAndWhite";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int COLOR_CODE = 0;
        public static final int BLACK_AND_WHITE_CODE = 1;
        /**
         * Shared instances, kept above DEFAULT so it reads COLOR.
         */
        public static final Color COLOR = new Color(0);
        public static final Color BLACK_AND_WHITE = new Color(1);

        private Color(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final Color DEFAULT = COLOR;
    }

    /**
     * Where the legend goes, codes 0 to 3, with 3 for a custom placement. The class holds only
     * that choice, not any position for the custom case.
     */
    public static final class LegendPosition
    {

        /**
         * Returns the shared constant for 0 to 3; of(2) is PLACE_BOTTOM itself.
         */
        public static LegendPosition of(int value)
        {
            switch(value)
            {
            case 0:
                return PLACE_RIGHT;

            case 1:
                return PLACE_LEFT;

            case 2:
                return PLACE_BOTTOM;

            case 3:
                return CUSTOM_PLACEMENT;
            }
            // A code such as 4 runs the check and, if it returns, becomes a one-off instance equal
            // to no constant.
            CrystalAssert.a(false);
            return new LegendPosition(value);
        }

        /**
         * True only for 0 to 3.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives "placeRight", "placeLeft", "placeBottom" or "customPlacement"; any other code runs
         * the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "placeRight";

            case 1:
                return "placeLeft";

            case 2:
                return "placeBottom";

            case 3:
                return "customPlacement";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int PLACE_RIGHT_CODE = 0;
        public static final int PLACE_LEFT_CODE = 1;
        public static final int PLACE_BOTTOM_CODE = 2;
        public static final int CUSTOM_PLACEMENT_CODE = 3;
        /**
         * Shared instances, declared above DEFAULT so it reads PLACE_RIGHT.
         */
        public static final LegendPosition PLACE_RIGHT = new LegendPosition(0);
        public static final LegendPosition PLACE_LEFT = new LegendPosition(1);
        public static final LegendPosition PLACE_BOTTOM = new LegendPosition(2);
        public static final LegendPosition CUSTOM_PLACEMENT = new LegendPosition(3);

        private LegendPosition(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final LegendPosition DEFAULT = PLACE_RIGHT;
    }

    /**
     * What a pie legend shows, codes 0 to 3. As with DataPoint the codes are ordinals: BOTH_LAYOUT
     * is 2, not PERCENT_LAYOUT | AMOUNT_LAYOUT (0 | 1 = 1, which is AMOUNT_LAYOUT).
     */
    public static final class PieLegendLayout
    {

        /**
         * Returns the shared constant for 0 to 3; of(3) is NONE_LAYOUT.
         */
        public static PieLegendLayout of(int value)
        {
            switch(value)
            {
            case 0:
                return PERCENT_LAYOUT;

            case 1:
                return AMOUNT_LAYOUT;

            case 2:
                return BOTH_LAYOUT;

            case 3:
                return NONE_LAYOUT;
            }
            // A code such as 4 runs the check and, if it returns, becomes a one-off instance equal
            // to no constant.
            CrystalAssert.a(false);
            return new PieLegendLayout(value);
        }

        /**
         * True only for 0 to 3.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "bothLayout" for 2 and "noneLayout" for 3; any other code runs the
         * check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "percentLayout";

            case 1:
                return "amountLayout";

            case 2:
                return "bothLayout";

            case 3:
                return "noneLayout";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int PERCENT_LAYOUT_CODE = 0;
        public static final int AMOUNT_LAYOUT_CODE = 1;
        public static final int BOTH_LAYOUT_CODE = 2;
        public static final int NONE_LAYOUT_CODE = 3;
        /**
         * Shared instances, kept above DEFAULT so it reads PERCENT_LAYOUT.
         */
        public static final PieLegendLayout PERCENT_LAYOUT = new PieLegendLayout(0);
        public static final PieLegendLayout AMOUNT_LAYOUT = new PieLegendLayout(1);
        public static final PieLegendLayout BOTH_LAYOUT = new PieLegendLayout(2);
        public static final PieLegendLayout NONE_LAYOUT = new PieLegendLayout(3);

        private PieLegendLayout(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final PieLegendLayout DEFAULT = PERCENT_LAYOUT;
    }

    /**
     * Names a number format by code, 0 to 13 with no gaps; no formatting is done here.
     * CUSTOM_NUMBER_FORMAT sits at 8 in the middle of the run, so codes are not ordered by kind.
     * The simple name clashes with java.text.NumberFormat, so a file using both must qualify one.
     */
    public static final class NumberFormat
    {

        /**
         * Returns the shared constant for 0 to 13; of(13) is SHORT_DATE itself.
         */
        public static NumberFormat of(int value)
        {
            switch(value)
            {
            case 0:
                return NO_DECIMAL;

            case 1:
                return ONE_DECIMAL;

            case 2:
                return TWO_DECIMAL;

            case 3:
                return CURRENCY_NO_DECIMAL;

            case 4:
                return CURRENCY_TWO_DECIMAL;

            case 5:
                return PERCENT_NO_DECIMAL;

            case 6:
                return PERCENT_ONE_DECIMAL;

            case 7:
                return PERCENT_TWO_DECIMAL;

            case 8:
                return CUSTOM_NUMBER_FORMAT;

            case 9:
                return THOUSANDS_NO_DECIMAL;

            case 10:
                return MILLIONS_NO_DECIMAL;

            case 11:
                return CURRENCY_THOUSANDS;

            case 12:
                return CURRENCY_MILLIONS;

            case 13:
                return SHORT_DATE;
            }
            // A code such as 14 runs the check and, if it returns, becomes a one-off NumberFormat
            // equal to no constant.
            CrystalAssert.a(false);
            return new NumberFormat(value);
        }

        /**
         * True exactly for 0 to 13.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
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
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "currencyThousands" for 11; any other code runs the check and
         * returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "noDecimal";

            case 1:
                return "oneDecimal";

            case 2:
                return "twoDecimal";

            case 3:
                return "currencyNoDecimal";

            case 4:
                return "currencyTwoDecimal";

            case 5:
                return "percentNoDecimal";

            case 6:
                return "percentOneDecimal";

            case 7:
                return "percentTwoDecimal";

            case 8:
                return "customNumberFormat";

            case 9:
                return "thousandsNoDecimal";

            case 10:
                return "millionsNoDecimal";

            case 11:
                return "currencyThousands";

            case 12:
                return "currencyMillions";

            case 13:
                return "shortDate";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int NO_DECIMAL_CODE = 0;
        public static final int ONE_DECIMAL_CODE = 1;
        public static final int TWO_DECIMAL_CODE = 2;
        public static final int CURRENCY_NO_DECIMAL_CODE = 3;
        public static final int CURRENCY_TWO_DECIMAL_CODE = 4;
        public static final int PERCENT_NO_DECIMAL_CODE = 5;
        public static final int PERCENT_ONE_DECIMAL_CODE = 6;
        public static final int PERCENT_TWO_DECIMAL_CODE = 7;
        public static final int CUSTOM_NUMBER_FORMAT_CODE = 8;
        public static final int THOUSANDS_NO_DECIMAL_CODE = 9;
        public static final int MILLIONS_NO_DECIMAL_CODE = 10;
        public static final int CURRENCY_THOUSANDS_CODE = 11;
        public static final int CURRENCY_MILLIONS_CODE = 12;
        public static final int SHORT_DATE_CODE = 13;
        /**
         * Shared instances, declared above DEFAULT so it reads NO_DECIMAL and not null.
         */
        public static final NumberFormat NO_DECIMAL = new NumberFormat(0);
        public static final NumberFormat ONE_DECIMAL = new NumberFormat(1);
        public static final NumberFormat TWO_DECIMAL = new NumberFormat(2);
        public static final NumberFormat CURRENCY_NO_DECIMAL = new NumberFormat(3);
        public static final NumberFormat CURRENCY_TWO_DECIMAL = new NumberFormat(4);
        public static final NumberFormat PERCENT_NO_DECIMAL = new NumberFormat(5);
        public static final NumberFormat PERCENT_ONE_DECIMAL = new NumberFormat(6);
        public static final NumberFormat PERCENT_TWO_DECIMAL = new NumberFormat(7);
        public static final NumberFormat CUSTOM_NUMBER_FORMAT = new NumberFormat(8);
        public static final NumberFormat THOUSANDS_NO_DECIMAL = new NumberFormat(9);
        public static final NumberFormat MILLIONS_NO_DECIMAL = new NumberFormat(10);
        public static final NumberFormat CURRENCY_THOUSANDS = new NumberFormat(11);
        public static final NumberFormat CURRENCY_MILLIONS = new NumberFormat(12);
        public static final NumberFormat SHORT_DATE = new NumberFormat(13);

        private NumberFormat(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final NumberFormat DEFAULT = NO_DECIMAL;
    }

    /**
     * Viewing angle preset, codes 0 to 16 with no gaps, where code 0 is the custom view. MAX_VIEW
     * is just the last listed code, 16, not a bound checked anywhere: isValid(17) is false only
     * because 17 is missing from the cases.
     */
    public static final class ViewingAngle
    {

        /**
         * Returns the shared constant for 0 to 16; of(15) == BIRDS_EYE_VIEW holds.
         */
        public static ViewingAngle of(int value)
        {
            switch(value)
            {
            case 0:
                return CUSTOM_VIEW;

            case 1:
                return STANDARD_VIEW;

            case 2:
                return TALL_VIEW;

            case 3:
                return TOP_VIEW;

            case 4:
                return DISTORTED_VIEW;

            case 5:
                return SHORT_VIEW;

            case 6:
                return GROUP_EYE_VIEW;

            case 7:
                return GROUP_EMPHASIS_VIEW;

            case 8:
                return FEW_SERIES_VIEW;

            case 9:
                return FEW_GROUPS_VIEW;

            case 10:
                return DISTORTED_STD_VIEW;

            case 11:
                return THICK_GROUPS_VIEW;

            case 12:
                return SHORTER_VIEW;

            case 13:
                return THICK_SERIES_VIEW;

            case 14:
                return THICK_STD_VIEW;

            case 15:
                return BIRDS_EYE_VIEW;

            case 16:
                return MAX_VIEW;
            }
            // A code such as 17 runs the check and, if it returns, becomes a one-off instance
            // equal to no constant.
            CrystalAssert.a(false);
            return new ViewingAngle(value);
        }

        /**
         * True exactly for 0 to 16.
         */
        public static boolean isValid(int value)
        {
            switch(value)
            {
            case 0:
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
                return true;
            }
            return false;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Gives names such as "birdsEyeView" for 15 and "distortedStdView" for 10; any other code
         * runs the check and returns an empty string.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case 0:
                return "customView";

            case 1:
                return "standardView";

            case 2:
                return "tallView";

            case 3:
                return "topView";

            case 4:
                return "distortedView";

            case 5:
                return "shortView";

            case 6:
                return "groupEyeView";

            case 7:
                return "groupEmphasisView";

            case 8:
                return "fewSeriesView";

            case 9:
                return "fewGroupsView";

            case 10:
                return "distortedStdView";

            case 11:
                return "thickGroupsView";

            case 12:
                return "shorterView";

            case 13:
                return "thickSeriesView";

            case 14:
                return "thickStdView";

            case 15:
                return "birdsEyeView";

            case 16:
                return "maxView";
            }
            CrystalAssert.a(false);
            return "";
        }

        private final int value;
        public static final int CUSTOM_VIEW_CODE = 0;
        public static final int STANDARD_VIEW_CODE = 1;
        public static final int TALL_VIEW_CODE = 2;
        public static final int TOP_VIEW_CODE = 3;
        public static final int DISTORTED_VIEW_CODE = 4;
        public static final int SHORT_VIEW_CODE = 5;
        public static final int GROUP_EYE_VIEW_CODE = 6;
        public static final int GROUP_EMPHASIS_VIEW_CODE = 7;
        public static final int FEW_SERIES_VIEW_CODE = 8;
        public static final int FEW_GROUPS_VIEW_CODE = 9;
        public static final int DISTORTED_STD_VIEW_CODE = 10;
        public static final int THICK_GROUPS_VIEW_CODE = 11;
        public static final int SHORTER_VIEW_CODE = 12;
        public static final int THICK_SERIES_VIEW_CODE = 13;
        public static final int THICK_STD_VIEW_CODE = 14;
        public static final int BIRDS_EYE_VIEW_CODE = 15;
        public static final int MAX_VIEW_CODE = 16;
        /**
         * Shared instances, kept above DEFAULT so it reads CUSTOM_VIEW.
         */
        public static final ViewingAngle CUSTOM_VIEW = new ViewingAngle(0);
        public static final ViewingAngle STANDARD_VIEW = new ViewingAngle(1);
        public static final ViewingAngle TALL_VIEW = new ViewingAngle(2);
        public static final ViewingAngle TOP_VIEW = new ViewingAngle(3);
        public static final ViewingAngle DISTORTED_VIEW = new ViewingAngle(4);
        public static final ViewingAngle SHORT_VIEW = new ViewingAngle(5);
        public static final ViewingAngle GROUP_EYE_VIEW = new ViewingAngle(6);
        public static final ViewingAngle GROUP_EMPHASIS_VIEW = new ViewingAngle(7);
        public static final ViewingAngle FEW_SERIES_VIEW = new ViewingAngle(8);
        public static final ViewingAngle FEW_GROUPS_VIEW = new ViewingAngle(9);
        public static final ViewingAngle DISTORTED_STD_VIEW = new ViewingAngle(10);
        public static final ViewingAngle THICK_GROUPS_VIEW = new ViewingAngle(11);
        public static final ViewingAngle SHORTER_VIEW = new ViewingAngle(12);
        public static final ViewingAngle THICK_SERIES_VIEW = new ViewingAngle(13);
        public static final ViewingAngle THICK_STD_VIEW = new ViewingAngle(14);
        public static final ViewingAngle BIRDS_EYE_VIEW = new ViewingAngle(15);
        public static final ViewingAngle MAX_VIEW = new ViewingAngle(16);

        /**
         * Private, so the only ViewingAngle objects are the constants above and those of builds
         * for unlisted codes.
         */
        private ViewingAngle(int value)
        {
            this.value = value;
        }

        /** The setting a new chart takes when none is given: the code-0 value. */
        public static final ViewingAngle DEFAULT = CUSTOM_VIEW;
    }
}
