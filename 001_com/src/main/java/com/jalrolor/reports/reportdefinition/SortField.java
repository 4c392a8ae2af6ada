/*
 * Pairs a field definition with a sort direction and tracks the field as a dependency, so that the
 * pair reacts when that field is deleted. setField routes every change of field through
 * FieldDefinition.swapDefinition, with this object as the dependent. Two archive formats are
 * supported. save and load write a tagged record, with the field handled by the field manager.
 * saveField and loadField write a presence flag, the field ID and the direction code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * Represents a sort criterion (for the <sort> expression.)  This is a <sort field, sort direction> pair.
 */
public class SortField extends CDObjectWithDependencies implements IDependeeChangedListener
{
    FieldDefinition field = null;
    SortDirection direction = SortDirection.ascending;
    
    private SortField()
    {
    }
    
    public SortField(FieldDefinition field, SortDirection direction)
    {
        // Goes through setField rather than a plain assignment, so that even the first field
        // passes through FieldDefinition.swapDefinition.
        setField(field);
        this.direction = direction;
    }

    public SortField(SortField other)
    {
    	// The copy shares the same field and direction objects and registers itself through
    	// setField, like any new instance.
    	this(other.field, other.direction);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("SortField:");
        
        sb.append("<field=" + field + ">");
        sb.append("<direction=" + direction + ">");
        
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o2)
    {
        boolean equal = false;
        
        if ((o2 != null) && (this.getClass() == o2.getClass()))
        {
            SortField sf2 = (SortField)o2;
            // Both parts are compared by identity; this works for direction because
            // SortDirection.fromCode returns shared instances for known codes.
            equal = ((this.direction == sf2.direction)
                    && (this.field == sf2.field));
        }
        
        return equal;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: equal pairs hold the same objects and so get the same hash. A
        // null field adds nothing; for example, ascending with no field hashes to ascending's own
        // hash.
        int hashCode = direction.hashCode();
        if (field != null)
        {
            hashCode += 31 * field.hashCode();
        }
        return hashCode;
    }
    
    public void clearField()
    {
        setField(null);
    }
    
    @Override
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object parm)
    {
        // Only the deletion of the current field matters: the field is dropped, and this object's
        // own dependents are told it is deleted, passing the deletion on.
        if (changeType == ChangeType.DELETED && dependee == field)
        {
            setField(null);
            notifyDependentsOfType(ChangeType.DELETED);
        }
    }
    
    public FieldDefinition getField()
    {
        return field;
    }
    
    void setField(FieldDefinition field)
    {
        this.field = FieldDefinition.swapDefinition(this.field, field, this);
    }
    
    public SortDirection getDirection()
    {
        return direction;
    }
    
    void setDirection(SortDirection direction)
    {
        // Unlike setField, changing the direction notifies no one.
        this.direction = direction;
    }

    public void addDependencies(Set set, DependencyFieldSetOptions dfso)
    {
        // Adds the field's dependencies to set through FieldDefinition.buildDependencyFieldSet; a
        // null field is passed as is.
        FieldDefinition.buildDependencyFieldSet(field, set, dfso);
    }
    
    public void save(ITslvOutputRecordArchive oar, IReportDefinition iardd)
        throws SaveLoadException, ArchiveException
    {
        // Record tag 41 with the V0700 schema. The report's field manager writes the field, then
        // the direction code follows, and load reads them back in that order.
        oar.writeRecordInfo(41, SavedDataSchema.V0700_SCHEMA.getValue(), 1);
        iardd.getFieldManager().writeField(field, oar);
        oar.writeLength(direction.getCode());
        oar.endRecord();
    }

    public static SortField load(ITslvInputRecordArchive oar, IReportDefinition iardd) 
        throws SaveLoadException, ArchiveException
    {
        oar.readRecordInfoAt(41, SavedDataSchema.V0700_SCHEMA.getValue(), 2);
        FieldDefinition field = iardd.getFieldManager().readField(oar);
        // An unknown direction code trips the assert in SortDirection.fromCode.
        SortDirection direction = SortDirection.fromCode(oar.readCount());
        oar.endRecord();
        
        return new SortField(field, direction);
    }
          
        
    /**
     * Save SortField information
     */
    public  void saveField(IOutputArchive oar, ReportDefinition r)
        throws SaveLoadException, ArchiveException
    {
        boolean definitionExists = field != null;
        // The flag tells loadField whether a field ID follows. With no field, only the flag and
        // the direction code are written; for example, false and then 1 for descending.
        oar.writeBoolean(definitionExists);
        try
        {
            if (definitionExists)
            {
                FieldID.writeFieldID(field.getFieldID(), oar);
            }
        }
        catch (NotImplementedException x)
        {
            // A field whose getFieldID is not implemented makes the save fail with a
            // SaveLoadException.
            throw new SaveLoadException(x);
        }
        oar.writeLength(direction.getCode());
    }

    
    public static SortField loadField(IInputArchive iar, ReportDefinition r)
        throws SaveLoadException, ArchiveException
    {
        // The report's field manager must be a FieldDefinitionArchiver, or this cast throws
        // ClassCastException.
        FieldDefinitionArchiver fm = (FieldDefinitionArchiver) r.getFieldManager();
        boolean fieldIDDefinitionExists = iar.readBoolean();
        FieldDefinition field = null;
        if (fieldIDDefinitionExists)
        {
            field = fm.getFieldByID(FieldID.readFieldID(iar));
        }
        // Read after the optional field ID, matching the order in which saveField writes them.
        SortDirection direction = SortDirection.fromCode(iar.readCount());
        return new SortField(field, direction);
    }
    
}
