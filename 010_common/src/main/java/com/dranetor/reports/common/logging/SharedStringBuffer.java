/*
 * Keeps one StringBuffer per instance, created once with the given capacity and handed out either
 * emptied or as is.
 */
package com.dranetor.reports.common.logging;

/**
 * Holds a single reusable StringBuffer for scratch work.
 */
public class SharedStringBuffer implements ScratchBufferProvider
{
    private final StringBuffer buffer;
    public static final int DEFAULT_CAPACITY = 1024;
    public SharedStringBuffer(int capacity)
    {
        // Zero or a negative capacity falls back to 1024.
        if (capacity <= 0) capacity = DEFAULT_CAPACITY;
        buffer = new StringBuffer(capacity);
    }
    public StringBuffer getClearedBuffer()
    {
        return buffer.delete(0, buffer.length()); // clears existing content
    }
    public StringBuffer getBuffer()
    {
        return buffer;
    }
    public ScratchBufferProvider withCapacity(int capacity)
    {
        // withCapacity(0) on a 1024 buffer gives a new provider of capacity 1024 with its own
        // separate buffer.
        if (capacity <= 0) capacity = buffer.capacity();
        return new SharedStringBuffer(capacity); 
    }
}
