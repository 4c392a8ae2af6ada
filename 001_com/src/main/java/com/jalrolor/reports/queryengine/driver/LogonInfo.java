/*
 * Pairs a property set with raw byte data for logon; both fields start null.
 */
package com.jalrolor.reports.queryengine.driver;

import com.jalrolor.reports.queryengine.collections.IProperties;

public class LogonInfo
{
    public IProperties properties;
    public byte[] data;
    
    public LogonInfo() {
        this.properties = null;
        this.data = null;
    }
}
