package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.totaller.summaries.ISummaryLookup;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

// This structure keeps track of the status of a particular summary
// description.
//
class SummaryState implements ISummaryLookup
{
	// The size of this structure when written to disk
	static final int byteLength = 16;
	/**
	 * writeTo stores four 32-bit ints at offsets 0, 4, 8 and 12, so the buffer needs at least 16
	 * bytes.
	 */
	static final int recordSize = 16;

	/**
	 * Bits 30 and 31 of flags hold flag one and flag two; getFlags hides them, but setFlags
	 * replaces them too.
	 */
	private static int	flagBitOne = 30;
	private static int	flagBitTwo = 31;
	
	private int flags =  0;

	// Where the indexes produces for this summary description start.
	private int	startIndex = 0;

	// The number of indexes from startIndex to the end index
	private int	length	       = 0;

	// The index of the summary.
	private int	summaryIndex = 0;

    // The subtotal info for this summary.
    private SubtotalInfo subtotalInfo = null;
	
	SummaryState( int	f, int suI, int l, int sI, SubtotalInfo si )
	{
        this.flags = f;
	    this.startIndex = suI;
	    this.length = l;
	    this.summaryIndex = sI;
	    this.subtotalInfo = si;
	}
	
	// The copy constructor
	SummaryState( SummaryState ss )
	{
		 this.flags = ss.flags;
		 this.startIndex = ss.startIndex;
		 this.length = ss.length;
		 this.summaryIndex = ss.summaryIndex;
		 this.subtotalInfo = ss.subtotalInfo;
	}

	int
	getStartIndex()
	{
		return this.startIndex;
	}
	
	void
	setStartIndex( int i )
	{
		this.startIndex = i;
	}

	// The flags without the two flag bits.
	int
	getFlags()
	{
		int value = BitVector.clearBit(this.flags, flagBitTwo);
		return BitVector.clearBit(value, flagBitOne);
	}
	
	void
	setFlags( int d )
	{
		this.flags = d;
	}
	
	int
	getLength()
	{
		return this.length;
	}
	
	void
	setLength( int l )
	{
		this.length = l;
	}
	
	int
	getEndIndex()
	{
		// The end index is inclusive: start 10 and length 3 give 12. A length of 0 gives start -
		// 1.
		return this.startIndex + (this.length - 1);
	}
	
	int
	getSummaryIndex()
	{
		return this.summaryIndex;
	}
	
	void
	setSummaryIndex( int summary )
	{
		this.summaryIndex = summary;
	}

	boolean
	hasFlagOne()
	{
        return BitVector.isBitSet(this.flags, flagBitOne);
	}
	
	boolean
	hasFlagTwo()
	{
        return BitVector.isBitSet(this.flags, flagBitTwo);
	}
	
	void
	setFlagOne(boolean flag)
	{
		if (flag)
            this.flags = BitVector.setBit(this.flags, flagBitOne);
		else
            this.flags = BitVector.clearBit(this.flags, flagBitOne);
	}

	void
	setFlagTwo(boolean flag)
	{
		if (flag)
            this.flags = BitVector.setBit(this.flags, flagBitTwo);
		else
            this.flags = BitVector.clearBit(this.flags, flagBitTwo);
	}

	// This method is called to write this structure to a buffer.
	void
	writeTo( byte[] buffer )
	{
		// Flags are written with both flag bits; the subtotal info is not written.
		RawData.Int32ToData( this.flags, buffer, 0 );
		RawData.Int32ToData( this.startIndex, buffer, 4 );
		RawData.Int32ToData( this.length, buffer, 8 );
		RawData.Int32ToData( this.summaryIndex, buffer, 12 );
	}

    /**
     * The lookup index and the summary index are one field.
     */
    @Override
    public int getLookupKey()
    {
        return this.summaryIndex;
    }

    @Override
    public void setLookupKey(int n)
    {
        this.summaryIndex = n;
    }

    @Override
    public SubtotalInfo getSubtotalInfo()
    {
        return this.subtotalInfo;
    }

    /**
     * Leaves the subtotal info unchanged.
     */
    void setAll (int f, int i, int l, int si)
    {
        this.flags = f;
        this.startIndex = i;
        this.length = l;
        this.summaryIndex = si;
    }
}
