/*
 * Sorts a range of an int array by a caller-supplied comparator instead of natural int order,
 * using quicksort with three-way partitioning. sort checks the range and hands it to quickSort.
 * quickSort picks a pivot with med3, partitions with swap and vecswap, and recurses only on the
 * parts strictly smaller or larger than the pivot. Equal elements may change their order.
 */
package com.dranetor.reports.common.collection;

public class SortingAlgorithms
{
  /**
   * compare returns a negative, zero or positive result as left sorts before, equal to or after
   * right.
   */
  public static abstract interface IIntegerComparator
  {
    public abstract int compare(int left, int right);
  }
  
  private static void checkRange(int arrayEnd, int fromIndex, int toIndex)
  {
    if (fromIndex > toIndex)
      throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
    // toIndex is exclusive and may equal the array length: for a length-10 array, the range 2..10
    // passes and 2..11 throws.
    if (fromIndex < 0)
      throw new ArrayIndexOutOfBoundsException(fromIndex);
    if (toIndex > arrayEnd)
      throw new ArrayIndexOutOfBoundsException(toIndex);
  }
  






  public static void sort(int[] arr, int fromIndex, int toIndex, IIntegerComparator comparator)
  {
    checkRange(arr.length, fromIndex, toIndex);
    quickSort(arr, fromIndex, toIndex - fromIndex, comparator);
  }
  
  // Swaps n consecutive elements starting at a with those starting at b.
  private static void vecswap(int[] x, int a, int b, int n) {
    for (int i = 0; i < n; i++) {
      swap(x, a, b);
      a++;b++;
    }
  }
  



  // Returns the index of the median of the three elements.
  private static int med3(int[] x, int a, int d, int c, IIntegerComparator comparator)
  {
    if (comparator.compare(x[a], x[d]) < 0) {
      if (comparator.compare(x[d], x[c]) < 0) return d;
      if (comparator.compare(x[a], x[c]) < 0) return c;
      return a;
    }
    if (comparator.compare(x[d], x[c]) > 0) return d;
    if (comparator.compare(x[a], x[c]) > 0) return c;
    return a;
  }
  





























































































  // Quicksort with three-way partitioning over len elements starting at off.
  private static void quickSort(int[] x, int off, int len, IIntegerComparator comparator)
  {
    // Short ranges use insertion sort, shifting each element left past larger neighbours.
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (comparator.compare(x[(j - 1)], x[j]) > 0); j--) {
          swap(x, j, j - 1);
        }
      }
      return;
    }
    





    // Pivot choice: length 7 uses the middle element, lengths up to 40 use the median of the
    // first, middle and last elements, and longer ranges use a median of three medians. Length 48
    // gives s = 6, so samples sit at 0, 6 and 12 from the start, at 6 either side of the middle,
    // and at 12, 6 and 0 from the end.
    int m = off + (len >> 1);
    if (len > 7) {
      int a = off;
      int b = off + len - 1;
      
      if (len > 40)
      {
        int s = len / 8;
        a = med3(x, a, a + s, a + 2 * s, comparator);
        m = med3(x, m - s, m, m + s, comparator);
        b = med3(x, b - 2 * s, b - s, b, comparator);
      }
      m = med3(x, a, m, b, comparator);
    }
    






    // The pivot value is copied because the element at m moves during partitioning.
    int v = x[m];
    
    // During the loop, off..a-1 and d+1..end hold values equal to v, a..b-1 holds smaller values
    // and c+1..d holds larger ones.
    int a = off;int b = off;int c = off + len - 1;int d = c;
    for (;;)
    {
      while ((b <= c) && (comparator.compare(x[b], v) <= 0))
      {
        if (comparator.compare(x[b], v) == 0)
          swap(x, a++, b);
        b++;
      }
      while ((c >= b) && (comparator.compare(x[c], v) >= 0))
      {
        if (comparator.compare(x[c], v) == 0)
          swap(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swap(x, b++, c--);
    }
    


    // The equal blocks are swapped in from both ends to the middle, and only the shorter block of
    // each pair moves.
    int n = off + len;
    int s = Math.min(a - off, b - a);
    vecswap(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    vecswap(x, b, n - s, s);
    

    // Only the smaller and larger parts recurse; a part of length 1 is already sorted.
    if ((s = b - a) > 1) {
      quickSort(x, off, s, comparator);
    }
    if ((s = d - c) > 1) {
      quickSort(x, n - s, s, comparator);
    }
  }
  





  private static void swap(int[] x, int a, int i)
  {
    int t = x[a];
    x[a] = x[i];
    x[i] = t;
  }
}
