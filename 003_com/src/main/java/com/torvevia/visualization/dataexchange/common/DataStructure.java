package com.torvevia.visualization.dataexchange.common;

import com.torvevia.visualization.common.internal.HashCodeHelper;

/**
 * <p>
 * Description- Represents the structure of a flat DataLists. It represents the presence of hierarchies across list
 * items
 * </p>
 */
public final class DataStructure {
    /**
     * simple indexes of the two types of data structures
     */
    private static final int I_SIMPLE = 0;
    private static final int I_TREE = 1;

    /**
     * simple names of the two types of data structures
     */
    private static final String S_SIMPLE = "Simple";
    private static final String S_TREE = "Tree";

    /**
     * Instances
     */
    public static final DataStructure SIMPLE = new DataStructure(I_SIMPLE);
    public static final DataStructure TREE = new DataStructure(I_TREE);

    /**
     * @membertype integer The numeric value of this enum
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private final int value_;

    /**
     * Private so the two constants are the only instances; equals still compares value_ so copies
     * made by other means match.
     */
    private DataStructure(int value) {
        this.value_ = value;
    }

    /**
     * Two DataStructure are equal if they have the same value
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat) {
        if (this == oThat)
            return true;

        if (!(oThat instanceof DataStructure))
            return false;

        DataStructure that = (DataStructure) oThat;
        // Equality rests on value_ alone, so hashCode must hash only value_ too.
        return this.value_ == that.value_;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // 23 is only a seed; value_ is mixed in by HashCodeHelper, keeping equal instances on
        // equal hashes.
        int result = 23;
        result = HashCodeHelper.hash(result, value_);
        return result;
    }

    /**
     * @return The String representation of this object
     */
    public String toString() {
        // Any value other than I_SIMPLE prints as Tree, so a new index added later would also show
        // as Tree until a branch is added here.
        String valueString = S_TREE;
        if ((value_ == I_SIMPLE)) {
            valueString = S_SIMPLE;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("DataStructure");
        buffer.append("[");
        buffer.append("value").append(" = ").append(valueString);
        buffer.append("]");
        return buffer.toString();
    }
}
