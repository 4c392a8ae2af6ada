/*
 * Builds a new report with no database behind it, adds content through document commands and reads
 * it back. One test writes a cross-tab value grid as a single record into an in-memory compound
 * file and loads it against the same report definition. The others save the whole document to a
 * .rpt file in a temporary directory and load it read-only into a second document with a fresh
 * no-data manager. The loaded report is checked by looking objects and fields up by name and
 * comparing their values or their links to one another.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.DocumentAccessMode;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.awt.Color;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new report saved to a file and loaded back: a formula, a group on it, a text object, a field
 * object, a cross-tab, a box, a line, a running total, a summary, a subreport, a picture (OLE
 * object), a record sort field, a number parameter with a pick list and bounds (its prompt goes
 * through the XML serializer) and a subreport link on the formula.
 */
class ReportDocumentSaveLoadTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Any call returning IDataSourceManager gets a new proxy built the same way, not the
        // receiver p; every other call answers false, 0 or null by return type.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    if (t == IDataSourceManager.class)
                        return noData(); // duplicate(): a subreport's own empty manager
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * Discards progress; it holds no state, so every test shares it.
     */
    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    /** A chart's cross-tab grid, saved and read back, finds the same one of two cross-tabs. */
    @Test
    void crossTabChartGridReadsBackItsCrossTab() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
            if (def.getSection(i).isReportHeader())
                header = def.getSection(i);
        // Two cross-tabs in the report header, at vertical offsets 480 and 2880, so reading back
        // must pick the right one of two rather than the only one.
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 480), "First"));
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 2880), "Second"));
        CrossTabObject first = (CrossTabObject) def.getReportObjectByName("First");
        // Built directly, not through a command, and pointed at the first cross-tab.
        CrossTabValueGridDefinition grid = new CrossTabValueGridDefinition(def);
        grid.setCrossTab(first);
        // An in-memory compound file, so the record is written and read without touching the disk.
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        // readArchive below opens the same stream name with the same number and an EncryptionInfo
        // made the same way.
        ITslvOutputRecordArchive out = StreamBuilder.createArchive(root, "Contents", 1792, new EncryptionInfo());
        grid.writeRecord(out, def);
        out.reset();

        ITslvInputRecordArchive in = StreamBuilder.readArchive(root, "Contents", 1792, new EncryptionInfo());
        assertEquals(290, in.readRecordType(new RecordInfo()).typeId); // read by the caller, as AnalysisObjectDefinition does
        // load is given the same report definition, so it can resolve the saved reference to a
        // cross-tab of this report.
        CrossTabValueGridDefinition back = CrossTabValueGridDefinition.load(in, def);
        back.refreshSelectedField();
        // The second cross-tab comes later in the report, so taking the last cross-tab instead
        // would fail this identity check.
        assertSame(first, back.getCrossTab());
        assertEquals(grid.getOrientation().value(), back.getOrientation().value());
        doc.dispose();
    }

    @Test
    void savedCrossTabKeepsItsStackedColumns(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
            if (def.getSection(i).isReportHeader())
                header = def.getSection(i);
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 0), "CrossTab"));
        ((CrossTabObject) def.getReportObjectByName("CrossTab")).getGridDefinition().getStyle().setStackedColumns(true);
        String path = new File(dir.toFile(), "stacked.rpt").getPath();
        assertTrue(doc.saveDocument(path));

        // Loaded read-only with its own no-data manager, as a document separate from doc.
        ReportDocument loaded = ReportDocument.LoadDocument(path, DocumentAccessMode.READ_ONLY, false, noData(),
                Locale.US, NO_PROGRESS);
        CrossTabObject back = (CrossTabObject) loaded.getReportDefinition().getReportObjectByName("CrossTab");
        assertTrue(back.isStackedColumns());
        // Rows were never stacked, so loading must keep the two stacking flags apart.
        assertFalse(back.getGridDefinition().getStyle().isStackedRows());
        loaded.dispose();
        doc.dispose();
    }

    /** The record search formula is not saved; a reloaded report must still have one to check text against. */
    @Test
    void reloadedReportChecksARecordSearchFormula(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        // Saved with nothing added to the new report.
        String path = new File(dir.toFile(), "empty.rpt").getPath();
        assertTrue(doc.saveDocument(path));

        ReportDocument loaded = ReportDocument.LoadDocument(path, DocumentAccessMode.READ_ONLY, false, noData(),
                Locale.US, NO_PROGRESS);
        // The record search formula with text true is created on the loaded definition, passing
        // null for the name and the other optional arguments; the test only needs a result.
        assertNotNull(loaded.getReportDefinition().createFormulaField(null,
                FormulaFieldDefinitionBase.FormulaType.recordSearchFormula, null, "true", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions, null, null));
        loaded.dispose();
        doc.dispose();
    }

    @Test
    void savedReportLoadsBack(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition region = def.getFieldManager().getFormulaFieldByName("Region");
        // The running total below refers to this group as the group at index 0.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, 0, 0, SortDirection.ascending, false, false, false));
        Section header = null;
        Section details = null;
        // One pass keeps the first report header and the first detail section.
        for (int i = 0; i < def.getSectionCount(); i++)
        {
            if (header == null && def.getSection(i).isReportHeader())
                header = def.getSection(i);
            if (details == null && def.getSection(i).isDetail())
                details = def.getSection(i);
        }
        // Header objects sit at increasing vertical offsets: title at 0, cross-tab at 480, box
        // from 1800 to 2400, line at 2600, subreport from 2800 to 3400 and picture from 3600 to
        // 4320.
        doc.addCommand(InsertTextObjectCommand.createWithText(doc, header, new TwipRect(0, 0, 2880, 240), "Title",
                "Regional sales"));
        doc.addCommand(InsertFieldObjectCommand.createNamedFieldObject(doc, region, def.getLogicalFont(4), details,
                new TwipRect(0, 0, 1440, 240), false, Color.black, "RegionField"));
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 480), "CrossTab"));
        // The box's end point (1440, 2400) is the far corner of its rectangle, in the same section
        // as its start.
        doc.addCommand(InsertBoxObjectCommand.create(doc, header, new TwipRect(0, 1800, 1440, 2400), header,
                new TwipPoint(1440, 2400), true, "Frame"));
        // A line of zero height: both vertical values of the rectangle are 2600, and its end point
        // is the rectangle's far end.
        doc.addCommand(InsertLineObjectCommand.createLine(doc, header, new TwipRect(0, 2600, 2880, 2600), header,
                new TwipPoint(2880, 2600), "Rule"));
        // Begins with the WhileReadingRecords evaluation-time keyword; this formula is the summed
        // field for the running total and the summary and the sorted field below.
        doc.addCommand(NewFormulaCommand.create(doc, "Amount", "WhileReadingRecords; 5", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition amount = def.getFieldManager().getFormulaFieldByName("Amount");
        amount.compile(doc.getNullReportFormulaContext()); // as the data source manager does before a run
        // After load the group condition comes back as the reset condition and the field condition
        // as the evaluation condition, as checked below.
        doc.addCommand(NewRunningTotalCommand.createRunningTotal(doc, "RunAmount", amount, SummaryOperation.sum, null, 0,
                RunningTotalConditionProperty.ofGroup(def.getGroupAreaPair(0)), RunningTotalConditionProperty.ofField(region)));
        Section footer = null;
        // footer stays null if no section is a group footer; this search runs after the group was
        // inserted.
        for (int i = 0; i < def.getSectionCount(); i++)
            if (footer == null && def.getSection(i).isGroupFooter())
                footer = def.getSection(i);
        doc.addCommand(InsertSummaryCommand.create(doc, footer, amount, SummaryOperation.sum, null, 0, -1, false, false,
                def.getLogicalFont(4), "AmountSum"));
        // The command is added first and only then asked for its subreport document, which gets a
        // subreport kind of report before it is placed in the header.
        NewSubreportDocumentCommand newSub = (NewSubreportDocumentCommand) NewSubreportDocumentCommand.create(doc,
                "Detail Report");
        doc.addCommand(newSub);
        ReportDocument sub = (ReportDocument) newSub.getSubreportDocument();
        sub.createReport(ReportKind.subreportReportKind);
        doc.addCommand(InsertSubreportObjectCommand.create(doc, header, new TwipRect(0, 2800, 2880, 3400), sub, false,
                "Sub"));
        // Links the subreport to the Region formula under the name Pm-Region; after load one link
        // remains whose report field is named Region.
        doc.addCommand(NewSubreportLinkCommand.create(doc, "Pm-Region", region, null, sub));
        // The picture's storage is a directory in its own in-memory file system holding a CONTENTS
        // stream of four bytes; after load only that stream's presence is checked.
        DirectoryEntry picture = new POIFSFileSystem().getRoot().createDirectory("Picture");
        picture.createDocument("CONTENTS", new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
        doc.addCommand(InsertOleObjectCommand.create(doc, header, picture, 1, new TwipRect(0, 3600, 1440, 4320), "Logo",
                1));
        // Passed index -1; the test then reads the last record sort field, where this field is
        // expected.
        doc.addCommand(ChangeSortFieldsCommand.addField(doc, new SortField(amount, SortDirection.descending), -1));
        // A number pick list of 10 for North and 20 for South, with bounds 0 and 100 passed below;
        // after load the second pick value must be 20 and the maximum 100.
        PromptValueDataList regions = new PromptValueDataList(ValueType.numberType);
        regions.addValue(NumberValue.fromLong(10), "North");
        regions.addValue(NumberValue.fromLong(20), "South");
        doc.addCommand(NewParameterCommand.createNumberParameter(doc, "RegionId", "Pick a region", false, false, true,
                false, false, "", regions, NumberValue.fromLong(0), NumberValue.fromLong(100), SortMethod.noSort, false,
                false, ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE));
        // Taken after every insertion, right before saving, and must match the loaded report.
        int sections = def.getSectionCount();
        String path = new File(dir.toFile(), "regions.rpt").getPath();
        assertTrue(doc.saveDocument(path));

        ReportDocument loaded = ReportDocument.LoadDocument(path, DocumentAccessMode.READ_ONLY, false, noData(),
                Locale.US, NO_PROGRESS);
        ReportDefinition back = loaded.getReportDefinition();
        FormulaFieldDefinition formula = back.getFieldManager().getFormulaFieldByName("Region");
        assertNotNull(formula);
        assertEquals("\"North\"", formula.getFormulaText());
        assertEquals(1, back.getGroupCount());
        // The loaded group field is matched by name.
        assertEquals("Region", back.getGroupAreaPair(0).getGroupOptions().getGroupField().getName());
        assertEquals(sections, back.getSectionCount());
        TextObject title = (TextObject) back.getReportObjectByName("Title");
        assertEquals("Regional sales", title.getTextDefinition().getPlainText());
        FieldObject field = (FieldObject) back.getReportObjectByName("RegionField");
        // assertSame: the loaded field object refers to the very formula instance the loaded field
        // manager holds.
        assertSame(formula, field.getFieldDefinition());
        assertNotNull(back.getReportObjectByName("CrossTab"));
        assertTrue(back.getReportObjectByName("Frame") instanceof BoxObject);
        assertTrue(back.getReportObjectByName("Rule") instanceof LineObject);
        assertEquals("WhileReadingRecords; 5", back.getFieldManager().getFormulaFieldByName("Amount").getFormulaText());
        assertEquals(1, back.getFieldManager().getRunningTotalFieldCount());
        assertEquals("RunAmount", back.getFieldManager().getRunningTotalField(0).getName());
        assertEquals(SummaryOperation.sum, back.getFieldManager().getRunningTotalField(0).getOperation());
        // formula is the loaded Region formula, not the original region.
        assertEquals(formula, back.getFieldManager().getRunningTotalField(0).getEvalCondition().getField());
        assertSame(back.getGroupAreaPair(0), back.getFieldManager().getRunningTotalField(0).getResetCondition().getGroupPair());
        FieldDefinition sum = ((FieldObject) back.getReportObjectByName("AmountSum")).getFieldDefinition();
        assertEquals(SummaryOperation.sum, ((SummaryFieldDefinition) sum).getOperation());
        assertEquals("Detail Report", ((SubreportObject) back.getReportObjectByName("Sub")).getSubreportName());
        ParameterLinkObject links = ((SubreportObject) back.getReportObjectByName("Sub")).getParameterLinks();
        assertEquals(1, links.size());
        assertEquals("Region", links.getItem(0).getReportField().getName());
        OleObject logo = (OleObject) back.getReportObjectByName("Logo");
        assertNotNull(logo.getStorage().getEntry("CONTENTS"));
        SortField sort = (SortField) back.getRecordSortFields().get(back.getRecordSortFields().size() - 1);
        assertEquals("Amount", sort.getField().getName());
        assertEquals(SortDirection.descending, sort.getDirection());
        ParameterFieldDefinition regionId = back.getFieldManager().getParameterFieldByName("RegionId");
        assertEquals("Pick a region", regionId.getDefaultPromptText());
        assertEquals(2, regionId.getPickRowCount());
        // Index 1 is the second pick value, 20 for South.
        assertEquals(NumberValue.fromLong(20), regionId.getPickValue(1));
        assertEquals(NumberValue.fromLong(100), regionId.getMaxValue());
        loaded.dispose();
        doc.dispose();
    }
}
