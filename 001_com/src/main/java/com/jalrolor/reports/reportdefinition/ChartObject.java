/*
 * Represents a chart placed in a report section: a report object whose definition is a
 * ChartDefinition that holds a ChartStyle and a value grid. createChart builds a new chart from a
 * section, a grid type, a chart type and a size, while loadChartObject and loadContentsFrom
 * rebuild one from an archive. Two serial formats are kept in step: saveContentsIn pairs with
 * loadContentsFrom, and writeRecord pairs with loadWithHeader. Each build or load path sets the
 * definition first and the section after it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ChartObject extends AnalysisObject
{
    static final String graphTypeName = "Graph";
    /**
     * Fixed 1440 by 1440 twip size, written by both save paths; loading reads a stored size back
     * but drops it, so this final field always keeps its constructor value.
     */
    private final TwipSize defaultSize;
    
    /**
     * Used by loadChartObject and createChart, which both set the definition afterwards.
     */
    ChartObject(final Section parentSection) {
        super(parentSection);
        this.defaultSize = new TwipSize(1440, 1440);
    }
    
    ChartObject(final Section parentSection, final ChartDefinition chartDefinition) {
        super(parentSection, chartDefinition);
        this.defaultSize = new TwipSize(1440, 1440);
        if (parentSection != null) {
            this.getName();
        }
    }
    
    @Override
    public boolean isChart() {
        return true;
    }
    
    /**
     * Casts the base definition, so it returns null while no definition is set; refreshReferences
     * checks for that case.
     */
    public ChartDefinition getChartDefinition() {
        return (ChartDefinition)super.getDefinition();
    }
    
    /**
     * Throws NullPointerException if called before a definition is set.
     */
    public ChartStyle getChartStyle() {
        return this.getChartDefinition().getStyle();
    }
    
    @Override
    public void saveContentsIn(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException, NotImplementedException {
        super.saveContentsIn(outputArchive);
        this.getChartDefinition().writeArchive(outputArchive);
        this.defaultSize.saveContentsIn(outputArchive);
    }
    
    @Override
    void loadContentsFrom(final IInputArchive inputArchive, final IReportObjectContainer reportObjectContainer) throws ArchiveException, SaveLoadException {
        // Only a Section may hold a chart, because the section is read back from the container
        // reference after the base load.
        CrystalAssert.assertTrue(reportObjectContainer instanceof Section);
        super.loadContentsFrom(inputArchive, reportObjectContainer);
        final Section section = this.containerRef.getSection();
        final ReportDefinition reportDefinition = this.getReportDefinition();
        // A fresh definition tied to this report is read from the archive and replaces any
        // previous one.
        final ChartDefinition definition = new ChartDefinition(reportDefinition);
        definition.readArchive(inputArchive);
        this.setDefinition(definition);
        // Setting the section again attaches the object to that section's area pair.
        this.setSection(section);
        // Reads the trailing size so the archive position matches what saveContentsIn wrote; the
        // result is discarded.
        TwipSize.LoadFrom(inputArchive);
    }
    
    /**
     * Creates an empty chart in the section, then fills it from the record archive through
     * loadWithHeader.
     */
    static ReportObject loadChartObject(final ITslvInputRecordArchive inputRecordArchive, final ReportDefinition archiveContext, final Section section) throws SaveLoadException, ArchiveException {
        final ChartObject chartObject = new ChartObject(section);
        chartObject.loadWithHeader(inputRecordArchive, archiveContext, section);
        return chartObject;
    }
    
    @Override
    void writeRecord(final ITslvOutputRecordArchive outputRecordArchive, final ReportDefinition archiveContext) throws SaveLoadException, ArchiveException {
        // Record 180 holds the base record fields plus the default size; record 181 written empty
        // at the end closes the chart, and loadWithHeader expects that same layout.
        outputRecordArchive.startRecord(180, 1792, 2);
        super.writeRecord(outputRecordArchive, archiveContext);
        this.defaultSize.store(outputRecordArchive);
        outputRecordArchive.endRecord();
        super.writeProperties(outputRecordArchive, archiveContext);
        this.getChartDefinition().saveToArchive(outputRecordArchive, archiveContext);
        outputRecordArchive.startRecord(181, 1792, 0);
        outputRecordArchive.endRecord();
    }
    
    @Override
    void loadWithHeader(final ITslvInputRecordArchive inputRecordArchive, final ReportDefinition archiveContext, final Section section) throws SaveLoadException, ArchiveException {
        super.loadWithHeader(inputRecordArchive, archiveContext, section);
        // Consumes the size that writeRecord stored inside record 180; the value is not kept.
        TwipSize.Load(inputRecordArchive);
        inputRecordArchive.endRecord();
        super.loadContainer(inputRecordArchive, archiveContext, section);
        inputRecordArchive.startRecord(296, 1792, 181);
        // The definition is built with the size that the base load gave this object.
        final ChartDefinition chartDefinition = ChartDefinition.fromArchive(inputRecordArchive, archiveContext, this.getSize());
        // Expects the empty closing record 181 written at the end of writeRecord.
        inputRecordArchive.startRecord(181, 1792, 101);
        inputRecordArchive.endRecord();
        // Definition first, then section, as in createChart; after that the chart is registered
        // with the report's analysis objects.
        this.setDefinition(chartDefinition);
        this.setSection(section);
        archiveContext.registerAnalysisObject(this);
    }
    
    @Override
    void refreshReferences() {
        // Reassigning the current section reattaches the object; ensureReportDefinition is skipped
        // while no definition exists.
        this.setSection(this.getSection());
        if (this.getChartDefinition() != null) {
            this.getChartDefinition().ensureReportDefinition();
        }
    }
    
    @Override
    protected String getDefaultBaseName() {
        return "Graph";
    }
    
    @Override
    protected int getSerialType() {
        return 11;
    }
    
    /**
     * Returns null for a null section. Otherwise the style gets the chart type, and the definition
     * gets that style plus a new value grid of the requested type. The object receives the
     * finished definition before it is placed in the section.
     */
    static ChartObject createChart(final Section section, final ValueGridType valueGridType, final ChartType chartType, final TwipSize size) {
        if (section == null) {
            return null;
        }
        final ReportDefinition reportDefinition = section.getReportDefinition();
        final ValueGridDefinition valueGridDefinition = ValueGridDefinition.create(valueGridType, reportDefinition);
        final ChartStyle chartStyle = new ChartStyle(reportDefinition, size);
        final ChartObject chartObject = new ChartObject(section);
        final ChartDefinition chartDefinition = new ChartDefinition(reportDefinition);
        chartStyle.setChartType(chartType);
        chartDefinition.setStyle(chartStyle);
        chartDefinition.setValueGrid(valueGridDefinition);
        chartObject.setDefinition(chartDefinition);
        chartObject.setSection(section);
        return chartObject;
    }
}
