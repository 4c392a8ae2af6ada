package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Pools arrays by length for reuse.
 */
public abstract class ObjectPool
{

   /**
    * Arrays of length 0 to 15 get a pool slot indexed by length. Longer arrays share one list that
    * is searched linearly.
    */
   private static final int MAX_POOLED_LENGTH = 16;
   private List[] pooledArrays = new List[MAX_POOLED_LENGTH]; // indexed by length
   private List oversizedArrays;
   /**
    * Usage counters. created + reused - released approximates the arrays currently checked out,
    * and peakCount records its highest value.
    */
   private int createdCount;
   private int reusedCount;
   private int releasedCount;
   private int peakCount;

   /**
    * acquire an array of ExpressionNodes of the given length
    */
   public static ExpressionNode[] acquireExpressionNodes(int length,
         FormulaEnvironment vc)
   {
      return (ExpressionNode[])vc.getFormulaService().getExpressionNodeArrayPool().acquire(
            length );
   }

   /**
    * release an array of ExpressionNodes (they are overwritten with null)
    */
   public static void releaseExpressionNodes(ExpressionNode[] nodes,
         FormulaEnvironment vc)
   {
      vc.getFormulaService().getExpressionNodeArrayPool().release(
            nodes );
   }

   /**
    * acquire an array of FormulaValues of the given length
    */
   public static FormulaValue[] acquireFormulaValues(int length,
         FormulaEnvironment vc)
   {
      return (FormulaValue[])vc.getFormulaService().getFormulaValueArrayPool().acquire(
            length );
   }

   /**
    * release an array of FormulaValues (they are overwritten with null)
    */
   public static void releaseFormulaValues(FormulaValue[] values,
         FormulaEnvironment vc)
   {
      vc.getFormulaService().getFormulaValueArrayPool().release(
            values );
   }

   /**
    * acquire an array of FormulaValueReferences of the given length
    */
   public static FormulaValueReference[] acquireFormulaValueReferences(
         int length, FormulaEnvironment vc)
   {
      return (FormulaValueReference[])vc.getFormulaService().getFormulaValueReferenceArrayPool().acquire(
            length );
   }

   /**
    * release an array of FormulaValueReferences (they are overwritten with null)
    */
   public static void releaseFormulaValueReferences(FormulaValueReference[] values,
         FormulaEnvironment vc)
   {
      vc.getFormulaService().getFormulaValueReferenceArrayPool().release(
            values );
   }

   /**
    * acquire an array of the given length, reusing a pooled one if available
    */
   Object[] acquire(int length)
   {
      // A negative length skips the pooled branch and then searches the oversized list. That
      // search finds nothing, so allocate receives the negative length.
      if ( 0 <= length && length < MAX_POOLED_LENGTH )
      {
         List pooledlengthArrays = pooledArrays[length];
         if ( pooledlengthArrays != null && pooledlengthArrays.size() > 0 )
         {
            reusedCount++;
            // Takes from the end of the list, so the most recently released array is reused first
            // and nothing has to shift.
            return (Object[])pooledlengthArrays.remove( pooledlengthArrays.size() - 1);
         }
      }
      else if ( oversizedArrays != null ) 
      {
         // Searched from the end so the most recently released array of that length is used, and
         // removing it shifts the fewest entries.
         for ( int i = oversizedArrays.size() - 1; i >= 0; i-- )
         {
            if ( ((Object[])oversizedArrays.get( i )).length == length )
            {
               reusedCount++;
               return (Object[])oversizedArrays.remove( i );
            }
         }
      }

      createdCount++;
      // The peak is only checked on new allocations, not on reuse, so it can miss peaks reached
      // through reuse.
      if ( createdCount + reusedCount - releasedCount > peakCount )
      {
         peakCount = createdCount + reusedCount - releasedCount;
      }
      return allocate(length);
   }

   /**
    * allocate a new array of the given length
    */
   abstract Object[] allocate(int length);

   /**
    * release an array; its elements are cleared and it is kept for reuse
    */
   void release(Object[] v)
   {
      // Releasing the same array twice puts it in the pool twice, so two acquirers could later
      // share it. Callers must release each array exactly once and stop using it afterwards.
      releasedCount++;
      // Elements are cleared so the pool does not keep old values reachable and a reused array
      // always starts out all null.
      for ( int i = 0; i < v.length; i++ )
      {
         v[i] = null;
      }
      int c = v.length;
      if ( 0 <= c && c < MAX_POOLED_LENGTH )
      {
         if ( pooledArrays[c] == null )
         {
            // Pools grow without limit; every released array is kept until reused.
            pooledArrays[c] = new ArrayList(2);
         }
         pooledArrays[c].add( v );
      }
      else
      {
         if ( oversizedArrays == null )
         {
            oversizedArrays = new ArrayList(5);
         }
         oversizedArrays.add( v );
      }
   }

   abstract String describe();

   // pool implementations
   static class ExpressionNodePool extends ObjectPool
   {
      /**
       * Built during field initialisation; hashCode() is the identity hash unless overridden, so
       * each pool instance gets a distinct label.
       */
      private String description = "expression node ("+hashCode()+")";
      Object[] allocate(int length)
      {
         return new ExpressionNode[length];
      }
      String describe()
      {
         return description;
      }
   }

   public static class FormulaValuePool extends ObjectPool
   {
      private String description = "formula value ("+hashCode()+")";
      Object[] allocate(int length)
      {
         return new FormulaValue[length];
      }
      String describe()
      {
         return description;
      }
   }

   static class FormulaValueReferencePool extends ObjectPool
   {
      private String description = "formula value reference ("+hashCode()+")";
      Object[] allocate(int length)
      {
         return new FormulaValueReference[length];
      }
      String describe()
      {
         return description;
      }
   }
}
