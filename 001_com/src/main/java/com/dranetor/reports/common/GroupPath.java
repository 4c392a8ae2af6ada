package com.dranetor.reports.common;

import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Arrays;

/**
 * Immutable path of group indexes from the root downward. Its length is the group level.
 */
public final class GroupPath implements Comparable {
    private static final int[] EMPTY_INDEXES = new int[0];
    /**
     * Level 0 shares EMPTY_INDEXES. makeRelativeGroupPath and makeAbsoluteGroupPath test for it by
     * identity.
     */
    public static final GroupPath ROOT_GROUP_PATH = new GroupPath(0);

    private final int[] indexes;

    /**
     * Zero means not yet computed. A path whose hash is really 0 is recomputed on each call, with
     * the same result.
     */
    private int hashCache;

    /**
     * Create a GroupPath from a set of indexes.
     *
     * @param indexes The set of group indexes which define the group.
     */
    public GroupPath(int[] indexes)
    {
        if (indexes != null && indexes.length != 0)
        {
            // The copy keeps later changes to the caller's array from changing this path.
            this.indexes = copyIndexes(indexes);
        }
        else
        {
            this.indexes = EMPTY_INDEXES;
        }
    }

    private static int[] copyIndexes(int[] indexes)
    {
        final int size = indexes.length;
        final int[] copy = new int[size];
        System.arraycopy(indexes, 0, copy, 0, size);
        return copy;
    }

    /**
     * Copies the first level entries. indexes must hold at least level values.
     */
    public GroupPath(int[] indexes, int level)
    {
        this(level);
        if (level > 0)
        {
            System.arraycopy(indexes, 0, this.indexes, 0, level);
        }
    }

    public GroupPath(int groupLevel)
    {
        // Only asserted. With assertions off, a negative level gives an empty path.
        assert groupLevel >= 0;
        if (groupLevel > 0)
        {
            this.indexes = new int[groupLevel];
        }
        else
        {
            this.indexes = EMPTY_INDEXES;
        }
    }

    /**
     * @return the group level this GroupPath represents.
     */
    public int getGroupLevel()
    {
        return indexes.length;
    }


    /**
     * Returns the group index stored for the given group level. Level 0
     * always gives 0; level n gives the (n-1)th stored index.
     *
     * @param groupLevel the group level for which you are retrieving the group index.
     * @return the group index specified by groupLevel for this GroupPath
     * @throws ArrayIndexOutOfBoundsException if the groupLevel requested is not stored in this GroupPath
     */
    public int getGroupIndex(int groupLevel)
    {
        if (groupLevel == 0)
        {
            return 0;
        }
        else
        {
            // groupLevel is 1-based here. Level 1 reads indexes[0], and level 0 never touches the
            // array.
            return indexes[groupLevel - 1];
        }
    }

    public int[] getLevelIndexes()
    {
        if (indexes.length == 0)
        {
            // The shared empty array is returned as is, because it has no elements that could be
            // changed.
            return indexes;
        }
        return copyIndexes(indexes);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder("Group Path: [");
        for (int i = 0; i < indexes.length; i++)
        {
            if (i != 0)
            {
                buf.append(", ");
            }
            buf.append(indexes[i]);
        }
        buf.append("]");
        return buf.toString();
    }

