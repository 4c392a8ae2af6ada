/*
 * Keeps a named list of ReportFieldFormat items, keyed by label and with an enabled switch, and
 * stores it in two archive forms. putItem adds or replaces an item by label and reports whether
 * anything changed; readXml relies on that result to reject repeated identical entries. bindFields
 * attaches each item in the OFF state to the field whose display name matches its help text.
 * writeXml and readXml use a pair of records, 337 and 338, while writeBinary and readBinary store
 * the fields inline in a fixed order that must match on both sides.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaggedItemList implements Cloneable 
{
	protected String name = "";
	protected List items = new ArrayList();
	protected boolean enabled = false;
	/**
	 * Kept apart from name: writeXml writes the name and items only when named is true and the
	 * name is non-empty.
	 */
	protected boolean named = false;
	
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the scalar fields; the clone then gets its own list of cloned items,
		// so edits to either list or its items do not reach the other. Every element must be a
		// ReportFieldFormat.
		TaggedItemList cloned = (TaggedItemList)super.clone();
		cloned.items = new ArrayList();
		Iterator it = items.iterator();
		while(it.hasNext())
		{
			cloned.items.add(((ReportFieldFormat)it.next()).clone());
		}
		
		return cloned;
	}
	
	public boolean equals(Object rhs)
	{
		if(rhs == null)
		{
			return false;
		}
		if(rhs instanceof TaggedItemList == false)
		{
			return false;
		}
        TaggedItemList li = (TaggedItemList)rhs;
        // Equality compares enabled, name and the items in order; named is not compared.
        if(enabled != li.enabled || !name.equals(li.name))
		{
			return false;
		}
        if(items.size()!=li.items.size())
        	return false;
        for(int i=0; i<items.size(); i++)
        {
        	ReportFieldFormat aitem = (ReportFieldFormat)items.get(i);
        	ReportFieldFormat bitem = (ReportFieldFormat)li.items.get(i);
			
        	if(!aitem.equals(bitem))
			{
				return false;
			}
        }
		return true;
	}
	
	public int hashCode()
	{
		int hashCode = 23;
		
        // Built from the same fields as equals, so equal lists hash equally.
        hashCode = 37 * hashCode + (enabled ? 0 : 1);
        hashCode = 37 * hashCode + (name == null ? 0 : name.hashCode());
        
        for(int i=0; i<items.size(); i++)
        {
        	ReportFieldFormat desc = (ReportFieldFormat)items.get(i);
            hashCode = 37 * hashCode + (desc == null ? 0 : desc.hashCode());
        }
        
		return hashCode;
	}
	
	/* package */ boolean isEnabled()
	{
		return enabled;
	}

	/* package */ void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	/* package */ void setNamed(boolean named)
	{
		this.named = named;
	}

	/* package */ String getName()
	{
		return name;
	}

	/* package */ void setName(String name)
	{
		this.name = name;
	}

	/* package */ List getItems()
	{
		// Returns the live list, so changes made through it change this object.
		return items;
	}

	/* package */ void addItems(List aitems)
	{
		items.addAll(aitems);
	}

	/* package */ ReportFieldFormat getItem(int index)
	{
		return (ReportFieldFormat)items.get(index);
	}

	/* package */ int indexOfItem(String label)
	{
		for(int i=0; i<items.size(); i++)
		{
			ReportFieldFormat desc = (ReportFieldFormat)items.get(i);
			
			// Returns the first item whose label equals the given label, or -1; label must be
			// non-null because equals is called on it.
			if(label.equals(desc.getLabel()))
			{
				return i;
			}
		}
		
		return -1;
	}

	/* package */ int getItemCount()
	{
		return items.size();
	}

    /**
     *  Reset all object's fields to their "initial" state.
     */
	/* package */ void reset()
	{
		// named is left as it is.
		name = "";
		enabled = false;
		items.clear();
	}    


	/* package */ boolean putItem(ReportFieldFormat item)
	{
		// Example: with an item labelled "A" present, an equal item returns false and changes
		// nothing, a different item labelled "A" replaces it at the same position, and an item
		// with a new label is appended.
		int index = indexOfItem(item.getLabel());
		if(index == -1)
		{
			items.add(item);
			return true;
		}
		if(item.equals(items.get(index)))
		{
			return false;
		}
		items.set(index, item);
		return true;
	}

	/* package */ boolean removeItem(ReportFieldFormat item)
	{
		// Removal matches on the label only, not on full equality with the stored item.
		int index = indexOfItem(item.getLabel());
		if(index == -1)
		{
			return false;
		}
		items.remove(index);
		return true;
	}
	
	/* package */ void clearItems()
	{
		items.clear();
	}

	/* package */ void bindFields(ReportDocument2 rd)
	{
		Iterator it = items.iterator();
		while(it.hasNext())
		{
			ReportFieldFormat rff = (ReportFieldFormat)it.next();
			// Only OFF items are bound, by matching their help text against field display names.
			// An item with no match is switched to ON, so later calls skip it.
			if(rff.getKind() != ToggleState.OFF)
			{
				continue;
			}
			ConnectionTarget target = findField(rd, rff.getHelpText());
			if(target == null)
			{
				rff.setKind(ToggleState.ON);
			}
			else
			{
				rff.setOwner(target);
			}
		}
	}

	protected ConnectionTarget findField(ReportDocument2 rd, String dispName)
	{
		// Walks the sections in document order and the objects inside each, skipping non-fields;
		// the first field whose definition's display name equals dispName is returned, or null if
		// none matches.
		for(int i=0, count=rd.getObjectCount(); i<count; i++)
		{
			Formatting section = rd.getObjectAt(i);
			for(int j=0, count2=section.getObjectCount(); j < count2; j++)
			{
				ConnectionTarget subrptObj = section.getObject(j);
				if(subrptObj.isField() == false)
				{
					continue;
				}
				FieldInsertFactory field = (FieldInsertFactory)subrptObj;
				if(dispName.equals(field.getFieldDefinition().getDisplayName()))
				{
					return field;
				}
			}
		}
		return null;
	}
	
    void writeXml(ITslvOutputRecordArchive writer)
    throws ReportException, ArchiveException
    {
    	// A list that is unnamed or has an empty name is written as an empty 337 record with flag
    	// 0, which readXml detects by finding no bytes left.
    	if(name == null || name.length() == 0 || named == false)
    	{
		    writer.startRecord(337, 1792, 0);
			writer.endRecord();
    		return;
    	}
	    writer.startRecord(337, 1792, 2);
        writer.storeString(name);
        // A zero int32 placeholder, which readXml reads and discards.
        writer.storeInt32(0);
        writer.storeBoolean(enabled);
        writer.storeInt16u(getItemCount());
        writer.endRecord();
		// Each item writes its own records after the header record, and a closing 338 record ends
		// the list.
		Iterator it = items.iterator();
		while(it.hasNext())
		{
			ReportFieldFormat item = (ReportFieldFormat)it.next();
	        item.write(writer);
		}
	    writer.startRecord(338, 1792, 0);
        writer.endRecord();
    }
    void readXml(ITslvInputRecordArchive reader)
    throws ReportException, ArchiveException
    {
        reader.loadRecord(337, 1792, 101);
		if(reader.getNBytesLeftInRecord() == 0)
		{
	        reader.skipRestOfRecord();
			return;
		}
        this.name = reader.loadString();
        // A non-empty name sets named to true; an empty name leaves named as it was.
        if(name != null && name.length() > 0)
        {
        	named = true;
        }
        reader.loadInt32();
        this.enabled = reader.loadBoolean();
        int count = reader.loadInt16u();
        reader.skipRestOfRecord();
        for(int i=0; i<count; i++)
        {
			ReportFieldFormat param = ReportFieldFormat.read(reader);
			// An entry equal to one already loaded under the same label makes putItem return
			// false, and the load fails with ErrorLoadingXmlTag; a different entry with the same
			// label replaces the earlier one.
			if(putItem(param) == false)
			{
				throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingXmlTag");
			}
        }
        reader.loadRecord(338, 1792, 101);
        reader.skipRestOfRecord();
    }
    void writeBinary(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer)
    throws ReportException, ArchiveException
    {
        // The order here, name, enabled, count, items, then named, must match readBinary exactly.
        writer.storeString(name);
        writer.storeBoolean(enabled);
        writer.storeInt16u(getItemCount());
        Iterator it = getItems().iterator();
        while(it.hasNext())
        {
			ReportFieldFormat item = (ReportFieldFormat)it.next();
	        item.writeFields(writer);
		}
	    writer.storeBoolean(named);
    }
    void readBinary(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader)
	throws ReportException, ArchiveException
    {
    	this.name = reader.loadString();
    	this.enabled = reader.loadBoolean();
    	// Items are read into a separate list and appended to the existing ones, with no label
    	// check, unlike readXml.
    	List optional = new ArrayList();
        int count = reader.loadInt16u();
        for(int i=0; i<count; i++)
        {
			ReportFieldFormat item = new ReportFieldFormat();
			item.readFrom(reader);
			optional.add(item);
		}
        items.addAll(optional);
        named = reader.loadBoolean();
    }
}
