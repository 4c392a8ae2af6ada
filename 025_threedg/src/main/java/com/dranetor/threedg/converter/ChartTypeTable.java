/*
 * Identifies a chart's type from static tables and applies small adjustments to the shared
 * ChartContext. lookupPosition reads the context's name, group type, variant, flag and subtype,
 * searches typeGroups in order, and reports the first matching group and entry indices through a
 * Pair. updateAccumulator shifts the context's accumRect by the accumulator offsets for chart
 * kinds that ChartTypeChecks accepts. applyTickDefaults copies tick settings from a chartOptions
 * slot chosen by a label count. The constructor creates the context and working objects, but the
 * chartOptions slots start null.
 */
package com.dranetor.threedg.converter;

import java.util.HashMap;

public class ChartTypeTable
{

    HashMap typeIndex;
    /**
     * Upper bound on chartOptions indices in applyTickDefaults; it equals the 32 slots the
     * constructor allocates, so the two must change together.
     */
    static final int MAX_OPTIONS = 32;
    ChartContext context;
    ChartData chartData;
    AreaInstRec areaRecord;
    LineInstRec lineRecord;
    ChartState chartState;
    ChartOptions chartOptions[];
    
    InstanceRecord instances[]; // length = 4
    Placeholder placeE;
    Placeholder placeC;
    Placeholder placeNull;
    Placeholder placeLong;
    FontNameList fontNames;
    
    Dimensions[] dimensions; // length = 3
    
    double field_13_scaleNew;
    
    boolean flagX;
    boolean flagR; 
    
    ClassObjectList anodeInfos;
    
    int countS;
    int countE;
    int countP;
    
    double sizeW;
    double sizeH;
    
    int countA;
    int countU;
    boolean flagY;
    boolean flagK;
    boolean flagB;
    ChartConstants constants;
    int countJ;
    int countVoid;
    int countElse;
    int countD;
    boolean flagA;
    boolean field_16_flagT;
    int countF;
    AxisOptions axisOptions;
    LineInstRec lineRecordA;
    LineInstRec lineRecordB;
    AreaInstRec areaRecordB;
    RenderState renderState;
    StyleFlags styleFlags;
    ChartMetrics chartMetrics;
    
    public void updateAccumulator()
    {
        // The & and | operators evaluate every check even after the answer is known, but since the
        // checks only compare integers the result equals that of && and ||. Example: enabled 1,
        // kind 0x12 (accepted by isLine) and offsets 5 and -3 move left and right by +5 and top
        // and bottom by -3, so width and height stay the same. Each call shifts again, so calling
        // twice doubles the move.
        if(context.accumulator.enabled != 0 & (
        ChartTypeChecks.isStacked(context.field_1_chartKind) | 
        ChartTypeChecks.isPie(context.field_1_chartKind) | 
        ChartTypeChecks.isLine(context.field_1_chartKind) | 
        ChartTypeChecks.isRadar(context.field_1_chartKind) | 
        ChartTypeChecks.isBubble(context.field_1_chartKind)))
        {
            context.accumRect.left += context.accumulator.offsetX;
            context.accumRect.right += context.accumulator.offsetX;
            context.accumRect.top += context.accumulator.offsetY;
            context.accumRect.bottom += context.accumulator.offsetY;
        }
    }

    public void applyTickDefaults(ChartOptions options)
    {
        int minIndex;
        
        // A null options is ignored without error.
        if (options == null)
            return;
        
        // Only counts from 1000 to 1999 inclusive select a slot; any other count leaves options
        // unchanged.
        if ((options.labelCount < 1000) | (options.labelCount > 1999))
            return;
        
        // label counts from 1000 on refer to entries of chartOptions
        minIndex = options.labelCount - 1000;
        // Counts from 1032 to 1999 give indices past the 32 slots and are ignored. Example: 1005
        // copies from chartOptions[5], while 1040 gives 40 and returns.
        if (minIndex >= MAX_OPTIONS)
            return;
        
        // Only these three fields are copied and the rest of options keeps its values; a null
        // selected slot throws here.
        options.tickCount = chartOptions[minIndex].tickCount;
        options.startIndex = chartOptions[minIndex].startIndex;
        options.endIndex = chartOptions[minIndex].endIndex;
        
    }
    
