package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * This pool keeps released arrays so that they can be reused by later requests of the same length.
 * <p>
 * 
 * Arrays shorter than {@link #poolLimit} are kept in one list per length; longer arrays are kept in a
 * single unsorted list.
 * <p>
 * 
 * All elements of a released array are set to null so that their objects can be garbage collected.
 * <p>
 * 
 * This pool is not synchronized.
 */
public abstract class ArrayPool {

  /**
   * This is a pool of {@link FormulaValue} arrays.
   */
  public static class FormulaValues extends ArrayPool {

    
    /**
     * Human-readable description of this pool.
     */
    private final String description = "formula value (" + this.hashCode() + ")";
    
    
    /**
     * @see ArrayPool#createArray(int)
     */
    @Override
    Object[] createArray(final int length) {
      return new FormulaValue[length];
    }
    
    
    /**
     * @see ArrayPool#describe()
     */
    @Override
    String describe() {
      return this.description;
    }
  }
  
  
  /**
   * This is a pool of {@link ExpressionNode} arrays.
   */
  static class ExpressionNodePool extends ArrayPool {

    
    /**
     * Human-readable description of this pool.
     */
    private final String description = "expression node (" + this.hashCode() + ")";
    
    
    /**
     * @see ArrayPool#createArray(int)
     */
    @Override
    Object[] createArray(final int length) {
      return new ExpressionNode[length];
    }
    
    
    /**
     * @see ArrayPool#describe()
     */
    @Override
    String describe() {
      return this.description;
    }
  }
  
  
  /**
   * This is a pool of {@link FormulaValueReference} arrays.
   */
  static class FormulaValueReferencePool extends ArrayPool {

    
    /**
     * Human-readable description of this pool.
     */
    private final String description = "formula value reference (" + this.hashCode() + ")";
    
    
    /**
     * @see ArrayPool#createArray(int)
     */
    @Override
    Object[] createArray(final int length) {
      return new FormulaValueReference[length];
    }
    
    
    /**
     * @see ArrayPool#describe()
     */
    @Override
    String describe() {
      return this.description;
    }
  }
  
  
  /**
   * Lengths 0 to 15 each get their own list in pooledByLength. Length 16 and above go to the
   * single oversized list, which is searched linearly.
   */
  private static final int poolLimit = 16;


  /**
   * @param arraysize Tells to allocate that many units.
   * @param environment This provides access to the formula service that contains the pool instance
   * 
   * @return The pulled units of size <code>arraysize</code>.
   */
  public static ExpressionNode[] allocateExpressionNodes(final int arraysize, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getExpressionNodeArrayPool();

    
    // The cast holds only while this pool creates ExpressionNode arrays and only such arrays are
    // released into it.
    return (ExpressionNode[])pool.acquire(arraysize);
  }


  /**
   * This returns the no-longer-used array to the pool.
   * 
   * @param sourceArray The units to be moved back to the pool.
   * @param environment This provides access to the formula service that contains the pool instance
   */
  public static void releaseExpressionNodes(final ExpressionNode[] sourceArray, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getExpressionNodeArrayPool();

    // The caller must not use or release the array again. Its elements are cleared, and a second
    // release would put it in the pool twice, so two later acquires could share it.
    pool.release(sourceArray);
  }
  
  
  /**
   * @param arraysize Tells to allocate that many units.
   * @param environment This provides access to the formula service that contains the pool instance
   * 
   * @return The pulled units of size <code>arraysize</code>.
   */
  public static FormulaValue[] allocateFormulaValues(final int arraysize, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getFormulaValueArrayPool();

    
    return (FormulaValue[])pool.acquire(arraysize);
  }


  /**
   * This returns the no-longer-used array to the pool.
   * 
   * @param sourceArray The units to be moved back to the pool.
   * @param environment This provides access to the formula service that contains the pool instance
   */
  public static void releaseFormulaValues(final FormulaValue[] sourceArray, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getFormulaValueArrayPool();

    pool.release(sourceArray);
  }
  
  
  /**
   * @param arraysize Tells to allocate that many units.
   * @param environment This provides access to the formula service that contains the pool instance
   * 
   * @return The pulled units of size <code>arraysize</code>.
   */
  public static FormulaValueReference[] allocateFormulaValueReferences(final int arraysize, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getFormulaValueReferenceArrayPool();

    
    return (FormulaValueReference[])pool.acquire(arraysize);
  }


  /**
   * This returns the no-longer-used array to the pool.
   * 
   * @param sourceArray The units to be moved back to the pool.
   * @param environment This provides access to the formula service that contains the pool instance
   */
  public static void releaseFormulaValueReferences(final FormulaValueReference[] sourceArray, final FormulaEnvironment environment) {
    ArrayPool pool;
    
    pool = environment.getFormulaService().getFormulaValueReferenceArrayPool();

    pool.release(sourceArray);
  }
  

  /**
   * @param arraysize Tells to allocate that many units.
   * 
   * @return The pulled units of size <code>arraysize</code>.
   */
  Object[] acquire(final int arraysize) {
    List pooledArrays;
    Object[] foundArray;
    int rangeLimit;

    
    /* Try to find a suiting unit. */
    rangeLimit = poolLimit;
    // A negative arraysize takes the else branch and finds no match. It then reaches createArray,
    // where Java throws NegativeArraySizeException.
    if (0 <= arraysize && arraysize < rangeLimit) {
      
      pooledArrays = this.pooledByLength[arraysize];
      if (pooledArrays != null) {
        
        if (pooledArrays.size() > 0) {
          
          ++this.reusedCount;
          
          // Taking the last element avoids shifting the list and hands out the most recently
          // released array first.
          foundArray = (Object[]) pooledArrays.remove(pooledArrays.size() - 1);
          return foundArray;
        }
      }
    }
    else {
      
      pooledArrays = this.oversized;
      if (pooledArrays != null) {
        
        // Scanning from the end prefers the most recently released array and keeps remove(i)
        // cheap. The cost still grows with the number of oversized arrays held.
        for (int i = pooledArrays.size()-1; i >=  0; --i) {
          
          if (((Object[])pooledArrays.get(i)).length == arraysize) {
            
            ++this.reusedCount;
            
            return (Object[])pooledArrays.remove(i);
          }
        }
      }
    }

    
    /* Need to allocate a new unit. */
    ++this.createdCount;
    // created + reused - released is the number of arrays currently handed out. For example, 5
    // created, 3 reused and 6 released leaves 2 outstanding. The peak is checked only when a new
    // array is made.
    if ((this.createdCount + this.reusedCount - this.releasedCount) > this.peakOutstanding) {
      
      this.peakOutstanding = this.createdCount + this.reusedCount - this.releasedCount;
    }

    
    // The subclass decides the element type, which is what lets the static allocate methods cast
    // the result.
    foundArray = createArray(arraysize);
    return foundArray;
  }


  /**
   * This is implemented by a type-specific pool and specifies the type of array.
   * 
   * @param arraysize Specifies the number of units.
   * 
   * @return A new array of size <code>arraysize</code>.
   */
  abstract Object[] createArray(final int arraysize);


  /**
   * This returns an unused array to be included in the pool. All its elements are set to null.
   * 
   * @param unusedArray An unused array.
   */
  void release(final Object[] unusedArray) {
    List bySizePool;
    int rangeLimit;
    
    ++this.releasedCount;

    // Clearing drops the references held by pooled arrays. It also means every acquired array is
    // all-null, whether new or reused.
    for (int i = 0; i < unusedArray.length; ++i) {

      unusedArray[i] = null;
    }
    
    
    /* Find the appropriate pool if available or put it into the oversized storage. */
    rangeLimit = poolLimit;
    // This mirrors the test in acquire, so an array is filed where a request of the same length
    // looks for it. The lower bound is always true for a real array.
    if (0 <= unusedArray.length && unusedArray.length < rangeLimit) {
      
      bySizePool = this.pooledByLength[unusedArray.length];
      if (bySizePool == null) {
        
        // Lists are created on the first release of each length, so an entry stays null until
        // then.
        bySizePool = new ArrayList(2);
        this.pooledByLength[unusedArray.length] = bySizePool;
      }
    }
    else {

      if (this.oversized == null) {
        
        this.oversized = new ArrayList<>(5);
      }
      bySizePool = this.oversized;
    }

    bySizePool.add(unusedArray);
  } 


  /**
   * This describes what kind of pool this is.
   * 
   * @return A human-readable description of what is pooled.
   */
  abstract String describe();
  
  
  /**
   * Lists of pooled arrays, indexed by their exact length. An entry can be <code>null</code>.
   */
  private final List[] pooledByLength = new List[poolLimit];

  
  /**
   * This collects oversized arrays. Note that we don't sort them by size.
   */
  private List<Object[]> oversized;
  

  // statistics gathering
  
  /**
   * Counting the number of new arrays instantiated.
   */
  private int createdCount;
  
  /**
   * Counting the number of pooled arrays reused.
   */
  private int reusedCount;
  
  /**
   * Counting the number of arrays returned.
   */
  private int releasedCount;
  
  /**
   * This is the maximum of created+reused-released, i.e. the maximum number of concurrently outstanding arrays.
   */
  private int peakOutstanding;

}
