/*
 * Recycles object arrays by exact length so formula work can reuse them instead of allocating
 * anew. The static helpers route requests for ExpressionNode, FormulaValue and
 * FormulaValueReference arrays to the pools held by the environment's formula service. Within a
 * pool, allocate hands back a previously recycled array of the requested length or creates one
 * through the subclass's createArray, and recycle clears an array and files it for reuse. Counters
 * track hits, misses, returns and the peak number of arrays handed out but not yet returned.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

public abstract class FormulaArrayPool
{

    public static ExpressionNode[] getExpressionNodeArray(int size, FormulaEnvironment env)
    {
        return (ExpressionNode[])env.getFormulaService().getExpressionNodeArrayPool().acquire(size);
    }

    public static void releaseExpressionNodeArray(ExpressionNode[] array,
                                                  FormulaEnvironment env)
    {
        env.getFormulaService().getExpressionNodeArrayPool().release(array);
    }

    public static FormulaValue[] getFormulaValueArray(int size, FormulaEnvironment env)
    {
        return (FormulaValue[])env.getFormulaService().getFormulaValueArrayPool()
            .acquire(size);
    }

    public static void releaseFormulaValueArray(FormulaValue[] array,
                                                FormulaEnvironment env)
    {
        env.getFormulaService().getFormulaValueArrayPool().release(array);
    }

    public static FormulaValueReference[] getFormulaValueReferenceArray(int size,
                                                                        FormulaEnvironment env)
    {
        return (FormulaValueReference[])env.getFormulaService().getFormulaValueReferenceArrayPool().acquire(size);
    }

    public static void releaseFormulaValueReferenceArray(FormulaValueReference[] array,
                                                         FormulaEnvironment env)
    {
        env.getFormulaService().getFormulaValueReferenceArrayPool().release(array);
    }

    /**
     * Lengths 0 through 15 each get a list of their own in pools; any length of 16 or more goes to
     * largeArrays.
     */
    private static final int POOLED_SIZE_LIMIT = 16;
    // use an array of lists, indexed by array length, instead of a map.
    private List[] pools = new ArrayList[POOLED_SIZE_LIMIT];
    /**
     * Null until the first large array is recycled; allocate checks for null before searching it.
     */
    private List largeArrays;

    private int missCount;
    private int hitCount;
    private int returnCount;
    /**
     * Highest count of arrays handed out minus arrays returned, sampled only when an array is
     * newly created.
     */
    private int peakSize;

    /**
     * subclass returns a new array of its element type
     */
    abstract Object[] createArray(int size);

    abstract String getDescription();

    Object[] allocate(int size)
    {
        // Example: size 4 looks in pools[4] and takes its last array; size 20 scans largeArrays
        // from the end for one whose length is exactly 20.
        if (0 <= size && size < POOLED_SIZE_LIMIT)
        {
            List pool = pools[size];
            if (pool != null)
            {
                int poolSize = pool.size();
                if (poolSize > 0)
                {
                    hitCount++;
                    // Taking from the end of the ArrayList avoids shifting the remaining entries.
                    return (Object[])pool.remove(poolSize - 1);
                }
            }
        }
        else if (largeArrays != null)
        {
            for (int i = largeArrays.size() - 1; i >= 0; i--)
            {
                if (((Object[])largeArrays.get(i)).length == size)
                {
                    hitCount++;
                    return (Object[])largeArrays.remove(i);
                }
            }
        }

        // Reached when no pooled array of this length exists. Outstanding arrays are misses plus
        // hits minus returns, e.g. after 3 misses, 2 hits and 1 return it is 4, which raises
        // peakSize if higher.
        missCount++;
        if (missCount + hitCount - returnCount > peakSize)
            peakSize = missCount + hitCount - returnCount;

        return createArray(size);
    }

    void recycle(Object[] array)
    {
        // Counted before the array is filed, whether it lands in pools or in largeArrays.
        returnCount++;

        // remove references to avoid leaking
        // (allows instances of the object to be GC'ed)
        for (int i = 0; i < array.length; i++)
            array[i] = null;

        // The array's own length picks its list: one of length 3 goes to pools[3], one of length
        // 40 to largeArrays.
        int size = array.length;

        if (0 <= size && size < POOLED_SIZE_LIMIT)
        {
            if (pools[size] == null)
            {
                pools[size] = new ArrayList(2);
            }
            pools[size].add(array);
        }
        else
        {
            // larger arrays share one list that is searched linearly.
            if (largeArrays == null)
            {
                largeArrays = new ArrayList(5);
            }
            largeArrays.add(array);
        }
    }

    static class ExpressionNodeArrayPool extends FormulaArrayPool
    {
        /**
         * The hash code in the description tells apart several pool instances of the same kind.
         */
        private String description = "expression node (" + hashCode() + ")";

        Object[] createArray(int size)
        {
            return new ExpressionNode[size];
        }

        String getDescription()
        {
            return description;
        }
    }

    static class FormulaValueReferenceArrayPool extends FormulaArrayPool
    {
        private String description = "formula value reference (" + hashCode() + ")";

        Object[] createArray(int size)
        {
            return new FormulaValueReference[size];
        }

        String getDescription()
        {
            return description;
        }
    }

    public static class FormulaValueArrayPool extends FormulaArrayPool
    {
        private String description = "formula value (" + hashCode() + ")";

        Object[] createArray(int size)
        {
            return new FormulaValue[size];
        }

        String getDescription()
        {
            return description;
        }
    }

}
