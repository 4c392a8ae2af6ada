/*
 * Defines the lifecycle codes used by ObjectState in two forms: int constants and shared instances
 * carrying the same value. The codes run from -4 for undefined up to 0 for ready and 1 for
 * processing. The constructor is private, so the six static instances are the only ones.
 */
package com.jalrolor.client.helper;

public final class ObjectStateEnum
{
    public static final int _undefined = -4;
    public static final int _starting = -3;
    public static final int _stopping = -2;
    public static final int _stopped = -1;
    public static final int _ready = 0;
    public static final int _processing = 1;
    private int code;
    public static final ObjectStateEnum undefined;
    public static final ObjectStateEnum starting;
    public static final ObjectStateEnum stopping;
    public static final ObjectStateEnum stopped;
    public static final ObjectStateEnum ready;
    public static final ObjectStateEnum processing;
    
    private ObjectStateEnum(final int code) {
        this.code = 0;
        this.code = code;
    }
    
    public int value() {
        return this.code;
    }
    
    static {
        // Each instance's value equals the int constant whose name is the instance name prefixed
        // with an underscore, such as ready and _ready, both 0.
        undefined = new ObjectStateEnum(-4);
        starting = new ObjectStateEnum(-3);
        stopping = new ObjectStateEnum(-2);
        stopped = new ObjectStateEnum(-1);
        ready = new ObjectStateEnum(0);
        processing = new ObjectStateEnum(1);
    }
}
