/*
 * Fixes the inherited text record's count at one without reading anything for it.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

abstract class WordCountReader extends PolyTextRecord
{
	@Override
	int readCount() throws IOException
	{
		return 1;
	}
}
