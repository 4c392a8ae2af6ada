/*
 * Keeps request actions in list order and records which index ranges were added between an
 * outermost beginTransaction and its matching endTransaction. Calls nest: only the step from depth
 * 0 to 1 starts a range at the current size, and only the return to depth 0 closes it, so inner
 * pairs just change the counter. Ranges that gained no actions are dropped, and findTransaction
 * maps an action index back to its kept range. createCompoundRequest turns every entry, in order,
 * into one compound request.
 */
package com.jalrolor.proxy.remoteagent;

import java.util.ArrayList;

public class ActionBuffer extends ArrayList
{
    private int depth;
    private ArrayList transactions;
    private TransactionInfo currentTransaction;

    public ActionBuffer()
    {
        this.depth = 0;
        this.transactions = new ArrayList();
        this.currentTransaction = null;
    }

    public int beginTransaction()
    {
        if (this.depth == 0)
        {
            //re-use the current TI if we have one.
            if (this.currentTransaction == null)
            {
                this.currentTransaction = new TransactionInfo();
            }
            else
            {
                this.currentTransaction.setStartIndex(0);
                this.currentTransaction.setEndIndex(0);
            }
            // The range starts at the index the next added action will take; with 3 actions
            // buffered it starts at 3.
            this.currentTransaction.setStartIndex(this.size());
        }

        this.depth++;
        return this.depth;
    }

    public CompoundRequest createCompoundRequest()
    {
        CompoundRequest compoundRequest = new CompoundRequest();
        compoundRequest.setID(RequestID.compoundRequest);
        int nActions = this.size();
        if (nActions > 0)
        {
            for (int i = 0; i < nActions; i++)
            {
                IRequestAction action = (IRequestAction) this.get(i);
                RequestBase request = action.createRequest();
                compoundRequest.add(request);
            }
        }
        return compoundRequest;
    }

    public int endTransaction()
    {
        this.depth--;
        if (this.depth == 0)
        {
            // Must follow a matching beginTransaction. Trace: start 3, two actions added, size 5
            // gives end 4 and the range 3..4 is kept; with none added the end is 2, below the
            // start, so nothing is recorded.
            this.currentTransaction.setEndIndex(this.size() - 1);
            if (this.currentTransaction.getStartIndex() <= this.currentTransaction.getEndIndex())
            {
                this.transactions.add(this.currentTransaction);
            }
            this.currentTransaction = null;
        }
        return this.depth;
    }

    public IRequestAction getRequestAction(int index)
    {
        return (IRequestAction) this.get(index);
    }

    public TransactionInfo findTransaction(int index)
    {
        int nTransactions = this.transactions.size();
        for (int i = 0; i < nTransactions; i++)
        {
            TransactionInfo t = (TransactionInfo) this.transactions.get(i);
            // Bounds are inclusive; the first kept range that holds the index wins, and null means
            // the action lies outside every kept range.
            if (index >= t.getStartIndex() && index <= t.getEndIndex())
            {
                return t;
            }
        }
        return null;
    }

    public int getNestingLevel()
    {
        return this.depth;
    }
}
