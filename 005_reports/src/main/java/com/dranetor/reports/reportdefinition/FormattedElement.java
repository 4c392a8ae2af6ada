package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Size;
import com.dranetor.reports.common.archive.ReadException;
import com.dranetor.reports.common.archive.ReportEventListener;
import com.dranetor.reports.common.archive.ReportInputStream;

/**
 * Base class of report objects that carry a <code>FormatState</code>.
 */
public abstract class FormattedElement extends ReportObject2
{

	FormattedElement(ObjectSource oSource)
	{
		super(oSource);
		// This runs on every construction of any subclass.
		TextFormat.setEnabled(false);
	}

	/**
	 * Writes the inherited state followed by the format state.
	 * @param zd The underlying output stream.
	 * @param reportDocument The report document.
	 */
	void writeState(ReportEventListener zd, ReportDocument reportDocument) throws ReportException, ReadException
	{
		// Superclass state is written before the format state; readState reads them in the same
		// order.
		super.writeState(zd, reportDocument);
		m_formatState.write(zd);
	}

	void readState(ReportInputStream zi, ReportDocument reportDocument, ObjectSource oSource) throws ReportException, ReadException
	{
		super.readState(zi, reportDocument, oSource);
		m_formatState = FormatState.read(zi);
	}

	void readContent(ReportInputStream zi, ReportDocument reportDocument) throws ReportException, ReadException
	{
		zi.readRecordStart(174, 1792, 101);
		super.readContent(zi, reportDocument);
		// The cached index is optional; a record without it leaves the index at 0.
		if (zi.bytesRemaining() > 0)
		{
			this.m_nCachedIndex = zi.readShort();
		}
		zi.endRecord();
	}

	void writeContent(ReportEventListener zd, ReportDocument reportDocument) throws ReportException, ReadException
	{
		// Writing always includes the index short.
		zd.startRecord(174, 1792, 1);
		super.writeCommonContent(zd);
		zd.writeShort(m_nCachedIndex);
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
	 * Returns a Size object initialized with default values.
	 *
	 * @return a Size object with default values.
	 */
	protected abstract Size createDefaultSize();

	/**
	 * Updates the format state for the new bounds, then the bounds themselves.
	 *
	 * @param bounds a rectangle that bounds the object.
	 */
	void setSize(Size bounds)
	{
		// The format state is first reset to the default size and then resized from that default
		// to the new bounds. The superclass bounds change last. The results are assigned because
		// resetSize and resize return the new state.
		Size newSize = createDefaultSize();
		this.m_formatState = m_formatState.resetSize(newSize);
		this.m_formatState = m_formatState.resize(newSize, bounds);
		super.setSize(bounds);
	}

	public FormatState getFormatState()
	{
		return this.m_formatState;
	}

	/**
	 * Initialised here so that setSize and writeState work before any readState.
	 */
	private FormatState m_formatState = new FormatState();

	private int m_nCachedIndex;

}
