/*
 * Two-value option that tells UndoUnits.containsUnit to check only top-level entries (DIRECT) or
 * to also search inside ParentUndoUnit children (RECURSIVE); callers compare the shared instances
 * by identity.
 */
package com.jalrolor.undomanager;

public final class ExistOptions  {

    public static final int DIRECT_CODE = 1;

    public static final int RECURSIVE_CODE = 2;

    public static final ExistOptions DIRECT = new ExistOptions(DIRECT_CODE);

    public static final ExistOptions RECURSIVE = new ExistOptions(RECURSIVE_CODE);

    private int value = 0;

    private ExistOptions() {
    }

    private ExistOptions(int value) {
        this.value = value;
    }

    /**
     * Maps 1 to DIRECT and 2 to RECURSIVE; any other code throws IndexOutOfBoundsException.
     */
    public static ExistOptions fromValue(int value) {
        switch (value) {
            case DIRECT_CODE:
                return DIRECT;

            case RECURSIVE_CODE:
                return RECURSIVE;

            default:
                throw new IndexOutOfBoundsException();
            }
    }

    public int getValue() {
        return this.value;
    }
}
