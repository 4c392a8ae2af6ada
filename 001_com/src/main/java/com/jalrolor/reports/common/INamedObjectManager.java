/*
 * Contract for registering, unregistering and looking up CDObjectWithName objects, plus serial
 * numbers.
 */
package com.jalrolor.reports.common;

public interface INamedObjectManager
{
    boolean registerNamedObject(CDObjectWithName p0);
    
    boolean unregisterNamedObject(CDObjectWithName p0);
    
    Object lookupNamedObject(String p0);
    
    int getSerialNumber(int p0);
}
