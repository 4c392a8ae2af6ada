/*
 * Holds lexer state: the position, quote flag, current character, token bounds and type,
 * fixed-size character buffers, parsed numeric values, and integer codes for the sixteen token
 * kinds. It contains no scanning logic.
 */
package com.dranetor.threedg.converter;

class Lexer
{
    int position = 0;
    boolean inQuote = false;
    /**
     * -1 lies outside the char range, so no character has been read yet.
     */
    int currentChar = -1;
    int bufferLength;
    int longLength;
    int tokenStart;
    int tokenEnd;
    int tokenType;
    char[] suffixBuf = new char[3];
    char[] shortBuf = new char[5];
    char[] digitsBuf = new char[5];
    int mantissaLength;
    int exponentLength;
    int depth;
    int width;
    char[] unitBuf = new char[5];
    char[] exponentBuf = new char[5];
    char[] mantissaBuf = new char[5];
    char[] hexBuf = new char[32];
    char[] wordBuf = new char[32];
    char[] symbolBuf = new char[20];
    char[] nameBuf = new char[20];
    char[] textBuf = new char[20];
    char[] stringBuf = new char[20];
    char[] numberBuf = new char[20];
    short shortCount;
    double doubleValue;
    short shortValue;
    int base;
    /**
     * The largest buffer, at 256 characters; the named buffers beside it hold 3 to 32.
     */
    char[] inputBuf = new char[256];
    /**
     * Token kind codes run from 0 to 15, one per kind; TOKEN_END is 0, which is also the default
     * of an unset int field such as tokenType.
     */
    public static final int TOKEN_END = 0;
    public static final int TOKEN_NUMBER = 1;
    public static final int TOKEN_STRING = 2;
    public static final int TOKEN_DATE = 3;
    public static final int TOKEN_EXPR = 4;
    public static final int TOKEN_PAREN = 5;
    public static final int TOKEN_SYMBOL = 6;
    public static final int TOKEN_ALPHA = 7;
    public static final int TOKEN_ATOM = 8;
    public static final int TOKEN_WORD = 9;
    public static final int TOKEN_CHAR = 10;
    public static final int TOKEN_MARK = 11;
    public static final int TOKEN_LIST = 12;
    public static final int TOKEN_UNIT = 13;
    public static final int TOKEN_OP = 14;
    public static final int TOKEN_HASH = 15;
}
