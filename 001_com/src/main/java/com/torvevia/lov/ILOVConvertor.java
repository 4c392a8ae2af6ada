/*
 * Declares two conversions: toXIILOVDataSource returns an ILOVDataSource, and toXILOVDataSource
 * returns an untyped Object.
 */
package com.torvevia.lov;

public interface ILOVConvertor 
{
    ILOVDataSource toXIILOVDataSource();
    
    Object toXILOVDataSource();

}
