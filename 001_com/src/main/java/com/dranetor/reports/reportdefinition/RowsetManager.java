package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.lov.IRowsetDescription;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.dranetor.reports.common.CrystalException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The rowset manager of one report definition. Rowsets are fetched from the list of values the
 * description names and kept by description, so that a list of values asked for again (e.g.
 * filtered by the prompting dialog) is served from the cache. A change of the report drops the
 * cache; each cleanup drops the rowsets that were not used since the previous cleanup.
 */
final class RowsetManager implements IRowsetManager {
    private final IReportDefinition reportDefinition;

    private final Map<IRowsetDescription, Entry> rowsets = new HashMap<IRowsetDescription, Entry>();

    RowsetManager(IReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }

    @Override
    public synchronized IRARowSet getRowset(IRowsetDescription rowsetDescription) throws CrystalException {
        IRARowSet rowset = getCachedRowset(rowsetDescription);
        if (rowset == null) {
            ILOVRowsetDescription lovDescription = (ILOVRowsetDescription) rowsetDescription;
            IRowsetLOV lov = LOVRowsetFactory.getLOV(this.reportDefinition, lovDescription);
            rowset = lov.getRowset(lovDescription);
            if (rowset != null) {
                this.rowsets.put(rowsetDescription, new Entry(rowset));
            }
        }
        return rowset;
    }

    @Override
    public synchronized IRARowSet getCachedRowset(IRowsetDescription rowsetDescription) {
        Entry entry = this.rowsets.get(rowsetDescription);
        if (entry == null) {
            return null;
        }
        entry.used = true;
        return entry.rowset;
    }

    @Override
    public synchronized void reportChanged() {
        this.rowsets.clear();
    }

    @Override
    public synchronized void cleanup() {
        for (Iterator<Entry> it = this.rowsets.values().iterator(); it.hasNext();) {
            Entry entry = it.next();
            if (entry.used) {
                // Kept for one more period; dropped at the next cleanup unless used again.
                entry.used = false;
            } else {
                it.remove();
            }
        }
    }

    private static final class Entry {
        private final IRARowSet rowset;

        private boolean used = true;

        private Entry(IRARowSet rowset) {
            this.rowset = rowset;
        }
    }
}
