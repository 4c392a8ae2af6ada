/*
 * Formats a detail-level header of a grid. Setting its top also sets every element to that same
 * top. Encapsulation writes one record holding the base fields, an absolute column index and a
 * flag byte. GroupLevelFormatter mirrors this for left edges and rows.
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

public class DetailLevelFormatter extends FormatBase
{
	DetailLevelFormatter(FormatDocument parent, GridHeader formatObj, int groupLevel)
	{
		super(parent,formatObj, groupLevel);
	}

	void setTop(int v)
	{
		super.setTop(v);

		int num = this.getElementCount();
		for (int i=0; i<num; i++)
		{
			FormatElement element = this.getElement(i);
			// Every element slot must be filled; a null element fails the assertion before setTop
			// is called.
			CrystalAssert.check(element != null);
			element.setTop(v);
		}
	}

	void addElement(FormatElement element)
	{
		super.addElement(element);
	}

	TextObject getColumnTextObject()
	{
		return this.format.getTextObject();
	}

	boolean isDetailLevel()
	{
		return true;
	}

	public void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
	{
		// The record must be open before super.encapsulate so that the base fields land inside it.
		// endRecord closes it after the flags.
		listener.startRecord(55, 1360, 1);

		super.encapsulate(context, listener);

		GridSection output = (GridSection)this.owner.getReportObject();
		// The stored index is the owner's offset for this formatter plus the grid section's total
		// column count; for example, offset 2 with 5 columns stores 7.
		listener.storeInt32(this.owner.getOffset(this) + output.countAllColumns());

		byte flags = 0;

		// Bit 0 is set when the header's format has no owner; all other bits stay zero.
		if (this.format.getFormat().getOwner() == null)
		{
			flags |= 0x01;
		}

		listener.storeInt8u(flags);

		listener.endRecord();

	}

}
