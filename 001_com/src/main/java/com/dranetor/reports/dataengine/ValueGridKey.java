/*
 * Identifies one value grid by report object, grid index and data context, and can write itself to
 * a record archive and read itself back. Two keys are the same grid when they share index and
 * report object and either share the data context or, with ordering enabled, share its root
 * source. In both cases the contexts' parameters must also match. The static and instance checks
 * read settings off the report object: ordering, first-pass calculation, per-record grids and
 * flagged summaries.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectReference;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;

public final class ValueGridKey
{
    private int gridIndex;
    private ReportObject reportObject;
    private ReportDataContext dataSource;
    
    public ValueGridKey(final ReportObject reportObject, final int gridIndex, final IDataSource dataSource) {
        // The source is cast to ReportDataContext, so any other IDataSource throws
        // ClassCastException here.
        this(reportObject, gridIndex, (ReportDataContext)dataSource);
    }
    
    public ValueGridKey(final ReportObject reportObject, final int gridIndex, final ReportDataContext dataSource) {
        // Only analysis and grid objects are accepted; anything else is refused before any field
        // is set.
        final boolean isAnalysis = reportObject instanceof AnalysisObject;
        final boolean isGrid = reportObject instanceof GridObject;
        if (!isAnalysis && !isGrid) {
            throw new IllegalArgumentException("Programming error, unsupported report object!");
        }
        this.reportObject = reportObject;
        this.gridIndex = gridIndex;
        this.dataSource = dataSource;
    }
    
    /**
     * Works only for analysis objects and cross tabs, so a GridObject that is not a CrossTabObject
     * passes the constructor but makes this method throw.
     */
    static boolean isOrderingEnabled(final ReportObject reportObject) {
        if (reportObject instanceof AnalysisObject) {
            return ((AnalysisObject)reportObject).isOrderingEnabled();
        }
        if (reportObject instanceof CrossTabObject) {
            return ((CrossTabObject)reportObject).isGridOrderingEnabled();
        }
        throw new IllegalArgumentException("Programming error, unsupported report object type!");
    }
    
    /**
     * True when the object's grid can be calculated in the first pass, so that ValueGridManager
     * first asks the totaller factory that ReportDataContext registered for it (cross tabs and
     * visualizations). Other objects are calculated in the second pass only.
     */
    static boolean usesCrossTabLayout(final ReportObject reportObject) {
        if (reportObject instanceof CrossTabObject) {
            return ((CrossTabObject)reportObject).canCalculateInFirstPass();
        }
        if (reportObject instanceof VisualizationObject) {
            return ((VisualizationObject)reportObject).canCalculateInFirstPass();
        }
        return false;
    }
    
    /**
     * True for a detail value grid drawn for each record (one grid per row of data).
     * ValueGridManager rebuilds such a grid on every call and never caches or saves it.
     * Cross tabs and other grid objects have no such grid.
     */
    boolean usesRowLayout() {
        if (this.reportObject instanceof AnalysisObject) {
            return ((AnalysisObject)this.reportObject).getValueGridDefinition().isForEachRecord();
        }
        return false;
    }
    
    /**
     * Whether a flag is set on the object's summaries: for an analysis object, one of its detail
     * value grid's summary field flags; for a cross tab, a flagged (while-printing-records) formula
     * among the dependencies of its summaries and groups.
     */
    boolean isSummaryFlagSet() {
        if (this.reportObject instanceof AnalysisObject) {
            final ValueGridDefinition grid = ((AnalysisObject)this.reportObject).getValueGridDefinition();
            if (grid instanceof DetailValueGridDefinition) {
                final DetailValueGridDefinition detailGrid = (DetailValueGridDefinition)grid;
                for (int i = 0; i < detailGrid.getSummaryFieldFlagCount(); i++) {
                    if (detailGrid.getSummaryFieldFlag(i)) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (this.reportObject instanceof CrossTabObject) {
            return ((CrossTabObject)this.reportObject).getGridDefinition().hasFlaggedFormulaDependency();
        }
        throw new IllegalArgumentException("Programming error, unsupported report object type!");
    }
    
    public boolean isOrderingEnabledForReport() {
        return isOrderingEnabled(this.reportObject);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ValueGridKey)) {
            return false;
        }
        final ValueGridKey valueGridKey = (ValueGridKey)o;
        if (this.gridIndex != valueGridKey.gridIndex) {
            return false;
        }
        // Report objects are compared by identity, not by equals.
        if (this.reportObject != valueGridKey.reportObject) {
            return false;
        }
        // Different data contexts still match when they come from the same root source and the
        // report object has ordering enabled; otherwise the keys differ even when their parameters
        // are equal.
        if (this.dataSource != valueGridKey.dataSource) {
            if (this.dataSource.getRootSource() != valueGridKey.dataSource.getRootSource()) {
                return false;
            }
            if (!this.isOrderingEnabledForReport()) {
                return false;
            }
        }
        // Parameters decide the last step in both cases; when both keys hold the same context
        // object, both sides pass that context's own parameters.
        final DataSourceParameters state = this.dataSource.getParameters();
        final DataSourceParameters state2 = valueGridKey.dataSource.getParameters();
        return EqualsUtil.areEqual(state, state2);
    }
    
    @Override
    public int hashCode() {
        // Uses only the grid index and the report object, so keys that are equal under the
        // data-source rules above still hash alike; for example, grid index 2 gives 46 plus the
        // object's hash.
        return 23 * this.gridIndex + this.reportObject.hashCode();
    }
    
    public int getGridIndex() {
        return this.gridIndex;
    }
    
    public int getLocalIndex() {
        // Converts the report-wide index to one relative to the context's first record: grid index
        // 12 with a record offset of 10 gives 2.
        return this.gridIndex - this.dataSource.getRecordOffset();
    }
    
    public ReportObject getReportObject() {
        return this.reportObject;
    }
    
    public ReportDataContext getDataSource() {
        return this.dataSource;
    }
    
    public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException {
        final IReportDefinition definition = this.reportObject.getDefinition();
        final ReportObjectReference reportObjectReference = definition.getReportObjectReference(this.reportObject);
        // The data context is stored by its position in the document's data source manager, which
        // must be a DataSourceManager for the cast to hold.
        final int sourceIndex = ((DataSourceManager) definition.getReportDocument().getDataSourceManager()).indexOfDataSource(this.dataSource);
        // Write order is reference, grid index, source index; load reads the same three items in
        // that order, so the two methods must change together.
        reportObjectReference.save(tslvOutputRecordArchive);
        tslvOutputRecordArchive.storeInt32(this.gridIndex);
        tslvOutputRecordArchive.storeInt32(sourceIndex);
    }
    
    public static ValueGridKey load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        final ReportObjectReference reference = ReportObjectReference.load(tslvInputRecordArchive);
        final int gridIndex = tslvInputRecordArchive.loadInt32();
        final int sourceIndex = tslvInputRecordArchive.loadInt32();
        // The report object is found again by its saved reference and the data context by the
        // saved index, and the rebuilt key passes the same report-object check as any new key.
        final ReportObject reportObject = reportDocument.getReportDefinition().getReportObjectByReference(reference);
        return new ValueGridKey(reportObject, gridIndex, (ReportDataContext)((DataSourceManager) reportDocument.getDataSourceManager()).getDataSourceAt(sourceIndex));
    }
}
