package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFStringBuffer;

import java.io.IOException;

/**
 * this is a base class that implements RTFWritable.
 */
abstract public class RTFWritableBase implements RTFWritable
{

	/**
	 * this method turns this RTFWritableBase into an RTF String.
	 * @return the contents of this RTFWritableBase as RTF.
	 */
	final public String toRtfString()
	{
		// Renders through writeRtf into an in-memory buffer.
		try
		{
			RTFStringBuffer strBuf = new RTFStringBuffer("for RTFWritableBase");
			writeTo(strBuf);
			return strBuf.toString();
		}
		catch (IOException ex)
		{
			// A write failure returns an empty string rather than throwing.
			return "";
		}
	}

}
