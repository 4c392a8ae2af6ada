/*
 * Holds the ordered list of Flash data bindings and an optional XC binding. Saving writes a header
 * record 388 with the binding count and an XC-presence flag, then each binding's records in list
 * order, then the XC binding's records, then an empty record 389. readFields rebuilds the object
 * in that same order, so the two methods must change together.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 *  class representing data description. This class will have a list of flash data
 *  bindings, which are exposed via FlashObject.getDataDescription()
 */
public class FlashDataDescription
{
    // factory method. 
	public static FlashDataDescription create(ArrayList<FlashDataBinding> list, FlashXCDataBinding xcBinding)
	{
		return new FlashDataDescription(list, xcBinding);
	}

	public static FlashDataDescription createEmpty()
	{
		return new FlashDataDescription();
	}

	private FlashDataDescription()
	{
		this.bindings = new ArrayList<FlashDataBinding>();
		this.xcBinding = null;
	}

	private FlashDataDescription(ArrayList<FlashDataBinding> list, FlashXCDataBinding xcBinding)
	{
		// The list passed in is stored, not copied, so getBindings returns the caller's own list.
		// A null list is replaced by a new empty one.
		if (list != null)
			this.bindings = list;
		else
			this.bindings = new ArrayList<FlashDataBinding>();
		this.xcBinding = xcBinding;
	}

	public static FlashDataDescription readFrom(ITslvInputRecordArchive archive, ReportDefinition reportDef2, Section currentSec) throws SaveLoadException, ArchiveException
	{
		FlashDataDescription dataDescription = new FlashDataDescription();
		dataDescription.readFields(archive, reportDef2, currentSec);
		return dataDescription;
	}

	private void readFields(ITslvInputRecordArchive archive, ReportDefinition reportDef2, Section currentSec) throws SaveLoadException, ArchiveException
	{
		// start record of a data description
		archive.readRecordInfoAt(388, 1792, 103);
		// The count and the XC flag are both read inside record 388. That record is closed before
		// the bindings, because each binding reads its own records.
		int numberOfBindings = archive.readByte();
		boolean xcBindingExists = archive.readBoolean();
		archive.endRecord();
		for (int i = 0; i < numberOfBindings; i++)
		{
			FlashDataBinding flashDataBinding = FlashDataBinding.readFrom(archive, reportDef2, currentSec);
			// The list starts empty here, so adding at index i appends the bindings in the order
			// they were stored.
			this.bindings.add(i, flashDataBinding);
		}
		if (xcBindingExists)
		{
			this.setXcBinding(FlashXCDataBinding.readFrom(archive, reportDef2, currentSec));
		}
		// end record of a data description
		archive.readRecordInfoAt(389, 1792, 103);
		archive.endRecord();
	}

	public void writeTo(ITslvOutputRecordArchive archive, ReportDefinition reportDef2) throws SaveLoadException, ArchiveException
	{
		archive.writeRecordInfo(388, 1792, 1);
		archive.writeInt(this.getBindingCount());
		archive.writeBoolean(this.hasXcBinding());
		archive.endRecord();
		writeBindings(archive, reportDef2);
		archive.writeRecordInfo(389, 1792, 1);
		archive.endRecord();
	}

	private void writeBindings(ITslvOutputRecordArchive archive, ReportDefinition reportDef2) throws ArchiveException, SaveLoadException
	{
		int count = this.getBindingCount();
		for (int i = 0; i < count; i++)
		{
			this.getBinding(i).writeTo(archive, reportDef2);
		}
		if (this.hasXcBinding())
		{
			this.xcBinding.writeTo(archive, reportDef2);
		}
	}

	public FlashDataBinding getBinding(int index)
	{
		// Only the upper bound is checked: an index at or past the count gives null, while a
		// negative index reaches ArrayList.get, which throws.
		if (index < getBindingCount())
			return this.bindings.get(index);
		else
			return null;
	}

	public int getBindingCount()
	{
		return this.bindings.size();
	}

	public boolean hasXcBinding()
	{
		return (this.xcBinding != null);
	}

	public void setXcBinding(FlashXCDataBinding xcBinding)
	{
		// Whatever is passed, including null, ends up stored in the field, so passing null makes
		// hasXcBinding false.
		if (this.xcBinding == null)
		{
			this.xcBinding = FlashXCDataBinding.create();
		}
		this.xcBinding = xcBinding;
	}

	public boolean isValid(boolean reportInPresentationsMode)
	{
		// Every binding is checked, with no early exit, and null entries are skipped. The XC
		// binding, if present, is checked with the presentations-mode flag.
		boolean isValid = true;
		int count = this.getBindingCount();
		for (int i = 0; i < count; i++)
		{
			FlashDataBinding binding = getBinding(i);
			if (binding != null && !binding.isValid())
			{
				isValid = false;
			}
		}
		if (hasXcBinding())
		{
			if (!this.xcBinding.isValid(reportInPresentationsMode))
			{
				isValid = false;
			}
		}
		return isValid;
	}

	public ArrayList<FlashDataBinding> getBindings()
	{
		return this.bindings;
	}

	public FlashXCDataBinding getXcBinding()
	{
		return xcBinding;
	}

	/**
	 *  Adds the field definitions of all bindings of this description to the supplied set
	 */
	public void collectFieldDefinitions(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
	{
		// Each binding adds its own fields to the set, and the XC binding, if present, adds its
		// fields after them.
		Iterator<FlashDataBinding> itr = this.bindings.iterator();
		while (itr.hasNext())
		{
			FlashDataBinding binding = itr.next();
			binding.collectFieldDefinitions(fieldSet, options);
		}
		if (hasXcBinding())
		{
			this.xcBinding.collectFieldDefinitions(fieldSet, options);
		}
	}

	private ArrayList<FlashDataBinding> bindings;
	private FlashXCDataBinding xcBinding;
}
