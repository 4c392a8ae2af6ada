/*
 * Keeps an ordered list of pending request actions and marks nested transaction ranges over it.
 * Calls to beginTransaction and endTransaction must be paired. Only the outermost pair records a
 * TransactionInfo, holding the first and last index of the actions added between the two calls,
 * and an empty range is discarded. Recorded ranges can then be looked up by action index, the
 * whole list turned into one compound request, or a leading part of it completed in order.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionBuffer extends ArrayList<IRequestAction>
{

	private int depth = 0;
	private ArrayList transactions = new ArrayList();
	private TransactionInfo currentTransaction = null;

	public ActionBuffer()
	{
		super();
	}

	public ActionBuffer(int initialCapacity)
	{
		super(initialCapacity);
	}

	public int beginTransaction()
	{
		if (this.depth == 0)
		{
			// reuse/create a new TransactionInfo
			if (this.currentTransaction == null)
			{
				// need to create a new transaction
				this.currentTransaction = new TransactionInfo();
			}
			else
			{
				this.currentTransaction.setStartIndex(0); //reset
				this.currentTransaction.setEndIndex(0);
			}
			// Example: with 3 actions already buffered, the range starts at 3; inner calls made
			// while depth is above 0 only raise the counter.
			this.currentTransaction.setStartIndex(size());
		}
		this.depth++;
		return this.depth;
	}

	// create a compound request with all the request actions
	public CompoundRequest toCompoundRequest()
	{
		CompoundRequest request = new CompoundRequest();
		request.setID(RequestID.compoundRequest);
		Iterator actions = iterator();
		while (actions.hasNext())
		{
			request.add(((IRequestAction)actions.next()).getRequest());
		}
		return request;
	}

	public int endTransaction()
	{
		this.depth--;
		if (this.depth == 0)
		{
			// Adding two actions after a start of 3 gives size 5 and end 4; adding none gives end
			// 2, below the start, so the range is dropped.
			this.currentTransaction.setEndIndex(size()-1);
			// only keep transactions that contain at least one action
			if (this.currentTransaction.getStartIndex() <= this.currentTransaction.getEndIndex())
			{
				this.transactions.add(this.currentTransaction);
			}
			// don't reuse transaction info
			this.currentTransaction = null;
		}
		return this.depth;
	}

	public IRequestAction getAction(int index)
	{
		return get(index);
	}

	public TransactionInfo findTransaction(int index)
	{
		// Returns the first recorded range that contains index, or null if none does.
		for (int i = 0; i < this.transactions.size(); i++)
		{
			TransactionInfo tran = (TransactionInfo)
				this.transactions.get(i);
			if ((index >= tran.getStartIndex())
				&& (index <= tran.getEndIndex()))
			{
				return tran;
			}
		}
		return null;
	}

	public int getDepth()
	{
		return this.depth;
	}

	// completes all the actions up to and including index upTo
	void executeActions(int upTo) throws ReportSDKException
	{
		// Calls complete() on actions 0 through upTo, capped at the list size; a negative upTo
		// completes nothing, and an exception from one action stops the rest.
		for (int i = 0; (i < size()) && (i <= upTo); i++)
		{
			IRequestAction action = get(i);
			action.complete();
		}
	}
}
