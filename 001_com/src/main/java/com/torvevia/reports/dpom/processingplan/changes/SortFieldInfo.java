/*
 * Describes one immutable sort key: the field, its value type, the direction, an integer offset,
 * whether it came from a group, and whether the field is a formula field. Two keys are equal only
 * when all six values match, and hashCode combines the same six. save and load write and read five
 * of them in a fixed order. The formula flag is not stored; it is recomputed from the loaded
 * field's type.
 */
package com.torvevia.reports.dpom.processingplan.changes;

import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;

public final class SortFieldInfo
{
	private final ValueType valueType;
	private final SortDirection sortDirection;
	private final int fieldOffset;
	private final boolean fromGroup;
	private final Field field;
	private final boolean formulaField;

	public SortFieldInfo(ValueType valuetype, SortDirection sortdirection, int offset, Field field, boolean grouped)
	{
		valueType = valuetype;
		sortDirection = sortdirection;
		fieldOffset = offset;
		this.field = field;
		// The formula flag depends only on the field's runtime type, so it stays consistent with
		// the field after a load.
		formulaField = this.field instanceof IFormulaField;
		fromGroup = grouped;
	}

	/**
	 * Used for record sorts. A dateTime field gets offset 8 and any other type gets offset 0, and
	 * the key is never marked as from a group.
	 */
	public SortFieldInfo(Field field, SortDirection sortdirection)
	{
		this.field = field;
		sortDirection = sortdirection;
		valueType = this.field.getValueType();
		if (field.getValueType() == ValueType.dateTime)
			fieldOffset = 8;
		else
			fieldOffset = 0;
		formulaField = this.field instanceof IFormulaField;
		fromGroup = false;
	}

	@Override
	public int hashCode()
	{
		// Mixes the same values that equals compares, in a fixed order, so equal keys always hash
		// alike.
		int i = 37;
		i = 31 * i + EqualsUtil.getHashCode(field);
		i = 31 * i + EqualsUtil.getHashCode(valueType);
		i = 31 * i + EqualsUtil.getHashCode(sortDirection);
		i = 31 * i + EqualsUtil.getHashCode(fieldOffset);
		i = 31 * i + EqualsUtil.getHashCode(fromGroup);
		i = 31 * i + EqualsUtil.getHashCode(formulaField);
		return i;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires the exact same class, so a subclass instance is never equal to this one.
		if (obj == null || obj.getClass() != getClass())
			return false;
		SortFieldInfo sortfieldinfo = (SortFieldInfo)obj;
		return EqualsUtil.areEqual(field, sortfieldinfo.field) && EqualsUtil.areEqual(valueType, sortfieldinfo.valueType) && EqualsUtil.areEqual(sortDirection, sortfieldinfo.sortDirection) && EqualsUtil.areEqual(fieldOffset, sortfieldinfo.fieldOffset) && EqualsUtil.areEqual(fromGroup, sortfieldinfo.fromGroup) && EqualsUtil.areEqual(formulaField, sortfieldinfo.formulaField);
	}

	public void save(ITslvOutputRecordArchive itslvoutputrecordarchive, IFieldSerializer ifieldserializer)
		throws SaveLoadException
	{
		// The write order here (value type, direction, offset, field, group flag) must match the
		// read order in load, or the fields would be read into the wrong slots.
		itslvoutputrecordarchive.startRecord(50, 3072, 4);
		itslvoutputrecordarchive.storeEnum(valueType.value());
		itslvoutputrecordarchive.storeEnum(sortDirection.value());
		itslvoutputrecordarchive.storeInt32(fieldOffset);
		ifieldserializer.writeField(field, itslvoutputrecordarchive);
		itslvoutputrecordarchive.storeBoolean(fromGroup);
		itslvoutputrecordarchive.endRecord();
	}

	public static SortFieldInfo load(ITslvInputRecordArchive itslvinputrecordarchive, IFieldSerializer ifieldserializer)
		throws SaveLoadException
	{
		itslvinputrecordarchive.loadNextRecord(50, 3072, 6);
		ValueType datatype = ValueType.fromInt(itslvinputrecordarchive.loadEnum());
		SortDirection sortdirection = SortDirection.fromInt(itslvinputrecordarchive.loadEnum());
		int offset = itslvinputrecordarchive.loadInt32();
		Field field = ifieldserializer.readField(itslvinputrecordarchive);
		boolean grouped = itslvinputrecordarchive.loadBoolean();
		// Skips anything left in the current record after the known fields, so the archive is
		// positioned at the next record.
		itslvinputrecordarchive.skipRestOfRecord();
		// Goes through the five-argument constructor, so the formula flag is derived again from
		// the loaded field.
		return new SortFieldInfo(datatype, sortdirection, offset, field, grouped);
	}

	public boolean isFormulaField()
	{
		return formulaField;
	}

	public ValueType getValueType()
	{
		return valueType;
	}

	public SortDirection getSortDirection()
	{
		return sortDirection;
	}

	public int getFieldOffset()
	{
		return fieldOffset;
	}

	public boolean isFromGroup()
	{
		return fromGroup;
	}

	public Field getField()
	{
		return field;
	}
}
