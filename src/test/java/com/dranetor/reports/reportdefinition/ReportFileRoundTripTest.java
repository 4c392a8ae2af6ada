/*
 * Tests that a report definition written by ReportDocument.saveTo to a temporary file reads back
 * through openDocument with the same content. The data source manager is a proxy whose calls
 * return false, 0, an empty list, another empty proxy or null, so neither the save nor the open
 * meets a table. Each test sets the file-format system property only around the save and clears it
 * in a finally block, so the property does not leak into later tests.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report's definition (a formula, a group on it, a summary object in the group footer, a group sort) saved
 * to a report file by its document and opened back from that file. */
class ReportFileRoundTripTest
{
    /** No database: a data source manager whose data foundation holds no tables, fields or parameters. */
    private static IDataSourceManager noData()
    {
        return empty(IDataSourceManager.class);
    }

    private static <T> T empty(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Class<?> t = m.getReturnType();
            // Each call that returns IReportDataFoundation builds a new empty proxy the same way,
            // so the recursion goes one level per call, and list results iterate as empty.
            return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : t == List.class ? List.of()
                    : t == IReportDataFoundation.class ? empty(IReportDataFoundation.class) : null;
        }));
    }

    @Test
    void savedDefinitionLoadsBack(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "total", "1 + 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition total = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("total");
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, total, -1, 0, SortDirection.descendingOrder,
                false, false, false));
        // The group's secondary area holds its footer, and the summary goes into that area's first
        // section.
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, total, SummaryOperation.COUNT, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // Summary field 0 is the count just inserted, the only summary in this report, and the
        // group sort orders groups by it.
        doc.addCommand(ChangeSortFieldsCommand.createGroupSort(doc,
                List.of(new SortField(doc.getReportDefinition().getFieldManager().getSummaryFieldAt(0), SortDirection.ascendingOrder))));
        Path file = dir.resolve("r.rpt");
        System.setProperty("jrc.enable-v13-file-format", "true");
        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            assertTrue(doc.saveTo(out));
        }
        finally
        {
            System.clearProperty("jrc.enable-v13-file-format");
        }
        assertTrue(Files.size(file) > 0);

        // The file is opened read-only over a new empty data source manager, the same kind the
        // first document had.
        ReportDocument back = ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, true,
                noData(), Locale.US, new Progress());
        FormulaFieldDefinition f = back.getReportDefinition().getFieldManager().getFormulaFieldByName("total");
        assertNotNull(f);
        assertEquals("1 + 2", f.getFormulaText());
        // The evaluation type is compared too, so the loaded field must come out the same in that
        // respect, not just in its text.
        assertEquals(total.getEvaluationType(), f.getEvaluationType());
        List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(back.getDefinitionModel());
        assertEquals(1, groups.size());
        // assertSame checks that the group, the summary and the group sort each point at the one
        // loaded field, not at separate copies.
        assertSame(f, groups.get(0).getGroupOptions().getConditionField());
        assertEquals(SortDirection.descendingOrder, groups.get(0).getGroupOptions().getSortDirection());
        List<ReportObject> objects = groups.get(0).getSecondaryArea().getSections().get(0).getReportObjects();
        assertEquals(1, objects.size());
        SummaryFieldDefinition sum = (SummaryFieldDefinition) ((FieldObject) objects.get(0)).getFieldDefinition();
        assertSame(f, sum.getSummarizedField());
        assertSame(sum, back.getReportDefinition().getGroupSortFields().get(0).getField());
    }

    /** A report saved with case-sensitive string comparison compares strings case-sensitively once opened again. */
    @Test
    void caseSensitiveStringsLoadBackWithTheirComparisonMethod(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        // The option is set directly on the report options rather than by command. The loaded
        // options must show it both as the flag and as the string comparison method.
        doc.getReportDefinition().getReportOptions().setCaseSensitiveStrings(true);
        Path file = dir.resolve("r.rpt");
        System.setProperty("jrc.enable-v13-file-format", "true");
        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            assertTrue(doc.saveTo(out));
        }
        finally
        {
            System.clearProperty("jrc.enable-v13-file-format");
        }

        ReportDocument back = ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, true,
                noData(), Locale.US, new Progress());
        ReportOptions options = back.getReportDefinition().getReportOptions();
        assertTrue(options.getCaseSensitiveStrings());
        assertEquals(StringComparisonMethod.caseSensitive, options.getStringComparisonMethod());
    }
}
