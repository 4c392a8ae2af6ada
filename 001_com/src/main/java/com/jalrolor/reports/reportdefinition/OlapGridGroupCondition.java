/*
 * Groups grid data on an OLAP generation field, which it also reports as both the sort field and
 * the field definition. It watches that field as a dependee and drops it on change code 2, and
 * reset clears it the same way through setGenerationField. readCondition and writeCondition use
 * two records, 221 holding the field and 222 left empty, and that order must match between them.
 * The generic load and save overloads throw UnsupportedOperationException. The dimension and
 * selection save info are plain stored values with no logic here.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridGroupCondition extends GridGroupCondition implements IDependeeChangedListener {

    private OlapGenerationFieldDefinition generationField = null;

    private SofaDimension dimension = null;

    private OlapDimensionSelectionSaveInfo selectionSaveInfo = null;

    @Override
    public FieldDefinition getSortFieldDefinition() {
        return this.generationField;
    }

    @Override
    public FieldDefinition getFieldDefinition() {
        return this.generationField;
    }

    OlapGenerationFieldDefinition getGenerationField() {
        return this.generationField;
    }

    void setGenerationField(OlapGenerationFieldDefinition definition) {
        // Stores whatever FieldDefinition.swapDefinition returns for the old and new field, with
        // this condition passed in. Every change to the field, including clearing it, goes through
        // here.
        this.generationField = (OlapGenerationFieldDefinition)FieldDefinition.swapDefinition(this.generationField, definition, this);
    }

    void setSelectionSaveInfo(OlapDimensionSelectionSaveInfo selectionSaveInfo) {
        if (selectionSaveInfo == this.selectionSaveInfo) {
            return;
        }
        this.selectionSaveInfo = selectionSaveInfo;
    }

    OlapDimensionSelectionSaveInfo getSelectionSaveInfo() {
        return this.selectionSaveInfo;
    }

    void setDimension(SofaDimension dimension) {
        this.dimension = dimension;
    }

    SofaDimension getDimension() {
        return this.dimension;
    }

    // Drops the generation field when it reports change type 2.
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object data) {
        // Changes from any other dependee, and any other change code, are ignored.
        if (dependee == this.generationField) {
            switch (changeType.getCode()) {
                case 2:
                    this.setGenerationField((OlapGenerationFieldDefinition)null);
                    break;
            }
        }

    }

    @Override
    void readCondition(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException {
        archive.startRecord(221, 1792, 101);
        // Expects a condition with no field yet, so a reused condition must be reset before
        // reading into it.
        CrystalAssert.assertTrue(this.generationField == null);
        FieldDefinition definition = reportDefinition.getFieldManager().readField(archive);
        // The field manager can return any FieldDefinition. Only a generation field is valid here,
        // and the cast below relies on that.
        CrystalAssert.assertTrue(definition instanceof OlapGenerationFieldDefinition);
        this.setGenerationField((OlapGenerationFieldDefinition)definition);
        archive.endRecord();
        // Record 222 is opened and closed without reading anything, matching the empty record that
        // writeCondition emits.
        archive.startRecord(222, 1792, 101);
        archive.endRecord();
    }

    @Override
    void writeCondition(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException {
        archive.startRecord(221, 1792, 1);
        // The field is written through the field manager, the counterpart of readField in
        // readCondition.
        context.getFieldManager().writeField(this.generationField, archive);
        archive.endRecord();
        archive.startRecord(222, 1792, 0);
        archive.endRecord();
    }

    @Override
    public void load(IInputArchive archive, IFieldManager fieldManager, GridGroup group) throws SaveLoadException, ArchiveException {
        // Only the record-archive path, readCondition and writeCondition, is supported for this
        // condition.
        throw new UnsupportedOperationException();
    }

    @Override
    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        throw new UnsupportedOperationException();
    }

    @Override
    void reset() {
        // Clears through the setter so the old field goes through swapDefinition like any other
        // change.
        this.setGenerationField((OlapGenerationFieldDefinition)null);
    }
}
