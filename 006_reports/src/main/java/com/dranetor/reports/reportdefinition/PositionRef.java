package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Position reference that is always locked. It keeps x/y offsets from the grid's position; in
 * relative mode they are set from absolute points.
 */
class PositionRef extends FormatAdapter
{
	private ReportGridBase container = null;
	private int offsetX = 0;
	private int offsetY = 0;

	private FormatState cachedPoint = FormatState.ORIGIN;
	private boolean relative = false;
	
	private PositionRef()
	{
		// nothing to do
	}
	
	PositionRef(ReportGridBase grid,FormatState pt)
	{
		container = grid;
		if (pt != null)
		{
			offsetX = pt.x;
			offsetY = pt.y;
		}
	}
	
	void setRelative()
	{
		relative = true;
	}
		
	boolean isLocked()
	{
		// position ref is always locked
		return true;
	}
	
	Section getSection()
	{
		return container.getSection();
	}
	
	void setSection(Section section)
	{
		// nothing to do
	}
	
	/**
	 * In relative mode an absolute point is stored minus the container position; for a point of
	 * (120,50) and a container at (100,30) the offset is (20,20).
	 */
	void setOffset(FormatState pt)
	{
		if (pt != null)
		{
			if (relative)
			{
				FormatState relativePt = pt;
				offsetX = relativePt.x - container.getPosition().x;
				offsetY = relativePt.y - container.getPosition().y;
			}
			else
			{
				offsetX = pt.x;
				offsetY = pt.y;
			}
		}
	}
	
	/**
	 * A new FormatState is made only when the container moved or the offsets changed; otherwise
	 * the cached one is returned.
	 */
	FormatState getOffset()
	{
		FormatState origin = FormatState.ORIGIN;
		if (container != null)
		{
			origin = container.getPosition();
		}
		if (cachedPoint.x != origin.x + offsetX || cachedPoint.y != origin.y + offsetY)
		{
			cachedPoint = new FormatState(origin.x + offsetX,origin.y + offsetY);
		}
		return cachedPoint;
	}
	
	/**
	 * Taking from a SectionFormat makes this reference relative, so the absolute offset read from
	 * it is converted.
	 */
	void copyFrom(FormatAdapter newRef)
	{
		if (newRef instanceof SectionFormat)
		{
			relative = true;
		}
		else 
		{
			CrystalAssert.checkWithMessage(newRef instanceof PositionRef,"Unexpected type of ContainerRef");
		}
		setOffset(newRef.getOffset());
	}
	
	ReportGridBase getContainer()
	{
		return container;
	}
	
	void setContainer(ReportGridBase list)
	{
		container = list;
	}
	
	// streaming
	void write(BinaryWriter writer)
		throws ReportException, SerializationException
	{
		// Relative references are stored in absolute form under a different record tag than plain
		// offsets.
		if (relative)
		{
			writer.writeRecordHeader(190,1792,1);
			writer.writeSmallInt(offsetX + container.getPosition().x);
			writer.writeSmallInt(offsetY + container.getPosition().y);
		}
		else 
		{
			writer.writeRecordHeader(330,1792,1);
			writer.writeSmallInt(offsetX);
			writer.writeSmallInt(offsetY);
		}
		
        writer.endRecord();
	}

	/**
	 * Expects the record header to be read already, and ends the record itself.
	 */
	void readOffsets(BinaryReader reader)
		throws ReportException,SerializationException
	{
		offsetX = reader.readSmallInt();
		offsetY = reader.readSmallInt();

		// negative offsets are clamped to zero
		if (offsetX < 0)
		{
			offsetX = 0;
		}
		if (offsetY < 0)
		{
			offsetY = 0;
		}
		
		reader.endRecord();
	}

	static FormatAdapter read(BinaryReader reader)
		throws ReportException,SerializationException
	{
		PositionRef ref = new PositionRef();
		ref.readOffsets(reader);
		return ref;		
	}
};
