/*
 * Pairs a field with a sort direction and refuses to build one whose direction or field is null,
 * or whose field holds blob or memo values. It is saved as one tagged record in which the field is
 * written by an IFieldSerializer, such as a processing plan, followed by the direction code.
 * Loading reads the same record through the serializer and rebuilds the sort through the
 * constructor, so the same checks apply to archived sorts.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.ISort;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;

public final class Sort implements ISort {

    public Sort(Field field, SortDirection direction) throws DataProcessingException {
        this.field = field;
        this.direction = direction;
        this.validate();
    }

    /**
     * Checks run in the order direction, field, sortability; the null check on the field must
     * precede isSortable, which calls a method on it.
     */
    private void validate() throws DataProcessingException {
        if (this.direction == null) {
            throw new DataProcessingException("JRC00003386", null, DataProcessingResources.getFactory(), "InvalidSortDirection");
        }
        if (this.field == null) {
            throw new DataProcessingException("JRC00003387", null, DataProcessingResources.getFactory(), "InvalidSortField");
        }
        if (!isSortable(this.field)) {
            throw new DataProcessingException("JRC00003388", null, DataProcessingResources.getFactory(), "CannotSortOnBlobOrMemoField");
        }
    }

    /**
     * Expects a non-null field; a field whose value type is neither blob nor memo counts as
     * sortable.
     */
    public static boolean isSortable(Field field) {
        ValueType vt = field.getValueType();
        return !vt.isBlob() && !vt.isMemo();
    }

    public Field getField() {
        return this.field;
    }

    public SortDirection getSortDirection() {
        return this.direction;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed.
        if (this.hashCache == 0) {
            int result = 1;
            result = 31 * result + EqualsUtil.getHashCode((Object) this.field);
            result = 31 * result + EqualsUtil.getHashCode((Object) this.direction);
            this.hashCache = result;
        }
        return this.hashCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;
        final Sort other = (Sort) obj;
        return EqualsUtil.areEqual(this.field, other.field) && EqualsUtil.areEqual(this.direction, other.direction);
    }

    /**
     * The serializer must match the one used when loading, since it decides how the field maps to
     * stored values.
     */
    public void save(ITslvOutputRecordArchive saveArchive, IFieldSerializer fieldSerializer) throws SaveLoadException {
        saveArchive.startRecord(41, 3072, 4);
        fieldSerializer.writeField(this.field, saveArchive);
        saveArchive.storeEnum(this.direction.value());
        saveArchive.endRecord();
    }

    public static Sort load(ITslvInputRecordArchive loadArchive, IFieldSerializer fieldSerializer) throws SaveLoadException {
        loadArchive.loadNextRecord(41, 3072, 6);
        // When the stored field index is -1 the plan serializer returns null, and the constructor
        // then rejects it as an invalid sort field, which surfaces as SaveLoadException.
        Field sortField = fieldSerializer.readField(loadArchive);
        SortDirection sortDirection = SortDirection.fromInt(loadArchive.loadEnum());
        loadArchive.skipRestOfRecord();
        try {
            return new Sort(sortField, sortDirection);
        } catch (DataProcessingException e) {
            throw new SaveLoadException("JRC00003389", null, e);
        }
    }

    private final Field field;
    private final SortDirection direction;
    private int hashCache = 0;
}
