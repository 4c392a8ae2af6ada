/*
 * Holds a chart's data part and carries it through a record archive. readChart loads a header
 * record, builds the part from whichever record id follows, stores it with setChartData and then
 * consumes a closing record; writeChart emits the same three steps in the same order. The count
 * and source kind written in the header come from the part, so getSourceKind, getDataCount and
 * hasDataTypes need chart data set before they are called.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.Set;

public abstract class FieldFormula {
    private FieldCollection dataSource;
    private ReportPartBase chartData;
    /**
     * Stays 0 unless a header record still has bytes left after the source kind.
     */
    private int chartType;

    FieldFormula(ReportDocument2 formulaForm) {
        this.dataSource = formulaForm;
        this.chartType = 0;
    }

    public FieldCollection getDataSource() {
        return this.dataSource;
    }

    public FieldSourceKind getSourceKind() {
        return this.chartData.getFormat();
    }

    public ReportPartBase getChartData() {
        return this.chartData;
    }

    void setChartData(ReportPartBase chartData) {
        this.chartData = chartData;
    }

    public int getDataCount() {
        return this.chartData.getLineWidth();
    }

    /**
     * Clears the part's cache and, when no data source was given, takes the part's document as the
     * source; with no part nothing happens.
     */
    public void prepare() {
        if (this.chartData != null) {
            this.chartData.clearCache();
            if (this.dataSource == null) {
                this.dataSource = this.chartData.getDocument();
            }
        }

    }

    public boolean isBlank() {
        return false;
    }

    public void addChartFields(Set resultTable, DependencyCollector dep) {
        if (this.chartData != null) {
            this.chartData.collectReferences(resultTable, dep);
        }

    }

    boolean hasDataTypes() {
        return this.chartData.isSectionBased();
    }

    void readChart(ITslvInputRecordArchive inp, ReportDocument2 doc) throws ReportException, ArchiveException {
        inp.loadRecord(284, 1792, 101);
        // The stored count and source-kind code are read only to move past them; after loading,
        // both are answered by the part itself.
        inp.loadInt32();
        FieldSourceKind.fromCode(inp.loadEnum());
        if (inp.getNBytesLeftInRecord() > 0) {
            this.chartType = inp.loadInt32();
        }

        inp.skipRestOfRecord();
        ReportPartBase part = null;
        // The id of the next record picks the reader for the part; one id is rejected as an
        // unsupported chart, and any unlisted id asserts and then throws.
        switch(inp.loadAnyRecord(new RecordInfo()).id) {
            case 287:
                part = ElementList2.create(inp, doc);
                break;
            case 290:
                part = GroupObject.fromReader(inp, doc);
                break;
            case 292:
                throw new ReportException(ReportDefinitionResources.getFactory(), "OlapChartsNotSupported");
            case 294:
                part = GridSource.readInstance(inp, doc);
                break;
            default:
                CrystalAssert.check(false, "Unexpected UnknownDataTypeForChart");
                throw new ReportException(ReportDefinitionResources.getFactory(), "UnknownDataTypeForChart");
        }

        this.setChartData(part);
        inp.loadRecord(285, 1792, 101);
        inp.skipRestOfRecord();
    }

    void writeChart(ITslvOutputRecordArchive outp, ReportDocument2 doc) throws ReportException, ArchiveException {
        int quantity = this.getDataCount();
        FieldSourceKind source = this.getSourceKind();
        // Field order must match readChart: count, source-kind code, chart type.
        outp.startRecord(284, 1792, 4);
        outp.storeInt32(quantity);
        outp.storeEnum(source.getCode());
        outp.storeInt32(this.chartType);
        outp.endRecord();
        this.chartData.write(outp, doc);
        outp.startRecord(285, 1792, 0);
        outp.endRecord();
    }
}
