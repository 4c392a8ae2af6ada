package com.dranetor.reports.common.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered array of integer pairs.
 */

public class IntegerPairArray
{
   /**
    * Stores a list of <code>IntegerPair</code> objects.
    */
   private List pairs;

   /**
    * Default constructor.
    */
   public IntegerPairArray()
   {
      pairs = new ArrayList();
   }

   /**
    * Constructor Takes another IntegerPairArray as the parameter, copies the content of that IntegerPairArray to this
    * object.
    * 
    * @param value a valid IntegerPairArray
    */
   public IntegerPairArray(IntegerPairArray value)
   {
      pairs = new ArrayList();
      if (value != null)
      {
         // Copies the references to the pairs. A pair's fields are set only in its constructor, so
         // sharing pairs between arrays is harmless.
         pairs.addAll(value.pairs);
      }
   }

   //
   // implementations of equals, hashCode and toString methods
   //

   public boolean equals(Object object)
   {
      IntegerPairArray obj;
      // Compares exact classes, so an instance of a subclass is never equal to a plain
      // IntegerPairArray.
      if ((object == null) || (getClass() != object.getClass()))
      {
         return false;
      }
      obj = (IntegerPairArray)object;
      // Equal only when both arrays hold equal pairs in the same order.
      return (pairs.equals(obj.pairs));
   }

   public int hashCode()
   {
      // Derived from the same list as equals, so equal arrays hash alike.
      return pairs.hashCode();
   }

   public String toString()
   {
      StringBuffer valueString = new StringBuffer("IntegerPairArray:");

      valueString.append(pairs);

      return valueString.toString();
   }

   // helper function

   /**
    * Returns the number of <code>IntegerPair</code> objects in this array.
    */
   public int size()
   {
      return pairs.size();
   }

   /**
    * Tests if this array holds any <code>IntegerPair</code> objects.
    * 
    * @return <code>true</code> if this array holds no items; <code>false</code> otherwise.
    */
   public boolean isEmpty()
   {
      return pairs.isEmpty();
   }

   /**
    * Adds an <code>IntegerPair</code> to the end of this array.
    */
   public void add(int first, int second)
   {
      IntegerPair pair = new IntegerPair(first, second);
      pairs.add(pair);
   }

   /**
    * Inserts an <code>IntegerPair</code> to the specified position of this array.
    */
   public void insert(int index, int first, int second)
   {
      IntegerPair pair = new IntegerPair(first, second);
      // index may equal size() to append. Outside 0..size() the list throws
      // IndexOutOfBoundsException.
      pairs.add(index, pair);
   }

   /**
    * Replaces the <code>IntegerPair</code> at the specified position of this array.
    */
   public void set(int index, int first, int second)
   {
      IntegerPair pair = new IntegerPair(first, second);
      pairs.set(index, pair);
   }

   /**
    * Returns the first integer of the <code>IntegerPair</code> at the specified position in this array.
    */
   public int getFirst(int index)
   {
      return ((IntegerPair)pairs.get(index)).getFirst();
   }

   /**
    * Returns the second integer of the <code>IntegerPair</code> at the specified position in this array.
    */
   public int getSecond(int index)
   {
      return ((IntegerPair)pairs.get(index)).getSecond();
   }

   /**
    * Removes the <code>IntegerPair</code> at the specified position in this array.
    * 
    * @param index the index of the element to removed.
    */
   public void remove(int index)
   {
      pairs.remove(index);
   }

   /**
    * An inner class, so each pair keeps a reference to its enclosing array. Equality ignores that
    * reference, so pairs from different arrays can still be equal.
    */
   private class IntegerPair
   {

      // data members
      private int first;
      private int second;

      /**
       * Constructor.
       * 
       * @param newFirst The first integer to be set.
       * @param newSecond The second integer to be set.
       */
      IntegerPair(int newFirst, int newSecond)
      {
         first = 0;
         second = 0;
         this.first = newFirst;
         this.second = newSecond;
      }

      //
      // implementations of equals, hashCode and toString methods
      //
      public boolean equals(Object object)
      {
         IntegerPair obj;

         if ((object == null) || (getClass() != object.getClass()))
         {
            return false;
         }

         obj = (IntegerPair)object;
         return (first == obj.first) && (second == obj.second);
      }

      public int hashCode()
      {
         // Order-sensitive: (1,2) hashes to 1 + 74 = 75, while (2,1) hashes to 2 + 37 = 39. Large
         // values wrap around in int arithmetic.
         return first + (37 * second);
      }

      public String toString()
      {
         StringBuffer valueString = new StringBuffer("IntegerPair:");
         // Example: the pair (1,2) prints as IntegerPair:<first=1><second=2>.
         valueString.append("<first=" + first + ">");
         valueString.append("<second=" + second + ">");
         return valueString.toString();
      }

      // helper function
      int getFirst()
      {
         return first;
      }

      int getSecond()
      {
         return second;
      }
   }
}
