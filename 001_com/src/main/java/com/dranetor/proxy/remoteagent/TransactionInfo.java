package com.dranetor.proxy.remoteagent;

/**
 * Value holder for a transaction id and its sequence number, both 0 by default.
 */
public class TransactionInfo
{
    /**
     *  the unique id of a transaction.
     */
    private int transactionId = 0;

    /**
     * The sequence number of the transaction, this is the number that the transaction has in the
     * series.
     */
    private int sequenceNumber = 0;

    /**
     * First and last ActionBuffer index the transaction covers, both inclusive.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    /**
     * Default constructor.
     */
    public TransactionInfo()
    {
        super();
    }
    /**
     * Constructor that takes a TransactionInfo.
     */
    public TransactionInfo(TransactionInfo transactionInfo_)
    {
        super();
        // transactionInfo_ must be non-null.
        transactionId = transactionInfo_.transactionId;
        sequenceNumber = transactionInfo_.sequenceNumber;
        startIndex = transactionInfo_.startIndex;
        endIndex = transactionInfo_.endIndex;
    }

    public int getTransactionId()
    {
        return transactionId;
    }
    public int getSequenceNumber()
    {
        return sequenceNumber;
    }
    /**
     * Compares both fields by value. Returns false for null or any other type. equals and hashCode
     * are not overridden, so hashed collections still compare by identity.
     */
    public boolean isEqualTo(Object object_)
    {
        boolean returnVal = false;
        if(!(object_ instanceof TransactionInfo))
        {
            returnVal = false;
        }
        else
        {
        TransactionInfo targetTransactionInfo = (TransactionInfo)object_;
        returnVal = targetTransactionInfo.transactionId == transactionId && targetTransactionInfo.sequenceNumber == sequenceNumber;
        }
        return returnVal;
    }
    public void setTransactionId(int transactionId_)
    {
        transactionId = transactionId_;
    }
    public void setSequenceNumber(int sequenceNumber_)
    {
        sequenceNumber = sequenceNumber_;
    }
    public int getStartIndex()
    {
        return startIndex;
    }
    public void setStartIndex(int startIndex_)
    {
        startIndex = startIndex_;
    }
    public int getEndIndex()
    {
        return endIndex;
    }
    public void setEndIndex(int endIndex_)
    {
        endIndex = endIndex_;
    }
}
