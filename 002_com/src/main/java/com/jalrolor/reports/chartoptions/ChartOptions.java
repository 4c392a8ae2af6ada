/*
 * Defines small, closed, int-backed value types for chart settings: chart type and subtype, bar
 * and pie size, pie detachment, marker size and shape, gridlines, axis division, data labels,
 * color mode, legend placement, layout, number format and 3D view. Every nested class uses the
 * same pattern: public *_ID int constants, one shared instance per id built through a private
 * constructor, isValidValue to test a raw int, forValue to map an int to its shared instance, and
 * toString to give a camelCase name. forValue raises a failed CrystalAssert for any id outside its
 * list, and if that returns it hands back a fresh unshared instance, so a caller holding an
 * untrusted int can test it with isValidValue first. No class overrides equals or hashCode, so
 * instances compare by reference and match only when both come from the constants or from forValue
 * with a listed id.
 */
package com.jalrolor.reports.chartoptions;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Holds no fields or methods of its own and acts only as a namespace; each nested class is static
 * and final, so code can use ChartOptions.BarSize or ChartOptions.ViewType directly without an
 * outer instance.
 */
public class ChartOptions {
    /**
     * Top-level chart kind. Ids 0 to 16 are contiguous and 50 and 100 stand apart from them. A new
     * id must be added in five places kept in step: the *_ID int, the shared instance, the
     * isValidValue case list, the forValue switch and the toString switch. If one is skipped,
     * isValidValue and forValue disagree, or toString reaches its assertion.
     */
    public static final class ChartType2 {
        /**
         * The *_ID ints are compile-time constants, so caller code can use them as switch case
         * labels, which the object constants below cannot be; each equals the value given to the
         * instance of the same name.
         */
        public static final int BAR_ID = 0;
        public static final int LINE_ID = 1;
        public static final int AREA_ID = 2;
        public static final int PIE_ID = 3;
        public static final int DOUGHNUT_ID = 4;
        public static final int THREE_D_RISER_ID = 5;
        public static final int THREE_D_SURFACE_ID = 6;
        public static final int SCATTER_ID = 7;
        public static final int RADAR_ID = 8;
        public static final int BUBBLE_ID = 9;
        public static final int STOCK_ID = 10;
        public static final int NUMERIC_ID = 11;
        public static final int GAUGE_ID = 12;
        public static final int GANTT_ID = 13;
        public static final int FUNNEL_ID = 14;
        public static final int HISTOGRAM_ID = 15;
        public static final int WATERFALL_ID = 16;
        /**
         * Ids are unique only within this class: 50 here is USER_DEFINED, while ChartSubtype uses
         * 50 for THREE_D_REGULAR, so raw ints from different nested classes must not be mixed.
         */
        public static final int USER_DEFINED_ID = 50;
        public static final int UNKNOWN_ID = 100;
        /**
         * Built once during class initialization. Each constructor call repeats the literal id
         * instead of referring to the *_ID constant, so changing an id means editing both the int
         * constant and this literal.
         */
        public static final ChartType2 BAR = new ChartType2(0);
        public static final ChartType2 LINE = new ChartType2(1);
        public static final ChartType2 AREA = new ChartType2(2);
        public static final ChartType2 PIE = new ChartType2(3);
        public static final ChartType2 DOUGHNUT = new ChartType2(4);
        public static final ChartType2 THREE_D_RISER = new ChartType2(5);
        public static final ChartType2 THREE_D_SURFACE = new ChartType2(6);
        public static final ChartType2 SCATTER = new ChartType2(7);
        public static final ChartType2 RADAR = new ChartType2(8);
        public static final ChartType2 BUBBLE = new ChartType2(9);
        public static final ChartType2 STOCK = new ChartType2(10);
        public static final ChartType2 NUMERIC = new ChartType2(11);
        public static final ChartType2 GAUGE = new ChartType2(12);
        public static final ChartType2 GANTT = new ChartType2(13);
        public static final ChartType2 FUNNEL = new ChartType2(14);
        public static final ChartType2 HISTOGRAM = new ChartType2(15);
        public static final ChartType2 WATERFALL = new ChartType2(16);
        public static final ChartType2 USER_DEFINED = new ChartType2(50);
        public static final ChartType2 UNKNOWN = new ChartType2(100);
        /**
         * Raw id wrapped by this instance. It is final and set only in the constructor, so an
         * instance never changes after creation and the shared constants keep their ids for the
         * life of the class.
         */
        private final int value;

        /**
         * Private, so outside this class an instance can only come from the constants or from
         * forValue; inside it, only forValue's fallback creates instances after class
         * initialization.
         */
        private ChartType2(int i) {
            this.value = i;
        }

        /**
         * Returns the raw id and is the inverse of forValue for listed ids:
         * forValue(PIE.getValue()) returns PIE itself, because 3 maps back to the shared PIE
         * constant.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Pure membership test with no assertion and no side effect, unlike forValue. It returns
         * true for exactly the nineteen listed ids, 0 through 16 plus 50 and 100, so 16 passes
         * while 17 and 49 fail.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            // The cases fall through to one shared true branch, so a new id needs only one more
            // case label here.
            switch (i) {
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
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Maps a raw id to its shared instance through a switch, so for listed ids repeated calls
         * return the same object and == against the constants works; for example forValue(10)
         * returns STOCK and forValue(50) returns USER_DEFINED.
         */
        public static ChartType2 forValue(int i) {
            switch (i) {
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
                    return UNKNOWN;
                default:
                    // Reached only for ids that isValidValue rejects. If CrystalAssert.assertTrue returns,
                    // the caller gets a new instance that carries the raw id. It matches none of
                    // the constants by identity, and a second call with the same id yields another
                    // distinct object.
                    CrystalAssert.assertTrue(false);
                    return new ChartType2(i);
            }
        }

