/*
 * A formatted object that also carries a subreport definition and that subreport's name.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.SubreportObject;

public interface IFormattedSubreportObject extends IFormattedObject
{
    public abstract SubreportObject getSubreportObject ();

    public abstract String getSubreportName ();
}
