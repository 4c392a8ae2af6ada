/*
 * Collects every non-null value it receives into a sorted map from value to occurrence count,
 * which calculators such as the percentile lookup read through getValueCounts. It has no value of
 * its own. Merging adds the other summary's counts into this map.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class SortedValuesSummary extends Summary
{
    protected SortedMap<CrystalValue, Integer> valueCounts = null; // needs to be initialized when requested

	public SortedValuesSummary(SummaryInfo summInfo)
	{
		super(summInfo);		
	}	

    @Override
    protected void initialize()
    {}

    @Override
    protected Summary createSummary(SummaryInfo summInfo, CrystalValue objData, CrystalValue peekData) throws TotallerException
    {
	    addValue(objData, 1);
        return this;
    }

    @Override
    protected Summary createMerged(Summary summary) throws TotallerException
    {
        if((summary instanceof ConstantSummary) || (summary instanceof ZeroSummary))
            return this;
        
        SortedValuesSummary sVS = (SortedValuesSummary) summary;

		if (sVS.valueCounts == null)
			return this;
		
		if (valueCounts == null)
		{
			// Copying the other map keeps that map's comparator, since the TreeMap constructor
			// taking a SortedMap reuses it.
			valueCounts = new TreeMap<CrystalValue,Integer>(sVS.valueCounts);
			return this;
		}		
    
		Set<Map.Entry<CrystalValue,Integer>> vSet = sVS.valueCounts.entrySet();
		Iterator<Map.Entry<CrystalValue,Integer>> iterator = vSet.iterator();
		while (iterator.hasNext()) 
		{
			Map.Entry<CrystalValue,Integer> valueEntry = iterator.next();
			// Counts add per value: merging {5:2} into {5:1, 7:1} gives {5:3, 7:1}.
			addValue(valueEntry.getKey(), valueEntry.getValue()); 
		}
        return this;
    }

    @Override
    protected Summary createReset()
    {
	    valueCounts = null;
	    return this;
    }

    SortedMap<CrystalValue, Integer> getValueCounts()
    {
	    // Callers get a read-only view backed by the live map, or null when no value has been
	    // added since the last reset.
	    return (valueCounts == null) ? null : Collections.unmodifiableSortedMap(valueCounts); 
    }

    @Override
    public int compareTo(Object obj)
    {
        throw new UnsupportedOperationException();
    }

	@Override
	public CrystalValue getValue()
	{
	    return null;
	}

	private void addValue(CrystalValue value, int occurrences)
	{
		if (value == null)
			return;
		// The map is created on first use with the info's comparator, so value ordering follows
		// the summary settings.
		if (valueCounts == null)
			valueCounts = new TreeMap<CrystalValue, Integer>(summaryInfo.getCrystalComparator());
		
        Integer curTotal = valueCounts.get(value);
	    if (curTotal == null)
		    valueCounts.put(value, occurrences);
	    else
		    valueCounts.put(value, curTotal.intValue() + occurrences);
	}
}