        /**
         * Gives a camelCase name for each id. The names do not always follow the constant names:
         * UNKNOWN prints as unknownType and THREE_D_RISER as threeDRiser. Nothing in this class
         * parses these names back, so the int id is the only form forValue can turn into an
         * instance.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Only an instance made by forValue's fallback can reach this branch, because
                    // every shared constant holds a listed id; if the assertion returns, the
                    // result is an empty string rather than the raw id.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Chart subtype. Its ids are laid out in blocks of ten, and integer division by 10 gives the
     * ChartType2 id of the family with the same name. For example STACKED_LINE is 11, and 11 / 10
     * = 1 = LINE_ID; REGULAR_HISTOGRAM is 150, and 150 / 10 = 15 = HISTOGRAM_ID. No code here
     * computes or checks that relation, and WATERFALL has no block.
     */
    public static final class ChartSubtype {
        /**
         * The first block, 0 to 5, holds the bar subtypes; the gaps after each block, such as 6 to
         * 9, are not ids and are rejected by isValidValue.
         */
        public static final int SIDE_BY_SIDE_BAR_ID = 0;
        public static final int STACKED_BAR_ID = 1;
        public static final int PERCENT_BAR_ID = 2;
        public static final int FAKED_3D_SIDE_BY_SIDE_BAR_ID = 3;
        public static final int FAKED_3D_STACKED_BAR_ID = 4;
        public static final int FAKED_3D_PERCENT_BAR_ID = 5;
        public static final int REGULAR_LINE_ID = 10;
        public static final int STACKED_LINE_ID = 11;
        public static final int PERCENTAGE_LINE_ID = 12;
        public static final int LINE_WITH_MARKERS_ID = 13;
        public static final int STACKED_LINE_WITH_MARKERS_ID = 14;
        public static final int PERCENTAGE_LINE_WITH_MARKERS_ID = 15;
        public static final int STACKED_AREA_ID = 20;
        public static final int PERCENT_AREA_ID = 21;
        public static final int FAKED_3D_STACKED_AREA_ID = 22;
        public static final int FAKED_3D_PERCENT_AREA_ID = 23;
        public static final int REGULAR_PIE_ID = 30;
        public static final int FAKED_3D_REGULAR_PIE_ID = 31;
        public static final int MULTIPLE_PIE_ID = 32;
        public static final int MULTIPLE_PROPORTIONAL_PIE_ID = 33;
        public static final int REGULAR_DOUGHNUT_ID = 40;
        public static final int MULTIPLE_DOUGHNUT_ID = 41;
        public static final int MULTIPLE_PROPORTIONAL_DOUGHNUT_ID = 42;
        public static final int THREE_D_REGULAR_ID = 50;
        public static final int THREE_D_PYRAMID_ID = 51;
        public static final int THREE_D_OCTAGON_ID = 52;
        public static final int THREE_D_CUT_CORNERS_ID = 53;
        public static final int THREE_D_SURFACE_REGULAR_ID = 60;
        public static final int THREE_D_SURFACE_WITH_SIDES_ID = 61;
        public static final int THREE_D_SURFACE_HONEYCOMB_ID = 62;
        public static final int XY_SCATTER_ID = 70;
        public static final int XY_SCATTER_DUAL_AXIS_ID = 71;
        public static final int XY_SCATTER_WITH_LABELS_ID = 72;
        public static final int REGULAR_RADAR_ID = 80;
        public static final int STACKED_RADAR_ID = 81;
        public static final int REGULAR_BUBBLE_ID = 90;
        /**
         * The stock block starts at 100, which ChartType2 uses for UNKNOWN_ID, another case where
         * the same number means different things in different nested classes.
         */
        public static final int HIGH_LOW_ID = 100;
        public static final int HIGH_LOW_OPEN_CLOSE_ID = 101;
        public static final int NUMERIC_BAR_ID = 110;
        public static final int NUMERIC_LINE_ID = 111;
        public static final int NUMERIC_AREA_ID = 112;
        /**
         * 110 to 115 mix numeric and date variants in one block of six, the largest block here
         * together with the bar and line blocks.
         */
        public static final int DATE_BAR_ID = 113;
        public static final int DATE_LINE_ID = 114;
        public static final int DATE_AREA_ID = 115;
        public static final int REGULAR_GAUGE_ID = 120;
        public static final int REGULAR_GANTT_ID = 130;
        public static final int REGULAR_FUNNEL_ID = 140;
        public static final int REGULAR_HISTOGRAM_ID = 150;
        /**
         * Stands apart from the blocks; 1000 / 10 = 100, which is ChartType2.UNKNOWN_ID, though
         * nothing here pairs the two.
         */
        public static final int UNKNOWN_SUBTYPE_ID = 1000;
        /**
         * Each instance is built once with a literal that must match its *_ID constant above;
         * forValue and toString use the same literals, so an id change touches all of them.
         */
        public static final ChartSubtype SIDE_BY_SIDE_BAR = new ChartSubtype(0);
        public static final ChartSubtype STACKED_BAR = new ChartSubtype(1);
        public static final ChartSubtype PERCENT_BAR = new ChartSubtype(2);
        public static final ChartSubtype FAKED_3D_SIDE_BY_SIDE_BAR = new ChartSubtype(3);
        public static final ChartSubtype FAKED_3D_STACKED_BAR = new ChartSubtype(4);
        public static final ChartSubtype FAKED_3D_PERCENT_BAR = new ChartSubtype(5);
        public static final ChartSubtype REGULAR_LINE = new ChartSubtype(10);
        public static final ChartSubtype STACKED_LINE = new ChartSubtype(11);
        public static final ChartSubtype PERCENTAGE_LINE = new ChartSubtype(12);
        public static final ChartSubtype LINE_WITH_MARKERS = new ChartSubtype(13);
        public static final ChartSubtype STACKED_LINE_WITH_MARKERS = new ChartSubtype(14);
        public static final ChartSubtype PERCENTAGE_LINE_WITH_MARKERS = new ChartSubtype(15);
        public static final ChartSubtype STACKED_AREA = new ChartSubtype(20);
        public static final ChartSubtype PERCENT_AREA = new ChartSubtype(21);
        public static final ChartSubtype FAKED_3D_STACKED_AREA = new ChartSubtype(22);
        public static final ChartSubtype FAKED_3D_PERCENT_AREA = new ChartSubtype(23);
        public static final ChartSubtype REGULAR_PIE = new ChartSubtype(30);
        public static final ChartSubtype FAKED_3D_REGULAR_PIE = new ChartSubtype(31);
        public static final ChartSubtype MULTIPLE_PIE = new ChartSubtype(32);
        public static final ChartSubtype MULTIPLE_PROPORTIONAL_PIE = new ChartSubtype(33);
        public static final ChartSubtype REGULAR_DOUGHNUT = new ChartSubtype(40);
        public static final ChartSubtype MULTIPLE_DOUGHNUT = new ChartSubtype(41);
        public static final ChartSubtype MULTIPLE_PROPORTIONAL_DOUGHNUT = new ChartSubtype(42);
        public static final ChartSubtype THREE_D_REGULAR = new ChartSubtype(50);
        public static final ChartSubtype THREE_D_PYRAMID = new ChartSubtype(51);
        public static final ChartSubtype THREE_D_OCTAGON = new ChartSubtype(52);
        public static final ChartSubtype THREE_D_CUT_CORNERS = new ChartSubtype(53);
        public static final ChartSubtype THREE_D_SURFACE_REGULAR = new ChartSubtype(60);
        public static final ChartSubtype THREE_D_SURFACE_WITH_SIDES = new ChartSubtype(61);
        public static final ChartSubtype THREE_D_SURFACE_HONEYCOMB = new ChartSubtype(62);
        public static final ChartSubtype XY_SCATTER = new ChartSubtype(70);
        public static final ChartSubtype XY_SCATTER_DUAL_AXIS = new ChartSubtype(71);
        public static final ChartSubtype XY_SCATTER_WITH_LABELS = new ChartSubtype(72);
        public static final ChartSubtype REGULAR_RADAR = new ChartSubtype(80);
        public static final ChartSubtype STACKED_RADAR = new ChartSubtype(81);
        public static final ChartSubtype REGULAR_BUBBLE = new ChartSubtype(90);
        public static final ChartSubtype HIGH_LOW = new ChartSubtype(100);
        public static final ChartSubtype HIGH_LOW_OPEN_CLOSE = new ChartSubtype(101);
        public static final ChartSubtype NUMERIC_BAR = new ChartSubtype(110);
        public static final ChartSubtype NUMERIC_LINE = new ChartSubtype(111);
        public static final ChartSubtype NUMERIC_AREA = new ChartSubtype(112);
        public static final ChartSubtype DATE_BAR = new ChartSubtype(113);
        public static final ChartSubtype DATE_LINE = new ChartSubtype(114);
        public static final ChartSubtype DATE_AREA = new ChartSubtype(115);
        public static final ChartSubtype REGULAR_GAUGE = new ChartSubtype(120);
        public static final ChartSubtype REGULAR_GANTT = new ChartSubtype(130);
        public static final ChartSubtype REGULAR_FUNNEL = new ChartSubtype(140);
        public static final ChartSubtype REGULAR_HISTOGRAM = new ChartSubtype(150);
        public static final ChartSubtype UNKNOWN_SUBTYPE = new ChartSubtype(1000);
        /**
         * Raw subtype id; final, so the shared constants never change.
         */
        private final int value;

