/*
 * Holds public display flags. Every one is on by default except suppressAll, which starts off.
 */
package com.dranetor.reports.reportdefinition;

public class ReportOptions
{
    public boolean suppressAll;
    public boolean showPage;
    public boolean showGrid;
    public boolean showBorder;
    public boolean showFrame;
    public boolean showBackground;
    
    public ReportOptions() {
        super();
        this.suppressAll = false;
        this.showPage = true;
        this.showGrid = true;
        this.showBorder = true;
        this.showFrame = true;
        this.showBackground = true;
    }
}
