/*
 * Splits a short into its two bytes or an int into its two 16-bit halves by shifting and masking;
 * for example, highWord(0x12345678) gives 0x1234 and lowWord gives 0x5678.
 */
package com.renrotor.prompting.internal;

final public class ByteHelper
{
    final static public byte highByte(short value)
    {
        return (byte)((value >> 8) & 0xFF);
    }
     final static public short highWord(int value) {
        return (short)((value >> 16) & 0xFFFF);
    }
    
    final static public byte lowByte(short value)
    {
        return (byte)(value & 0xFF);
    }
    
    final static public short lowWord(int value)
    {
        return (short)(value & 0xFFFF);
    }
}
