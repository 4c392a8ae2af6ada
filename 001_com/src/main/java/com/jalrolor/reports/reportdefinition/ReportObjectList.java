package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The report objects of a container (a section, a grid object, an OLAP grid heading), as the
 * container listed them when asked. It is a snapshot: later changes to the container do not show.
 */
public class ReportObjectList
{
    private final List<ReportObject> objects;

    ReportObjectList(List objects)
    {
        this.objects = new ArrayList<ReportObject>(objects);
    }

    /**
     * @return the objects, read only.
     */
    public List<ReportObject> getObjects()
    {
        return Collections.unmodifiableList(objects);
    }
}
