/*
 * Holds a transaction's id and sequence number together with the first and last buffer index it
 * spans.
 */
package com.jalrolor.proxy.remoteagent;

public class TransactionInfo {
   private int transactionId = 0;
   private int sequenceNumber = 0;
   /** First and last ActionBuffer index the transaction covers, both inclusive. */
   private int startIndex = 0;
   private int endIndex = 0;

   public TransactionInfo() {
   }

   /**
    * Copies all four fields; a null argument throws NullPointerException.
    */
   public TransactionInfo(TransactionInfo clone) {
      this.transactionId = clone.transactionId;
      this.sequenceNumber = clone.sequenceNumber;
      this.startIndex = clone.startIndex;
      this.endIndex = clone.endIndex;
   }

   public int getTransactionId() {
      return this.transactionId;
   }

   public int getSequenceNumber() {
      return this.sequenceNumber;
   }

   /**
    * Compares only the id and the sequence number and ignores the index range; a null or
    * non-TransactionInfo argument gives false. It is separate from equals, so hash-based
    * collections do not use it.
    */
   public boolean matches(Object object) {
      if (!(object instanceof TransactionInfo)) {
         return false;
      } else {
         TransactionInfo trxID = (TransactionInfo)object;
         return this.transactionId == trxID.transactionId && this.sequenceNumber == trxID.sequenceNumber;
      }
   }

   public void setTransactionId(int value) {
      this.transactionId = value;
   }

   public void setSequenceNumber(int value) {
      this.sequenceNumber = value;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   public void setStartIndex(int value) {
      this.startIndex = value;
   }

   public int getEndIndex() {
      return this.endIndex;
   }

   public void setEndIndex(int value) {
      this.endIndex = value;
   }
}
