/*
 * Base item that holds one field definition and writes or reads it as a single archive record
 * through the supplied serializer. Subclasses wrap this record inside their own and add data after
 * it.
 */
package com.dranetor.reports.saveddata.offsetmanager;

import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public abstract class FieldItem
{
    /**
     * Field definition.
     */
    protected Field field = null;

    /**
     * Leaves field null until loadField fills it.
     */
    FieldItem() { }

    /**
     * Constructor.
     * @param inField Field definition.
     */
    FieldItem(Field inField)
    {
        this.field = inField;
    }

    /**
     * Get the field definition.
     * @return Field definition.
     */
    public Field getField()
    {
        return field;
    }

    protected void saveField(ITslvOutputRecordArchive outArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
    	// The serializer writes the field inside this record, so readField in loadField must
    	// consume the same bytes.
    	outArchive.startRecord(3012, 3072, 4);
        serializer.writeField(field, outArchive);
        outArchive.endRecord();
    }

    protected void loadField(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
            inArchive.loadNextRecord(3012, 3072, 3023);

            // Replaces any existing field with the one read back.
            this.field = serializer.readField(inArchive);

            inArchive.skipRestOfRecord();
    }

    /**
     * Hashes the field definition only, so equal items hash alike.
     */
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + EqualsUtil.getHashCode(this.field);
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        // Only an exact class match counts; the field definitions are then compared.
        if ((obj == null) || (obj.getClass() != this.getClass())) return false;

        FieldOffsetItem rhs = (FieldOffsetItem)obj;
        return EqualsUtil.areEqual(this.field, rhs.field);

    }
}
