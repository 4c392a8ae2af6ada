package com.dranetor.threedg.chart;

/**
 * AxisLayout is a random-access sequence of integers denoting
 * the active points of a chart on one axis, with a simple iterator
 * over them.
 */
public class AxisLayout{
  static final boolean FORWARD=true;
  static final boolean BACKWARD=false;

  int[] indices;
  int cursor;

  /**
   * Collects the points in the renderer's row range that the model does not skip. They come out
   * ascending for FORWARD and descending for BACKWARD.
   */
  AxisLayout(ChartCanvas model,ChartRenderer renderer,boolean direction){
    ValueRange r=renderer.computeRange(model);
    int start=r.getRowStart();
    int stop=r.getRowStop();
    int N=stop-start+1;
    int count,i;

    count=0;
    cursor=0;
    // An inverted range, with stop more than one below start, gives an empty layout. A range with
    // stop exactly one below start also ends up empty, through the normal path.
    if (N<0){
      indices=new int[0];
      return ;
    }
    indices=new int[N];
    if (direction==FORWARD){
      for (i=start;i<=stop;i++){
        if (!model.isPointSkipped(i)){
          indices[count++]=i;
        }
      }
      // Trim to the points kept. For example, range 3..7 with point 5 skipped keeps {3,4,6,7}.
      if (count<N){
        int[] tmp=new int[count];
        System.arraycopy(indices,0,tmp,0,count);
        indices=tmp;
      }
    }else{
      // fill from the end so the points come out in reverse order
      int slot=N-1;
      for (i=start;i<=stop;i++){
        if (!model.isPointSkipped(i)){
          indices[slot--]=i;
          count++;
        }
      }
      // The backward fill leaves the kept points at the tail, so the copy starts at N-count. For
      // example, 3..7 with 5 skipped fills slots 4 down to 1, leaving slot 0 unused, and gives
      // {7,6,4,3}.
      if (count<N){
        int[] tmp=new int[count];
        System.arraycopy(indices,N-count,tmp,0,count);
        indices=tmp;
      }
    }
  }

  /**
   * Return the active point at rank.
   * @return a point id, or -1 if
   * rank is out of range [0..size())
   */
  public int get(int rank){      return valueAt(rank);   }
  /**<P>Return the first active point.<P>
    * @return an active point, or -1
    */
  public int first(){      return valueAt(0);   }
  /**<P>Return the last active point.<P>
    * @return an active point, or -1
    */
  public int last(){      return valueAt(indices.length-1);   }
  /**<P>Obtain the size of this AxisLayout.</P>
    * @return the number of elements in this AxisLayout
    */
  public int size(){      return indices.length;   }


  /**Return the rank of point.
    * If point is not active, or out of range, -1 is returned.
    * @param point is an active point
    * @return the rank of point, or -1
    */
  public int indexOf(int point){
    // Linear scan, so each nextAfter or previousBefore call costs O(size()).
    for (int i=0;i<indices.length;i++){
      if (indices[i]==point)
        return i;
    }
    return -1;
  }

  /**
    * Iterator access to active points.
    * Use hasNext when iterating forward.
    * @return true if a point remains at the cursor
    */
  public boolean hasNext(){      return cursor<indices.length;   }

  /**
    * Get the point at the cursor and advance to the next point.
    * @return a point id.
    */
  public int next(){      return indices[cursor++];   }

  /**
   * Access active points by absolute position. You can use
   * this method for random access to the points on the axis.
   * If rank is less than 0 or not less than the number of points on the axis,
   * -1 is returned.
   * @param rank is zero-based point's position
   * @return a point id, or -1
   */
  public int valueAt(int rank){
    // Any rank outside [0, size()) maps to -1 through the caught exception.
    try{
      return indices[rank];
    }catch(ArrayIndexOutOfBoundsException ose){
      return -1;
    }
  }

  /**
   * @return the point at the cursor, or -1.
   */
  public int current(){      return valueAt(cursor);   }

  /**
   * nextAfter
   * <p>
   * @param col, is the active point who's successor is to be retrieved
   * @return next active point, or -1 signalling no more points.
   */
  public int nextAfter(int col){
    int pos=indexOf(col);
    int rv=-1;
    if (pos>=0)
      rv=valueAt(pos+1);
    return rv;
  }
  public int previousBefore(int col){
    int pos=indexOf(col);
    int rv=-1;
    // Rank 0 has no predecessor, so both the first point and an unknown point give -1.
    if (pos>=1)
      rv=valueAt(pos-1);
    return rv;
  }

  /**
   * Reset the iterator to re-visit all points.
   */
  public void reset()
  {
    cursor = 0;
  }


  /**
   * For a 3D surface's walls: the position of the row in the layout (-1 when absent), the last
   * row, and the last position (one less than the count), so a wall can tell it is at the edge.
   */
  public int getFirstRowIndex(int row){      return indexOf(row);   }

  public int getLastRowIndex(){      return last();   }

  public int getSpanCount(){      return size() - 1;   }
}
