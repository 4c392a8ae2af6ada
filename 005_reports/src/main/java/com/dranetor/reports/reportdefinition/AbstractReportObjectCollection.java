package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeObserver;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps two lists. The first is objects, which this collection observes for as long as it holds
 * them. The second is sub objects of type GroupDefinition2, whose insertion and removal are left
 * to subclasses. Every path that puts an object into objects or takes one out also adds or removes
 * this collection as its observer.
 */
public abstract class AbstractReportObjectCollection extends ReportObjectBase implements ChangeObserver
{
    /**
     * The sub objects held by this collection
     */
    protected List subObjects = new ArrayList();
    
    /**
     * The objects held by this collection
     */
    protected List objects = new ArrayList();
        
    /**
     * modified state
     */
    protected boolean modified = false;
        
    /**
     * read-only state
     */
    protected boolean readOnly = false;
    
    
    /** 
     * Constructs an AbstractReportObjectCollection
     */ 
    AbstractReportObjectCollection(ReportDocument rd)
    {
        super(rd);
    }
    
    /** 
     * Notifier for change events.
     * @param source  The source object notifying the change
     * @param event   The event type
     * @param owner   The parameter given by source with this event  
     */ 
    public void onChange(Object source, ChangeEvent event, Object owner) {}
    
    /** 
     * Gets a count of the objects in this collection
     * @return int
     */ 
    public int getObjectCount()
    {
        return objects.size();
    }
    
    /** 
     * Gets a specific object in the collection
     * @param index  The index to retrieve the object at
     * @return ReportObject
     */ 
    public ReportObject getObject(int index)
    {
        // Only the upper bound is asserted. A negative index reaches List.get, which throws
        // IndexOutOfBoundsException.
        CrystalAssert.check(index < objects.size());
        return (ReportObject)objects.get(index);
    }

    /** 
     * Replaces a specific object in the collection by a new one.
     * @param index  The index at which to replace the element 
     * @param newObject the new object
     */ 
    public void setObject(int index, ReportObject newObject)
    {    	
        // getObject asserts the index is in range. newObject must not be null, since an observer
        // is added to it below.
        ReportObject higherObject = getObject(index);
        CrystalAssert.check( higherObject != null);
            
        // Remove the old object
        higherObject.removeObserver(this);
        // The slot keeps its position, so the indexes of the other objects do not change.
        this.objects.set(index, newObject);
        
        //Add the new object
        newObject.addObserver(this);
    }  
    /** 
     * Adds a object to the collection
     * @param object  The object to add
     *  
     */
    public void addObject(ReportObject object)
    {
        // Duplicates are not rejected, so the same object may appear at more than one index.
        this.objects.add(object);
        object.addObserver(this);
    }

    /** 
     * Removes an object from the collection
     * @param index  The index to remove the object at
     */ 
    public void removeObject(int index)
    {
        ReportObject higherObject = getObject(index);
        CrystalAssert.check( higherObject != null);
  
        // After this removal, every later object moves down by one index.
        this.objects.remove(index);
        
        higherObject.removeObserver(this);
    }
    
    /** 
     * Returns the index of the object in the collection
     * @param object  The object whose index we want
     * @return int
     */
    public int indexOfObject(ReportObject object)
    {
        return this.objects.indexOf(object);
    }
    
    /** 
     * Remove all objects from the collection
     */
    public void clearObjects()
    {
        // Each object is detached before the list is cleared, so none keeps notifying this
        // collection afterwards.
        for(int i = 0; i < objects.size(); i++)
        {
            ReportObject higherObject = getObject(i);
            higherObject.removeObserver(this);
        }
        this.objects.clear();
    }
    
    /** 
     * Gets a count of sub objects.
     * @return int
     */ 
    public int getSubObjectCount()
    {
        return this.subObjects.size();
    }
    
    /**
     * Returns the condition field of the sub object at the given index,
     * or null if the index is past the end of the sub objects
     * @return CellValue
     */
    public CellValue getSubObjectTarget(int n)
    {
        // An index at or past the end returns null here instead of reaching the assertion in
        // getSubObjectItem.
        if (n >= this.subObjects.size())
        {
            return null;
        }
        else
        {
            return getSubObjectItem(n).getConditionField();
        }
    }
    
    /**
     * Gets the number of sub objects
     */

    public int getSubObjectTotal()
    {
        return this.subObjects.size();
    }

    /**
     * Gets the sub object at the given index
     */

    public GroupDefinition2 getSubObjectItem(int spe)
    {
        // Sub objects are stored untyped. Anything a subclass inserts must be a GroupDefinition2,
        // or this cast throws ClassCastException.
        CrystalAssert.check(spe < subObjects.size());
        return (GroupDefinition2)this.subObjects.get(spe);
    }
    
    /**
     * Inserts a sub object at the given index
     */

    abstract void insertSubObject(int spe, GroupDefinition2 value);    
    
    /**
     * Adds a sub object
     */

    abstract void addSubObject(GroupDefinition2 value);    
    
    /**
     * Removes the sub object at the given index
     */

    abstract void removeSubObject(int spe);

    /**
     * Removes all sub objects
     */

    public void clearSubObjects()
    {
        this.subObjects.clear();
    }
    
    /**
     * Returns the number of sub objects
     */
    public int getKind()
    {
        return this.subObjects.size();
    }
    
    /**
     * Always returns true
     */

    public boolean isEmpty()
    {
        return true;
    }
    
/** 
     * Collects names
     * @param set The set to collect names into
     */ 
    
    public void collectNames(Set set, ReportOptions options)
    {        
        // Fields of the objects are collected first, then those of the sub objects, all into the
        // same set.
        int objectCount = objects.size();
        for (int i = 0; i < objectCount; i++)
        {
            CellValue.collectFields(getObject(i), set, options);            
        }
        
        int subTotal = getSubObjectTotal();
        
        for (int i = 0; i < subTotal; i++)
        {
            getSubObjectItem(i).collectFields(set, options);
        }  
             
    }     

    /**
     * Returns the modified flag
     */

    public boolean getModified()
    {
        return modified;
    }

    /**
     * Sets the modified flag
     */

    public void setModified(boolean value)
    {
        modified = value;
    }

    /**
     * Returns the read-only flag
     */

    public boolean getReadOnly()
    {
        return readOnly;
    }
        
/** 
     * Returns true if no sub object target and no object is null
     */ 
    public boolean isEnabled()
    {
        // Returns false at the first sub object whose condition field is null, then at the first
        // null object. When both lists are empty the result is true.
        int subCount = getSubObjectTotal();
        int objectCount = getObjectCount();
        
        for (int i = 0; i < subCount; i++)
        {
            if (getSubObjectTarget(i) != null)
            {
                continue;
            }
            else
            {
                return false;
            }           
        }
        
        for (int i = 0; i < objectCount; i++)
        {
            if (getObject(i) != null)
            {
                continue;
            }
            else
            {
                return false;
            }           
        }  
        
        return true;
        
        
    }
         
}
