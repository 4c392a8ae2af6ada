/*
 * Grid formatter that adds no behaviour of its own: the constructor forwards every argument
 * unchanged to GridObjectFormatter2, and formatGrid only calls the base implementation.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.Grid;

import java.util.Map;

class SectionFormatter2 extends GridObjectFormatter2
{

    public SectionFormatter2(ReportObject definition, ChangeContext changeContext, DataContext dc, ObjectFormatParams params, FormatterContext formatterContext, Grid grid, Map inheritedMapParam)
    {
        super(definition, changeContext, dc, params, formatterContext, grid, inheritedMapParam);
    }

    protected void formatGrid()
        throws FormatException
    {
        // base class code:
        super.formatGrid();
    }

}
