/*
 * Declares read-only accessors on top of CellFormat: dimensions, start and length per index,
 * alignments, completion and fixed flags, and an end value.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.CellFormat;

interface GridInfo extends CellFormat
{
    int getWidth2();
    
    int getHeight();
    
    int getStart(final int index);
    
    int getLength(final int index);
    
    boolean isEmpty3();
    
    boolean isFixed();
    
    int getHAlign();
    
    int getVAlign();
    
    boolean isComplete();
    
    int getEnd();
}
