/*
 * Holds the integer codes for the object states, together with one shared instance per code.
 * ObjectState relies on their order: every lifecycle phase is negative, ready is 0, and positive
 * values mean processing.
 */
package com.jalrolor.client.helper;

public final class ObjectStateEnum
{
    /**
     * The lifecycle phases must stay below _ready, because ObjectState tests readiness with value
     * >= _ready.
     */
    public static final int _undefined  = -4;
    public static final int _starting   = -3;
    public static final int _stopping   = -2;
    public static final int _stopped    = -1;
    public static final int _ready      = 0;
    /**
     * 1 is the first processing value. Further nested operations go above it.
     */
    public static final int _processing = 1;

    private int _value = 0;

    /**
     * The private constructor restricts instances to these six. ObjectState takes its initial
     * value from undefined.value().
     */
    public static final ObjectStateEnum undefined = new ObjectStateEnum( _undefined );
    public static final ObjectStateEnum starting  = new ObjectStateEnum( _starting );
    public static final ObjectStateEnum stopping  = new ObjectStateEnum( _stopping );
    public static final ObjectStateEnum stopped   = new ObjectStateEnum( _stopped );
    public static final ObjectStateEnum ready     = new ObjectStateEnum( _ready );
    public static final ObjectStateEnum processing= new ObjectStateEnum( _processing );

    private ObjectStateEnum( int value )
    {
        _value = value;
    }

    public int value()
    {
        return _value;
    }
}
