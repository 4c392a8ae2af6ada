package com.dranetor.reports.common.logging;

public interface ISharedStringBuffer {
  
	/**
	 * Clear the existing string in the buffer and return the buffer
	 */
    StringBuilder clearBuffer();

   /**
	 * Return the buffer
	 */
    StringBuilder getBuffer();

    /**
     * Creates a separate buffer rather than sharing this one. In the shown implementation a
     * capacity of zero or less uses the current buffer's capacity.
     */
    ISharedStringBuffer newBuffer(int pCapacity);
}
