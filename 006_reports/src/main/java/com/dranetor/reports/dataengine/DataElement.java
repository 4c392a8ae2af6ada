/*
 * Base for elements kept in a stream's element table. It records the owning report object, caches
 * that owner's analysis definition on first use, and keeps an index taken from the owner's grid
 * source whenever refreshIndex is called. readFrom picks the concrete type from the id of the next
 * record, and any type that is written must override writeTo.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

abstract class DataElement {
    private ReportObjectKey owner;
    private AnalysisObjectDefinition cachedDefinition;
    private boolean cached;
    private int index;

    ReportObjectKey getOwner() {
        return this.owner;
    }

    void setOwner(ReportObjectKey reportObjectKey) {
        this.owner = reportObjectKey;
    }

    /**
     * Computes the definition once and caches it. It needs an owner whose options object is an
     * AnalysisObject. A later setDefinition replaces the cached value.
     */
    AnalysisObjectDefinition getDefinition() {
        if (this.cachedDefinition != null) {
            return this.cachedDefinition;
        }
        AnalysisObjectDefinition fieldFormula = ((AnalysisObject)this.getOwner().getOptions()).getDefinition();
        this.setDefinition(fieldFormula);
        return fieldFormula;
    }

    void setDefinition(AnalysisObjectDefinition fieldFormula) {
        this.cachedDefinition = fieldFormula;
    }

    int getKind() {
        return 0;
    }

    void release() {
    }

    abstract boolean isValid();

    void setCached(boolean bl) {
        this.cached = bl;
    }

    boolean isCached() {
        return this.cached;
    }

    /**
     * Casts the owner's definition to GridSource. getIndex returns only the value stored by the
     * last refreshIndex, not a live one.
     */
    int getIndexValue() {
        return ((GridSource)this.owner.getDefinition()).getSectionIndex();
    }

    int getIndex() {
        return this.index;
    }

    void refreshIndex() {
        this.index = this.getIndexValue();
    }

    /**
     * Record id 70 gives a FormattedObject and id 76 a ChartElement. Any other id throws a
     * ReportException.
     */
    static DataElement readFrom(ITslvInputRecordArchive binaryReader, ReportDocument reportDocument) throws ReportException {
        switch (binaryReader.loadAnyRecord(new RecordInfo()).id) {
            case 70: {
                return FormattedObject.read(binaryReader, reportDocument);
            }
            case 76: {
                return ChartElement.read(binaryReader, reportDocument);
            }
        }
        throw new ReportException(DataEngineResources.getFactory(), "InvalidInstanceType");
    }

    /**
     * The base version only fails an assertion.
     */
    protected void writeTo(ITslvOutputRecordArchive binaryWriter, ReportDocument reportDocument) throws ReportException {
        CrystalAssert.check(false);
    }
}
