/*
 * Defines integer identifiers for chart elements as static constants grouped into numeric ranges,
 * plus static helpers that work on them. Frame and text parts count up from FIRST_ID (2 to 73,
 * with a few spares at 246 to 253). Riser, curve, axis-part, pie, stock and gauge parts count up
 * from RiserBaseId (256 to 500). Data-label and cube parts count up from DataLabelBaseId (512 to
 * 530), and axes themselves count up from AXIS_BASE (2001 to 2014). A custom id is a plain id
 * raised by CUSTOM_BASE: toCustomId, fromCustomId and isCustomId apply and test that shift, and
 * describeElement removes it before mapping an id to a getter-style name. All fields and methods
 * are static, so nothing is held per instance.
 */
package com.dranetor.threedg.chart;

/*
    Numerical ids of the chart elements, and helpers to convert between
    plain ids and custom ids (plain id plus CUSTOM_BASE).
*/

public class ChartElementIds
{
    /**
     * Holds 1, the same value as FIRST_ID below, so the frame ids that count up from FIRST_ID + 1
     * start at 2 and never land on it; describeElement(1) returns getChartBackground.
     */
    public static final int ChartBackgroundId = 1;
    /**
     * 0xFF, 255, the largest value one unsigned byte holds. In this class it anchors SPARE_246 to
     * SPARE_253, which count back from it to land just below RiserBaseId.
     */
    public static final int BYTE_MASK = 0x000000FF;
    /**
     * 0x100, 256. Every constant defined from RiserBaseId adds an offset from 0 to 244, so that
     * range spans 256 to 500. The SPARE_nnn names there carry their resulting value, e.g.
     * SPARE_323 is 256 + 67 = 323.
     */
    public static final int RiserBaseId = 0x00000100;
    /**
     * 0x1FF, 511, the last value below DataLabelBaseId; the riser constants stop at 500, and
     * SPARE_508 counts back three from this bound.
     */
    public static final int MAX_STANDARD_ID = 0x000001FF;
    /**
     * 0x200, 512; constants defined from it use offsets 0 to 18, giving 512 to 530, all above
     * MAX_STANDARD_ID.
     */
    public static final int DataLabelBaseId = 0x00000200;
    /**
     * 0x2FF, 767, the last value of the 256-wide block that starts at DataLabelBaseId; it is far
     * below CUSTOM_BASE, so isCustomId(767) is false and toCustomId(767) gives 10767.
     */
    public static final int CUSTOM_MAX_ID = 0x000002FF;
    // the IDs from 2000 up are axis IDs (the base ID plus the axis type)
    public static final int AXIS_BASE    = 2000;
    /**
     * O1, O2, X1, Y1, Y2 and Z1 take 2001 to 2006 in that order, and describeElement names each
     * with an Axis suffix, e.g. 2004 gives getY1Axis.
     */
    public static final int AXIS_O1      = AXIS_BASE + 1; 
    public static final int AXIS_O2      = AXIS_BASE + 2; 
    public static final int AXIS_X1      = AXIS_BASE + 3; 
    public static final int AXIS_Y1      = AXIS_BASE + 4;
    public static final int AXIS_Y2      = AXIS_BASE + 5;
    public static final int AXIS_Z1      = AXIS_BASE + 6;
    /**
     * Value 2007; describeElement names it getColorByHeight, without the Axis suffix the other
     * axis ids get.
     */
    public static final int AXIS_COLOR_BY_HEIGHT		= AXIS_BASE + 7;
    /**
     * 2008 to 2011 carry their own value as a name and have no case in describeElement, which
     * returns unknown: (2008) and so on for them.
     */
    public static final int AXIS_2008 = AXIS_BASE + 8;
    public static final int AXIS_2009 = AXIS_BASE + 9;
    public static final int AXIS_2010 = AXIS_BASE + 10;
    public static final int AXIS_2011 = AXIS_BASE + 11;
    /**
     * The extra Y axes resume after the 2008 to 2011 run, at 2012, 2013 and 2014, and
     * describeElement names them getY3Axis, getY4Axis and getY5Axis.
     */
    public static final int AXIS_Y3 = AXIS_BASE + 12;
    public static final int AXIS_Y4 = AXIS_BASE + 13;
    public static final int AXIS_Y5 = AXIS_BASE + 14;

    /**
     * 0x2710, 10000. It is protected, so code outside this package and its subclasses reaches the
     * shift only through the three helper methods. Every plain constant here lies between 1 and
     * 2014, so each one maps to its own custom id between 10001 and 12014 and back again.
     */
    protected static final int CUSTOM_BASE = 0x00002710;
    /**
     * Same value as ChartBackgroundId. The constants defined from FIRST_ID use offsets 1 to 72,
     * values 2 to 73, so SPARE_11 is 11 and SPARE_73 is 73.
     */
    public static final int FIRST_ID = 1;
    // frame components
    public static final int FrameId = FIRST_ID + 1;
    public static final int FootnoteId = FIRST_ID + 2;
    public static final int SubtitleId   = FIRST_ID + 3; 
    public static final int TitleId      = FIRST_ID + 4; 
    public static final int Y1TitleId    = FIRST_ID + 5; 
    public static final int Y2TitleId    = FIRST_ID + 6;
    public static final int O1TitleId    = FIRST_ID + 7;
    public static final int O2TitleId    = FIRST_ID + 8;
    public static final int X1TitleId    = FIRST_ID + 9;
    /**
     * Value 11, between X1TitleId (10) and LegendAreaId (12); describeElement has no case for it
     * and returns unknown: (11).
     */
    public static final int SPARE_11     = FIRST_ID + 10;
    public static final int LegendAreaId = FIRST_ID + 11;
    public static final int LegendMarkerId = FIRST_ID + 12;
    public static final int LegendTextId = FIRST_ID + 13;
    public static final int FrameSideId         = FIRST_ID + 14;
    public static final int FrameBottomId       = FIRST_ID + 15;
    public static final int FrameSeparatorId    = FIRST_ID + 16;
    public static final int SpectralLegendMarkerId = FIRST_ID + 17; 
    /**
     * Group and series scrollers each get six ids in the same order: scroller, thumb, edit box,
     * edit left, edit thumb, edit right. They sit at 19 to 24 and 25 to 30, so each series id is
     * its group counterpart plus 6, e.g. GroupScrollerThumbId 20 and SeriesScrollerThumbId 26.
     */
    public static final int GroupScrollerId     = FIRST_ID + 18;
    public static final int GroupScrollerThumbId = FIRST_ID + 19;
    public static final int GroupScrollerEditBoxId = FIRST_ID + 20;
    public static final int GroupScrollerEditLeftId = FIRST_ID + 21;
    public static final int GroupScrollerEditThumbId = FIRST_ID + 22;
    public static final int GroupScrollerEditRightId = FIRST_ID + 23;
    public static final int SeriesScrollerId     = FIRST_ID + 24;
    public static final int SeriesScrollerThumbId = FIRST_ID + 25;
    public static final int SeriesScrollerEditBoxId = FIRST_ID + 26;
    public static final int SeriesScrollerEditLeftId = FIRST_ID + 27;
    public static final int SeriesScrollerEditThumbId = FIRST_ID + 28;
    public static final int SeriesScrollerEditRightId = FIRST_ID + 29;
    /**
     * Nine consecutive ids, 31 to 39, one per nesting level. nestedLabelId returns exactly these
     * for levels 0 to 8, and NestedO1LabelLineId (40), which follows them, is never among its
     * results.
     */
    public static final int NestedO1Label0Id       = FIRST_ID + 30;
    public static final int NestedO1Label1Id       = FIRST_ID + 31;
    public static final int NestedO1Label2Id       = FIRST_ID + 32;
    public static final int NestedO1Label3Id       = FIRST_ID + 33;
    public static final int NestedO1Label4Id       = FIRST_ID + 34;
    public static final int NestedO1Label5Id       = FIRST_ID + 35;
    public static final int NestedO1Label6Id       = FIRST_ID + 36;
    public static final int NestedO1Label7Id       = FIRST_ID + 37;
    public static final int NestedO1Label8Id       = FIRST_ID + 38;
    public static final int NestedO1LabelLineId    = FIRST_ID + 39;
    /**
     * Value 41 lies in the frame range below RiserBaseId, while the riser-range curve ids
     * CurveExponentialId to CurveMovAvgId take 261 to 268, so the value alone does not group it
     * with them.
     */
    public static final int CurveFitLineRiserId         = FIRST_ID + 40;
    public static final int CurveFitEquationTextId      = FIRST_ID + 41;

