/*
 * Block sizes and chain markers; interface fields are implicitly public, static and final.
 */
package com.dranetor.jakarta.poi.poifs.common;

public interface POIFSConstants
{
    static final public int END_OF_CHAIN = -2;
    static final int UNUSED_BLOCK = -1;
    static final int SMALL_BLOCK_SIZE = 128;
    static final int BIG_BLOCK_SIZE = 512;
}
