/*
 * Pairs a FieldDefinition with a SortDirection and can turn that pair into a processing-plan Sort
 * by looking the field up in a DPOMCollection. The field is always assigned through setField,
 * which registers this object as a dependent of that field. When the field is about to be deleted,
 * dependeeChanged drops it and passes the deletion on to this object's own listeners. There are
 * two persistence forms: a record form that stores the field through the report's field manager,
 * and a plain form that stores a presence flag, a FieldID and the direction. Each load method
 * reads in the order its save method writes.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.ISort;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.Set;

/**
 * Defines a sort field
 */
public class SortField extends CDObjectWithDependencies implements IDependeeChangedListener, ISort
{
    /**
     * A null field is allowed and means no field is set. Changes go through setField so that
     * dependency registration stays in step with this reference.
     */
    FieldDefinition field = null;
    SortDirection sortDirection = SortDirection.ascendingOrder;

    public SortField(FieldDefinition field,SortDirection direction ) {
        // setField is used rather than a direct assignment so that this object is registered as a
        // dependent of the new field.
        setField(field);
        sortDirection = direction;
    }

    public SortField(SortField sortField) {
        // The copy shares the same FieldDefinition instance and registers itself as a further
        // dependent of it.
        this(sortField.field,sortField.sortDirection);
    }

    public Sort createSort(DPOMCollection newDPOMCollection) throws DataProcessingException
    {
        Field clwField = null;
        // With no field the lookup is skipped, and the Sort is built with a null Field.
        if (field != null)
        {
            clwField = newDPOMCollection.findField(field);
        }
        return new Sort(clwField,sortDirection);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SortField:");
        sb.append( "<field=" + field + ">");
        sb.append( "<direction=" + sortDirection + ">");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final SortField test = (SortField) obj;
        // Fields are compared by reference, so two sort fields are equal only when they hold the
        // same FieldDefinition object and the same direction.
        return sortDirection == test.sortDirection && field == test.field;
    }
    @Override
    public int hashCode()
    {
        // The hash is the direction's hash plus 31 times the field's hash; a null field adds
        // nothing, so it hashes the same as the direction alone.
        int result;
        result = sortDirection.hashCode();
        if (field != null)
        {
            result += 31 * field.hashCode();
        }
        return result;
    }

    public void clearField()
    {
        setField(null);
    }

    @Override
    public void dependeeChanged(Object dependee, ChangeType changeType, Object hint)
    {
        // Only a pending deletion of the current field matters here; every other change type, or a
        // change to some other dependee, is ignored.
        if (changeType == ChangeType.toBeDeleted && dependee == field)
        {
            setField(null);
            // The field is cleared before listeners are notified, so they see this sort field
            // without its field.
            notifyChanged(ChangeType.toBeDeleted);
        }
    }

    @Override
    public FieldDefinition getField() { return field; }
    void setField(FieldDefinition newField)
    {
        // swapDependee returns the reference to store, and updates the registration from the old
        // field to the new one.
        field = FieldDefinition.swapDependee(field, newField, this);
    }
    @Override
    public SortDirection getSortDirection() { return sortDirection; }
    void setSortDirection(SortDirection newSortDirection)
    {
        sortDirection = newSortDirection;
    }

    public void collectFieldDependencies(Set<FieldDefinition> fieldsSoFar,
            DependencyFieldSetOptions options)
    {
        // Delegates to FieldDefinition, with the field possibly null.
        FieldDefinition.buildDependencySet(field, fieldsSoFar, options);
    }

    public void saveRecord(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        // The record id and schema version written here must match the ones that loadRecord
        // expects, or loading fails.
        archive.startRecord(0x1F88, SavedDataSchema.sortSchema.getVersion(), 1);
        reportDefinition.getFieldManager().saveFieldDefinition(field, archive);
        archive.storeEnum(sortDirection.value());
        archive.endRecord();
    }

    public static SortField loadRecord(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(0x1F88, SavedDataSchema.sortSchema.getVersion(), 8003);
        FieldDefinition loadedField = reportDefinition.getFieldManager().loadFieldDefinition(archive);
        SortDirection sortDirection = SortDirection.fromInt(archive.loadEnum());
        archive.skipRestOfRecord();
        return new SortField(loadedField,sortDirection);
    }

    public void save(IOutputArchive archive, ReportDefinitionModel model) throws SaveLoadException, ArchiveException
    {

        // A presence flag comes first, so load knows whether a FieldID follows.
        boolean hasField = field != null;
        archive.storeBoolean(hasField);
        try
        {
            if (hasField)
            {
                FieldID    fieldID = field.getFieldID();
                FieldID.save(fieldID, archive);
            }
        } catch (NotImplementedException nie)
        {
            // A NotImplementedException raised while getting or saving the field ID is rethrown as
            // a SaveLoadException.
            throw new SaveLoadException("JRC00001462", "", ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex", nie);
        }
        archive.storeEnum(sortDirection.value());
    }
    public static SortField load(IInputArchive archive, ReportDefinitionModel model) throws SaveLoadException, ArchiveException
    {
        // The model's definition context is cast to FieldManagerBase, so any other kind of context
        // fails here with a ClassCastException.
        FieldManagerBase defCtx = (FieldManagerBase)model.getDefinitionContext();
        boolean hasField = archive.loadBoolean();
        FieldDefinition loadedField = null;
        if (hasField)
        {
            FieldID fid = FieldID.load(archive);
            // The field is resolved by ID in the model's context, which must be a
            // FieldManagerBase.
            loadedField = defCtx.getFieldDefinition(fid);
        }
        // The direction is read last, matching its position after the optional FieldID in save.
        SortDirection sortDirection = SortDirection.fromInt(archive.loadEnum());
        return new SortField(loadedField,sortDirection);
    }
}