    public static final int CurveFitCorrelationTextId   = FIRST_ID + 42;
    /**
     * Box ids run from 44 to 64 and roughly follow the order of the text ids above, but the
     * distance to the matching text id is not constant. Footnote is 3 and its box is 44, a gap of
     * 41. NestedO1Label0 is 31 and its box is 54, a gap of 23. CurveFitEquationText is 42 and its
     * box is 63, a gap of 21. Pair a text id with its box by name, not by arithmetic.
     */
    public static final int FootnoteBoxId        = FIRST_ID + 43;
    public static final int SubtitleBoxId        = FIRST_ID + 44;
    public static final int TitleBoxId           = FIRST_ID + 45;
    public static final int Y1TitleBoxId         = FIRST_ID + 46;
    public static final int Y2TitleBoxId         = FIRST_ID + 47;
    public static final int O1TitleBoxId         = FIRST_ID + 48;
    public static final int O2TitleBoxId         = FIRST_ID + 49;
    public static final int X1TitleBoxId         = FIRST_ID + 50;
    /**
     * Value 52; no Z1 text id is defined in this class, only this box id.
     */
    public static final int Z1TitleBoxId         = FIRST_ID + 51;
    public static final int LegendTextBoxId      = FIRST_ID + 52;
    public static final int NestedO1Label0BoxId    = FIRST_ID + 53;
    public static final int NestedO1Label1BoxId    = FIRST_ID + 54;
    public static final int NestedO1Label2BoxId    = FIRST_ID + 55;
    public static final int NestedO1Label3BoxId    = FIRST_ID + 56;
    public static final int NestedO1Label4BoxId    = FIRST_ID + 57;
    public static final int NestedO1Label5BoxId    = FIRST_ID + 58;
    public static final int NestedO1Label6BoxId    = FIRST_ID + 59;
    public static final int NestedO1Label7BoxId    = FIRST_ID + 60;
    public static final int NestedO1Label8BoxId    = FIRST_ID + 61;
    public static final int CurveFitEquationTextBoxId    = FIRST_ID + 62;
    public static final int CurveFitCorrelationTextBoxId = FIRST_ID + 63; 

    /**
     * describeElement names 65 and 66 kLegendScroller and kLegendScrollerThumb, so their results
     * are getkLegendScroller and getkLegendScrollerThumb; text matching on describeElement output
     * must expect that lower-case k after get.
     */
    public static final int LegendScrollerId = FIRST_ID + 64;
    public static final int LegendScrollerThumbId = FIRST_ID + 65;
    /**
     * Y3 to Y5 titles alternate text then box: 67 and 68, 69 and 70, 71 and 72.
     */
    public static final int Y3TitleId    = FIRST_ID + 66;
    public static final int Y3TitleBoxId = FIRST_ID + 67;
    public static final int Y4TitleId    = FIRST_ID + 68;
    public static final int Y4TitleBoxId = FIRST_ID + 69;
    public static final int Y5TitleId    = FIRST_ID + 70;
    public static final int Y5TitleBoxId = FIRST_ID + 71;
    /**
     * Evaluates to FIRST_ID + 71 = 72, the same value as Y5TitleBoxId, so comparing ids cannot
     * tell the two apart and describeElement reports both as getY5TitleBox.
     */
    public static final int Y5TitleBoxAltId = FIRST_ID + 71;
    /**
     * 73 is the highest id defined from FIRST_ID; no constant in this class holds a value from 74
     * to 245, and the next ones are SPARE_246 and then RiserBaseId at 256.
     */
    public static final int SPARE_73     = FIRST_ID + 72;

