/*
 * Mutable rendering state that ChartTypeTable creates once in its constructor. The constructor
 * allocates the line and area records, bounds, ChartState, constants, Lexer, a 128-char buffer and
 * the GaugeRangeRec array. The numeric and boolean fields start at zero or false.
 */
package com.dranetor.threedg.converter;

public class RenderState
{

    public RenderState()
    {
        lineA = new LineInstRec();
        lineB = new LineInstRec();
        // The five slots start null until filled.
        gaugeRanges = new GaugeRangeRec[5];
        buffer = new char[128];
        bounds = new Rect();
        state = new ChartState();
        areaRec = new AreaInstRec();
        lineQ = new LineInstRec();
        areaNew = new AreaInstRec();
        lineTry = new LineInstRec();
        constants = new ChartConstants();
        lexer = new Lexer();
    }
    LineInstRec lineA;
    LineInstRec lineB;
    GaugeRangeRec[] gaugeRanges; // length = 5
    
    boolean visible; 
    
    char buffer[];
    int rowCount;
    int colCount;
    boolean flagGoto;
    boolean flagO;
    int mode;
    int level;
    int depth;	
    int kind;
    double scaleH;
    double scaleD;
    double scaleB;
    double scaleDo;
    double scaleC;
    boolean flagG;
    boolean flagByte;
    boolean flagN;
    Rect bounds;
    boolean flagNull;
    boolean flagLong;
    ChartState state;
    AreaInstRec areaRec;
    LineInstRec lineQ;
    AreaInstRec areaNew;
    LineInstRec lineTry;
    ChartConstants constants;
    boolean flagJ;
    Lexer lexer;
}
