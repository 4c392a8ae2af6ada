/*
 * Three public mutable ints; AxisPair holds two of these.
 */
package com.dranetor.threedg.converter;

public class IntTriple
{
    public int first;
    
    public int second;
    
    public int third;
}
