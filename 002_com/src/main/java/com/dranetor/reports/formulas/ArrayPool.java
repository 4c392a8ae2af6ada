package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides static methods to get and release arrays in order to
 * reduce memory allocation overhead. The intended usage is use the following calling
 * methodology:
 * <p/>
 * <pre><code>
 * 	ExpressionNode[] myArray = ArrayPool.getExpressionNodeArray(length, env);
 * 	try {
 * 		// use the array
 * 	}
 * <p/>
 *  finally {
 *      // make sure to release the array no longer in use.
 * 		ArrayPool.dispose(myArray, env);
 *  }
 * </code></pre>
 * <p/>
 * Once an array is disposed, do not keep references to it or to any of its elements!
 * <p/>
 * There is a total of 3 types of arrays: Expression Node, Formula Value, and Formula
 * Value Reference.
 * <p/>
 * Another important thing to notice is that this class is NOT thread-safe. However,
 * there should never be multiple references to any array, so in theory this should not
 * be an issue.
 */
public abstract class ArrayPool {
	/**
	 * Array lengths 0 through 15 are pooled in per-length buckets indexed by the length itself;
	 * any longer array goes to the single oversize list instead.
	 */
	private static final int maxNElements = 16;
	/**
	 * Each slot holds the free arrays of exactly that length, and is created lazily on the first
	 * dispose of such an array.
	 */
	private final List[]	 arrayLists	  = new List[maxNElements];
	/**
	 * Holds free arrays of length 16 or more, searched linearly by exact length, so a pool full of
	 * differently sized large arrays costs one scan per request.
	 */
	private List<Object[]>	 oversizeArrays;
	/**
	 * The three counters only feed maxNArraysInUse; nothing in this class reads them otherwise.
	 */
	private int				 nArraysCreated;
	private int				 nArraysReused;
	private int				 nArraysDisposed;
	/**
	 * High-water mark of arrays handed out but not yet disposed, computed as created + reused -
	 * disposed.
	 */
	private int				 maxNArraysInUse;

	/**
	 * Returns an <code>ExpressionNode</code> array of the specified length, taken from
	 * the pool of the given environment.
	 *
	 * @param length The desired length of the array to create.
	 * @param env The environment to get the pool from.
	 * @return The new array.
	 */
	public static ExpressionNode[] getExpressionNodeArray(int length, FormulaEnvironment env) {
		// The cast holds because the ExpressionNodes pool builds its arrays with newArray as
		// ExpressionNode[], and only arrays of that pool are disposed back into it.
		return (ExpressionNode[]) env.getFormulaService().getExpressionNodeArrayPool().getArray(length);
	}

	/**
	 * Disposes an array. The array itself may or may not be reused after a call to this
	 * method.
	 *
	 * @param array The array to dispose.
	 * @param env The environment to get the pool from.
	 */
	public static void dispose(ExpressionNode[] array, FormulaEnvironment env) {
		env.getFormulaService().getExpressionNodeArrayPool().disposeArray(array);
	}

	/**
	 * Returns an <code>FormulaValue</code> array of the specified length, taken from
	 * the pool of the given environment.
	 *
	 * @param length The desired length of the array to create.
	 * @param env The environment to get the pool from.
	 * @return The new array.
	 */
	public static FormulaValue[] getFormulaValueArray(int length, FormulaEnvironment env) {
		return (FormulaValue[]) env.getFormulaService().getFormulaValueArrayPool().getArray(length);
	}

	/**
	 * Disposes an array. The array itself may or may not be reused after a call to this
	 * method.
	 *
	 * @param array The array to dispose.
	 * @param env The environment to get the pool from.
	 */
	public static void dispose(FormulaValue[] array, FormulaEnvironment env) {
		env.getFormulaService().getFormulaValueArrayPool().disposeArray(array);
	}

	/**
	 * Returns an <code>FormulaValueReference</code> array of the specified length, taken
	 * from the pool of the given environment.
	 *
	 * @param length The desired length of the array to create.
	 * @param env The environment to get the pool from.
	 * @return The new array.
	 */
	public static FormulaValueReference[] getFormulaValueReferenceArray(int length,
			FormulaEnvironment env) {
		return (FormulaValueReference[]) env.getFormulaService()
				.getFormulaValueReferenceArrayPool().getArray(length);
	}

