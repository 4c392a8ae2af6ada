/*
 * Holds two flags for the data processor, fixed at construction and read directly as public final
 * fields.
 */
package com.jalrolor.reports.dataengine;

/**
 * Options for the data processor.
 * 
 */
public class DataProcessorOptions
{
    public final boolean evaluateVisibility;
    public final boolean ignorePaging;
    public DataProcessorOptions ( boolean evaluateVisibility, boolean ignorePaging ) {
        this.evaluateVisibility = evaluateVisibility;
        this.ignorePaging = ignorePaging;
    }
    /**
     * Defaults to evaluating visibility and keeping paging, since ignorePaging is false.
     */
    public DataProcessorOptions () {
        this.evaluateVisibility = true;
        this.ignorePaging = false;
    }
}
