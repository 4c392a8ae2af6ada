package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for StringHolder of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public final class StringHolder
{
    public String value;

    public StringHolder()
    {
    }

    public StringHolder(String initialValue)
    {
        value = initialValue;
    }
}
