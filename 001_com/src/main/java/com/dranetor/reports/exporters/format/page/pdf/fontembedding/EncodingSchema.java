package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Holds the encoding's code segments and, for each character code, whether that code is mapped.
 */
public class EncodingSchema
{
	public int segmentCount; 
	public int []startCodes;
	public int []segmentSizes;

	// Maintain a list of mapped chars
	int maxCode = 0;
	int[] mappedFlags;

	public EncodingSchema()
	{
	}

	public EncodingSchema(int[] chars, int[] mappedFlags)
	{
		CrystalAssert.ASSERT(chars.length == mappedFlags.length);

		int count = chars.length;

		// Find the maxCode so we can create an array for quicker lookups.
		maxCode = 0;
		for (int i = 0; i < count; i++)
		{
			if (chars[i] > maxCode)
			{
				maxCode = chars[i];
			}
		}

		// Create an array
		this.mappedFlags = new int[maxCode + 1];

		for (int j = 0; j < count; j++)
		{
			int i = chars[j];
			this.mappedFlags[i] = mappedFlags[j];
		}
	}

	public boolean isMapped(int code)
	{
		if (this.mappedFlags == null || code > maxCode)
		{
			return false;
		}
		return (this.mappedFlags[code] != 0);
	}

	/**
	 * A mapped code is written with one byte; any other code goes to the double-byte font.
	 */
	public boolean isSingleByte(int code)
	{
		return isMapped(code);
	}

	/**
	 * Maps an offset within the concatenated segments to a code. With sizes {10, 5} and starts
	 * {32, 100}, offset 12 becomes 100 + 2 = 102.
	 */
	public int mapCode(int code)
	{
		for (int i = 0; i < segmentCount; i++)
		{
			if (code < segmentSizes[i])
			{
				return startCodes[i] + code;
			}
			else
			{
				code -= segmentSizes[i];
			}
		}

		assert(false); //code should fit within the total length
		return 0;
	}

	public int getTotalLength()
	{
		int total = 0;

		for (int size : segmentSizes)
		{
			total += size;
		}

		return total;
	}
}
