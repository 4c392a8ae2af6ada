package com.dranetor.reports.common;

import java.util.Arrays;

/**
 * A path of integers, one per level: entry 0 is the index at the top level, the last entry the
 * index at the deepest level. The empty path is the root. Instances do not change: the operations
 * that give another path return a new one.
 */
public final class IntPath
{
    private static final int[] NO_ENTRIES = new int[0];

    /** The path with no entries. */
    public static final IntPath EMPTY = new IntPath(NO_ENTRIES);

    /** The root of a tree: the empty path. */
    public static final IntPath ROOT = EMPTY;

    /** The path a value has before one is set: the empty path. */
    public static final IntPath DEFAULT = EMPTY;

    private final int[] path;

    /** @param path the entries, copied; null gives the empty path */
    public IntPath(int[] path)
    {
        this.path = path == null ? NO_ENTRIES : path.clone();
    }

    /** @param path the entries, of which the first depth are taken */
    public IntPath(int[] path, int depth)
    {
        this.path = new int[depth];
        System.arraycopy(path, 0, this.path, 0, depth);
    }

    public IntPath(IntPath other)
    {
        this.path = other.path;
    }

    public int getDepth()
    {
        return path.length;
    }

    public int depth()
    {
        return path.length;
    }

    public int size()
    {
        return path.length;
    }

    /** @return the entry at level i, 0 being the top level */
    public int get(int i)
    {
        return path[i];
    }

    /**
     * @return the entry of the given level, counted from 1 as GroupPath.getGroupIndex counts:
     *         level 1 is entry 0, level getDepth() the deepest entry; level 0 (the root) gives 0
     */
    public int getValueAt(int level)
    {
        return level == 0 ? 0 : path[level - 1];
    }

    /** @return a copy of the entries */
    public int[] toIntArray()
    {
        return path.clone();
    }

    /** @return this path with index appended as a new deepest level */
    public IntPath getChildPath(int index)
    {
        int[] child = new int[path.length + 1];
        System.arraycopy(path, 0, child, 0, path.length);
        child[path.length] = index;
        return new IntPath(child, child.length);
    }

    /** @return this path without its deepest level; the root has no parent and gives null */
    public IntPath getParentPath()
    {
        if (path.length == 0)
            return null;
        return new IntPath(path, path.length - 1);
    }

    /** @return the path of the next sibling: the deepest index plus one; null for the root */
    public IntPath getNextPath()
    {
        return siblingPath(1);
    }

    /** @return the path of the previous sibling: the deepest index less one; null for the root or a first child */
    public IntPath getPreviousPath()
    {
        if (path.length > 0 && path[path.length - 1] == 0)
            return null;
        return siblingPath(-1);
    }

    private IntPath siblingPath(int step)
    {
        if (path.length == 0)
            return null;
        int[] sibling = path.clone();
        sibling[sibling.length - 1] += step;
        return new IntPath(sibling, sibling.length);
    }

    /** @return the entries of this path followed by those of other */
    public IntPath concat(IntPath other)
    {
        if (other == null || other.path.length == 0)
            return this;
        int[] joined = new int[path.length + other.path.length];
        System.arraycopy(path, 0, joined, 0, path.length);
        System.arraycopy(other.path, 0, joined, path.length, other.path.length);
        return new IntPath(joined, joined.length);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof IntPath && Arrays.equals(path, ((IntPath) obj).path);
    }

    public int hashCode()
    {
        return Arrays.hashCode(path);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < path.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(path[i]);
        }
        return sb.append(']').toString();
    }
}
