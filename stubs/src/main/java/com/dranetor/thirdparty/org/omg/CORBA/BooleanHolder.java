package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for BooleanHolder of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public final class BooleanHolder
{
    public boolean value;

    public BooleanHolder()
    {
    }

    public BooleanHolder(boolean initialValue)
    {
        value = initialValue;
    }
}