    // riser/curve components
    public static final int AreaRiserId         = RiserBaseId + 0;
    public static final int LineCurveId         = RiserBaseId + 1;
    public static final int LineRiserId         = RiserBaseId + 2;
    public static final int LineMarkerId        = RiserBaseId + 3;
    public static final int DataTextId          = RiserBaseId + 4;
    public static final int CurveExponentialId  = RiserBaseId + 5;
    public static final int CurveLinearId       = RiserBaseId + 6;
    public static final int CurveLogId          = RiserBaseId + 7;
    public static final int CurveNatLogId       = RiserBaseId + 8;
    public static final int CurvePolyFitId      = RiserBaseId + 9;
    public static final int CurveTextId         = RiserBaseId + 10;
    public static final int CurveMeanId         = RiserBaseId + 11;
    public static final int CurveMovAvgId       = RiserBaseId + 12;
    /**
     * Axis-part ids come in runs of four per axis: axis line, label, major grid, minor grid. O1
     * takes 269 to 272 and O2 takes 273 to 276. BarRiserId (277) and CurveStdDevId (278) come
     * next, then X1 at 279 to 282, Y1 at 283 to 286 and Y2 at 287 to 290, so the runs are not
     * evenly spaced.
     */
    public static final int O1AxisLineId        = RiserBaseId + 13;
    public static final int O1LabelId           = RiserBaseId + 14;
    public static final int O1MajorGridId       = RiserBaseId + 15;
    public static final int O1MinorGridId       = RiserBaseId + 16;
    public static final int O2AxisLineId        = RiserBaseId + 17;
    public static final int O2LabelId           = RiserBaseId + 18;
    public static final int O2MajorGridId       = RiserBaseId + 19;
    public static final int O2MinorGridId       = RiserBaseId + 20;
    public static final int BarRiserId          = RiserBaseId + 21;
    public static final int CurveStdDevId       = RiserBaseId + 22;
    public static final int X1AxisLineId        = RiserBaseId + 23;
    public static final int X1LabelId           = RiserBaseId + 24;
    public static final int X1MajorGridId       = RiserBaseId + 25;
    public static final int X1MinorGridId       = RiserBaseId + 26;
    public static final int Y1AxisLineId        = RiserBaseId + 27;
    public static final int Y1LabelId           = RiserBaseId + 28;
    public static final int Y1MajorGridId       = RiserBaseId + 29;
    public static final int Y1MinorGridId       = RiserBaseId + 30;
    public static final int Y2AxisLineId        = RiserBaseId + 31;
    public static final int Y2LabelId           = RiserBaseId + 32;
    public static final int Y2MajorGridId       = RiserBaseId + 33;
    public static final int Y2MinorGridId       = RiserBaseId + 34;
    /**
     * The X1, Y1 and Y2 zero lines sit together at 291 to 293, after all their grid runs, whereas
     * the Y3 to Y5 blocks further down keep each zero line inside that axis's own run.
     */
    public static final int X1ZeroLineId        = RiserBaseId + 35;
    public static final int Y1ZeroLineId        = RiserBaseId + 36;
    public static final int Y2ZeroLineId        = RiserBaseId + 37;
    /**
     * Pie parts take 294 to 302: feeler line, three label kinds, slice, crust, ring, bar connector
     * lines and pie frame.
     */
    public static final int PieFeelerLineId     = RiserBaseId + 38;
    public static final int PieSliceLabelId     = RiserBaseId + 39;
    public static final int PieLabelId          = RiserBaseId + 40; 
    public static final int PieRingLabelId      = RiserBaseId + 41; 
    public static final int SliceId             = RiserBaseId + 42; 
    public static final int SliceCrustId        = RiserBaseId + 43;
    public static final int SliceRingId         = RiserBaseId + 44;
    public static final int PieBarConnectLinesId= RiserBaseId + 45;
    public static final int PieFrameId          = RiserBaseId + 46;
    /**
     * Stock ids are split into two groups. StockRiserId to StockVolumeRiserId take 303 to 310, and
     * StockRisingRiserId to StockLowLineId take 319 to 322. HistogramRiserId and the bar, area and
     * line face ids sit between them at 311 to 318.
     */
    public static final int StockRiserId        = RiserBaseId + 47;
    public static final int Stock52WeekHighLineId = RiserBaseId + 48;
    public static final int Stock52WeekLowLineId = RiserBaseId + 49;
    public static final int StockLowerRiserId   = RiserBaseId + 50;
    public static final int StockCloseTickId    = RiserBaseId + 51;
    public static final int StockOpenTickId     = RiserBaseId + 52;
    public static final int StockMALineId       = RiserBaseId + 53;
    public static final int StockVolumeRiserId  = RiserBaseId + 54;
    public static final int HistogramRiserId    = RiserBaseId + 55;
    public static final int BarRiserSideId      = RiserBaseId + 56;
    public static final int BarRiserBottomId    = RiserBaseId + 57;
    public static final int AreaRiserTopId      = RiserBaseId + 58;
    public static final int AreaRiserSideId     = RiserBaseId + 59;
    public static final int AreaRiserBottomId   = RiserBaseId + 60;
    public static final int LineRiserSideId     = RiserBaseId + 61;
    public static final int LineRiserTopId      = RiserBaseId + 62;
    public static final int StockRisingRiserId   = RiserBaseId + 63;
    public static final int StockFallingRiserId  = RiserBaseId + 64;
    public static final int StockHighLineId     = RiserBaseId + 65;
    public static final int StockLowLineId      = RiserBaseId + 66;
    /**
     * Offsets 67 to 71, values 323 to 327, have no case in describeElement and come back as
     * unknown.
     */
    public static final int SPARE_323           = RiserBaseId + 67;
    public static final int SPARE_324           = RiserBaseId + 68;
    public static final int SPARE_325           = RiserBaseId + 69;
    public static final int SPARE_326           = RiserBaseId + 70;
    public static final int SPARE_327           = RiserBaseId + 71;
    public static final int QuadrantLineId      = RiserBaseId + 72;
    public static final int ScatterQuadrantLineId  = RiserBaseId + 73;
    public static final int SpectralMarkerId    = RiserBaseId + 74;
    /**
     * Pie-bar parts take 331 to 335, and the pie-bar label sits apart at 355 as PieBarLabelId.
     */
    public static final int PieBarRiserId       = RiserBaseId + 75;
    public static final int PieBarSliceId       = RiserBaseId + 76;
    public static final int PieBarSliceCrustId  = RiserBaseId + 77;
    public static final int PieBarRiserSideId   = RiserBaseId + 78;
    public static final int PieBarRiserTopId    = RiserBaseId + 79;
       // quality axis and label components
    public static final int X1QualityAxisLowerId     = RiserBaseId + 80;
    public static final int X1QualityAxisMediumId    = RiserBaseId + 81;
    public static final int X1QualityAxisHigherId    = RiserBaseId + 82;
    public static final int X1QualityLabelLowerId    = RiserBaseId + 83;
    public static final int X1QualityLabelMediumId   = RiserBaseId + 84;
    public static final int X1QualityLabelHigherId   = RiserBaseId + 85;
    public static final int Y1QualityAxisLowerId     = RiserBaseId + 86;
    public static final int Y1QualityAxisMediumId    = RiserBaseId + 87;
    public static final int Y1QualityAxisHigherId    = RiserBaseId + 88;
    public static final int Y1QualityLabelLowerId    = RiserBaseId + 89;
    public static final int Y1QualityLabelMediumId   = RiserBaseId + 90;
    public static final int Y1QualityLabelHigherId   = RiserBaseId + 91;
    public static final int Y2QualityAxisLowerId     = RiserBaseId + 92;
    public static final int Y2QualityAxisMediumId    = RiserBaseId + 93;
    public static final int Y2QualityAxisHigherId    = RiserBaseId + 94;
    public static final int Y2QualityLabelLowerId    = RiserBaseId + 95;
    public static final int Y2QualityLabelMediumId   = RiserBaseId + 96;
    public static final int Y2QualityLabelHigherId   = RiserBaseId + 97;