        /**
         * Private, so new subtypes can only be added inside this class.
         */
        private ChartSubtype(int i) {
            this.value = i;
        }

        /**
         * Returns the raw id; for a listed id, forValue(getValue()) returns this same shared
         * instance.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Accepts 49 ids, the blocks 0-5, 10-15, 20-23, 30-33, 40-42, 50-53, 60-62, 70-72, 80-81,
         * 90, 100-101, 110-115, the single ids 120, 130, 140 and 150, and 1000. This is a list,
         * not a range check, so 6, 24, 116 and 160 all return false.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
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
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Switch from raw id to shared constant; for example forValue(113) returns DATE_BAR and
         * forValue(1000) returns UNKNOWN_SUBTYPE, each the same object on every call.
         */
        public static ChartSubtype forValue(int i) {
            switch (i) {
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
                default:
                    // Gap ids such as 6 or 24 land here. Once the assertion returns, the caller
                    // gets a new ChartSubtype with that id, which is neither == nor equal to any
                    // constant, and another call with the same id creates yet another object.
                    CrystalAssert.assertTrue(false);
                    return new ChartSubtype(i);
            }
        }

        /**
         * Name per subtype id in camelCase; the 1000 entry prints as unknownSubtype and the faked
         * variants keep the digit, as in faked3DStackedBar.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Reachable only for an instance from forValue's fallback; after the assertion
                    // it returns an empty string rather than the id.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Bar size with five contiguous ids, 0 to 4, named from minimum to maximum, so a larger id
     * goes with a larger named size; isValidValue therefore behaves like the range check 0 <= i <=
     * 4.
     */
    public static final class BarSize {
        public static final int MINIMUM_BAR_SIZE_ID = 0;
        public static final int SMALL_BAR_SIZE_ID = 1;
        public static final int AVERAGE_BAR_SIZE_ID = 2;
        public static final int LARGE_BAR_SIZE_ID = 3;
        public static final int MAXIMUM_BAR_SIZE_ID = 4;
        /**
         * Shared instances, one per id; the literals must match the *_ID constants above.
         */
        public static final BarSize MINIMUM_BAR_SIZE = new BarSize(0);
        public static final BarSize SMALL_BAR_SIZE = new BarSize(1);
        public static final BarSize AVERAGE_BAR_SIZE = new BarSize(2);
        public static final BarSize LARGE_BAR_SIZE = new BarSize(3);
        public static final BarSize MAXIMUM_BAR_SIZE = new BarSize(4);
        /**
         * Raw bar size id; final, so an instance never changes.
         */
        private final int value;

