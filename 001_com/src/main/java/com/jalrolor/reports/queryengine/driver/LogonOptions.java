package com.jalrolor.reports.queryengine.driver;

/**
 * Defaults to not remembering the logon and to a null name.
 */
public class LogonOptions
{
    public boolean remember;
    public String name;
    
    public LogonOptions() {
        this.remember = false;
        this.name = null;
    }
}
