/*
 * Holds one relation query between plugins: which kind of relation to follow, how deep to go, and
 * whether to include the starting plugin, all fixed in the constructor and only read afterwards.
 */
package com.dranetor.reports.enterpriserepository;

/**
 * @exclude
 * Relation types between plugins
 */
public final class RelationType
{
    public enum Type
    {
        Parents,
        Children,
        Members,
        Groups,
        Ancestors,
        Descendents;
        /**
         * Returns the constants as an array in declaration order, Parents first and Descendents
         * last.
         */
        public static Type[] copyValues()
        {
            return (values().clone());
        }
    }

    private Type type;
    private int  depth;
    private boolean includeSelf;

    /**
     * No argument is checked: a null type is kept and makes isRecursive return false, and any
     * depth, even a negative one, is stored as given.
     */
    public RelationType(Type type, int depth, boolean includeSelf)
    {
        this.type = type;
        this.depth = depth;
        this.includeSelf = includeSelf;
    }

    public Type getType()
    {
        return type;
    }

    public int getDepth()
    {
        return depth;
    }

    public boolean isIncludeSelf()
    {
        return includeSelf;
    }

    /** Ancestors and descendents run through every level, so their queries take no depth. */
    public boolean isRecursive()
    {
        return type == Type.Ancestors || type == Type.Descendents;
    }
}