	/**
	 * Disposes an array. The array itself may or may not be reused after a call to this
	 * method.
	 *
	 * @param array The array to dispose.
	 * @param env The environment to get the pool from.
	 */
	public static void dispose(FormulaValueReference[] array, FormulaEnvironment env) {
		env.getFormulaService().getFormulaValueReferenceArrayPool().disposeArray(array);
	}

	/**
	 * Gets an array of elements of the specified length. Will reuse an existing one
	 * if one is available, will create a new and empty one if there are not any
	 * available.
	 *
	 * @param length The desired length of the array to create.
	 * @return The array.
	 */
	@SuppressWarnings("unchecked")
	Object[] getArray(int length) {
		// A negative length falls to the oversize branch, finds no match, and newArray then throws
		// NegativeArraySizeException.
		if ((0 <= length) && (length < maxNElements)) {
			List list = arrayLists[length];
			if ((list != null) && (list.size() > 0)) {
				nArraysReused++;
				// Takes from the end of the list so removal is constant time; pooled arrays are
				// already all null from disposeArray.
				return (Object[]) list.remove(list.size() - 1);
			}
		} else if (oversizeArrays != null) {
			// Searches from the newest entry backwards so the most recently disposed array of a
			// matching length is reused first.
			for (int i = oversizeArrays.size() - 1; i >= 0; i--) {
				if (oversizeArrays.get(i).length == length) {
					nArraysReused++;
					return oversizeArrays.remove(i);
				}
			}
		}
		nArraysCreated++;
		// Example: 5 created, 3 reused and 6 disposed gives 2 arrays currently out. This is
		// updated only on creation, since a reuse can never raise the count above an earlier peak.
		if ((nArraysCreated + nArraysReused - nArraysDisposed) > maxNArraysInUse) {
			maxNArraysInUse = (nArraysCreated + nArraysReused - nArraysDisposed);
		}
		return newArray(length);
	}

	/**
	 * Creates and returns a new array of the desired element type and size.
	 *
	 * @param length The length of the array to create.
	 * @return The newly created array.
	 */
	abstract Object[] newArray(int length);

	/**
	 * Disposes an array. Its elements are cleared and the array is kept for reuse.
	 *
	 * @param array The array to dispose.
	 */
	void disposeArray(Object[] array) {
		// Nothing prevents the same array being disposed twice; it would then sit in the pool
		// twice and could be handed to two callers at once.
		nArraysDisposed++;

		// clear the references (to help the garbage collector)
		for (int i = 0; i < array.length; i++)
			array[i] = null;

		int size = array.length;
		// size is an array length and so is never negative; the lower bound check only mirrors
		// getArray.
		if ((0 <= size) && (size < maxNElements)) {
			if (arrayLists[size] == null)
				arrayLists[size] = new ArrayList(2);
			arrayLists[size].add(array);
		} else {
			if (oversizeArrays == null)
				oversizeArrays = new ArrayList(5);
			oversizeArrays.add(array);
		}
	}

	/**
	 * Gets a textual description of the elements this pool contains.
	 *
	 * @return A description of the array's member's type.
	 */
	abstract String getArrayName();

	/**
	 * Pool of <code>ExpressionNode</code> arrays.
	 */
	static class ExpressionNodes extends ArrayPool {
		/**
		 * hashCode makes the name distinct per pool instance, so several environments' pools can
		 * be told apart.
		 */
		private final String arrayName = "expression node (" + hashCode() + ")";

		@Override
		Object[] newArray(int arraySize) {
			return new ExpressionNode[arraySize];
		}

		@Override
		String getArrayName() {
			return arrayName;
		}
	}

	/**
	 * Pool of <code>FormulaValue</code> arrays.
	 */
	public static class FormulaValues extends ArrayPool {
		private final String arrayName = "formula value (" + hashCode() + ")";

		@Override
		Object[] newArray(int arraySize) {
			return new FormulaValue[arraySize];
		}

		@Override
		String getArrayName() {
			return arrayName;
		}
	}

	/**
	 * Pool of <code>FormulaValueReference</code> arrays.
	 */
	static class FormulaValueReferences extends ArrayPool {
		private final String arrayName = "formula value reference (" + hashCode() + ")";

		@Override
		Object[] newArray(int arraySize) {
			return new FormulaValueReference[arraySize];
		}

		@Override
		String getArrayName() {
			return arrayName;
		}
	}

}
