package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMPromptInfoHeader is a header for the information needed to 
 * display a prompt dialog.  
 */
public class EMPromptInfoHeader extends EM_Object
{
    /**
     * The order in a set of prompts request set.
     */
    private int sequence;

    /**
     * Initialize this instance. 
     */
    @Override
    public boolean init(TSLVRecord tlvRecord, EMWriter writer)
    {
        try
        {
            sequence      = tlvRecord.readShort();
       }
        catch (IOException e)
        {
            return false;
        }
        return init(writer);
    }
        
    /** @see EM_Object#init(EMWriter) */
    @Override
    public boolean init(EMWriter writer)
    {
        return true;
    }
}
