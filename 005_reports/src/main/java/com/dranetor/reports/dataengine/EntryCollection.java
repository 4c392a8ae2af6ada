/*
 * Keeps ViewState2 entries in an insertion-ordered list and finds them by linear scan: by
 * view-data equality, by instance id, by report identity, or by equality of the whole entry. The
 * get-or-create methods and addIfAbsent let callers share one entry per key instead of adding
 * duplicates. The remove methods prune entries by their ready and refresh state, while the
 * invalidate methods reset matching entries in place without removing them.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDocument2;

import java.util.ArrayList;
import java.util.List;

class EntryCollection
{
  private List entries;

  public EntryCollection() {
    this.entries = new ArrayList();
  }

  int size() {
    return entries.size();
  }

  ViewState2 get(int index)
  {
    return (ViewState2)entries.get(index);
  }

  public ViewState2 getOrCreate(ViewStateData value) throws DataEngineException
  {
    // Matching uses equals on the view data, so two distinct but equal keys share one entry; a new
    // entry is appended at the end of the list.
    ViewState2 entry = findByKey(value);
    if (entry == null) {
      entry = new ViewState2(value);
      entries.add(entry);
    }
    return entry;
  }

  ViewState2 getOrCreateMatching(ReportDocument2 reportDocument, boolean withoutSource, boolean withoutRecords) throws DataEngineException {
    ViewState2 entry = findMatching(reportDocument, withoutSource, withoutRecords);
    if (entry == null) {
      entry = ViewState2.create(reportDocument);
      entries.add(entry);
    }
    return entry;
  }

  ViewState2 findByIndex(int index)
  {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      // Matches on the view data's instance id, not on list position, and returns the first match.
      if (entry.getViewData().getInstanceId() == index)
        return entry;
    }
    return null;
  }

  ViewState2 findMatching(ReportDocument2 reportDocument, boolean withoutSource, boolean withoutRecords)
  {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      // The report is compared by identity. With withoutSource set, an entry must have no data
      // source; with withoutRecords set, an entry holding any record is skipped and the scan goes
      // on. For example, with both flags true the result is the first entry of that report that
      // has neither a source nor a record.
      if ((entry.getReport() == reportDocument) && ((!withoutSource) || (!entry.hasDataSource())))
      {
        if ((withoutRecords) && (entry.hasAnyRecord())) continue; return entry;
      }
    }
    return null;
  }

  ViewState2 addIfAbsent(ViewState2 viewState)
  {
    // A null argument is not added and yields null. When an equal entry already exists, that entry
    // is returned instead of the argument, so callers should keep the returned instance.
    if (viewState == null)
      return null;
    ViewState2 entry = findEqual(viewState);
    if (entry == null) {
      entries.add(viewState);
    }
    else {
      viewState = entry;
    }
    return viewState;
  }

  void removeEntry(ViewState2 viewState)
  {
    // Only an entry that reports isNotReady is removed; the match is by identity, and only the
    // last occurrence goes.
    if ((viewState == null) || (!viewState.isNotReady())) {
      return;
    }
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = size; i > 0; i--) {
      entry = (ViewState2)entries.get(i - 1);
      if (entry == viewState) {
        entries.remove(i - 1);
        break;
      }
    }
  }

  void removeNewEntries()
  {
    int size = entries.size();
    ViewState2 entry = null;
    // Walking from the end lets remove shift later elements without skipping the next candidate.
    for (int i = size; i > 0; i--) {
      entry = (ViewState2)entries.get(i - 1);
      if (entry.isNotReady())
        entries.remove(i - 1);
    }
  }

  void removeStaleEntries() {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = size; i > 0; i--) {
      entry = (ViewState2)entries.get(i - 1);
      // Removes only entries that are not ready and do not need a refresh; every other entry
      // stays.
      if ((entry.needsRefresh()) || (!entry.isNotReady())) continue;
      entries.remove(i - 1);
    }
  }

  void invalidateFor(DataSource dataSource) throws DataEngineException {
    if (dataSource == null)
      return;
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      // The data source is matched by identity, and matching entries are reset but stay in the
      // list.
      if (entry.getDataSource() == dataSource) {
        entry.reset();
      }
    }
  }

  // A null report resets every entry.
  void invalidateForDefinition(ReportDocument2 reportDocument) {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      if ((reportDocument != null) && 
        (entry.getReport() != reportDocument))
        continue;
      entry.reset();
    }
  }

  private ViewState2 findEqual(ViewState2 viewState)
  {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      if (entry.equals(viewState))
      {
        return entry;
      }
    }
    return null;
  }

  private ViewState2 findByKey(ViewStateData value)
  {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      if (entry.getViewData().equals(value))
      {
        return entry;
      }
    }
    return null;
  }

  private ViewState2 findByOwner(DataSource dataSource)
    throws DataEngineException
  {
    int size = entries.size();
    ViewState2 entry = null;
    for (int i = 0; i < size; i++) {
      entry = (ViewState2)entries.get(i);
      if (entry.getDataSource() == dataSource)
      {
        return entry;
      }
    }
    return null;
  }
}
