package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for IntHolder of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public final class IntHolder
{
    public int value;

    public IntHolder()
    {
    }

    public IntHolder(int initialValue)
    {
        value = initialValue;
    }
}
