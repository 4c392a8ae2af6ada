package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * Base class of report objects that carry a <code>TwipPoint</code>.
 */
public abstract class FormattedElement extends ReportObject2
{

	FormattedElement(ObjectSource oSource)
	{
		super(oSource);
	}

	/**
	 * Writes the inherited state followed by the format state.
	 * @param zd The underlying output stream.
	 * @param reportDocument The report document.
	 */
	void writeState(ITslvOutputRecordArchive zd, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		// Superclass state is written before the format state; readState reads them in the same
		// order.
		super.writeState(zd, reportDocument);
		m_formatState.store(zd);
	}

	void readState(ITslvInputRecordArchive zi, ReportDocument reportDocument, ObjectSource oSource) throws ReportException, ArchiveException
	{
		super.readState(zi, reportDocument, oSource);
		m_formatState = TwipPoint.Load(zi);
	}

	void readContent(ITslvInputRecordArchive zi, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		zi.loadRecord(174, 1792, 101);
		super.readContent(zi, reportDocument);
		// The cached index is optional; a record without it leaves the index at 0.
		if (zi.getNBytesLeftInRecord() > 0)
		{
			this.m_nCachedIndex = zi.loadInt16s();
		}
		zi.skipRestOfRecord();
	}

	void writeContent(ITslvOutputRecordArchive zd, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		// Writing always includes the index short.
		zd.startRecord(174, 1792, 1);
		super.writeCommonContent(zd);
		zd.storeInt16s(m_nCachedIndex);
		zd.endRecord();
	}

	/**
	 * Returns <code>null</code>; this element has no font and colour properties.
	 */
	public FontColourProperties getFontColour()
	{
		return null;
	}

	/**
	 * Returns a TwipSize object initialized with default values.
	 *
	 * @return a TwipSize object with default values.
	 */
	protected abstract TwipSize createDefaultSize();

	/**
	 * Updates the format state for the new bounds, then the bounds themselves.
	 *
	 * @param bounds a rectangle that bounds the object.
	 */
	void setSize(TwipSize bounds)
	{
		// The format state is first reset to the default size and then resized from that default
		// to the new bounds. The superclass bounds change last. The results are assigned because
		// resetSize and resize return the new state.
		TwipSize newSize = createDefaultSize();
		this.m_formatState = m_formatState.resetSize(newSize);
		this.m_formatState = m_formatState.resize(newSize, bounds);
		super.setSize(bounds);
	}

	public TwipPoint getFormatState()
	{
		return this.m_formatState;
	}

	/**
	 * Initialised here so that setSize and writeState work before any readState.
	 */
	private TwipPoint m_formatState = new TwipPoint();

	private int m_nCachedIndex;

}