    public static final int ResourceRiserId     = RiserBaseId + 98;
    public static final int PieBarLabelId       = RiserBaseId + 99;
    public static final int QualityObjectId     = RiserBaseId + 100;
    public static final int QualityObjectLabelId = RiserBaseId + 101;
    public static final int ReferenceLineId     = RiserBaseId + 102;
    /**
     * Offsets 103 to 109 and 111 to 115 are spares, values 359 to 365 and 367 to 371, around
     * TotalResourceMarkerId at 366; describeElement has no case for any of them.
     */
    public static final int SPARE_359           = RiserBaseId + 103;
    public static final int SPARE_360           = RiserBaseId + 104;
    public static final int SPARE_361           = RiserBaseId + 105;
    public static final int SPARE_362           = RiserBaseId + 106;
    public static final int SPARE_363           = RiserBaseId + 107;
    public static final int SPARE_364           = RiserBaseId + 108;
    public static final int SPARE_365           = RiserBaseId + 109;
    public static final int TotalResourceMarkerId = RiserBaseId + 110;
    public static final int SPARE_367           = RiserBaseId + 111;
    public static final int SPARE_368           = RiserBaseId + 112;
    public static final int SPARE_369           = RiserBaseId + 113;
    public static final int SPARE_370           = RiserBaseId + 114;
    public static final int SPARE_371           = RiserBaseId + 115;
    /**
     * Gauge ids run from 372 to 387: area, arc, text, needle, two grids, five bands (378 to 382)
     * and five band labels (383 to 387). GaugeTitleId sits apart at 455.
     */
    public static final int GaugeAreaId = RiserBaseId + 116;
    public static final int GaugeArcId = RiserBaseId + 117;
    public static final int GaugeTextId = RiserBaseId + 118;
    public static final int GaugeNeedleId = RiserBaseId + 119;
    public static final int GaugeMajorGridId = RiserBaseId + 120;
    public static final int GaugeMinorGridId = RiserBaseId + 121;
    public static final int GaugeBand1Id = RiserBaseId + 122;
    public static final int GaugeBand2Id = RiserBaseId + 123;
    public static final int GaugeBand3Id = RiserBaseId + 124;
    public static final int GaugeBand4Id = RiserBaseId + 125;
    public static final int GaugeBand5Id = RiserBaseId + 126;
    public static final int GaugeBandLabel1Id            = RiserBaseId + 127;
    public static final int GaugeBandLabel2Id            = RiserBaseId + 128;
    public static final int GaugeBandLabel3Id            = RiserBaseId + 129;
    public static final int GaugeBandLabel4Id            = RiserBaseId + 130;
    public static final int GaugeBandLabel5Id            = RiserBaseId + 131;
    /**
     * Offset 132 plus 256 gives 388, matching the name. This run of spares continues without a gap
     * to SPARE_421 at offset 165 and picks up again with SPARE_422 at offset 166, which is
     * declared after the data-label constants.
     */
    public static final int SPARE_388 = RiserBaseId + 132;
    public static final int SPARE_389 = RiserBaseId + 133;
    public static final int SPARE_390 = RiserBaseId + 134;
    public static final int SPARE_391 = RiserBaseId + 135;
    public static final int SPARE_392 = RiserBaseId + 136;
    public static final int SPARE_393 = RiserBaseId + 137;
    public static final int SPARE_394 = RiserBaseId + 138;
    public static final int SPARE_395 = RiserBaseId + 139;
    public static final int SPARE_396 = RiserBaseId + 140;
    public static final int SPARE_397 = RiserBaseId + 141;
    public static final int SPARE_398 = RiserBaseId + 142;
    public static final int SPARE_399 = RiserBaseId + 143;
    public static final int SPARE_400 = RiserBaseId + 144;
    public static final int SPARE_401 = RiserBaseId + 145;
    public static final int SPARE_402 = RiserBaseId + 146;
    public static final int SPARE_403 = RiserBaseId + 147;
    public static final int SPARE_404 = RiserBaseId + 148;
    public static final int SPARE_405 = RiserBaseId + 149;
    public static final int SPARE_406 = RiserBaseId + 150;
    public static final int SPARE_407 = RiserBaseId + 151;
    public static final int SPARE_408 = RiserBaseId + 152;
    public static final int SPARE_409 = RiserBaseId + 153;
    public static final int SPARE_410 = RiserBaseId + 154;
    public static final int SPARE_411 = RiserBaseId + 155;
    public static final int SPARE_412 = RiserBaseId + 156;
    public static final int SPARE_413 = RiserBaseId + 157;
    public static final int SPARE_414 = RiserBaseId + 158;
    public static final int SPARE_415 = RiserBaseId + 159;
    public static final int SPARE_416 = RiserBaseId + 160;
    public static final int SPARE_417 = RiserBaseId + 161;
    public static final int SPARE_418 = RiserBaseId + 162;
    public static final int SPARE_419 = RiserBaseId + 163;
    public static final int SPARE_420 = RiserBaseId + 164;
    public static final int SPARE_421 = RiserBaseId + 165;
    /**
     * Offset 183, value 439. Offsets 166 to 182, between SPARE_421 and this line, are filled by
     * SPARE_422 to SPARE_438, which are declared further down, so reading the source in order
     * seems to skip them.
     */
    public static final int WaterfallLineId              = RiserBaseId + 183;

    /**
     * Each extra Y axis gets five consecutive ids: axis line, label, major grid, minor grid, zero
     * line. Y3 takes 440 to 444, Y4 takes 445 to 449 and Y5 takes 450 to 454.
     */
    public static final int Y3AxisLineId   = RiserBaseId + 184; 
    public static final int Y3LabelId      = RiserBaseId + 185; 
    public static final int Y3MajorGridId  = RiserBaseId + 186; 
    public static final int Y3MinorGridId  = RiserBaseId + 187; 
    public static final int Y3ZeroLineId   = RiserBaseId + 188; 
    public static final int Y4AxisLineId   = RiserBaseId + 189; 
    public static final int Y4LabelId      = RiserBaseId + 190; 
    public static final int Y4MajorGridId  = RiserBaseId + 191; 
    public static final int Y4MinorGridId  = RiserBaseId + 192; 
    public static final int Y4ZeroLineId   = RiserBaseId + 193; 
    public static final int Y5AxisLineId   = RiserBaseId + 194; 
    public static final int Y5LabelId      = RiserBaseId + 195; 
    public static final int Y5MajorGridId  = RiserBaseId + 196; 
    public static final int Y5MinorGridId  = RiserBaseId + 197; 
    public static final int Y5ZeroLineId   = RiserBaseId + 198; 

    /**
     * Offset 199, value 455, far from the other gauge ids at 372 to 387.
     */
    public static final int GaugeTitleId              = RiserBaseId + 199;

    /**
     * Offsets 217 to 220 give 473 to 476; the spares on either side, SPARE_456 to SPARE_472 and
     * SPARE_477 to SPARE_500, are declared further down.
     */
    public static final int ParetoLineRiserId         = RiserBaseId + 217;
    public static final int ParetoLineMarkerId        = RiserBaseId + 218;
    public static final int ParetoLineRiserTopId      = RiserBaseId + 219;
    public static final int ParetoLineRiserSideId     = RiserBaseId + 220;

    // data label components
    public static final int DataLabelId      = DataLabelBaseId + 0;
    public static final int DataMarkerId     = DataLabelBaseId + 1;

    /**
     * Cube floor, the two walls, the riser face and the riser grid lines in X, Y and Z take 514 to
     * 520.
     */
    public static final int CubeFloorId = DataLabelBaseId + 2;
    public static final int CubeLeftWallId = DataLabelBaseId + 3;
    public static final int CubeRightWallId = DataLabelBaseId + 4;
    public static final int CubeRiserFaceId = DataLabelBaseId + 5;
    public static final int CubeRiserGridXId = DataLabelBaseId + 6;
    public static final int CubeRiserGridYId = DataLabelBaseId + 7;
    public static final int CubeRiserGridZId = DataLabelBaseId + 8;

    /**
     * The scatter line is 521 and the three tie lines are 522 to 524.
     */
    public static final int ScatterLineId = DataLabelBaseId + 9;
    public static final int TieLineXId = DataLabelBaseId + 10;
    public static final int TieLineYId = DataLabelBaseId + 11;
    public static final int TieLineZId = DataLabelBaseId + 12;

    /**
     * Two grid ids per cube surface (floor X and Z, left wall Y and Z, right wall X and Y) take
     * 525 to 530, the highest data-label value defined here.
     */
    public static final int CubeFloorGridXId = DataLabelBaseId + 13;
    public static final int CubeFloorGridZId = DataLabelBaseId + 14;
    public static final int CubeLeftWallGridYId = DataLabelBaseId + 15;
    public static final int CubeLeftWallGridZId = DataLabelBaseId + 16;
    public static final int CubeRightWallGridXId = DataLabelBaseId + 17;
    public static final int CubeRightWallGridYId = DataLabelBaseId + 18;

