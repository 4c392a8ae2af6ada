/*
 * Filters incoming records by the engine's grid conditions. A record that passes is either
 * totalled through RecordNode or, when the engine stores records, kept as a SummaryRecord in an
 * in-memory list. The constructor picks the mode and allocates the list, locale and
 * FieldProperties helper only for the storing mode, so in the other mode those fields stay null.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.SummaryRecord;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerOwner;
import com.dranetor.reports.totaller.definition.ReportEngine;

import java.util.ArrayList;
import java.util.Locale;

class LocalizedNode extends RecordNode
{
    ArrayList records = null;
    Locale locale = null;
    FieldProperties helper = null;

    LocalizedNode(ReportEngine parent, GridCells cells, TotallerOwner totaller)
    {
        super(parent, cells, totaller);

        active = false;
        CrystalAssert.check(totaller != null);
        if (getEngine().storesRecords())
        {
            records = new ArrayList();
            locale = getEngine().getLocale();
            helper = new FieldProperties();
        }
    }

    ReportEngine getEngine()
    {
        return (ReportEngine) engine;
    }

    AnalysisObject getFieldDefinition()
    {
        return getEngine().getFieldDefinition();
    }

    boolean isOrdered()
    {
        return false;
    }

    public void addRecord(ChangeContext context) throws TotallerException
    {

        DetailValueGridDefinition gridRef = getEngine().getGridSource();
        boolean passedFilters = true;

        // Conditions are checked in order and the first failing one rejects the record; without
        // conditions every record passes.
        if (getEngine().hasConditions())
        {
            for (int counter = 0; counter < gridRef.getConditionCount(); ++counter)
            {
                if (!matches(context, gridRef.getCondition(counter)))
                {
                    passedFilters = false;
                    break;
                }
            }
        }

        if (passedFilters)
        {
            if (!getEngine().storesRecords())
            {
                super.addRecord(context);
            }
            else
            {
                // Records are numbered by their position in the list, so the third stored record
                // gets number 2.
                int recordNumber = records.size();

                SummaryRecord record = new SummaryRecord();
                try
                {
                    record.load(getEngine(), helper, locale, context, recordNumber);
                }
                catch (ChangeException ex)
                {
                    // A ChangeException from loading is wrapped in TotallerException, the only
                    // checked type this method declares.
                    throw new TotallerException(ex);
                }
                records.add(record);
            }
        }
    }

    public void finish() throws TotallerException
    {
        super.finish();
    }

    /**
     * Returns null when the engine does not store records, because the list is then never
     * allocated.
     */
    public ArrayList getRecords()
    {
        return records;
    }

    /**
     * Evaluates one condition against the record's context, wrapping ChangeException the same way
     * as record loading.
     */
    boolean matches(ChangeContext context, IGroupOptions group) throws TotallerException
    {
        try
        {
            return group.evaluate(context);
        }
        catch (ChangeException ex)
        {
            throw new TotallerException(ex);
        }
    }
}
