/*
 * Formats a group-level header of a grid, the row counterpart of DetailLevelFormatter. Setting its
 * left edge also sets every element to that left. Encapsulation writes one record holding the base
 * fields, an absolute row index and a flag byte.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.TextObject;

public class GroupLevelFormatter extends FormatBase
{
	GroupLevelFormatter(FormatDocument parent, GridHeader formatObj, int groupLevel)
	{
		super(parent,formatObj, groupLevel);
	}

	void setLeft(int h)
	{
		super.setLeft(h);

		int num = this.getElementCount();
		for (int i=0; i<num; i++)
		{
			FormatElement element = this.getElement(i);
			CrystalAssert.check(element != null);
			element.setLeft(h);
		}
	}

	void addElement(FormatElement element)
	{
		// Null elements are rejected by the assertion before they reach the base list.
		CrystalAssert.check(element != null);
		super.addElement(element);
	}

	TextObject getRowTextObject()
	{
		return this.format.getTextObject();
	}

	boolean isGroupLevel()
	{
		return true;
	}

	public void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
	{
		// The record is opened before the base fields are written and closed after the flag byte,
		// so all of them belong to one record.
		listener.startRecord(54, 1360, 1);

		super.encapsulate(context, listener);

		GridSection output = (GridSection)this.owner.getReportObject();
		// The stored index is the owner's offset for this formatter plus the grid section's total
		// row count; for example, offset 1 with 4 rows stores 5.
		listener.storeInt32(this.owner.getOffset(this) + output.countAllRows());

		byte flags = 0;

		// Bit 0 marks a header whose format has no owner; all other bits stay zero.
		if (this.format.getFormat().getOwner() == null)
		{
			flags |= 0x01;
		}

		listener.storeInt8u(flags);

		listener.endRecord();

	}
}
