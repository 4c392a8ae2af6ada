/*
 * Keeps value-grid data receiver factories, looked up by the data source and report object that
 * each factory reports about itself. register files a factory under both keys and getFactory reads
 * it back. The remove methods drop entries by source, by source and object, or by object across
 * all sources.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ValueGridReceiverRegistry
{
    /**
     * Collects every registered factory; the remove methods leave it unchanged, and only clear
     * empties it.
     */
    private final Set<IValueGridDataReceiverFactory> factories;
    private final Map<IDataSource, Map<ReportObject, IValueGridDataReceiverFactory>> factoryMap;
    
    public ValueGridReceiverRegistry() {
        this.factories = new HashSet<IValueGridDataReceiverFactory>();
        this.factoryMap = new HashMap<IDataSource, Map<ReportObject, IValueGridDataReceiverFactory>>();
    }
    
    public void clear() {
        this.factories.clear();
        this.factoryMap.clear();
    }
    
    public IValueGridDataReceiverFactory getFactory(final IDataSource dataSource, final ReportObject reportObject) {
        final Map<ReportObject, IValueGridDataReceiverFactory> map = this.factoryMap.get(dataSource);
        // A missing inner map, an empty one, and an absent report object all give null.
        if (map != null && !map.isEmpty()) {
            return map.get(reportObject);
        }
        return null;
    }
    
    public void register(final IValueGridDataReceiverFactory valueGridDataReceiverFactory) {
        Map<ReportObject, IValueGridDataReceiverFactory> map = this.factoryMap.get(valueGridDataReceiverFactory.getDataSource());
        if (map == null) {
            map = new HashMap<ReportObject, IValueGridDataReceiverFactory>();
            this.factoryMap.put(valueGridDataReceiverFactory.getDataSource(), map);
        }
        this.factories.add(valueGridDataReceiverFactory);
        // A second factory for the same source and report object replaces the first in the lookup
        // map, while both stay in the factory set.
        map.put(valueGridDataReceiverFactory.getReportObject(), valueGridDataReceiverFactory);
    }
    
    public void removeSource(final IDataSource dataSource) {
        this.factoryMap.remove(dataSource);
    }
    
    public void removeFactory(final IDataSource dataSource, final ReportObject reportObject) {
        final Map<ReportObject, IValueGridDataReceiverFactory> map = this.factoryMap.get(dataSource);
        if (map == null || map.isEmpty()) {
            return;
        }
        map.remove(reportObject);
    }
    
    public void removeObject(final ReportObject reportObject) {
        final Iterator<Map<ReportObject, IValueGridDataReceiverFactory>> iterator = this.factoryMap.values().iterator();
        while (iterator.hasNext()) {
            // Inner maps emptied this way stay under their source, and getFactory treats them as
            // having no entry.
            iterator.next().remove(reportObject);
        }
    }
}
