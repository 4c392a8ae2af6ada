package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for ORB of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public class ORB
{
    protected ORB()
    {
    }

    public static ORB init()
    {
        return new ORB();
    }

    /** A new, empty Any. */
    public Any create_any()
    {
        return new Any();
    }
}
