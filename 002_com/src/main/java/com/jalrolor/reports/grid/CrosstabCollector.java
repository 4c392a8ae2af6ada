/*
 * Receives report rows one at a time and, when the definition is filtered, drops any row that
 * fails the test of any grid field. Accepted rows go to the base record handling, or, for crosstab
 * definitions, each becomes a RecordCollector numbered by arrival order and kept in an in-memory
 * list that getRecords returns. The list, locale and format settings are created in the
 * constructor only for crosstab definitions. processRow and getRecords rely on that crosstab flag
 * giving the same answer after construction. Paging is switched off for this collector.
 */
package com.jalrolor.reports.grid;

import com.jalrolor.reports.crosstab.CrosstabValueException;
import com.jalrolor.reports.crosstab.GridDefinition;
import com.jalrolor.reports.crosstab.GridOptions;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.RecordRow;
import com.jalrolor.reports.crosstab.SummaryDefinition;
import com.jalrolor.reports.engine.CrosstabException;
import com.jalrolor.reports.engine.EventSource;
import com.jalrolor.reports.engine.FieldProvider;
import com.jalrolor.reports.engine.RecordCollector;
import com.jalrolor.reports.engine.ReportContext;
import com.jalrolor.reports.engine.definition.ReportDefinition2;
import com.jalrolor.reports.shared.diagnostics.Assert;

import java.util.ArrayList;
import java.util.Locale;

class CrosstabCollector extends RecordBase
{
    ArrayList collectedRecords = null;
    Locale locale = null;
    LocaleFormat formatSettings = null;

    CrosstabCollector(ReportDefinition2 def, ReportContext context, FieldProvider fields, EventSource events)
    {
        super(def, context, fields, events);
        this.pagingEnabled = false;
        Assert.check(fields != null);
        if(this.getDefinition().isCrosstab())
        {
            this.collectedRecords = new ArrayList();
            this.locale = this.getDefinition().getLocale();
            this.formatSettings = new LocaleFormat();
        }
    }

    ReportDefinition2 getDefinition()
    {
        // Casts the base class's context field to the report definition, so a ClassCastException
        // follows if that object is not a ReportDefinition2.
        return (ReportDefinition2)this.context;
    }

    GridOptions getGridOptions()
    {
        return this.getDefinition().getGridOptions();
    }

    @Override
    boolean supportsPaging()
    {
        return false;
    }

    @Override
    public void processRow(RecordRow row) throws CrosstabException
    {
        boolean accept = true;
        GridDefinition gridDef = this.getDefinition().getGridDefinition();
        if(this.getDefinition().isFiltered())
        {
            // One failing field rejects the row, and the loop stops at the first failure.
            for(int i = 0; i < gridDef.getFieldCount(); ++i)
                if(this.matchesField(row, gridDef.getFieldAt(i)) == false)
                {
                    accept = false;
                    break;
                }
        }
        if(accept)
            if(this.getDefinition().isCrosstab() == false)
                super.processRow(row);
            else
            {
                // The current list size becomes the new record's sequence number: the first
                // accepted row gets 0, the second 1, and so on.
                int size = this.collectedRecords.size();
                RecordCollector rc = new RecordCollector();
                try
                {
                    rc.collect(this.getDefinition(), this.formatSettings, this.locale, row, size);
                }
                catch(CrosstabValueException ex)
                {
                    // Value errors are rewrapped so callers only deal with CrosstabException.
                    throw new CrosstabException(ex);
                }
                this.collectedRecords.add(rc);
            }
    }

    @Override
    public void finish() throws CrosstabException
    {
        super.finish();
    }

    @Override
    public ArrayList getRecords()
    {
        // Null for non-crosstab definitions, because the list is only created when isCrosstab was
        // true at construction.
        return this.collectedRecords;
    }

    boolean matchesField(RecordRow row, SummaryDefinition summaryDefinition) throws CrosstabException
    {
        try
        {
            return summaryDefinition.matches(row);
        }
        catch(CrosstabValueException ex)
        {
            // Match failures are rethrown as CrosstabException so that processRow's filter loop
            // propagates a single exception type.
            throw new CrosstabException(ex);
        }
    }
}
