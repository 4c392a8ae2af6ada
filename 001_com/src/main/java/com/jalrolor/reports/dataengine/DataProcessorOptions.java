package com.jalrolor.reports.dataengine;

/**
 * Options for the data processor.
 * 
 */
public class DataProcessorOptions
{
    public final boolean cacheEnabled;
    public final boolean strictMode;
    public DataProcessorOptions ( boolean cacheEnabled, boolean strictMode ) {
        this.cacheEnabled = cacheEnabled;
        this.strictMode = strictMode;
    }
    public DataProcessorOptions () {
        this.cacheEnabled = true;
        this.strictMode = false;
    }
}
