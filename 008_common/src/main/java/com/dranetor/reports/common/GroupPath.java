package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

/**
 * An immutable path of group indices. Paths are ordered element by element,
 * a shorter path coming before a longer one with the same prefix.
 */
public final class GroupPath implements Comparable {

    /**
     * add and subtract test for this exact instance by reference. Any other empty path still gives
     * the same result through their loops.
     */
    public static final GroupPath EMPTY = new GroupPath(new int[] {});
    private static final int[] EMPTY_INDICES = new int[] {};
    private final int[] indices;

    public GroupPath(int[] index) {
        if (index == null) {
            indices = EMPTY_INDICES;
        } else {
            // The array is cloned, so later writes to the caller's array do not reach this path.
            indices = (int[])index.clone();
        }
    }

    /**
     * Copies the first _length entries, so index must hold at least that many when _length is
     * positive. A _length of zero or less gives an empty path and never reads index.
     */
    public GroupPath(int[] index, int _length) {
        this(_length);

        if (_length > 0) {
            System.arraycopy(index, 0, indices, 0, _length);
        }
    }

    public GroupPath(int _length) {
        // Non-positive lengths share one zero-length array, so there is nothing for setValue to
        // write into.
        if (_length > 0) {
            indices = new int[_length];
        } else {
            indices = EMPTY_INDICES;
        }
    }

    /**
     *
     * @return the length of the path
     * */
    public int getLength() {
        return indices.length;
    }

    /**
     * Returns the value at a certain index, where
     * valid range is from 0 to length
     *
     * Note, 0 is always 0.
     *
     * @param index an index between 0 and length
     * @return the value at a certain index; index i is stored at position i - 1.
     */
    public int getValue(int index) {
        // Position 0 is implicit and not stored. For the path [3, 5], getValue(0) is 0,
        // getValue(1) is 3 and getValue(2) is 5. The valid range is 0 to getLength().
        if (index == 0) {
            // first value is always 0
            return 0;
        } else {
            return indices[index - 1];
        }
    }

    /**
     * The value at index 0 is not stored in the array, so it is only
     * checked to be zero; all other indices are stored at position index - 1.
     */
    public void setValue(int index, int value) {
        if (index == 0) {
            // first group path is always at zero
            Assert.assertTrue(value == 0);
        } else {
            indices[index - 1] = value;
        }
    }

    /**
     * Convenience routine to get the copy of the indices.
     *
     * @return A new array with the elements copied in, or the shared empty array.
     * @throws CloneNotSupportedException if not cloneable
     */
    public int[] getIndices() throws CloneNotSupportedException {
        // A zero-length array has no elements to change, so the shared one is returned without
        // copying.
        if (indices.length == 0)
            return indices;
        return (int[])indices.clone();
    }

    /**
     * For debugging, creates a representation of this object.
     *
     * @return A non-localizable string representing this object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("Group Path: ["); //NOI18N
        for (int i = 0; i < indices.length; i++) {
            if (i != 0) {
                buf.append(", ");
            }
            buf.append(indices[i]);
        }
        buf.append("]");
        return buf.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof GroupPath)) {
            return false;
        }

        GroupPath look = (GroupPath)o;

        if (indices.length != look.indices.length) {
            return false;
        }
        // we know the lengths are the same
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] != look.indices[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Equal paths have equal lengths and elements, so they always hash alike, as equals
        // requires. For [1, 2] the hash is (17 * 37 + 1) * 37 + 2 = 23312.
        int result = 17;
        for (int i = 0; i < indices.length; i++) {
            result = 37 * result + indices[i];
        }
        return result;
    }

    /*
        compares two groupPaths element by element
    */
    public int compareTo(Object rhs) {
        // Throws ClassCastException for anything that is not a GroupPath. For example, [1, 2]
        // comes before [1, 3], and [1] comes before [1, 0].
        GroupPath rhsPosition = (GroupPath)rhs;
        for (int i = 0; i < indices.length && i < rhsPosition.indices.length; i++) {
            if (indices[i] != rhsPosition.indices[i]) {
                return indices[i] < rhsPosition.indices[i] ? -1 : 1;
            }
        }

        // one of the two is longer. The shorter one comes first in the order
        if (indices.length != rhsPosition.indices.length) {
            return indices.length < rhsPosition.indices.length ? -1 : 1;
        }

        // equal
        return 0;
    }

