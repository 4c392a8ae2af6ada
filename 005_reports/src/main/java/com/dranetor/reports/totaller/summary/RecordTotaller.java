package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.DataSource;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FilterList;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.RecordFilter;
import com.dranetor.reports.totaller.CellDisplay;
import com.dranetor.reports.totaller.SectionVisitor;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Converts individual records into discrete summary info nodes
 */
class RecordTotaller extends RecordSummary {
    /**
     * rows
     */
    ArrayList rows = null;

    /**
     * locale to use for formatting value objects for display
     */
    Locale locale = null;

    /**
     * ordering specification
     */
    com.dranetor.reports.reportdefinition.SortSpecification ordering = null;

    /**
     * construct a new record totaller
     * 
     * @param settings
     *            record settings
     * @param formatter
     *            formatter
     * @param visitor
     *            record visitor
     */
    RecordTotaller(com.dranetor.reports.totaller.definition.RecordSettings settings,
            TextFormatter formatter, SectionVisitor visitor) {
        super(settings, formatter, visitor);
        ordered = false;
        CrystalAssert.assertTrue(visitor != null);
        // With row collection on, records become display cells here and never reach the superclass
        // summary.
        if (getSettings().isCollectingRows()) {
            // records are collected as display cells instead of being passed
            // to the superclass
            this.rows = new ArrayList();
            this.locale = getSettings().getLocale();
            this.ordering = new com.dranetor.reports.reportdefinition.SortSpecification();
        }
    }

    /**
     * get settings
     * 
     * @return settings
     */
    com.dranetor.reports.totaller.definition.RecordSettings getSettings() {
        return (com.dranetor.reports.totaller.definition.RecordSettings) this.settings;
    }

    /**
     * get the source of data
     * 
     * @return data source
     */
    DataSource getDataSource() {
        return getSettings().getDataSource();
    }

    /**
     * determine whether records will be appended in sorted order
     * 
     * @return always false
     */
    boolean isSorted() {
        return false;
    }

    /**
     * Add ONE record to the summary.
     * 
     * @param record
     *            - Field Key.
     * @throws TotallerException
     *             - if a filter or the display cell fails on the record.
     */
    public void addRecord(FieldKey record) throws TotallerException {
        // apply filter if defined
        FilterList filters = getSettings().getFilters();
        boolean matches = true;
        if (getSettings().hasFilters()) {
            // Filters are ANDed; the first rejecting filter stops evaluation of the rest.
            for (int k = 0; k < filters.getCount(); k++) {
                if (!matches(record, filters.getFilter(k))) {
                    matches = false;
                    break;
                }
            }
        }
        if (matches) {
            if (!getSettings().isCollectingRows()) {
                super.addRecord(record);
            } else {
                // The row's position is its index in the list before it is added, so positions run
                // 0, 1, 2 in arrival order.
                int pos = this.rows.size();
                CellDisplay cell = new CellDisplay();
                // add to list
                try {
                    // A formatting failure aborts the record before it is added, so positions stay
                    // contiguous.
                    cell.load(getSettings(), ordering, locale, record, pos);
                } catch (FormatException e) {
                    throw new TotallerException(e);
                }
                this.rows.add(cell);
            }
        }
    }

    /**
     * Finish processing this summary.
     * 
     * @throws TotallerException
     *             - exception while finishing processing.
     */
    public void finish() throws TotallerException {
        super.finish();
    }

    /**
     * get rows to display to client
     * 
     * @return rows
     */
    public ArrayList getRows() {
        return this.rows;
    }

    boolean matches(FieldKey record, RecordFilter filter)
            throws TotallerException {
        try {
            if (filter.accepts(record)) {
                return true;
            }
        } catch (FormatException err) {
            throw new TotallerException(err);
        }
        return false;
    }
}
