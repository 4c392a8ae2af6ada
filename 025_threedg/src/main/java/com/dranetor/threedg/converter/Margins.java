/*
 * Four mutable int edge values, one set held by each DataPoint.
 */
package com.dranetor.threedg.converter;

public class Margins
{

    int field_0_top;
    int field_1_left;
    int field_2_bottom;
    int field_3_right;
    
}