        /**
         * Private, so only the constants and forValue's fallback create instances.
         */
        private BarSize(int i) {
            this.value = i;
        }

        /**
         * Returns the raw id, for example 2 for AVERAGE_BAR_SIZE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 4 only; -1 and 5 return false without any assertion.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 4; for example forValue(3) gives LARGE_BAR_SIZE,
         * whose toString is largeBarSize.
         */
        public static BarSize forValue(int i) {
            switch (i) {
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
                default:
                    // An id outside 0 to 4 reaches here; if the assertion returns, a new BarSize
                    // with the raw id comes back, and it matches no constant by reference.
                    CrystalAssert.assertTrue(false);
                    return new BarSize(i);
            }
        }

        /**
         * Name per id; the five names follow the constants, so forValue(0).toString() gives
         * minimumBarSize.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    CrystalAssert.assertTrue(false);
                    // Only a fallback instance from forValue gets here, and the result is an empty
                    // string.
                    return "";
            }
        }
    }

    /**
     * Pie size. The ids step by 16, from 0 for maximum to 64 for minimum, so a larger id goes with
     * a smaller named size, the opposite of BarSize. Ids between the steps are not accepted.
     */
    public static final class PieSize {
        public static final int MAXIMUM_PIE_SIZE_ID = 0;
        public static final int LARGE_PIE_SIZE_ID = 16;
        public static final int AVERAGE_PIE_SIZE_ID = 32;
        public static final int SMALL_PIE_SIZE_ID = 48;
        public static final int MINIMUM_PIE_SIZE_ID = 64;
        /**
         * Built with the same literals as the *_ID constants above; keep both in step when
         * changing an id.
         */
        public static final PieSize MAXIMUM_PIE_SIZE = new PieSize(0);
        public static final PieSize LARGE_PIE_SIZE = new PieSize(16);
        public static final PieSize AVERAGE_PIE_SIZE = new PieSize(32);
        public static final PieSize SMALL_PIE_SIZE = new PieSize(48);
        public static final PieSize MINIMUM_PIE_SIZE = new PieSize(64);
        /**
         * Raw pie size id, one of 0, 16, 32, 48 or 64 for the shared constants.
         */
        private final int value;

