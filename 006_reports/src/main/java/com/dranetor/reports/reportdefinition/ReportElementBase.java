/*
 * Base for report objects that carry format data and an integer flags word on top of ReportObject.
 * Each read and write pair handles the base class first, then the format data, then the flags, so
 * both sides must keep this order. moveBy and resize keep the format data in step with the
 * element's geometry, through the subclass hooks applyOffset and getBounds.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatData;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public abstract class ReportElementBase extends ReportObject
{
	private int flags;
	private FormatData formatData;
	
	ReportElementBase(Section m__CSection)
	{
		super(m__CSection);
		formatData = new FormatData();
		attributes = attributes.withFlag(false);
	}

	void readFrom(ITslvInputRecordArchive source,ReportObjectHolder factory)
  		throws ArchiveException, ReportException
    {
		// Only a Section is accepted as the holder; the assertion reports any other.
		Assertions.check(factory instanceof Section);
        super.readFrom(source,factory);
		formatData = FormatData.readFrom(source);
        flags = source.loadInt32();
    }

	public void writeTo(ITslvOutputRecordArchive writer)
		throws ReportException, ArchiveException, GeneralException
    {
        super.writeTo(writer);
		formatData.writeTo(writer);
		writer.storeInt32(flags);
    }
	
	protected abstract void applyOffset(TwipSize delta);
	
	void moveBy(TwipSize delta,Rectangle member1,Rectangle member2)
	{
		applyOffset(delta);
		// The format data moves to member1's origin, while the element's rectangle becomes
		// member2.
		formatData.moveTo(member1.getOrigin());
		setRectangle(member2);
	}
	
	void writeChildren(ITslvOutputRecordArchive writer,ReportDocument2 reportDoc)
		throws ReportException, ArchiveException
	{
		super.writeChildren(writer,reportDoc);
		formatData.write(writer);
	}
    
    void readChildren(ITslvInputRecordArchive reader,ReportDocument2 reportDoc,Section section)
		throws ReportException, ArchiveException
    {
		super.readChildren(reader,reportDoc,section);
		formatData = FormatData.read(reader);
	}
	
	void readFlags(ITslvInputRecordArchive reader,ReportDocument2 reportDoc)
		throws ReportException, ArchiveException
    {
		reader.loadRecord(174,1792,101);
		super.readFlags(reader,reportDoc);
		// The flags value is optional in record 174; when it is absent, the current flags are
		// kept.
		if (reader.getNBytesLeftInRecord() > 0)
		{
			flags = reader.loadInt32();			
		}
		reader.skipRestOfRecord();
    }

	void writeFlags(ITslvOutputRecordArchive writer,ReportDocument2 reportDoc)
		throws ReportException, ArchiveException
    {
		writer.startRecord(174,1792,1);
		super.writeFlags(writer,reportDoc);
		writer.storeInt32(flags);
		writer.endRecord();
    }
	
	public ObjectProperties getOwner()
	{
		// Always null for these elements.
		return null;
	}
	
	protected abstract TwipSize getBounds();

	void resize(TwipSize newSize)
	{
		// The old size is taken before the base resize. The format data is normalized against it,
		// then scaled from the old size to the new one.
		TwipSize oldSize = getBounds();
		formatData = formatData.normalize(oldSize);
		formatData = formatData.rescale(oldSize,newSize);
		super.resize(newSize);
	}
	
	public FormatData getFormatData()
	{
		return formatData;
	}
	
	void setFormatData(FormatData newData)
	{
		formatData = newData;
	}
};
