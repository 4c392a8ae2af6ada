/*
 * Reads one unsigned 16-bit word and plays it as the text alignment, returning setTextAlignment's
 * result. toText prints the raw word.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WordRecord extends WMFRecord
{
	int word;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.word = this.readInt16u();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		return context.setTextAlignment(this.word);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.word);
		return buffer.toString();
	}
}
