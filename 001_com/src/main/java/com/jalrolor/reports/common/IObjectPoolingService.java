/*
 * Contract for an object pool: borrow, return, size and drain.
 */
package com.jalrolor.reports.common;

public interface IObjectPoolingService
{
    Object borrow();
    
    void returnObject(Object p0) throws Exception;
    
    int getPoolSize();
    
    void drain();
}
