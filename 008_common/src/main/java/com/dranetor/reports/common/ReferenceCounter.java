package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Counts nested users. The callback sees only the 0 to 1 and 1 to 0 transitions, so every reset
 * must be paired with one close.
 */
public final class ReferenceCounter
	implements Resettable
{
	private int refCount;
	private Lifecycle callback;

	/**
	 * Constructor
	 * @param callback notified when the count leaves or returns to 0, may be null
	 */
	public ReferenceCounter(Lifecycle callback)
	{
		this.callback = callback;
	}


	/** increments the counter and invokes 'callback.reset()' when the count gets from 0 to 1,
	 * @see com.dranetor.reports.common.Resettable#reset()
	 */
	public synchronized void reset()
	{
		refCount += 1;
		if(refCount == 1)
		{
			if(callback != null)
				callback.reset();
		}
	}


	/** decrements the counter and invokes 'callback.finish()' when the count reaches 0
	 * @see com.dranetor.reports.common.Resettable#close()
	 */
	public synchronized void close()
	{
		// A close without a matching reset trips this assertion.
		Assert.assertTrue(refCount > 0);
		refCount -= 1;
		if(refCount == 0)
		{
			if(callback != null)
				callback.finish();
		}
	}

	/**
	 * @return the current count
	 */
	public int getCount()
	{
		return refCount;
	}

}
