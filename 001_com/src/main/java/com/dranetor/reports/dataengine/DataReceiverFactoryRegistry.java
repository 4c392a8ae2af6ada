package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The value grid data receiver factories that have finished, held by ValueGridManager so it can
 * fetch a grid from the factory of a data source and report object. Sources and objects are
 * matched by identity. A factory registered for a data source and object that already have one
 * takes its place.
 */
final class DataReceiverFactoryRegistry
{
    private final List<IValueGridDataReceiverFactory> factories = new ArrayList<IValueGridDataReceiverFactory>();

    void register(IValueGridDataReceiverFactory factory)
    {
        IValueGridDataReceiverFactory existing = getFactory(factory.getDataSource(), factory.getReportObject());
        if (existing != null)
        {
            factories.remove(existing);
        }
        factories.add(factory);
    }

    /**
     * Returns null when no factory was registered for the data source and object.
     */
    IValueGridDataReceiverFactory getFactory(IDataSource dataSource, ReportObject reportObject)
    {
        for (IValueGridDataReceiverFactory factory : factories)
        {
            if (factory.getDataSource() == dataSource && factory.getReportObject() == reportObject)
            {
                return factory;
            }
        }
        return null;
    }

    void removeForJob(IDataSource dataSource)
    {
        for (Iterator<IValueGridDataReceiverFactory> it = factories.iterator(); it.hasNext();)
        {
            if (it.next().getDataSource() == dataSource)
            {
                it.remove();
            }
        }
    }

    void removeForObject(ReportObject reportObject)
    {
        for (Iterator<IValueGridDataReceiverFactory> it = factories.iterator(); it.hasNext();)
        {
            if (it.next().getReportObject() == reportObject)
            {
                it.remove();
            }
        }
    }

    void clear()
    {
        factories.clear();
    }
}
