package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatData;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Size;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;

/**
 * Base for report elements that carry a FormatData and an int flags word alongside the state kept
 * by ReportObject.
 */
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

	/**
	 * The legacy stream holds the base object first, then the format data, then the flags; reads
	 * must keep that order.
	 */
	void readFrom(ReportDataReader source,ReportObjectHolder factory)
  		throws SerializationException, ReportException
    {
		Assertions.check(factory instanceof Section);
        super.readFrom(source,factory);
		formatData = FormatData.readFrom(source);
        flags = source.readInt();
    }

	/**
	 * Writes the same order readFrom expects: base object, format data, then flags.
	 */
	public void writeTo(XmlWriter writer)
		throws ReportException, SerializationException, GeneralException
    {
        super.writeTo(writer);
		formatData.writeTo(writer);
		writer.writeInt(flags);
    }
	
	protected abstract void applyOffset(Size delta);
	
	/**
	 * The element's own offset is applied before the format data is moved to the first rectangle's
	 * origin and the bounds are set to the second.
	 */
	void moveBy(Size delta,Rectangle member1,Rectangle member2)
	{
		applyOffset(delta);
		formatData.moveTo(member1.getOrigin());
		setRectangle(member2);
	}
	
	void writeChildren(BinaryWriter writer,ReportDocument2 reportDoc)
		throws ReportException, SerializationException
	{
		super.writeChildren(writer,reportDoc);
		formatData.write(writer);
	}
    
    void readChildren(BinaryReader reader,ReportDocument2 reportDoc,Section section)
		throws ReportException, SerializationException
    {
		super.readChildren(reader,reportDoc,section);
		formatData = FormatData.read(reader);
	}
	
	/**
	 * Older records may end before the flags field, so flags are read only when bytes remain;
	 * otherwise the current value stays.
	 */
	void readFlags(BinaryReader reader,ReportDocument2 reportDoc)
		throws ReportException, SerializationException
    {
		reader.readRecordHeader(174,1792,101);
		super.readFlags(reader,reportDoc);
		if (reader.remainingInRecord() > 0)
		{
			flags = reader.readInt();			
		}
		reader.endRecord();
    }

	/**
	 * Always writes the flags, so records written here carry the field that readFlags treats as
	 * optional.
	 */
	void writeFlags(BinaryWriter writer,ReportDocument2 reportDoc)
		throws ReportException, SerializationException
    {
		writer.writeRecordHeader(174,1792,1);
		super.writeFlags(writer,reportDoc);
		writer.writeInt(flags);
		writer.endRecord();
    }
	
	public ObjectProperties getOwner()
	{
		return null;
	}
	
	protected abstract Size getBounds();

	/**
	 * Old bounds are read before super.resize changes them; the format data is normalized against
	 * them and then rescaled from old to new size.
	 */
	void resize(Size newSize)
	{
		Size oldSize = getBounds();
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
