package com.jalrolor.reports.queryengine.driver;

/**
 * Defaults to no prompting and to a null directory.
 */
public class LogonOptions
{
    public boolean allowPrompt;
    public String directory;
    
    public LogonOptions() {
        this.allowPrompt = false;
        this.directory = null;
    }
}
