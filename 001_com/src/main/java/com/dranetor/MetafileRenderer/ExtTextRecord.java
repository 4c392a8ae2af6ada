/*
 * Reads a 16-bit text record into TextRecord's fields: position, string length, option bits, an
 * optional clip rectangle and the string. It reports to the metafile any option bits it cannot
 * honour.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class ExtTextRecord extends TextRecord
{
	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.position = this.readPoint16Reversed();
			int length = this.readInt16u();
			this.options = this.readInt16u();
			// The clip rectangle is present only when a bit in mask 6 is set; otherwise clipRect
			// is not assigned here.
			if ((this.options & 6) != 0)
			{
				this.clipRect = this.readRectangleReversed16();
			}

			this.name = this.readAnsiString(length);
		}
		catch (IOException e)
		{
			return false;
		}

		// Bit 16 with non-empty text marks the metafile truncated and unimplemented. Bit 0x2000
		// marks it unimplemented only.
		if ((this.options & 16) != 0 && this.name.length() > 0)
		{
			metafile.markTruncated();
			metafile.markUnimplemented();
		}

		if ((this.options & 0x2000) != 0)
		{
			metafile.markUnimplemented();
		}

		return true;
	}
}
