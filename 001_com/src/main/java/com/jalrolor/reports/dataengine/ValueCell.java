package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totaller90.ValueGridCell;
import com.jalrolor.reports.totaller.totaller90.ValueGridRow;

/**
 * A grid cell that holds its own value. fetchValue ignores the field it is given.
 */
class ValueCell
	extends ValueGridCell
{
    // a rough estimate of this object's size rounded to a 4 bytes boundary:
    static int DEFAULT_SIZE = 8;

    // How an OLAP grid's spill file stores a cell value (OlapValueGrid's creator reads and writes
    // it): each cell holds the one summary of OlapGridSummaryFieldDefinition, a numberType field of
    // size 8.
    static final ValueType VALUE_TYPE = ValueType.numberType;
    static final int VALUE_SIZE = 8;

    private CrystalValue value;

	public ValueCell(ValueGridRow aRow, int anIndex)
	{
        super(aRow, anIndex);
    }

    @Override
    protected CrystalValue fetchValue(FieldDefinition field) throws TotallerException
	{
		// A hidden cell reports null even when it holds a value.
		if (isHidden())
			return null;
		 return value;
	}

    void setValue(CrystalValue aValue) { value = aValue; }
    CrystalValue getValue() { return value; }
}
