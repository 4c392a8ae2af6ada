package com.dranetor.proxy.remoteagent;

/**
 * The UnitState class is a holder for the possible states of an unit.
 */
public final class UnitState  {

    /**
     * The UNDONE_ORDINAL state is an unit holder for the unit's undone state.
     */
    public static final int UNDONE_ORDINAL = 0;

    /**
     * The DONE_ORDINAL state is an unit holder for the unit's done state.
     */
    public static final int DONE_ORDINAL = 1;

    /**
     * The UNDONE state is an unit holder for the unit's undone state.
     */
    public static final UnitState UNDONE = new UnitState(UNDONE_ORDINAL);

    /**
     * The DONE state is an unit holder for the unit's done state.
     */
    public static final UnitState DONE = new UnitState(DONE_ORDINAL);

    /**
     * The ordinal member represents the integer value of the UnitState
     */
    private int ordinal = UNDONE_ORDINAL;

    /**
     * Construct the state with the given ordinal.
     */
    private UnitState(int ordinal_)
    {
        // The constructor is private, so UNDONE and DONE are the only instances and can be
        // compared with ==.
        ordinal = ordinal_;
    }

    /**
     * Retrieve an unit state constant from the specified ordinal.
     */
    public static UnitState fromOrdinal(int ordinal_)
    {
        // Maps 0 to UNDONE and 1 to DONE. Any other value throws IndexOutOfBoundsException rather
        // than returning null.
        switch (ordinal_)
        {
            case UNDONE_ORDINAL: return UNDONE;
            case DONE_ORDINAL  : return DONE;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Return the ordinal value of the specified constant.
     */
    public int getOrdinal()
    {
        return ordinal;
    }

}
