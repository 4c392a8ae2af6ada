package com.jalrolor.reports.common.logging;

/**
 * Client has no constraints put on them as far as not using this buffer
 * repeatedly.  In other words, a particular client may accidentally or
 * unexpectedly hold a reference to this buffer.
 * The buffer can grow but we won't shrink
 */
public class StringBufferShareService implements ISharedStringBuffer
{
    private final StringBuilder buffer;
    public static final int DEFAULT_CAPACITY = 1024;
 
    public StringBufferShareService(
        final int initialOrReplacementCapacity)
    {
            // Zero or negative capacities fall back to DEFAULT_CAPACITY, so 0 gives 1024.
            int capacity =  initialOrReplacementCapacity <= 0 ?
                DEFAULT_CAPACITY : initialOrReplacementCapacity;
            this.buffer = new StringBuilder(capacity);
    }


    /**
     * @return The shared buffer, emptied so the client can append to it.
     */
    @Override
    public StringBuilder clearBuffer()
    {
        // Returns the same builder every time, emptied; its capacity is kept, so the buffer never
        // shrinks.
        return this.buffer.delete(0,this.buffer.length());
    }
    
    /**
     * @return The common buffer for logging.
     */
    @Override
    public StringBuilder getBuffer()
    {
        return this.buffer;
    }

    /**
     * @param replaceOldCapacityIfSmaller
     *  Initial capacity of the new buffer. If the value is
     *  not positive, the capacity of this buffer is used.
     * @return
     *  A new shared buffer.
     */
    @Override
    public  ISharedStringBuffer withCapacity(int replaceOldCapacityIfSmaller)
    {
        if(replaceOldCapacityIfSmaller<=0)
        {
           // The new service starts at this buffer's current capacity; the contents are not
           // copied.
           replaceOldCapacityIfSmaller = this.buffer.capacity();
        }
        return new StringBufferShareService(replaceOldCapacityIfSmaller);
    }
}
