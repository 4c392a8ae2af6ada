/*
 * Holds a path through nested groups as one index per level in an int array; the constructors copy
 * the arrays they are given. Levels are counted from 1: level 0 is the root, which always reads as
 * index 0, and level n maps to indices[n - 1]. Parent, siblings, appendIndex, add, subtract and
 * truncate return new objects, except that add, subtract and truncate return this object when the
 * path would not change. compareTo orders paths lexicographically, with a shorter prefix first.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class GroupPath implements Comparable
{
    public static final GroupPath EMPTY;
    /**
     * Shared zero-length array for empty paths built from a null array or from a length of zero or
     * less.
     */
    private static final int[] EMPTY_INDICES;
    private final int[] indices;
    
    /**
     * Copies indices so later changes to the caller's array do not affect this path; null gives an
     * empty path.
     */
    public GroupPath(final int[] indices) {
        this.indices = ((indices == null) ? GroupPath.EMPTY_INDICES : indices.clone());
    }
    
    /**
     * Copies the first len entries of src; a len of zero or less gives an empty path.
     */
    public GroupPath(final int[] src, final int len) {
        this(len);
        if (len > 0) {
            System.arraycopy(src, 0, this.indices, 0, len);
        }
    }
    
    public GroupPath(final int len) {
        if (len > 0) {
            this.indices = new int[len];
        }
        else {
            this.indices = GroupPath.EMPTY_INDICES;
        }
    }
    
    public int getLength() {
        return this.indices.length;
    }
    
    /**
     * Level 0 is the root and is always 0; level n returns indices[n - 1], so valid levels run
     * from 0 to getLength().
     */
    public int getIndex(final int level) {
        return (level == 0) ? 0 : this.indices[level - 1];
    }
    
    /**
     * Writes into this path in place; the root level has no entry and accepts only 0.
     */
    public void setIndex(final int level, final int index) {
        if (level == 0) {
            CrystalAssert.assertTrue(index == 0);
        }
        else {
            this.indices[level - 1] = index;
        }
    }
    
    /**
     * Returns a copy so callers cannot change the path; the shared empty array is returned as it
     * is, since it has nothing to change.
     */
    public int[] getIndices() {
        if (this.indices.length == 0) {
            return this.indices;
        }
        return this.indices.clone();
    }
    
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder("Group Path: [");
        for (int i = 0; i < this.indices.length; ++i) {
            if (i != 0) {
                buf.append(", ");
            }
            buf.append(this.indices[i]);
        }
        buf.append("]");
        return buf.toString();
    }
    
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof GroupPath)) {
            return false;
        }
        final GroupPath gpOther = (GroupPath)other;
        if (this.indices.length != gpOther.indices.length) {
            return false;
        }
        for (int i = 0; i < this.indices.length; ++i) {
            if (this.indices[i] != gpOther.indices[i]) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int hc = 17;
        for (int i = 0; i < this.indices.length; ++i) {
            hc = 37 * hc + this.indices[i];
        }
        return hc;
    }
    
    /**
     * Lexicographic order: the first differing index decides, and when one path is a prefix of the
     * other the shorter one comes first. For example, [1, 2] sorts before [1, 3], and [1] before
     * [1, 0].
     */
    @Override
    public int compareTo(final Object o) {
        final GroupPath other = (GroupPath)o;
        for (int i = 0; i < this.indices.length && i < other.indices.length; ++i) {
            if (this.indices[i] != other.indices[i]) {
                return (this.indices[i] < other.indices[i]) ? -1 : 1;
            }
        }
        if (this.indices.length != other.indices.length) {
            return (this.indices.length < other.indices.length) ? -1 : 1;
        }
        return 0;
    }
    
    public GroupPath appendIndex(final int index) {
        final GroupPath result = new GroupPath(this.indices.length + 1);
        System.arraycopy(this.indices, 0, result.indices, 0, this.indices.length);
        result.indices[this.indices.length] = index;
        return result;
    }
    
    public GroupPath getParent() {
        if (this.indices.length == 0) {
            throw new IllegalStateException();
        }
        return this.truncate(this.indices.length - 1);
    }
    
    /**
     * Increments the last index of a copy. It throws on an empty path, or when the last index is
     * Integer.MAX_VALUE and the increment would overflow.
     */
    public GroupPath getNextSibling() {
        if (this.indices.length == 0 || this.indices[this.indices.length - 1] == Integer.MAX_VALUE) {
            throw new IllegalStateException();
        }
        final GroupPath result = new GroupPath(this.indices);
        final GroupPath groupPath = result;
        ++groupPath.indices[this.indices.length - 1];
        return result;
    }
    
    /**
     * Decrements the last index of a copy; it throws on an empty path or when that index is
     * already 0, so this step never yields a negative index.
     */
    public GroupPath getPreviousSibling() {
        if (this.indices.length == 0 || this.indices[this.indices.length - 1] == 0) {
            throw new IllegalStateException();
        }
        final GroupPath result = new GroupPath(this.indices);
        final GroupPath groupPath = result;
        --groupPath.indices[this.indices.length - 1];
        return result;
    }
    
    /**
     * True when the shorter path matches the start of the longer one; an empty path is compatible
     * with any path, including another empty one.
     */
    public boolean isPrefixCompatible(final GroupPath other) {
        if (this.indices.length == 0 && other.indices.length == 0) {
            return true;
        }
        final int commonLength = Math.min(this.indices.length, other.indices.length);
        for (int i = 0; i < commonLength; ++i) {
            if (this.indices[i] != other.indices[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Subtracts gplOffset level by level over the offset's length and leaves deeper levels
     * unchanged: [3, 5, 2] minus [1, 4] gives [2, 1, 2]. The offset must not be longer than this
     * path, and null or the EMPTY object returns this.
     */
    public GroupPath subtract(final GroupPath gplOffset) {
        if (gplOffset == null || gplOffset == GroupPath.EMPTY) {
            return this;
        }
        CrystalAssert.assertTrue(this.getLength() >= gplOffset.getLength());
        final GroupPath res = new GroupPath(this.indices);
        for (int i = 0; i < gplOffset.indices.length; ++i) {
            res.indices[i] -= gplOffset.indices[i];
        }
        return res;
    }
    
    /**
     * Mirror of subtract: [2, 1, 2] plus [1, 4] gives [3, 5, 2].
     */
    public GroupPath add(final GroupPath gplOffset) {
        if (gplOffset == null || gplOffset == GroupPath.EMPTY) {
            return this;
        }
        CrystalAssert.assertTrue(this.getLength() >= gplOffset.getLength());
        final GroupPath res = new GroupPath(this.indices);
        for (int i = 0; i < gplOffset.indices.length; ++i) {
            res.indices[i] += gplOffset.indices[i];
        }
        return res;
    }
    
    /**
     * Keeps the first length levels. A larger length throws, and the same length returns this
     * object.
     */
    public GroupPath truncate(final int length) {
        if (length > this.indices.length) {
            throw new IllegalStateException();
        }
        if (length == this.getLength()) {
            return this;
        }
        return new GroupPath(this.indices, length);
    }
    
    static {
        EMPTY = new GroupPath(new int[0]);
        EMPTY_INDICES = new int[0];
    }
}
