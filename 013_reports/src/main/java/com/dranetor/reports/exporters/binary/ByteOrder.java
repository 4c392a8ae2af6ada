/*
 * Two-valued enumeration of byte orders in which each order is one shared instance, so callers
 * compare with ==, and getValue gives its numeric id. fromValue maps id 0 or 1 back to its
 * instance and throws IndexOutOfBoundsException for any other id, while toString falls back to
 * "unknown".
 */
package com.dranetor.reports.exporters.binary;

public final class ByteOrder
{
    public static final int LITTLE_ENDIAN_ID = 0;
    public static final int BIG_ENDIAN_ID = 1;
    
    public static final ByteOrder LITTLE_ENDIAN = new ByteOrder(LITTLE_ENDIAN_ID);
    public static final ByteOrder BIG_ENDIAN = new ByteOrder(BIG_ENDIAN_ID);
    private final int value;
    
    private ByteOrder(int value)
    {
        this.value = value;
    }
    
    public int getValue() { return value; }
    
    public static final ByteOrder fromValue(int value)
    {
        switch (value) {
            case LITTLE_ENDIAN_ID:
            	return LITTLE_ENDIAN;
            case BIG_ENDIAN_ID:
				return BIG_ENDIAN;
            default:
				throw new IndexOutOfBoundsException("invalid enum index");
        }
    }
    
    public final String toString() 
    {
		switch (value) {
			case LITTLE_ENDIAN_ID:
				return "LittleEndian";
			case BIG_ENDIAN_ID:
				return "BigEndian";
			default:
				return "unknown";
		}
    }
}
// ByteOrder
