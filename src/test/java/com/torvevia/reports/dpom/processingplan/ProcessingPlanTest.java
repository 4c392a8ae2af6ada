/*
 * Builds a processing plan with one context holding a single string database field, writes that
 * field into a record of an in-memory TSLV archive, and reads it back through the same plan. The
 * formula client is a dynamic proxy whose methods all return null, which is enough to construct
 * the FormulaService the context needs.
 */
package com.torvevia.reports.dpom.processingplan;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ProcessingPlanTest
{
    /** A field written by a freshly loaded or built plan reads back as the same field. */
    @Test
    void databaseFieldWrittenByANewPlanReadsBack() throws Exception
    {
        DatabaseField field = new DatabaseField("Customer", "Name", "Customer.Name", "{Customer.Name}", "", ValueType.string, 20);
        ContextProcessingOptions options = new ContextProcessingOptions(Locale.US, StringComparisonMethod.caseSensitive,
                false, false, false, false, false, false, false, false);
        FormulaClient client = (FormulaClient) Proxy.newProxyInstance(FormulaClient.class.getClassLoader(),
                new Class<?>[] { FormulaClient.class }, (proxy, method, args) -> null);
        // The context has id 1, lists the field as its only database field and leaves its other
        // optional parts null.
        ContextDefinition context = new ContextDefinition(1, Collections.singletonList(field), null, null, null, null,
                null, null, null, null, null, null, new FormulaService(client), options, null, null);
        ProcessingPlan plan = new ProcessingPlan(Collections.singletonList(context),
                new ProcessingOptions(false, false, false, false, 0, ConvertDateTimeType.fromCode(ConvertDateTimeType.KEEP_DATE_TIME)));

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 3072);
        // The reader below asks for the same record id 1 and size 3072, so it finds the record
        // written here.
        out.startRecord(1, 3072, 4);
        plan.writeField(field, out);
        out.endRecord();
        // The output archive is closed before an input stream is opened on the file.
        out.close();

        TslvInputRecordArchive in = new TslvInputRecordArchive(file.openInputStream(), 3072);
        in.loadNextRecord(1, 3072, 6);
        // assertSame shows readField returns the plan's own field object, not a new copy.
        assertSame(field, plan.readField(in));
    }
}
