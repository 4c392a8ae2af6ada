/*
 * Holds a reference to one field definition plus a padding value, and forwards removal. When the
 * referenced field reports REMOVED, the reference clears its target and fires REMOVED to its own
 * listeners. setTarget routes every change through FieldDefinition2.replaceField, passing this
 * reference as the third argument, and derives padding from the field's value type. Serialization
 * wraps the field's own serialized form in a single record.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ElementReference extends com.dranetor.reports.common.ChangeBroadcaster implements com.dranetor.reports.common.ReportSerializable
{
	/**
	 * Only a REMOVED notification whose source is the current target has any effect; other keys
	 * and other sources are ignored.
	 */
	public void onChange(Object source, com.dranetor.reports.common.ObjectKey key, Object owner)
	{
		if(key == com.dranetor.reports.common.ObjectKey.REMOVED)
		{
			if(source == target)
			{
				setTarget(null);
				fireChange(com.dranetor.reports.common.ObjectKey.REMOVED);
			}
		}
	}


	private ElementReference()
	{
		target = null;
		padding = 0;
	}


	ElementReference(FieldDefinition2 theField)
	{
		target = null;
		padding = 0;
		setTarget(theField);
	}


	/**
	 * Padding is assigned after setTarget, so the explicit value overrides the 8 or 0 that
	 * setTarget derives from the field type.
	 */
	ElementReference(FieldDefinition2 theField, int thePadding)
	{
		target = null;
		padding = 0;
		setTarget(theField);
		padding = thePadding;
	}


	/**
	 * Copies the source's padding after setTarget for the same reason, so the copy keeps the
	 * source's value rather than the derived one.
	 */
	ElementReference(ElementReference source)
	{
		target = null;
		padding = 0;
		setTarget(source.target);
		padding = source.padding;
	}


	public FieldDefinition2 getTarget()
	{
		return target;
	}


	public int getPadding()
	{
		return padding;
	}


	/**
	 * Sets padding to 8 for STRING fields and 0 for any other type. When value is null the target
	 * is still replaced, but padding keeps its previous value.
	 */
	public void setTarget(FieldDefinition2 value)
	{
		target = FieldDefinition2.replaceField(target, value, this);
		if(value != null)
			if(target.getValueType() == com.dranetor.reports.common.value.ValueType.STRING)
				padding = 8;
			else
				padding = 0;
	}


	/**
	 * Requires the exact same runtime class. Two references with null targets are equal; otherwise
	 * both targets must be non-null and equal.
	 */
	public boolean equals(Object o)
	{
		if(o == null || o.getClass() != getClass())
			return false;
		ElementReference other =(ElementReference)o;
		if(target == null && other.target == null)
			return true;
		if(target == null && other.target != null || target != null && other.target == null)
			return false;
		if(!target.equals(other.target))
			return false;
		else
			return true;
	}


	public int hashCode()
	{
		int hc = 17;
		int mvalue = 37;
		hc = mvalue * hc + padding;
		if(target != null)
			hc = mvalue * hc + target.hashCode();
		return hc;
	}


	/**
	 * Expects a non-null target, since the field's own serializer is fetched from it and writes
	 * the field inside the record.
	 */
	void writeTo(ITslvOutputRecordArchive out)
	throws ReportException, ArchiveException
	{
		out.startRecord(332, 1793, 1);
		target.getSerializer().write(target, out);
		out.endRecord();
	}


	/**
	 * Reads the field through the registry and assigns it with setTarget, so padding is derived
	 * from the loaded field's type rather than read from the archive.
	 */
	void readFrom(ITslvInputRecordArchive in, AttributeCodec registry)
	throws ReportException, ArchiveException
	{
		in.loadRecord(332, 1793, 2);
		FieldDefinition2 def = registry.readField(in);
		setTarget(def);
		in.skipRestOfRecord();
	}


	/**
	 * Uses the private no-argument constructor, so the reference starts empty until readFrom sets
	 * the target.
	 */
	static ElementReference read(ITslvInputRecordArchive in, AttributeCodec registry)
	throws ReportException, ArchiveException
	{
		ElementReference ee =new ElementReference();
		ee.readFrom(in, registry);
		return ee;
	}


	void collectRefs(Set refs, DependencyCollector depColl)
	{
		if(target != null)
			target.collectReferences(refs, depColl);
	}


	private FieldDefinition2 target;


	private int padding;
}
