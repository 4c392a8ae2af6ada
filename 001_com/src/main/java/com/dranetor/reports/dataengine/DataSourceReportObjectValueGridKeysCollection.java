/*
 * Indexes ValueGridKey objects by data source and then by report object in two levels of hash
 * maps. addKey creates each level on first use, hasKeys answers whether any key is stored for a
 * pair, removeKey drops one key, and clear empties everything.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Value grid keys grouped by data source and report object.
 */
public final class DataSourceReportObjectValueGridKeysCollection
{
  private final Map<IDataSource, Map<ReportObject, Set<ValueGridKey>>> valueGridKeys = new HashMap<>();

  public void clear()
  {
    valueGridKeys.clear();
  }

  private Set<ValueGridKey> getKeys(IDataSource dataSource, ReportObject field)
  {
    Map dataSourceReportObjectValueGridKeys = (Map)valueGridKeys.get(dataSource);

    // An absent or empty inner map both mean no keys for the pair.
    if (null == dataSourceReportObjectValueGridKeys || dataSourceReportObjectValueGridKeys.isEmpty())
      return null;

    return (Set)dataSourceReportObjectValueGridKeys.get(field);
  }

  public boolean hasKeys(IDataSource dataSource, ReportObject field)
  {
    Set keys = getKeys(dataSource, field);
    return null != keys && !keys.isEmpty();
  }

  public void addKey(ValueGridKey key)
  {
    Map dataSourceReportObjectValueGridKeys = (Map)valueGridKeys.get(key.getDataSource());
    if (null == dataSourceReportObjectValueGridKeys)
    {
      dataSourceReportObjectValueGridKeys = new HashMap<>();
      valueGridKeys.put(key.getDataSource(), dataSourceReportObjectValueGridKeys);
    }

    Set set = (Set)dataSourceReportObjectValueGridKeys.get(key.getReportObject());
    if (null == set)
    {
      set = new HashSet<>();
      dataSourceReportObjectValueGridKeys.put(key.getReportObject(), set);
    }
    // A set, so adding an equal key twice keeps one copy.
    set.add(key);
  }

  public void removeKey(ValueGridKey key)
  {
    // Emptied sets and inner maps are left in place; hasKeys treats an empty set as having no
    // keys.
    Set dataSourceReportObjectValueGridKeys = getKeys(key.getDataSource(), key.getReportObject());
    if (null == dataSourceReportObjectValueGridKeys || dataSourceReportObjectValueGridKeys.isEmpty())
      return;

    dataSourceReportObjectValueGridKeys.remove(key);
  }
}
