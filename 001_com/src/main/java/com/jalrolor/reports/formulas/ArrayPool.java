/*
 * Recycles typed object arrays so formula evaluation can reuse scratch arrays instead of
 * allocating new ones. The static borrow and release pairs find a pool instance through the
 * environment's formula service and cast the result, so each pool must create arrays of the type
 * its caller casts to. Inside a pool, arrays shorter than sixteen are kept in per-length stacks,
 * and longer ones in a single list searched for an exact length. Subclasses supply only the array
 * constructor and a description.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayPool
{
    /**
     * Lengths 0 through 15 get an exact-size bucket; a length of 16 or more falls to largeArrays.
     */
    private static final int maxPooledLength = 16;
    /**
     * Indexed by array length; each slot's list is created on the first release of that length and
     * used as a stack.
     */
    private List[] pooledArrays = new List[maxPooledLength];
    private List largeArrays;
    private int allocations;
    private int reuses;
    private int releases;
    /**
     * Highest value seen of allocations plus reuses minus releases, checked only when a new array
     * has to be made.
     */
    private int peakOutstanding;

    public static ExpressionNode[] borrowExpressionNodes(int length, FormulaEnvironment env)
    {
        // The cast succeeds only if that pool's newArray builds ExpressionNode arrays; otherwise
        // it throws ClassCastException.
        return (ExpressionNode[])env.getFormulaService().getParentArrayPool().borrow(length);
    }

    public static void releaseExpressionNodes(ExpressionNode[] nodes, FormulaEnvironment env)
    {
        env.getFormulaService().getParentArrayPool().release(nodes);
    }

    public static FormulaValue[] borrowFormulaValues(int length, FormulaEnvironment env)
    {
        return (FormulaValue[])env.getFormulaService().getFormulaValueArrayPool().borrow(length);
    }

    public static void releaseFormulaValues(FormulaValue[] values, FormulaEnvironment env)
    {
        env.getFormulaService().getFormulaValueArrayPool().release(values);
    }

    public static FormulaValueReference[] borrowFormulaValueReferences(int length, FormulaEnvironment env)
    {
        return (FormulaValueReference[])env.getFormulaService().getExpressionArrayPool().borrow(length);
    }

    public static void releaseFormulaValueReferences(FormulaValueReference[] array, FormulaEnvironment env)
    {
        env.getFormulaService().getExpressionArrayPool().release(array);
    }

    Object[] borrow(int length)
    {
        Object[] array = null;

        // First, try to borrow an array of matching size.
        if (0 <= length && length < maxPooledLength)
        {
            // For example, borrow(3) after two releases of length-3 arrays takes the more recently
            // released one off the end.
            List sizePool = pooledArrays[length];
            if (sizePool != null && sizePool.size() > 0)
            {
                reuses++;
                array = (Object[])sizePool.remove(sizePool.size() - 1);
            }
        }
        else
        {
            if (largeArrays != null)
            {
                // Scans from the end so the most recently released array of exactly that length is
                // taken; a negative length never matches and goes on to allocation.
                for (int index = largeArrays.size() - 1; index >= 0; index--)
                {
                    Object[] nextArray = (Object[])largeArrays.get(index);
                    if (nextArray.length == length)
                    {
                        reuses++;
                        array = (Object[])largeArrays.remove(index);
                        break;
                    }
                }
            }
        }

        // Couldn't borrow one that fits, so have to make a new one.
        if (array == null)
        {
            allocations++;
            // For example, with 5 allocations, 2 reuses and 4 releases, 3 arrays are counted as
            // out.
            if (allocations + reuses - releases > peakOutstanding)
            {
                peakOutstanding = allocations + reuses - releases;
            }
            // The subclass fixes the runtime element type; the shown subclasses throw
            // NegativeArraySizeException for a negative size.
            array = this.newArray(length);
        }

        return array;
    }

    abstract Object[] newArray(int size);

    void release(Object array[])
    {
        // The array must be non-null, since its length is read below.
        releases++;

        // Clear the slots so pooled arrays hold no references.
        for (int index = 0; index < array.length; index++)
        {
            array[index] = null;
        }

        int length = array.length;
        // Lengths under 16 go back onto their bucket's stack; any other length joins largeArrays
        // for the exact-length search in borrow.
        if (0 <= length && length < maxPooledLength)
        {
            if (pooledArrays[length] == null)
            {
                pooledArrays[length] = new ArrayList(2);
            }
            pooledArrays[length].add(array);
        }
        else
        {
            if (largeArrays == null)
            {
                largeArrays = new ArrayList(5);
            }
            largeArrays.add(array);
        }
    }

    abstract String getDescription();

    static class ExpressionNodePool extends ArrayPool
    {
        /**
         * Tags the description with this instance's hash code; the same pattern is used in each
         * pool kind.
         */
        private String description = "expression node (" + hashCode() + ")";

        @Override
        Object[] newArray(int size)
        {
            return new ExpressionNode[size];
        }

        @Override
        String getDescription()
        {
            return description;
        }
    }
    
    public static class FormulaValues extends ArrayPool
    {
        private String description = "formula value (" + hashCode() + ")";

        @Override
        Object[] newArray(int size)
        {
            return new FormulaValue[size];
        }

        @Override
        String getDescription()
        {
            return description;
        }
    }    

    static class FormulaValueReferencePool extends ArrayPool
    {
        private String description = "formula value reference (" + hashCode() + ")";

        @Override
        Object[] newArray(int size)
        {
            return new FormulaValueReference[size];
        }

        @Override
        String getDescription()
        {
            return description;
        }
    }
}