        /**
         * Private, so no other pie sizes can be made outside this class.
         */
        private PieSize(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 48 for SMALL_PIE_SIZE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * A list check, not a range check: 32 returns true, while 8, 33 and 63 return false even
         * though they lie between valid ids.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 16:
                case 32:
                case 48:
                case 64:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for a multiple of 16 from 0 to 64; for example forValue(16)
         * gives LARGE_PIE_SIZE.
         */
        public static PieSize forValue(int i) {
            switch (i) {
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
                default:
                    // Any other id, such as 20, ends here; once the assertion returns, the result
                    // is a new PieSize holding 20 that equals no constant.
                    CrystalAssert.assertTrue(false);
                    return new PieSize(i);
            }
        }

        /**
         * Name per id; for example AVERAGE_PIE_SIZE at 32 prints as averagePieSize.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Reached only by a fallback instance; it returns an empty string instead of
                    // the id.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Pie detachment with three contiguous ids, 0 to 2, from no detachment to the largest slice.
     */
    public static final class PieDetachment {
        public static final int NO_DETACHMENT_ID = 0;
        public static final int SMALLEST_SLICE_ID = 1;
        public static final int LARGEST_SLICE_ID = 2;
        /**
         * Shared instances built with the same literals as the *_ID constants.
         */
        public static final PieDetachment NO_DETACHMENT = new PieDetachment(0);
        public static final PieDetachment SMALLEST_SLICE = new PieDetachment(1);
        public static final PieDetachment LARGEST_SLICE = new PieDetachment(2);
        /**
         * Raw detachment id; final.
         */
        private final int value;

        /**
         * Private, so the three constants are the only instances apart from forValue's fallback.
         */
        private PieDetachment(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 1 for SMALLEST_SLICE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0, 1 and 2 only, so it behaves like 0 <= i <= 2.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Maps 0 to 2 to the shared constants; forValue(2) returns LARGEST_SLICE on every call.
         */
        public static PieDetachment forValue(int i) {
            switch (i) {
                case 0:
                    return NO_DETACHMENT;
                case 1:
                    return SMALLEST_SLICE;
                case 2:
                    return LARGEST_SLICE;
                default:
                    // Any other id lands here, and if the assertion returns, a new instance with
                    // the raw id comes back.
                    CrystalAssert.assertTrue(false);
                    return new PieDetachment(i);
            }
        }

        /**
         * Name per id, for example noDetachment for 0.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "noDetachment";
                case 1:
                    return "smallestSlice";
                case 2:
                    return "largestSlice";
                default:
                    // Only a fallback instance reaches here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Named marker size with five contiguous ids, 0 to 4, from small to large. ExactMarkerSize
     * lists the same five names, and its id equals (this id + 1) * 250: MEDIUM_MARKERS is 2, and
     * (2 + 1) * 250 = 750 = EXACT_MEDIUM_MARKERS_ID. Nothing in this file converts between the two
     * classes.
     */
    public static final class MarkerSize {
        public static final int SMALL_MARKERS_ID = 0;
        public static final int MEDIUM_SMALL_MARKERS_ID = 1;
        public static final int MEDIUM_MARKERS_ID = 2;
        public static final int MEDIUM_LARGE_MARKERS_ID = 3;
        public static final int LARGE_MARKERS_ID = 4;
        /**
         * Shared instances; each literal must match its *_ID constant.
         */
        public static final MarkerSize SMALL_MARKERS = new MarkerSize(0);
        public static final MarkerSize MEDIUM_SMALL_MARKERS = new MarkerSize(1);
        public static final MarkerSize MEDIUM_MARKERS = new MarkerSize(2);
        public static final MarkerSize MEDIUM_LARGE_MARKERS = new MarkerSize(3);
        public static final MarkerSize LARGE_MARKERS = new MarkerSize(4);
        /**
         * Raw marker size id; final.
         */
        private final int value;

        /**
         * Private, so only the constants and forValue's fallback create instances.
         */
        private MarkerSize(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 4 for LARGE_MARKERS.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 4 only; it does not accept ExactMarkerSize ids such as 250.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 4; forValue(1) gives MEDIUM_SMALL_MARKERS.
         */
        public static MarkerSize forValue(int i) {
            switch (i) {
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
                default:
                    // An id outside 0 to 4, including an ExactMarkerSize id passed here by
                    // mistake, reaches this branch; after the assertion a new unshared instance is
                    // returned.
                    CrystalAssert.assertTrue(false);
                    return new MarkerSize(i);
            }
        }

        /**
         * Name per id, for example mediumLargeMarkers for 3.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Reachable only by a fallback instance; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Marker size stored as one of five ids spaced 250 apart, 250 to 1250. It has the same five
     * names as MarkerSize with an exact prefix, but its ids are disjoint from MarkerSize's 0 to 4.
     */
    public static final class ExactMarkerSize {
        public static final int EXACT_SMALL_MARKERS_ID = 250;
        public static final int EXACT_MEDIUM_SMALL_MARKERS_ID = 500;
        public static final int EXACT_MEDIUM_MARKERS_ID = 750;
        public static final int EXACT_MEDIUM_LARGE_MARKERS_ID = 1000;
        public static final int EXACT_LARGE_MARKERS_ID = 1250;
        /**
         * Shared instances, each built with the literal that matches its *_ID constant.
         */
        public static final ExactMarkerSize EXACT_SMALL_MARKERS = new ExactMarkerSize(250);
        public static final ExactMarkerSize EXACT_MEDIUM_SMALL_MARKERS = new ExactMarkerSize(500);
        public static final ExactMarkerSize EXACT_MEDIUM_MARKERS = new ExactMarkerSize(750);
        public static final ExactMarkerSize EXACT_MEDIUM_LARGE_MARKERS = new ExactMarkerSize(1000);
        public static final ExactMarkerSize EXACT_LARGE_MARKERS = new ExactMarkerSize(1250);
        /**
         * Raw id, one of 250, 500, 750, 1000 or 1250 for the shared constants.
         */
        private final int value;

        /**
         * Private, so other exact sizes cannot be created outside this class.
         */
        private ExactMarkerSize(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 1000 for EXACT_MEDIUM_LARGE_MARKERS.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * A list check: 500 returns true, while 0, 300 and 1500 return false, and so does any
         * MarkerSize id.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 250:
                case 500:
                case 750:
                case 1000:
                case 1250:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Maps each multiple of 250 from 250 to 1250 to its shared constant; forValue(750) gives
         * EXACT_MEDIUM_MARKERS.
         */
        public static ExactMarkerSize forValue(int i) {
            switch (i) {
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
                default:
                    // Any other id reaches here; if the assertion returns, a new instance holding
                    // that id is returned and matches no constant.
                    CrystalAssert.assertTrue(false);
                    return new ExactMarkerSize(i);
            }
        }

        /**
         * Name per id, each prefixed with exact, for example exactSmallMarkers for 250.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Only a fallback instance gets here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Marker shape. Its ids are 0, 1, 4, 5, 8 and 9, so 2, 3, 6 and 7 fall in gaps and are
     * rejected even though they lie inside the range.
     */
    public static final class MarkerShape {
        public static final int NO_MARKER_ID = 0;
        public static final int RECTANGLE_SHAPE_ID = 1;
        public static final int CIRCLE_SHAPE_ID = 4;
        public static final int DIAMOND_SHAPE_ID = 5;
        public static final int TRIANGLE_SHAPE_ID = 8;
        public static final int CUSTOM_MARKER_SHAPE_ID = 9;
        /**
         * Shared instances, one per listed id; the literals must track the *_ID constants above.
         */
        public static final MarkerShape NO_MARKER = new MarkerShape(0);
        public static final MarkerShape RECTANGLE_SHAPE = new MarkerShape(1);
        public static final MarkerShape CIRCLE_SHAPE = new MarkerShape(4);
        public static final MarkerShape DIAMOND_SHAPE = new MarkerShape(5);
        public static final MarkerShape TRIANGLE_SHAPE = new MarkerShape(8);
        public static final MarkerShape CUSTOM_MARKER_SHAPE = new MarkerShape(9);
        /**
         * Raw shape id; final.
         */
        private final int value;

        /**
         * Private, so only this class creates shapes.
         */
        private MarkerShape(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 8 for TRIANGLE_SHAPE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Returns true for the six listed ids only; 3 and 7 return false, so a range check would
         * not be equivalent.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 8:
                case 9:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for a listed id; forValue(5) gives DIAMOND_SHAPE, and
         * forValue(0) gives NO_MARKER, which is a real instance and not null.
         */
        public static MarkerShape forValue(int i) {
            switch (i) {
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
                default:
                    // Gap ids such as 2 reach here; once the assertion returns, a new MarkerShape
                    // with the raw id is returned.
                    CrystalAssert.assertTrue(false);
                    return new MarkerShape(i);
            }
        }

        /**
         * Name per id, for example circleShape for 4.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Only a fallback instance arrives here, and it gets an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Gridline choice with ids 0 to 3. MAJOR_AND_MINOR is 3, which equals MINOR | MAJOR (1 | 2),
     * but the class treats every id as one whole value and offers no bit tests.
     */
    public static final class GridlineType {
        public static final int NO_GRIDLINES_ID = 0;
        public static final int MINOR_GRIDLINES_ID = 1;
        public static final int MAJOR_GRIDLINES_ID = 2;
        public static final int MAJOR_AND_MINOR_GRIDLINES_ID = 3;
        /**
         * Shared instances matching the *_ID constants above.
         */
        public static final GridlineType NO_GRIDLINES = new GridlineType(0);
        public static final GridlineType MINOR_GRIDLINES = new GridlineType(1);
        public static final GridlineType MAJOR_GRIDLINES = new GridlineType(2);
        public static final GridlineType MAJOR_AND_MINOR_GRIDLINES = new GridlineType(3);
        /**
         * Raw gridline id; final.
         */
        private final int value;

        /**
         * Private, so the four constants and forValue's fallback are the only sources of
         * instances.
         */
        private GridlineType(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 2 for MAJOR_GRIDLINES.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 3 only, so it behaves like 0 <= i <= 3.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 3; forValue(3) gives MAJOR_AND_MINOR_GRIDLINES.
         */
        public static GridlineType forValue(int i) {
            switch (i) {
                case 0:
                    return NO_GRIDLINES;
                case 1:
                    return MINOR_GRIDLINES;
                case 2:
                    return MAJOR_GRIDLINES;
                case 3:
                    return MAJOR_AND_MINOR_GRIDLINES;
                default:
                    // Any other id, including combined values such as 4, ends here; if the
                    // assertion returns, a new unshared instance is given back.
                    CrystalAssert.assertTrue(false);
                    return new GridlineType(i);
            }
        }

        /**
         * Name per id, for example majorAndMinorGridlines for 3.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "noGridlines";
                case 1:
                    return "minorGridlines";
                case 2:
                    return "majorGridlines";
                case 3:
                    return "majorAndMinorGridlines";
                default:
                    // Reached only by a fallback instance; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Axis division with two ids, 0 for automatic and 1 for manual.
     */
    public static final class AxisDivision {
        public static final int AUTOMATIC_DIVISION_ID = 0;
        public static final int MANUAL_DIVISION_ID = 1;
        /**
         * The two shared instances; the literals repeat the *_ID values.
         */
        public static final AxisDivision AUTOMATIC_DIVISION = new AxisDivision(0);
        public static final AxisDivision MANUAL_DIVISION = new AxisDivision(1);
        /**
         * Raw division id; final.
         */
        private final int value;

        /**
         * Private, so no third division can be created outside this class.
         */
        private AxisDivision(int i) {
            this.value = i;
        }

        /**
         * Returns 0 or 1 for the shared constants.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 and 1 only.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns AUTOMATIC_DIVISION for 0 and MANUAL_DIVISION for 1, the same object on each
         * call.
         */
        public static AxisDivision forValue(int i) {
            switch (i) {
                case 0:
                    return AUTOMATIC_DIVISION;
                case 1:
                    return MANUAL_DIVISION;
                default:
                    // Any other id reaches here, and after the assertion a new instance carrying
                    // the raw id is returned.
                    CrystalAssert.assertTrue(false);
                    return new AxisDivision(i);
            }
        }

        /**
         * Name per id: automaticDivision or manualDivision.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "automaticDivision";
                case 1:
                    return "manualDivision";
                default:
                    // Only a fallback instance gets here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Data label choice with five contiguous ids, 0 to 4. The ids are not flags:
     * SHOW_LABEL_AND_VALUE is 4, while 1 | 2 = 3 is CUSTOM_LABEL, so two ids must never be OR-ed
     * together.
     */
    public static final class DataLabelType {
        public static final int NONE_ID = 0;
        public static final int SHOW_LABEL_ID = 1;
        public static final int SHOW_VALUE_ID = 2;
        public static final int CUSTOM_LABEL_ID = 3;
        public static final int SHOW_LABEL_AND_VALUE_ID = 4;
        /**
         * Shared instances; NONE is an ordinary instance with id 0, separate from a null
         * reference.
         */
        public static final DataLabelType NONE = new DataLabelType(0);
        public static final DataLabelType SHOW_LABEL = new DataLabelType(1);
        public static final DataLabelType SHOW_VALUE = new DataLabelType(2);
        public static final DataLabelType CUSTOM_LABEL = new DataLabelType(3);
        public static final DataLabelType SHOW_LABEL_AND_VALUE = new DataLabelType(4);
        /**
         * Raw label id; final.
         */
        private final int value;

        /**
         * Private, so only this class builds label types.
         */
        private DataLabelType(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 2 for SHOW_VALUE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 4 only.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 4; forValue(4) gives SHOW_LABEL_AND_VALUE.
         */
        public static DataLabelType forValue(int i) {
            switch (i) {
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
                default:
                    // Any other id ends here; if the assertion returns, the caller gets a new
                    // instance that equals no constant.
                    CrystalAssert.assertTrue(false);
                    return new DataLabelType(i);
            }
        }

        /**
         * Name per id; NONE prints as none and SHOW_LABEL_AND_VALUE as showLabelAndValue.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Only a fallback instance reaches this branch; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Color mode with two ids, 0 for color and 1 for black and white.
     */
    public static final class ColorMode {
        public static final int COLOR_ID = 0;
        public static final int BLACK_AND_WHITE_ID = 1;
        /**
         * The two shared instances, built with the *_ID literals.
         */
        public static final ColorMode COLOR = new ColorMode(0);
        public static final ColorMode BLACK_AND_WHITE = new ColorMode(1);
        /**
         * Raw color mode id; final.
         */
        private final int value;

        /**
         * Private, so COLOR and BLACK_AND_WHITE are the only shared instances.
         */
        private ColorMode(int i) {
            this.value = i;
        }

        /**
         * Returns 0 or 1 for the shared constants.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 and 1 only.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns COLOR for 0 and BLACK_AND_WHITE for 1.
         */
        public static ColorMode forValue(int i) {
            switch (i) {
                case 0:
                    return COLOR;
                case 1:
                    return BLACK_AND_WHITE;
                default:
                    // Any other id lands here, and once the assertion returns a new unshared
                    // instance comes back.
                    CrystalAssert.assertTrue(false);
                    return new ColorMode(i);
            }
        }

        /**
         * Name per id: color or blackAndWhite.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "color";
                case 1:
                    return "blackAndWhite";
                default:
                    // Reached only by a fallback instance; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Legend placement with ids 0 to 3; three fixed sides plus a custom placement.
     */
    public static final class LegendPlacement {
        public static final int PLACE_RIGHT_ID = 0;
        public static final int PLACE_LEFT_ID = 1;
        public static final int PLACE_BOTTOM_ID = 2;
        public static final int CUSTOM_PLACEMENT_ID = 3;
        /**
         * Shared instances; each literal must match its *_ID constant.
         */
        public static final LegendPlacement PLACE_RIGHT = new LegendPlacement(0);
        public static final LegendPlacement PLACE_LEFT = new LegendPlacement(1);
        public static final LegendPlacement PLACE_BOTTOM = new LegendPlacement(2);
        public static final LegendPlacement CUSTOM_PLACEMENT = new LegendPlacement(3);
        /**
         * Raw placement id; final.
         */
        private final int value;

        /**
         * Private, so placements come only from the constants or forValue.
         */
        private LegendPlacement(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 2 for PLACE_BOTTOM.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 3 only.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 3; forValue(3) gives CUSTOM_PLACEMENT.
         */
        public static LegendPlacement forValue(int i) {
            switch (i) {
                case 0:
                    return PLACE_RIGHT;
                case 1:
                    return PLACE_LEFT;
                case 2:
                    return PLACE_BOTTOM;
                case 3:
                    return CUSTOM_PLACEMENT;
                default:
                    // Any other id reaches here, and after the assertion a new instance with the
                    // raw id is returned.
                    CrystalAssert.assertTrue(false);
                    return new LegendPlacement(i);
            }
        }

        /**
         * Name per id, for example placeBottom for 2.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "placeRight";
                case 1:
                    return "placeLeft";
                case 2:
                    return "placeBottom";
                case 3:
                    return "customPlacement";
                default:
                    // Only a fallback instance arrives here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Layout choice with ids 0 to 3. BOTH_LAYOUT is 2, not PERCENT | AMOUNT (0 | 1 = 1), so the
     * ids are separate values rather than flags.
     */
    public static final class LayoutType {
        public static final int PERCENT_LAYOUT_ID = 0;
        public static final int AMOUNT_LAYOUT_ID = 1;
        public static final int BOTH_LAYOUT_ID = 2;
        public static final int NONE_LAYOUT_ID = 3;
        /**
         * Shared instances; the literals repeat the *_ID values.
         */
        public static final LayoutType PERCENT_LAYOUT = new LayoutType(0);
        public static final LayoutType AMOUNT_LAYOUT = new LayoutType(1);
        public static final LayoutType BOTH_LAYOUT = new LayoutType(2);
        public static final LayoutType NONE_LAYOUT = new LayoutType(3);
        /**
         * Raw layout id; final.
         */
        private final int value;

        /**
         * Private, so the four constants are the only shared layouts.
         */
        private LayoutType(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 3 for NONE_LAYOUT.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 3 only.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 3; forValue(0) gives PERCENT_LAYOUT.
         */
        public static LayoutType forValue(int i) {
            switch (i) {
                case 0:
                    return PERCENT_LAYOUT;
                case 1:
                    return AMOUNT_LAYOUT;
                case 2:
                    return BOTH_LAYOUT;
                case 3:
                    return NONE_LAYOUT;
                default:
                    // Any other id ends here; if the assertion returns, the caller gets a new
                    // instance matching no constant.
                    CrystalAssert.assertTrue(false);
                    return new LayoutType(i);
            }
        }

        /**
         * Name per id; NONE_LAYOUT prints as noneLayout, unlike DataLabelType.NONE, which prints
         * as none.
         */
        @Override
        public String toString() {
            switch (this.value) {
                case 0:
                    return "percentLayout";
                case 1:
                    return "amountLayout";
                case 2:
                    return "bothLayout";
                case 3:
                    return "noneLayout";
                default:
                    // Only a fallback instance reaches here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * Number format with fourteen contiguous ids, 0 to 13, mixing plain, currency, percent, scaled
     * and date choices. The ids are not ordered by family, so for example currency and percent
     * entries alternate.
     */
    public static final class NumberFormat2 {
        public static final int NO_DECIMAL_ID = 0;
        public static final int ONE_DECIMAL_ID = 1;
        public static final int TWO_DECIMAL_ID = 2;
        public static final int CURRENCY_NO_DECIMAL_ID = 3;
        public static final int CURRENCY_TWO_DECIMAL_ID = 4;
        public static final int PERCENT_NO_DECIMAL_ID = 5;
        public static final int PERCENT_ONE_DECIMAL_ID = 6;
        public static final int PERCENT_TWO_DECIMAL_ID = 7;
        /**
         * CUSTOM_NUMBER_FORMAT sits at 8, in the middle of the list, not at its end, so code must
         * not treat the ids above 7 as the custom group.
         */
        public static final int CUSTOM_NUMBER_FORMAT_ID = 8;
        public static final int THOUSANDS_NO_DECIMAL_ID = 9;
        public static final int MILLIONS_NO_DECIMAL_ID = 10;
        public static final int CURRENCY_THOUSANDS_ID = 11;
        public static final int CURRENCY_MILLIONS_ID = 12;
        public static final int SHORT_DATE_ID = 13;
        /**
         * Shared instances built with the same literals as the *_ID constants.
         */
        public static final NumberFormat2 NO_DECIMAL = new NumberFormat2(0);
        public static final NumberFormat2 ONE_DECIMAL = new NumberFormat2(1);
        public static final NumberFormat2 TWO_DECIMAL = new NumberFormat2(2);
        public static final NumberFormat2 CURRENCY_NO_DECIMAL = new NumberFormat2(3);
        public static final NumberFormat2 CURRENCY_TWO_DECIMAL = new NumberFormat2(4);
        public static final NumberFormat2 PERCENT_NO_DECIMAL = new NumberFormat2(5);
        public static final NumberFormat2 PERCENT_ONE_DECIMAL = new NumberFormat2(6);
        public static final NumberFormat2 PERCENT_TWO_DECIMAL = new NumberFormat2(7);
        public static final NumberFormat2 CUSTOM_NUMBER_FORMAT = new NumberFormat2(8);
        public static final NumberFormat2 THOUSANDS_NO_DECIMAL = new NumberFormat2(9);
        public static final NumberFormat2 MILLIONS_NO_DECIMAL = new NumberFormat2(10);
        public static final NumberFormat2 CURRENCY_THOUSANDS = new NumberFormat2(11);
        public static final NumberFormat2 CURRENCY_MILLIONS = new NumberFormat2(12);
        public static final NumberFormat2 SHORT_DATE = new NumberFormat2(13);
        /**
         * Raw format id; final.
         */
        private final int value;

        /**
         * Private, so formats come only from the constants or from forValue.
         */
        private NumberFormat2(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 13 for SHORT_DATE.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 13 only, so it behaves like 0 <= i <= 13.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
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
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 13; forValue(11) gives CURRENCY_THOUSANDS.
         */
        public static NumberFormat2 forValue(int i) {
            switch (i) {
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
                default:
                    // Any other id, such as 14, reaches here; after the assertion a new
                    // NumberFormat2 holding it is returned.
                    CrystalAssert.assertTrue(false);
                    return new NumberFormat2(i);
            }
        }

        /**
         * Name per id, for example percentOneDecimal for 6.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Only a fallback instance gets here; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }

    /**
     * 3D view choice with seventeen contiguous ids, 0 to 16, where 0 is the custom view.
     */
    public static final class ViewType {
        public static final int CUSTOM_VIEW_ID = 0;
        public static final int STANDARD_VIEW_ID = 1;
        public static final int TALL_VIEW_ID = 2;
        public static final int TOP_VIEW_ID = 3;
        public static final int DISTORTED_VIEW_ID = 4;
        public static final int SHORT_VIEW_ID = 5;
        public static final int GROUP_EYE_VIEW_ID = 6;
        public static final int GROUP_EMPHASIS_VIEW_ID = 7;
        public static final int FEW_SERIES_VIEW_ID = 8;
        public static final int FEW_GROUPS_VIEW_ID = 9;
        public static final int DISTORTED_STD_VIEW_ID = 10;
        public static final int THICK_GROUPS_VIEW_ID = 11;
        public static final int SHORTER_VIEW_ID = 12;
        public static final int THICK_SERIES_VIEW_ID = 13;
        public static final int THICK_STD_VIEW_ID = 14;
        public static final int BIRDS_EYE_VIEW_ID = 15;
        /**
         * MAX_VIEW at 16 is a full member: isValidValue(16) is true and forValue(16) returns
         * MAX_VIEW, so nothing here treats 16 as an excluded upper bound.
         */
        public static final int MAX_VIEW_ID = 16;
        /**
         * Shared instances; each literal must match its *_ID constant.
         */
        public static final ViewType CUSTOM_VIEW = new ViewType(0);
        public static final ViewType STANDARD_VIEW = new ViewType(1);
        public static final ViewType TALL_VIEW = new ViewType(2);
        public static final ViewType TOP_VIEW = new ViewType(3);
        public static final ViewType DISTORTED_VIEW = new ViewType(4);
        public static final ViewType SHORT_VIEW = new ViewType(5);
        public static final ViewType GROUP_EYE_VIEW = new ViewType(6);
        public static final ViewType GROUP_EMPHASIS_VIEW = new ViewType(7);
        public static final ViewType FEW_SERIES_VIEW = new ViewType(8);
        public static final ViewType FEW_GROUPS_VIEW = new ViewType(9);
        public static final ViewType DISTORTED_STD_VIEW = new ViewType(10);
        public static final ViewType THICK_GROUPS_VIEW = new ViewType(11);
        public static final ViewType SHORTER_VIEW = new ViewType(12);
        public static final ViewType THICK_SERIES_VIEW = new ViewType(13);
        public static final ViewType THICK_STD_VIEW = new ViewType(14);
        public static final ViewType BIRDS_EYE_VIEW = new ViewType(15);
        public static final ViewType MAX_VIEW = new ViewType(16);
        /**
         * Raw view id; final.
         */
        private final int value;

        /**
         * Private, so the seventeen constants are the only shared views.
         */
        private ViewType(int i) {
            this.value = i;
        }

        /**
         * Returns the stored id, for example 15 for BIRDS_EYE_VIEW.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * True for 0 to 16 only; 17 returns false.
         */
        public static boolean isValidValue(int i) {
            boolean z;
            switch (i) {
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
                    z = true;
                    break;
                default:
                    z = false;
                    break;
            }
            return z;
        }

        /**
         * Returns the shared constant for 0 to 16; forValue(10) gives DISTORTED_STD_VIEW.
         */
        public static ViewType forValue(int i) {
            switch (i) {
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
                default:
                    // Any other id reaches here; if the assertion returns, the caller gets a new
                    // unshared ViewType with that id.
                    CrystalAssert.assertTrue(false);
                    return new ViewType(i);
            }
        }

        /**
         * Name per id, for example birdsEyeView for 15 and maxView for 16.
         */
        @Override
        public String toString() {
            switch (this.value) {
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
                default:
                    // Reached only by a fallback instance; it returns an empty string.
                    CrystalAssert.assertTrue(false);
                    return "";
            }
        }
    }
}
