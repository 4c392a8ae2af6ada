package com.dranetor.reports.common.logging;

/**
 * This service shares a single StringBuilder with the logging service and with other classes who will use it sequentially.
 */
public class StringBufferShareService implements ISharedStringBuffer{
	private final StringBuilder buffer;
	public final static int DEFAULT_CAPACITY = 1024;

	public StringBufferShareService(int pCapacity) {
		// A capacity of zero or less falls back to 1024, because StringBuilder rejects negative
		// capacities.
		if (pCapacity <= 0) {
			pCapacity = DEFAULT_CAPACITY;
		}
		buffer = new StringBuilder(pCapacity);
	}

	/**
	 * Clear the existing string in the buffer and return the buffer
	 */
	@Override
	public StringBuilder clearBuffer() {
	    // Returns the same shared instance after emptying it; its capacity is kept.
	    return buffer.delete(0, buffer.length());
	}

	   /**
		 * Return the buffer
		 */
	@Override
        public StringBuilder getBuffer() {
	    return buffer;
	}
	
	@Override
	public ISharedStringBuffer newBuffer(int pCapacity) {
		if (pCapacity <= 0) {
			pCapacity = buffer.capacity();
		}
		return new StringBufferShareService(pCapacity);
	}
}
