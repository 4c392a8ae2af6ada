package com.jalrolor.client.helper;

/** Use these methods to convert from a byte value to another type or vice a versa
 */
public final class ByteHelper
{

/**
 * Extract the high or low byte of a short, or the high or low word of an int.
 */  
     public static final byte HIBYTE (short w) { return (byte)((((short)(w >> 8)) & 0xFF)); }
     /**
      * Masks after the shift so the sign bits are dropped. For example, 0x12345678 gives 0x1234.
      */
     public static final short HIWORD ( int l)  { return ((short)((l >> 16) & 0xFFff)); }
	 public static final byte LOBYTE( short w ) { return (byte)w; }
     /**
      * The cast keeps the low 16 bits. For example, 0x12345678 gives 0x5678.
      */
     public static final short LOWORD( int l )  { return (short)l; }


}
