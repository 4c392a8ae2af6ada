/*
 * Describes a range on one axis by start and length, with end equal to start plus length;
 * GridColumn keeps its free gaps as these. equals and compareTo look only at start, so searching
 * or sorting spans goes by start alone. A length of 0 marks a span with no upper end in
 * containsRange.
 */
package com.dranetor.reports.formatter.formatter.grid;

class Span
   implements Comparable
{

   public Span()
   {
      length = 0;
      start = 0;
   }

   public Span(int start, int length)
   {
      this.start = start;
      this.length = length;
   }

   public void setStart(int start)
   {
      this.start = start;
   }

   public int getStart()
   {
      return start;
   }

   public void assignStart(int start)
   {
      this.start = start;
   }

   public int getLength()
   {
      return length;
   }

   public int getEnd()
   {
      return start + length;
   }

   public boolean isEmpty()
   {
      return 0 == length;
   }

   public boolean equals(Object o)
   {
      return start == ((Span)o).start;
   }

   public int compareTo(Object o)
   {
      Span avs = (Span)o;
      if(start<avs.start)
         return -1;
      else if(start>avs.start)
         return 1;
      else return 0;

   }

   // An empty span has no upper bound
   public boolean containsRange(int st, int end)
   {
      if(isEmpty())
         return st >= start;
      else
         return st >= start && end <= getEnd();
   }

   /**
    * Inclusive at both ends and reads length literally, so an open-ended span matches only its own
    * start.
    */
   public boolean contains(int a)
   {
      return a >= start && a <= getEnd();
   }

   int length;
   int start;
}
