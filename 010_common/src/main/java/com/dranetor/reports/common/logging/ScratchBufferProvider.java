package com.dranetor.reports.common.logging;

/**
 * Hands out a StringBuffer that loggers can use to build intermediate
 * messages without creating a new buffer each time.
 */
public interface ScratchBufferProvider
{
    /**
     * Returns a StringBuffer for "scratch" work, with its previous
     * contents cleared.
     */
    StringBuffer getClearedBuffer();

    /**
     * Returns a StringBuffer for "scratch" work as is; it may still
     * hold earlier contents.
     */
    StringBuffer getBuffer();

    /**
     * Note, if capacity <= 0, then use same, similar or default capacity.
     */
    ScratchBufferProvider withCapacity(int capacity);
}
