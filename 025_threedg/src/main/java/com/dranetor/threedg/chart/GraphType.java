/*
 * Defines a fixed table of chart kinds. Each shared static instance bundles an integer id, a name,
 * the chart class string that renders it, a data format, a dimension code, dual and bipolar flags,
 * a stack mode, a side mode and a render style. The instances are built only by the private
 * constructors during class initialisation: three of them fill in defaults and pass on to the
 * ten-argument one. Callers reach the instances as the public constants or by id through fromId.
 * The boolean queries classify a kind from the stored fields, some by chart class string, some by
 * name and some by id. Equality and hash code rest on id alone, and the only mutable state is the
 * locked flag, which every holder of the same constant shares.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Final, with only private constructors, so no other code can create an instance directly; the
 * constants below are the set this class builds.
 */
public final class GraphType
    implements Serializable
{
    /**
     * Unique key of the kind, matching one of the int constants below; equals, hashCode, hasId,
     * fromId and several predicates go by it.
     */
    private int id;
    /**
     * Upper-case name returned by toString and tested by the name-based predicates such as
     * isBubble, isScatter and isCandle. The three side-by-side variants share the name of id 17,
     * so a name test cannot tell those four apart.
     */
    private String name;
    /**
     * One of the JChart_* strings; isThreeD, isHilo, isPieFamily and the other family checks
     * compare it with equals, so it must match the literal exactly.
     */
    private String chartType;
    /**
     * Point format of the kind; GENERAL unless a constructor is given another. isPlainBar and
     * isGrouped read it, and getDefaultFormat takes its first item.
     */
    private DataFormat category;
    /**
     * Dimension code read by the isDimension checks. In the table, 1 is used for bars, hilo,
     * histogram, waterfall, scorecard and resource, 2 for lines, scatter, polar, bubble and
     * similar, 9 for the pies and 12 for pareto.
     */
    private int dimension;
    /**
     * Set for kinds with a second value axis; every instance in the table that is bipolar is also
     * dual.
     */
    private boolean dual;
    private boolean bipolar;
    /**
     * Either 1 or 2, as in STACK_MODE_*. A value of 1 makes isHorizontal, isSingleStack and
     * isSwappedAxes true, and the shorter constructors default it to 2.
     */
    private int stackMode;
    /**
     * Holds 1 to 5, as in SIDE_MODE_*: 1 side by side (the default), 2 stacked, 3 percent, 4
     * histogram, 5 waterfall.
     */
    private int sideMode;
    /**
     * Every table instance gets a non-null style, and isStyleSupported, alwaysShowsLabels and
     * drawsOrdinalTicks call into it without a null check.
     */
    private RenderStyle style;
    /**
     * Declared above the instance constants so it is set before their constructors run; static
     * fields initialise in text order, and a constant placed above this line would meet a null
     * logger if the dual warning fired.
     */
    static final Logger log = Logger.getLogger("com.dranetor.threedg.pfj.JGraphType");
    /**
     * Package-visible names for the chart class strings. The instance table and the family checks
     * write the same strings as literals, so a value changed here must be changed there too.
     */
    static final String chart3DType = "JChart_3D";
    static final String chart3DSurfType = "JChart_3D_Surf";
    static final String chart2DBlaType = "JChart_2D_BLA";
    static final String chart2DHiloType = "JChart_2D_Hilo";
    static final String chart2DScatType = "JChart_2D_Scat";
    static final String chart2DSpecType = "JChart_2D_Spec";
    static final String chart2DHistType = "JChart_2D_Hist";
    static final String chart2DPieType = "JChart_2D_Pie";
    static final String chart2DPieBarType = "JChart_2D_PieBar";
    static final String chart2DRadarType = "JChart_2D_Radar";
    static final String chart2DPolarType = "JChart_2D_Polar";
    static final String chart2DBreakevenType = "JChart_2D_Breakeven";
    static final String chart2DGanttType = "JChart_2D_Gantt";
    static final String chart2DParetoType = "JChart_2D_Pareto";
    static final String chart2DResourceType = "JChart_2D_Resource";
    static final String chart2DPpaType = "JChart_2D_PPA";
    static final String chart2DBalScoreType = "JChart_2D_BalScore";
    static final String chart2DWaterfallType = "JChart_2D_Waterfall";
    /**
     * Values of stackMode: 1 is what isHorizontal tests, and 2 is the constructor default.
     */
    public static final int STACK_MODE_HORIZONTAL = 1;
    public static final int STACK_MODE_VERTICAL = 2;
    /**
     * The two values getRenderLevel can return.
     */
    public static final int RENDER_LEVEL_ZERO = 0;
    public static final int RENDER_LEVEL_ONE = 1;
    /**
     * Names for the dimension codes. The instance table passes plain numbers, so the 4 in
     * threeDBar reads as DIMENSION_FOUR.
     */
    public static final int DIMENSION_ZERO = 0;
    public static final int DIMENSION_ONE = 1;
    public static final int DIMENSION_TWO = 2;
    public static final int DIMENSION_THREE = 3;
    public static final int DIMENSION_FOUR = 4;
    public static final int DIMENSION_FIVE = 5;
    public static final int DIMENSION_SIX = 6;
    public static final int DIMENSION_SEVEN = 7;
    public static final int DIMENSION_EIGHT = 8;
    public static final int DIMENSION_NINE = 9;
    public static final int DIMENSION_TEN = 10;
    public static final int DIMENSION_ELEVEN = 11;
    public static final int DIMENSION_TWELVE = 12;
    /**
     * Values of sideMode, tested by number in isSideModeOne, isSideModeTwo, isThreeSided,
     * isSideModeThree and isSideModeFive.
     */
    public static final int SIDE_MODE_SIDE_BY_SIDE = 1;
    public static final int SIDE_MODE_STACKED = 2;
    public static final int SIDE_MODE_PERCENT = 3;
    public static final int SIDE_MODE_HISTOGRAM = 4;
    public static final int SIDE_MODE_WATERFALL = 5;
    // Graph type ids, matching the ids of the instances below
    public static final int THREED_BAR = 0;
    public static final int THREED_PYRAMID = 1;
    public static final int THREED_OCTAGON = 2;
    public static final int THREED_CUBE = 4;
    public static final int THREED_DIAMOND = 5;
    public static final int THREED_AREASERIES = 6;
    public static final int THREED_RIBBONSERIES = 7;
    public static final int THREED_AREAGROUP = 9;
    public static final int THREED_RIBBONGROUP = 10;
    public static final int THREED_SURFACE = 12;
    public static final int THREED_SURFACESIDES = 13;
    public static final int THREED_SURFACEHONEYCOMB = 14;
    public static final int BARVERT_SIDESIDE = 17;
    public static final int BARVERT_STACKED = 18;
    public static final int BARVERT_SIDEDUAL = 19;
    public static final int BARVERT_STACKEDDUAL = 20;
    public static final int BARVERT_SIDEBIPOLAR = 21;
    public static final int BARVERT_STACKEDBIPOLAR = 22;
    public static final int BARVERT_PERCENT = 23;
    public static final int BARHORIZ_SIDESIDE = 24;
    public static final int BARHORIZ_STACKED = 25;
    public static final int BARHORIZ_SIDEDUAL = 26;
    public static final int BARHORIZ_STACKEDDUAL = 27;
    public static final int BARHORIZ_SIDEBIPOLAR = 28;
    public static final int BARHORIZ_STACKEDBIPOLAR = 29;
    public static final int BARHORIZ_PERCENT = 30;
    public static final int AREAVERT_ABS = 31;
    public static final int AREAVERT_STACKED = 32;
    public static final int AREAVERT_ABSBIPOLAR = 33;
    public static final int AREAVERT_STACKEDBIPOLAR = 34;
    public static final int AREAVERT_PERCENT = 35;
    public static final int AREAHORIZ_ABS = 36;
    public static final int AREAHORIZ_STACKED = 37;
    public static final int AREAHORIZ_ABSBIPOLAR = 38;
    public static final int AREAHORIZ_STACKEDBIPOLAR = 39;
    public static final int AREAHORIZ_PERCENT = 40;
    public static final int LINEVERT_ABS = 41;
    public static final int LINEVERT_STACKED = 42;
    public static final int LINEVERT_ABSDUAL = 43;
    public static final int LINEVERT_STACKEDDUAL = 44;
    public static final int LINEVERT_ABSBIPOLAR = 45;
    public static final int LINEVERT_STACKEDBIPOLAR = 46;
    public static final int LINEVERT_PERCENT = 47;
    public static final int LINEHORIZ_ABS = 48;
    public static final int LINEHORIZ_STACKED = 49;
    public static final int LINEHORIZ_ABSDUAL = 50;
    public static final int LINEHORIZ_STACKEDDUAL = 51;
    public static final int LINEHORIZ_ABSBIPOLAR = 52;
    public static final int LINEHORIZ_STACKEDBIPOLAR = 53;
    public static final int LINEHORIZ_PERCENT = 54;
    public static final int PIE = 55;
    public static final int PIE_RING = 56;
    public static final int PIE_MULT = 57;
    public static final int PIE_RINGMULT = 58;
    public static final int PIE_MULTPROP = 59;
    public static final int PIE_RINGMULTPROP = 60;
    public static final int SCATTER = 61;
    public static final int SCATTER_DUAL = 62;
    public static final int SCATTER_LABELS = 63;
    public static final int SCATTER_LABELSDUAL = 64;
    public static final int POLAR = 65;
    public static final int POLAR_DUAL = 66;
    public static final int RADAR_LINE = 67;
    public static final int RADAR_AREA = 68;
    public static final int RADAR_LINE_DUAL = 69;
    /**
     * The stacked radar ids, 106 and 107, are listed with their family rather than in number
     * order; they are the highest ids, and fromId reaches them in its last two cases.
     */
    public static final int RADAR_STACKED_LINE = 106;
    public static final int RADAR_STACKED_AREA = 107;
    public static final int STOCKHILO = 73;
    public static final int STOCKHILO_DUAL = 74;
    public static final int STOCKHILO_BIPOLAR = 75;
    public static final int STOCKHILO_CLOSE = 76;
    public static final int STOCKHILO_CLOSEDUAL = 77;
    public static final int STOCKHILO_CLOSEBIPOLAR = 78;
    public static final int STOCKHILO_OPENCLOSE = 79;
    public static final int STOCKHILO_OPENCLOSEDUAL = 80;
    public static final int STOCKHILO_OPENCLOSEBIPOLAR = 81;
    public static final int STOCKHILO_VOLUME = 82;
    public static final int STOCKHILO_CLOSE_VOLUME = 88;
    public static final int STOCKHILO_OPENCLOSE_VOLUME = 83;
    /**
     * The candle ids 70 to 72 sit below STOCKHILO's 73, and STOCKHILO_CLOSE_VOLUME takes 88, after
     * the histogram and spectral ids.
     */
    public static final int STOCKHILO_CANDLE = 70;
    public static final int STOCKHILO_CANDLE_VOLUME = 71;
    public static final int STOCK_CANDLE = 72;
    public static final int STOCK_CANDLE_VOLUME = 84;
    public static final int HIST_VERT = 85;
    public static final int HIST_HORIZ = 86;
    public static final int SPECTRAL = 87;
    public static final int BUBBLE = 89;
    public static final int BUBBLE_LABELS = 90;
    public static final int BUBBLE_DUAL = 91;
    public static final int BUBBLE_LABELSDUAL = 92;
    public static final int PIE_BAR = 93;
    public static final int PIE_BAR_RING = 94;
    public static final int RESOURCE_RETURN = 95;
    public static final int PRODUCT_POSITIONING = 96;
    public static final int BALANCED_SCORECARD = 97;
    public static final int BREAKEVEN = 98;
    public static final int GANTT = 99;
    public static final int WATERFALL_VERT = 100;
    public static final int WATERFALL_HORZ = 101;
    public static final int PARETO = 102;
    /**
     * Three extra ids for the vertical side-by-side bar; their instances share the name and
     * settings of id 17 and differ only in render style.
     */
    public static final int BARVERT_SIDESIDE_VARIANT1 = 103;
    public static final int BARVERT_SIDESIDE_VARIANT2 = 104;
    public static final int BARVERT_SIDESIDE_VARIANT3 = 105;
    /**
     * Five-argument form: id, name, chart class, dimension, style, with all other fields from the
     * constructor defaults. Each id must equal its int constant and its case in fromId. The 3D
     * kinds thus take GENERAL data, stack mode 2 and side mode 1, and are neither dual nor
     * bipolar.
     */
    public static final GraphType threeDBar = new GraphType(0, "THREED_BAR", "JChart_3D", 4, RenderStyle.DEFAULT);
    public static final GraphType threeDPyramid = new GraphType(1, "THREED_PYRAMID", "JChart_3D", 4, RenderStyle.DEFAULT);
    public static final GraphType threeDOctagon = new GraphType(2, "THREED_OCTAGON", "JChart_3D", 4, RenderStyle.DEFAULT);
    public static final GraphType threeDCube = new GraphType(4, "THREED_CUBE", "JChart_3D", 5, RenderStyle.DEFAULT);
    public static final GraphType threeDDiamond = new GraphType(5, "THREED_DIAMOND", "JChart_3D", 5, RenderStyle.DEFAULT);
    public static final GraphType threeDAreaSeries = new GraphType(6, "THREED_AREASERIES", "JChart_3D", 6, RenderStyle.DEFAULT);
    public static final GraphType threeDRibbonSeries = new GraphType(7, "THREED_RIBBONSERIES", "JChart_3D", 6, RenderStyle.DEFAULT);
    public static final GraphType threeDAreaGroup = new GraphType(9, "THREED_AREAGROUP", "JChart_3D", 11, RenderStyle.DEFAULT);
    public static final GraphType threeDRibbonGroup = new GraphType(10, "THREED_RIBBONGROUP", "JChart_3D", 11, RenderStyle.DEFAULT);
    /**
     * The three surface kinds use their own chart class string, which isThreeD also accepts, and
     * dimension 7.
     */
    public static final GraphType threeDSurface = new GraphType(12, "THREED_SURFACE", "JChart_3D_Surf", 7, RenderStyle.DEFAULT);
    public static final GraphType threeDSurfaceSides = new GraphType(13, "THREED_SURFACESIDES", "JChart_3D_Surf", 7, RenderStyle.DEFAULT);
    public static final GraphType threeDSurfaceHoneycomb = new GraphType(14, "THREED_SURFACEHONEYCOMB", "JChart_3D_Surf", 7, RenderStyle.DEFAULT);
    /**
     * Nine-argument form: id, name, class, dimension, dual, bipolar, stack mode, side mode, style.
     * Vertical bars pass stack mode 2 and the horizontal ones below pass 1; side mode 1 is side by
     * side, 2 stacked and 3 percent.
     */
    public static final GraphType barVertSideSide = new GraphType(17, "BARVERT_SIDESIDE", "JChart_2D_BLA", 1, false, false, 2, 1, RenderStyle.STANDARD);
    public static final GraphType barVertStacked = new GraphType(18, "BARVERT_STACKED", "JChart_2D_BLA", 1, false, false, 2, 2, RenderStyle.STANDARD);
    /**
     * Dual and bipolar kinds are paired with the DUAL style; the constructor logs a warning
     * whenever a dual kind's style answers false to supportsDual.
     */
    public static final GraphType barVertSideDual = new GraphType(19, "BARVERT_SIDEDUAL", "JChart_2D_BLA", 1, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType barVertStackedDual = new GraphType(20, "BARVERT_STACKEDDUAL", "JChart_2D_BLA", 1, true, false, 2, 2, RenderStyle.DUAL);
    public static final GraphType barVertSideBipolar = new GraphType(21, "BARVERT_SIDEBIPOLAR", "JChart_2D_BLA", 1, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType barVertStackedBipolar = new GraphType(22, "BARVERT_STACKEDBIPOLAR", "JChart_2D_BLA", 1, true, true, 2, 2, RenderStyle.DUAL);
    public static final GraphType barVertPercent = new GraphType(23, "BARVERT_PERCENT", "JChart_2D_BLA", 1, false, false, 2, 3, RenderStyle.STANDARD);
    public static final GraphType barHorizSideSide = new GraphType(24, "BARHORIZ_SIDESIDE", "JChart_2D_BLA", 1, false, false, 1, 1, RenderStyle.STANDARD);
    public static final GraphType barHorizStacked = new GraphType(25, "BARHORIZ_STACKED", "JChart_2D_BLA", 1, false, false, 1, 2, RenderStyle.STANDARD);
    public static final GraphType barHorizSideDual = new GraphType(26, "BARHORIZ_SIDEDUAL", "JChart_2D_BLA", 1, true, false, 1, 1, RenderStyle.DUAL);
    public static final GraphType barHorizStackedDual = new GraphType(27, "BARHORIZ_STACKEDDUAL", "JChart_2D_BLA", 1, true, false, 1, 2, RenderStyle.DUAL);
    public static final GraphType barHorizSideBipolar = new GraphType(28, "BARHORIZ_SIDEBIPOLAR", "JChart_2D_BLA", 1, true, true, 1, 1, RenderStyle.DUAL);
    public static final GraphType barHorizStackedBipolar = new GraphType(29, "BARHORIZ_STACKEDBIPOLAR", "JChart_2D_BLA", 1, true, true, 1, 2, RenderStyle.DUAL);
    public static final GraphType barHorizPercent = new GraphType(30, "BARHORIZ_PERCENT", "JChart_2D_BLA", 1, false, false, 1, 3, RenderStyle.STANDARD);
    /**
     * Area kinds use dimension 3, which makes isPlainBar false for them, and have bipolar forms
     * but no dual-only ones.
     */
    public static final GraphType areaVertAbs = new GraphType(31, "AREAVERT_ABS", "JChart_2D_BLA", 3, false, false, 2, 1, RenderStyle.STANDARD);
    public static final GraphType areaVertStacked = new GraphType(32, "AREAVERT_STACKED", "JChart_2D_BLA", 3, false, false, 2, 2, RenderStyle.STANDARD);
    public static final GraphType areaVertAbsBipolar = new GraphType(33, "AREAVERT_ABSBIPOLAR", "JChart_2D_BLA", 3, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType areaVertStackedBipolar = new GraphType(34, "AREAVERT_STACKEDBIPOLAR", "JChart_2D_BLA", 3, true, true, 2, 2, RenderStyle.DUAL);
    public static final GraphType areaVertPercent = new GraphType(35, "AREAVERT_PERCENT", "JChart_2D_BLA", 3, false, false, 2, 3, RenderStyle.STANDARD);
    public static final GraphType areaHorizAbs = new GraphType(36, "AREAHORIZ_ABS", "JChart_2D_BLA", 3, false, false, 1, 1, RenderStyle.STANDARD);
    public static final GraphType areaHorizStacked = new GraphType(37, "AREAHORIZ_STACKED", "JChart_2D_BLA", 3, false, false, 1, 2, RenderStyle.STANDARD);
    public static final GraphType areaHorizAbsBipolar = new GraphType(38, "AREAHORIZ_ABSBIPOLAR", "JChart_2D_BLA", 3, true, true, 1, 1, RenderStyle.DUAL);
    public static final GraphType areaHorizStackedBipolar = new GraphType(39, "AREAHORIZ_STACKEDBIPOLAR", "JChart_2D_BLA", 3, true, true, 1, 2, RenderStyle.DUAL);
    public static final GraphType areaHorizPercent = new GraphType(40, "AREAHORIZ_PERCENT", "JChart_2D_BLA", 3, false, false, 1, 3, RenderStyle.STANDARD);
    /**
     * Line kinds use dimension 2; together with the JChart_2D_BLA class this makes
     * isFlatBarOrRadar true for all of them.
     */
    public static final GraphType lineVertAbs = new GraphType(41, "LINEVERT_ABS", "JChart_2D_BLA", 2, false, false, 2, 1, RenderStyle.STANDARD);
    public static final GraphType lineVertStacked = new GraphType(42, "LINEVERT_STACKED", "JChart_2D_BLA", 2, false, false, 2, 2, RenderStyle.STANDARD);
    public static final GraphType lineVertAbsDual = new GraphType(43, "LINEVERT_ABSDUAL", "JChart_2D_BLA", 2, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType lineVertStackedDual = new GraphType(44, "LINEVERT_STACKEDDUAL", "JChart_2D_BLA", 2, true, false, 2, 2, RenderStyle.DUAL);
    public static final GraphType lineVertAbsBipolar = new GraphType(45, "LINEVERT_ABSBIPOLAR", "JChart_2D_BLA", 2, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType lineVertStackedBipolar = new GraphType(46, "LINEVERT_STACKEDBIPOLAR", "JChart_2D_BLA", 2, true, true, 2, 2, RenderStyle.DUAL);
    public static final GraphType lineVertPercent = new GraphType(47, "LINEVERT_PERCENT", "JChart_2D_BLA", 2, false, false, 2, 3, RenderStyle.STANDARD);
    public static final GraphType lineHorizAbs = new GraphType(48, "LINEHORIZ_ABS", "JChart_2D_BLA", 2, false, false, 1, 1, RenderStyle.STANDARD);
    public static final GraphType lineHorizStacked = new GraphType(49, "LINEHORIZ_STACKED", "JChart_2D_BLA", 2, false, false, 1, 2, RenderStyle.STANDARD);
    public static final GraphType lineHorizAbsDual = new GraphType(50, "LINEHORIZ_ABSDUAL", "JChart_2D_BLA", 2, true, false, 1, 1, RenderStyle.DUAL);
    public static final GraphType lineHorizStackedDual = new GraphType(51, "LINEHORIZ_STACKEDDUAL", "JChart_2D_BLA", 2, true, false, 1, 2, RenderStyle.DUAL);
    public static final GraphType lineHorizAbsBipolar = new GraphType(52, "LINEHORIZ_ABSBIPOLAR", "JChart_2D_BLA", 2, true, true, 1, 1, RenderStyle.DUAL);
    public static final GraphType lineHorizStackedBipolar = new GraphType(53, "LINEHORIZ_STACKEDBIPOLAR", "JChart_2D_BLA", 2, true, true, 1, 2, RenderStyle.DUAL);
    public static final GraphType lineHorizPercent = new GraphType(54, "LINEHORIZ_PERCENT", "JChart_2D_BLA", 2, false, false, 1, 3, RenderStyle.STANDARD);
    /**
     * The pies take dimension 9 and the defaults, so stack mode 2 and side mode 1; isPieMult picks
     * out 57 and 58 by name.
     */
    public static final GraphType pie = new GraphType(55, "PIE", "JChart_2D_Pie", 9, RenderStyle.PIE);
    public static final GraphType pieRing = new GraphType(56, "PIE_RING", "JChart_2D_Pie", 9, RenderStyle.PIE);
    public static final GraphType pieMult = new GraphType(57, "PIE_MULT", "JChart_2D_Pie", 9, RenderStyle.PIE);
    public static final GraphType pieRingMult = new GraphType(58, "PIE_RINGMULT", "JChart_2D_Pie", 9, RenderStyle.PIE);
    public static final GraphType pieMultProp = new GraphType(59, "PIE_MULTPROP", "JChart_2D_Pie", 9, RenderStyle.PIE);
    public static final GraphType pieRingMultProp = new GraphType(60, "PIE_RINGMULTPROP", "JChart_2D_Pie", 9, RenderStyle.PIE);
    /**
     * The DataFormat form sets the point format. scatterLabels and bubbleLabels use the _LBL
     * formats, and isLabelled finds those kinds by name.
     */
    public static final GraphType scatter = new GraphType(61, "SCATTER", "JChart_2D_Scat", DataFormat.XY, 2, RenderStyle.XY);
    public static final GraphType scatterDual = new GraphType(62, "SCATTER_DUAL", "JChart_2D_Scat", DataFormat.XY, 2, true, false, 2, 1, RenderStyle.XY_DUAL);
    public static final GraphType scatterLabels = new GraphType(63, "SCATTER_LABELS", "JChart_2D_Scat", DataFormat.XY_LBL, 2, RenderStyle.XY);
    public static final GraphType scatterLabelsDual = new GraphType(64, "SCATTER_LABELSDUAL", "JChart_2D_Scat", DataFormat.XY_LBL, 2, true, false, 2, 1, RenderStyle.XY_DUAL);
    public static final GraphType polar = new GraphType(65, "POLAR", "JChart_2D_Polar", DataFormat.XY, 2, RenderStyle.XY);
    public static final GraphType polarDual = new GraphType(66, "POLAR_DUAL", "JChart_2D_Polar", DataFormat.XY, 2, true, false, 2, 1, RenderStyle.XY_DUAL);
    /**
     * Ids 106 and 107 are declared between 67 and 68; the order of this table does not matter to
     * fromId, which switches on the number.
     */
    public static final GraphType radarLine = new GraphType(67, "RADAR_LINE", "JChart_2D_Radar", 2, false, false, 2, 1, RenderStyle.STANDARD);
    public static final GraphType radarStackedLine = new GraphType(106, "RADAR_STACKED_LINE", "JChart_2D_Radar", 2, false, false, 2, 2, RenderStyle.STANDARD);
    public static final GraphType radarArea = new GraphType(68, "RADAR_AREA", "JChart_2D_Radar", 3, false, false, 2, 1, RenderStyle.STANDARD);
    public static final GraphType radarStackedArea = new GraphType(107, "RADAR_STACKED_AREA", "JChart_2D_Radar", 3, false, false, 2, 2, RenderStyle.STANDARD);
    public static final GraphType radarLineDual = new GraphType(69, "RADAR_LINE_DUAL", "JChart_2D_Radar", 2, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType gantt = new GraphType(99, "GANTT", "JChart_2D_Gantt", DataFormat.GANTT, 2, RenderStyle.XY);
    /**
     * The hilo kinds differ mainly in data format (HL, HLC, OHLC, OC and their _VOL forms). The
     * volume kinds 82, 88 and 83 use a DUAL style while their dual flag stays false.
     */
    public static final GraphType stockHilo = new GraphType(73, "STOCKHILO", "JChart_2D_Hilo", DataFormat.HL, 1, RenderStyle.STANDARD);
    public static final GraphType stockHiloDual = new GraphType(74, "STOCKHILO_DUAL", "JChart_2D_Hilo", DataFormat.HL, 1, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloBipolar = new GraphType(75, "STOCKHILO_BIPOLAR", "JChart_2D_Hilo", DataFormat.HL, 1, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloClose = new GraphType(76, "STOCKHILO_CLOSE", "JChart_2D_Hilo", DataFormat.HLC, 1, RenderStyle.STANDARD);
    public static final GraphType stockHiloCloseDual = new GraphType(77, "STOCKHILO_CLOSEDUAL", "JChart_2D_Hilo", DataFormat.HLC, 1, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloCloseBipolar = new GraphType(78, "STOCKHILO_CLOSEBIPOLAR", "JChart_2D_Hilo", DataFormat.HLC, 1, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloOpenClose = new GraphType(79, "STOCKHILO_OPENCLOSE", "JChart_2D_Hilo", DataFormat.OHLC, 1, RenderStyle.STANDARD);
    public static final GraphType stockHiloOpenCloseDual = new GraphType(80, "STOCKHILO_OPENCLOSEDUAL", "JChart_2D_Hilo", DataFormat.OHLC, 1, true, false, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloOpenCloseBipolar = new GraphType(81, "STOCKHILO_OPENCLOSEBIPOLAR", "JChart_2D_Hilo", DataFormat.OHLC, 1, true, true, 2, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloVolume = new GraphType(82, "STOCKHILO_VOLUME", "JChart_2D_Hilo", DataFormat.HL_VOL, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloCloseVolume = new GraphType(88, "STOCKHILO_CLOSE_VOLUME", "JChart_2D_Hilo", DataFormat.HLC_VOL, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloOpenCloseVolume = new GraphType(83, "STOCKHILO_OPENCLOSE_VOLUME", "JChart_2D_Hilo", DataFormat.OHLC_VOL, 1, RenderStyle.DUAL);
    public static final GraphType stockHiloCandle = new GraphType(70, "STOCKHILO_CANDLE", "JChart_2D_Hilo", DataFormat.OHLC, 1, RenderStyle.STANDARD);
    public static final GraphType stockHiloCandleVolume = new GraphType(71, "STOCKHILO_CANDLE_VOLUME", "JChart_2D_Hilo", DataFormat.OHLC_VOL, 1, RenderStyle.STANDARD);
    public static final GraphType stockCandle = new GraphType(72, "STOCK_CANDLE", "JChart_2D_Hilo", DataFormat.OC, 1, RenderStyle.STANDARD);
    public static final GraphType stockCandleVolume = new GraphType(84, "STOCK_CANDLE_VOLUME", "JChart_2D_Hilo", DataFormat.OC_VOL, 1, RenderStyle.STANDARD);
    /**
     * Histograms use side mode 4 and an XY style, with stack mode 2 for vertical and 1 for
     * horizontal.
     */
    public static final GraphType histVert = new GraphType(85, "HIST_VERT", "JChart_2D_Hist", 1, false, false, 2, 4, RenderStyle.XY);
    public static final GraphType histHoriz = new GraphType(86, "HIST_HORIZ", "JChart_2D_Hist", 1, false, false, 1, 4, RenderStyle.XY);
    public static final GraphType spectral = new GraphType(87, "SPECTRAL", "JChart_2D_Spec", 2, RenderStyle.DEFAULT);
    public static final GraphType bubble = new GraphType(89, "BUBBLE", "JChart_2D_Scat", DataFormat.XYZ, 2, RenderStyle.BUBBLE);
    public static final GraphType bubbleLabels = new GraphType(90, "BUBBLE_LABELS", "JChart_2D_Scat", DataFormat.XYZ_LBL, 2, RenderStyle.BUBBLE);
    public static final GraphType bubbleDual = new GraphType(91, "BUBBLE_DUAL", "JChart_2D_Scat", DataFormat.XYZ, 2, true, false, 2, 1, RenderStyle.BUBBLE_DUAL);
    public static final GraphType bubbleLabelsDual = new GraphType(92, "BUBBLE_LABELSDUAL", "JChart_2D_Scat", DataFormat.XYZ_LBL, 2, true, false, 2, 1, RenderStyle.BUBBLE_DUAL);
    public static final GraphType pieBar = new GraphType(93, "PIE_BAR", "JChart_2D_PieBar", 9, RenderStyle.PIE);
    public static final GraphType pieBarRing = new GraphType(94, "PIE_BAR_RING", "JChart_2D_PieBar", 9, RenderStyle.PIE);
    /**
     * Resource return is a stacked (side mode 2) kind of dimension 1 in the RESOURCE format.
     */
    public static final GraphType resourceReturn = new GraphType(95, "RESOURCE_RETURN", "JChart_2D_Resource", DataFormat.RESOURCE, 1, false, false, 2, 2, RenderStyle.XY);
    public static final GraphType productPositioning = new GraphType(96, "PRODUCT_POSITIONING", "JChart_2D_PPA", DataFormat.XYZ, 2, RenderStyle.BUBBLE);
    public static final GraphType balancedScorecard = new GraphType(97, "BALANCED_SCORECARD", "JChart_2D_BalScore", 1, false, false, 1, 1, RenderStyle.STANDARD);
    public static final GraphType breakeven = new GraphType(98, "BREAKEVEN", "JChart_2D_Breakeven", DataFormat.BREAKEVEN, 2, RenderStyle.XY);
    /**
     * Waterfalls use side mode 5, which isSideModeFive tests, and GENERAL data.
     */
    public static final GraphType waterfallVert = new GraphType(100, "WATERFALL_VERT", "JChart_2D_Waterfall", DataFormat.GENERAL, 1, false, false, 2, 5, RenderStyle.STANDARD);
    public static final GraphType waterfallHorz = new GraphType(101, "WATERFALL_HORZ", "JChart_2D_Waterfall", DataFormat.GENERAL, 1, false, false, 1, 5, RenderStyle.STANDARD);
    /**
     * Pareto is the only kind with dimension 12 and the PARETO style.
     */
    public static final GraphType pareto = new GraphType(102, "PARETO", "JChart_2D_Pareto", 12, false, false, 2, 1, RenderStyle.PARETO);
    /**
     * These three match barVertSideSide in name, class and fields; only the id and the VARIANT
     * style differ. toString therefore prints BARVERT_SIDESIDE for all four, while equals keeps
     * them apart.
     */
    public static final GraphType barVertSideSideVariant1 = new GraphType(103, "BARVERT_SIDESIDE", "JChart_2D_BLA", 1, false, false, 2, 1, RenderStyle.VARIANT_A);
    public static final GraphType barVertSideSideVariant2 = new GraphType(104, "BARVERT_SIDESIDE", "JChart_2D_BLA", 1, false, false, 2, 1, RenderStyle.VARIANT_B);
    public static final GraphType barVertSideSideVariant3 = new GraphType(105, "BARVERT_SIDESIDE", "JChart_2D_BLA", 1, false, false, 2, 1, RenderStyle.VARIANT_C);

    /**
     * Shortest form: GENERAL data, not dual, not bipolar, stack mode 2, side mode 1.
     */
    private GraphType(int i, String typeName, String chartClass, int j, RenderStyle renderstyle)
    {
        this(i, typeName, chartClass, DataFormat.GENERAL, j, false, false, 2, 1, renderstyle);
    }

    /**
     * Takes every flag but defaults the data format to GENERAL.
     */
    private GraphType(int i, String typeName, String chartClass, int j, boolean isDualType, boolean isBipolarType, int k, int l, RenderStyle renderstyle)
    {
        this(i, typeName, chartClass, DataFormat.GENERAL, j, isDualType, isBipolarType, k, l, renderstyle);
    }

    /**
     * Sets the data format and leaves the flags at the same defaults as the shortest form.
     */
    private GraphType(int i, String typeName, String chartClass, DataFormat dataformat, int j, RenderStyle renderstyle)
    {
        this(i, typeName, chartClass, dataformat, j, false, false, 2, 1, renderstyle);
    }

    /**
     * All other constructors end here. stackMode takes the STACK_MODE values (1 horizontal, 2
     * vertical) and sideMode takes the SIDE_MODE values (1 to 5). renderstyle must not be null
     * when isDualType is true, because supportsDual is then called on it.
     */
    private GraphType(int i, String typeName, String chartClass, DataFormat dataformat, int j, boolean isDualType, boolean isBipolarType, int k, int l, RenderStyle renderstyle)
    {
        // Parameters map in order: i to id, j to dimension, k to stackMode and l to sideMode.
        id = i;
        name = typeName;
        chartType = chartClass;
        category = dataformat;
        dimension = j;
        dual = isDualType;
        bipolar = isBipolarType;
        stackMode = k;
        sideMode = l;
        // A dual kind whose style does not support dual is only logged, by type name; construction
        // goes on and keeps the given style.
        if(isDualType && !renderstyle.supportsDual())
            log.warn(">>> DY problem: name = " + typeName);
        style = renderstyle;
    }

    /**
     * Hashes by id, in step with equals, so a hash map keyed by GraphType finds a kind by its id;
     * the locked flag and the other fields play no part.
     */
    public int hashCode()
    {
        return id;
    }

    public boolean hasId(int i)
    {
        return i == id;
    }

    /**
     * Two kinds are equal when their ids match, whatever their other fields, so a copy read back
     * by serialization equals the table constant with the same id. A null or non-GraphType
     * argument fails the instanceof test and gives false.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof GraphType))
            return false;
        GraphType graphtype = (GraphType)obj;
        if(id != graphtype.id)
            return false;
        else
            return true;
    }

    public RenderStyle getRenderStyle()
    {
        return style;
    }

    public String getChartType()
    {
        return chartType;
    }

    public String getName()
    {
        return name;
    }

    public DataFormat getCategory()
    {
        return category;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Maps an id to its shared table instance. Ids without a case (3, 8, 11, 15, 16, any negative
     * and anything above 107) leave obj null, and null is returned, so callers must check for it.
     * A new kind needs an id constant, an instance and a case here, all with the same number.
     */
    public static GraphType fromId(int i)
    {
        Object obj = null;
        switch(i)
        {
        // The quoted character after each case is the id read as a character code and plays no
        // part in the lookup.
        case 0: // '\0'
            obj = threeDBar;
            break;

        case 1: // '\001'
            obj = threeDPyramid;
            break;

        case 2: // '\002'
            obj = threeDOctagon;
            break;

        case 4: // '\004'
            obj = threeDCube;
            break;

        case 5: // '\005'
            obj = threeDDiamond;
            break;

        case 6: // '\006'
            obj = threeDAreaSeries;
            break;

        case 7: // '\007'
            obj = threeDRibbonSeries;
            break;

        case 9: // '\t'
            obj = threeDAreaGroup;
            break;

        case 10: // '\n'
            obj = threeDRibbonGroup;
            break;

        case 12: // '\f'
            obj = threeDSurface;
            break;

        case 13: // '\r'
            obj = threeDSurfaceSides;
            break;

        case 14: // '\016'
            obj = threeDSurfaceHoneycomb;
            break;

        case 17: // '\021'
            obj = barVertSideSide;
            break;

        case 18: // '\022'
            obj = barVertStacked;
            break;

        case 19: // '\023'
            obj = barVertSideDual;
            break;

        case 20: // '\024'
            obj = barVertStackedDual;
            break;

        case 21: // '\025'
            obj = barVertSideBipolar;
            break;

        case 22: // '\026'
            obj = barVertStackedBipolar;
            break;

        case 23: // '\027'
            obj = barVertPercent;
            break;

        case 24: // '\030'
            obj = barHorizSideSide;
            break;

        case 25: // '\031'
            obj = barHorizStacked;
            break;

        case 26: // '\032'
            obj = barHorizSideDual;
            break;

        case 27: // '\033'
            obj = barHorizStackedDual;
            break;

        case 28: // '\034'
            obj = barHorizSideBipolar;
            break;

        case 29: // '\035'
            obj = barHorizStackedBipolar;
            break;

        case 30: // '\036'
            obj = barHorizPercent;
            break;

        case 31: // '\037'
            obj = areaVertAbs;
            break;

        case 32: // ' '
            obj = areaVertStacked;
            break;

        case 33: // '!'
            obj = areaVertAbsBipolar;
            break;

        case 34: // '"'
            obj = areaVertStackedBipolar;
            break;

        case 35: // '#'
            obj = areaVertPercent;
            break;

        case 36: // '$'
            obj = areaHorizAbs;
            break;

        case 37: // '%'
            obj = areaHorizStacked;
            break;

        case 38: // '&'
            obj = areaHorizAbsBipolar;
            break;

        case 39: // '\''
            obj = areaHorizStackedBipolar;
            break;

        case 40: // '('
            obj = areaHorizPercent;
            break;

        case 41: // ')'
            obj = lineVertAbs;
            break;

        case 42: // '*'
            obj = lineVertStacked;
            break;

        case 43: // '+'
            obj = lineVertAbsDual;
            break;

        case 44: // ','
            obj = lineVertStackedDual;
            break;

        case 45: // '-'
            obj = lineVertAbsBipolar;
            break;

        case 46: // '.'
            obj = lineVertStackedBipolar;
            break;

        case 47: // '/'
            obj = lineVertPercent;
            break;

        case 48: // '0'
            obj = lineHorizAbs;
            break;

        case 49: // '1'
            obj = lineHorizStacked;
            break;

        case 50: // '2'
            obj = lineHorizAbsDual;
            break;

        case 51: // '3'
            obj = lineHorizStackedDual;
            break;

        case 52: // '4'
            obj = lineHorizAbsBipolar;
            break;

        case 53: // '5'
            obj = lineHorizStackedBipolar;
            break;

        case 54: // '6'
            obj = lineHorizPercent;
            break;

        case 55: // '7'
            obj = pie;
            break;

        case 56: // '8'
            obj = pieRing;
            break;

        case 57: // '9'
            obj = pieMult;
            break;

        case 58: // ':'
            obj = pieRingMult;
            break;

        case 59: // ';'
            obj = pieMultProp;
            break;

        case 60: // '<'
            obj = pieRingMultProp;
            break;

        case 61: // '='
            obj = scatter;
            break;

        case 62: // '>'
            obj = scatterDual;
            break;

        case 63: // '?'
            obj = scatterLabels;
            break;

        case 64: // '@'
            obj = scatterLabelsDual;
            break;

        case 65: // 'A'
            obj = polar;
            break;

        case 66: // 'B'
            obj = polarDual;
            break;

        case 67: // 'C'
            obj = radarLine;
            break;

        case 68: // 'D'
            obj = radarArea;
            break;

        case 69: // 'E'
            obj = radarLineDual;
            break;

        case 70: // 'F'
            obj = stockHiloCandle;
            break;

        case 71: // 'G'
            obj = stockHiloCandleVolume;
            break;

        case 72: // 'H'
            obj = stockCandle;
            break;

        case 73: // 'I'
            obj = stockHilo;
            break;

        case 74: // 'J'
            obj = stockHiloDual;
            break;

        case 75: // 'K'
            obj = stockHiloBipolar;
            break;

        case 76: // 'L'
            obj = stockHiloClose;
            break;

        case 77: // 'M'
            obj = stockHiloCloseDual;
            break;

        case 78: // 'N'
            obj = stockHiloCloseBipolar;
            break;

        case 79: // 'O'
            obj = stockHiloOpenClose;
            break;

        case 80: // 'P'
            obj = stockHiloOpenCloseDual;
            break;

        case 81: // 'Q'
            obj = stockHiloOpenCloseBipolar;
            break;

        case 82: // 'R'
            obj = stockHiloVolume;
            break;

        case 83: // 'S'
            obj = stockHiloOpenCloseVolume;
            break;

        case 84: // 'T'
            obj = stockCandleVolume;
            break;

        case 85: // 'U'
            obj = histVert;
            break;

        case 86: // 'V'
            obj = histHoriz;
            break;

        case 87: // 'W'
            obj = spectral;
            break;

        case 88: // 'X'
            obj = stockHiloCloseVolume;
            break;

        case 89: // 'Y'
            obj = bubble;
            break;

        case 90: // 'Z'
            obj = bubbleLabels;
            break;

        case 91: // '['
            obj = bubbleDual;
            break;

        case 92: // '\\'
            obj = bubbleLabelsDual;
            break;

        case 93: // ']'
            obj = pieBar;
            break;

        case 94: // '^'
            obj = pieBarRing;
            break;

        case 95: // '_'
            obj = resourceReturn;
            break;

        case 96: // '`'
            obj = productPositioning;
            break;

        case 97: // 'a'
            obj = balancedScorecard;
            break;

        case 98: // 'b'
            obj = breakeven;
            break;

        case 99: // 'c'
            obj = gantt;
            break;

        case 100: // 'd'
            obj = waterfallVert;
            break;

        case 101: // 'e'
            obj = waterfallHorz;
            break;

        case 102: // 'f'
            obj = pareto;
            break;

        case 103: // 'g'
            obj = barVertSideSideVariant1;
            break;

        case 104: // 'h'
            obj = barVertSideSideVariant2;
            break;

        case 105: // 'i'
            obj = barVertSideSideVariant3;
            break;

        case 106: // 'j'
            obj = radarStackedLine;
            break;

        case 107: // 'k'
            obj = radarStackedArea;
            break;
        }
        // Guards against a case that hands back an instance with another id; it then passes the
        // false condition and a message naming the id to Preconditions.check. As the table stands,
        // each case returns the instance whose id is that case's number.
        if(obj != null && ((GraphType) (obj)).id != i)
            Preconditions.check(((GraphType) (obj)).id == i, (new StringBuilder()).append("graphtype ").append(i).append(" not found!").toString());
        // Gives null for an unknown id, otherwise the shared constant itself rather than a new
        // object.
        return ((GraphType) (obj));
    }

    /**
     * Whether the type lays its category axis out vertically (the horizontal bar and histogram
     * types, stack mode 1).
     */
    public boolean isHorizontal()
    {
        // For example, barHorizSideSide (24), histHoriz and balancedScorecard have stack mode 1
        // and answer true, while barVertSideSide (17) and every kind built with a short
        // constructor have 2 and answer false.
        return stackMode == 1;
    }

    public int getStackMode()
    {
        return stackMode;
    }

    public int getDimension()
    {
        return dimension;
    }

    public int getSideMode()
    {
        return sideMode;
    }

    /**
     * True only when the render style reports both data items and category items; if either is
     * missing, the result is false.
     */
    public boolean isStyleSupported()
    {
        boolean flag = false;
        if(getRenderStyle().hasDataItems() && getRenderStyle().hasCategoryItems())
            flag = true;
        return flag;
    }

    /**
     * Starts at RENDER_LEVEL_ONE and drops to zero when the stack mode is 1 or the style has data
     * items; nothing raises it back. For example, barHorizSideSide is 0 either way, while
     * barVertSideSide is 0 only if its STANDARD style reports data items.
     */
    public int getRenderLevel()
    {
        int i = 1;
        if(isSingleStack())
            i = 0;
        // An exception from the style query is caught and dropped, leaving the level as the stack
        // mode set it.
        try
        {
            if(getRenderStyle().hasDataItems())
                i = 0;
        }
        catch(Exception exception) { }
        return i;
    }

    /**
     * Returns the first item of the data format when the style has data items, else DataItem.NONE.
     * If the style query or getItem(0) throws, the exception is swallowed and NONE is returned.
     */
    public DataItem getDefaultFormat()
    {
        DataFormat dataformat = getCategory();
        DataItem dataitem = DataItem.NONE;
        try
        {
            if(getRenderStyle().hasDataItems())
                dataitem = dataformat.getItem(0);
        }
        catch(Exception exception) { }
        return dataitem;
    }

    /**
     * These compare the stored code: 11 is the 3D area and ribbon groups, 6 the 3D area and ribbon
     * series, 5 cube and diamond, 4 bar, pyramid and octagon, and 7 the surfaces.
     */
    public boolean isDimensionEleven()
    {
        return getDimension() == 11;
    }

    public boolean isDimensionSix()
    {
        return getDimension() == 6;
    }

    public boolean isDimensionFive()
    {
        return getDimension() == 5;
    }

    public boolean isDimensionFour()
    {
        return getDimension() == 4;
    }

    public boolean isDimensionSeven()
    {
        return getDimension() == 7;
    }

    /**
     * True for dimension 5 (threeDCube and threeDDiamond) and for ids 7 and 10; the 3D area series
     * and area group kinds, ids 6 and 9, answer false.
     */
    public boolean isAreaOrRibbon()
    {
        return isDimensionFive() || isRibbonOrAreaGroup();
    }

    /**
     * Tests ids directly: 7 is threeDRibbonSeries and 10 is threeDRibbonGroup.
     */
    public boolean isRibbonOrAreaGroup()
    {
        return id == 7 || id == 10;
    }

    /**
     * Both 3D class strings count, so the surfaces (12 to 14) answer true as well as ids 0 to 10.
     */
    public boolean isThreeD()
    {
        return chartType.equals("JChart_3D") || chartType.equals("JChart_3D_Surf");
    }

    public boolean isBalancedScorecard()
    {
        return chartType.equals("JChart_2D_BalScore");
    }

    public boolean isBipolar()
    {
        return bipolar;
    }

    public boolean isDual()
    {
        return dual;
    }

    public boolean isBarVertSideSideVariant1()
    {
        return id == 103;
    }

    public boolean isBarVertSideSideVariant2()
    {
        return id == 104;
    }

    public boolean isBarVertSideSideVariant3()
    {
        return id == 105;
    }

    /**
     * True for ids 103, 104 and 105 only; barVertSideSide itself (17) is not one of them.
     */
    public boolean isBarVertSideSideAny()
    {
        return isBarVertSideSideVariant1() || isBarVertSideSideVariant2() || isBarVertSideSideVariant3();
    }

    /**
     * Starts true. Dimensions 3, 6, 7 and 11 clear the flag, and so do dimensions 2 and 8 unless
     * the kind is scatter, bubble, polar or spectral; any non-GENERAL format then clears it too.
     * For example, barVertSideSide (dimension 1, GENERAL) stays true and lineVertAbs (dimension 2)
     * turns false. Scatter passes the dimension step, but its XY format makes it false, and
     * spectral stays true. GENERAL kinds of dimension 4, 9 or 12, such as threeDBar, pie and
     * pareto, also answer true.
     */
    public boolean isPlainBar()
    {
        boolean flag = true;
        if(isDimensionThree() || isDimensionEleven() || isDimensionSix() || isDimensionSeven())
            flag = false;
        else
        if(isDimensionTwoOrEight() && !isScatter() && !isBubble() && !isPolar() && !isSpectral())
            flag = false;
        if(!category.equals(DataFormat.GENERAL))
            flag = false;
        return flag;
    }

    /**
     * Same test as isHorizontal: stack mode 1.
     */
    public boolean isSingleStack()
    {
        return stackMode == 1;
    }

    /**
     * Side mode 3 is the percent mode, so this holds for the six percent bar, area and line kinds.
     */
    public boolean isThreeSided()
    {
        return getSideMode() == 3;
    }

    /**
     * Tests the chart class string, so every JChart_2D_BLA kind counts, lines and areas included,
     * plus pareto.
     */
    public boolean isBarOrPareto()
    {
        return chartType.equals("JChart_2D_BLA") || chartType.equals("JChart_2D_Pareto");
    }

    /**
     * Covers the six pies (55 to 60) and the two pie-bars (93 and 94).
     */
    public boolean isPieFamily()
    {
        return chartType.equals("JChart_2D_Pie") || chartType.equals("JChart_2D_PieBar");
    }

    /**
     * Whether the kind draws a value axis (every kind but the pies), and a category axis of its
     * groups (neither the pies nor the kinds that place their points by values: scatter, polar
     * and radial).
     */
    public boolean hasValueAxis()
    {
        return !isPieFamily();
    }

    public boolean hasCategoryAxis()
    {
        // For example, lineVertAbs has both axes, scatter has a value axis only and pie has
        // neither.
        return !isPieFamily() && !isScatter() && !isPolar() && !isRadial();
    }

    /**
     * The axes of a 3D kind's cube: X the groups, Y the values, Z the series; the 3D kinds draw
     * all three and the 2D kinds none.
     */
    public boolean showsXAxis()
    {
        return isThreeD();
    }

    public boolean showsYAxis()
    {
        return isThreeD();
    }

    public boolean showsZAxis()
    {
        return isThreeD();
    }

    /**
     * Matches by name, so only PIE_MULT (57) and PIE_RINGMULT (58); the proportional forms 59 and
     * 60 answer false.
     */
    public boolean isPieMult()
    {
        return name.equals("PIE_RINGMULT") || name.equals("PIE_MULT");
    }

    /**
     * Whether the pie sums each series into one slice (the pie of a pie-bar) rather than showing
     * the values of one series.
     */
    public boolean isSumBased()
    {
        return isPieBar();
    }

    public boolean isPieBar()
    {
        // Ids 93 and 94.
        return chartType.equals("JChart_2D_PieBar");
    }

    public boolean isRadar()
    {
        // Radar ids 67, 68, 69, 106 and 107.
        return chartType.equals("JChart_2D_Radar");
    }

    public boolean isResource()
    {
        return chartType.equals("JChart_2D_Resource");
    }

    public boolean isWaterfall()
    {
        return chartType.equals("JChart_2D_Waterfall");
    }

    /**
     * Dimension 3 covers the area kinds plus radarArea and radarStackedArea.
     */
    public boolean isDimensionThree()
    {
        return dimension == 3;
    }

    /**
     * Dimension 1 covers the bars, histograms, hilo kinds, waterfalls, scorecard and resource
     * return.
     */
    public boolean isDimensionOne()
    {
        return dimension == 1;
    }

    public boolean isDimensionZero()
    {
        return dimension == 0;
    }

    public boolean isFlatBarOrRadar()
    {
        // For example, lineVertAbs and radarLine (dimension 2) answer true, while barVertSideSide
        // (dimension 1), radarArea (dimension 3) and pareto (dimension 12) answer false.
        return isDimensionTwoOrEight() && (isBarOrPareto() || isRadar());
    }

    public boolean isDimensionTwoOrEight()
    {
        // No table instance has dimension 8. Dimension 2 covers the lines, scatter, polar, radar
        // lines, gantt, spectral, bubbles, productPositioning and breakeven.
        return dimension == 2 || dimension == 8;
    }

    public boolean isSideModeOne()
    {
        return sideMode == 1;
    }

    public boolean isSideModeThree()
    {
        return sideMode == 3;
    }

    /**
     * Besides the stacked bar, area and line kinds, this includes resourceReturn and the two
     * stacked radar kinds.
     */
    public boolean isSideModeTwo()
    {
        return sideMode == 2;
    }

    public boolean isSideModeFive()
    {
        return sideMode == 5;
    }

    public boolean isBubble()
    {
        // Matches by name, so the four bubble kinds 89 to 92; productPositioning uses the same XYZ
        // format and BUBBLE style but answers false.
        if(!name.equals("BUBBLE") && !name.equals("BUBBLE_LABELS") && !name.equals("BUBBLE_DUAL") && !name.equals("BUBBLE_LABELSDUAL"))
            return false;
        return true;
    }

    public boolean isSpectral()
    {
        if(name.equals("SPECTRAL"))
            return true;
        return false;
    }

    public boolean isPolar()
    {
        // Ids 65 and 66.
        if(!name.equals("POLAR") && !name.equals("POLAR_DUAL"))
            return false;
        return true;
    }

    public boolean isHist()
    {
        if(!name.equals("HIST_VERT") && !name.equals("HIST_HORIZ"))
            return false;
        return true;
    }

    public boolean isHoneycomb()
    {
        if(name.equals("THREED_SURFACEHONEYCOMB"))
            return true;
        return false;
    }

    public boolean isSurfaceSides()
    {
        if(name.equals("THREED_SURFACESIDES"))
            return true;
        return false;
    }

    /**
     * Whether the type's points carry a size value (bubble charts).
     */
    public boolean hasSizeData()
    {
        // Covers the same set as isBubble, so productPositioning answers false even though its
        // data is XYZ.
        return isBubble();
    }

    /**
     * Whether the type's render style shows the data labels whatever the data text setting.
     */
    public boolean alwaysShowsLabels()
    {
        // Reads the style, not the kind, so two kinds sharing a style answer alike.
        return getRenderStyle().isShowLabels();
    }

    public boolean isScatter()
    {
        // Matches by name, ids 61 to 64; the bubble kinds share the chart class but answer false.
        if(!name.equals("SCATTER") && !name.equals("SCATTER_DUAL") && !name.equals("SCATTER_LABELS") && !name.equals("SCATTER_LABELSDUAL"))
            return false;
        return true;
    }

    public boolean isLabelled()
    {
        // Covers the scatter kinds 63 and 64 and the bubble kinds 90 and 92.
        if(!name.equals("SCATTER_LABELS") && !name.equals("SCATTER_LABELSDUAL") && !name.equals("BUBBLE_LABELS") && !name.equals("BUBBLE_LABELSDUAL"))
            return false;
        return true;
    }

    public boolean isCandle()
    {
        // Ids 70, 71, 72 and 84.
        return name.equals("STOCKHILO_CANDLE") || name.equals("STOCKHILO_CANDLE_VOLUME") || name.equals("STOCK_CANDLE") || name.equals("STOCK_CANDLE_VOLUME");
    }

    public boolean isHilo()
    {
        // Every stock kind, ids 70 to 84 and 88, matched by chart class.
        return chartType.equals("JChart_2D_Hilo");
    }

    public boolean isHiloVolume()
    {
        // Matches the five hilo kinds with a volume data format: ids 82, 83, 88, 71 and 84.
        return chartType.equals("JChart_2D_Hilo") && (name.equals("STOCKHILO_VOLUME") || name.equals("STOCKHILO_CLOSE_VOLUME") || name.equals("STOCKHILO_OPENCLOSE_VOLUME") || name.equals("STOCKHILO_CANDLE_VOLUME") || name.equals("STOCK_CANDLE_VOLUME"));
    }

    public String toString()
    {
        // Returns the name, so the three variants print the same as barVertSideSide.
        return name;
    }

    public boolean isSpecialFamily()
    {
        // The JChart_2D_BLA and pareto class, scatter, bubble, polar, scorecard and waterfall.
        // Pies, hilo, radar, histogram, spectral, gantt, breakeven, resource, product positioning
        // and the 3D kinds answer false.
        return isBarOrPareto() || isScatter() || isBubble() || isPolar() || isBalancedScorecard() || isWaterfall();
    }

    public boolean isPareto()
    {
        return chartType.equals("JChart_2D_Pareto");
    }

    /*
     * Kind checks the axes make, from the kind's flags.
     */

    /**
     * A kind of dimension 0 has no data of its own: its value axis gets a fixed unit scale.
     */
    public boolean isEmpty()
    {
        return isDimensionZero();
    }

    /**
     * The spectral kind colours its cells by value, so its scale always spans the data.
     */
    public boolean isSimple()
    {
        return isSpectral();
    }

    /**
     * Bipolar kinds draw their second series set over the first.
     */
    public boolean isOverlapped()
    {
        return isBipolar();
    }

    /**
     * Dual kinds combine two value axes.
     */
    public boolean isCombined()
    {
        return isDual();
    }

    /**
     * Horizontal kinds (stack mode 1) run their values across and their groups down.
     */
    public boolean isSwappedAxes()
    {
        // Uses the same stack mode 1 test as isHorizontal and isSingleStack, so the three always
        // agree.
        return isSingleStack();
    }

    /**
     * The balanced scorecard lists its groups top down in their own order.
     */
    public boolean keepsCategoryOrder()
    {
        // Only id 97.
        return isBalancedScorecard();
    }

    /**
     * 3D kinds report the size their labels need (event 3982) rather than fitting them.
     */
    public boolean reportsLabelSize()
    {
        return isThreeD();
    }

    public boolean supportsLabelFit()
    {
        // The same set as isBarOrPareto.
        return isBarOrPareto();
    }

    public boolean supportsGroupLabelFit()
    {
        // The hilo kinds and the two waterfalls.
        return isHilo() || isWaterfall();
    }

    public boolean isTitleFitType()
    {
        // The pies and the pie-bars.
        return isPieFamily();
    }

    public boolean isTitleWrapType()
    {
        // The same set as isRadial.
        return isRadar() || isPolar();
    }

    /**
     * The pareto kind keeps its cumulative percent axis on the right.
     */
    public boolean stacksLabelsRight()
    {
        return isPareto();
    }

    /**
     * Kinds with an ordinal category axis (O1) draw ticks at the linked ordinal value.
     */
    public boolean drawsOrdinalTicks()
    {
        // Decided by the style alone, not by the kind's class.
        return getRenderStyle().hasCategoryItems();
    }

    public boolean suppressesOrdinalTicks()
    {
        // Only the two histograms, 85 and 86.
        return isHist();
    }

    public boolean hidesOrdinalTicks()
    {
        return isWaterfall();
    }

    public boolean hidesLinkedTicks()
    {
        return isHilo();
    }

    /**
     * Kinds whose risers can be colored by value region (quantization): the plain bars.
     */
    public boolean isQuantizable()
    {
        // Takes isPlainBar's result, so for example barVertSideSide and pareto qualify while
        // lineVertAbs and scatter do not.
        return isPlainBar();
    }

    /**
     * Kinds drawn around a center: radar and polar.
     */
    public boolean isRadial()
    {
        return isRadar() || isPolar();
    }

    /**
     * The bar, line and area kinds, whose series can stand on depth planes.
     */
    public boolean hasDepth()
    {
        // Every JChart_2D_BLA kind, the three bar variants included; pareto is not.
        return chartType.equals("JChart_2D_BLA");
    }

    /**
     * Dual kinds draw a second value axis.
     */
    public boolean hasSecondaryAxis()
    {
        return isDual();
    }

    /**
     * Bipolar kinds split the value axis in two.
     */
    public boolean hasSplitAxis()
    {
        // Every split-axis kind in the table is also dual, so hasSecondaryAxis is true for each of
        // them.
        return isBipolar();
    }

    /**
     * The pareto kind draws its cumulative series against an axis of its own.
     */
    public boolean hasAxisPerSeries()
    {
        return isPareto();
    }

    /**
     * Kinds whose data points carry several values (e.g. X and Y), whose labels are joined.
     */
    public boolean isGrouped()
    {
        // Decided by the data format's item count alone: more than one item makes it true.
        return getCategory().getItemCount() > 1;
    }

    /**
     * Whether the category axis places risers by their start edge (OrdinalAxis's riser position);
     * the types 20 and 27 keep the slot centre.
     */
    public boolean isBarStartAligned()
    {
        // Every other id answers true, non-bar kinds included. For example, barVertSideSide (17)
        // gives true, while barVertStackedDual (20) and barHorizStackedDual (27) give false.
        return getId() != 20 && getId() != 27;
    }

    /**
     * Whether the chart's options are locked against changes by the user (no selection by drag).
     */
    private boolean locked;

    /**
     * The flag lives on the instance, and the instances are the shared constants, so locking a
     * kind here locks it for every caller that holds that constant, fromId results included. It
     * starts false and plays no part in equals or hashCode.
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * The number of areas the type stacks its value axes in: two for a split (bipolar) value axis,
     * else one; hasThreeAreas to hasFiveAreas ask for the charts with more.
     */
    public int getAreaCount()
    {
        // For example, barVertSideBipolar (21) gives 2, while barVertSideDual (19), which is dual
        // but not bipolar, gives 1, as does every other kind that is not bipolar.
        return isBipolar() ? 2 : 1;
    }

    public boolean hasThreeAreas()
    {
        return getAreaCount() == 3;
    }

    public boolean hasFourAreas()
    {
        return getAreaCount() == 4;
    }

    public boolean hasFiveAreas()
    {
        return getAreaCount() == 5;
    }
}
