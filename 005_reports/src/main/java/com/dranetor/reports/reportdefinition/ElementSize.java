/*
 * Stores an element's width and height as two ints plus a ScreenPoint that mirrors them, and
 * writes the pair as one archive record. Every setter and read rebuilds or replaces m_point from
 * the ints, keeping both in step; readFormat fills a fresh instance through read, which expects an
 * already opened record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/*package*/ class ElementSize extends ReportElement
{

	private ElementSize()
	{
		m_element = null;
		m_nWidth = 0;
		m_nHeight = 0;
	}

	/*package*/ ElementSize(ObjectSource element, ScreenPoint point)
	{
		m_element = null;
		m_nWidth = 0;
		m_nHeight = 0;
		// The element is set after the zero defaults; with a null point the size stays 0 by 0 and
		// m_point stays null.
		m_element = element;
		if (point != null)
		{
			m_nWidth = point.width;
			m_nHeight = point.height;
			m_point = point;
		}
	}

	boolean isHidden()
	{
		return true;
	}

	/*package*/ ObjectSource getLayoutInfo()
	{
		return m_element;
	}

	/*package*/ void setLayoutInfo(ObjectSource element)
	{
		m_element = element;
	}

	/*package*/ ScreenPoint getFormatInfo()
	{
		return m_point;
	}

	/*package*/ void setFormatInfo(ScreenPoint point)
	{
		// Unlike the constructor, this dereferences point without a null check, so callers must
		// pass a non-null point.
		m_nWidth = point.width;
		m_nHeight = point.height;
		m_point = point;
	}

	/*package*/ void setWidth(int nWidth)
	{
		m_nWidth = nWidth;
		// A new ScreenPoint is built rather than changed, so a point handed out earlier by
		// getFormatInfo keeps the old size.
		m_point = new ScreenPoint(m_nWidth, m_nHeight);
	}

	/*package*/ void setHeight(int nHeight)
	{
		m_nHeight = nHeight;
		m_point = new ScreenPoint(m_nWidth, m_nHeight);
	}

	/**
	 * Writes the width and height as record 190.
	 */
	void writeFormat(ITslvOutputRecordArchive ze)
		throws ReportException, ArchiveException
	{
		ze.startRecord(190, 1792, 1);
		ze.storeInt32(m_nWidth);
		ze.storeInt32(m_nHeight);
		ze.endRecord();
	}

	/**
	 * Reads the width and height; negative values are clamped to zero.
	 */
	void read(ITslvInputRecordArchive zi)
		throws ReportException, ArchiveException
	{
		m_nWidth = zi.loadInt32();
		m_nHeight = zi.loadInt32();
		// Example: a stored width of -15 becomes 0, and m_point is then built from the clamped
		// values.
		if (m_nWidth < 0)
		{
m_nWidth = 0;
}
		if (m_nHeight < 0)
		{
m_nHeight = 0;
}
		m_point = new ScreenPoint(m_nWidth, m_nHeight);
		zi.skipRestOfRecord();
	}

	/*package*/ static ReportElement readFormat(ITslvInputRecordArchive zi)
		throws ReportException, ArchiveException
	{
		ElementSize elementsize = new ElementSize();
		elementsize.read(zi);
		return elementsize;
	}

	private ObjectSource m_element;
	private int m_nWidth;
	private int m_nHeight;
	private ScreenPoint m_point;
}
