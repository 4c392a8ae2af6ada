package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 *
 * <p>This class provides a convenient way of managing group paths.
 * Group paths describe a particular summary or section that is
 * part of a group hierarchy. Group paths are described by an
 * immutable array of integers that represent group indexes.
 * Each element in the array represents the group index at a
 * particular group level. The size of the array represents the
 * depth of the group once the group path has been fully
 * initialized.</p>
 *
 * <p>This class provides methods to create group path objects,
 * to append group indexes, to test whether the group path
 * indicates a specific depth, to obtain a group index at a
 * particular group level and so on.</p>
 *
 */
public final class GroupPath implements Comparable
{
  /**
   * Shared depth-0 path. add and subtract test it by identity; another empty path takes the
   * general loop, which gives the same result.
   */
  public static final GroupPath EMPTY = new GroupPath(new int[0]);

  private final int[] indices;

  public GroupPath(int[] indices)
  {
    if (indices != null)
    {
      // The array is copied so that later changes by the caller cannot alter this path;
      // immutability depends on it.
      this.indices = (int[])indices.clone();
    }
    else
    {
      this.indices = new int[0];
    }
  }

  /**
   * Creates a group path using only the specified number of indices from the array.
   */
  public GroupPath(int[] indices, int size)
  {
    // size must lie between 0 and indices.length. With size 0, indices may be null.
    this.indices = new int[size];
    if (size > 0)
    {
      System.arraycopy(indices, 0, this.indices, 0, size);
    }
  }

  /**
   *   Get the current depth of the group path.  This method assumes that the group
   * path has already been completely initialized.  If it hasn't, then the group
   * path will return only the current depth.
   *
   * @return The current depth of the group path.
   *
   *
   */
  public int getDepth()
  {
    return indices.length;
  }

  /**
   * Levels are one-based and level 0 is always 0: for [3,5], getIndex(1) is 3 and getIndex(2) is
   * 5. The valid range is 0 to getDepth().
   */
  public int getIndex(int index)
  {
    if (index == 0)
    {
      return 0;
    }
    else
    {
      return indices[index - 1];
    }
  }

  public int[] getIndices() throws CloneNotSupportedException
  {
    // An empty array can be shared because it holds nothing to change; any other array is returned
    // as a copy.
    if (indices.length == 0)
    {
      return indices;
    }
    else
    {
      return (int[])indices.clone();
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("Group Path: [");
    for (int i = 0; i < indices.length; i++)
    {
      if (i != 0)
      {
        sb.append(", ");
      }
      sb.append(indices[i]);
    }
    sb.append("]");

    return sb.toString();
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (!(obj instanceof GroupPath))
    {
      return false;
    }

    GroupPath other = (GroupPath)obj;
    if (this.indices.length != other.indices.length)
    {
      return false;
    }

    for (int i = 0; i < indices.length; i++)
    {
      if (this.indices[i] != other.indices[i])
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Built from the same elements that equals compares: [1,2] gives 37*(37*17+1)+2 = 23312.
   */
  public int hashCode()
  {
    int hc = 17;

    for(int i = 0; i < indices.length; i++)
    {
      hc = 37 * hc + indices[i];
    }

    return hc;
  }

  /**
   *  Need a comparator function for sorting.  The essential idea is that if group
   * path X has a shallower depth but is equal to group path Y up to the min of the
   * depths, then group path X comes first.
   */
  public int compareTo(Object obj)
  {
    GroupPath other = (GroupPath)obj;

    // decide based on first difference while both have elements
    for (int i = 0; i < indices.length && i < other.indices.length; i++)
    {
      if (indices[i] != other.indices[i])
      {
        return indices[i] < other.indices[i] ? -1 : 1;
      }
    }

    // still undecided?  Then decide based on the lengths
    if (indices.length != other.indices.length)
    {
      return indices.length < other.indices.length ? -1 : 1;
    }

    // at this path, all indices examined are equal and the lengths are equal,
    // so the paths are equal.
    return 0;
  }

  /**
   *   Create a new group path with the current list of indexes, and append an
   * index to this new list.
   *
   * @return This method returns a new object of type GroupPath.
   *
   */
  public GroupPath append(int index)
  {
    int[] newIndices = new int[indices.length + 1];
    System.arraycopy(indices, 0, newIndices, 0, indices.length);
    newIndices[indices.length] = index;
    return new GroupPath(newIndices);
  }

  public GroupPath getParent()
  {
    if (indices.length == 0)
    {
      throw new IllegalStateException();
    }

    int[] newIndices = new int[indices.length - 1];
    System.arraycopy(indices, 0, newIndices, 0, newIndices.length);
    return new GroupPath(newIndices);
  }

  public GroupPath nextSibling()
  {
    // The checks keep a sibling index from wrapping past Integer.MAX_VALUE or dropping below 0.
    if (indices.length == 0 || indices[indices.length - 1] == Integer.MAX_VALUE)
    {
      throw new IllegalStateException();
    }

    int[] newIndices = new int[indices.length];
    System.arraycopy(indices, 0, newIndices, 0, newIndices.length);
    newIndices[newIndices.length-1]++;
    return new GroupPath(newIndices);
  }

  public GroupPath previousSibling()
  {
    if (indices.length == 0 || indices[indices.length - 1] == 0)
    {
      throw new IllegalStateException();
    }

    int[] newIndices = new int[indices.length];
    System.arraycopy(indices, 0, newIndices, 0, newIndices.length);
    newIndices[newIndices.length-1]--;
    return new GroupPath(newIndices);
  }

  /**
   * Determine whether this group path starts with a specific group path of
   * lesser depth.   For example, if the path is [0,1,1], then its initial
   * group path at the second level is [0, 1].  It is also [0].
   *
   * Summary:  returns true if startingPath is the first part of this path, i.e.
   *              [0,1,1].startsWith([0,1]) returns true
   *              [0,2,0].startsWith([0,1]) returns false
   *
   * @param startingPath The indices of the starting path.
   * @return True if this path starts with startingPath, otherwise false.
   *
   */
  public boolean startsWith(GroupPath startingPath)
  {
    if (indices.length == 0 && startingPath.indices.length == 0)
    {
      return true;
    }

    // Only the first min(depths) levels are compared, so the result is also true when this path is
    // a prefix of startingPath.
    int minLength = Math.min(indices.length, startingPath.indices.length);
    for (int i = 0; i < minLength; i++)
    {
      if (indices[i] != startingPath.indices[i])
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Subtracts levelwise over other's depth and keeps deeper levels: [3,5,2] minus [1,2] is
   * [2,3,2]. A null or EMPTY other returns this instance. This path is not changed.
   */
  public GroupPath subtract(GroupPath other) throws CloneNotSupportedException
  {
    if (other == null || other == EMPTY)
    {
      return this;
    }

    Assertions.check(this.getDepth() >= other.getDepth());

    int[] result = getIndices();
    for (int i = 0; i < other.indices.length; i++)
    {
      result[i] -= other.indices[i];
    }
    return new GroupPath(result);
  }

  /**
   * [3,5,2] plus [1,1] is [4,6,2]. other may not be deeper than this path.
   */
  public GroupPath add(GroupPath other) throws CloneNotSupportedException
  {
    if (other == null || other == EMPTY)
    {
      return this;
    }

    Assertions.check(this.getDepth() >= other.getDepth());
    int[] result = getIndices();
    for (int i = 0; i < other.indices.length; i++)
    {
      result[i] += other.indices[i];
    }
    return new GroupPath(result);
  }
}
