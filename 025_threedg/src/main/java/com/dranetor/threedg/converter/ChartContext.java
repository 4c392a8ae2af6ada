/*
 * Holds per-chart state shared with ChartTypeTable, which creates one instance. The identity
 * fields (group type, kind, variant, flag, subtype and the zero-terminated name in nameChars)
 * drive chart type lookup and the accumulator shift. The many Rect, ChartState, LayoutParams and
 * counter fields are plain storage created here. Area and line records sit in fixed 44-slot arrays
 * whose slots start null, so the accessors expect a slot to be filled before it is read.
 */
package com.dranetor.threedg.converter;

class ChartContext
{
    /**
     * Plain values for field_1_chartKind; KIND_0 and KIND_0_ALT, KIND_30 and KIND_30_ALT, and
     * CODE_1 and CODE_1_ALT share values, so comparisons cannot tell the members of each pair
     * apart.
     */
    public static final int KIND_0 = 0;
    public static final int KIND_21 = 21;
    public static final int KIND_0_ALT = 0;
    public static final int KIND_35 = 35;
    public static final int KIND_31 = 31;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_11 = 11;
    public static final int KIND_32 = 32;
    public static final int KIND_26 = 26;
    public static final int KIND_28 = 28;
    public static final int KIND_12 = 12;
    public static final int KIND_30 = 30;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_13 = 13;
    public static final int KIND_30_ALT = 30;
    public static final int KIND_25 = 25;
    public static final int KIND_27 = 27;
    public static final int KIND_36 = 36;
    public static final int KIND_33 = 33;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int CODE_2 = 2;
    public static final int CODE_1 = 1;
    public static final int VARIANT_0 = 0;
    public static final int VARIANT_1 = 1;
    public static final int VARIANT_2 = 2;
    public static final int VARIANT_3 = 3;
    public static final int CODE_1_ALT = 1;

    /**
     * ChartTypeTable.lookupPosition compares this with ChartGroup.chartType, so only groups with
     * the same code are searched.
     */
    int field_0_groupType;
    /**
     * ChartTypeTable.updateAccumulator passes this to each ChartTypeChecks predicate.
     */
    int field_1_chartKind;
    /**
     * Must equal ChartTypeDef.field_1_variant for lookupPosition to accept an entry, as must
     * field_3_flag and field_4_subtype.
     */
    int field_2_chartVariant;
    /**
     * Chart type name, read up to the first zero char; a 16-char name fills the array and has no
     * terminator.
     */
    char[] nameChars = new char[16];
    short field_3_flag;
    short field_4_subtype;
    int field_5_itemCount;
    /**
     * Slots start null; getOptions and isEmptyArea dereference the slot, so the index must be 0 to
     * 43 and the slot must be filled first.
     */
    AreaInstRec[] areaRecords = new AreaInstRec[44];
    int field_6_lineCount;
    LineInstRec[] lineRecords = new LineInstRec[44];
    Rect rectA = new Rect();
    Rect rectB = new Rect();
    Rect rectC = new Rect();
    /**
     * Shifted in place by ChartTypeTable.updateAccumulator using the accumulator offsets.
     */
    Rect accumRect = new Rect();
    ChartState stateA = new ChartState();
    ChartState stateB = new ChartState();
    ChartState stateC = new ChartState();
    ChartState stateD = new ChartState();
    ChartState stateE = new ChartState();
    ChartState stateF = new ChartState();
    ChartState stateG = new ChartState();
    ChartState stateH = new ChartState();
    ChartState stateI = new ChartState();
    ChartState stateJ = new ChartState();
    ChartState stateK = new ChartState();
    ChartState stateL = new ChartState();
    ChartState stateM = new ChartState();
    boolean flagG;
    RangeCounters rangeA = new RangeCounters();
    RangeCounters rangeB = new RangeCounters();
    Rect rectQ = new Rect();
    int countT;
    int countAp;
    short shortK;
    
    Rect rectE = new Rect();
    Rect rectH = new Rect();
    Rect rectZ = new Rect();
    Rect rectq = new Rect();
    Rect rectAi = new Rect();
    Rect rectA0 = new Rect();
    Rect rectAE = new Rect();
    short shortP;
    short shortN;
    short shortF;
    short shortZ;
    short shortV;
    short shortBd;
    short shortB;
    short shortR;
    int countY;
    int[] intArr3 = new int[3];
    int countLong;
    int countW;
    int countD;
    int countA2;
    LayoutParams layoutF = new LayoutParams();
    LayoutParams layoutFor = new LayoutParams(); 
    LayoutParams layoutNew = new LayoutParams(); 
    LayoutParams layoutG = new LayoutParams(); 
    LayoutParams layoutAa = new LayoutParams(); 
    LayoutParams layoutAm = new LayoutParams(); 
    
