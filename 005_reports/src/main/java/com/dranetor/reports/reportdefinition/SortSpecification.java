package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeObserver;
import com.dranetor.reports.common.ObservableBase;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.util.Set;

/**
 * Holds one field and one sort direction, and observes its field. When that field is deleted, the
 * specification drops it and passes the deletion on to its own observers.
 */
public class SortSpecification extends ObservableBase implements ChangeObserver
{
    /**
     * A SortSpecification identifies a field to sort by and a direction to sort in.
     */
  
    CellValue field = null;
    /**
     * ASCENDING stays in place only through the private constructor. Every other path sets a
     * direction explicitly.
     */
    SortOrder sortDirection = SortOrder.ASCENDING;
    
    /**
     * Private constructor to prevent creating a SortSpecification without parameters
     */
    private SortSpecification()
    {
    }
    
    /**
     * Constructor with the field and the direction
     */

    SortSpecification(CellValue inputField, SortOrder inDirectiton)
    {
        this.setField(inputField);
        this.sortDirection = inDirectiton;
    }
    
    /**
     * Copy Constructor
     */

    public SortSpecification(SortSpecification original)
    {
        // The copy receives the original's field through setField, not by direct assignment, so it
        // takes the same reference handling as any new specification.
        this(original.field, original.sortDirection);
    }
    
    /**
     * Returns true if the object is of the same type and values.
     * The field must be either null or the same instance, but they
     * need to have reference equality rather than object equality.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        
        SortSpecification objB = (SortSpecification)obj;
        
        // The field is compared by identity, so specifications on distinct but equivalent field
        // objects are not equal.
        return (sortDirection == objB.sortDirection && field == objB.field);             
    }
    
    
    public int hashCode()
    {        
        // A null field leaves only the direction's hash. Otherwise the result is directionHash +
        // 31 * fieldHash.
        int result = sortDirection.hashCode();
        
        if (field != null)
        {
            result += 31 * field.hashCode();
        }
        return result;
    }
 
    /** 
     * Clears the field from the SortSpecification
     */ 
    public void clearField()
    {
        this.setField(null);
    }
    
/** 
     * Notifier for change events.
     * @param source Object
     * @param event ChangeEvent
     * @param owner Object
     */ 
    
    public void onChange(Object source, ChangeEvent event, Object owner)
    {
        // Only the deletion of this specification's own field is acted on. Other events and other
        // sources are ignored.
        if (event == ChangeEvent.DELETED)
        {
            if (source == this.field)
            {
                // The field is cleared before DELETED is passed on, so observers reacting to the
                // notification already see a null field.
                this.setField(null);
                notifyChange(ChangeEvent.DELETED);
            }
        }
    }    
    /** 
 * Gets the field to sort by.
 * @return CellValue
 */ 
    
    public CellValue getField()
    {
        return field;
    }
    
    /** 
     * Sets the field to sort by.
     * @param cell CellValue
     */ 
    void setField(CellValue cell)
    {
        //use swap method to add the reference to the ownerBlock
        this.field = CellValue.swapFieldRefs(this.field,cell,this);
    }
    
    /** 
     * Gets the direction to sort the field
     * @return SortOrder
     */ 
    public SortOrder getSortDirection()
    {
        return sortDirection;
    }
    
    /** 
     * Sets the direction to sort the field
     * @param value SortOrder
     */ 
    void setSortDirection( SortOrder value)
    {
        this.sortDirection = value;
    }
    
    /** 
     * Collects the field references of the sort specification
     * @param set Set
     */ 
    public void collectReferences(Set set, ReportOptions options)
    {
        CellValue field = getField();        
        CellValue.collectFields(field, set, options) ;
    }

    /** 
     * Saves the sort specification
     * @param listener ITslvOutputRecordArchive
     * @param owner ReportDefinition
     */ 
    public void write(ITslvOutputRecordArchive listener, ReportDefinition owner)
            throws ReportException, ArchiveException        
    {
        // Inside this record the field is written before the direction, and read consumes them in
        // that order.
        listener.startRecord(
                0x29,
                SerializationLevel.CURRENT_ALIAS.getLevel(),
                1 );
        
        //the field to sort on
        owner.getDataSource().saveField(field,listener);
                
        //the sort definition
        listener.storeEnum(this.sortDirection.getCode());
                   
        //end this block
        listener.endRecord();
        
    }
    
    /** 
     * Loads a sort specification
     * @param listener ITslvInputRecordArchive
     * @param owner ReportDefinition
     */ 
    public static SortSpecification read( ITslvInputRecordArchive listener, 
			ReportDefinition owner) 
        throws ReportException, ArchiveException
    {
        // storage for save data
        SortSpecification retValue;
        
        // get the file revision
        listener.loadRecord( 
            0x29,
            SerializationLevel.CURRENT_ALIAS.getLevel(),
            1 );
        
        //get the field to sort on
        CellValue field = owner.getDataSource().loadField(listener);
        
        // Must follow loadField to match the order in which write stores them.
        SortOrder direction = SortOrder.fromCode(listener.loadEnum());
            
        listener.skipRestOfRecord();
        
        retValue = new SortSpecification(field, direction);
        
        return retValue;
    }
}
