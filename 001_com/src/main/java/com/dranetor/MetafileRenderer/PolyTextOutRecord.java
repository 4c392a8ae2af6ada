package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Text runs whose count is stored in the record as a signed 32-bit value; subclasses decide how
 * each string is encoded.
 */
abstract class PolyTextOutRecord extends PolyTextRecord
{
	@Override
	int readCount() throws IOException
	{
		return this.readInt32s();
	}
}
