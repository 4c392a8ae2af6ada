/*
 * Concrete area with fixed identity values (kind 0, index 0 and no name) that otherwise behaves
 * exactly as its base area.
 */
package com.dranetor.reports.reportdefinition;

public class SimpleArea extends AbstractArea
{
    public SimpleArea(ObjectSource source)
    {
        super(source);
    }

    public SimpleArea(ObjectSource source, ChartElement section)
    {
        super(source, section);
    }

    int getAreaKind()
    {
        return 0;
    }

    protected String getAreaName()
    {
        return null;
    }

    protected int getAreaIndex()
    {
        return 0;
    }
}