    /**
     * Reads from startIndex up to the first zero char. A nonnegative endIndex caps how many chars
     * are read (the limit becomes startIndex + endIndex while that stays inside the array), and a
     * negative one reads to the array end. Example: for "HBars" followed by zero, (0,-1) gives
     * "HBars", (1,-1) gives "Bars" and (1,3) gives "Bar". startIndex must not exceed chars.length.
     */
    public static String readString(char chars[], int startIndex, int endIndex)
    {
        int length = ((chars)).length;
        if(endIndex >= 0 && startIndex + endIndex < length)
            length = startIndex + endIndex;
        int i;
        for(i = startIndex; i < length && chars[i] != 0; i++);
        return new String(chars, startIndex, i - startIndex);
    }    
    
    public boolean lookupPosition(Pair pair)
    {
        // Both names stop at the first zero char, and both are tried against every entry.
        String fullName = readString(context.nameChars, 0, -1);
        // the type name may also start at the second character
        String trimmedName = readString(context.nameChars, 1, -1);
        // Groups are searched in table order and the first full match wins, so an earlier entry
        // hides any later identical one.
        for(int i = 0; i < typeGroups.length; i++)
        {
            ChartGroup chartgroup = typeGroups[i];
            if(context.field_0_groupType == chartgroup.chartType)
            {
                for(int j = 0; j < chartgroup.types.length; j++)
                {
                    ChartTypeDef charttypedef = chartgroup.types[j];
                    boolean flag = charttypedef.name.compareTo(fullName) == 0;
                    if(!flag)
                        flag = charttypedef.name.compareTo(trimmedName) == 0;
                    // A name match alone is not enough: variant, flag and subtype must all be
                    // equal. In the Area, Bars and Lines tables, entry j is 4*variant + 2*subtype
                    // + flag for variants 0 to 2, and 12 for variant 3. Example: "Bars" with group
                    // type 2, variant 1, subtype 1 and flag 0 gives the pair (2, 6).
                    if(flag && context.field_2_chartVariant == charttypedef.field_1_variant
                            && context.field_3_flag == charttypedef.field_2_flag
                            && context.field_4_subtype == charttypedef.subtype)
                    {
                        // pair.first is the position in typeGroups, which equals ChartGroup.index
                        // for every table entry.
                        pair.first = i;
                        pair.second = j;
                        return true;
                    }
                }
            }
        }
        // -1 in both fields marks no match, matching the false return.
        pair.first = -1;
        pair.second = -1;

        return false;
    }
    
    public ChartTypeTable()
    {
        // Object fields not assigned here, such as the four Placeholder fields, constants,
        // styleFlags, lineRecordA and lineRecordB, start null.
        typeIndex = new HashMap();
        context = new ChartContext();
        chartData = new ChartData();
        areaRecord = new AreaInstRec();
        lineRecord = new LineInstRec();
        chartState = new ChartState();
        // Must stay equal to MAX_OPTIONS; every slot starts null.
        chartOptions = new ChartOptions[32];
        instances = new InstanceRecord[4];
        fontNames = new FontNameList();
        dimensions = new Dimensions[3];
        anodeInfos = new ClassObjectList(AnodeInfoRec.class);
        axisOptions = new AxisOptions();
        areaRecordB = new AreaInstRec();
        renderState = new RenderState();
        chartMetrics = new ChartMetrics();
    }
    
    // *******  Static fields
    