    /**
     * These are riser-range spares for offsets 166 to 182 (values 422 to 438), 200 to 216 (456 to
     * 472) and 221 to 244 (477 to 500). They fill the riser gaps left above, and describeElement
     * has no case for any of them.
     */
    public static final int SPARE_422    = RiserBaseId + 166; 
    public static final int SPARE_423   = RiserBaseId + 167; 
    public static final int SPARE_424    = RiserBaseId + 168; 
    public static final int SPARE_425    = RiserBaseId + 169; 
    public static final int SPARE_426    = RiserBaseId + 170;
    public static final int SPARE_427    = RiserBaseId + 171;
    public static final int SPARE_428    = RiserBaseId + 172;
    public static final int SPARE_429    = RiserBaseId + 173;
    public static final int SPARE_430    = RiserBaseId + 174;
    public static final int SPARE_431    = RiserBaseId + 175;
    public static final int SPARE_432    = RiserBaseId + 176;
    public static final int SPARE_433   = RiserBaseId + 177;
    public static final int SPARE_434    = RiserBaseId + 178;
    public static final int SPARE_435    = RiserBaseId + 179; 
    public static final int SPARE_436    = RiserBaseId + 180; 
    public static final int SPARE_437   = RiserBaseId + 181; 
    public static final int SPARE_438    = RiserBaseId + 182;
    public static final int SPARE_456    = RiserBaseId + 200;
    public static final int SPARE_457    = RiserBaseId + 201;
    public static final int SPARE_458    = RiserBaseId + 202;
    public static final int SPARE_459    = RiserBaseId + 203;
    public static final int SPARE_460    = RiserBaseId + 204;
    public static final int SPARE_461    = RiserBaseId + 205;
    public static final int SPARE_462    = RiserBaseId + 206;
    public static final int SPARE_463   = RiserBaseId + 207; 
    public static final int SPARE_464    = RiserBaseId + 208; 
    public static final int SPARE_465    = RiserBaseId + 209;
    public static final int SPARE_466    = RiserBaseId + 210;
    public static final int SPARE_467    = RiserBaseId + 211;
    public static final int SPARE_468    = RiserBaseId + 212;
    public static final int SPARE_469    = RiserBaseId + 213;
    public static final int SPARE_470    = RiserBaseId + 214;
    public static final int SPARE_471    = RiserBaseId + 215;
    public static final int SPARE_472    = RiserBaseId + 216;
    public static final int SPARE_477   = RiserBaseId + 221; 
    public static final int SPARE_478    = RiserBaseId + 222; 
    public static final int SPARE_479    = RiserBaseId + 223;
    public static final int SPARE_480    = RiserBaseId + 224;
    public static final int SPARE_481 = RiserBaseId + 225;
    public static final int SPARE_482 = RiserBaseId + 226;
    public static final int SPARE_483 = RiserBaseId + 227;
    public static final int SPARE_484 = RiserBaseId + 228;
    public static final int SPARE_485 = RiserBaseId + 229;
    public static final int SPARE_486 = RiserBaseId + 230;
    public static final int SPARE_487 = RiserBaseId + 231;
    public static final int SPARE_488 = RiserBaseId + 232;
    public static final int SPARE_489 = RiserBaseId + 233;
    public static final int SPARE_490 = RiserBaseId + 234;
    public static final int SPARE_491 = RiserBaseId + 235; 
    public static final int SPARE_492 = RiserBaseId + 236; 
    public static final int SPARE_493 = RiserBaseId + 237;
    public static final int SPARE_494 = RiserBaseId + 238;
    public static final int SPARE_495 = RiserBaseId + 239;
    public static final int SPARE_496 = RiserBaseId + 240;
    public static final int SPARE_497 = RiserBaseId + 241;
    public static final int SPARE_498 = RiserBaseId + 242;
    public static final int SPARE_499 = RiserBaseId + 243;
    public static final int SPARE_500 = RiserBaseId + 244;

    /**
     * Counting back from BYTE_MASK puts these eight spares at 246 to 253, above the frame ids (at
     * most 73) and below RiserBaseId (256).
     */
    public static final int SPARE_246    = BYTE_MASK - 9;
    public static final int SPARE_247   = BYTE_MASK - 8; 
    public static final int SPARE_248    = BYTE_MASK - 7; 
    public static final int SPARE_249    = BYTE_MASK - 6;
    public static final int SPARE_250    = BYTE_MASK - 5;
    public static final int SPARE_251    = BYTE_MASK - 4;
    public static final int SPARE_252    = BYTE_MASK - 3;
    public static final int SPARE_253    = BYTE_MASK - 2;
    /**
     * MAX_STANDARD_ID minus 3 is 508, the only constant with a value from 501 to 511;
     * describeElement returns unknown: (508).
     */
    public static final int SPARE_508    = MAX_STANDARD_ID - 3;

    /**
     * DataLabelBaseId + 18 is 530, the same value as CubeRightWallGridYId, so comparing ids cannot
     * tell the two apart and describeElement reports it as getCubeRightWallGridY.
     */
    public static final int SPARE_530_ALT = DataLabelBaseId+ 18;

    /**
     * Adds CUSTOM_BASE only while the id is still below it, so calling it twice gives the same
     * result as calling it once: TitleId 5 becomes 10005, and 10005 stays 10005. Negative input is
     * shifted too, e.g. -3 becomes 9997, which is still below CUSTOM_BASE. Only values under 10000
     * are increased, so the sum stays at most 19999 and cannot overflow.
     */
    public static int toCustomId(int id)
    {
        // This uses the same boundary as isCustomId, so isCustomId(toCustomId(x)) is true for
        // every x of 0 or more, and false for negative x below -10000 + 10000 = 0.
        if (id < CUSTOM_BASE)
        {
            id += CUSTOM_BASE;
        }
        return id;
    }

    /**
     * Subtracts CUSTOM_BASE once when the id is at or above it and leaves smaller ids alone: 10005
     * gives 5 and 2004 gives 2004. Because it subtracts only once, 20005 gives 10005.
     * fromCustomId(toCustomId(x)) returns x for x from 0 to 9999, but a negative x such as -3
     * comes back as 9997. It only subtracts from values of at least 10000, so it cannot underflow.
     */
    public static int fromCustomId(int id)
    {
        if (id >= CUSTOM_BASE)
        {
            id -= CUSTOM_BASE;
        }
        return id;
    }

    /**
     * True for ids of 10000 and above, exactly the set fromCustomId changes; every plain constant
     * in this class, up to 2014, gives false.
     */
    public static boolean isCustomId(int id)
    {
        return id >= CUSTOM_BASE;
    }