    /** Append a value to the given group path.
     * Note: this will create a new instance, not modify the instance.
     */
    public GroupPath append(int value) {
        // The new path is one longer than this one and holds a copy of these values, so this
        // instance is untouched.
        GroupPath result = new GroupPath(indices.length + 1);
        System.arraycopy(indices, 0, result.indices, 0, indices.length);
        result.indices[indices.length] = value;
        return result;
    }

    /**
     * Get the parent of the group path.
     * @return new instance with the last value removed (so .. getLength - 1), or an empty path if length was equal to 1
     */
    public GroupPath getParent() {
        if (indices.length == 0) {
            throw new IllegalStateException();  // This path doesn't have a parent, we can't remove anything
        }
        return truncate(indices.length - 1);
    }

    /** Get the next group path, by incrementing the last value.
     * @return new instance with the last value incremented.
     * @throws IllegalStateException when the path has length 0, or when the value is already max_value
     */
    public GroupPath next() {
        // Rejecting MAX_VALUE stops the increment from wrapping round to Integer.MIN_VALUE.
        if (indices.length == 0 || indices[indices.length - 1] == Integer.MAX_VALUE) {
            throw new IllegalStateException();
        }
        // The constructor clones the array, so the increment below changes only the result.
        GroupPath result = new GroupPath(indices);
        result.indices[indices.length - 1] = result.indices[indices.length - 1] + 1;
        return result;
    }

    /** get the group path for a corresponding group, by decrementing the last value
     * @throws IllegalStateException when path has length 0, or the original value is already 0.
     */
    public GroupPath previous() {
        // Rejecting 0 stops previous() from producing a negative last value.
        if (indices.length == 0 || indices[indices.length - 1] == 0) {
            throw new IllegalStateException();
        }
        GroupPath result = new GroupPath(indices);
        result.indices[indices.length - 1]--;
        return result;
    }

    /** returns true when the two paths agree on all elements of the shorter one.
     * Note: two empty paths always start with the same.
     */
    public boolean startsWith(GroupPath path) {
        if (indices.length == 0 && path.indices.length == 0) {
            return true;
        }
        // Only the shorter length is compared, so [1] starts with [1, 2] and [1, 2] starts with
        // [1]. An empty path agrees with every path.
        int min = Math.min(indices.length, path.indices.length);
        for (int i = 0; i < min; i++) {
            if (indices[i] != path.indices[i]) {
                return false;
            }
        }
        return true;
    }

    /** Subtract another groupPath from this group path.
     * Note: it is Illegal to subtract a longer groupPath from this one ! <br/>
     * For example, subtracting 0,2,0 from 0,2 is illegal. Subtracting 0,2 from 0,3,0 is OK, and results in 0,1,0
     * @param other The other group path. May be null or 'empty', both result in no change. It must not be longer than this instance.
     * @return a new Instance with the result. This instance is NOT modified.
     */
    public GroupPath subtract(GroupPath other) {
        // do nothing if parameter is null or empty
        if (other == null || other == EMPTY) {
            return this;
        }

        // Entries past the length of other are copied unchanged. Results are not checked for sign,
        // so [0, 1] minus [0, 3] gives [0, -2].
        Assert.assertTrue(getLength() >= other.getLength());

        GroupPath result = new GroupPath(indices);
        for (int i = 0; i < other.indices.length; i++) {
            result.indices[i] = result.indices[i] - other.indices[i];
        }
        return result;

    }

    /** Add another groupPath to this group path.
     * Note: it is Illegal to add a longer groupPath to this one ! <br/>
     * For example, adding 0,2,0 to 0,2 is illegal. Adding 0,2 to 0,3,0 is OK, and results in 0,5,0
     * @param other The other group path. May be null or 'empty', both result in no change. It must not be longer than this instance.
     * @return a new Instance with the result. This instance is NOT modified.
     */
    public GroupPath add(GroupPath other) {
        // do nothing if parameter is null or empty
        if (other == null || other == EMPTY) {
            return this;
        }

        Assert.assertTrue(getLength() >= other.getLength());

        GroupPath result = new GroupPath(indices);
        for (int i = 0; i < other.indices.length; i++) {
            result.indices[i] = result.indices[i] + other.indices[i];
        }
        return result;
    }

    /** Get a new group path that is a truncated version of this one.
     * @return a groupPath with only the first length entries of this path, or this path if it has length 'length'.
     */
    public GroupPath truncate(int length) {
        // A negative length passes this check and yields an empty path through the (int[], int)
        // constructor.
        if (length > indices.length) {
            throw new IllegalStateException();
        }
        // Returning the same instance avoids a copy when nothing would be removed.
        if (length == getLength()) {
            return this;
        }
        return new GroupPath(indices, length);
    }
}
