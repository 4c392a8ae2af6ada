/*
 * Mutable set of layout parameters, six instances of which ChartContext keeps. The constructor
 * allocates every object field (six ShapeFlags, a ChartState, a RangeCounters and a char buffer),
 * so none starts null. Numeric and boolean fields start at zero or false until set.
 */
package com.dranetor.threedg.converter;

class LayoutParams
{

    private static final int LAYOUT_SIZE = 6;
    
    boolean visible;
    
    int depthD;
    
    int gotoIdx;
    
    int countB;
    int countb;
    int countc;
    
    double sizeX;
    double sizeK;
    double sizeA;
    
    int doIdx;
    int longIdx;
    
    boolean caseFlag;
    
    ShapeFlags shapeG;
    ShapeFlags shapeElse;
    
    ShapeFlags shapeT;
    ShapeFlags shapeV;
    
    ShapeFlags shapeM;
    
    double ratioL;
    double ratioA;
    
    int idxI;
    
    int nullIdx;
    
    ChartState stateTry;
    
    RangeCounters rangeS;
    
    boolean voidFlag;
    
    double ratioN;
    double ratioU;
    
    int idxY;
    
    ShapeFlags shapeX;
    
    int idxQ;
    int idxZ;
    int idxFor;
    int idxF;
    
    char charBuf[];
    
    boolean flagE;
    
    int idxW;
    int idxIf;
    int idxO;
    int idxNew;
    int idxH;
    
    double ratioP;
    
    boolean flagC;
    
    int idxR;
    
    LayoutParams()
    {
        shapeG = new ShapeFlags();
        shapeElse = new ShapeFlags();
        shapeT = new ShapeFlags();
        shapeV = new ShapeFlags();
        shapeM = new ShapeFlags();
        stateTry = new ChartState();
        rangeS = new RangeCounters();
        shapeX = new ShapeFlags();
        // Allocated with 6 chars, the value of LAYOUT_SIZE.
        charBuf = new char[6];
    }
    
}
