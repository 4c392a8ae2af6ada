/*
 * Cursor that can be reset, advanced and asked for its current index.
 */
package com.dranetor.reports.common;

public interface Stepper
{
    void reset();
    
    void advance();
    
    int getIndex();
}
