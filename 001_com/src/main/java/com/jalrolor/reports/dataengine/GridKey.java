/*
 * Identifies one value grid of an analysis object by that object, an index, a depth and a data
 * source, and serves as a hash key that can be written to and restored from a record archive. Keys
 * over different data source instances still count as equal when they share a root source and
 * either the object has a valid grid or its definition is a cross-tab grid definition that has
 * data. In every case the parameter values must match by count and by identity. hashCode uses only
 * index, depth and root source, and equals requires each of these to match, so equal keys hash
 * alike.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectReference;

public final class GridKey {

    private AnalysisObject analysisObject;

    private int index;

    private int depth;

    /**
     * Compared by identity in equals, and its root source feeds both equals and hashCode; after
     * load it is null when the stored data source index is out of range.
     */
    private AbstractDataSource dataSource;

    /**
     * Empty key for load, which sets every field through read.
     */
    GridKey() {
    }

    GridKey(AnalysisObject analysisObject, int index, int depth, AbstractDataSource dataSource) {
        this.analysisObject = analysisObject;
        this.index = index;
        this.depth = depth;
        this.dataSource = dataSource;
    }

    @Override
    public int hashCode() {
        // The terms are summed, so index and depth can swap places: index 2, depth 1 and index 1,
        // depth 2 over one root both give 31 + 62 + 31 + 31 × the root's identity hash, and equals
        // then tells them apart.
        return 31 + (31 * this.index) + (31 * this.depth) + (31 * System.identityHashCode(this.dataSource.getRootSource()));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GridKey)) {
            return false;
        }
        GridKey key = (GridKey) obj;
        if (this.index != key.index) {
            return false;
        }
        if (this.depth != key.depth) {
            return false;
        }
        if (this.analysisObject != key.analysisObject) {
            return false;
        }
        // Distinct data source instances match only through a shared root source; for an object
        // without a valid grid, its grid definition must also be a cross-tab grid definition that
        // has data.
        if (this.dataSource != key.dataSource) {
            if (this.dataSource.getRootSource() != key.dataSource.getRootSource()) {
                return false;
            }
            if (!this.analysisObject.hasValidGrid()) {
                if (!(this.analysisObject.getValueGridDefinition() instanceof CrossTabValueGridDefinition)) {
                    return false;
                }
                if (!((CrossTabValueGridDefinition) this.analysisObject.getValueGridDefinition()).hasData()) {
                    return false;
                }
            }
        }
        // Both data sources must return ParameterViewState parameters, or the casts throw
        // ClassCastException. The value sets are compared by reference, position by position, and
        // two empty lists pass straight to true.
        ParameterViewState parameters = (ParameterViewState) this.dataSource.getParameters();
        ParameterViewState otherParameters = (ParameterViewState) key.dataSource.getParameters();
        if (parameters.getParameterValuesCount() != otherParameters.getParameterValuesCount()) {
            return false;
        }
        for (int i = 0; i < parameters.getParameterValuesCount(); i++) {
            if (parameters.getParameterValues(i) != otherParameters.getParameterValues(i)) {
                return false;
            }
        }
        return true;
    }

    public int getIndex() {
        return this.index;
    }

    void setIndex(int i) {
        this.index = i;
    }

    int getDepth() {
        return this.depth;
    }

    void setDepth(int i) {
        this.depth = i;
    }

    public AnalysisObject getAnalysisObject() {
        return this.analysisObject;
    }

    void setAnalysisObject(AnalysisObject analysisObject) {
        this.analysisObject = analysisObject;
    }

    AbstractDataSource getDataSource() {
        return this.dataSource;
    }

    void setDataSource(AbstractDataSource archiveContext) {
        this.dataSource = archiveContext;
    }

    private void read(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        // The fields follow in the order save writes them: object reference, data source index,
        // index, depth.
        iTslvInputRecordArchive.readRecordInfoAt(99, 1793, 99);
        ReportObjectReference from = ReportObjectReference.load(iTslvInputRecordArchive);
        int unsignedShort = iTslvInputRecordArchive.readUnsignedShort();
        int iReadLength = iTslvInputRecordArchive.readLength();
        int unsignedByte = iTslvInputRecordArchive.readByte();
        iTslvInputRecordArchive.endRecord();
        DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl) reportDocument.getDataSourceManager();
        AbstractDataSource fromDataSource = null;
        // An index outside the manager's range leaves the data source null rather than failing the
        // load.
        if (unsignedShort >= 0 && unsignedShort < dataSourceManager.size()) {
            fromDataSource = (AbstractDataSource) dataSourceManager.getDataSource(unsignedShort);
        }
        ReportObject reportObject = reportDocument.getReportDefinition().getReportObject(from);
        // The reference must resolve to an AnalysisObject; otherwise a SaveLoadException ends the
        // load before any field is set.
        if (reportObject == null) {
            throw new SaveLoadException(DataEngineResources.getFactory(), "NoReportObjectForGridKey");
        }
        if (!(reportObject instanceof AnalysisObject)) {
            throw new SaveLoadException(DataEngineResources.getFactory(), "GridKeyNotForChartOrMap");
        }
        setIndex(iReadLength);
        setDepth(unsignedByte);
        setDataSource(fromDataSource);
        setAnalysisObject((AnalysisObject) reportObject);
    }

    public static GridKey load(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        GridKey key = new GridKey();
        key.read(iTslvInputRecordArchive, reportDocument);
        return key;
    }

    public void save(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        iTslvOutputRecordArchive.writeRecordInfo(99, 1793, 4);
        this.analysisObject.getReportDefinition().getObjectReference(this.analysisObject).save(iTslvOutputRecordArchive);
        // The data source is stored as its position in the document's data source manager, so it
        // must be registered there; read maps the position back through the same manager.
        int iIndexOf = ((DataSourceManagerImpl) reportDocument.getDataSourceManager()).indexOf((IDataSource) this.dataSource);
        CrystalAssert.assertTrue(iIndexOf >= 0);
        iTslvOutputRecordArchive.writeCount(iIndexOf);
        iTslvOutputRecordArchive.writeTag(this.index);
        iTslvOutputRecordArchive.writeInt(this.depth);
        iTslvOutputRecordArchive.endRecord();
    }
}