    LabelState labelState = new LabelState();
    FlagHolder flagHolder = new FlagHolder();
    LayoutRecord layoutRecord = new LayoutRecord();
    public AccumulatorState accumulator = new AccumulatorState();
    RecordHeader recordHeader = new RecordHeader();
    int countA4;
    int countBk;
    
    ShapeFlags shapeFlags = new ShapeFlags();
    int countX;
    Rect rectBl = new Rect();
    int countTry;
    int countAh;
    int countP;
    int countI;
    short shortAN;
    short shortT;
    short shortAb;
    short shortA1;
    
    private static final int LAYOUT_COUNT = 3;

    Extent extentQ = new Extent();
    
    TransformMatrix transform = new TransformMatrix();

    Extent extentAg = new Extent();
    Extent extentO = new Extent();
    
    short[] shortArr = new short[LAYOUT_COUNT];
    
    int countAX;
    /**
     * 3 by 3 grid sized by LAYOUT_COUNT, as are shortArr and intArrM.
     */
    int[][] matrix = new int[LAYOUT_COUNT][LAYOUT_COUNT];
    int countH;
    int countO;
    int[] intArrM = new int[LAYOUT_COUNT];
    
    /**
     * The eight font slots start null until assigned.
     */
    Font3DStruct[] fonts = new Font3DStruct[8];
    
    int countC;
    int countV;
    int countA;
    int countAJ;
    short shortS;
    int countBi;
    
    short shortAs;
    short shortElse;
    
    AxisPair axisPair = new AxisPair();
    int countMid;
    int countInt;
    
    ClassObjectList areaClasses = new ClassObjectList(AreaInstRec.class);
    
    ClassObjectList lineClasses	= new ClassObjectList(LineInstRec.class);

    ClassObjectList objectClasses = new ClassObjectList(Object.class);
    
    ClassObjectList objectClasses2 = new ClassObjectList(Object.class);

    int countAx2;
    
    short shortAH;
    short shortW2;
    
    ClassObjectList serDepClasses = new ClassObjectList(SerDepLookClass.class);
    
    /**
     * @param index
     * @return True if the options of the area record carry the marker 9999
     */
    public boolean isEmptyArea(int index)
    {
        // A null slot makes this throw NullPointerException instead of returning false.
        return areaRecords[index].options.labelCount == 9999;
    }
    
    public AreaInstRec getAreaRecord(int index)
    {
        return areaRecords[index];
    }
    
    /**
     * 
     * @param index
     * @return the options of the area record at index
     */
    public ChartOptions getOptions(int index)
    {
        // Same null-slot rule as isEmptyArea: a missing record throws rather than yielding null.
        return getAreaRecord(index).options;
    }
    
    /**
     * 
     * @param index
     * @return lineRecords[index]
     */
    public LineInstRec getLineRecord(int index)
    {
        return lineRecords[index];
    }

    /**
     * 
     * @return 0 or 1 (1 unless specific text encountered, then 0).
     */    
    public int chartDimension()
    {
        // The scan stops at the first zero char or at the array end. Example: "HBars" followed by
        // zero gives len 5, matches, and returns 0, while "Bars" matches no entry and returns 1.
        // "XBI1_BalanceScor" is 16 chars, so it fills the array and is found only through the
        // length bound. Comparisons are exact and case-sensitive.
        int retVal = 1;
        
        int len = 0;
        while (len < nameChars.length && nameChars[len] != 0) len++;
        
        String name = new String(nameChars,0,len);
        if (name.compareTo("HArea") == 0
                || name.compareTo("HBars") == 0
                || name.compareTo("HBoxPlot") == 0
                || name.compareTo("HContourPlot") == 0
                || name.compareTo("HScatter") == 0
                || name.compareTo("HHistogram") == 0
                || name.compareTo("WWaterFall_Horz") == 0
                || name.compareTo("HBubble") == 0
                || name.compareTo("HLines") == 0
                || name.compareTo("Gantt") == 0
                || name.compareTo("XBI1_BalanceScor") == 0) {
            retVal = 0;
        }
        return retVal;
        
    }
}
