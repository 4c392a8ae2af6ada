/*
 * Defines ordered integer state codes, from undefined at -4 up to ready at 0 and processing at 1,
 * plus one shared instance wrapping each code. ObjectState compares raw codes against this order
 * and treats any value at or above ready as able to process.
 */
package com.dranetor.client.helper;

/** 
 * Object state enum values
 */
public final class ObjectStateEnum
{
    //***************** constants
    final static public int  _undefined       =-4;
    final static public int  _starting      =-3;
    final static public int  _stopping      =-2;
    final static public int  _stopped        =-1;
    /**
     * Ready is zero, so one call to enter raises it to 1, which equals _processing.
     */
    final static public int  _ready          =0;
    final static public int  _processing     =1;

    // state value of this instance
    private int stateValue = 0;


    final static public ObjectStateEnum undefined = new ObjectStateEnum(_undefined);
    final static public ObjectStateEnum starting = new ObjectStateEnum(_starting);
    final static public ObjectStateEnum stopping = new ObjectStateEnum(_stopping);
    final static public ObjectStateEnum stopped = new ObjectStateEnum(_stopped);
    final static public ObjectStateEnum ready = new ObjectStateEnum(_ready);
    final static public ObjectStateEnum processing = new ObjectStateEnum(_processing);

    
    private ObjectStateEnum(int stateValue) 
    {
        this.stateValue = stateValue;
    }


    public int value()
    {
        return stateValue;
    }
      
}
