/*
 * Keeps an ordered list of ViewState entries and finds them by source equality, instance id,
 * report or resolved group context. The get-or-add methods first search and append only on a miss,
 * so each lookup key maps to at most one entry added through them. Removal methods drop only
 * entries that report themselves clean, and they scan from the end so that removing an element
 * does not shift entries not yet visited. The refresh methods clear the group of matching entries
 * in place instead of removing them.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

class EntryList
{
	/**
	 * Raw list holding only ViewState objects in insertion order; every lookup returns the first
	 * match.
	 */
	private List entries = new ArrayList();

    public EntryList()
	{
	}
	int size()
	{
		return this.entries.size();
	}
    ViewState get( int index )
	{
        return (ViewState)this.entries.get(index);
	}
    /**
     * Matches by equals on the entry's source, so an equal but distinct resolver reuses the
     * existing entry; a new entry is appended at the end.
     */
    public ViewState getOrAdd(SubreportResolver source) throws DataEngineException
	{
		// first check if it is already present
        ViewState entry = this.findByKey(source);
		if (entry == null)
		{
			// Not found create and add new entry
            entry = new ViewState(source);
            this.entries.add(entry);
		}
		return entry;
	}
    /**
     * Uses the same matching rules as findForReport, so the flags change which existing entries
     * can be reused before ViewState.forReport creates a new one.
     */
    ViewState getOrAddForReport(ReportDocument report, boolean hasReportObject, boolean hasOwnSource) throws DataEngineException
	{
		// first check if it is already present
        ViewState entry = this.findForReport(report, hasReportObject, hasOwnSource);
		if (entry == null)
		{
			// Not found create and add new entry
            entry = ViewState.forReport(report);
            this.entries.add(entry);
		}
		return entry;
	}
    ViewState findByInstanceId(int instanceId)
	{
		for (int n = this.entries.size(), i = 0; i < n; i++)
		{
            ViewState entry = (ViewState)this.entries.get(i);
			if (entry.getSource().getInstanceId() == instanceId)
			{
				return (entry);
			}
		}
		return (null);
	}
    ViewState findForReport(ReportDocument report, boolean hasReportObject, boolean hasOwnSource)
	{
		for (int n = this.entries.size(), i = 0; i < n; i++)
		{
            ViewState entry = (ViewState)this.entries.get(i);
			// Report must be the same instance; a true flag excludes entries that already have
			// that property, e.g. hasReportObject true skips any entry whose hasReportObject is
			// true.
			if (entry.getReport() == report && (!hasReportObject || !entry.hasReportObject()) && (!hasOwnSource || !entry.hasOwnSource()))
			{
				return (entry);
			}
		}
		return (null);
	}
    /**
     * Callers must use the return value: when an equal entry is already present, that one is
     * returned and the argument is not added.
     */
    ViewState addIfAbsent(ViewState entry)
	{
		if (entry == null)
			return (null);
        ViewState existing = this.findEqual(entry);
		if (existing == null)
		{
            this.entries.add(entry);
		}
		else
			entry = existing;
		return (entry);
	}
    void removeEntry(ViewState entry)
	{
		// Entries that are not clean are silently kept.
		if (entry == null || !entry.isClean())
			return;
		//
		// search and delete the entry
		//
		for (int n = this.entries.size(), i = n; i > 0; i--)
		{
            ViewState dataEntry = (ViewState)this.entries.get(i - 1);
			if (dataEntry == entry)
			{
                this.entries.remove(i - 1);
				break;
			}
		}
	}
	void removeExpired()
	{
		// Walking backwards keeps the index i - 1 valid after each removal.
		for (int i = this.entries.size(); i > 0; i--)
		{
            ViewState dataEntry = (ViewState)this.entries.get(i - 1);
			if (dataEntry.isClean())
			{
                this.entries.remove(i - 1);
			}
		}
	}
	void removeUnused()
	{
		for (int n = this.entries.size(), i = n; i > 0; i--)
		{
            ViewState dataEntry = (ViewState)this.entries.get(i - 1);
			// Keeps entries that are ready to display even when clean.
			if (!dataEntry.isReadyToDisplay() && dataEntry.isClean())
            {
                this.entries.remove(i - 1);
			}
		}
	}
	void refreshFor(GridSource context) throws DataEngineException
	{
		// A null context is a no-op, unlike refreshForReport where null means all entries.
		if (context == null)
			return;

        int n = this.entries.size();
		for (int i = 0; i < n; i++)
		{
            ViewState dataEntry = (ViewState)this.entries.get(i);
			// Identity comparison with the context each entry resolves to; resolveGroup may throw
			// DataEngineException.
			if (dataEntry.resolveGroup() == context)
			{
				dataEntry.clearGroup();
			}
		}
	}
	void refreshForReport(ReportDocument report)
	{

        int n = this.entries.size();
		for (int i = 0; i < n; i++)
		{
            ViewState dataEntry = (ViewState)this.entries.get(i);
			// A null report clears the group of every entry.
			if (report == null || dataEntry.getReport() == report)
			{
				dataEntry.clearGroup();
			}
		}
	}
    private ViewState findEqual(ViewState entry)
	{
		for (int n = this.entries.size(), i = 0; i < n; i++)
		{
            ViewState candidate = (ViewState)this.entries.get(i);
			if (candidate.equals(entry))
			{
				return (candidate);
			}
		}
		return (null);
	}
    private ViewState findByKey(SubreportResolver source)
	{
		for (int n = this.entries.size(), i = 0; i < n; i++)
		{
            ViewState entry = (ViewState)this.entries.get(i);
			if (entry.getSource().equals(source))
			{
				return (entry);
			}
		}
		return (null);
	}
    private ViewState findByContext(GridSource context) throws DataEngineException
	{
		for (int n = this.entries.size(), i = 0; i < n; i++)
		{
            ViewState entry = (ViewState)this.entries.get(i);
			// Returns the first entry whose resolved group is this context by identity, or null.
			if (entry.resolveGroup() == context)
			{
				return (entry);
			}
		}
		return (null);
	}
}
