package com.jalrolor.reports.common.logging;

/**
 * Client has no constraints put on them as far as not using this buffer
 * repeatedly.  In other words, a particular client may accidentally or
 * unexpectedly hold a reference to this buffer.
 * The buffer can grow but we won't shrink
 */
public interface ISharedStringBuffer
{

    /**
     * @return The shared buffer, emptied so the client can append to it.
     */
    public StringBuilder clearBuffer();

    /**
     * @return The common buffer for logging.
     */
    public StringBuilder getBuffer();

    /**
     * @param replaceOldCapacityIfSmaller
     *  Initial capacity of the new buffer. If the value is
     *  not positive, the capacity of this buffer is used.
     * @return
     *  A new shared buffer.
     */
     public ISharedStringBuffer withCapacity(final int replaceOldCapacityIfSmaller);
}