    static ChartTypeDef types3D[] = {
        new ChartTypeDef("3D.Bars", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Cube", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.CutCorner", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Diamond", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Octagon", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Pyramid", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Square", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.RowArea", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.RowLine", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.RowStep", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.ColArea", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.ColLine", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.ColStep", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Honeycomb", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Model", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Surface", 0, (short)0, (short)0), 
        new ChartTypeDef("3D.Scatter", 0, (short)0, (short)0), 
        new ChartTypeDef("X3D.FacetedRiser", 0, (short)0, (short)0), 
        new ChartTypeDef("X3D.FacetedFloat", 0, (short)0, (short)0)
    };
    /**
     * Thirteen entries: each variant from 0 to 2 with every subtype and flag pair, then variant 3
     * with both zero; the constructor's argument order is name, variant, subtype, flag.
     */
    static ChartTypeDef typesArea[] = {
        new ChartTypeDef("Area", 0, (short)0, (short)0), 
        new ChartTypeDef("Area", 0, (short)0, (short)1), 
        new ChartTypeDef("Area", 0, (short)1, (short)0), 
        new ChartTypeDef("Area", 0, (short)1, (short)1), 
        new ChartTypeDef("Area", 1, (short)0, (short)0), 
        new ChartTypeDef("Area", 1, (short)0, (short)1), 
        new ChartTypeDef("Area", 1, (short)1, (short)0), 
        new ChartTypeDef("Area", 1, (short)1, (short)1), 
        new ChartTypeDef("Area", 2, (short)0, (short)0), 
        new ChartTypeDef("Area", 2, (short)0, (short)1), 
        new ChartTypeDef("Area", 2, (short)1, (short)0), 
        new ChartTypeDef("Area", 2, (short)1, (short)1), 
        new ChartTypeDef("Area", 3, (short)0, (short)0)
    };
    static ChartTypeDef typesBars[] = {
        new ChartTypeDef("Bars", 0, (short)0, (short)0), 
        new ChartTypeDef("Bars", 0, (short)0, (short)1), 
        new ChartTypeDef("Bars", 0, (short)1, (short)0), 
        new ChartTypeDef("Bars", 0, (short)1, (short)1), 
        new ChartTypeDef("Bars", 1, (short)0, (short)0), 
        new ChartTypeDef("Bars", 1, (short)0, (short)1), 
        new ChartTypeDef("Bars", 1, (short)1, (short)0), 
        new ChartTypeDef("Bars", 1, (short)1, (short)1), 
        new ChartTypeDef("Bars", 2, (short)0, (short)0), 
        new ChartTypeDef("Bars", 2, (short)0, (short)1), 
        new ChartTypeDef("Bars", 2, (short)1, (short)0), 
        new ChartTypeDef("Bars", 2, (short)1, (short)1), 
        new ChartTypeDef("Bars", 3, (short)0, (short)0)
    };
    static ChartTypeDef typesLines[] = {
        new ChartTypeDef("Lines", 0, (short)0, (short)0), 
        new ChartTypeDef("Lines", 0, (short)0, (short)1), 
        new ChartTypeDef("Lines", 0, (short)1, (short)0), 
        new ChartTypeDef("Lines", 0, (short)1, (short)1), 
        new ChartTypeDef("Lines", 1, (short)0, (short)0), 
        new ChartTypeDef("Lines", 1, (short)0, (short)1), 
        new ChartTypeDef("Lines", 1, (short)1, (short)0), 
        new ChartTypeDef("Lines", 1, (short)1, (short)1), 
        new ChartTypeDef("Lines", 2, (short)0, (short)0), 
        new ChartTypeDef("Lines", 2, (short)0, (short)1), 
        new ChartTypeDef("Lines", 2, (short)1, (short)0), 
        new ChartTypeDef("Lines", 2, (short)1, (short)1), 
        new ChartTypeDef("Lines", 3, (short)0, (short)0)
    };
    static ChartTypeDef typesPie[] = {
        new ChartTypeDef("Pie", 0, (short)0, (short)0), 
        new ChartTypeDef("Pie", 6, (short)0, (short)0), 
        new ChartTypeDef("MultPie", 0, (short)0, (short)0), 
        new ChartTypeDef("MultPie", 5, (short)0, (short)0), 
        new ChartTypeDef("MultPie", 6, (short)0, (short)0), 
        new ChartTypeDef("MultPie", 7, (short)0, (short)0), 
        new ChartTypeDef("PieBar", 0, (short)0, (short)0), 
        new ChartTypeDef("PieBar", 6, (short)0, (short)0)
    };
    static ChartTypeDef typesMisc[] = {
        new ChartTypeDef("Histogram", 0, (short)0, (short)0),
        new ChartTypeDef("SpecMapCell", 0, (short)0, (short)0),
        new ChartTypeDef("Polar", 0, (short)0, (short)0),
        new ChartTypeDef("Scatter", 0, (short)0, (short)0), 
        new ChartTypeDef("Scatter", 0, (short)0, (short)1), 
        new ChartTypeDef("OHLClose", 0, (short)0, (short)0), 
        new ChartTypeDef("OHLClose", 0, (short)0, (short)1), 
        new ChartTypeDef("ContourPlot", 2, (short)0, (short)0), 
        new ChartTypeDef("BoxPlot", 2, (short)0, (short)0), 
        new ChartTypeDef("BoxPlotTC", 0, (short)0, (short)0), 
        new ChartTypeDef("BoxPlot", 2, (short)0, (short)1), 
        new ChartTypeDef("Polar", 0, (short)0, (short)1), 
        new ChartTypeDef("Radar", 0, (short)0, (short)0), 
        new ChartTypeDef("Radar", 1, (short)0, (short)0), 
        new ChartTypeDef("Radar", 0, (short)0, (short)1), 
        new ChartTypeDef("Radar", 1, (short)0, (short)1), 
        new ChartTypeDef("Polar", 0, (short)0, (short)1), 
        new ChartTypeDef("Bubble", 0, (short)0, (short)0), 
        new ChartTypeDef("Bubble", 0, (short)0, (short)1), 
        new ChartTypeDef("Gantt", 2, (short)0, (short)0), 
        new ChartTypeDef("URadarArea", 0, (short)0, (short)0), 
        new ChartTypeDef("VJapaneseStock", 0, (short)0, (short)0), 
        new ChartTypeDef("VStemLeaf", 0, (short)0, (short)0), 
        new ChartTypeDef("WMultiBar", 2, (short)0, (short)0), 
        new ChartTypeDef("WWaterFall", 1, (short)0, (short)0), 
        new ChartTypeDef("WWaterFall_Horz", 1, (short)0, (short)0), 
        new ChartTypeDef("XBI1_BalanceScor", 0, (short)0, (short)0), 
        new ChartTypeDef("XBI1_ProductPosi", 0, (short)0, (short)0), 
        new ChartTypeDef("XBI1_ResourceRet", 0, (short)0, (short)0), 
        new ChartTypeDef("XBI1_TimeSeries", 0, (short)0, (short)0), 
        new ChartTypeDef("XBI1_YYYY", 0, (short)0, (short)0), 
        new ChartTypeDef("XGAUGE", 0, (short)0, (short)0)
    };
    static ChartTypeDef typesTable[] = {
        new ChartTypeDef("Table", 0, (short)0, (short)0)
    };
    static ChartTypeDef typesText[] = {
        new ChartTypeDef("Text", 0, (short)0, (short)0),
        new ChartTypeDef("Text", 0, (short)0, (short)0),
        new ChartTypeDef("Text", 0, (short)0, (short)0),
        new ChartTypeDef("Text", 0, (short)0, (short)0)
    };
    /**
     * Each group receives its table position as index; types3D has group type 3 and every other
     * group has 2, so group type 2 searches groups 1 to 7 in turn.
     */
    static ChartGroup typeGroups[] = {
        new ChartGroup(0, types3D, 3),
        new ChartGroup(1, typesArea, 2), 
        new ChartGroup(2, typesBars, 2), 
        new ChartGroup(3, typesLines, 2), 
        new ChartGroup(4, typesPie, 2), 
        new ChartGroup(5, typesMisc, 2), 
        new ChartGroup(6, typesTable, 2), 
        new ChartGroup(7, typesText, 2)
    };

}