    public boolean equals(Object other)
    {
        // do the checks
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof GroupPath))
        {
            return false;
        }

        final GroupPath gp = (GroupPath)other;

        // check the size
        if (indexes.length != gp.indexes.length)
        {
            return false;
        }

        // check the contents
        for (int i = 0; i < indexes.length; i++)
        {
            if (indexes[i] != gp.indexes[i])
            {
                return false;
            }
        }

        return true;
    }

    public int hashCode()
    {
        int h = hashCache;
        if (h != 0)
        {
            return h;
        }
        // Uses Arrays.hashCode, so equal index arrays give equal hashes, which matches equals.
        hashCache = h = Arrays.hashCode(indexes);
        return h;
    }

    /**
     * For each group level in path, if one group path has a higher index at
     * group level one, it is greater than the other.  Be careful using this method
     * to sort group paths which are leaf group paths.  That is, group paths which
     * have all the groups in a report definition but represent one record.  This is
     * because these group paths only share siblings on the same group level.  They
     * must be segregated before sorting if they have data for more than one
     * group level.
     *
     * @param other the GroupPath to compare to self.
     * @return 1 if self is greater than other,
     *         -1 if self is less than other,
     *         and 0 if self is equal to other.
     */
    public int compareTo(Object other)
    {
        // Lexicographic order where a prefix sorts first. For example, [1] < [1, 0] < [1, 2] <
        // [2].
        GroupPath gp = (GroupPath)other;
        // compare the contents
        int minLength = Math.min(indexes.length, gp.indexes.length);
        for (int i = 0; i < minLength; ++i)
        {
            if (indexes[i] == gp.indexes[i])
            {
                continue;
            }
            return (indexes[i] < gp.indexes[i]) ? -1 : 1;
        }
        // indexes are the same up to minLength.  Compare the size.
        // note this will also take care of the case of two empty GroupPaths
        if (indexes.length == gp.indexes.length)
        {
            return 0;
        }
        else
        {
            return (indexes.length < gp.indexes.length) ? -1 : 1;
        }
    }

    // operations

    public GroupPath getChildGroupPath(int nextIndex)
    {
        // Writes straight into the new path's private array. This is the only way the class adds
        // an index.
        GroupPath result = new GroupPath(indexes.length + 1);
        // copy current indexes
        System.arraycopy(indexes, 0, result.indexes, 0, indexes.length);
        // add new index
        result.indexes[indexes.length] = nextIndex;
        return result;
    }

    public GroupPath getParentGroupPath()
    {
        if (indexes.length == 0)
        {
            throw new IllegalStateException();
        }
        return getLevelGroupPath(indexes.length - 1);
    }

    public GroupPath getNextSiblingGroupPath()
    {
        // Stops at MAX_VALUE so the increment cannot wrap around to a negative number.
        if (indexes.length == 0 || indexes[indexes.length - 1] == Integer.MAX_VALUE)
        {
            throw new IllegalStateException();
        }
        GroupPath result = new GroupPath(indexes);
        result.indexes[indexes.length - 1]++;
        return result;
    }

    public GroupPath getPrevSiblingGroupPath()
    {
        // Stops at 0 so the decrement cannot produce a negative index.
        if (indexes.length == 0 || indexes[indexes.length - 1] == 0)
        {
            throw new IllegalStateException();
        }
        GroupPath result = new GroupPath(indexes);
        result.indexes[indexes.length - 1]--;
        return result;
    }

    public boolean isOnSameBranch(GroupPath other)
    {
        // two empty paths are on the same branch
        if (indexes.length == 0 && other.indexes.length == 0)
        {
            return true;
        }
        // True when one path is a prefix of the other, so [1] and [1, 4] are on the same branch
        // and [1, 2] and [1, 3] are not.
        int minLength = Math.min(indexes.length, other.indexes.length);
        for (int i = 0; i < minLength; ++i)
        {
            if (indexes[i] != other.indexes[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Strict: a path is not its own ancestor, and ROOT is an ancestor of every non-empty path.
     */
    public boolean isAncestorOf(GroupPath conveyedGroupPath)
    {
        // null cannot be an ancestor.
        if (conveyedGroupPath == null)
        {
            return false;
        }

        final int[] conveyedIndexes = conveyedGroupPath.indexes;
        if (indexes.length >= conveyedIndexes.length)
        {
            // we must be shorter
            return false;
        }
        for (int i = 0; i < indexes.length; i++)
        {
            if (indexes[i] != conveyedIndexes[i])
            {
                return false;
            }
        }
        return true;
    }

    public GroupPath makeRelativeGroupPath(GroupPath parentGroupPath)
    {
        // Only the shared ROOT instance is skipped by identity. Another empty path goes through
        // the loop with no changes.
        if (parentGroupPath == null || parentGroupPath == ROOT_GROUP_PATH)
        {
            return this;
        }
        // Subtracts the parent's index at each shared level. For example, [3, 5] relative to [2]
        // is [1, 5].
        assert getGroupLevel() >= parentGroupPath.getGroupLevel();
        GroupPath result = new GroupPath(indexes);
        for (int i = 0; i < parentGroupPath.indexes.length; i++)
        {
            result.indexes[i] -= parentGroupPath.indexes[i];
        }
        return result;
    }

    public GroupPath makeAbsoluteGroupPath(GroupPath parentGroupPath)
    {
        if (parentGroupPath == null || parentGroupPath == ROOT_GROUP_PATH)
        {
            return this;
        }
        // The inverse of makeRelativeGroupPath. For example, [1, 5] relative to [2] gives [3, 5].
        assert getGroupLevel() >= parentGroupPath.getGroupLevel();
        GroupPath result = new GroupPath(indexes);
        for (int i = 0; i < parentGroupPath.indexes.length; i++)
        {
            result.indexes[i] += parentGroupPath.indexes[i];
        }
        return result;
    }

    public GroupPath getLevelGroupPath(int groupLevel)
    {
        // are we a group path at the this level ?
        if (groupLevel > indexes.length )
        {
            throw new IllegalStateException();
        }
        // optimization if this level and ourselves on the same level.
        if (groupLevel == getGroupLevel() )
        {
            // Since the class is immutable, it can return itself instead of a copy.
            return this;
        }
        else
        {
            return new GroupPath(indexes, groupLevel);
        }
    }

    /**
     * Load a GroupPath from an ExtendedDataInput.
     *
     * @param input The ExtendedDataInput from which to load the GroupPath.
     * @return GroupPath loaded from the input stream.
     * @throws IOException if reading from the input fails
     */
    public static GroupPath Load(ExtendedDataInput input) throws IOException
    {
        final int nbIndexes = input.readInt();
        // A negative count means the data is corrupt and is rejected before any allocation.
        if (nbIndexes < 0)
        {
            throw new IOException("Invalid group path index count: " + nbIndexes);
        }
        // Grow the array as indexes are actually read, so that the count
        // alone does not decide how much memory is reserved up front.
        int[] indexes = new int[Math.min(nbIndexes, 1024)];
        for (int i = 0; i < nbIndexes; i++)
        {
            if (i == indexes.length)
            {
                // Doubles the capacity up to nbIndexes, and the long arithmetic keeps 2 * length
                // from overflowing. A short stream fails on readInt before a large count is
                // filled.
                indexes = Arrays.copyOf(indexes, (int) Math.min((long) nbIndexes, 2L * indexes.length));
            }
            indexes[i] = input.readInt();
        }
        // The constructor copies the array again. An empty result becomes the shared
        // EMPTY_INDEXES.
        return new GroupPath(indexes);
    }

    public void store(ExtendedDataOutput output) throws IOException
    {
        // Saved as follows:
        // int   - number of indexes
        // [int] - the indexes

        // Get the indexes size and write it out.
        output.writeInt(indexes.length);

        // Write out each Index.
        for (int i=0; i < indexes.length; i++)
        {
            output.writeInt(indexes[i]);
        }
    }
}
