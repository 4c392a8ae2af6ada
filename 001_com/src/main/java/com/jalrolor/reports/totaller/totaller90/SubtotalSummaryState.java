/*
 * Holds one subtotal's flags, start index, count and summary value, and writes them as four ints
 * into a 16-byte record. Bits 30 and 31 of the flags mark primary and secondary through BitVector,
 * and getPackedFlags hides both. For ISummaryLookup, the level is the summary value itself, so
 * setLevel and setSummaryValue change the same field.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;

class SubtotalSummaryState implements ISummaryLookup
{
	private SubtotalSummaryState() 
	{  
	    super();
	}

    private SubtotalInfo subtotalInfo = null;
    private int flags = 0;
    private int startIndex = 0;
    private int count = 0;
    private int summaryValue = 0;
	/**
	 * RECORD_SIZE equals the four 4-byte ints that writeTo fills.
	 */
	final static int HEADER_SIZE = 16;
	final static int RECORD_SIZE = 16;

	/**
	 * Kept in the same int as the other flags; getPackedFlags clears both bits.
	 */
	private static int FLAG_BIT_PRIMARY = 30;
	private static int FLAG_BIT_SECONDARY = 31;

	SubtotalSummaryState( int loFlags, int liStartIndex, int loCount, int liSummaryValue, SubtotalInfo loSubTotalInfo )
	{
		super();
		flags = loFlags;
		startIndex = liStartIndex;
		count = loCount;
		summaryValue = liSummaryValue;
		subtotalInfo = loSubTotalInfo;
	}

	/**
	 * Copies every field; the SubtotalInfo reference is shared with the source.
	 */
	SubtotalSummaryState( SubtotalSummaryState loSummaryState )
	{ 
	    super();
	    flags = loSummaryState.flags;
	    startIndex = loSummaryState.startIndex;
	    count = loSummaryState.count;
	    summaryValue = loSummaryState.summaryValue;
	    subtotalInfo = loSummaryState.subtotalInfo;
    }
	
	int getStartIndex()
	{
		return startIndex;
	}
	
	void setStartIndex( int liStartIndex )
	{
		this.startIndex = liStartIndex;
	}

	/**
	 * Example: flags with bits 31, 30 and 0 set yield 1.
	 */
	int getPackedFlags()
	{
		return BitVector.clearBit( BitVector.clearBit( flags, FLAG_BIT_SECONDARY ), FLAG_BIT_PRIMARY );
	}

	void setFlags( int loFlags )
	{
		flags = loFlags;
	}
	
	int getCount()
	{
		return count;
	}
	
	void setCount( int loCount )
	{
		count = loCount;
	}
	
	/**
	 * Inclusive last index: start 10 with count 3 gives 12, and a count of 0 gives start minus 1.
	 */
	int getEndIndex()
	{
		return startIndex + ( count - 1 );
	}
	
	int getSummaryValue()
	{
		return summaryValue;
	}

	void setSummaryValue( int liSummaryValue )
	{
		summaryValue = liSummaryValue;
	}
	
	boolean isPrimary()
	{
		return BitVector.isBitSet( flags, FLAG_BIT_PRIMARY );
	}
	
	boolean isSecondary()
	{
		return BitVector.isBitSet( flags, FLAG_BIT_SECONDARY );
	}

	void setPrimary( boolean loPrimary )
	{
		if ( loPrimary )
		{
			flags = BitVector.setBit( flags, FLAG_BIT_PRIMARY );
		}
		else
		{
			flags = BitVector.clearBit( flags, FLAG_BIT_PRIMARY );
		}
	}

	void setSecondary( boolean loSecondary )
	{
		if ( loSecondary )
		{
			flags = BitVector.setBit( flags, FLAG_BIT_SECONDARY );
		}
		else
		{
			flags = BitVector.clearBit( flags, FLAG_BIT_SECONDARY );
		}
	}

	/**
	 * buffer needs at least 16 bytes; flags are written whole, with the primary and secondary bits
	 * included.
	 */
	void writeTo( byte[] buffer )
	{
		LERawData.putInt( flags,        buffer, 0  );
		LERawData.putInt( startIndex,   buffer, 4  );
		LERawData.putInt( count,        buffer, 8  );
		LERawData.putInt( summaryValue, buffer, 12 );
	}
	
	@Override
	public int getLevel()
	{
		return summaryValue;
	}
	
	@Override
	public void setLevel( int liSummaryLevel )
	{
		summaryValue = liSummaryLevel;
	}
	
	@Override
	public SubtotalInfo getSubtotalInfo()
	{
		return subtotalInfo;
	}
	
	/**
	 * Replaces everything but the SubtotalInfo.
	 */
	void set( int flags, int liStartIndex, int loCount, int liSummaryValue )
	{
		this.flags = flags;
		startIndex = liStartIndex;
		count = loCount;
		summaryValue = liSummaryValue;
	}
}
