package com.dranetor.reports.reportdefinition;

/**
 * Manages a pair of int values.
 */
public class IntPair {
   /**
    * First element in pair.
    */
   private int first = 0;
   /**
    * Second element in pair.
    */
   private int second = 0;

   public IntPair(int firstValue, int secondValue) {
      first = firstValue;
      second = secondValue;
   }

   /**
    * Equality compares the runtime class, so an instance of a subclass never equals a plain
    * IntPair even with the same two values.
    */
   public boolean equals(Object object) {
      if (object == null || this.getClass() != object.getClass())
         return false;
      IntPair other = (IntPair) object;
      return first == other.first && second == other.second;
   }

   /**
    * Hash code consistent with equals, derived from both elements.
    */
   public int hashCode() {
      return 31 * first + second;
   }

   /**
    * Retrieves the first element in the pair. This is the first element in the
    * value passed to the constructor.
    * 
    * @return the first element in the pair.
    */
   public int getFirst() {
      return first;
   }

   /**
    * Retrieves the second element in the pair. This is the second element in
    * the value passed to the constructor.
    * 
    * @return the second element in the pair.
    */
   public int getSecond() {
      return second;
   }
}
