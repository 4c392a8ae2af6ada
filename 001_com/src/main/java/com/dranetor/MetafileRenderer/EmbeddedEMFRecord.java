/*
 * Collects EMF bytes carried inside a WMF record. Only sub-function 15 fills data: the record
 * skips fixed header fields and reads three sizes. It copies maxRecordSize bytes from the record
 * and then bytes up to headerSize from the given input, all into a dataSize buffer. Any other
 * sub-function leaves data null.
 */
package com.dranetor.MetafileRenderer;

import java.io.DataInput;
import java.io.IOException;

class EmbeddedEMFRecord extends WMFRecord
{
	int subFunction;
	byte[] data;

	boolean readRecordData(Metafile mf, DataInput input)
	{
		try
		{
			this.subFunction = this.readInt16u();
			this.readInt16u();

			// only sub-function 15 carries data
			if (this.subFunction == 15)
			{
				this.readInt32u();
				this.readInt32u();
				this.readInt32u();
				this.readInt16u();
				this.readInt32u();
				this.readInt32u();

				int maxRecordSize = (int)this.readInt32u();
				int headerSize = (int)this.readInt32u();
				int dataSize = (int)this.readInt32u();

				// The unsigned sizes are cast to int, so values above 2^31-1 become negative. This
				// check rejects them before allocation and keeps both copy loops inside the
				// buffer.
				if (dataSize < 0 || maxRecordSize < 0 || maxRecordSize > dataSize || headerSize > dataSize)
				{
					return false;
				}

				this.data = new byte[dataSize];
				// the first bytes are held in this record, the rest follow in the input
				for (int i = 0; i<maxRecordSize; i+=1)
				{
					this.data[i] = (byte)this.readInt8u();
				}
				if( headerSize > 0 )
				{
					// For example, sizes 100, 400 and 1000 fill bytes 0 to 99 from the record and
					// 100 to 399 from the input, and the rest stay zero.
					for( int i = maxRecordSize; i<headerSize; i++)
					{
					    this.data[i] = (byte)input.readUnsignedByte();
					}
				}
			}
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	public boolean isValid()
	{
		return true;
	}

	public byte[] getEMFData()
	{
		return this.data;
	}
}