    /**
     * Returns a getter-style name for an id, or an unknown marker, and never null. A plain id and
     * its custom form give the same text, e.g. 5 and 10005 both give getTitle. Values with no
     * case, such as AXIS_BASE, AXIS_2008 to AXIS_2011 and most spares, fall to the default branch.
     */
    public static String describeElement(int id)
    {
        // Removing the offset first lets the switch list only plain values; an id of 20000 or more
        // still holds 10000 or more after one subtraction and reaches the default branch, as no
        // case is that large.
        int actualId = fromCustomId(id);
        String name;
        // Set only by the default branch, so that the get prefix is kept off the unknown text.
        boolean bUnknown = false;
        // Java requires case labels to be distinct compile-time constants, so a constant sharing
        // the value of one already listed, like Y5TitleBoxAltId or SPARE_530_ALT, cannot get its
        // own case and is described by the existing one.
        switch (actualId)
        {
            case ChartBackgroundId:
                name = "ChartBackground";
                break;
            case FrameId:
                name = "Frame";
                break;
            case FootnoteId:
                name = "Footnote";
                break;
            case SubtitleId:
                name = "Subtitle";
                break;
            case TitleId:
                name = "Title";
                break;
            case Y1TitleId:
                name = "Y1Title";
                break;
            case Y2TitleId:
                name = "Y2Title";
                break;
            case O1TitleId:
                name = "O1Title";
                break;
            case O2TitleId:
                name = "O2Title";
                break;
            case X1TitleId:
                name = "X1Title";
                break;
            case LegendAreaId:
                name = "LegendArea";
                break;
            case LegendMarkerId:
                name = "LegendMarker";
                break;
            case LegendTextId:
                name = "LegendText";
                break;
            case FrameSideId:
                name = "FrameSide";
                break;
            case FrameBottomId:
                name = "FrameBottom";
                break;
            case FrameSeparatorId:
                name = "FrameSeparator";
                break;
            case SpectralLegendMarkerId:
                name = "SpectralLegendMarker";
                break;
            case GroupScrollerId:
                name = "GroupScroller";
                break;
            case GroupScrollerThumbId:
                name = "GroupScrollerThumb";
                break;
            case GroupScrollerEditBoxId:
                name = "GroupScrollerEditBox";
                break;
            case GroupScrollerEditLeftId:
                name = "GroupScrollerEditLeft";
                break;
            case GroupScrollerEditThumbId:
                name = "GroupScrollerEditThumb";
                break;
            case GroupScrollerEditRightId:
                name = "GroupScrollerEditRight";
                break;
            case SeriesScrollerId:
                name = "SeriesScroller";
                break;
            case SeriesScrollerThumbId:
                name = "SeriesScrollerThumb";
                break;
            case SeriesScrollerEditBoxId:
                name = "SeriesScrollerEditBox";
                break;
            case SeriesScrollerEditLeftId:
                name = "SeriesScrollerEditLeft";
                break;
            case SeriesScrollerEditThumbId:
                name = "SeriesScrollerEditThumb";
                break;
            case SeriesScrollerEditRightId:
                name = "SeriesScrollerEditRight";
                break;
            case NestedO1Label0Id:
                name = "NestedO1Label0";
                break;
            case NestedO1Label1Id:
                name = "NestedO1Label1";
                break;
            case NestedO1Label2Id:
                name = "NestedO1Label2";
                break;
            case NestedO1Label3Id:
                name = "NestedO1Label3";
                break;
            case NestedO1Label4Id:
                name = "NestedO1Label4";
                break;
            case NestedO1Label5Id:
                name = "NestedO1Label5";
                break;
            case NestedO1Label6Id:
                name = "NestedO1Label6";
                break;
            case NestedO1Label7Id:
                name = "NestedO1Label7";
                break;
            case NestedO1Label8Id:
                name = "NestedO1Label8";
                break;
            case NestedO1LabelLineId:
                name = "NestedO1LabelLine";
                break;
            case CurveFitLineRiserId:
                name = "CurveFitLineRiser";
                break;
            case CurveFitEquationTextId:
                name = "CurveFitEquationText";
                break;
            case CurveFitCorrelationTextId:
                name = "CurveFitCorrelationText";
                break;
            case FootnoteBoxId:
                name = "FootnoteBox";
                break;
            case SubtitleBoxId:
                name = "SubtitleBox";
                break;
            case TitleBoxId:
                name = "TitleBox";
                break;
            case Y1TitleBoxId:
                name = "Y1TitleBox";
                break;
            case Y2TitleBoxId:
                name = "Y2TitleBox";
                break;
            case O1TitleBoxId:
                name = "O1TitleBox";
                break;
            case O2TitleBoxId:
                name = "O2TitleBox";
                break;
            case X1TitleBoxId:
                name = "X1TitleBox";
                break;
            case Z1TitleBoxId:
                name = "Z1TitleBox";
                break;
            case LegendTextBoxId:
                name = "LegendTextBox";
                break;
            case NestedO1Label0BoxId:
                name = "NestedO1Label0Box";
                break;
            case NestedO1Label1BoxId:
                name = "NestedO1Label1Box";
                break;
            case NestedO1Label2BoxId:
                name = "NestedO1Label2Box";
                break;
            case NestedO1Label3BoxId:
                name = "NestedO1Label3Box";
                break;
            case NestedO1Label4BoxId:
                name = "NestedO1Label4Box";
                break;
            case NestedO1Label5BoxId:
                name = "NestedO1Label5Box";
                break;
            case NestedO1Label6BoxId:
                name = "NestedO1Label6Box";
                break;
            case NestedO1Label7BoxId:
                name = "NestedO1Label7Box";
                break;
            case NestedO1Label8BoxId:
                name = "NestedO1Label8Box";
                break;
            case CurveFitEquationTextBoxId:
                name = "CurveFitEquationTextBox";
                break;
            case CurveFitCorrelationTextBoxId:
                name = "CurveFitCorrelationTextBox";
                break;
            case LegendScrollerId:
                name = "kLegendScroller";
                break;
            case LegendScrollerThumbId:
                name = "kLegendScrollerThumb";
                break;
            case Y3TitleId:
                name = "Y3Title";
                break;
            case Y3TitleBoxId:
                name = "Y3TitleBox";
                break;
            case Y4TitleId:
                name = "Y4Title";
                break;
            case Y4TitleBoxId:
                name = "Y4TitleBox";
                break;
            case Y5TitleId:
                name = "Y5Title";
                break;
            case Y5TitleBoxId:
                name = "Y5TitleBox";
                break;
            // Although declared as spares, 248, 250 and 251 get names here
            // (ReferenceLineLegendText, PlaceVertO1LabelsTitle, PlaceHorzO1LabelsTitle), so
            // describeElement(248) returns getReferenceLineLegendText; the other five values
            // counted back from BYTE_MASK fall to the default branch.
            case SPARE_248:
                name = "ReferenceLineLegendText";
                break;
            case SPARE_250:
                name = "PlaceVertO1LabelsTitle";
                break;
            case SPARE_251:
                name = "PlaceHorzO1LabelsTitle";
                break;
            // From here the cases move into the riser range, 256 and up; each case ends in break,
            // so the order of cases does not change any result.
            case AreaRiserId:
                name = "AreaRiser";
                break;
            case LineCurveId:
                name = "LineCurve";
                break;
            case LineRiserId:
                name = "LineRiser";
                break;
            case LineMarkerId:
                name = "LineMarker";
                break;
            case DataTextId:
                name = "DataText";
                break;
            case CurveExponentialId:
                name = "CurveExponential";
                break;
            case CurveLinearId:
                name = "CurveLinear";
                break;
            case CurveLogId:
                name = "CurveLog";
                break;
            case CurveNatLogId:
                name = "CurveNatLog";
                break;
            case CurvePolyFitId:
                name = "CurvePolyFit";
                break;
            case CurveTextId:
                name = "CurveText";
                break;
            case CurveMeanId:
                name = "CurveMean";
                break;
            case CurveMovAvgId:
                name = "CurveMovAvg";
                break;
            case O1AxisLineId:
                name = "O1AxisLine";
                break;
            case O1LabelId:
                name = "O1Label";
                break;
            case O1MajorGridId:
                name = "O1MajorGrid";
                break;
            case O1MinorGridId:
                name = "O1MinorGrid";
                break;
            case O2AxisLineId:
                name = "O2AxisLine";
                break;
            case O2LabelId:
                name = "O2Label";
                break;
            case O2MajorGridId:
                name = "O2MajorGrid";
                break;
            case O2MinorGridId:
                name = "O2MinorGrid";
                break;
            case BarRiserId:
                name = "BarRiser";
                break;
            case CurveStdDevId:
                name = "CurveStdDev";
                break;
            case X1AxisLineId:
                name = "X1AxisLine";
                break;
            case X1LabelId:
                name = "X1Label";
                break;
            case X1MajorGridId:
                name = "X1MajorGrid";
                break;
            case X1MinorGridId:
                name = "X1MinorGrid";
                break;
            case Y1AxisLineId:
                name = "Y1AxisLine";
                break;
            case Y1LabelId:
                name = "Y1Label";
                break;
            case Y1MajorGridId:
                name = "Y1MajorGrid";
                break;
            case Y1MinorGridId:
                name = "Y1MinorGrid";
                break;
            case Y2AxisLineId:
                name = "Y2AxisLine";
                break;
            case Y2LabelId:
                name = "Y2Label";
                break;
            case Y2MajorGridId:
                name = "Y2MajorGrid";
                break;
            case Y2MinorGridId:
                name = "Y2MinorGrid";
                break;
            case X1ZeroLineId:
                name = "X1ZeroLine";
                break;
            case Y1ZeroLineId:
                name = "Y1ZeroLine";
                break;
            case Y2ZeroLineId:
                name = "Y2ZeroLine";
                break;
            case PieFeelerLineId:
                name = "PieFeelerLine";
                break;
            case PieSliceLabelId:
                name = "PieSliceLabel";
                break;
            case PieLabelId:
                name = "PieLabel";
                break;
            case PieRingLabelId:
                name = "PieRingLabel";
                break;
            case SliceId:
                name = "Slice";
                break;
            case SliceCrustId:
                name = "SliceCrust";
                break;
            case SliceRingId:
                name = "SliceRing";
                break;
            case PieBarConnectLinesId:
                name = "PieBarConnectLines";
                break;
            case PieFrameId:
                name = "PieFrame";
                break;
            case StockRiserId:
                name = "StockRiser";
                break;
            case Stock52WeekHighLineId:
                name = "Stock52WeekHighLine";
                break;
            case Stock52WeekLowLineId:
                name = "Stock52WeekLowLine";
                break;
            case StockLowerRiserId:
                name = "StockLowerRiser";
                break;
            case StockCloseTickId:
                name = "StockCloseTick";
                break;
            case StockOpenTickId:
                name = "StockOpenTick";
                break;
            case StockMALineId:
                name = "StockMALine";
                break;
            case StockVolumeRiserId:
                name = "StockVolumeRiser";
                break;
            case HistogramRiserId:
                name = "HistogramRiser";
                break;
            case BarRiserSideId:
                name = "BarRiserSide";
                break;
            case BarRiserBottomId:
                name = "BarRiserBottom";
                break;
            case AreaRiserTopId:
                name = "AreaRiserTop";
                break;
            case AreaRiserSideId:
                name = "AreaRiserSide";
                break;
            case AreaRiserBottomId:
                name = "AreaRiserBottom";
                break;
            case LineRiserSideId:
                name = "LineRiserSide";
                break;
            case LineRiserTopId:
                name = "LineRiserTop";
                break;
            case StockRisingRiserId:
                name = "StockRisingRiser";
                break;
            case StockFallingRiserId:
                name = "StockFallingRiser";
                break;
            case StockHighLineId:
                name = "StockHighLine";
                break;
            case StockLowLineId:
                name = "StockLowLine";
                break;
            case QuadrantLineId:
                name = "QuadrantLine";
                break;
            case ScatterQuadrantLineId:
                name = "ScatterQuadrantLine";
                break;
            case SpectralMarkerId:
                name = "SpectralMarker";
                break;
            case PieBarRiserId:
                name = "PieBarRiser";
                break;
            case PieBarSliceId:
                name = "PieBarSlice";
                break;
            case PieBarSliceCrustId:
                name = "PieBarSliceCrust";
                break;
            case PieBarRiserSideId:
                name = "PieBarRiserSide";
                break;
            case PieBarRiserTopId:
                name = "PieBarRiserTop";
                break;
            case X1QualityAxisLowerId:
                name = "X1QualityAxisLower";
                break;
            case X1QualityAxisMediumId:
                name = "X1QualityAxisMedium";
                break;
            case X1QualityAxisHigherId:
                name = "X1QualityAxisHigher";
                break;
            case X1QualityLabelLowerId:
                name = "X1QualityLabelLower";
                break;
            case X1QualityLabelMediumId:
                name = "X1QualityLabelMedium";
                break;
            case X1QualityLabelHigherId:
                name = "X1QualityLabelHigher";
                break;
            case Y1QualityAxisLowerId:
                name = "Y1QualityAxisLower";
                break;
            case Y1QualityAxisMediumId:
                name = "Y1QualityAxisMedium";
                break;
            case Y1QualityAxisHigherId:
                name = "Y1QualityAxisHigher";
                break;
            case Y1QualityLabelLowerId:
                name = "Y1QualityLabelLower";
                break;
            case Y1QualityLabelMediumId:
                name = "Y1QualityLabelMedium";
                break;
            case Y1QualityLabelHigherId:
                name = "Y1QualityLabelHigher";
                break;
            case Y2QualityAxisLowerId:
                name = "Y2QualityAxisLower";
                break;
            case Y2QualityAxisMediumId:
                name = "Y2QualityAxisMedium";
                break;
            case Y2QualityAxisHigherId:
                name = "Y2QualityAxisHigher";
                break;
            case Y2QualityLabelLowerId:
                name = "Y2QualityLabelLower";
                break;
            case Y2QualityLabelMediumId:
                name = "Y2QualityLabelMedium";
                break;
            case Y2QualityLabelHigherId:
                name = "Y2QualityLabelHigher";
                break;
            case ResourceRiserId:
                name = "ResourceRiser";
                break;
            case PieBarLabelId:
                name = "PieBarLabel";
                break;
            case QualityObjectId:
                name = "QualityObject";
                break;
            case QualityObjectLabelId:
                name = "QualityObjectLabel";
                break;
            case ReferenceLineId:
                name = "ReferenceLine";
                break;
            case TotalResourceMarkerId:
                name = "TotalResourceMarker";
                break;
            case GaugeAreaId:
                name = "GaugeArea";
                break;
            case GaugeArcId:
                name = "GaugeArc";
                break;
            case GaugeTextId:
                name = "GaugeText";
                break;
            case GaugeNeedleId:
                name = "GaugeNeedle";
                break;
            case GaugeMajorGridId:
                name = "GaugeMajorGrid";
                break;
            case GaugeMinorGridId:
                name = "GaugeMinorGrid";
                break;
            case GaugeBand1Id:
                name = "GaugeBand1";
                break;
            case GaugeBand2Id:
                name = "GaugeBand2";
                break;
            case GaugeBand3Id:
                name = "GaugeBand3";
                break;
            case GaugeBand4Id:
                name = "GaugeBand4";
                break;
            case GaugeBand5Id:
                name = "GaugeBand5";
                break;
            case GaugeBandLabel1Id:
                name = "GaugeBandLabel1";
                break;
            case GaugeBandLabel2Id:
                name = "GaugeBandLabel2";
                break;
            case GaugeBandLabel3Id:
                name = "GaugeBandLabel3";
                break;
            case GaugeBandLabel4Id:
                name = "GaugeBandLabel4";
                break;
            case GaugeBandLabel5Id:
                name = "GaugeBandLabel5";
                break;
            case WaterfallLineId:
                name = "WaterfallLine";
                break;
            case Y3AxisLineId:
                name = "Y3AxisLine";
                break;
            case Y3LabelId:
                name = "Y3Label";
                break;
            case Y3MajorGridId:
                name = "Y3MajorGrid";
                break;
            case Y3MinorGridId:
                name = "Y3MinorGrid";
                break;
            case Y3ZeroLineId:
                name = "Y3ZeroLine";
                break;
            case Y4AxisLineId:
                name = "Y4AxisLine";
                break;
            case Y4LabelId:
                name = "Y4Label";
                break;
            case Y4MajorGridId:
                name = "Y4MajorGrid";
                break;
            case Y4MinorGridId:
                name = "Y4MinorGrid";
                break;
            case Y4ZeroLineId:
                name = "Y4ZeroLine";
                break;
            case Y5AxisLineId:
                name = "Y5AxisLine";
                break;
            case Y5LabelId:
                name = "Y5Label";
                break;
            case Y5MajorGridId:
                name = "Y5MajorGrid";
                break;
            case Y5MinorGridId:
                name = "Y5MinorGrid";
                break;
            case Y5ZeroLineId:
                name = "Y5ZeroLine";
                break;
            case GaugeTitleId:
                name = "GaugeTitle";
                break;
            case ParetoLineRiserId:
                name = "ParetoLineRiser";
                break;
            case ParetoLineMarkerId:
                name = "ParetoLineMarker";
                break;
            case ParetoLineRiserTopId:
                name = "ParetoLineRiserTop";
                break;
            case ParetoLineRiserSideId:
                name = "ParetoLineRiserSide";
                break;
            case DataLabelId:
                name = "DataLabel";
                break;
            case DataMarkerId:
                name = "DataMarker";
                break;
            case CubeFloorId:
                name = "CubeFloor";
                break;
            case CubeLeftWallId:
                name = "CubeLeftWall";
                break;
            case CubeRightWallId:
                name = "CubeRightWall";
                break;
            case CubeRiserFaceId:
                name = "CubeRiserFace";
                break;
            case CubeRiserGridXId:
                name = "CubeRiserGridX";
                break;
            case CubeRiserGridYId:
                name = "CubeRiserGridY";
                break;
            case CubeRiserGridZId:
                name = "CubeRiserGridZ";
                break;
            case ScatterLineId:
                name = "ScatterLine";
                break;
            case TieLineXId:
                name = "TieLineX";
                break;
            case TieLineYId:
                name = "TieLineY";
                break;
            case TieLineZId:
                name = "TieLineZ";
                break;
            case CubeFloorGridXId:
                name = "CubeFloorGridX";
                break;
            case CubeFloorGridZId:
                name = "CubeFloorGridZ";
                break;
            case CubeLeftWallGridYId:
                name = "CubeLeftWallGridY";
                break;
            case CubeLeftWallGridZId:
                name = "CubeLeftWallGridZ";
                break;
            case CubeRightWallGridXId:
                name = "CubeRightWallGridX";
                break;
            case CubeRightWallGridYId:
                name = "CubeRightWallGridY";
                break;
            // Axis ids are matched after the offset is removed, so 12001 gives getO1Axis just as
            // 2001 does.
            case AXIS_O1:
                name = "O1Axis";
                break;
            case AXIS_O2:
                name = "O2Axis";
                break;
            case AXIS_X1:
                name = "X1Axis";
                break;
            case AXIS_Y1:
                name = "Y1Axis";
                break;
            case AXIS_Y2:
                name = "Y2Axis";
                break;
            case AXIS_Z1:
                name = "Z1Axis";
                break;
            case AXIS_COLOR_BY_HEIGHT:
                name = "ColorByHeight";
                break;
            case AXIS_Y3:
                name = "Y3Axis";
                break;
            case AXIS_Y4:
                name = "Y4Axis";
                break;
            case AXIS_Y5:
                name = "Y5Axis";
                break;
            default:
                // The text uses actualId rather than the argument, so the custom offset does not
                // show: describeElement(10011) returns unknown: (11), and -3 returns unknown:
                // (-3).
                name = "unknown: (" + new Integer(actualId).toString() + ")";
                bUnknown = true;
                break;
        }
        // Only known names get the prefix, so a successful result starts with get and a failed
        // lookup starts with unknown, which lets a caller tell them apart by the leading text.
        if (!bUnknown)
        {
            name = "get" + name;
        }
        return name;
    }

