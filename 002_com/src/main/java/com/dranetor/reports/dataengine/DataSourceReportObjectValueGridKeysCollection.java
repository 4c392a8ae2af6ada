/*
 * Indexes value grid keys by data source and then by report object, so callers can ask whether any
 * key exists for a given pair. add builds the nested map and set on first use, remove drops a key
 * from its set, and contains reads that set through getKeys.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 封装帮助于匹配逻辑数据源调用倒数据源调用数据网格物理保存关键字。
 */
public final class DataSourceReportObjectValueGridKeysCollection
{
	/**
	 * Outer key is each key's data source, inner key its report object; each set holds the keys
	 * that share both.
	 */
	private final Map<IDataSource,Map<ReportObject,Set<ValueGridKey>>> keysByReportObjectAndDataSource = new HashMap<IDataSource,Map<ReportObject,Set<ValueGridKey>>>();

	public DataSourceReportObjectValueGridKeysCollection()
	{
	}

	public void clear()
	{
		this.keysByReportObjectAndDataSource.clear();
	}

	private Set<ValueGridKey> getKeys(IDataSource dataSource, ReportObject reportObject)
	{
		final Map<ReportObject,Set<ValueGridKey>> map = this.keysByReportObjectAndDataSource.get(dataSource);
		// An unknown data source and an empty inner map both give null, so callers treat them
		// alike as "no keys".
		if (map == null || map.isEmpty())
		{
			return null;
		}
		return map.get(reportObject);
	}

	public boolean contains(IDataSource dataSource, ReportObject reportObject)
	{
		final Set<ValueGridKey> keys = getKeys(dataSource, reportObject);
		// Sets emptied by remove stay in the map, so an empty set must count as absent.
		return keys != null && !keys.isEmpty();
	}

	public void add(ValueGridKey key)
	{
		// lookup the set down by report object
		Map<ReportObject,Set<ValueGridKey>> map = this.keysByReportObjectAndDataSource.get(key.getDataSource());
		if (map == null)
		{
			map = new HashMap<ReportObject,Set<ValueGridKey>>();
			this.keysByReportObjectAndDataSource.put(key.getDataSource(), map);
		}

		Set<ValueGridKey> set = map.get(key.getReportObject());
		if (set == null)
		{
			set = new HashSet<ValueGridKey>();
			map.put(key.getReportObject(), set);
		}

		// A duplicate key is kept once, as the HashSet matches keys by their equals and hashCode.
		set.add(key);
	}

	public void remove(ValueGridKey key)
	{
		Set<ValueGridKey> set = getKeys(key.getDataSource(), key.getReportObject());
		if (set == null || set.isEmpty())
		{
			return;
		}
		set.remove(key);
	}

}
