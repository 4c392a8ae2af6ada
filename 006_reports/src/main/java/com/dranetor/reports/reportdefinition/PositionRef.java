/*
 * Locates a point as an offset from a grid container, so the point follows the container when it
 * moves. getOffset adds the container's position to the stored offsets and reuses the last point
 * while that sum is unchanged. In relative mode, setOffset takes an absolute point and subtracts
 * the container's position, and write stores the absolute point under record 190. Otherwise the
 * offsets are stored as given, under record 330.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class PositionRef extends FormatAdapter
{
	private ReportGridBase container = null;
	private int offsetX = 0;
	private int offsetY = 0;

	private TwipPoint cachedPoint = TwipPoint.ZERO_POSITION;
	private boolean relative = false;
	
	private PositionRef()
	{
		// nothing to do
	}
	
	PositionRef(ReportGridBase grid,TwipPoint pt)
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
	
	void setOffset(TwipPoint pt)
	{
		if (pt != null)
		{
			if (relative)
			{
				TwipPoint relativePt = pt;
				// Example: a container at (100,50) and a point at (400,300) give offsets
				// (300,250), and getOffset then returns (400,300) again.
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
	 * A new TwipPoint is made only when the container moved or the offsets changed; otherwise
	 * the cached one is returned.
	 */
	TwipPoint getOffset()
	{
		TwipPoint origin = TwipPoint.ZERO_POSITION;
		if (container != null)
		{
			origin = container.getPosition();
		}
		// Without a container the origin is zero, as after read until setContainer is called.
		if (cachedPoint.x != origin.x + offsetX || cachedPoint.y != origin.y + offsetY)
		{
			cachedPoint = new TwipPoint(origin.x + offsetX,origin.y + offsetY);
		}
		return cachedPoint;
	}
	
	void copyFrom(FormatAdapter newRef)
	{
		if (newRef instanceof SectionFormat)
		{
			// A SectionFormat source turns on relative mode, so its point is converted against
			// this container; any other source must be a PositionRef.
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
	void write(ITslvOutputRecordArchive writer)
		throws ReportException, ArchiveException
	{
		if (relative)
		{
			writer.startRecord(190,1792,1);
			writer.storeInt32(offsetX + container.getPosition().x);
			writer.storeInt32(offsetY + container.getPosition().y);
		}
		else 
		{
			writer.startRecord(330,1792,1);
			writer.storeInt32(offsetX);
			writer.storeInt32(offsetY);
		}
		
        writer.endRecord();
	}

	void readOffsets(ITslvInputRecordArchive reader)
		throws ReportException,ArchiveException
	{
		offsetX = reader.loadInt32();
		offsetY = reader.loadInt32();

		// negative offsets are clamped to zero
		if (offsetX < 0)
		{
			// Reading offsets of -20 and 40 yields 0 and 40.
			offsetX = 0;
		}
		if (offsetY < 0)
		{
			offsetY = 0;
		}
		
		reader.skipRestOfRecord();
	}

	static FormatAdapter read(ITslvInputRecordArchive reader)
		throws ReportException,ArchiveException
	{
		// The returned ref has no container and relative mode off.
		PositionRef ref = new PositionRef();
		ref.readOffsets(reader);
		return ref;		
	}
};
