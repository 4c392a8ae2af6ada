package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * A WMF text record: string length, the string padded to a whole word, then y and x of the start.
 * It has no options and no clip rectangle.
 */
class TextOutRecord extends TextRecord
{
	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			int length = this.readInt16u();
			this.name = this.readAnsiString(length);
			this.seek(2 + length + (length & 1));
			this.position = this.readPoint16Reversed();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