    /**
     * Maps a nesting level from 0 to 8 to the matching label id, which works out to 31 + level:
     * level 4 gives 35, NestedO1Label4Id. Any other level, negative or 9 and above, gives -3, a
     * value no constant here holds. It returns only the label ids, never NestedO1Label0BoxId to
     * NestedO1Label8BoxId (54 to 62) or NestedO1LabelLineId.
     */
    public static int nestedLabelId(int labelTextSet)
    {
        int elementId;
        // Each level has its own case instead of arithmetic on NestedO1Label0Id, so the result
        // follows those nine constants even if their values stop being consecutive.
        switch (labelTextSet)
        {
            case 0:
                elementId = ChartElementIds.NestedO1Label0Id;
                break;
            case 1:
                elementId = ChartElementIds.NestedO1Label1Id;
                break;
            case 2:
                elementId = ChartElementIds.NestedO1Label2Id;
                break;
            case 3:
                elementId = ChartElementIds.NestedO1Label3Id;
                break;
            case 4:
                elementId = ChartElementIds.NestedO1Label4Id;
                break;
            case 5:
                elementId = ChartElementIds.NestedO1Label5Id;
                break;
            case 6:
                elementId = ChartElementIds.NestedO1Label6Id;
                break;
            case 7:
                elementId = ChartElementIds.NestedO1Label7Id;
                break;
            case 8:
                elementId = ChartElementIds.NestedO1Label8Id;
                break;
            default:
                // -3 is below FIRST_ID and outside every id range defined here, so a result of -3
                // marks an out-of-range level; describeElement(-3) returns unknown: (-3).
                elementId = -3;
        }
        return elementId;
    }
}
