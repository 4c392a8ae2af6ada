package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Represents state of an object which is :
 *   undefined, starting, stopping, stopped, ready, or processing the state.
 */
public class ObjectState
{
    // current state; values above ready count the nested operations
    private int state = ObjectStateEnum.undefined.value();
    // error codes
    private int undefinedErrorCode =0;
    /**
     * Error codes and message keys are reported when an operation is attempted in the matching
     * state.
     */
    private int startingErrorCode =0;
    private int stoppingErrorCode =0;
    private int stoppedErrorCode =0;
    private int readyErrorCode =0;

    private String undefinedMessageKey = null;
    private String startingMessageKey = null;
    private String stoppingMessageKey = null;
    private String stoppedMessageKey = null;
    private String readyMessageKey = null;

    private Locale locale = null;
    
    public ObjectState(Locale locale,
                            int undefinedErrorCode, String undefinedMessageKey,
                            int startingErrorCode,  String startingMessageKey,
                            int stoppingErrorCode,  String stoppingMessageKey,
                            int stoppedErrorCode,   String stoppedMessageKey,
                            int readyErrorCode,     String readyMessageKey         )
    {
        this.locale = locale;
        this.undefinedErrorCode = undefinedErrorCode;
        this.startingErrorCode = startingErrorCode;
        this.stoppingErrorCode = stoppingErrorCode;
        this.stoppedErrorCode = stoppedErrorCode;
        this.readyErrorCode = readyErrorCode;

        this.undefinedMessageKey = undefinedMessageKey;
        this.startingMessageKey = startingMessageKey;
        this.stoppingMessageKey = stoppingMessageKey;
        this.stoppedMessageKey = stoppedMessageKey;
        this.readyMessageKey = readyMessageKey;
    }

     /**
     * Attempts to enter a specific method or operation.
     * @throws ReportSDKException
     */
    public void enter()  throws ReportSDKException
    {
        // Only ready or processing states may enter; in the others, throwForState throws only if a
        // message key is set, so a null key lets the call through.
        if (!isReadyToProcess (state))
            throwForState(state);
        // Each nested entry raises the count above ready, e.g. two nested calls leave state at 2;
        // every enter must be paired with leave.
        state++;  // already entered call; increment it
    }
            
            
    public int getObjectState()
    {
        return state;
    }
    /**
      * Returns whether we are currently processing within a method.
      *
      * @param state the object current state
      * @return true if the object is processing
      */
    public static boolean isProcessing(int state)
    {
        // Any value above ready means at least one entered call has not left yet.
        return (state > ObjectStateEnum._ready);
    }
       
    /**
     * Returns whether the object is ready to process a method
     *
     * @param state the object's current state
     * @return true if the object's ready to process a method
     */
    public static boolean isReadyToProcess(int state)
    {
        return (state >= ObjectStateEnum._ready);
    }
    /**
     * Called to leave a method or operation.
     *
     * @throws ReportSDKException
     */
    public void leave()  throws ReportSDKException
    {
        // There is no check here, so an unpaired leave drops the count below ready into the
        // stopped range.
        state--;
    }

    /**
     * Routine to throw for state
     *
     * @param state the object's state
     * @throws ReportSDKException
     */
    private void throwForState(int state)  throws ReportSDKException
    {
        // Ready and processing states never throw here; a state with a null message key does not
        // throw either.
        if (state == ObjectStateEnum._undefined)
        {
            if (undefinedMessageKey != null)
            {
                throwError(undefinedErrorCode, undefinedMessageKey);
            }
        }
        else if (state == ObjectStateEnum._starting) {
            if( startingMessageKey != null)
            {
                throwError(startingErrorCode, startingMessageKey);
            }
        }
        else if (state == ObjectStateEnum._stopping) 
        {
            if (stoppingMessageKey != null) {
                throwError(stoppingErrorCode, stoppingMessageKey);
            }
        }
        else if (state == ObjectStateEnum._stopped) 
        {
            if (stoppedMessageKey != null) {
                throwError(stoppedErrorCode, stoppedMessageKey);
            }
        }
    }           
            
           
    /**
     * Returns the object to the undefined state
     */
    public void reset()
    {
        setState(ObjectStateEnum._undefined);
    }    
    
    /**
     * Set the locale value for the report source.
     * @param locale the new Locale
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }
    
    /**
     * Set the new state.
     * This can be undefined, ready, processing, stopped etc.
     * This method only changes state if the object is not processing
     *
     * @param state the object's new state
     */
    private void setState(int state)
    {
      // While any call is inside, state changes are ignored, so reset, started, stopped and the
      // transitions take no effect until every enter has left.
      if (!isProcessing(this.state)) // ok to change
      this.state = state;
    }  
    
    /*
     * Set ready state
     */
    public void started()
    {
        setState(ObjectStateEnum._ready);
    }
        
    /**
     * Attempts to start on a method or operation.
     * @throws ReportSDKException
     */
    
    public void starting() throws ReportSDKException
    {  
        // Starting is allowed only from undefined; from ready and the other states it throws
        // only if that state's message key is set.
        int objectState = getObjectState(); // retrieve state
        switch  (objectState) 
        {
        case ObjectStateEnum._undefined:
            {
                break;  // only state allowed to change
            }
        case ObjectStateEnum._ready:
            {
                // AllReady; can't be in two states at once!
                if (readyMessageKey != null)
                {
                    throwError(readyErrorCode, readyMessageKey);
                }
                break;
            }
        default: // all other invalid
            {
                throwForState(objectState);
                break;
            }
        }

        // set the current state
        setState(ObjectStateEnum._starting);
    }       // ObjectState.starting()


        
    /*
     * Sets the current state to stopped
     */   
    
    public void stopped()
    {
        setState(ObjectStateEnum._stopped);
    }    
        
        

    
    /**
     * Attempts to stop an object from working
     * @throws ReportSDKException
     */
    
    public void stopping() throws ReportSDKException
    {  
        
        // Stopping is allowed only from ready; in any other state it throws only if that state has
        // a message key, and otherwise proceeds.
        int objectState = getObjectState(); // retrieve state
        switch  (objectState) 
        {
        case ObjectStateEnum._ready:
            
        {
            break; // stopping is allowed from this state
        }
        default: // all other invalid
            {
            throwForState(objectState);
            
            break;
            }
        }

        // set the current object state
        setState(ObjectStateEnum._stopping);
    }       // ObjectState.stop
        
    /**
     * Helper routine that throws a localized ReportSDKException.
     *
     * @param scode error code of the exception
     * @param messageKey String key of message contained in resource messagebundle
     */
    private void throwError(int scode, String messageKey) throws ReportSDKException
    {  
        String formatString =       
            SDKResourceManager.getString(messageKey, locale);
        ReportSDKException.throwReportSDKException(scode, formatString);
        
    }   
}
